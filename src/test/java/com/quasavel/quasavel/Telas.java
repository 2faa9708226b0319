package com.quasavel.quasavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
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

    /**
     * The launcher's start, with the permissions that the user granted at the first start, on a
     * phone whose public folders lie in its external storage. FileProvider keeps the folders that
     * it found in a static cache, which would outlive this test's storage.
     */
    public static LoginActivity iniciaApp() throws ReflectiveOperationException {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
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
    public static MenuActivity entraNoMenu(Servidor servidor) throws ReflectiveOperationException {
        LoginActivity login = iniciaApp();
        escaneia(login, qr(servidor, "1234"));
        login.findViewById(R.id.btn_login).performClick();
        espera(() -> shadowOf(login).peekNextStartedActivity() != null);
        MenuActivity menu = abreSeguinte(login, MenuActivity.class);
        espera(() -> !((TextView) menu.findViewById(R.id.totalPdvsNaoSincronizados)).getText().toString().isEmpty());
        return menu;
    }

    /**
     * A click on the photo opens the camera app, which writes a picture to the file that the
     * screen asked for and answers OK.
     */
    public static void fotografa(Activity tela, int idFoto) throws Exception {
        tela.findViewById(idFoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(tela).getNextStartedActivityForResult();
        shadowOf(tela).getNextStartedActivity();
        Uri destino = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File arquivo = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraDemo"),
                destino.getLastPathSegment());
        Bitmap foto = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.rgb(255, 152, 0));
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            foto.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        shadowOf(tela).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
    }

    /** Where the phone is: a fix from the GPS provider, known to the location manager. */
    public static void posicao(double latitude, double longitude) {
        LocationManager gerente = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gerente).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(latitude);
        fixo.setLongitude(longitude);
        fixo.setTime(System.currentTimeMillis());
        fixo.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gerente).simulateLocation(fixo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at that position of a list that the screen drew. */
    public static View item(RecyclerView lista, int posicao) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 720, 2000);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    /** The text of a TextView. */
    public static String texto(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Answers the dialog on screen with its positive button. */
    public static void confirma() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
