/*
 * Form activity that creates or edits a PDV row in the local database and then tries to hand it to
 * server synchronization. onCreate reads the pdvAction extra. "Update" loads the stored PDV into
 * the form through initializeEmployee and keeps its ids in static fields, while the other mode
 * clears those ids for a new record. On save, getDadosPdv rebuilds the PDV, its address and its
 * optional photo from the form and those static fields; isValidPdv checks the result, the DAOs
 * write it, and executaSincronismo probes the server before passing control to TaskManager. The
 * photo comes from the system camera through launchCamera and onActivityResult, which also copies
 * the GPS fix that a fixed PDV stores, and GPSTracker is replaced in onResume and stopped when the
 * user leaves or the activity ends.
 */
package com.quasavel.quasavel.view.pdv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.DistribuidorDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.RotaDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Distribuidor;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoPdvEnum;
import com.quasavel.quasavel.sync.TaskManager;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.GPSTracker;
import com.quasavel.quasavel.util.MaskEditUtil;
import com.quasavel.quasavel.util.Session;
import com.quasavel.quasavel.util.StringUtils;
import com.quasavel.quasavel.view.camera.CameraCustomActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AdicionarAlterarPdv extends AppCompatActivity implements LocationListener {

    //Views
    private Button voltar;
    private Button addUpdateButton;
    private EditText nomeFantasiaEditText;
    private Spinner spinnerTipoPdv;
    private EditText logradouroEditText;
    private EditText bairroEditText;
    private EditText complementoEditText;
    private EditText telefoneFixoEditText;
    private EditText telefoneCelularEditText;
    private EditText numeroEditText;
    private EditText quadraEditText;
    private EditText loteEditText;
    private EditText cepEditText;
    private LinearLayout linearLayoutRadioGroupAtivo;
    private RadioGroup radioGroupAtivo;
    private RadioGroup radioGroupTipoPessoa;
    private RadioButton radioSim;
    private RadioButton radioNao;
    private RadioButton radioCnpj;
    private RadioButton radioCpf;
    private EditText cnpjEditText;
    private EditText cpfEditText;
    private ProgressDialog dialog;
    private ImageView pdvImage;

    //variaveis aux
    private static final String EXTRA_ADD_UPDATE = "pdvAction";
    private static final String EXTRA_PDV_ID = "pdvId";
    private static final String EXTRA_PDV_ID_WEB = "pdvIdWeb";
    /**
     * The fields from here to PDV_ID_WEB are static, so their values are shared by every instance
     * of this activity and outlive it. onCreate therefore resets them for the chosen mode before
     * any save reads them.
     */
    private static String mode;
    private static Integer PDV_ID;
    private static Long PDV_ID_WEB;
    /**
     * A value of 0 makes getDadosPdv use the distribuidor of the active distribuicao. Any other
     * value is loaded through distribuidorDAO; initializeEmployee sets it from the stored PDV.
     */
    private static Integer DISTRIBUIDOR_ID_ADD_UPDATE = 0;
    /**
     * Null in add mode, so getDadosPdv builds an address without an id. In update mode it holds
     * the stored address id, so enderecoDAO.update targets that row.
     */
    private static Integer ENDERECO_ID_ADD_UPDATE;
    /**
     * Id of the stored photo row. When a new photo replaces it, getDadosPdv reuses this id so that
     * the update path updates the row instead of inserting a new one.
     */
    private static Integer ARQUIVO_ID_ADD_UPDATE = null;
    private PDV pdv;
    /**
     * Request code for CameraCustomActivity, launched only after a granted permission result.
     * onActivityResult handles only 154 itself and sends this code to the superclass.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int MY_CAMERA_PERMISSION_CODE = 105;
    private GPSTracker gpsTracker;
    /**
     * Coordinates copied from mLocation when a photo returns for a fixed PDV. They stay 0 until
     * then, and the update path uses 0,0 to mean that no new fix was taken.
     */
    double latitude;
    double longitude;
    /**
     * Coordinates stored on the PDV being edited, parsed in initializeEmployee with a missing
     * value read as 0. Saving restores them when the new fix is not wanted.
     */
    double latitudePdv;
    double longitudePdv;
    /**
     * Last location snapshot from GPSTracker, taken in onCreate and again in each onResume. It is
     * null when the tracker has no fix.
     */
    private Location mLocation;
    private static Usuario usuario;
    DetectaConexao conexao;
    Session session;
    PdvDAO pdvDAO;
    ArquivoDAO arquivoDAO;
    RotaDAO rotaDAO;
    EnderecoDAO enderecoDAO;
    DistribuicaoDAO distribuicaoDAO;
    private Distribuicao distribuicao;
    DistribuidorDAO distribuidorDAO;
    UsuarioDAO usuarioDAO;
    /**
     * Chooses which field holds the document number: true reads the CNPJ field, false the CPF
     * field. The radio group and initializeEmployee keep it in line with the visible field.
     */
    private static Boolean pessoaJuridica;
    /**
     * Set only when a new photo is placed in pdvImage. Add mode requires it, and getDadosPdv
     * re-encodes the image only when it is set. It is static, so onCreate clears it.
     */
    private static Boolean adicionouImagem = Boolean.FALSE;
    /**
     * content Uri the camera writes to, created in launchCamera and read back in onActivityResult.
     */
    private Uri file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adicionar_alterar_pdv);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A builder with nothing configured yields a VM policy that has no detections enabled.
        // This replaces whatever VM policy was active for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Portrait lock keeps rotation from recreating the activity. Recreation would rerun
        // onCreate, which resets the photo flag and ids for the mode.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The flag is static and may still be true from an earlier form, which would make a later
        // save reuse a stale image state.
        adicionouImagem = Boolean.FALSE;

        conexao = new DetectaConexao(getApplicationContext());

        session = new Session(getApplicationContext());
        pdvDAO = new PdvDAO(getApplicationContext());
        arquivoDAO = new ArquivoDAO(getApplicationContext());
        rotaDAO = new RotaDAO(getApplicationContext());
        enderecoDAO = new EnderecoDAO(getApplicationContext());
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        distribuidorDAO = new DistribuidorDAO(getApplicationContext());
        usuarioDAO = new UsuarioDAO(getApplicationContext());

        // The session user supplies the distribuidor id used to find the active distribuicao, and
        // it also supplies the server address used by executaSincronismo.
        usuario = usuarioDAO.getById(session.getIdUsuario());

        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());

        gpsTracker = new GPSTracker(getApplicationContext());
        mLocation = gpsTracker.getLocation();
        // Without an initial fix the form is still built, but the dialog cannot be dismissed
        // except through OK, which closes the activity.
        if(mLocation == null){
            android.app.AlertDialog.Builder builderD = new android.app.AlertDialog.Builder(this);
            builderD.setTitle( "GPS Desativado" )
                    .setMessage( "Ative seu GPS para utilizar esta funcionalidade!" )
                    .setCancelable( false )
                    .setIcon(android.R.drawable.ic_dialog_alert )
                    .setPositiveButton( "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id ){
                            finish();
                        }
                    } );
            AlertDialog alert = builderD.create();
            alert.show();
        }

        cnpjEditText = (EditText)findViewById(R.id.edit_text_cnpj);
        // Masks are attached as text watchers, so getText returns the formatted string. A complete
        // CNPJ reads as 18 characters and a complete CPF as 14, which initializeEmployee relies
        // on.
        cnpjEditText.addTextChangedListener(MaskEditUtil.mask(cnpjEditText, "##.###.###/####-##"));
        // CNPJ is the default document type until the radio group or a loaded record says
        // otherwise.
        pessoaJuridica = Boolean.TRUE;

        cpfEditText = (EditText)findViewById(R.id.edit_text_cpf);
        cpfEditText.addTextChangedListener(MaskEditUtil.mask(cpfEditText, "###.###.###-##"));

        nomeFantasiaEditText = (EditText)findViewById(R.id.edit_text_nome);

        logradouroEditText = (EditText) findViewById(R.id.edit_text_logradouro);
        bairroEditText = (EditText) findViewById(R.id.text_view_bairro_endereco);

        complementoEditText = (EditText) findViewById(R.id.edit_text_complemento);

        numeroEditText = (EditText)findViewById(R.id.text_view_numero_endereco);
        quadraEditText = (EditText)findViewById(R.id.text_view_quadra_endereco);
        loteEditText = (EditText)findViewById(R.id.text_view_lote_endereco);

        cepEditText = (EditText)findViewById(R.id.text_view_cep_endereco);
        cepEditText.addTextChangedListener(MaskEditUtil.mask(cepEditText, "#####-###"));

        telefoneFixoEditText = (EditText)findViewById(R.id.text_view_telefone_fixo);
        telefoneFixoEditText.addTextChangedListener(MaskEditUtil.mask(telefoneFixoEditText, "(##) ####-####"));

        telefoneCelularEditText = (EditText)findViewById(R.id.text_view_telefone_celular);
        telefoneCelularEditText.addTextChangedListener(MaskEditUtil.mask(telefoneCelularEditText, "(##) #####-####"));

        linearLayoutRadioGroupAtivo = (LinearLayout) findViewById(R.id.linear_layout_radio_group_ativo);

        radioGroupAtivo = (RadioGroup) findViewById(R.id.radio_ativo);
        radioGroupTipoPessoa = (RadioGroup) findViewById(R.id.radio_tipo_pessoa);

        radioSim = (RadioButton) findViewById(R.id.radio_sim);
        radioNao = (RadioButton) findViewById(R.id.radio_nao);

        radioCnpj = (RadioButton) findViewById(R.id.radio_juridica);
        radioCpf = (RadioButton) findViewById(R.id.radio_fisica);

        pdvImage = (ImageView) findViewById(R.id.image_view_pdv);

        spinnerTipoPdv = (Spinner) findViewById(R.id.spinnerTipoPdv);

        addUpdateButton = (Button) findViewById(R.id.button_add_update_pdv);

        voltar = (Button) findViewById(R.id.button_voltar);

        mode = getIntent().getStringExtra(EXTRA_ADD_UPDATE);

        // The intent must carry the pdvAction extra, because mode is dereferenced here. Only
        // "Update" enters edit mode.
        if (mode.equals("Update")) {

            setTitle("Alterar PDV");
            addUpdateButton.setText("Alterar PDV");
            PDV_ID = getIntent().getIntExtra(EXTRA_PDV_ID, 0);
            // Both id extras default to 0 when absent, and getDadosPdv turns 0 into a null id.
            PDV_ID_WEB = getIntent().getLongExtra(EXTRA_PDV_ID_WEB, BigInteger.ZERO.longValue());
            linearLayoutRadioGroupAtivo.setVisibility(View.VISIBLE);
            // Ids of an earlier record must not stay for a PDV without address or photo.
            ENDERECO_ID_ADD_UPDATE = null;
            ARQUIVO_ID_ADD_UPDATE = null;
            // Runs before the spinner adapter is attached below, which is why the spinner
            // selection inside it is posted rather than set directly.
            initializeEmployee(PDV_ID);

        } else {
            setTitle("Novo PDV");
            // A null PDV_ID makes getDadosPdv start from a new PDV with no id, so pdvDAO.insert
            // creates the row.
            PDV_ID = null;
            PDV_ID_WEB = null;
            DISTRIBUIDOR_ID_ADD_UPDATE = 0;
            ENDERECO_ID_ADD_UPDATE = null;
            ARQUIVO_ID_ADD_UPDATE = null;
            // The active/inactive choice is hidden for new records, so the ativo value comes only
            // from whichever radio button is checked by default.
            linearLayoutRadioGroupAtivo.setVisibility(View.GONE);
        }

        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdicionarAlterarPdv.this.finish();
            }
        });

        pdvImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchCamera();
            }
        });

        radioGroupTipoPessoa.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching type clears the hidden field, so only one document number can be read
                // back. The flag follows the visible field.
                if(checkedId == radioCnpj.getId()){
                    cnpjEditText.setVisibility(View.VISIBLE);
                    cpfEditText.setVisibility(View.GONE);
                    cnpjEditText.requestFocus();
                    cpfEditText.setText("");
                    pessoaJuridica = Boolean.TRUE;

                }else if(checkedId == radioCpf.getId()){
                    cnpjEditText.setVisibility(View.GONE);
                    cpfEditText.setVisibility(View.VISIBLE);
                    cpfEditText.requestFocus();
                    cnpjEditText.setText("");
                    pessoaJuridica = Boolean.FALSE;
                }
            }
        });

        ArrayAdapter<String> spinnerTipoPdvAdapter = new ArrayAdapter<String>(
                this,R.layout.spinner_item,
                Arrays.asList("PDV Fixo", "PDV Móvel"));
        spinnerTipoPdvAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerTipoPdv.setAdapter(spinnerTipoPdvAdapter);
        spinnerTipoPdv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is "PDV Fixo". getDadosPdv compares the selected text, not the
                // position, so both lists must keep the same wording.
                if(pos == 0){
                    nomeFantasiaEditText.setHint("Nome Fantasia");

                }else {
                    nomeFantasiaEditText.setHint("Nome");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Add path: the address and the optional photo are written before the PDV row
                    // that carries them, and the sync attempt follows. Validation failures stop
                    // the save after showing their own toast.
                    if (mode.equals("Add")) {

                        final PDV pdv = getDadosPdv();

                        if (isValidPdv(pdv)) {

                            Endereco endereco = pdv.getEndereco();
                            enderecoDAO.insert(endereco);

                            if(pdv.getArquivo() != null){
                                Arquivo arquivo = pdv.getArquivo();
                                arquivoDAO.insert(arquivo);
                            }

                            pdv.setDataInclusao(new Date());
                            pdvDAO.insert(pdv);

                            executaSincronismo(Boolean.TRUE, "PDV cadastrado com sucesso!");
                        }

                    } else {

                        Boolean tipoPdvSelected;
                        // True when the spinner shows the fixed type, compared by label text,
                        // ignoring case.
                        tipoPdvSelected = spinnerTipoPdv.getSelectedItem().toString().equalsIgnoreCase("PDV Fixo");

                        // The stored coordinates are reused without asking when nothing new can
                        // apply. Either the PDV is fixed and no photo brought a fix (both still
                        // 0), or the PDV is mobile and getDadosPdv discards coordinates anyway.
                        // Example: editing a fixed PDV stored at -16.6,-49.2 without a new photo
                        // saves -16.6,-49.2 again.
                        if( (latitude == 0 && longitude == 0 && tipoPdvSelected) || (!tipoPdvSelected)){
                            latitude = latitudePdv;
                            longitude = longitudePdv;
                            final PDV pdv = getDadosPdv();
                            if(isValidPdv(pdv)){
                                Endereco endereco = pdv.getEndereco();
                                enderecoDAO.update(endereco);

                                if(pdv.getArquivo() != null){
                                    Arquivo arquivo = pdv.getArquivo();
                                    // A photo without an id is new and is inserted, while one
                                    // carrying ARQUIVO_ID_ADD_UPDATE overwrites the stored row.
                                    if(arquivo.getId() == null){
                                        arquivoDAO.insert(arquivo);
                                    } else {
                                        arquivoDAO.update(arquivo);
                                    }
                                }

                                pdv.setSincronizado("N");
                                pdvDAO.update(pdv);

                                executaSincronismo(Boolean.TRUE, "PDV alterado com sucesso!");
                            }
                        } else {
                            // A new fix exists for a fixed PDV, so the user decides. "Sim" saves
                            // latitude/longitude from the new photo, and "Não" first copies the
                            // stored coordinates back.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AdicionarAlterarPdv.this);
                            builder.setMessage("Deseja adicionar nova latitude e longitude?");
                            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    final PDV pdv = getDadosPdv();
                                    if(isValidPdv(pdv)){
                                        Endereco endereco = pdv.getEndereco();
                                        enderecoDAO.update(endereco);

                                        if(pdv.getArquivo() != null){
                                            Arquivo arquivo = pdv.getArquivo();
                                            if(arquivo.getId() == null){
                                                arquivoDAO.insert(arquivo);
                                            } else {
                                                arquivoDAO.update(arquivo);
                                            }
                                        }

                                        pdv.setSincronizado("N");
                                        pdvDAO.update(pdv);

                                        executaSincronismo(Boolean.TRUE, "PDV alterado com sucesso!");
                                    }
                                }
                            });
                            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Restoring the stored coordinates before getDadosPdv makes it
                                    // write the original position, even though a new photo was
                                    // taken.
                                    latitude = latitudePdv;
                                    longitude = longitudePdv;
                                    final PDV pdv = getDadosPdv();
                                    if(isValidPdv(pdv)){
                                        Endereco endereco = pdv.getEndereco();
                                        enderecoDAO.update(endereco);

                                        if(pdv.getArquivo() != null){
                                            Arquivo arquivo = pdv.getArquivo();
                                            if(arquivo.getId() == null){
                                                arquivoDAO.insert(arquivo);
                                            } else {
                                                arquivoDAO.update(arquivo);
                                            }
                                        }

                                        pdv.setSincronizado("N");
                                        pdvDAO.update(pdv);

                                        executaSincronismo(Boolean.TRUE, "PDV alterado com sucesso!");
                                    }
                                }
                            });
                            // Create the AlertDialog object and show it
                            builder.create().show();
                        }


                    }
                }catch(Exception e){
                    // Any exception raised while building, validating or saving ends up here and
                    // is shown only as its message. Rows already written before the failure stay
                    // written.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        });

    }

    /**
     * The checks run in order, and the first failing one shows its toast and returns false. A
     * photo is required only outside Update mode, and the duplicate document search runs only then
     * too, so an edited PDV is not matched against itself. The name must have more than 3
     * characters: "Bar" fails and "Bars" passes.
     */
    private boolean isValidPdv(PDV pdv){

        if(pdv.getAtivo() == null || (!mode.equals("Update") && !adicionouImagem)){
            Toast.makeText(getApplicationContext(), "Foto é obrigatória!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (pdv.getCnpj() == null || pdv.getCnpj().isEmpty()) {
            Toast.makeText(getApplicationContext(), "CNPJ/CPF obrigatório!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(!mode.equals("Update")){
            List<PDV> pdvs = pdvDAO.getValor("cnpj", pdv.getCnpj());
            if(pdvs != null && !pdvs.isEmpty()){
                Toast.makeText(getApplicationContext(), "CNPJ/CPF já existe!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (pdv.getNomeFantasia() == null || pdv.getNomeFantasia().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Nome fantasia obrigatório!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (pdv.getNomeFantasia().length() <= 3) {
            Toast.makeText(getApplicationContext(), "Nome fantasia deve conter mais de 3 caracteres!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(pdv.getEndereco() == null){
            Toast.makeText(getApplicationContext(), "Endereço obrigatório!", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(pdv.getEndereco().getBairro() == null || pdv.getEndereco().getBairro().isEmpty()){
            Toast.makeText(this, "Bairo obrigatório!" , Toast.LENGTH_SHORT).show();
            return false;
        }
        if ((pdv.getTelefoneFixo() == null || pdv.getTelefoneFixo().isEmpty()) &&
                (pdv.getTelefoneCelular() == null || pdv.getTelefoneCelular().isEmpty())) {
            Toast.makeText(getApplicationContext(), "Deve conter ao menos um telefone para contato!", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;

    }

    /**
     * Fills the form from the stored PDV with this local id and copies its distribuidor, address
     * and photo ids into the static fields read by getDadosPdv. If no row exists, the form stays
     * empty and the ids stay as onCreate left them.
     */
    private void initializeEmployee(final Integer id) {

        final PDV pdv = pdvDAO.getById(id);

        if (null != pdv) {
            // The length tells the two formats apart by their masked length. A masked CPF such as
            // 123.456.789-01 has 14 characters, while a masked CNPJ has 18, so anything other than
            // 14 is shown as CNPJ.
            if (pdv.getCnpj().length() == 14){
                pessoaJuridica = Boolean.FALSE;
                cpfEditText.setText(pdv.getCnpj());
                cpfEditText.setVisibility(View.VISIBLE);
                cnpjEditText.setVisibility(View.GONE);
                radioCpf.setChecked(Boolean.TRUE);
            } else {
                pessoaJuridica = Boolean.TRUE;
                cnpjEditText.setText(pdv.getCnpj());
                cpfEditText.setVisibility(View.GONE);
                cnpjEditText.setVisibility(View.VISIBLE);
                radioCnpj.setChecked(Boolean.TRUE);
            }
            nomeFantasiaEditText.setText(pdv.getNomeFantasia());
            telefoneFixoEditText.setText(pdv.getTelefoneFixo());
            telefoneCelularEditText.setText(pdv.getTelefoneCelular());
            // Posted so that it runs after onCreate has attached the spinner adapter. A missing
            // type is shown as fixed (position 0).
            spinnerTipoPdv.post(new Runnable()
            {
                public void run()
                {
                    spinnerTipoPdv.setSelection(pdv.getTipoPdv() == null || pdv.getTipoPdv().equals(TipoPdvEnum.PONTO_FIXO) ? 0 : 1);
                }
            });
            // A null coordinate becomes "0" and parses to 0.0. These values are used only when the
            // save path restores the stored position.
            latitudePdv = Double.parseDouble(pdv.getLatitude() != null ? pdv.getLatitude() : "0");
            longitudePdv = Double.parseDouble(pdv.getLongitude() != null ? pdv.getLongitude() : "0");

            if(pdv.getDistribuidor() != null){
                DISTRIBUIDOR_ID_ADD_UPDATE = pdv.getDistribuidor().getId();
            }
            if(pdv.getEndereco() != null){
                Endereco endereco = pdv.getEndereco();
                logradouroEditText.setText(endereco.getLogradouro());
                bairroEditText.setText(endereco.getBairro());
                complementoEditText.setText(endereco.getComplemento());
                numeroEditText.setText(endereco.getNumero());
                quadraEditText.setText(endereco.getQuadra());
                loteEditText.setText(endereco.getLote());
                cepEditText.setText(endereco.getCep());
                ENDERECO_ID_ADD_UPDATE = endereco.getId();
            }
            // The photo id is kept only when the stored photo has content, and that content is
            // decoded from its bytes for display. adicionouImagem stays false, so an unchanged
            // photo is reloaded by id when saving.
            if(pdv.getArquivo() != null && pdv.getArquivo().getConteudoArquivo() != null){
                Arquivo arquivo = pdv.getArquivo();
                ARQUIVO_ID_ADD_UPDATE = arquivo.getId();
                Bitmap bmp = BitmapFactory.decodeByteArray(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);
                pdvImage.setImageBitmap(bmp);
            }

            if (pdv.getAtivo()) {
                radioSim.setChecked(true);

            } else {
                radioNao.setChecked(true);
            }

        }
    }

    /**
     * Builds the PDV from the current form and static ids each time, starting from the stored row
     * in Update mode so that what the form does not show (route flags, dataInclusao, rota) is
     * kept, and also stores it in the pdv field. Ids of 0 become null.
     */
    private PDV getDadosPdv(){

        // In Update mode this reloads the row by the static PDV_ID on each call, so every save
        // path works from fresh stored data.
        pdv = mode.equals("Update") ? pdvDAO.getById(PDV_ID) : new PDV();
        pdv.setId((PDV_ID == null || PDV_ID == BigInteger.ZERO.intValue()) ? null : PDV_ID);
        pdv.setIdPdv((PDV_ID_WEB == null || PDV_ID_WEB == BigInteger.ZERO.longValue()) ? null : PDV_ID_WEB);

        // Only the field matching pessoaJuridica is read, and its masked text, punctuation
        // included, becomes the document value.
        String cnpjCpf = (pessoaJuridica ? cnpjEditText : cpfEditText).getText().toString();
        pdv.setCnpj(StringUtils.removeAcentos(cnpjCpf));
        pdv.setNomeFantasia(StringUtils.removeAcentos(nomeFantasiaEditText.getText().toString()));
        pdv.setTelefoneFixo(telefoneFixoEditText.getText().toString());
        pdv.setTelefoneCelular(telefoneCelularEditText.getText().toString());
        // Active only when the "Sim" button is the checked one, including when the group is hidden
        // in add mode.
        pdv.setAtivo(radioGroupAtivo.getCheckedRadioButtonId() == radioSim.getId());
        // Fixed PDVs store the current latitude/longitude fields as text, so a PDV without a fix
        // is saved as "0.0","0.0". Mobile PDVs store null coordinates.
        if(spinnerTipoPdv.getSelectedItem().toString().equalsIgnoreCase("PDV Fixo")){
            pdv.setTipoPdv(TipoPdvEnum.PONTO_FIXO);
            pdv.setLatitude(String.valueOf(latitude));
            pdv.setLongitude(String.valueOf(longitude));
        } else {
            pdv.setTipoPdv(TipoPdvEnum.PONTO_MOVEL);
            pdv.setLatitude(null);
            pdv.setLongitude(null);
        }

        Distribuidor distribuidor = DISTRIBUIDOR_ID_ADD_UPDATE == 0
                ? distribuicao.getDistribuidor()
                : distribuidorDAO.getById(DISTRIBUIDOR_ID_ADD_UPDATE);
        pdv.setDistribuidor(distribuidor);

        // A new address object is built on each call. Its id is the static one, null for add and
        // the stored id for update, which decides whether the DAO inserts or updates it.
        Endereco endereco = new Endereco();
        endereco.setId(ENDERECO_ID_ADD_UPDATE);
        endereco.setLogradouro(StringUtils.removeAcentos(logradouroEditText.getText().toString()));
        endereco.setBairro(StringUtils.removeAcentos(bairroEditText.getText().toString()));
        endereco.setComplemento(StringUtils.removeAcentos(complementoEditText.getText().toString()));
        endereco.setNumero(StringUtils.removeAcentos(numeroEditText.getText().toString()));
        endereco.setQuadra(StringUtils.removeAcentos(quadraEditText.getText().toString()));
        endereco.setLote(StringUtils.removeAcentos(loteEditText.getText().toString()));
        endereco.setCep(cepEditText.getText().toString());
        pdv.setEndereco(endereco);

        if(adicionouImagem){
            // The cast holds because adicionouImagem is set only after setImageBitmap or
            // setImageURI has filled pdvImage. The shown bitmap is re-encoded as JPEG at quality
            // 95.
            Bitmap bitmap = ((BitmapDrawable) pdvImage.getDrawable()).getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            byte[] byteArray = stream.toByteArray();

            // The file name is the current month, day, year, hour, minute and second as 14 digits
            // plus ".jpg".
            DateFormat df = new SimpleDateFormat("MMddyyyyHHmmss");

            Arquivo arquivo = new Arquivo();
            arquivo.setId(ARQUIVO_ID_ADD_UPDATE);
            arquivo.setConteudoArquivo(byteArray);
            arquivo.setNomeArquivo(df.format(new Date()) + ".jpg");
            arquivo.setMimeType("image/jpg");
            arquivo.setArquivoOriginal(Boolean.FALSE);
            pdv.setArquivo(arquivo);
        } else {
            // Without a new photo, an edited PDV keeps its stored photo row, loaded again by id. A
            // new PDV then has no photo, which isValidPdv rejects.
            if(ARQUIVO_ID_ADD_UPDATE != null){
                Arquivo arquivo = arquivoDAO.getById(ARQUIVO_ID_ADD_UPDATE);
                pdv.setArquivo(arquivo);
            }
        }

        return pdv;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for the camera permission code opens CameraCustomActivity, and an empty
        // grant array counts as a denial.
        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getApplicationContext(), CameraCustomActivity.class);
                intent.putExtra("path", "");
                startActivityForResult(intent, CAMERA_REQUEST);
            } else {
                Toast.makeText(this, "Permissão de camera negada!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 154 is the request code used by launchCamera. The image is read from the Uri stored in
        // file rather than from data, because the camera writes to EXTRA_OUTPUT.
        if ((requestCode == 154)) {
            if (resultCode == RESULT_OK) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getApplicationContext().getContentResolver(), file);
                    // An angle of 0 leaves orientation unchanged, so this call only shrinks the
                    // photo to a quarter of each side.
                    bitmap = rotateImage(bitmap, 0);
                    pdvImage.setImageBitmap(bitmap);
                    adicionouImagem = Boolean.TRUE;
                } catch (IOException e) {
                    // If the bitmap cannot be read, the view loads the Uri itself, and the photo
                    // still counts as added.
                    pdvImage.setImageURI(file);
                    adicionouImagem = Boolean.TRUE;
                }

                // The location is the one read in onResume or onCreate. This result is delivered
                // before onResume, so the fix comes from before the camera opened. Only fixed PDVs
                // record it, and only when a fix was known.
                if(spinnerTipoPdv.getSelectedItem().toString().equalsIgnoreCase("PDV Fixo") && mLocation != null){
                    latitude = mLocation.getLatitude();
                    longitude = mLocation.getLongitude();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scales the source to a quarter of its width and height, using integer division, and then
     * applies the rotation through the matrix. Example: a 4000x3000 photo becomes 1000x750. A side
     * shorter than 4 pixels gives a size of 0, which Bitmap.createScaledBitmap does not accept.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        Bitmap bm = Bitmap.createScaledBitmap(source, source.getWidth() / 4, source.getHeight() / 4, false);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Called only after the local save, so the record already exists when this runs. The GET goes
     * to a connection check on the server whose address and port come from the user's parameters.
     * If it succeeds, TaskManager takes over PDV synchronization with the shared dialog, user and
     * distribuicao. If it fails, the given success message is shown, and the activity closes when
     * b is true.
     */
    public void executaSincronismo(final Boolean b, final String msgOk) {
        RequestQueue queue = Volley.newRequestQueue(AdicionarAlterarPdv.this);
        String url = "http://" + usuario.getParametro().getIpServidor() + ":" +
                usuario.getParametro().getPortaServidor() + "/quasavel/sincronismo/conexaoValida";

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Toggles the soft keyboard before synchronization starts.
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

                        TaskManager taskManager = new TaskManager(AdicionarAlterarPdv.this, dialog, usuario, distribuicao);
                        taskManager.iniciaSincronismoPdvs();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(AdicionarAlterarPdv.this, msgOk, Toast.LENGTH_LONG).show();
                if(b){
                    AdicionarAlterarPdv.this.finish();
                }
            }
        });

        //define um timeout de 2 segundos
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjReq);

    }

    /**
     * The output file is created before the capture, and its content Uri is kept in file for
     * onActivityResult. The authority must match a FileProvider declared for the app, or
     * getUriForFile throws.
     */
    public void launchCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File saida = getOutputMediaFile();
        if (saida == null) {
            Toast.makeText(this, "Não foi possível criar a pasta das fotos!", Toast.LENGTH_LONG).show();
            return;
        }
        file = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName()
                        + ".com.quasavel.rondoncap.fileprovider",
                saida);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, file);
        startActivityForResult(cameraIntent, 154);
    }

    /**
     * Returns a file in a "CameraDemo" folder under the shared Pictures directory, named IMG_
     * followed by the date and time to the second. It returns null only when the folder is missing
     * and cannot be created, and two captures in the same second get the same name.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "CameraDemo");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("CameraDemo", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        return mediaFile;
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Each exit path stops the tracker, so location updates do not continue after this screen is
     * gone.
     */
    @Override
    public boolean onSupportNavigateUp() {
        gpsTracker.stopUsingGPS();
        finish();
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        gpsTracker.stopUsingGPS();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gpsTracker.stopUsingGPS();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gpsTracker.stopUsingGPS();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the camera or background replaces the tracker (stopping the one it
        // replaces) and takes a new location snapshot.
        gpsTracker.stopUsingGPS();
        gpsTracker = new GPSTracker(getApplicationContext());
        mLocation = gpsTracker.getLocation();
    }
}
