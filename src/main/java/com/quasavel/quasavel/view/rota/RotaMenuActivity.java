/*
 * Menu with two buttons: one opens VisualizaPdvsParaRotaDistribuicao and the other opens
 * VisualizaPdvsParaRotaRecolhimento. Both are started with the application context and no extras,
 * and the up arrow closes this menu.
 */
package com.quasavel.quasavel.view.rota;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.quasavel.quasavel.R;

public class RotaMenuActivity extends AppCompatActivity{

    Button rotaDistribuicao;
    Button rotaRecolhimento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rota_menu);

        setTitle("Menu Rota");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rotaDistribuicao = (Button) findViewById(R.id.button_rota_distribuicao);
        rotaRecolhimento = (Button) findViewById(R.id.button_rota_recolhimento);

        rotaDistribuicao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPdvRota  = new Intent(getApplicationContext(), VisualizaPdvsParaRotaDistribuicao.class);
                startActivity(intentPdvRota);
            }
        });

        rotaRecolhimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentPdvRota  = new Intent(getApplicationContext(), VisualizaPdvsParaRotaRecolhimento.class);
                startActivity(intentPdvRota);
            }
        });
    }

    /**
     * Finishing instead of navigating to a declared parent returns to whichever screen started
     * this menu; returning true marks the up event as handled.
     */
    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }
}
