/*
 * Runs a background service that, every 100 seconds, sends the ids of locally stored certificates
 * for the active distribution to the server and stores the certificates the server returns. A
 * Timer started in onCreate fires SincronismoTimerTask, which posts to mHandler so the work runs
 * on the thread that created the service. There it reloads the session user and that user's active
 * distribution into shared fields and, when the server is reachable, launches
 * CertificadosAsyncTask. That task collects local ids in onPreExecute, posts them as JSON in
 * doInBackground and inserts the returned certificates in onPostExecute, reporting errors as
 * toasts.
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
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Certificado;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.to.RetornoSincronismoCertificadoTO;
import com.quasavel.quasavel.model.to.SincronismoCertificadoTO;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;
import com.quasavel.quasavel.util.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CertificadoSyncService extends Service {

    // run CertificadoSyncService every 100 seconds
    public static final long NOTIFY_INTERVAL = 100 * 1000; // 100 segundos em milissegundos

    // Objetos de acesso a tabela
    private CertificadoDAO certificadoDAO = null;

    private UsuarioDAO usuarioDAO = null;

    private DistribuicaoDAO distribuicaoDAO = null;

    // Utilitários
    private DetectaConexao conexao = null;

    // timer handling
    private Timer mTimer = null;

    /**
     * Created when the service object is constructed, so it is bound to that thread's Looper, the
     * main thread for services; posted runnables, and the AsyncTask launched from them, start
     * there.
     */
    private Handler mHandler = new Handler();

    private Session session = null;

    /**
     * Reloaded on every timer tick and read by CertificadosAsyncTask, including from its
     * background thread.
     */
    private Usuario usuario = null;

    /**
     * Shared the same way as usuario, and it may be null when the user has no active distribution.
     */
    private Distribuicao distribuicao = null;

    /**
     * On a new service mTimer is null, so a Timer is created here.
     */
    @Override
    public void onCreate() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }

        // These are set before the schedule call below, which uses a delay of 0, so the first tick
        // can already use them.
        this.certificadoDAO = new CertificadoDAO(getApplicationContext());
        this.session = new Session(getApplicationContext());
        this.conexao = new DetectaConexao(getApplicationContext());
        this.usuarioDAO = new UsuarioDAO(getApplicationContext());
        this.distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());

        // schedule task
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
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    /**
     * Runs one sync round: onPreExecute and onPostExecute on the main thread and doInBackground on
     * a worker thread, each reading the outer usuario and distribuicao fields.
     */
    private class CertificadosAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Starts empty, so a missing distribution or distributor leaves no ids to send.
         */
        List<Long> idsCertificados = new ArrayList<>(0);

        @Override
        protected void onPreExecute() {
            if (distribuicao != null && distribuicao.getDistribuidor() != null) {
                 // Looked up by distribuicao.getId(), while the request below carries
                 // distribuicao.getIdDistribuicao().
                 this.idsCertificados = certificadoDAO.getAllIdByDistribuicao(distribuicao.getId());
            }
        }

        @Override
        protected String doInBackground(String... params) {
            GsonBuilder gsonBuilder = new GsonBuilder();

            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());

            Gson gson = gsonBuilder.create();

            SincronismoCertificadoTO to = new SincronismoCertificadoTO();

            // An empty id list is not set on the TO, so that field keeps whatever value
            // SincronismoCertificadoTO starts with.
            if (idsCertificados != null && !idsCertificados.isEmpty()) {
                to.setIdsCertificadosGravadosNoApp(idsCertificados);
            }

            String retorno = "";

            try {
                // Inside the try, so a null distribution or user ends in the catch with an empty
                // result, just like a failed request.
                to.setIdDistribuicao(distribuicao.getIdDistribuicao());
                String jsonRetorno = gson.toJson(to);

                HttpClient httpClient = new DefaultHttpClient();

                // The URL is the server host and port from the user's parametro, followed by the
                // fixed service path.
                HttpPost post = new HttpPost(

                        // endereço do servidor
                        "http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() +

                                // servico do servidor
                                "/quasavel/certificado/sincronizar");

                // insere a String JSON no corpo da requisição
                post.setEntity(new StringEntity(jsonRetorno, "UTF-8"));
                post.setHeader("Content-type", "application/json");

                HttpResponse resp = httpClient.execute(post);

                // lê a resposta do servidor
                retorno = HttpUtils.readResponse(resp);

            } catch (Exception e) {
                // An empty string makes onPostExecute do nothing, so a failed round leaves only
                // the stack trace.
                e.printStackTrace();
                retorno = "";
            }

            return retorno;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Only a non-empty, valid JSON reply is parsed, and anything else is dropped without a
            // message.
            if (result != null && !result.isEmpty()) {
                if (JsonUtils.isJSONValid(result)) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Reply dates are parsed with this pattern, while the request serialized dates
                    // with DateJsonConverter.
                    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    Gson gson = gsonBuilder.create();

                    try {

                        RetornoSincronismoCertificadoTO retorno = gson.fromJson(result, RetornoSincronismoCertificadoTO.class);

                        if (retorno != null) {
                            // A null certificate list in the reply makes this loop throw, and the
                            // outer catch then reports it as a local sync error.
                            for (Certificado certificado : retorno.getCertificados()) {
                                if (certificado != null) {
                                    // Each certificate is inserted in its own try, so one failed
                                    // insert shows a toast with its id and the loop goes on with
                                    // the rest.
                                    try {
                                        // Links the certificate to the distribution currently held
                                        // in the shared field.
                                        certificado.setDistribuicao(distribuicao);
                                        certificadoDAO.insert(certificado);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "Erro ao inserir Certificado Id: " + certificado.getIdCertificado() + "!" + "\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }

                            // Errors reported by the server are shown as one toast after all
                            // inserts.
                            if (retorno.getErrosConcatenados() != null && !retorno.getErrosConcatenados().isEmpty()) {
                                Toast.makeText(getApplicationContext(), retorno.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Erro ao sincronizar dados locais!" + "\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Fired on the Timer's own thread; it only hands the work to mHandler.
     */
    class SincronismoTimerTask extends TimerTask {

        public SincronismoTimerTask() {
        }

        @Override
        public void run() {

            // run on the thread of the service's handler
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reloaded on each tick, so a change of session user or active
                        // distribution takes effect at the next run.
                        usuario = usuarioDAO.getById(session.getIdUsuario());

                        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());

                        // The AsyncTask is launched only when a network connection exists and the
                        // server host passes the check; otherwise this tick does nothing.
                        if (conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)) {
                            new CertificadosAsyncTask().execute();
                        }
                    } catch (Exception e) {
                        // Any failure while loading the user, the distribution or the connection
                        // state is shown here, and the timer keeps running, so the next tick tries
                        // again.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Erro no sincronismo de Certificados!" + "\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
