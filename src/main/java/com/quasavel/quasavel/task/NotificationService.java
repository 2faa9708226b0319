/*
 * Polls the server every 60 seconds for a message addressed to the logged-in distributor, then
 * either stores it locally or shows it as a system notification. SincronismoTimerTask fires on the
 * Timer thread but posts its work to mHandler, so the user and distribution lookups and the start
 * of getMessageTask happen on the main thread. getMessageTask fetches the body with GET and then
 * either toasts a server status text or parses a message. A PDV-addressed message is inserted or
 * updated through mensagemDAO, and a distributor-addressed one goes to showNotification; both
 * paths then run setReadedMessageTask to mark it read on the server. The timer task writes
 * usuario, distribuicao and mensagemDAO, and the async tasks read them.
 */
package com.quasavel.quasavel.task;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.MensagemDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoDestinatarioEnum;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.JsonUtils;
import com.quasavel.quasavel.util.Mensagem;
import com.quasavel.quasavel.util.Session;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotificationService extends Service {
    /** Handler para acesso a thread. */
    private Handler mHandler = new Handler();
    /** Timer para ações periódicas. */
    private Timer mTimer = null;
    /** Interval. */
    public static final long NOTIFY_INTERVAL = 60000; // 60 seconds
    /** Objeto para tratar requests. */
    private MensagemDAO mensagemDAO;
    /** Distribuição vigente. */
    private Distribuicao distribuicao;
    /** Distribuidor logado. */
    private Usuario usuario;

    /**
     * On a fresh instance mTimer is null, so the else branch creates the Timer that the schedule
     * call below uses.
     */
    @Override
    public void onCreate() {
        if (mTimer != null) {
            mTimer.cancel();
        } else {
            mTimer = new Timer();
        }
        // A delay of 0 makes the first poll happen at once. Fixed-rate scheduling runs catch-up
        // executions after a delayed one, so the average period stays at NOTIFY_INTERVAL ms.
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
        // Returning null means clients cannot bind to the service; it runs only while started.
        return null;
    }

    /**
     * Método para disparar uma notificação.
     * @param title
     * @param message
     * @param idMessage
     */
    void showNotification(String title, String message, Long idMessage) {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification is only shown if its channel exists, so the "default" channel
        // is created on every call. Recreating an existing channel only updates its name and
        // description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default", "YOUR_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("YOUR_NOTIFICATION_CHANNEL_DISCRIPTION");
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // The channel id matches the one created above. The timeout equals the poll interval, so a
        // notification disappears about when the next poll runs. BigTextStyle keeps long messages
        // from being cut to one line.
        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(getApplicationContext(), "default")
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setTimeoutAfter(NOTIFY_INTERVAL) //Cancela a notificação após 1 minuto
                .setPriority(5)
                .setDefaults(Notification.PRIORITY_HIGH | Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        Bitmap image = null;
        String nomeApp = getResources().getString(R.string.app_name);
        // The icon is chosen from the app name resource. The "Sul" test comes first, so a name
        // containing both substrings gets the first icon, and any other name falls through to the
        // last drawable.
        if(nomeApp.contains("Sul")) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_rondon_cap_sul);
            mBuilder.setSmallIcon(R.drawable.icon_rondon_cap_sul);
        } else if(nomeApp.contains("RondonCap")) {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_rondon_cap);
            mBuilder.setSmallIcon(R.drawable.icon_rondon_cap);
        } else {
            image = BitmapFactory.decodeResource(getResources(), R.drawable.icon_acre_caps);
            mBuilder.setSmallIcon(R.drawable.icon_acre_caps);
        }
        mBuilder.setLargeIcon(image);
        // The notification id is always 0, so each new notification replaces the previous one
        // instead of stacking.
        mNotificationManager.notify(0, mBuilder.build());

        //Chama serviço para marcar mensagem como lida
        String url = "http://" + this.usuario.getParametro().getIpServidor() + ":" + this.usuario.getParametro().getPortaServidor() + "/quasavel/mensagem/setMensagemLida/" + idMessage.toString();
        // The read-marking request runs off the main thread. usuario must already have been loaded
        // by the timer task and idMessage must be non-null, because the URL above dereferences
        // both.
        new setReadedMessageTask().execute(url);
    }

    /**
     * Método GET para chamar webService.
     * @param url
     * @return
     */
    public static String GET(String url){
        // Runs synchronously, so it is only called from doInBackground. Any failure (unreachable
        // host, bad URL, read error) is logged and the empty string is returned, which callers
        // treat as "no data".
        String retorno = "";
        HttpResponse httpResponse;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpResponse = httpClient.execute(new HttpGet(url));
            retorno = readResponse(httpResponse);
        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        }
        return retorno;
    }

    /**
     * Método para ler a resposta do serviço.
     * @param httpResponse
     * @return
     */
    public static String readResponse(HttpResponse httpResponse){
        InputStream in;
        // Stays empty if reading the entity fails, because the catch below swallows the exception.
        String retorno = "";
        try {
            in = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer stringBuffer = new StringBuffer();
            String linha = null;
            // readLine drops line terminators, so the lines are joined with no separator; a body
            // "a\nb" becomes "ab".
            while ((linha = reader.readLine()) != null){
                stringBuffer.append(linha);
            }
            retorno = stringBuffer.toString();
        } catch (Exception e){ }
        return retorno;
    }

    /**
     * Classe interna para marcar mensagem como lida.
     */
    class setReadedMessageTask extends AsyncTask<String, Integer, String> {
        /**
         * The server's reply is not used; the task exists only to make the request off the UI
         * thread.
         */
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            //Aparentemente não existe retorno
        }
    }

    /**
     * Classe interna para recuperar as mensagens do servidor.
     */
    class getMessageTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            return GET(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // First pass: if the body parses as util.Mensagem with non-null text, the server sent
            // a status message. It is toasted and result is set to null, which skips the second
            // pass. Parse errors are swallowed so that a real message body falls through.
            if(result != null && !result.isEmpty()){
                try {
                    Gson gson = new Gson();
                    Mensagem mensagem = gson.fromJson(result, Mensagem.class);
                    if(mensagem != null && mensagem.getMensagem() != null){
                        Toast.makeText(getApplicationContext(), mensagem.getMensagem(), Toast.LENGTH_LONG).show();
                        result = null;
                    }
                } catch (Exception e) {}
            }
            // Second pass: a valid JSON body is read as model.Mensagem, with dates in the pattern
            // given below (milliseconds and zone offset).
            if(result != null && !result.isEmpty() && JsonUtils.isJSONValid(result)){
                try {
                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                    Gson gson = builder.create();
                    com.quasavel.quasavel.model.Mensagem mensagem = gson.fromJson(result, com.quasavel.quasavel.model.Mensagem.class);
                    if(mensagem != null){
                        // A PDV-addressed message is looked up by its server id in column
                        // id_mensagem. If no row matches, it is inserted under the current
                        // distribution's distributor. Otherwise it takes the local id of the first
                        // match and is updated, so polling the same message again does not
                        // duplicate rows.
                        if(TipoDestinatarioEnum.PDV.equals(mensagem.getTipoDestinatarioEnum())){
                            //Atualiza mensagem com base no identificador do servidor
                            List<com.quasavel.quasavel.model.Mensagem> mensagensBanco = mensagemDAO.getValor("id_mensagem", mensagem.getIdMensagem().toString());
                            if(mensagensBanco == null || mensagensBanco.isEmpty()){
                                mensagem.setDistribuidor(distribuicao.getDistribuidor());
                                mensagemDAO.insert(mensagem);
                            } else {
                                com.quasavel.quasavel.model.Mensagem next = mensagensBanco.iterator().next();
                                mensagem.setId(next.getId());
                                mensagemDAO.update(mensagem);
                            }
                            //Chama serviço para marcar mensagem como lida
                            String url = "http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/mensagem/setMensagemLida/" + mensagem.getIdMensagem().toString();
                            new setReadedMessageTask().execute(url);
                        } else if(TipoDestinatarioEnum.DISTRIBUIDOR.equals(mensagem.getTipoDestinatarioEnum())){
                            showNotification(mensagem.getTituloMensagem(), mensagem.getConteudoMensagem(), mensagem.getIdMensagem());
                        }
                    }
                } catch (Exception e) {
                    // Any parse or database error is reported as a toast, and the next timer tick
                    // polls again.
                    Toast.makeText(getApplicationContext(), "Erro ao ler mensagem!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Classe interna para render as ações assíncronas.
     */
    class SincronismoTimerTask extends TimerTask {
        /**
         * Objeto para encapsular informações do usuário logado.
         */
        private Session session = new Session(getApplicationContext());
        /**
         * Objeto para detectar a conexão.
         */
        private DetectaConexao conexao = new DetectaConexao(getApplicationContext());
        /**
         * Objeto para tratar requests.
         */
        private UsuarioDAO usuarioDAO = new UsuarioDAO(getApplicationContext());
        /**
         * Objeto para tratar requests.
         */
        private DistribuicaoDAO distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());

        /**
         * Sets the service-wide mensagemDAO. The task is built in onCreate before scheduling, so
         * the DAO exists before any getMessageTask reads it.
         */
        public SincronismoTimerTask() {
            mensagemDAO = new MensagemDAO(getApplicationContext());
        }

        @Override
        public void run() {
            // executa na thread do Handler
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The user and active distribution are reloaded on every tick, so a change of
                    // login or distribution takes effect at the next poll.
                    usuario = usuarioDAO.getById(session.getIdUsuario());
                    distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
                    try {
                        // Fetches only when a network is present and the server answers the
                        // reachability check with limit 2000. Exceptions here are swallowed and
                        // the tick is skipped.
                        if(conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)){
                            String url = "http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/mensagem/getMensagemByDistribuidor/"+ distribuicao.getDistribuidor().getIdDistribuidor();
                            new getMessageTask().execute(url);
                        }
                    } catch (Exception e) {}
                }
            });
        }
    }
}
