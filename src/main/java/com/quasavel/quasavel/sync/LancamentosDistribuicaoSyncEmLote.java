/*
 * Sends a distribution's unsynchronized entries (LancamentoDistribuicao) to the server in batches
 * as JSON over HTTP POST, then applies each reply to the local DAOs. A reply can record server ids
 * for entries and files, mark entries synced or unsynced, and, when the distributor's function is
 * "MOTORISTA", insert or update entries the server sends back. The caller builds the object with
 * an Activity, a ProgressDialog, the user, the distribution and an optional PDV, sets the
 * finishing flags and calls iniciaSincronismo. Batching and progress counting run in a background
 * AsyncTask. Toasts, progress updates and the final dialog, finish and recreate steps go to the UI
 * thread through runOnUiThread.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.model.to.RetornoSincronismoLancamentoTO;
import com.quasavel.quasavel.util.BitmapUtils;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.HttpUtils;
import com.quasavel.quasavel.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one distribution and an optional PDV; each call to iniciaSincronismo starts a new
 * background task against them.
 */
public class LancamentosDistribuicaoSyncEmLote {

    Activity mContex;
    Usuario usuario;
    Distribuicao distribuicao;
    /**
     * When it is null or has no id, batches take every unsynchronized entry of the distribution
     * instead of only those of this PDV.
     */
    private PDV pdv = null;
    DetectaConexao conexao;
    PdvDAO pdvDAO;
    ArquivoDAO arquivoDAO;
    LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    /**
     * finalizaContexto starts FALSE, but finalizaDialogo and recriaContexto start null;
     * onPostExecute tests all three as booleans, so the caller must set the last two before the
     * task ends.
     */
    Boolean finalizaContexto = Boolean.FALSE;
    Boolean finalizaDialogo;
    Boolean recriaContexto;
    ProgressDialog dialog;

    /**
     * The DAOs and DetectaConexao are built once here from the activity, and every batch of the
     * task uses them.
     */
    public LancamentosDistribuicaoSyncEmLote(Activity context, ProgressDialog progressDialog, Usuario user, Distribuicao currentDistrib, PDV currentPdv) {
        mContex = context;
        usuario = user;
        distribuicao = currentDistrib;
        pdv = currentPdv;
        dialog = progressDialog;
        conexao = new DetectaConexao(mContex);
        pdvDAO = new PdvDAO(mContex);
        arquivoDAO = new ArquivoDAO(mContex);
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(mContex);
    }

