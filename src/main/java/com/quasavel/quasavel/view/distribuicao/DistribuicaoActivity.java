/*
 * Drives the screen where ranges of numbered selos and certificados are handed to one PDV under
 * the user's active distribution, together with a camera photo. Loading runs in ExecuteTask:
 * iniciaVariaveis builds the DAOs, session and views off the UI thread, then the UI thread fills
 * the counters and attaches the field watchers and button listeners. Saving and finishing both
 * check the typed numbering through validaNumeracoes and write unsynchronised
 * LancamentoDistribuicao rows locally. They also store any new photo through adicionaAtualizaFoto
 * and, when the server answers a probe request, start TaskManager. The photo flags and
 * idLancamentoComFoto carry state between the camera result, the save and the finish steps.
 */
package com.quasavel.quasavel.view.distribuicao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.config.RetrofitConfig;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.service.impl.LancamentoDistribuicaoService;
import com.quasavel.quasavel.sync.TaskManager;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.Session;
import com.quasavel.quasavel.util.StringUtils;
import com.quasavel.quasavel.view.fragments.CertificadosDialogFragment;
import com.quasavel.quasavel.view.fragments.SelosDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Expects the PDV id and two flags as intent extras, keyed by the constants near the end of the
 * class. It reports RESULT_CANCELED only on cancel or up navigation; other outcomes leave their
 * trace in the rows written locally.
 */
public class DistribuicaoActivity extends AppCompatActivity{

    /**
     * Read from the EXTRA_DIST_END extra, default false; when true, adicionaEventoBotoes hides the
     * finish button and gives it no listener.
     */
    private Boolean isDistribuicaoFinalizada = false;
    /**
     * Read from EXTRA_DIST_POSSUI_FOTO. setaInformacoesDistribuicao loads the stored photo only
     * when this is true, and adicionaAtualizaFoto sets it after writing a photo.
     */
    private Boolean distribuicaoPossuiFoto = false;
    /**
     * Set true by onActivityResult once a capture is shown. It goes back to false after
     * adicionaAtualizaFoto stores the photo or when the capture failed; a photo is written only
     * while it is true.
     */
    private Boolean fotoDistribuicaoAlterada = false;
    /**
     * Active distribution of the user's distributor; every count, validation and new row is keyed
     * by its id. When it is null, ExecuteTask closes the screen.
     */
    private Distribuicao distribuicao;
    /**
     * Static, so it is shared by every instance of this activity and reassigned on each load. Its
     * parameter object supplies the distributor id and the server address and port used by the
     * sync probe.
     */
    private static Usuario usuario;

    /**
     * Loaded by the EXTRA_PDV_ID extra, 0 when absent. Its getId keys the photo lookup and
     * validations, while getIdPdv keys the Meta lookup and the per-PDV goal value.
     */
    private PDV pdv;
    private Button botaoCancelar;
    private Button botaoFinalizar;
    private Button botaoSalvar;

    private Button botaoNumeracoesSelos;
    private Button botaoNumeracaoCertificados;
    private ImageView imageViewDistribuicao;
    private TextInputEditText text_view_quantidade_inicial_selos;
    private TextInputEditText text_view_quantidade_final_selos;
    private TextInputEditText text_view_quantidade_inicial_certificados;
    private TextInputEditText text_view_quantidade_final_certificados;

    private TextView totalSelosRestantesDistribuicao;
    private TextView totalCertificadosRestantesDistribuicao;
    private TextView selosSelecionadosValor;
    private TextView certificadosSelecionadosValor;
    /**
     * Content Uri created in launchCamera and handed to the camera as EXTRA_OUTPUT.
     * onActivityResult reads the full image back from it, so it must still hold the same value
     * when the result arrives.
     */
    private Uri file;

    //DAOS
    private DistribuicaoDAO distribuicaoDAO;
    private SeloDAO seloDAO;
    private CertificadoDAO certificadoDAO;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private PdvDAO pdvDAO;
    private UsuarioDAO usuarioDAO;
    private ArquivoDAO arquivoDAO;
    private MetaDAO metaDAO;

    //SERVICES
    private LancamentoDistribuicaoService lancamentoDistribuicaoService;


    private DetectaConexao conexao;
    private RetrofitConfig retrofitConfig;
    //Session
    private Session session;

    /**
     * Handed to each TaskManager started after a successful probe request.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ExecuteTask runs, because iniciaVariaveis looks the views
        // up with findViewById.
        setContentView(R.layout.activity_distribuicao);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loading runs as an AsyncTask, so the DAO reads happen off the UI thread behind a
        // progress dialog.
        ExecuteTask executeTask = new ExecuteTask(this);
        executeTask.execute();
    }

    /**
     * Called from ExecuteTask.doInBackground, and the order matters. The session must exist before
     * RetrofitConfig and usuario, which both take the session user id. usuario must be loaded
     * before the distribution, whose lookup uses the user's distributor id.
     */
    private void iniciaVariaveis() {
        this.distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        this.seloDAO = new SeloDAO(getApplicationContext());
        this.certificadoDAO = new CertificadoDAO(getApplicationContext());
        this.lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getApplicationContext());
        this.pdvDAO = new PdvDAO(getApplicationContext());
        this.usuarioDAO = new UsuarioDAO(getApplicationContext());
        this.arquivoDAO = new ArquivoDAO(getApplicationContext());
        this.metaDAO = new MetaDAO(getApplicationContext());

        this.session = new Session(getApplicationContext());
        this.conexao = new DetectaConexao(getApplicationContext());
        this.retrofitConfig = new RetrofitConfig(getApplicationContext(), session.getIdUsuario());

        this.lancamentoDistribuicaoService = new LancamentoDistribuicaoService(this.retrofitConfig.getRetrofit());

        usuario = this.usuarioDAO.getById(session.getIdUsuario());
        // A user whose getParametro() is null makes this line throw; ExecuteTask catches that and
        // shows the loading error toast.
        distribuicao = this.distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
        // A missing extra yields id 0, which is passed straight to the DAO.
        pdv = this.pdvDAO.getById(getIntent().getIntExtra(EXTRA_PDV_ID,0));
        // Both flags default to false when the caller omits the extras.
        isDistribuicaoFinalizada = getIntent().getBooleanExtra(EXTRA_DIST_END, Boolean.FALSE);
        distribuicaoPossuiFoto = getIntent().getBooleanExtra(EXTRA_DIST_POSSUI_FOTO, Boolean.FALSE);

