/*
 * Robolectric test that launches MainActivity, takes the Intent that it started, builds that
 * activity with the same Intent, and renders its window into a PNG file.
 */
package com.quasavel.quasavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quasavel.quasavel.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher does (MainActivity), follows to the screen that
 * it opens and writes a picture of it to target/tela.png. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void inicia() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent seguinte = shadowOf(main).getNextStartedActivity();
        // The class is loaded from the Intent's component name, so the test works whichever screen
        // MainActivity picks.
        Class<? extends Activity> tela = Class.forName(seguinte.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the same Intent lets the screen read any extras that MainActivity put into it.
        View raiz = Robolectric.buildActivity(tela, seguinte).setup().get().getWindow().getDecorView();
        // At w360dp-h640dp and xhdpi, with 2 px per dp, a full-screen window gives a 720 by 1280
        // pixel bitmap.
        Bitmap imagem = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode lets this draw real pixels rather than leaving the bitmap blank.
        raiz.draw(new Canvas(imagem));
        try (FileOutputStream saida = new FileOutputStream("target/tela.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela " + tela.getSimpleName() + " em target/tela.png");
    }
}
