/*
 * Entry screen that locks portrait orientation, starts OneSignal push handling with a custom
 * handler for received notifications, clears the stored name, CPF and password, then hands off to
 * LoginActivity straight away.
 */
package com.quasavel.quasavel.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.onesignal.OneSignal;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.config.RetrofitConfig;
import com.quasavel.quasavel.service.impl.PDVService;
import com.quasavel.quasavel.task.CustomNotificationReceivedHandler;
import com.quasavel.quasavel.util.Session;

public class MainActivity extends AppCompatActivity {
    Session session;
    private PDVService pdvService;
    private RetrofitConfig retrofitConfig;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        OneSignal.startInit(this).setNotificationReceivedHandler(new CustomNotificationReceivedHandler()).init();
        session = new Session(getApplicationContext());
        // Only these three fields are cleared; idUsuario keeps its previous value.
        session.setCpf("");
        session.setSenha("");
        session.setNome("");
        // Finishing first removes this screen from the back stack, so Back from LoginActivity does
        // not return here.
        this.finish();
        this.startActivity(new Intent(this, LoginActivity.class));
    }

}
