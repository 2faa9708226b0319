/*
 * Every 60 seconds pushes locally unsynchronized points of sale (PDV) to the server and merges the
 * server's reply into the local database. The timer task posts to mHandler, reloads the user and
 * active distribution, and starts PdvsAsyncTask only when the server is reachable and at least one
 * PDV is pending. PdvsAsyncTask gathers pending PDVs and all local PDV ids in onPreExecute and
 * POSTs them as JSON in doInBackground. In onPostExecute it applies server ids, updates sync flags
 * and inserts PDVs the server returned that are not stored yet, along with their file and address.
 * onCreate creates the DAOs, session and connection detector once for both inner classes; usuario
 * and distribuicao are rewritten on each tick.
 */
package com.quasavel.quasavel.task;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.to.RetornoSincronismoPdvTO;
import com.quasavel.quasavel.model.to.SincronismoPdvTO;
import com.quasavel.quasavel.util.BitmapUtils;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;
import com.quasavel.quasavel.util.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PdvSyncService extends Service {
    /** Handler para acesso a thread. */
    private Handler mHandler = new Handler();
    /** Timer para ações periódicas. */
    private Timer mTimer = null;
    /** Interval. */
    public static final long NOTIFY_INTERVAL = 60000; // 60 segundos
    private EnderecoDAO enderecoDAO;
    private PdvDAO pdvDAO;
    /**
     * Reloaded by the timer task on each tick and read by PdvsAsyncTask for the server address and
     * distributor.
     */
    private Usuario usuario;
    private Distribuicao distribuicao;
    /**
     * Objeto para encapsular informações do usuário logado.
     */
    private Session session;
    /**
     * Objeto para detectar a conexão.
     */
    private DetectaConexao conexao;
    /**
     * Objeto para tratar requests.
     */
    private UsuarioDAO usuarioDAO;
    /**
     * Objeto para tratar requests.
     */
    private DistribuicaoDAO distribuicaoDAO;
    /**
     * Objeto para tratar requests.
     */
    private ArquivoDAO arquivoDAO;

    @Override
    public void onCreate() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // All collaborators are created before scheduling, because the first run starts with delay
        // 0 and reads these fields.
        this.pdvDAO = new PdvDAO(getApplicationContext());
        this.arquivoDAO = new ArquivoDAO(getApplicationContext());
        this.enderecoDAO = new EnderecoDAO(getApplicationContext());

        this.session = new Session(getApplicationContext());
        this.conexao = new DetectaConexao(getApplicationContext());
        this.usuarioDAO = new UsuarioDAO(getApplicationContext());
        this.distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());

        mTimer.scheduleAtFixedRate(new SincronismoTimerTask(), 0, NOTIFY_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer's thread would go on syncing after the service is gone.
        mTimer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Classe responsável por sincronizar PDVs com o servidor.
     */
    private class PdvsAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Start as empty lists so that, when no distribution is loaded, doInBackground still sees
         * non-null lists and sends no PDVs.
         */
        List<PDV> pdvsNaoSincronizados = new ArrayList<>(0);
        List<Long> idsPdv = new ArrayList<>(0);
        Boolean sincronizaTodosPdvs = Boolean.FALSE;

        /**
         * Runs on the thread that called execute, which is the handler thread, so these database
         * reads finish before the background request starts. Without a distribution or distributor
         * the lists stay empty.
         */
        @Override
        protected void onPreExecute() {
            //Montagem da estrutura para sincronismo
            if(PdvSyncService.this.distribuicao != null && PdvSyncService.this.distribuicao.getDistribuidor() != null) {
                pdvsNaoSincronizados = PdvSyncService.this.pdvDAO.getAllPdvNaoSincronizado(PdvSyncService.this.distribuicao.getDistribuidor().getId().toString());
                idsPdv = PdvSyncService.this.pdvDAO.getAllIdPdv(PdvSyncService.this.distribuicao.getDistribuidor().getId());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            GsonBuilder builder = new GsonBuilder();
            // Request dates are written through DateJsonConverter, while the response is parsed
            // with the fixed pattern set in onPostExecute; the two formats are configured
            // separately.
            builder.registerTypeAdapter(java.util.Date.class, new DateJsonConverter());
            Gson gson = builder.create();
            SincronismoPdvTO sincronismoPdvTO = new SincronismoPdvTO();

            // Each optional part is set on the transfer object only when it has content or is
            // true; otherwise it is left unset.
            if (pdvsNaoSincronizados != null && !pdvsNaoSincronizados.isEmpty()) {
                sincronismoPdvTO.setPdvs(pdvsNaoSincronizados);
            }
            if (idsPdv != null && !idsPdv.isEmpty()) {
                sincronismoPdvTO.setIdsPdvsGravadosNoApp(idsPdv);
            }
            if (sincronizaTodosPdvs != null && sincronizaTodosPdvs) {
                sincronismoPdvTO.setSincronizaTodosPdvs(Boolean.TRUE);
            }
            // Always sent, so distribuicao must be non-null here; a null makes this line throw
            // outside the try below.
            sincronismoPdvTO.setIdDistribuicao(distribuicao.getIdDistribuicao());

            try {
                String json = gson.toJson(sincronismoPdvTO);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/pdv/sincronizar");
                httpPost.setEntity(new StringEntity(json, "UTF-8"));
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpClient.execute(httpPost);
                // On any exception or OutOfMemoryError, the stack trace is printed and "" is
                // returned, which onPostExecute ignores.
                return HttpUtils.readResponse(httpResponse);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return "";
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && !result.isEmpty() && JsonUtils.isJSONValid(result)) {
                GsonBuilder builder = new GsonBuilder();
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Gson gson = builder.create();
                try {
                    RetornoSincronismoPdvTO retorno = gson.fromJson(result, RetornoSincronismoPdvTO.class);
                    if (retorno != null) {
                        // There are two exclusive modes. If the server returns a mapping from
                        // local id to server id, each existing local PDV takes its server id and
                        // is marked "S"; for example, {5 → 1203} gives local row 5 id_pdv 1203.
                        // Otherwise listIntSuccess holds local ids, and those rows are marked "S".
                        if (retorno.getListDeparaIdPdv() != null && !retorno.getListDeparaIdPdv().isEmpty()) {
                            //Atualiza PDVs com base no De-Para
                            for (Map.Entry<Integer, Long> entry : retorno.getListDeparaIdPdv().entrySet()) {
                                PDV pdv = PdvSyncService.this.pdvDAO.getById(entry.getKey());
                                if (pdv != null) {
                                    pdv.setIdPdv(entry.getValue());
                                    pdv.setSincronizado("S");
                                    PdvSyncService.this.pdvDAO.update(pdv);
                                }
                            }
                        } else {
                            //PDVs atualizados com sucesso
                            for (Integer idPdv : retorno.getListIntSuccess()) {
                                if (idPdv != null) {
                                    PDV pdv = PdvSyncService.this.pdvDAO.getById(idPdv);
                                    pdv.setSincronizado("S");
                                    PdvSyncService.this.pdvDAO.update(pdv);
                                }
                            }
                        }
                        //Processa os IDs com falha para atualizar S para N caso seja necessário
                        for (Integer idPdv : retorno.getListIntError()) {
                            if (idPdv != null) {
                                PDV pdv = PdvSyncService.this.pdvDAO.getById(idPdv);
                                if ("S".equalsIgnoreCase(pdv.getSincronizado())) {
                                    pdv.setSincronizado("N");
                                    PdvSyncService.this.pdvDAO.update(pdv);
                                }
                            }
                        }
                        //Insere novos PDVs
                        for (PDV pdv : retorno.getPdvs()) {
                            try {
                                List<PDV> existingPdvs = pdvDAO.getValor("id_pdv", pdv.getIdPdv().toString());
                                if(existingPdvs == null || existingPdvs.isEmpty()){
                                    //Grava arquivo
                                    Arquivo arquivo = pdv.getArquivo();
                                    // A missing file object is replaced by a new one. Base64
                                    // content is decoded when present; otherwise a placeholder
                                    // image from BitmapUtils is stored. In both cases the file is
                                    // marked original and inserted before its PDV.
                                    if (arquivo == null) pdv.setArquivo(arquivo = new Arquivo());
                                    if(arquivo != null && arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()){
                                        arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));
                                    } else {
                                        arquivo.setConteudoArquivo(BitmapUtils.getDrawableWithoutImage(getApplicationContext()));
                                    }
                                    arquivo.setArquivoOriginal(Boolean.TRUE);
                                    arquivoDAO.insert(arquivo);
                                    //Grava endereço
                                    Endereco endereco = pdv.getEndereco();
                                    // The address is stored only when it carries a server id.
                                    if(endereco != null && endereco.getIdEndereco() != null){
                                        enderecoDAO.insert(endereco);
                                    }
                                    //Grava PDV
                                    pdv.setDistribuidor(distribuicao.getDistribuidor());
                                    pdv.setSincronizado("S");
                                    pdvDAO.insert(pdv);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Erro ao inserir PDV Id: " + pdv.getIdPdv() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                        //Mensagem de sincronização
                        if (retorno.getErrosConcatenados() != null && !retorno.getErrosConcatenados().isEmpty()) {
                            // Server-side errors arrive as one concatenated string and are shown
                            // in a single toast.
                            Toast.makeText(getApplicationContext(), retorno.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while applying the reply is printed and toasted; the local rows
                    // that were not updated stay pending for the next tick.
                    Toast.makeText(getApplicationContext(), "Erro ao sincronizar dados locais!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Classe interna para render as ações assíncronas.
     */
    class SincronismoTimerTask extends TimerTask {
        public SincronismoTimerTask() { }

        @Override
        public void run() {
            // executa na thread do Handler
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Loading sits inside the try, so a missing user or distribution only
                        // prints a stack trace and skips this tick.
                        usuario = usuarioDAO.getById(session.getIdUsuario());
                        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
                        if(conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)){
                            // Counting first avoids starting the async task when nothing is
                            // pending. As a result, server-sent PDVs are only fetched on ticks
                            // where at least one local PDV is still unsynchronized.
                            Integer countNaoSincronizados = pdvDAO.getAllPdvNaoSincronizadoCount(distribuicao.getDistribuidor().getId().toString());
                            if(countNaoSincronizados != null && countNaoSincronizados > 0){
                                new PdvsAsyncTask().execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
