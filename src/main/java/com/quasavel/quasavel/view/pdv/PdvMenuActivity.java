/*
 * Menu for points of sale with two buttons. One opens AdicionarAlterarPdv in add mode by sending
 * "Add" under the "pdvAction" extra. The other opens VisualizarTodosPdvs with no extras. The Up
 * arrow closes the menu.
 */
package com.quasavel.quasavel.view.pdv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.quasavel.quasavel.R;

public class PdvMenuActivity extends AppCompatActivity {

    /**
     * The receiving form must read the mode under this same key; here only the value "Add" is ever
     * sent.
     */
    private static final String EXTRA_ADD_UPDATE = "pdvAction";

    Button adicionarPdv, visualizarTodosPdvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdv_menu);

        setTitle("Menu PDV");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adicionarPdv = (Button) findViewById(R.id.button_add_pdv);
        visualizarTodosPdvs = (Button) findViewById(R.id.button_view_pdvs);

        adicionarPdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), AdicionarAlterarPdv.class);
                intent.putExtra(EXTRA_ADD_UPDATE, "Add");
                startActivity(intent);
            }
        });

        visualizarTodosPdvs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), VisualizarTodosPdvs.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Up simply finishes this activity, returning to whichever screen started it, instead of
     * navigating to a declared parent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

}
