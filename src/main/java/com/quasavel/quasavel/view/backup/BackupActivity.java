/*
 * Backs up the app's local SQLite database and the active distribution's entries to a folder on
 * external storage, using two buttons on one screen. onCreate loads the session user and the
 * active distribution of that user's distributor once. Both flows read those fields, and the
 * distributor id names the output files. The database button asks for confirmation; copyFile then
 * copies the raw database file, asking again before overwriting, and passes the copy to
 * compartilhaBanco, which offers to share it through a FileProvider. The entries button runs
 * executaBackupLancamentos, which writes a semicolon-separated file. When the write-storage
 * permission is missing, either flow only requests it and stops.
 */
package com.quasavel.quasavel.view.backup;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.util.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.List;

public class BackupActivity extends AppCompatActivity {

    private Session session;
    private DistribuicaoDAO distribuicaoDAO;
    private UsuarioDAO usuarioDAO;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    /**
     * Loaded in onCreate and read by both backup flows; its parameter's distributor id becomes
     * part of both backup file names.
     */
    private Usuario usuario;
    /**
     * The distributor's active distribution: its id selects which entries are exported, and its
     * draw description fills the third CSV column.
     */
    private Distribuicao distribuicao;
    Button backupBancoDeDados;
    Button backupLancamentos;
    /**
     * Progress dialog used only by the CSV export; it is created, shown and dismissed within one
     * call of executaBackupLancamentos.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        setTitle("Menu Backup");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        usuarioDAO = new UsuarioDAO(getApplicationContext());
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getApplicationContext());

        session = new Session(getApplicationContext());
        // Resolves the logged-in user from the id kept in Session; the next line and both backup
        // flows read this user and its parameter.
        usuario = usuarioDAO.getById(session.getIdUsuario());
        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());

        backupBancoDeDados = findViewById(R.id.button_backup_banco);
        backupLancamentos = findViewById(R.id.button_backup_lancamentos);

        backupBancoDeDados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                // Nothing is copied until the user confirms: only the positive button reaches
                // copyFile, and the negative one just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("Backup Banco de Dados")
                        .setMessage("Deseja realizar o backup do banco de dados do aplicativo?")
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                copyFile();
                            }
                        })
                        .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                //Cria o AlertDialog
                AlertDialog alertDialog = builder.create();
                //Exibe
                alertDialog.show();
            }
        });

        backupLancamentos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                executaBackupLancamentos();
            }
        });

    }


    /**
     * Copies the database file, located through getDatabasePath, byte for byte to
     * backupQuasaVel/backupDistribuidorNum<id>.db on external storage; for example, distributor 7
     * gives backupDistribuidorNum7.db. Without the write permission it only requests it with
     * request code 5, so the copy happens on a later call once the permission is granted. Each
     * outcome is reported with a toast, and a successful copy leads on to compartilhaBanco.
     */
    public void copyFile() {
        int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_DENIED ){
            String[] Perms = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            if( ActivityCompat.shouldShowRequestPermissionRationale( this,Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
                ActivityCompat.requestPermissions(this, Perms, 5);
            }else{
                ActivityCompat.requestPermissions(this, Perms, 5);

            }

        } else
        {
            // The path depends only on the distributor id, so each distributor keeps one database
            // backup, and a later backup for the same id replaces it.
            File backupDb = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "backupQuasaVel" + File.separator + "backupDistribuidorNum" + usuario.getParametro().getIdDistribuidor() + ".db");
            //Nome do banco de dados.
            File currentDB = new File(String.valueOf(getApplicationContext().getDatabasePath("appRondonCap")));
            // When the file already exists, the copy runs inside the Yes handler of a dialog, so
            // this method returns before anything is written. No only shows a toast and leaves the
            // old file in place.
            if (backupDb.exists()) {
                new AlertDialog.Builder(this).setTitle("Atenção").setMessage("Arquivo já existe. Deseja substituí-lo?").setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Writability is checked on the folder, not the file. The copy needs both
                        // this and an existing source database, and each failing case gets its own
                        // toast.
                        if (new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "backupQuasaVel").canWrite()) {
                            if (currentDB.exists()) {
                                try {
                                    FileChannel src = new FileInputStream(currentDB).getChannel();
                                    FileChannel dst = new FileOutputStream(backupDb).getChannel();
                                    // Copies src.size() bytes from position 0 of the source into
                                    // the destination, which FileOutputStream emptied on opening,
                                    // so a smaller database leaves no old bytes at the end.
                                    dst.transferFrom(src, 0, src.size());
                                    src.close();
                                    dst.close();
                                    // Registers the new file with the media scanner so it shows up
                                    // for apps browsing storage; no MIME type or callback is
                                    // given.
                                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{backupDb.toString()}, null, null);
                                    // Here dialog is the handler's parameter, the overwrite
                                    // confirmation, not the activity's progress field.
                                    dialog.dismiss();
                                    Toast.makeText(BackupActivity.this, "Banco de dados copiado com sucesso para armazenamento externo.", Toast.LENGTH_SHORT).show();
                                    compartilhaBanco(backupDb);
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), "Erro ao realizar Backup da base de dados!" + e, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Base de dados não existe!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Não é possível gravar no armazenamento externo.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Toast.makeText(getApplicationContext(), "Por favor digite outro nome", Toast.LENGTH_SHORT).show();
                    }
                }).setIcon(R.drawable.ic_menu_camera).create().show();
            } else {
                // mkdir creates only the last folder; its result is ignored, and the canWrite
                // check below decides whether the copy goes ahead.
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "backupQuasaVel");
                dir.mkdir();
                if (new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "backupQuasaVel").canWrite()) {
                    if (currentDB.exists()) {
                        try {
                            FileChannel src = new FileInputStream(currentDB).getChannel();
                            FileChannel dst = new FileOutputStream(backupDb).getChannel();
                            dst.transferFrom(src, 0, src.size());
                            src.close();
                            dst.close();
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{backupDb.toString()}, null, null);
                            Toast.makeText(this, "Banco de dados copiado com sucesso para armazenamento externo.", Toast.LENGTH_SHORT).show();
                            compartilhaBanco(backupDb);
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Erro ao realizar Backup da base de dados!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Base de dados não existe!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Não é possível gravar no armazenamento externo.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public void compartilhaBanco (final File backupDb) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Compartilhar Backup")
                .setMessage("Deseja compartilhar o backup do banco de dados do aplicativo?")
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {

                            File filePath = new File(backupDb.getAbsolutePath());

                            // The authority is the package name plus a fixed suffix, and it must
                            // match a FileProvider declared for the app whose paths cover the
                            // backup folder. Otherwise getUriForFile throws, and the catch shows
                            // the error text in a toast.
                            Uri fileUri = FileProvider.getUriForFile(
                                    getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".com.quasavel.rondoncap.fileprovider", filePath);


                            Intent it = new Intent(Intent.ACTION_SEND);
                            it.setType("*/*");
                            it.putExtra(Intent.EXTRA_STREAM, fileUri);
                            startActivity(Intent.createChooser(it, "Compartilhando arquivo"));

                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "Erro ao compartilhar backup! \nErro: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .setNegativeButton("Não", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        //Cria o AlertDialog
        AlertDialog alertDialog = builder.create();
        //Exibe
        alertDialog.show();
    }


    /**
     * Exports each entry the DAO returns for the active distribution to
     * backupQuasaVel/backupDistribuidorNum<id>.csv, writing a fixed 11-column header and then one
     * semicolon-separated line per entry. The whole export runs on the calling thread between
     * showing and dismissing the progress dialog. A null or empty list writes nothing and just
     * closes the dialog, and an exception during writing is shown as a toast with its message.
     */
    public void executaBackupLancamentos() {
        // Writing the file needs the storage permission, asked for as the database backup does.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
            return;
        }

        dialog = new ProgressDialog(this);
        dialog.setTitle("Realizando Backup");
        dialog.setMessage("\nIniciando");
        dialog.setCancelable(false);
        dialog.show();


        List<LancamentoDistribuicao> lstLancamentos = lancamentoDistribuicaoDAO.buscaLancamentosParaBackup(distribuicao.getId());

        if (lstLancamentos != null && !lstLancamentos.isEmpty()) {

            FileOutputStream f = null;
            OutputStreamWriter ow = null;

            try {

                String baseDir = android.os.Environment.getExternalStorageDirectory().getPath()+ File.separator + "backupQuasaVel";

                File file =new File(baseDir);
                if(!file.exists()){
                    // mkdirs also creates any missing parent folders.
                    file.mkdirs();
                }

                File fileweb =new File(file,"backupDistribuidorNum"+ usuario.getParametro().getIdDistribuidor() + ".csv");
                if( !fileweb.exists() ){
                    fileweb.createNewFile();
                }

                // Opening without append mode empties an existing file, so each export replaces
                // the previous one instead of adding to it.
                f = new FileOutputStream(fileweb);

                ow = new OutputStreamWriter(f);

                ow.append("Id;Id2;Sorteio;Data Lancamento;Nome PDV;Tipo de Lancamento;Numeracao de Selos Distribuidos;Numeracao de Certificados Distribuidos;Selos Vendidos;Selos Devolvidos;Valor do Lancamento");
                ow.append("\n");

                for (LancamentoDistribuicao lancamentoDistribuicao : lstLancamentos) {
                    // Each row must end with 11 fields to line up with the header: six common
                    // fields here, then five from one of the branches below.
                    StringBuilder corpo = new StringBuilder();
                    corpo.append(lancamentoDistribuicao.getId());
                    corpo.append(";" + lancamentoDistribuicao.getIdLancamentoDistribuicao());
                    corpo.append(";" + distribuicao.getSorteio().getDescricao());
                    // A new SimpleDateFormat per row formats the inclusion date as day/month/year.
                    corpo.append(";" + new SimpleDateFormat("dd/MM/yyyy").format(lancamentoDistribuicao.getDataInclusao()));
                    corpo.append(";" + lancamentoDistribuicao.getPdv().getNomeFantasia());
                    corpo.append(";" + lancamentoDistribuicao.getTipoAcao().name());

                    // A delivery of seals and certificates fills the two numbering columns as
                    // ranges, so seals 100 to 199 become "100 ate 199". It leaves the sold,
                    // returned and value columns empty.
                    if (TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.equals(lancamentoDistribuicao.getTipoAcao())) {

                        corpo.append(";" + lancamentoDistribuicao.getNumeracaoInicialSelos() + " ate " + lancamentoDistribuicao.getNumeracaoFinalSelos());
                        corpo.append(";" + lancamentoDistribuicao.getNumeracaoInicialCertificados() + " ate " + lancamentoDistribuicao.getNumeracaoFinalCertificados());
                        corpo.append(";");
                        corpo.append(";");
                        corpo.append(";");

                    } else {

                        // Any other action leaves the two numbering columns empty. It puts the
                        // initial seal number in the sold column, the final seal number in the
                        // returned column and the entry value last.
                        corpo.append(";");
                        corpo.append(";");
                        corpo.append(";" + lancamentoDistribuicao.getNumeracaoInicialSelos());
                        corpo.append(";" + lancamentoDistribuicao.getNumeracaoFinalSelos());
                        corpo.append(";" + lancamentoDistribuicao.getValorLancamento());

                    }

                    ow.append(corpo.toString());
                    ow.append("\n");
                }

                // The writer is closed before the stream so that its buffered characters are
                // flushed to the file.
                ow.close();
                f.close();

                Toast.makeText(getBaseContext(), "Done writing SD 'mysdfile.txt'",
                        Toast.LENGTH_SHORT).show();

            } catch (Exception e) {

                Toast.makeText(getApplicationContext(), "Erro : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }


        // Reached after an empty list, a finished write or a caught exception alike, so the
        // progress dialog does not stay open after the export.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }


    }


    /**
     * The Up arrow closes this screen; returning true marks the navigation as handled.
     */
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

}
