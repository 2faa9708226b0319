package com.quasavel.quasavel.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.view.fragments.HomeFragment;

/**
 * The hub after login: the home summary and the entries of the app's screens.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setTitle("Menu");

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_home, new HomeFragment()).commit();
        }
    }

    private void abre(int idBotao, final Class<?> tela) {
        findViewById(idBotao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, tela));
            }
        });
    }
}