        // Text views for the remaining totals and for the running "Total - n" label of each range.
        totalSelosRestantesDistribuicao = (TextView) findViewById(R.id.totalSelosRestantesDistribuicao);
        totalCertificadosRestantesDistribuicao = (TextView) findViewById(R.id.totalCertificadosRestantesDistribuicao);
        selosSelecionadosValor = (TextView) findViewById(R.id.selosSelecionadosValor);
        certificadosSelecionadosValor = (TextView) findViewById(R.id.certificadosSelecionadosValor);
        text_view_quantidade_inicial_selos = (TextInputEditText) findViewById(R.id.text_view_quantidade_inicial_selos);
        text_view_quantidade_final_selos = (TextInputEditText) findViewById(R.id.text_view_quantidade_final_selos);
        text_view_quantidade_inicial_certificados = (TextInputEditText) findViewById(R.id.text_view_quantidade_inicial_certificados);
        text_view_quantidade_final_certificados = (TextInputEditText) findViewById(R.id.text_view_quantidade_final_certificados);

        botaoNumeracoesSelos = (Button) findViewById(R.id.botaoNumeracoesSelos);
        botaoNumeracaoCertificados = (Button) findViewById(R.id.botaoNumeracaoCertificados);
        botaoSalvar = (Button) findViewById(R.id.button_salvar_distribuicao);
        botaoFinalizar = (Button) findViewById(R.id.button_finalizar_distribuicao);
        botaoCancelar = (Button) findViewById(R.id.button_cancelar_distribuicao);



