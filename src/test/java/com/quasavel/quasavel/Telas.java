package com.quasavel.quasavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.quasavel.quasavel.view.LoginActivity;
import com.quasavel.quasavel.view.MainActivity;
import com.quasavel.quasavel.view.MenuActivity;
import com.quasavel.servidor.Servidor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** What the tests do as the app's user does it: start from the launcher, scan, wait for the screen. */
public final class Telas {

    private Telas() {
    }

    /** Runs the main thread's pending work until the condition holds (background work goes on meanwhile). */
    public static void espera(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 15000;
        while (!condicao.getAsBoolean()) {
            assertTrue("a tela não chegou ao estado esperado; último aviso: " + ShadowToast.getTextOfLatestToast(),
                    System.currentTimeMillis() < limite);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the activity that the given one started, as Android would. */
    public static <T extends Activity> T abreSeguinte(Activity origem, Class<T> tela) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        assertTrue("abriu " + intent, intent != null && intent.getComponent().getClassName().equals(tela.getName()));
        return Robolectric.buildActivity(tela, intent).setup().get();
    }

    /** The launcher's start, with the permissions that the user granted at the first start. */
    public static LoginActivity iniciaApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return abreSeguinte(main, LoginActivity.class);
    }

    /** The QR code of the seed data's user, pointing the app at the stand-in server. */
    public static String qr(Servidor servidor, String senha) {
        return "127.0.0.1:" + servidor.porta() + "|7|10|11122233344|" + senha;
    }

    /** Start, scan, first login with the download, and the main menu that it opens. */
    public static MenuActivity entraNoMenu(Servidor servidor) {
        LoginActivity login = iniciaApp();
        escaneia(login, qr(servidor, "1234"));
        login.findViewById(R.id.btn_login).performClick();
        espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        MenuActivity menu = abreSeguinte(login, MenuActivity.class);
        espera(() -> !((TextView) menu.findViewById(R.id.totalPdvsNaoSincronizados)).getText().toString().isEmpty());
        return menu;
    }

    /** A long press on the logo opens the scanner, which hands back the text of the QR code. */
    public static void escaneia(LoginActivity login, String texto) {
        login.findViewById(R.id.logo_acre_caps).performLongClick();
        ShadowActivity.IntentForResult scanner = shadowOf(login).getNextStartedActivityForResult();
        assertTrue(scanner.requestCode == IntentIntegrator.REQUEST_CODE);
        shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, texto));
    }
}
