/*
 * Login screen that checks a CPF and password against users stored on the device, and on a user's
 * first login downloads that user's distribution data from a server and stores it locally before
 * opening the menu. A QR code, scanned by long-pressing the logo, carries the server host and
 * port, the distributor and distribution ids, and the CPF and password; scanning it wipes any
 * existing local database and saves a fresh unsynchronised user with its parameters. The login
 * method matches the typed credentials and, for an unsynchronised user, probes the server with
 * Volley before starting ExecuteTask. That task fetches the JSON off the UI thread, then upserts
 * regions, functions, draws, distributor, distribution, certificates, seals, PDVs, launches and
 * goals, and marks the user as synchronised. The DAOs, the session and the progress dialog are
 * shared through fields, and inicializaVariaveis must run before any of them is used.
 */
package com.quasavel.quasavel.view;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.DistribuidorDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.FuncaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.ParametroDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.RegiaoDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.dao.SorteioDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Certificado;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Distribuidor;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.Funcao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Parametro;
import com.quasavel.quasavel.model.Regiao;
import com.quasavel.quasavel.model.Selo;
import com.quasavel.quasavel.model.Sorteio;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.persistence.BDControle;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.JsonUtils;
import com.quasavel.quasavel.util.MaskEditUtil;
import com.quasavel.quasavel.util.Mensagem;
import com.quasavel.quasavel.util.PermissionUtility;
import com.quasavel.quasavel.util.Session;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final int REQUEST_CAMERA_PERMISSIONS = 931;
    public static final String FRAGMENT_TAG = "camera";
    private ImageView _logoAcreCaps;
    private EditText _cpfText;
    private EditText _passwordText;
    private Button _loginButton;
    private Button _logoutButton;

    /**
     * Together with the DAOs below, these are created in inicializaVariaveis with the application
     * context. onCreate calls it before it registers any listener, so every handler can assume
     * they are non-null.
     */
    private UsuarioDAO usuarioDAO;
    private ParametroDAO parametroDAO;
    private DetectaConexao conexao;

    private DistribuicaoDAO distribuicaoDAO;
    private Session session;
    /**
     * Shown only by the Volley success callback in login, and dismissed by
     * ExecuteTask.onPostExecute. It stays null if login never gets a reply from the server.
     */
    private ProgressDialog dialog;
    private DistribuidorDAO distribuidorDAO;
    private SorteioDAO sorteioDAO;
    private PdvDAO pdvDAO;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private ArquivoDAO arquivoDAO;
    private EnderecoDAO enderecoDAO;
    private FuncaoDAO funcaoDAO;
    private RegiaoDAO regiaoDAO;
    private CertificadoDAO certificadoDAO;
    private SeloDAO seloDAO;
    private MetaDAO metaDAO;



    private static final int REQUEST_PREVIEW_CODE = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Locks the screen to portrait, so the typed fields survive without any state handling for
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        PermissionUtility.checkAndRequestPermissions(this);
        // Must run before the getLastLogged call below, because that call uses usuarioDAO.
        inicializaVariaveis();
        // Prefills the form with the CPF and password stored for the last user who logged in, so a
        // returning user only has to tap login. With no such user both fields are blanked.
        Usuario usuario = usuarioDAO.getLastLogged();
        if(usuario != null)
        {
            _cpfText.setText(usuario.getCpf());
            _passwordText.setText(usuario.getSenha());
        }else{
            _cpfText.setText("");
            _passwordText.setText("");
        }

        // A long press on the logo starts a ZXing scan that uses ScannerActivity as its capture
        // screen. The result comes back through onActivityResult. Returning true consumes the
        // gesture.
        _logoAcreCaps.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(LoginActivity.this);
                scanIntegrator.setCaptureActivity(ScannerActivity.class);
                scanIntegrator.initiateScan();
                return true;
            }
        });

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            login();
            }
        });

        _logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the screen and then ends the whole process, rather than only closing
                // this activity.
                finish();
                System.exit(0);
            }
        });


    }

    /**
     * Binds the views and builds every DAO and helper. It then blanks the session's CPF, password
     * and name, so values left by an earlier login don't carry over before login sets new ones.
     */
    public void inicializaVariaveis(){
        _logoAcreCaps = (ImageView) findViewById(R.id.logo_acre_caps);
        _cpfText = (EditText)findViewById(R.id.input_cpf);
        _passwordText =(EditText)findViewById(R.id.input_password);
        _loginButton = (Button)findViewById(R.id.btn_login);
        _logoutButton = (Button)findViewById(R.id.btn_logout);

        usuarioDAO = new UsuarioDAO(getApplicationContext());
        parametroDAO = new ParametroDAO(getApplicationContext());
        conexao = new DetectaConexao(getApplicationContext());
        session = new Session(getApplicationContext());
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        distribuidorDAO = new DistribuidorDAO(getApplicationContext());
        sorteioDAO = new SorteioDAO(getApplicationContext());
        regiaoDAO = new RegiaoDAO(getApplicationContext());
        funcaoDAO = new FuncaoDAO(getApplicationContext());
        pdvDAO = new PdvDAO(getApplicationContext());
        arquivoDAO = new ArquivoDAO(getApplicationContext());
        enderecoDAO  = new EnderecoDAO(getApplicationContext());
        certificadoDAO = new CertificadoDAO(getApplicationContext());
        seloDAO = new SeloDAO(getApplicationContext());
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getApplicationContext());
        metaDAO = new MetaDAO(getApplicationContext());
        session.setCpf("");
        session.setSenha("");
        session.setNome("");


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the result does not come from the scanner. That
        // case falls through to super at the end of the method.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            String pipes = scanResult.getContents();

            // Null or empty contents mean the user backed out of the scanner. Non-empty contents
            // with no '|' at all produce neither a message nor any change.
            if(pipes!= null&&!pipes.isEmpty()){
                if(pipes.contains("|")){
                        // A valid code has exactly four pipes and therefore five fields:
                        // host:port, distributor id, distribution id, CPF and password. For
                        // example, "srv:8080|7|12|11122233344|abc" gives host "srv", port "8080",
                        // distributor "7", distribution "12", CPF "11122233344" and password
                        // "abc".
                        String[] registros = pipes.split("\\|");
                        if(contaQuantidadeDePipes(pipes)==4){
                            // If any user is already stored, the whole local database is cleared,
                            // but only when BDControle reports it open. The new code then replaces
                            // the previous configuration instead of adding to it.
                            List<Usuario> listaUsuario = usuarioDAO.getAll();
                            if(listaUsuario!= null&&!listaUsuario.isEmpty()){
                                BDControle bdControle = new BDControle(getApplicationContext());
                                if(bdControle.isOpen()){
                                    bdControle.clearDataBase();
                                }
                            }
                                Usuario usuario = new Usuario();
                                usuario.setCpf(registros[3]);
                                usuario.setSenha(registros[4]);
                                // "N" marks the user as not yet synchronised, which makes the
                                // first login run the full download in ExecuteTask.
                                usuario.setStatusSincronizado("N");

                                Parametro parametro = new Parametro();
                                parametro.setIpServidor(registros[0].split(":")[0]);
                                // The whole raw scanned text is kept alongside the parsed fields.
                                parametro.setPipeSincronismo(pipes);
                                parametro.setPortaServidor(registros[0].split(":")[1]);
                                parametro.setIdDistribuidor(registros[1]);
                                parametro.setIdDistribuicao(registros[2]);

                                // The parameter row is written before the user that references it
                                // through setParametro.
                                parametroDAO.insert(parametro);

                                usuario.setParametro(parametro);

                                usuarioDAO.insert(usuario);

                                // The CPF is saved exactly as scanned but shown unmasked. login
                                // strips dots and dashes again before its lookup.
                                _cpfText.setText(MaskEditUtil.unmask(registros[3]));
                                _passwordText.setText(registros[4]);
                        }else{
                            Toast.makeText(this, "QR Code incorreto!", Toast.LENGTH_LONG).show();
                        }
                }
            }else{
                Toast.makeText(this, "Scan Cancelado", Toast.LENGTH_LONG).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
    /**
     * Counts '|' characters one by one instead of using split, because String.split drops trailing
     * empty fields. For example, "a|b||c|d" returns 4.
     */
    public int contaQuantidadeDePipes(String pipes){

        char contPipes[] = pipes.toCharArray();
        int cont=0;
        for (char pipe:contPipes) {
            if(pipe=='|'){
                cont+=1;
            }
        }
        return cont;
    }


    /**
     * Validates that both fields are filled, then looks up a stored user by CPF and password. An
     * unsynchronised user goes through the server probe and ExecuteTask; anyone else goes straight
     * to MenuActivity.
     */
    public void login() {

        final String cpf = _cpfText.getText().toString();
             String senha = _passwordText.getText().toString();

        if (!validate()) {
            return;
        }



        // Dots and dashes are stripped, so "111.222.333-44" is looked up as "11122233344". The
        // password is compared exactly as typed.
        String aux = cpf.replace(".","").replace("-","");
        final List<Usuario> usuario = usuarioDAO.getValorDoisArgs("cpf",aux,"senha",senha);
        if(usuario.size()>0) {
            // Only the first matching user is used if the lookup returns several.
            final Usuario usu = usuario.iterator().next();
            Parametro parametro = usu.getParametro();

            // The stored user id in the session is how ExecuteTask.onPostExecute later reloads
            // this user to mark it synchronised.
            session.setIdUsuario(usu.getIdusuario());
            session.setSenha(usu.getSenha());
            session.setCpf(usu.getCpf());

            // Any status other than "N" counts as already synchronised, and no network call is
            // made.
            if(usu.getStatusSincronizado().equalsIgnoreCase("N")) {

                RequestQueue queue = Volley.newRequestQueue(this);
                // Lightweight reachability check built from the stored host and port. Only its
                // success matters; the response body is ignored.
                String url = "http://"+parametro.getIpServidor()+":"+parametro.getPortaServidor()+"/quasavel/sincronismo/conexaoValida";
                JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                // The dialog is not cancelable, so the user can't interact with
                                // the screen while the download and local writes run.
                                dialog = ProgressDialog.show(LoginActivity.this, "",
                                        "Realizando sincronismo...", true, false);
                                dialog.setIcon(R.drawable.sync);

                                // The argument order is CPF, password, distribution id, host,
                                // port. PostData reads them by these positions (0 to 4).
                                new ExecuteTask().execute(usu.getCpf(), usu.getSenha(), usu.getParametro().getIdDistribuicao(), usu.getParametro().getIpServidor(), usu.getParametro().getPortaServidor());

                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), "Sem conexão com Web Service!", Toast.LENGTH_LONG).show();
                    }
                });

                // Definindo tempo para resposta do servidor
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                        2000,
                        1,
                        1.0F));

                queue.add(jsonObjReq);
            }else{
            // Records the login time on the already-synchronised path.
            usu.setDataUltimo(new Date());
            usuarioDAO.update(usu);

            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);

            // Finishing before starting the menu removes the login screen from the back stack.
            finish();

            startActivity(intent);
        }
        }else {
            // Shown both when the CPF is unknown and when the password does not match.
            Toast.makeText(this, "Não há usuário com este CPF e Senha!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * doInBackground performs only the HTTP GET. onPostExecute runs on the UI thread and does all
     * parsing and database writes, then moves to the menu.
     */
    class ExecuteTask extends
            AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            String retorno = PostData(params);

            return retorno;
        }

        // Busca os dados de sincronismo no servidor
        public String PostData(String[] valores) {


            // One request through the Apache client. Its fields are taken by position from the
            // array that login builds.
            HttpClient httpclient = new DefaultHttpClient();

            HttpGet httpget = new HttpGet();
            try {
                // CPF and password become URL path segments. URLEncoder encodes a space as '+',
                // which would be read literally in a path, so '+' is rewritten to %20: "a b"
                // becomes "a+b" and then "a%20b". The distribution id is appended unencoded.
                httpget.setURI(new URI("http://"+valores[3]+":"+valores[4]+"/quasavel/sincronismo/sincronizaInformacoes/"+URLEncoder.encode(valores[0], "UTF-8").replace("+", "%20")+"/"+URLEncoder.encode(valores[1], "UTF-8").replace("+", "%20")+"/"+valores[2]));
                HttpResponse response = httpclient.execute(httpget);
                // readResponse yields "" if reading the body fails. onPostExecute treats that the
                // same as null.
                String resposta = readResponse(response);

                return resposta;
            } catch (Exception e) {
                // A Toast can't be shown from the background thread, so it is posted to the UI
                // thread. Returning null makes onPostExecute skip all parsing and only dismiss the
                // dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LoginActivity.this, "Erro ao realizar sincronismo! \nVerifique a comunicação com o servidor.", Toast.LENGTH_LONG).show();
                    }
                });
                return null;
            }
        }

        @Override
        protected void onPostExecute(String string) {

            // Both variables are reassigned below: gson first reads a possible server message,
            // then is rebuilt with a date format for the real payload.
            Distribuicao distribuicao=null;
            Gson gson = null;

            // The body is first tried as a Mensagem. If it carries a message, that text is shown
            // and the body is nulled so nothing is stored. A parse failure here only means the
            // body has another shape.
            if(string!=null&&!string.isEmpty()){
                try{
                    gson = new Gson();
                    Mensagem mensagem = gson.fromJson(string, Mensagem.class);
                    if(mensagem!=null&&mensagem.getMensagem()!=null){
                        Toast.makeText(LoginActivity.this, mensagem.getMensagem() , Toast.LENGTH_LONG).show();
                        string = null;
                    }
                }catch (Exception e){
                    // resposta não é uma mensagem do servidor
                }
            }


            // Besides being non-empty, valid JSON, the body must not contain the substring
            // "mensagem" anywhere. A payload that contains that word is not stored.
            if(string!=null&&!string.isEmpty()&&(JsonUtils.isJSONValid(string))&&(!string.contains("mensagem"))) {

                try {

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Dates in the payload must use this pattern: milliseconds followed by a
                    // numeric zone offset.
                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    gson = gsonBuilder.create();

                    distribuicao = gson.fromJson(string, Distribuicao.class);

                    List<Meta> metas = new ArrayList<>(0);


                    if (distribuicao != null) {

                        // The raw JSON is parsed a second time to reach the arrays directly.
                        // getAsJsonArray returns null when a key is absent.
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(string);
                        JsonArray selos = jsonObject.getAsJsonArray("selos");
                        JsonArray certificados = jsonObject.getAsJsonArray("certificados");
                        JsonArray jsonMetas = jsonObject.getAsJsonArray("metas");

                        // Fallback used only when the main mapping left the PDV list empty. It
                        // uses a plain Gson without the date format. A failure only shows a toast,
                        // and processing continues.
                        if(distribuicao.getPdvs()==null||distribuicao.getPdvs().isEmpty()){
                            // Separando PDVs do JSON
                            try {
                                JsonArray pdvs = jsonObject.getAsJsonArray("pdvs");
                                Type listPdvs = new TypeToken<List<PDV>>() {
                                }.getType();
                                distribuicao.setPdvs((List<PDV>) new Gson().fromJson(pdvs, listPdvs));
                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(), "Erro no sincronismo de PDVs!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }

                        // Same fallback for launches, read from the "lancamentosDistribuicao"
                        // array.
                        if(distribuicao.getLancamentosDistribuicao()==null||
                                distribuicao.getLancamentosDistribuicao().isEmpty()){
                            // Separando LancamentosDistribuicao do JSON
                            try {
                                JsonArray lancamentos = jsonObject.getAsJsonArray("lancamentosDistribuicao");
                                Type listLancamentos = new TypeToken<List<LancamentoDistribuicao>>() {
                                }.getType();
                                distribuicao.setLancamentosDistribuicao((List<LancamentoDistribuicao>) new Gson().fromJson(lancamentos, listLancamentos));
                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(), "Erro no sincronismo de Lançamentos!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }


                            // Seals and certificates below follow the same fallback, using arrays
                            // read earlier from the raw object.
                            if(distribuicao.getSelos()==null||distribuicao.getSelos().isEmpty()){
                                try {
                                    Type listSelo = new TypeToken<List<Selo>>() {
                                    }.getType();
                                    distribuicao.setSelos((List<Selo>) new Gson().fromJson(selos, listSelo));
                                }catch (Exception e){
                                    Toast.makeText(getApplicationContext(), "Erro no sincronismo de Selos!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }

                            if(distribuicao.getCertificados()==null||distribuicao.getCertificados().isEmpty()){
                                try {
                                    Type listCertificado = new TypeToken<List<Certificado>>() {
                                    }.getType();
                                    distribuicao.setCertificados((List<Certificado>) new Gson().fromJson(certificados, listCertificado));
                                }catch (Exception e){
                                    Toast.makeText(getApplicationContext(), "Erro no sincronismo de Certificados!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
                                }

                            }


                        // Goals come only from the raw "metas" array, never from the Distribuicao
                        // mapping. metas stays an empty list if the key is missing or parsing
                        // fails.
                        if(jsonMetas != null){
                            try {
                                Type listMetas = new TypeToken<List<Meta>>() {
                                }.getType();
                                metas = (List<Meta>) new Gson().fromJson(jsonMetas, listMetas);
                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(), "Erro no sincronismo de Metas!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }

                        // Writes run in dependency order: region, function, draw, distributor,
                        // distribution, then the records that point to them.
                        Distribuidor distribuidor = distribuicao.getDistribuidor();
                        Regiao regiao = distribuidor.getRegiao();
                        Funcao funcao = distribuidor.getFuncao();
                        Sorteio sorteio = distribuicao.getSorteio();

                        // A region or function that already exists locally replaces the parsed one
                        // on the distributor, keeping the stored row and its local id. It is never
                        // updated from the server; unknown ones are inserted.
                        if (regiao != null) {
                            List<Regiao> regioes = regiaoDAO.getValor("id_regiao", regiao.getIdRegiao().toString());
                            if (regioes != null && !regioes.isEmpty()) {
                                distribuidor.setRegiao(regioes.iterator().next());
                            } else {
                                regiaoDAO.insert(regiao);
                            }
                        }

                        if (funcao != null) {
                            List<Funcao> funcoes = funcaoDAO.getValor("id_funcao", funcao.getIdFuncao().toString());
                            if (funcoes != null && !funcoes.isEmpty()) {
                                distribuidor.setFuncao(funcoes.iterator().next());
                            } else {
                                funcaoDAO.insert(funcao);
                            }
                        }

                        // Draw, distributor and distribution are upserted the same way: the local
                        // id of a match is copied onto the server object so update overwrites that
                        // row; otherwise the object is inserted.
                        if (sorteio != null) {
                            List<Sorteio> sorteios = sorteioDAO.getValor("id_sorteio", sorteio.getIdSorteio().toString());
                            if (sorteios != null && !sorteios.isEmpty()) {
                                sorteio.setId(sorteios.iterator().next().getId());
                                sorteioDAO.update(sorteio);
                            } else {
                                sorteioDAO.insert(sorteio);
                            }
                            distribuicao.setSorteio(sorteio);
                        }

                        if (distribuidor != null) {
                            List<Distribuidor> dis = distribuidorDAO.getValor("id_distribuidor", distribuidor.getIdDistribuidor().toString());
                            if (dis != null && !dis.isEmpty()) {
                                distribuidor.setId(dis.iterator().next().getId());
                                distribuidorDAO.update(distribuidor);
                            } else {
                                distribuidorDAO.insert(distribuidor);
                            }
                            distribuicao.setDistribuidor(distribuidor);
                        }

                            List<Distribuicao> dis = distribuicaoDAO.getValor("id_distribuicao", distribuicao.getIdDistribuicao().toString());
                            if (dis != null && !dis.isEmpty()) {
                                distribuicao.setId(dis.iterator().next().getId());
                                distribuicaoDAO.update(distribuicao);
                            } else {
                                distribuicaoDAO.insert(distribuicao);
                            }

                            // Each certificate and seal is linked to the distribution but inserted
                            // only if its server id is not yet stored. Existing rows are left
                            // unchanged.
                            if (distribuicao.getCertificados() != null && !distribuicao.getCertificados().isEmpty()) {
                                for (Certificado certificado : distribuicao.getCertificados()) {
                                    List<Certificado> certificadosSalvos = certificadoDAO.getValor("id_certificado", certificado.getIdCertificado().toString());
                                    certificado.setDistribuicao(distribuicao);
                                    if (certificadosSalvos == null || certificadosSalvos.isEmpty()) {
                                        certificadoDAO.insert(certificado);
                                    }
                                }
                            }


                            if (distribuicao.getSelos() != null && !distribuicao.getSelos().isEmpty()) {
                                for (Selo selo : distribuicao.getSelos()) {
                                    List<Selo> selosSalvos = seloDAO.getValor("id_selo", selo.getIdSelo().toString());
                                    selo.setDistribuicao(distribuicao);
                                    if (selosSalvos == null || selosSalvos.isEmpty()) {
                                        seloDAO.insert(selo);
                                    }
                                }
                            }





                        // Only PDVs whose server id is not yet stored are written. Existing PDVs,
                        // their images and their addresses are skipped entirely.
                        if(distribuicao.getPdvs()!=null&&!distribuicao.getPdvs().isEmpty()){
                            for(PDV p: distribuicao.getPdvs()){
                                try {
                                    List<PDV> pdvs = pdvDAO.getValor("id_pdv", p.getIdPdv().toString());
                                    if (pdvs == null || (pdvs != null && pdvs.isEmpty())) {

                                        Arquivo arquivo = p.getArquivo();
                                        // A base64 image from the server is decoded to bytes. A
                                        // PDV without an image gets the placeholder bytes from
                                        // getDrawableWithoutImage instead.
                                        if (arquivo != null && arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()) {

                                            arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));

                                        } else {
                                            if (arquivo == null) p.setArquivo(arquivo = new Arquivo());
                                            arquivo.setConteudoArquivo(getDrawableWithoutImage());
                                        }
                                        arquivo.setArquivoOriginal(true);
                                        // The image row is inserted before the PDV that references
                                        // it.
                                        arquivoDAO.insert(arquivo);

                                        Endereco endereco = p.getEndereco();
                                        // An address is inserted only when it carries a server id.
                                        if (endereco != null && endereco.getIdEndereco() != null) {
                                            enderecoDAO.insert(endereco);
                                        }

                                        p.setDistribuidor(distribuidor);
                                        // PDVs written here are marked "S", since they came from
                                        // the server.
                                        p.setSincronizado("S");
                                        pdvDAO.insert(p);
                                    }
                                }catch (Exception e){
                                    Toast.makeText(getApplicationContext(), "Erro ao inserir PDV Id: "+p.getIdPdv()+"!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                        }


                            // A launch is stored only if its PDV already exists locally, which the
                            // PDV loop above ensures for new PDVs. The stored PDV replaces the
                            // parsed one. Launches whose PDV is missing are skipped without a
                            // message.
                            if (distribuicao.getLancamentosDistribuicao()!=null&&!distribuicao.getLancamentosDistribuicao().isEmpty()) {
                                for (LancamentoDistribuicao lancamento : distribuicao.getLancamentosDistribuicao()) {
                                    try {
                                    List<LancamentoDistribuicao> lancamentos = lancamentoDistribuicaoDAO.getValor("id_lancamento_distribuicao", lancamento.getIdLancamentoDistribuicao().toString());
                                    List<PDV> pdvsLancamento = pdvDAO.getValor("id_pdv", lancamento.getPdv().getIdPdv().toString());
                                    if (pdvsLancamento != null && !pdvsLancamento.isEmpty()) {
                                        lancamento.setDistribuicao(distribuicao);
                                        lancamento.setPdv(pdvsLancamento.iterator().next());
                                        lancamento.setSincronizado(true);
                                        // Only photo launches carry an image. Their image is
                                        // decoded or replaced by the placeholder exactly as for
                                        // PDVs.
                                        if (TipoAcaoEnum.FOTO_DISTRIBUICAO.equals(lancamento.getTipoAcao())) {
                                            Arquivo arquivo = lancamento.getArquivo();
                                            if (arquivo != null && arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()) {
                                                arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));

                                            } else {
                                                if (arquivo == null) lancamento.setArquivo(arquivo = new Arquivo());
                                                arquivo.setConteudoArquivo(getDrawableWithoutImage());
                                            }
                                            arquivo.setArquivoOriginal(true);
                                            arquivoDAO.insert(arquivo);
                                        }
                                        // Inserted when its server id is new; otherwise updated.
                                        if (lancamentos == null || lancamentos.isEmpty()) {
                                            lancamentoDistribuicaoDAO.insert(lancamento);
                                        } else {
                                            lancamentoDistribuicaoDAO.update(lancamento);

                                        }

                                    }

                                    }catch (Exception e){
                                        Toast.makeText(getApplicationContext(), "Erro ao inserir Lançamento Id: "+lancamento.getIdLancamentoDistribuicao()+"!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        if (metas != null && !metas.isEmpty()) {
                        for (Meta meta : metas) {
                            // Goals without a server id are skipped. Matches reuse the first
                            // stored row's local id so update overwrites it.
                            if(meta!=null&&meta.getIdMeta()!=null){
                                List<Meta> metasSalvas = metaDAO.getValor("id_meta", meta.getIdMeta());
                                if (metasSalvas != null && !metasSalvas.isEmpty()) {
                                    meta.setId(metasSalvas.get(0).getId());
                                    metaDAO.update(meta);
                                } else {
                                    metaDAO.insert(meta);
                                }
                            }
                        }
                        }
                        // The user is reloaded by the session id that login stored. Status "S" and
                        // a new timestamp make later logins skip this download.
                        Usuario sessionUsuario = usuarioDAO.getById(session.getIdUsuario());
                        sessionUsuario.setStatusSincronizado("S");
                        sessionUsuario.setDataUltimo(new Date());
                        usuarioDAO.update(sessionUsuario);

                        dialog.dismiss();
                            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);

                        startActivity(intent);

                    } else {
                        // A null distribution is sent to the catch below, so it ends in the same
                        // error toast as any other failure.
                        throw new Exception("Erro ao sincronizar! Distribuição se encontra nula.");
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Erro no sincronismo de dados!\nErro: "+e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }

            // Covers every path where storing was skipped or failed, so the non-cancelable dialog
            // never stays on screen.
            if(dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }

        }
    }

    /**
     * Converts the no_photo drawable into PNG bytes for records that have no image. PNG is
     * lossless, so the quality value 100 has no effect. Returns null if loading or the
     * BitmapDrawable cast fails.
     */
    public byte[] getDrawableWithoutImage(){
        byte[] arquivoDeImagem = null;
        try {
            Drawable myDrawable = getResources().getDrawable(R.drawable.no_photo);
            if (myDrawable != null) {
                Bitmap bitmap = ((BitmapDrawable) myDrawable).getBitmap();
                ByteArrayOutputStream stream = null;
                stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            arquivoDeImagem = stream.toByteArray();
            }

        }catch (Exception e){

        }
       return  arquivoDeImagem;
    }

    /**
     * Reads the whole body line by line and joins the lines without separators, which removes line
     * breaks; for JSON this is harmless. Any read error leaves the result as "".
     */
    public String readResponse(HttpResponse res) {
        InputStream is = null;
        String return_text = "";
        try {
            is = res.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    is));
            StringBuffer sb = new StringBuffer();
            String line = bufferedReader.readLine();
            while (line != null) {
                sb.append(line);
                line = bufferedReader.readLine();
            }
            return_text = sb.toString();
        } catch (Exception e) {

        }
        return return_text;
    }


    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing, so the screen is not closed
        // and does not return to any earlier screen.
        moveTaskToBack(true);
    }

    /**
     * Checks the CPF first and the password only if the CPF is present, so at most one toast is
     * shown. It checks only that the fields are filled, not their format.
     */
    public boolean validate() {
        boolean valid = true;

        String cpf = _cpfText.getText().toString();
        String password = _passwordText.getText().toString();

       if(cpf==null||cpf.isEmpty()){
           Toast.makeText(getApplicationContext(), "Preencha o campo CPF!", Toast.LENGTH_SHORT).show();
           valid = false;

       }else if (password==null||password.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Preencha o campo Senha!", Toast.LENGTH_SHORT).show();
           valid = false;

         }

        return valid;
    }

}
