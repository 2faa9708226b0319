/*
 * Menu for collections with two buttons. One opens VisualizaPdvsParaRecolhimento to start a
 * collection, and the other opens RecolhimentoHistoricoActivity to see past collections. Neither
 * intent carries extras, so each target screen loads its own data from the session. The Up arrow
 * finishes the menu.
 */
package com.quasavel.quasavel.view.recolhimento;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.quasavel.quasavel.R;

public class RecolhimentoMenuActivity extends AppCompatActivity {

    Button menuButtonDistribuicaoRecolhimento, menuButtonHistoricoRecolhimento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recolhimento_menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Menu Recolhimento");
        menuButtonDistribuicaoRecolhimento = (Button) findViewById(R.id.menu_button_distribuicao_recolhimento);
        menuButtonHistoricoRecolhimento = (Button) findViewById(R.id.menu_button_historico_recolhimento);

        menuButtonDistribuicaoRecolhimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are sent, so the target screen must work out its own distribution and
                // point-of-sale data.
                Intent intent = new Intent(getApplicationContext(), VisualizaPdvsParaRecolhimento.class);
                startActivity(intent);
            }
        });

        menuButtonHistoricoRecolhimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), RecolhimentoHistoricoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Up finishes this activity and returns to the screen that opened it, with no parent activity
     * lookup involved.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
