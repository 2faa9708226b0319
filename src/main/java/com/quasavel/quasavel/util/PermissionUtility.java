/*
 * Checks a fixed list of four runtime permissions and asks the user, in one system request, only
 * for those not yet granted.
 */
package com.quasavel.quasavel.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtility {

    /**
     * The request code that the answer carries back to the activity's onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    private static final String[] PERMISSOES = {
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Asks for the camera, location and storage permissions that are not granted yet. */
    public static void checkAndRequestPermissions(Activity activity) {
        List<String> faltando = new ArrayList<>();
        // Each permission is checked separately, so a user who granted only the camera is asked
        // for the other three.
        for (String permissao : PERMISSOES) {
            if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
                faltando.add(permissao);
            }
        }
        // When every permission is already granted, nothing is requested and no dialog appears.
        if (!faltando.isEmpty()) {
            ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }
}
