/*
 * Copies the app's database file to acreCaps/appAcreCaps.db on external storage as soon as the
 * screen opens, then closes itself. onCreate shows an indeterminate progress dialog and calls
 * copyFile, and the dialog stays open until one of the exits dismisses it and finishes the
 * activity. When the write permission is missing, copyFile returns after requesting it, and
 * onRequestPermissionsResult either runs copyFile again or closes the screen. An existing backup
 * is replaced only after the user confirms in a second dialog, whose handlers do the closing.
 */
package com.quasavel.quasavel.view.backup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.quasavel.quasavel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BackupActivityCopia extends AppCompatActivity {

    /**
     * Progress dialog shown from onCreate; each exit of the backup flow dismisses it before
     * calling finish.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new ProgressDialog(this);
        dialog.setMessage("Realizando backup...");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);

        dialog.setTitle("");
        dialog.setIcon(R.drawable.sync);

        // The dialog is shown before the content view is set and before any file work, so it stays
        // up through a permission prompt as well.
        dialog.show();
        setContentView(R.layout.activity_backup);
        this.copyFile();

    }


    /**
     * Has three exits. The permission request returns and waits for onRequestPermissionsResult,
     * and an existing backup returns and waits for the overwrite dialog. A fresh copy falls
     * through to the dismiss and finish at the end, whether it succeeded or only showed an error
     * toast.
     */
    public void copyFile(){
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED ){
            String[] Perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if( ActivityCompat.shouldShowRequestPermissionRationale( this,Manifest.permission.WRITE_EXTERNAL_STORAGE) ){

                //Usuário não permitiu !!
                ActivityCompat.requestPermissions(this, Perms, 5);
            }else{
                ActivityCompat.requestPermissions(this, Perms, 5);
            }
            // The backup goes on in onRequestPermissionsResult.
            return;

        } else
        {

            // Unlike BackupActivity, the target name here is fixed, so every run writes the same
            // file.
            File backupDb = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "acreCaps"+ File.separator + "appAcreCaps.db");
            //Nome do banco de dados.
            File currentDB = new File(String.valueOf(getApplicationContext().getDatabasePath("appRondonCap")));
            if (backupDb.exists()) {
                new AlertDialog.Builder(this)
                        .setTitle("Atenção")
                        .setMessage("Arquivo já existe. Deseja substituí-lo?")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Inside this handler, dialog is the parameter holding the
                                // overwrite question, so the progress dialog has to be reached
                                // through BackupActivityCopia.this further down.
                                if(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "acreCaps").canWrite()){
                                    if (currentDB.exists()) {
                                        try {
                                            FileChannel src = new FileInputStream(currentDB).getChannel();
                                            FileChannel dst = new FileOutputStream(backupDb).getChannel();
                                            // transferFrom copies src.size() bytes from offset 0
                                            // into the destination, which opening the
                                            // FileOutputStream has already emptied.
                                            dst.transferFrom(src, 0, src.size());
                                            src.close();
                                            dst.close();
                                            // Tell the media scanner about the new file so that it is immediately available to the user.
                                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{backupDb.toString()}, null, null);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            Toast.makeText(BackupActivityCopia.this, "Erro ao realizar Backup da base de dados!" + e,Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(BackupActivityCopia.this, "Base de dados não existe!", Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(BackupActivityCopia.this, "Não é possível gravar no armazenamento externo.", Toast.LENGTH_SHORT).show();
                                }
                                // Runs after success and after each failure toast, so the screen
                                // closes whatever the outcome.
                                BackupActivityCopia.this.dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Toast.makeText(BackupActivityCopia.this, "Por favor digite outro nome", Toast.LENGTH_SHORT).show();
                                BackupActivityCopia.this.dialog.dismiss();
                                finish();
                            }
                        })
                        .setIcon(R.drawable.ic_menu_camera)
                        .create()
                        .show();
                // The screen closes when the question is answered.
                return;
            }else{
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "acreCaps");
                // Creates only the last folder; the canWrite test below decides whether copying
                // goes on.
                dir.mkdir();
                if(new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "acreCaps").canWrite()){
                    if (currentDB.exists()) {
                        try {
                            FileChannel src = new FileInputStream(currentDB).getChannel();
                            FileChannel dst = new FileOutputStream(backupDb).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            // Tell the media scanner about the new file so that it is immediately available to the user.
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{backupDb.toString()}, null, null);
                        } catch (Exception e) {
                            Toast.makeText(BackupActivityCopia.this, "Erro ao realizar Backup da base de dados!",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(BackupActivityCopia.this, "Base de dados não existe!", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(BackupActivityCopia.this, "Não é possível gravar no armazenamento externo.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Reached only by the fresh-copy branch, since the other two branches return earlier.
        dialog.dismiss();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reruns the whole copy only for request code 5 with the first result granted. A denial,
        // or an empty result array when the request is interrupted, closes the screen instead.
        if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            copyFile();
        } else {
            dialog.dismiss();
            finish();
        }
    }
}