    /**
     * The dialog text is set on the UI thread before the task starts, so the message shows before
     * the first batch goes out.
     */
    public void iniciaSincronismo() {
        mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setMessage("\nSincronizando Lancamentos Distribuição");
            }
        });
        new LancamentosAsyncTask().execute();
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

    /**
     * Uma tarefa assíncrona que não é conectada á thread principal da interface do usuário
     * Pode atualizar a UI na interface do usuário através de runOnUiThread(),
     * onPostExecute() e publishProgress()
     * Ele recebe até três parâmetros (Parâmetros, Andamento e Resultado)
     */
    private class LancamentosAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Holds the current batch only; sincronizaDados adds its size to the progress count after
         * each server reply.
         */
        private List<LancamentoDistribuicao> lancamentosNaoSincronizados = new ArrayList<>(0);
        private List<Long> idsLancamentos = new ArrayList<>(0);
        /**
         * sincronizados is the running count of entries in handled batches; totalASincronizar is
         * the starting count and the divisor for the percentage.
         */
        Integer sincronizados = 0, totalASincronizar = 0;
        /**
         * Replaced in doInBackground once the distribution has an id. It decides whether requests
         * ask the server for a full sync and whether returned entries are merged locally.
         */
        Boolean realizaSincronismoGeral = Boolean.TRUE;

        @Override
        protected String doInBackground(String... params) {

            // With no distribution or no local id, nothing is sent; the dialog is still closed and
            // onPostExecute still runs.
            if (distribuicao != null && distribuicao.getId() != null) {
                Integer totalASincronizarCount = 0;

                // The count is taken once, before any batch. Each loop pass then subtracts the
                // size of the batch just sent, so the loop ends even if the server leaves entries
                // unsynced. For example, a count of 5 with batches of 3 and 2 gives two passes.
                totalASincronizarCount = lancamentoDistribuicaoDAO.getAllSemExcessaoLancamentoNaoSincronizadoCount(distribuicao.getId());
                // This is true only when every link from distributor to function description is
                // non-null and the description equals "MOTORISTA"; any null along the way gives
                // false.
                realizaSincronismoGeral = distribuicao.getDistribuidor() != null && distribuicao.getDistribuidor().getFuncao() != null && distribuicao.getDistribuidor().getFuncao().getDescricao() != null && distribuicao.getDistribuidor().getFuncao().getDescricao().equals("MOTORISTA");
                // One JSONObject serves all batches; put overwrites each key on every pass, so
                // each request carries only the current batch.
                JSONObject jSonObjectRetorno = new JSONObject();

                if (totalASincronizarCount > 0) {
                    totalASincronizar = totalASincronizarCount;

                    while (totalASincronizarCount > 0) {
                        if (pdv != null && pdv.getId() != null) {
                            // Each pass reads the DAO again. Entries that an earlier reply marked
                            // as synced drop out, while failed ones come back.
                            lancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoByDistribuicaoAndPdv(distribuicao.getId(), pdv.getId());
                        } else {
                            lancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizado(distribuicao.getId());
                        }
                        // Stops early when nothing is left unsynced, even if the counter is still
                        // above zero.
                        if (lancamentosNaoSincronizados.isEmpty()) {
                            break;
                        }

                        JSONArray jSonObjectLancamentosDistribuicao = new JSONArray();
                        try {
                            for (LancamentoDistribuicao lancamentoDistribuicao : lancamentosNaoSincronizados) {
                                jSonObjectLancamentosDistribuicao.put(lancamentoDistribuicao.toJSON());
                            }

                            jSonObjectRetorno.put("lancamentosDistribuicao", jSonObjectLancamentosDistribuicao);
                            // The request carries the distribution's server id from
                            // getIdDistribuicao, not the local id used for the DAO queries.
                            jSonObjectRetorno.put("idDistribuicao", distribuicao.getIdDistribuicao());

                            // In full-sync mode the request also lists the ids from
                            // getAllIdLancamentoDistribuicao, so the server can compare them with
                            // what the app already stores.
                            if (realizaSincronismoGeral) {
                                idsLancamentos = lancamentoDistribuicaoDAO.getAllIdLancamentoDistribuicao(distribuicao.getId());
                                JSONArray idsLancamenntoJson = new JSONArray();

                                if (idsLancamentos != null && !idsLancamentos.isEmpty()) {
                                    for (Long idPdv : idsLancamentos) {
                                        idsLancamenntoJson.put(idPdv);
                                    }
                                }

                                jSonObjectRetorno.put("idsLancamentosGravadosNoApp", idsLancamenntoJson);
                                jSonObjectRetorno.put("sincronizaTodosLancamentos", realizaSincronismoGeral);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        realizaSincronismo(jSonObjectRetorno.toString(), lancamentosNaoSincronizados.size());
                        // Subtracts the batch size whether or not the request succeeded. Only this
                        // counter and the empty-batch check end the loop.
                        totalASincronizarCount = totalASincronizarCount - lancamentosNaoSincronizados.size();
                    }
                }
            }

            // Closes the dialog once all batches are done, before onPostExecute handles the
            // finishing flags.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }

            return "";
        }

        /**
         * Makes one blocking POST per batch and passes the reply on only when it is non-empty
         * valid JSON. If the request fails or the reply is invalid, sincronizaDados is not called
         * and progress does not move for this batch.
         */
        private void realizaSincronismo(String jSonObjectString, final Integer quantidadeEnviada) {
            try {
                HttpClient httpClient = new DefaultHttpClient();

                // The host and port come from the user's parameters, so usuario.getParametro()
                // must be set before the task runs.
                HttpPost getRequest = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/lancamento-distribuicao/sincronizar");
                HttpEntity httpEntity = new StringEntity(jSonObjectString, "UTF-8");
                getRequest.setEntity(httpEntity);
                getRequest.setHeader("Content-type", "application/json");
                HttpResponse response = httpClient.execute(getRequest);
                // Reads the whole response body into a string, which is then checked with
                // JsonUtils.isJSONValid.
                String retornoCompleto = HttpUtils.readResponse(response);

                if (retornoCompleto != null && !retornoCompleto.isEmpty() && JsonUtils.isJSONValid(retornoCompleto)) {
                    sincronizaDados(retornoCompleto, quantidadeEnviada);
                }
            } catch (final Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Lançamentos!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        private void sincronizaDados(String retornoCompleto, final Integer quantidadeEnviada) {
            // Checks the reply again, since this method can be called by itself. An invalid reply
            // skips every local update but still counts the batch toward progress.
            if (retornoCompleto != null && !retornoCompleto.isEmpty() && JsonUtils.isJSONValid(retornoCompleto)) {
                GsonBuilder builder = new GsonBuilder();
                // Dates in the reply must match this pattern with milliseconds and a numeric zone
                // offset, or Gson fails to parse and the outer catch shows a Toast.
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Gson gson = builder.create();

                try {
                    final RetornoSincronismoLancamentoTO sincronismoLancamentoTO = gson.fromJson(retornoCompleto, RetornoSincronismoLancamentoTO.class);

                    if (sincronismoLancamentoTO != null) {
                        //======================================================================
                        //Atualizando os Lancamentos que foram sincronizados no servidor
                        //======================================================================
                        if (sincronismoLancamentoTO.getListDeparaIdLancamento() != null && !sincronismoLancamentoTO.getListDeparaIdLancamento().isEmpty()) {
                            for (Map.Entry<Integer, Long> idLancamento : sincronismoLancamentoTO.getListDeparaIdLancamento().entrySet()) {
                                LancamentoDistribuicao lancamentoDistribuicao = lancamentoDistribuicaoDAO.getById(idLancamento.getKey());

                                if (lancamentoDistribuicao != null) {
                                    lancamentoDistribuicao.setIdLancamentoDistribuicao(idLancamento.getValue());
                                    lancamentoDistribuicao.setSincronizado(Boolean.TRUE);
                                    lancamentoDistribuicaoDAO.update(lancamentoDistribuicao);
                                }
                            }
                        } else {
                            for (Integer idLancamento : sincronismoLancamentoTO.getListIntSuccess()) {
                                if (idLancamento != null) {
                                    LancamentoDistribuicao lancamentoDistribuicao = lancamentoDistribuicaoDAO.getById(idLancamento);
                                    lancamentoDistribuicao.setSincronizado(Boolean.TRUE);
                                    lancamentoDistribuicaoDAO.update(lancamentoDistribuicao);
                                }
                            }
                        }

                        //======================================================================
                        //Atualizando os Arquivos gravados no servidor que nao estava sincronizado
                        //======================================================================
                        if (sincronismoLancamentoTO.getListDeparaIdArquivo() != null && !sincronismoLancamentoTO.getListDeparaIdArquivo().isEmpty()) {
                            for (Map.Entry<Integer, Long> idArquivo : sincronismoLancamentoTO.getListDeparaIdArquivo().entrySet()) {
                                Arquivo arquivo = arquivoDAO.getById(idArquivo.getKey());

                                if (arquivo != null) {
                                    arquivo.setIdArquivo(idArquivo.getValue());
                                    arquivoDAO.update(arquivo);
                                }
                            }
                        }

                        //====================================================================================
                        //Atualizando posteriormente os Lancamentos que não foram sincronizados no servidor
                        //====================================================================================
                        for (Integer idLancamento : sincronismoLancamentoTO.getListIntError()) {
                            if (idLancamento != null) {
                                LancamentoDistribuicao lancamentoDistribuicao = lancamentoDistribuicaoDAO.getById(idLancamento);

                                if (lancamentoDistribuicao.getSincronizado()) {
                                    lancamentoDistribuicao.setSincronizado(Boolean.FALSE);
                                    lancamentoDistribuicaoDAO.update(lancamentoDistribuicao);
                                }
                            }
                        }

                        // Merges the entries the server returns, but only in full-sync mode. Each
                        // one is handled in its own try block, so one bad entry does not stop the
                        // others.
                        if (realizaSincronismoGeral && sincronismoLancamentoTO.getLancamentosDistribuicao() != null && !sincronismoLancamentoTO.getLancamentosDistribuicao().isEmpty()) {
                            for (LancamentoDistribuicao lancamentoDistribuicao : sincronismoLancamentoTO.getLancamentosDistribuicao()) {
                                try {
                                    // Looks up both the entry and its PDV by server id columns, so
                                    // the server's records line up with local rows even though
                                    // local ids differ.
                                    List<LancamentoDistribuicao> existeLancamentoDistribuicao = lancamentoDistribuicaoDAO.getValor("id_lancamento_distribuicao", lancamentoDistribuicao.getIdLancamentoDistribuicao().toString());
                                    List<PDV> liPdv = pdvDAO.getValor("id_pdv", lancamentoDistribuicao.getPdv().getIdPdv().toString());

                                    // An entry whose PDV is not stored locally is skipped.
                                    // Otherwise it is tied to this distribution and the local PDV
                                    // and marked as already synced.
                                    if (liPdv != null && !liPdv.isEmpty()) {
                                        lancamentoDistribuicao.setDistribuicao(distribuicao);
                                        lancamentoDistribuicao.setPdv(liPdv.iterator().next());
                                        lancamentoDistribuicao.setSincronizado(Boolean.TRUE);

                                        // For a photo entry that has a file, the image bytes come
                                        // from the server's base64 text, or from a placeholder
                                        // drawable when that text is missing or empty. The file is
                                        // then stored as an original.
                                        if (TipoAcaoEnum.FOTO_DISTRIBUICAO.equals(lancamentoDistribuicao.getTipoAcao()) && lancamentoDistribuicao.getArquivo() != null) {
                                            Arquivo arquivo = lancamentoDistribuicao.getArquivo();
                                            if (arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()) {
                                                //Convertendo o base 64 para Byte[]
                                                arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));
                                            } else {
                                                arquivo.setConteudoArquivo(BitmapUtils.getDrawableWithoutImage(mContex));
                                            }
                                            arquivo.setArquivoOriginal(Boolean.TRUE);
                                            arquivoDAO.insert(arquivo);
                                        }

                                        // A new entry gets a null id so the DAO inserts a fresh
                                        // row. An existing entry takes the local row's id so
                                        // update overwrites that row instead of adding a copy.
                                        if (existeLancamentoDistribuicao == null || existeLancamentoDistribuicao.isEmpty()) {
                                            lancamentoDistribuicao.setId(null);
                                            lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao);
                                        } else {
                                            lancamentoDistribuicao.setId(existeLancamentoDistribuicao.iterator().next().getId());
                                            lancamentoDistribuicaoDAO.update(lancamentoDistribuicao);
                                        }
                                    }
                                } catch (final Exception e) {
                                    mContex.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContex, "Erro ao inserir Lançamento Pos sincronismo!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }

                        // The server's joined error text is shown as one Toast after all local
                        // updates.
                        if (sincronismoLancamentoTO.getErrosConcatenados() != null && !sincronismoLancamentoTO.getErrosConcatenados().isEmpty()) {
                            mContex.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContex, sincronismoLancamentoTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (final Exception e) {
                    mContex.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // Adds the size of the batch just sent, whether or not the reply updated anything,
            // then sends the new total to onProgressUpdate.
            sincronizados = sincronizados + lancamentosNaoSincronizados.size();
            publishProgress(sincronizados);
        }

        //Percentual de progresso
        @Override
        protected void onProgressUpdate(final Integer... valores) {
            Integer valorRecebido = valores[0] == null ? 0 : valores[0];
            // Uses integer percent of the starting count, rounded down. For example, 3 of 8 gives
            // 300 / 8 = 37. totalASincronizar is above zero whenever this runs, because progress
            // is only published inside the batch loop.
            final Integer percentual = ((valorRecebido * 100) / totalASincronizar);
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(percentual);
                }
            });
        }

        //Quando a sincronização terminar
        @Override
        protected void onPostExecute(String result) {
            // Runs after doInBackground returns, whether or not any batch reached the server, and
            // shows the same success Toast each time.
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContex, "Lançamentos(s) sincronizado(s) com sucesso!", Toast.LENGTH_LONG).show();
                    // The dialog may already have been closed in doInBackground; isShowing keeps
                    // it from being cancelled twice.
                    if (getFinalizaDialogo() && dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }

                    // finish is called before recreate is checked, so setting both flags asks the
                    // activity to finish and then to recreate.
                    if (getFinalizaContexto()) {
                        mContex.finish();
                    }

                    if (getRecriaContexto()) {
                        mContex.recreate();
                    }
                }
            });
        }
    }
}
