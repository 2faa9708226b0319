package com.quasavel.quasavel.view.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasavel.quasavel.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Captures a photo with the system camera app into a public Pictures file and then shows that file
 * in imageView.
 */
public class CameraCustomActivity extends AppCompatActivity {
    private Uri file;
    private ImageView imageView;
    private Button takePictureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_custom);

        takePictureButton = (Button) findViewById(R.id.button_image);
        imageView = (ImageView) findViewById(R.id.imageview);

        // The button stays disabled until onRequestPermissionsResult sees both permissions
        // granted. If both are already granted, the button stays enabled and nothing is
        // requested. A URI kept across a recreation is restored.
        if (savedInstanceState != null) file = savedInstanceState.getParcelable("file");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Desabilita o botão
            takePictureButton.setEnabled(false);
            // Solicita a permissão
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("file", file);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults follows the order of the requested array: index 0 is CAMERA and index 1 is
        // WRITE_EXTERNAL_STORAGE. Request code 0 matches the call in onCreate.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED  && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            takePictureButton.setEnabled(true);
        }
    }

    public void takePicture(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // ligamos a câmera...

        // URI do arquivo de saída obtida via FileProvider
        File saida = getOutputMediaFile();
        if (saida == null) {
            Toast.makeText(this, "Não foi possível criar a pasta das fotos!", Toast.LENGTH_LONG).show();
            return;
        }
        file =  FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() +".com.quasavel.quasavel.fileprovider", saida);
        // The URI is kept in a field because the camera app writes the full image there, and
        // onActivityResult shows it from this field rather than from the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, file); // Salva no endereço determinado (Imagem fora do app)
        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, 100); // Inicia a atividade com uma resposta da câmera
    }

    /**
     * Builds Pictures/CameraDemo/IMG_yyyyMMdd_HHmmss.jpg. Returns null if the directory is missing
     * and cannot be created. Two calls within the same second give the same name.
     */
    private static File getOutputMediaFile() {
        // Para escrever arquivos livremente na memória externa podemos usar esse comando:
        File mediaStorage = new File( // getExternalStoragePublicDirectory retorna o diret. genérico para o tipo de mídia
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                "CameraDemo"); // Endereço final para foto

        // mkdirs runs only when the directory does not exist yet.
        if (!mediaStorage.exists() && !mediaStorage.mkdirs()) { // Se diretório não existir ele cria
            Log.d("CameraDemo", "failed to create directory");
            return null;
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorage.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Verifica se o código passado foi o determinado para a câmera
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Shows whatever the camera app wrote to the URI set in takePicture.
            imageView.setImageURI(file);
        }
    }
}
