/*
 * Main menu screen: onCreate puts HomeFragment in container_home, wires six buttons so each opens
 * its screen with an explicit Intent, and starts five background services. The only state the
 * listeners share is the activity itself, which each uses as the source of its Intent.
 */
package com.quasavel.quasavel.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.task.CertificadoSyncService;
import com.quasavel.quasavel.task.LancamentoDistribuicaoSyncService;
import com.quasavel.quasavel.task.MetaSyncService;
import com.quasavel.quasavel.task.NotificationService;
import com.quasavel.quasavel.task.PdvSyncService;
import com.quasavel.quasavel.view.backup.BackupActivity;
import com.quasavel.quasavel.view.distribuicao.DistribuicaoMenuActivity;
import com.quasavel.quasavel.view.fragments.HomeFragment;
import com.quasavel.quasavel.view.pdv.PdvMenuActivity;
import com.quasavel.quasavel.view.recolhimento.RecolhimentoMenuActivity;
import com.quasavel.quasavel.view.rota.RotaMenuActivity;
import com.quasavel.quasavel.view.sincronismo.SincronismoActivity;

/**
 * The hub after login: the home summary, the entries of the app's screens, and the start of the
 * background services.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        setTitle("Menu");

        // On recreation, such as after a rotation, the FragmentManager restores HomeFragment on
        // its own, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_home, new HomeFragment()).commit();
        }
        abre(R.id.button_menu_pdv, PdvMenuActivity.class);
        abre(R.id.button_menu_distribuicao, DistribuicaoMenuActivity.class);
        abre(R.id.button_menu_recolhimento, RecolhimentoMenuActivity.class);
        abre(R.id.button_menu_rota, RotaMenuActivity.class);
        abre(R.id.button_menu_sincronismo, SincronismoActivity.class);
        abre(R.id.button_menu_backup, BackupActivity.class);

        // This runs on each onCreate, recreation included; startService on a service that is
        // already running delivers a new start request rather than creating a second instance.
        for (Class<?> servico : new Class<?>[] {PdvSyncService.class, LancamentoDistribuicaoSyncService.class,
                CertificadoSyncService.class, MetaSyncService.class, NotificationService.class}) {
            startService(new Intent(this, servico));
        }
    }

    /**
     * Each button gets its own listener, which keeps the target class it must open.
     */
    private void abre(int idBotao, final Class<?> tela) {
        findViewById(idBotao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MenuActivity.this is required here because a plain this would be the listener,
                // which is not a Context.
                startActivity(new Intent(MenuActivity.this, tela));
            }
        });
    }
}
