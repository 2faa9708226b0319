/*
 * Uploads every location record not yet marked as synchronized to the server, then flags those
 * records as synchronized locally. iniciaSincronismo sets the shared progress dialog's message on
 * the UI thread and starts a background task. The task counts and loads pending rows through
 * LocalizacaoDAO, wraps them in one JSON object under the key "localizacao", posts it, and on any
 * valid JSON reply marks every sent row as synchronized and reports progress. When the task ends,
 * flags set through the setters decide whether the dialog is cancelled and whether the activity is
 * finished or recreated.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quasavel.quasavel.dao.LocalizacaoDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Localizacao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizacaoSync {

    Activity mContex;
    ProgressDialog dialog;
    LocalizacaoDAO localizacaoDAO;
    Usuario usuario;
    DetectaConexao conexao;
    Distribuicao distribuicao;
    /**
     * Post-run switches read by onPostExecute; finalizaDialogo starts as true in the constructor,
     * while the other two keep whatever their setters last assigned.
     */
    Boolean finalizaContexto, finalizaDialogo;
    Boolean recriaContexto;

    /**
     * The activity serves as context for LocalizacaoDAO and DetectaConexao and as the thread that
     * all dialog and toast updates are posted to.
     */
    public LocalizacaoSync(Activity activity, ProgressDialog dialog, Usuario usuario, Distribuicao distribuicao)
    {
        this.mContex = activity;
        this.dialog = dialog;
        this.conexao = new DetectaConexao(activity);
        this.localizacaoDAO = new LocalizacaoDAO(activity);
        this.distribuicao = distribuicao;
        this.usuario = usuario;
        this.finalizaDialogo = true;
    }

    public void iniciaSincronismo()
    {
        // Posting through runOnUiThread keeps the dialog change on the UI thread whichever thread
        // calls this method.
        mContex.runOnUiThread(new Runnable() {
            public void run() {
                dialog.setMessage("\nSincronizando Localiza\u00e7\u00f5es");
            }
        });

        new LocalizacoesAsyncTask().execute();
    }

    /**
     * Runs the upload off the UI thread; its fields carry the loaded rows and counters from
     * doInBackground to sincronizaDados and onProgressUpdate.
     */
    private class LocalizacoesAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Filled by doInBackground and reused by sincronizaDados, so the rows flagged after the
         * reply are the same objects that were sent.
         */
        private List<Localizacao> localizacoesNaoSincronizados = new ArrayList<>(0);
        private List<Long> idsLocacoes = new ArrayList<>(0);
        /**
         * totalASincronizar stays 0 when nothing is pending, but onProgressUpdate is reached only
         * through sincronizaDados, which runs only after it holds the pending count, so the
         * division there has a positive divisor.
         */
        Integer sincronizados = 0, totalASincronizar = 0;
        Boolean realizaSincronismoGeral = true;

        @Override
        protected String doInBackground(String... params) {

            Integer n = localizacaoDAO.getAllLocalizacoesNaoSincronizadoCount();

            realizaSincronismoGeral = (distribuicao.getDistribuidor() != null
                    && distribuicao.getDistribuidor().getFuncao() != null
                    && distribuicao.getDistribuidor().getFuncao().getDescricao() != null
                    && distribuicao.getDistribuidor().getFuncao().getDescricao().equals("MOTORISTA"));

            JSONObject json = new JSONObject();

            // With no pending rows no request is sent, and the task goes straight to closing the
            // dialog and to onPostExecute.
            if ( n > 0){

                totalASincronizar = n;

                localizacoesNaoSincronizados = localizacaoDAO.getAllLocalizacaoNaoSincronizado();

                JSONArray array = new JSONArray();

                // A JSONException is only logged; the request still goes out, carrying the empty
                // object {} because the array is never put into it.
                try{

                    for (Localizacao l:localizacoesNaoSincronizados){
                        array.put(l.toJSON());
                    }

                    json.put("localizacao", array);

                }catch (JSONException e){
                    e.printStackTrace();
                }

                // The loaded list size is passed as the count; for example, 5 pending rows give a
                // body {"localizacao":[five items]} and n = 5.
                realizaSincronismo(json.toString(), localizacoesNaoSincronizados.size());

                n = (n - localizacoesNaoSincronizados.size());

            }

            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }

            return "";
        }

        private void realizaSincronismo(String json, Integer n)
        {

            try{

                HttpClient httpClient = new DefaultHttpClient();

                // Server address and port come from the user's parameters; the request is plain
                // HTTP with a JSON body encoded as UTF-8.
                HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/localizacao/sincronizar");
                StringEntity entity = new StringEntity(json, "UTF-8");
                post.setEntity(entity);
                post.setHeader("Content-type", "application/json");

                HttpResponse response = httpClient.execute(post);
                String result = HttpUtils.readResponse(response);

                // The reply's content is not inspected: any non-empty valid JSON counts as
                // acceptance of the whole batch, while an empty or non-JSON reply leaves the rows
                // pending for a later run.
                if (result != null && !result.isEmpty() && JsonUtils.isJSONValid(result)) {
                    sincronizaDados(result, n);
                }

            }catch (final Exception e){

                // Errors are shown as a toast posted to the UI thread, because a Toast cannot be
                // shown from this background thread.
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Localiza\u00e7\u00e3o!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            }

        }

        /**
         * Marks each sent row as synchronized and saves it one at a time, so if an update throws,
         * the rows after it stay unmarked in storage. The counter still advances by the full list
         * size: with 5 rows, sincronizados goes from 0 to 5 and publishProgress(5) yields 100%.
         */
        private void sincronizaDados(String json, Integer n)
        {

            if (json != null && !json.isEmpty() && JsonUtils.isJSONValid(json)) {

                try {

                    //Atualiza o status das localizacoes enviadas
                    for (Localizacao l: localizacoesNaoSincronizados){
                        l.setStatusSincronizado(true);
                        localizacaoDAO.update(l);
                    }

                } catch (final Exception e) {

                    mContex.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });


                }
            }

            sincronizados += localizacoesNaoSincronizados.size();
            publishProgress(sincronizados);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            // Converts the count to a percentage with integer division, and a null value counts as
            // 0; for example, 3 of 8 gives 300 / 8 = 37.
            final Integer p = (((values[0] != null ? values[0] : 0) * 100) / totalASincronizar);

            mContex.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.setProgress(p);
                }
            });
        }

        /**
         * Runs after doInBackground returns on every completion, so the toast appears whether or
         * not any rows were sent.
         */
        protected void onPostExecute(String result) {
            mContex.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mContex, "Localiza\u00e7\u00e3o(\u00f5es) sincronizado(s) com sucesso!", Toast.LENGTH_LONG).show();

                    // Since finalizaDialogo defaults to true, the dialog is closed here unless a
                    // caller switched it off.
                    if (getFinalizaDialogo() && dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }

                    if (getFinalizaContexto()) {
                        mContex.finish();
                    }

                    // Finishing and recreating are separate checks; both run when both flags are
                    // true.
                    if (getRecriaContexto()) {
                        mContex.recreate();
                    }
                }
            });
        }
    }

    public Boolean getFinalizaContexto() {
        return finalizaContexto;
    }

    public void setFinalizaContexto(Boolean finalizaContexto) {
        this.finalizaContexto = finalizaContexto;
    }

    public Boolean getFinalizaDialogo() {
        return finalizaDialogo;
    }

    public void setFinalizaDialogo(Boolean finalizaDialogo) {
        this.finalizaDialogo = finalizaDialogo;
    }

    public Boolean getRecriaContexto() {
        return recriaContexto;
    }

    public void setRecriaContexto(Boolean recriaContexto) {
        this.recriaContexto = recriaContexto;
    }
}
