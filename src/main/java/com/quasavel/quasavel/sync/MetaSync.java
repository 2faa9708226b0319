/*
 * Asks the server for the Meta records of the current distributor and sorteio and stores the ones
 * returned in the local database. onPreExecute reads the ids of Meta records already stored.
 * doInBackground sends those ids with the distributor and sorteio ids as JSON. onPostExecute
 * parses the reply, inserts each returned Meta through MetaDAO and shows any error text the server
 * concatenated. When the reply was valid JSON, it then closes the dialog and may finish the
 * activity, as chosen through the setters.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.to.RetornoSincronismoMetaTO;
import com.quasavel.quasavel.model.to.SincronismoMetaTO;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MetaSync {

    Activity mContex;
    ProgressDialog dialog;
    MetaDAO metaDAO;
    Usuario usuario;
    DetectaConexao conexao;
    Distribuicao distribuicao;

    /**
     * Read in onPostExecute to decide whether to cancel the dialog and whether to finish the
     * activity; callers assign both through the setters before the task completes.
     */
    Boolean finalizaContexto, finalizaDialogo;

    public MetaSync(Activity activity, ProgressDialog dialog, Usuario usuario, Distribuicao distribuicao){

        this.mContex = activity;
        this.usuario = usuario;
        this.distribuicao = distribuicao;
        this.dialog = dialog;
        this.conexao = new DetectaConexao(mContex);
        this.metaDAO = new MetaDAO(mContex);

    }

    /**
     * Unlike LocalizacaoSync, the dialog message is set from inside the task rather than here.
     */
    public void iniciaSincronismo(){

        new MetaSyncTask().execute();
    }

    private class MetaSyncTask extends AsyncTask<String, Void, String> {

        /**
         * Filled on the UI thread in onPreExecute before doInBackground starts, and only read
         * afterwards.
         */
        List<Long> idsMetas = new ArrayList<>(0);

        /**
         * Runs on the UI thread before doInBackground, so the id list is complete when the request
         * body is built.
         */
        @Override
        protected void onPreExecute() {
            //Recupera a lista dos ids das metas gravadas no aparelho
            idsMetas = metaDAO.getAllMetaIds();
        }

        @Override
        protected String doInBackground(String... params) {

            // doInBackground runs off the UI thread, so the dialog message change is posted to it.
            mContex.runOnUiThread(new Runnable() {
                public void run() {
                    dialog.setMessage("\nSincronizando Metas");
                }
            });

            String resultado = "";

            // The request's Gson uses DateJsonConverter for Date fields, whereas the reply is
            // parsed with a fixed date pattern in onPostExecute.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = builder.create();

            SincronismoMetaTO sincronismoMetaTO = new SincronismoMetaTO();

            //Adiciona a lista dos ids de metas gravados na base de dados do aplicativo na requisicao
            if (idsMetas != null && !idsMetas.isEmpty()) {
                sincronismoMetaTO.setIdsMetasGravadosNoApp(idsMetas);
            }

            try{
                // Because these ids are read inside the try, a missing distributor or sorteio
                // surfaces as the error toast below instead of ending the task.
                sincronismoMetaTO.setIdDistribuidor(distribuicao.getDistribuidor().getIdDistribuidor());
                sincronismoMetaTO.setIdSorteio(distribuicao.getSorteio().getIdSorteio());

                String jsonSync = gson.toJson(sincronismoMetaTO);

                //Realiza a requisicao HttpPost
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/meta/sincronizar");
                StringEntity entity = new StringEntity(jsonSync, "UTF-8");
                post.setEntity(entity);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(post);

                // After any failure resultado stays empty, which onPostExecute treats as nothing
                // to process.
                resultado = HttpUtils.readResponse(response);

            }catch (final Exception e){

                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Metas!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

            }

            return resultado;

        }

        /**
         * Runs on the UI thread, so the DAO inserts and the per-item toast happen there directly;
         * the runOnUiThread calls in this method post to that same thread.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null && !result.isEmpty() && JsonUtils.isJSONValid(result)) {

                GsonBuilder builder = new GsonBuilder();
                // Dates in the reply must be timestamps with milliseconds and a numeric zone
                // offset; a mismatch throws during fromJson and is caught by the outer catch.
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Gson gson = builder.create();

                try
                {

                    final RetornoSincronismoMetaTO retornoSincronismoMetaTO = gson.fromJson(result, RetornoSincronismoMetaTO.class);

                    if (retornoSincronismoMetaTO != null) {


                        // Meta records are inserted one by one, so a failing insert only shows its
                        // own toast and the loop moves on; null entries are skipped.
                        for (Meta m: retornoSincronismoMetaTO.getMetas()) {

                            if (m != null) {

                                try {

                                    metaDAO.insert(m);

                                } catch (Exception e) {
                                    Toast.makeText(mContex, "Erro ao inserir Meta Id: " + m.getIdMeta() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        // The server reports its errors as one string, shown as a single toast
                        // when it is non-empty.
                        if (retornoSincronismoMetaTO.getErrosConcatenados() != null && !retornoSincronismoMetaTO.getErrosConcatenados().isEmpty()) {
                            mContex.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContex, retornoSincronismoMetaTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    }

                } catch (final Exception e) {

                    mContex.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });

                }

                // This block sits inside the valid-JSON check, so with an empty or invalid reply
                // the dialog stays open and the activity is not finished.
                mContex.runOnUiThread(new Runnable() {
                    public void run() {

                        if (getFinalizaDialogo() && dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }

                        if (getFinalizaContexto()) {
                            mContex.finish();
                        }
                    }
                });
            }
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
}