        botaoNumeracoesSelos = (Button) findViewById(R.id.botaoNumeracoesSelos);
        botaoNumeracaoCertificados = (Button) findViewById(R.id.botaoNumeracaoCertificados);
        imageViewDistribuicao = (ImageView)findViewById(R.id.imageViewDistribuicao);
    }

    /**
     * Shows a bonus alert when the Meta DAO finds a goal for this distribution's distributor and
     * this PDV's getIdPdv. Nothing is shown when the lookup returns null or a Meta without an id.
     * Called on the UI thread from ExecuteTask.
     */
    public void verificaMensagemParaPdv(){
        // The distribution and its distributor may be absent, but pdv itself is dereferenced here,
        // so it must already be loaded.
        if (this.distribuicao != null && this.distribuicao.getDistribuidor() != null && this.pdv.getIdPdv() != null) {
            Meta meta = this.metaDAO.getAllMetaByPDV(this.distribuicao.getDistribuidor().getId(), this.pdv.getIdPdv().intValue());
            if(meta != null && meta.getId() != null){
                // 1. Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(DistribuicaoActivity.this);
                builder.setTitle("Alerta de Bonificação");

                String valorMeta = "Valor para receber: ";
                // For a percentage goal, the per-PDV text is passed with this PDV's id to
                // StringUtils.getValorMetaOnValuePipe, which picks the target. Otherwise the
                // single goal value is used. Either way the line ends with " Selos".
                if(meta.isMetaPorPorcentagem()) {
                    String textoValoresPorPdv = (meta.getValoresMetaCadaPdvCasoPorc()) != null ? (meta.getValoresMetaCadaPdvCasoPorc()) : null;
                    valorMeta += StringUtils.getValorMetaOnValuePipe(textoValoresPorPdv, this.pdv.getIdPdv().toString());
                }else{
                    valorMeta += meta.getValorMeta();
                }
                valorMeta += " Selos";
                String valorBonificacao = "Bonificação: " + meta.getValorBonificacao();
                String textoMeta = meta.getTextoMeta();
                // The message has three lines: target, bonus value and the goal's own text.
                String mensagem = valorMeta + "\n" + valorBonificacao + "\n" + textoMeta;
                builder.setMessage(mensagem);

                // Add the buttons
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                // 3. Get the AlertDialog from create()
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * Fills the two remaining counters and, when a photo is expected, the image view. Remaining is
     * the DAO total for the distribution minus the quantities already posted as
     * ENTREGA_SELOS_CERTIFICADOS; for example, 500 selos with 120 posted shows 380. It runs at
     * load time and again after each save, so the counters follow the database rather than the
     * typed ranges.
     */
    private void setaInformacoesDistribuicao(){
        //SETA VALORES SELOS E CERTIFICADOS RESTANTES
        Integer totalSelos = this.seloDAO.getQtdTotalSelosPorDistribuicao(distribuicao.getId());
        Integer totalCertificados = this.certificadoDAO.getQtdTotalCertificadosPorDistribuicao(distribuicao.getId());

        Integer totalSelosLancados = this.distribuicaoDAO.getQtdTotalSelos(distribuicao.getId(), TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS, null);
        Integer totalCertificadosLancados = this.distribuicaoDAO.getQtdTotalCertificados(distribuicao.getId(), TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS, null);

        // Nothing clamps the result at zero; a negative difference is shown as it is.
        Integer totalSelosRestantes = (totalSelos - totalSelosLancados);
        Integer totalCertificadosRestantes = (totalCertificados - totalCertificadosLancados);

        this.totalSelosRestantesDistribuicao.setText(totalSelosRestantes.toString());
        this.totalCertificadosRestantesDistribuicao.setText(totalCertificadosRestantes.toString());

        // idLancamentoComFoto records the stored photo row, so finalizarDistribuicao can accept a
        // finish without a new capture.
        if(this.distribuicaoPossuiFoto){
            LancamentoDistribuicao lancamentoDistribuicao = this.lancamentoDistribuicaoDAO.getLancamentoFotoDistribuicao(distribuicao.getId(), this.pdv.getId());
            //MONTA IMAGE VIEW COM A FOTO SALVA
            if(lancamentoDistribuicao != null && lancamentoDistribuicao.getArquivo() != null && lancamentoDistribuicao.getArquivo().getConteudoArquivo() != null){
                idLancamentoComFoto = lancamentoDistribuicao.getId();
                byte[] arquivoDB = lancamentoDistribuicao.getArquivo().getConteudoArquivo();
                Bitmap bmp = BitmapFactory.decodeByteArray(arquivoDB, 0, arquivoDB.length);
                this.imageViewDistribuicao.setImageBitmap(bmp);
            }
        }else{
            // Without the extra, no stored photo is assumed, so finishing will demand a new
            // capture.
            idLancamentoComFoto = null;
        }
    }

    /**
     * Attaches the same pattern to all four range fields. While typing, the pair's total is
     * recomputed only once the other field of the pair holds text. After each change, the total
     * drops back to "Total - 0" when both fields of the pair are empty. For example, start 101 and
     * end 150 show "Total - 50", and clearing both shows "Total - 0".
     */
    private void adicionaEventoCamposSeloCertificado(){
        this.text_view_quantidade_inicial_selos.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.equals("")){
                    // Recomputing needs both ends. With one end only, the label keeps its last
                    // value until the other field changes.
                    if(!DistribuicaoActivity.this.text_view_quantidade_final_selos.getText().toString().isEmpty()){
                        calculaValorSelosRestantes();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                zeraTotalSelo();
            }
        });

        this.text_view_quantidade_final_selos.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.equals("")) {
                    if(!DistribuicaoActivity.this.text_view_quantidade_inicial_selos.getText().toString().isEmpty()) {
                        calculaValorSelosRestantes();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                zeraTotalSelo();
            }
        });

        // The certificate fields follow the same rules as the selo fields above and drive
        // certificadosSelecionadosValor.
        this.text_view_quantidade_inicial_certificados.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.equals("")) {
                    if (!DistribuicaoActivity.this.text_view_quantidade_final_certificados.getText().toString().isEmpty()) {
                        calculaValorCertificadosRestantes();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                zeraTotalCertificado();
            }
        });

        this.text_view_quantidade_final_certificados.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.equals("")) {
                    if(!DistribuicaoActivity.this.text_view_quantidade_inicial_certificados.getText().toString().isEmpty()){
                        calculaValorCertificadosRestantes();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                zeraTotalCertificado();
            }
        });
    }

    /**
     * Resets the selo label only when both selo fields are empty; a single cleared field leaves
     * the last computed total.
     */
    private void zeraTotalSelo(){
        if(DistribuicaoActivity.this.text_view_quantidade_inicial_selos.getText().toString().isEmpty()
                && DistribuicaoActivity.this.text_view_quantidade_final_selos.getText().toString().isEmpty()){
            selosSelecionadosValor.setText("Total - 0");
        }
    }
    /**
     * Same rule as zeraTotalSelo, applied to the certificate pair.
     */
    private void zeraTotalCertificado(){
        if(DistribuicaoActivity.this.text_view_quantidade_inicial_certificados.getText().toString().isEmpty() && DistribuicaoActivity.this.text_view_quantidade_final_certificados.getText().toString().isEmpty()){
            certificadosSelecionadosValor.setText("Total - 0");
        }
    }

    /**
     * True only when Integer.parseInt accepts the whole string. "-5" passes; "12a", an empty
     * string, null and values past the int range all raise NumberFormatException and return false.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Integer.parseInt(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * Counts the inclusive range typed for selos, end minus start plus one, and writes it as
     * "Total - n". Text that is not a whole number counts as 0. Examples: 101 to 150 gives 50; 150
     * to 101 gives -48, shown as is; both 0 gives 0, because the formula runs only when one end is
     * positive.
     */
    private void calculaValorSelosRestantes(){
        String valor1 = this.text_view_quantidade_inicial_selos.getText().toString();
        String valor2 = this.text_view_quantidade_final_selos.getText().toString();

        Integer val1 = 0;
        Integer val2 = 0;
        if(valor1 != null && !valor1.isEmpty() && isNumeric(valor1)){
            val1 = Integer.valueOf(valor1);
        }
        if(valor2 != null && !valor2.isEmpty() && isNumeric(valor2)){
            val2 = Integer.valueOf(valor2);
        }
        Integer valorTotal = 0;
        if(val2 > 0 || val1 > 0){
            valorTotal = val2 - val1 + 1;
        }

        selosSelecionadosValor.setText("Total - " + valorTotal.toString());
    }

    /**
     * Same computation as calculaValorSelosRestantes, for the certificate fields; for example, 1
     * to 10 gives "Total - 10".
     */
    private void calculaValorCertificadosRestantes(){
        String valor1 = this.text_view_quantidade_inicial_certificados.getText().toString();
        String valor2 = this.text_view_quantidade_final_certificados.getText().toString();

        Integer val1 = 0;
        Integer val2 = 0;
        if(valor1 != null && !valor1.isEmpty() && isNumeric(valor1)){
            val1 = Integer.valueOf(valor1);
        }
        if(valor2 != null && !valor2.isEmpty() && isNumeric(valor2)){
            val2 = Integer.valueOf(valor2);
        }
        Integer valorTotal = 0;
        if(val2 > 0 || val1 > 0){
            valorTotal = val2 - val1 + 1;
        }

        certificadosSelecionadosValor.setText("Total - " + valorTotal.toString());
    }

    /**
     * Wires the buttons and the image. It runs once per load on the UI thread, after the views
     * exist.
     */
    private void adicionaEventoBotoes(){
        botaoCancelar.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Cancel reports RESULT_CANCELED with an empty Intent, the same as the up arrow.
                setResult(RESULT_CANCELED,new Intent());
                finish();
            }
        });

        botaoSalvar.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                salvarDistribuicao();
            }
        });

        // A distribution already marked finished gets no finish button at all.
        if(!isDistribuicaoFinalizada){
            botaoFinalizar.setVisibility(View.VISIBLE);
            botaoFinalizar.setOnClickListener(new Button.OnClickListener(){
                @Override
                public void onClick(View view) {
                    finalizarDistribuicao();
                }
            });
        }else{
            botaoFinalizar.setVisibility(View.GONE);
        }

        // The numbering dialogs receive the PDV's getId, not getIdPdv, as a string under "idPdv".
        botaoNumeracoesSelos.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                final Bundle args = new Bundle();
                args.putString("idPdv", DistribuicaoActivity.this.pdv.getId().toString());
                SelosDialogFragment novaDistribuicaoDialogFragment = new SelosDialogFragment();
                novaDistribuicaoDialogFragment.setArguments(args);
                novaDistribuicaoDialogFragment.show(fm, "SelosDialogFragment");
            }
        });

        botaoNumeracaoCertificados.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View view) {
                FragmentManager fm = getSupportFragmentManager();
                final Bundle args = new Bundle();
                args.putString("idPdv", DistribuicaoActivity.this.pdv.getId().toString());
                CertificadosDialogFragment novaDistribuicaoDialogFragment = new CertificadosDialogFragment();
                novaDistribuicaoDialogFragment.setArguments(args);
                novaDistribuicaoDialogFragment.show(fm, "CertificadosDialogFragment");
            }
        });

        // Tapping the photo starts a new capture, whose result arrives in onActivityResult.
        imageViewDistribuicao.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCamera();
            }
        });
    }

    /**
     * Asks a camera app to write its image into a file exposed through FileProvider. The authority
     * built here must match a provider declared for the app, otherwise getUriForFile throws
     * IllegalArgumentException. Request code 154 is the one onActivityResult checks.
     */
    public void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".com.quasavel.rondoncap.fileprovider", getOutputMediaFile());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
        startActivityForResult(intent, 154);
    }

    /**
     * Returns a new file path in a CameraDemo folder under the public Pictures directory, creating
     * the folder on first use. It returns null when the folder cannot be created.
     */
    private static File getOutputMediaFile(){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraDemo");

        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                Log.d("CameraDemo", "failed to create directory");
                return null;
            }
        }

        // The name carries the time down to the second, so two captures within the same second map
        // to the same file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
    }


    /**
     * Finishes the distribution for this PDV, and a photo is mandatory: either a new capture or a
     * stored photo row found at load. With at least one complete range pair, the ranges are
     * validated and confirmed before writing. With no complete pair, the conclusion row is written
     * at once, without a dialog. In both paths the photo is stored next; the records then go to
     * synchronisation when the server answers, or stay local while the screen closes.
     */
    private void finalizarDistribuicao(){
        if(!fotoDistribuicaoAlterada && idLancamentoComFoto == null){
            Toast.makeText(this, "Nenhuma foto da distribuição foi adicionada!",Toast.LENGTH_LONG).show();
        }else{
            String inicialSelo = this.text_view_quantidade_inicial_selos.getText().toString();
            String finalSelo = this.text_view_quantidade_final_selos.getText().toString();
            String inicialCert = this.text_view_quantidade_inicial_certificados.getText().toString();
            String finalCert = this.text_view_quantidade_final_certificados.getText().toString();

            // A pair counts as complete when both of its fields hold text, and one complete pair
            // is enough to take the confirmed path.
            if((!inicialSelo.isEmpty() && !finalSelo.isEmpty()) || (!inicialCert.isEmpty() && !finalCert.isEmpty())){
                Integer qtdInicialSelo = 0, qtdFinalSelo = 0, qtdInicialCert = 0, qtdFinalCert = 0, qtdTotalSelos = 0, qtdTotalCertificados = 0;

                if(inicialSelo != null && !inicialSelo.isEmpty()){
                    qtdInicialSelo = Integer.valueOf(inicialSelo);
                }
                if(finalSelo != null && !finalSelo.isEmpty()){
                    qtdFinalSelo = Integer.valueOf(finalSelo);
                }
                if(inicialCert != null && !inicialCert.isEmpty()){
                    qtdInicialCert = Integer.valueOf(inicialCert);
                }
                if(finalCert != null && !finalCert.isEmpty()){
                    qtdFinalCert = Integer.valueOf(finalCert);
                }
                // Unlike the label computation, a total is stored only when both ends are
                // non-zero. Start 101 and end 150 give 50, while an empty start with end 150 gives
                // 0.
                if(qtdInicialSelo != 0 && qtdFinalSelo != 0){
                    qtdTotalSelos = qtdFinalSelo - qtdInicialSelo + 1;
                }
                if(qtdFinalCert != 0 && qtdInicialCert != 0){
                    qtdTotalCertificados = qtdFinalCert - qtdInicialCert + 1;
                }

                // The dialog quotes the label texts, which already contain the "Total - " prefix.
                final String valorSelos = this.selosSelecionadosValor.getText().toString();
                final String valorCertificados = this.certificadosSelecionadosValor.getText().toString();

                // validaNumeracoes shows its own toast on failure, so a false result just leaves
                // the screen as it is.
                if(validaNumeracoes(qtdInicialSelo, qtdFinalSelo, qtdInicialCert, qtdFinalCert)){
                    final Integer totalSelos = qtdTotalSelos;
                    final Integer totalCertificados = qtdTotalCertificados;
                    final Integer numeracaoInicialSelo = qtdInicialSelo;
                    final Integer numeracaoInicialCertificados = qtdInicialCert;
                    final Integer numeracaoFinalSelo = qtdFinalSelo;
                    final Integer numeracaoFinalCertificados = qtdFinalCert;

                    // 1. Instantiate an AlertDialog.Builder with its constructor
                    AlertDialog.Builder builder = new AlertDialog.Builder(DistribuicaoActivity.this);
                    builder.setMessage("Deseja realmente distribuir " + valorSelos + " Selos e " + valorCertificados + " Certificados?");

                    // Add the buttons
                    builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The delivery row is written only when at least one total is
                            // positive; the DISTRIBUICAO_CONCLUIDA row below is always written on
                            // confirmation.
                            if(totalSelos > 0 || totalCertificados > 0){
                                LancamentoDistribuicao lancamentoDistribuicao = new LancamentoDistribuicao();
                                lancamentoDistribuicao.setSincronizado(false);
                                lancamentoDistribuicao.setPdv(DistribuicaoActivity.this.pdv);
                                lancamentoDistribuicao.setDistribuicao(distribuicao);
                                lancamentoDistribuicao.setQuantidadeSelos(totalSelos);
                                lancamentoDistribuicao.setQuantidadeCertificados(totalCertificados);
                                lancamentoDistribuicao.setValorLancamento(null);
                                lancamentoDistribuicao.setTipoAcao(TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS);
                                lancamentoDistribuicao.setDataInclusao(new Date());
                                lancamentoDistribuicao.setAtivo(true);

                                lancamentoDistribuicao.setNumeracaoInicialSelos(numeracaoInicialSelo);
                                lancamentoDistribuicao.setNumeracaoInicialCertificados(numeracaoInicialCertificados);
                                lancamentoDistribuicao.setNumeracaoFinalSelos(numeracaoFinalSelo);
                                lancamentoDistribuicao.setNumeracaoFinalCertificados(numeracaoFinalCertificados);

                                // Rows are written locally first, so finishing does not depend on
                                // reaching the server.
                                lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao);
                            }

                            LancamentoDistribuicao lancamentoDistribuicao2 = new LancamentoDistribuicao();
                            lancamentoDistribuicao2.setPdv(DistribuicaoActivity.this.pdv);
                            lancamentoDistribuicao2.setDistribuicao(DistribuicaoActivity.this.distribuicao);
                            lancamentoDistribuicao2.setSincronizado(false);
                            lancamentoDistribuicao2.setTipoAcao(TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA);
                            lancamentoDistribuicao2.setDataInclusao(new Date());
                            lancamentoDistribuicao2.setAtivo(true);

                            lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao2);

                            //ARQUIVO ANEXADO
                            adicionaAtualizaFoto();
                            //ARQUIVO ANEXADO

                            if(conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)) {
                                // Runs only when the device has a connection and the server
                                // address answers within 2000 ms. The GET to conexaoValida then
                                // acts as a second check, and only its success starts TaskManager.
                                RequestQueue queue = Volley.newRequestQueue(DistribuicaoActivity.this);
                                String url = "http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/sincronismo/conexaoValida";
                                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject objeto) {
                                        //Inicia Sincronização

                                        TaskManager taskManager = new TaskManager(DistribuicaoActivity.this, progressDialog,usuario, distribuicao);
                                        taskManager.iniciaSincronismoLancamentos(pdv);

                                    }
                                }, new Response.ErrorListener(){
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        Toast.makeText(getApplicationContext(), "Sem conexão com Web Service!",Toast.LENGTH_LONG).show();
                                    }
                                });
                                int socketTimeout = 2000;
                                // Volley's DefaultRetryPolicy with 2000 ms, one retry and
                                // multiplier 1: the first attempt waits 2000 ms and the retry 4000
                                // ms before the error listener runs.
                                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                                request.setRetryPolicy(policy);
                                queue.add(request);

                                // The success toast appears as soon as the request is queued,
                                // whatever the probe returns, and this branch does not call
                                // finish.
                                Toast.makeText(DistribuicaoActivity.this, "Distribuição finalizada com sucesso!", Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(DistribuicaoActivity.this, "Distribuição finalizada com sucesso!", Toast.LENGTH_LONG).show();
                                // Offline, the rows stay unsynchronised in the local database and
                                // the screen closes.
                                finish();
                            }
                        }
                    });
                    builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    // 3. Get the AlertDialog from create()
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }else{
                // No complete range pair: only the conclusion row is written, with no numbering
                // validation and no confirmation dialog.
                LancamentoDistribuicao lancamentoDistribuicao = new LancamentoDistribuicao();
                lancamentoDistribuicao.setPdv(pdv);
                lancamentoDistribuicao.setDistribuicao(distribuicao);
                lancamentoDistribuicao.setSincronizado(false);
                lancamentoDistribuicao.setTipoAcao(TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA);
                lancamentoDistribuicao.setDataInclusao(new Date());
                lancamentoDistribuicao.setAtivo(true);

                // An id greater than 0 is taken as a successful insert.
                Integer idLancamentoInserido = lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao);

                //ARQUIVO ANEXADO
                adicionaAtualizaFoto();
                //ARQUIVO ANEXADO

                if(idLancamentoInserido > 0){
                    // Same reachability check, probe and retry policy as the confirmed path above.
                    if(conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)) {
                        RequestQueue queue = Volley.newRequestQueue(DistribuicaoActivity.this);
                        String url = "http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/sincronismo/conexaoValida";
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject objeto) {
                                //Inicia Sincronização

                                TaskManager taskManager = new TaskManager(DistribuicaoActivity.this, progressDialog,usuario, distribuicao);
                                taskManager.iniciaSincronismoLancamentos(pdv);

                            }
                        }, new Response.ErrorListener(){
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getApplicationContext(), "Sem conexão com Web Service!",Toast.LENGTH_LONG).show();
                            }
                        });
                        int socketTimeout = 2000;
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                        request.setRetryPolicy(policy);
                        queue.add(request);
                        Toast.makeText(DistribuicaoActivity.this, "Distribuição finalizada com sucesso!", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(DistribuicaoActivity.this, "Distribuição finalizada com sucesso!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }else{
                    // adicionaAtualizaFoto has already run before this error toast, and the screen
                    // closes in this case too.
                    Toast.makeText(this, "Erro ao realizar finalizar distribuição!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Id of the stored FOTO_DISTRIBUICAO row found at load, or null. finalizarDistribuicao accepts
     * a finish without a new capture only when it is set.
     */
    private Integer idLancamentoComFoto = null;
    /**
     * Posts a delivery without finishing the distribution, keeping the screen open. Two sets of
     * totals are computed. getQtdTotalSelos and getQtdTotalCertificados feed the message, while
     * qtdTotalSelos and qtdTotalCertificados, which need both ends non-zero, decide what is
     * written. For example, an empty start with end 50 gives 51 for the message but 0 for the row.
     */
    private void salvarDistribuicao(){
        Integer totalSelos = getQtdTotalSelos();
        Integer totalCertificados = getQtdTotalCertificados();

        final String valorSelos = totalSelos.toString();
        final String valorCertificados = totalCertificados.toString();

        String inicialSelo = this.text_view_quantidade_inicial_selos.getText().toString();
        String finalSelo = this.text_view_quantidade_final_selos.getText().toString();
        String inicialCert = this.text_view_quantidade_inicial_certificados.getText().toString();
        String finalCert = this.text_view_quantidade_final_certificados.getText().toString();

        Integer qtdInicialSelo = 0, qtdFinalSelo = 0, qtdInicialCert = 0, qtdFinalCert = 0, qtdTotalSelos = 0, qtdTotalCertificados = 0;

        if(inicialSelo != null && !inicialSelo.isEmpty()){
            qtdInicialSelo = Integer.valueOf(inicialSelo);
        }
        if(finalSelo != null && !finalSelo.isEmpty()){
            qtdFinalSelo = Integer.valueOf(finalSelo);
        }
        if(inicialCert != null && !inicialCert.isEmpty()){
            qtdInicialCert = Integer.valueOf(inicialCert);
        }
        if(finalCert != null && !finalCert.isEmpty()){
            qtdFinalCert = Integer.valueOf(finalCert);
        }

        if(qtdInicialSelo != 0 && qtdFinalSelo != 0){
            qtdTotalSelos = qtdFinalSelo - qtdInicialSelo + 1;
        }
        if(qtdFinalCert != 0 && qtdInicialCert != 0){
            qtdTotalCertificados = qtdFinalCert - qtdInicialCert + 1;
        }

        // A changed photo lets the dialog open even when validaNumeracoes returned false; its
        // error toast is still shown in that case.
        if(validaNumeracoes(qtdInicialSelo, qtdFinalSelo, qtdInicialCert, qtdFinalCert) || fotoDistribuicaoAlterada){
            final Integer totalSelos2 = qtdTotalSelos;
            final Integer totalCertificados2 = qtdTotalCertificados;

            final Integer numeracaoInicialSelo = qtdInicialSelo;
            final Integer numeracaoInicialCertificados = qtdInicialCert;
            final Integer numeracaoFinalSelo = qtdFinalSelo;
            final Integer numeracaoFinalCertificados = qtdFinalCert;

            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(DistribuicaoActivity.this);
            // Without a positive stored total, the dialog asks a generic question, since only the
            // photo may be written.
            String msg = (totalSelos2 > 0 || totalCertificados2 > 0) ? "Deseja realmente distribuir " + valorSelos + " Selos e " + valorCertificados + " Certificados?" : "Deseja realmente realizar esta ação?";
            builder.setMessage(msg);

            // Add the buttons
            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Stays 0 when no delivery row is written, so in that case only a new photo
                    // can trigger synchronisation.
                    Integer idLancamentoInserido = 0;
                    if(totalSelos2 > 0 || totalCertificados2 > 0){
                        LancamentoDistribuicao lancamentoDistribuicao = new LancamentoDistribuicao();
                        lancamentoDistribuicao.setSincronizado(false);
                        lancamentoDistribuicao.setPdv(DistribuicaoActivity.this.pdv);
                        lancamentoDistribuicao.setDistribuicao(distribuicao);
                        lancamentoDistribuicao.setQuantidadeSelos(totalSelos2);
                        lancamentoDistribuicao.setQuantidadeCertificados(totalCertificados2);
                        lancamentoDistribuicao.setValorLancamento(null);
                        lancamentoDistribuicao.setTipoAcao(TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS);
                        lancamentoDistribuicao.setDataInclusao(new Date());
                        lancamentoDistribuicao.setAtivo(true);

                        lancamentoDistribuicao.setNumeracaoInicialSelos(numeracaoInicialSelo);
                        lancamentoDistribuicao.setNumeracaoInicialCertificados(numeracaoInicialCertificados);
                        lancamentoDistribuicao.setNumeracaoFinalSelos(numeracaoFinalSelo);
                        lancamentoDistribuicao.setNumeracaoFinalCertificados(numeracaoFinalCertificados);

                        idLancamentoInserido = lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao);
                    }

                    //ARQUIVO ANEXADO
                    Boolean novoRegistro = adicionaAtualizaFoto();
                    //ARQUIVO ANEXADO

                    zeraFormulario(totalSelos2, totalCertificados2);
                    // zeraFormulario first lowers the counters by the written totals, then this
                    // call replaces them with values recomputed from the database.
                    setaInformacoesDistribuicao();

                    // Synchronisation and the success toast follow only when a row or a photo was
                    // written.
                    if(idLancamentoInserido > 0 || novoRegistro){
                        // Offline, nothing is queued and the rows stay local. Online, the probe
                        // and retry policy match finalizarDistribuicao, but TaskManager is started
                        // with iniciaSincronismoLancamentosSemFinalizarContexto.
                        if(conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)) {
                            RequestQueue queue = Volley.newRequestQueue(DistribuicaoActivity.this);
                            String url = "http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/sincronismo/conexaoValida";
                            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject objeto) {
                                    //Inicia Sincronização

                                    TaskManager taskManager = new TaskManager(DistribuicaoActivity.this, progressDialog,usuario, distribuicao);
                                    taskManager.iniciaSincronismoLancamentosSemFinalizarContexto(pdv);

                                }
                            }, new Response.ErrorListener(){
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), "Sem conexão com Web Service!",Toast.LENGTH_LONG).show();
                                }
                            });
                            int socketTimeout = 2000;
                            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                            request.setRetryPolicy(policy);
                            queue.add(request);
                        }
                        // Shown whether or not the server was reachable.
                        Toast.makeText(DistribuicaoActivity.this, "Lançamento realizado com sucesso!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });

            // 3. Get the AlertDialog from create()
            AlertDialog dialog = builder.create();
            dialog.show();
        }else{
            // Reached only when validation failed and no new photo exists. validaNumeracoes has
            // already shown its specific toast, so two messages appear.
            Toast.makeText(this, "Preencha os campos corretamente!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the captured photo only when fotoDistribuicaoAlterada is set, and returns whether it
     * wrote anything. The existing FOTO_DISTRIBUICAO row for this distribution and PDV is reused
     * and updated; without one, a new row is inserted. Each call that writes inserts a new Arquivo
     * holding the image. The flags then change, so a second call without a new capture writes
     * nothing.
     */
    public Boolean adicionaAtualizaFoto(){
        if(fotoDistribuicaoAlterada){
            LancamentoDistribuicao lancamentoDistribuicao = this.lancamentoDistribuicaoDAO.getLancamentoFotoDistribuicao(distribuicao.getId(), pdv.getId());

            // A row returned without an id counts as new, and gets PDV, distribution and type
            // filled in before the insert.
            Boolean novoRegistro = (lancamentoDistribuicao == null || lancamentoDistribuicao.getId() == null);
            if(novoRegistro){
                if(lancamentoDistribuicao == null){
                    lancamentoDistribuicao = new LancamentoDistribuicao();
                }
                lancamentoDistribuicao.setPdv(pdv);
                lancamentoDistribuicao.setDistribuicao(distribuicao);
                lancamentoDistribuicao.setTipoAcao(TipoAcaoEnum.FOTO_DISTRIBUICAO);
            }
            lancamentoDistribuicao.setSincronizado(false);
            lancamentoDistribuicao.setAtivo(true);
            lancamentoDistribuicao.setDataInclusao(new Date());

            /*INICIA ARQUIVO*/
            Arquivo arquivo = new Arquivo();
            // The bytes come from the image view, not from the file on disk, so in the usual path
            // they are the downscaled bitmap set by onActivityResult. This cast requires the view
            // to hold a BitmapDrawable.
            Bitmap bitmap=((BitmapDrawable)imageViewDistribuicao.getDrawable()).getBitmap();
            ByteArrayOutputStream stream=new ByteArrayOutputStream();
            // Compresses to JPEG at quality 95 in memory; the mime type and a fixed file name are
            // stored with it.
            bitmap.compress(Bitmap.CompressFormat.JPEG,95,stream);
            arquivo.setConteudoArquivo(stream.toByteArray());
            arquivo.setMimeType("image/jpg");
            arquivo.setNomeArquivo("foto_lancamento_distribuicao");

            this.arquivoDAO.insert(arquivo);

            lancamentoDistribuicao.setArquivo(arquivo);
            /*FIM ARQUIVO*/
            if(novoRegistro) {
                lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao);
            }else{
                lancamentoDistribuicaoDAO.update(lancamentoDistribuicao);
            }
            // Clearing the flag keeps the same capture from being stored again on the next save or
            // finish.
            fotoDistribuicaoAlterada = false;
            distribuicaoPossuiFoto = true;
            return true;
        }
        return false;
    }

    /**
     * Inclusive count of the selo range as typed, used for the confirmation text: end minus start
     * plus one when either end is positive, else 0. Empty fields count as 0, so end 50 alone gives
     * 51, and 101 to 150 gives 50.
     */
    public Integer getQtdTotalSelos(){
        String inicialSelo = this.text_view_quantidade_inicial_selos.getText().toString();
        String finalSelo = this.text_view_quantidade_final_selos.getText().toString();

        Integer qtdInicialSelo = 0, qtdFinalSelo = 0, qtdTotalSelos = 0;

        if(inicialSelo != null && !inicialSelo.isEmpty()){
            qtdInicialSelo = Integer.valueOf(inicialSelo);
        }
        if(finalSelo != null && !finalSelo.isEmpty()){
            qtdFinalSelo = Integer.valueOf(finalSelo);
        }
        if(qtdFinalSelo > 0 || qtdInicialSelo > 0){
            qtdTotalSelos = qtdFinalSelo - qtdInicialSelo + 1;
        }
        return qtdTotalSelos;
    }

    /**
     * Same count for the certificate fields; for example, 1 to 10 gives 10.
     */
    public Integer getQtdTotalCertificados(){
        String inicialCertificado = this.text_view_quantidade_inicial_certificados.getText().toString();
        String finalCertificado = this.text_view_quantidade_final_certificados.getText().toString();

        Integer qtdInicialCertificado = 0, qtdFinalCertificado = 0, qtdTotalCertificados = 0;

        if(inicialCertificado != null && !inicialCertificado.isEmpty()){
            qtdInicialCertificado = Integer.valueOf(inicialCertificado);
        }
        if(finalCertificado != null && !finalCertificado.isEmpty()){
            qtdFinalCertificado = Integer.valueOf(finalCertificado);
        }
        if(qtdFinalCertificado > 0 || qtdInicialCertificado > 0){
            qtdTotalCertificados = qtdFinalCertificado - qtdInicialCertificado + 1;
        }
        return qtdTotalCertificados;
    }

    /**
     * Empties the four fields, which also fires the watchers, resets both totals and subtracts the
     * given counts from the remaining counters. Example: remaining 380 and qtdSelos 50 leave 330.
     * If a counter text is not a number, the exception is caught and only a toast is shown; fields
     * cleared before the failure stay cleared.
     */
    public void zeraFormulario(Integer qtdSelos, Integer qtdCertificados){
        try{
            this.text_view_quantidade_inicial_selos.setText("");
            this.text_view_quantidade_final_selos.setText("");
            this.text_view_quantidade_inicial_certificados.setText("");
            this.text_view_quantidade_final_certificados.setText("");

            this.selosSelecionadosValor.setText("Total - 0");
            this.certificadosSelecionadosValor.setText("Total - 0");

            String valorSelosAntigo = this.totalSelosRestantesDistribuicao.getText().toString();
            String valorCertificadosAntigo = this.totalCertificadosRestantesDistribuicao.getText().toString();

            Integer idValorSelosNovos = Integer.valueOf(valorSelosAntigo) - Integer.valueOf(qtdSelos);
            Integer idValorCertificadosNovos = Integer.valueOf(valorCertificadosAntigo) - Integer.valueOf(qtdCertificados);

            this.totalSelosRestantesDistribuicao.setText(idValorSelosNovos.toString());
            this.totalCertificadosRestantesDistribuicao.setText(idValorCertificadosNovos.toString());
        }catch (Exception ex){
            Toast.makeText(this, "Erro ao realizar limpar formulário!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the typed numbering against the distribution and returns false after showing a toast
     * for the first problem. Each end must lie between the smallest and largest numbering the DAOs
     * report for the distribution. With selos numbered 1001 to 2000, a start of 950 fails as
     * "inicial incorreta". Callers pass 0 for empty fields.
     */
    private Boolean validaNumeracoes(Integer inicialSelo, Integer finalSelo,Integer inicialCert, Integer finalCert){
        // inicialTotalSelo receives getMaiorNumeracao and finalTotalSelo receives
        // getMenorNumeracao; below they serve as the upper and lower bounds, and the certificate
        // pair works the same way.
        Integer inicialTotalSelo  = this.seloDAO.getMaiorNumeracao(distribuicao.getId());
        Integer finalTotalSelo = this.seloDAO.getMenorNumeracao(distribuicao.getId());

        Integer inicialTotalCertificado = this.certificadoDAO.getMaiorNumeracao(distribuicao.getId());
        Integer finalTotalCertificado  = this.certificadoDAO.getMenorNumeracao(distribuicao.getId());

        // The selo bounds are checked whenever the end is non-zero, even with an empty start
        // passed as 0. That start then fails unless the smallest numbering is 0 or less.
        if(inicialSelo != null && finalSelo != 0){
            if(inicialSelo != null && finalSelo != 0){
                if(inicialSelo > inicialTotalSelo || inicialSelo < finalTotalSelo){
                    Toast.makeText(this, "Numeração inicial de selos incorreta!",Toast.LENGTH_LONG).show();
                    return false;
                }
                if(finalSelo > inicialTotalSelo || finalSelo < finalTotalSelo){
                    Toast.makeText(this, "Numeração final de selos incorreta!",Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        // Certificate bounds are checked only when both ends are non-zero.
        if(inicialCert != null && inicialCert != 0){
            if(finalCert != null && finalCert != 0){
                if(inicialCert > inicialTotalCertificado || inicialCert < finalTotalCertificado){
                    Toast.makeText(this, "Numeração inicial de certificados incorreta!",Toast.LENGTH_LONG).show();
                    return false;
                }
                if(finalCert > inicialTotalCertificado || finalCert < finalTotalCertificado){
                    Toast.makeText(this, "Numeração final de certificados incorreta!",Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        // Overlap checks are skipped entirely when pdvPossuiRecolhimento is true for this
        // distribution and PDV.
        Boolean pdvPossuiRecolhimento = this.lancamentoDistribuicaoDAO.pdvPossuiRecolhimento(distribuicao.getId(), pdv.getId());
        if(!pdvPossuiRecolhimento) {
            // Only complete ranges, with both ends positive, are checked for overlap, with null as
            // the last argument. A false answer from the DAO rejects the range.
            if (inicialSelo > 0 && finalSelo > 0) {
                Boolean temSelosOk = this.lancamentoDistribuicaoDAO.validaIntersecaoSelo(distribuicao.getId(), inicialSelo, finalSelo, null);
                if (!temSelosOk) {
                    Toast.makeText(this, "Numeração de SELOS já adicionada em outra distribuição.", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if (inicialCert > 0 && finalCert > 0) {
                Boolean temCertOk = this.lancamentoDistribuicaoDAO.validaIntersecaoCertificado(distribuicao.getId(), inicialCert, finalCert, null);
                if (!temCertOk) {
                    Toast.makeText(this, "Numeração de CERTIFICADOS já adicionada em outra distribuição.", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return  true;
    }

    /**
     * Shrinks the bitmap to a quarter of its width and height, one sixteenth of the pixels, then
     * rotates it by degree with filtering; 4000 by 3000 becomes 1000 by 750. On OutOfMemoryError
     * or any exception, such as an image under 4 pixels wide giving a zero width, the original
     * bitmap is returned unchanged.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        try {
            // create new matrix object
            Matrix matrix = new Matrix();
            // setup rotation degree
            matrix.postRotate(degree);
            Bitmap bmOld = Bitmap.createScaledBitmap(src,src.getWidth() / 4, src.getHeight() / 4, false);
            Bitmap newBitmap = Bitmap.createBitmap(bmOld, 0, 0, bmOld.getWidth(),  bmOld.getHeight(), matrix, true);
            // return new bitmap rotated using matrix
            return newBitmap;
        } catch (OutOfMemoryError ex) {
            return src;
        } catch (Exception e) {
            return src;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request 154 from launchCamera. A result other than RESULT_OK leaves the
        // image and the flags untouched.
        if (requestCode == 154) {
            if(resultCode == RESULT_OK){
                try {
                    Bitmap bmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), file);
                    // Rotation by 0 degrees, so the call only downsizes the image before display
                    // and before adicionaAtualizaFoto compresses it.
                    bmap = rotateImage(bmap, (float) 0);
                    imageViewDistribuicao.setImageBitmap(bmap);
                    this.fotoDistribuicaoAlterada = Boolean.TRUE;
                } catch (IOException e) {
                    // If the bitmap cannot be read, the view loads the Uri directly and the
                    // capture still counts as changed.
                    imageViewDistribuicao.setImageURI(file);
                    this.fotoDistribuicaoAlterada = Boolean.TRUE;
                } catch (OutOfMemoryError error) {
                    // Memory failures clear the flag, so no photo is stored from this capture.
                    Toast.makeText(this, "Estouro de memória! Libere espaço no dispositivo.",Toast.LENGTH_LONG).show();
                    this.fotoDistribuicaoAlterada = Boolean.FALSE;
                } catch (Exception e) {
                    Toast.makeText(this, "Erro inesperado. Erro descrição: " + e.getMessage(),Toast.LENGTH_LONG).show();
                    this.fotoDistribuicaoAlterada = Boolean.FALSE;
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The action bar up arrow behaves like the cancel button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        return true;
    }

    /**
     * Intent extra keys the launching screen must use; missing extras fall back to id 0 and false
     * flags.
     */
    private static final String EXTRA_PDV_ID = "pdvId";
    private static final String EXTRA_DIST_END = "distFinalizada";
    private static final String EXTRA_DIST_POSSUI_FOTO = "distPossuiFoto";
    /**
     * Loads the screen in the background behind a progress dialog that cannot be cancelled.
     * doInBackground runs iniciaVariaveis, then posts the UI setup to the main thread, because
     * views can only be changed there. onPostExecute dismisses the dialog.
     */
    class ExecuteTask extends AsyncTask<String, Void, Void> {

        ProgressDialog dialog;
        /**
         * The activity that started the task, used for setResult and runOnUiThread.
         */
        Activity mContex;
        public ExecuteTask(Activity context) {
            this.mContex = context;
        }

        protected void onPreExecute() {
            dialog = ProgressDialog.show(DistribuicaoActivity.this, "", "Buscando dados...", true, false);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            try {
                iniciaVariaveis();

                // Sem distribuição ativa não há dados para montar a tela
                if (DistribuicaoActivity.this.distribuicao == null){
                    mContex.setResult(RESULT_CANCELED, new Intent());
                    finish();
                    return null;
                }

                // The setup order matters. The counters and title need the loaded distribution and
                // PDV, and the listeners are attached last, once the fields and views are in
                // place.
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        verificaMensagemParaPdv();

                        setaInformacoesDistribuicao();

                        // The title is the PDV's getNomeFantasia value in upper case, or empty
                        // when it is null.
                        setTitle(DistribuicaoActivity.this.pdv.getNomeFantasia() != null ? DistribuicaoActivity.this.pdv.getNomeFantasia().toUpperCase() : "");
                        adicionaEventoCamposSeloCertificado();
                        adicionaEventoBotoes();
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(DistribuicaoActivity.this, "Erro ao carregar dados!", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground returns, whatever the outcome.
            dialog.dismiss();
        }
    }
}
