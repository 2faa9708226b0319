/*
 * Synchronises one distribution's local records with a remote HTTP server, using one AsyncTask per
 * kind of record: PDVs, launches, goals, seals and certificates. Each task collects local ids and
 * pending rows, serialises a request object with Gson, and POSTs it as JSON to the server host and
 * port taken from the user's parameters, under a path for that kind. It then parses the JSON reply
 * into local inserts and updates through the DAOs. All tasks share one ProgressDialog that the
 * iniciaSincronismo* entry points create, and per-task Boolean flags decide which task closes the
 * dialog, finishes the activity or recreates it. Caught exceptions mostly surface as long Toasts
 * on the activity.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Certificado;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Selo;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.model.to.RetornoSincronismoCertificadoTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoLancamentoTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoMetaTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoPdvTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoSeloTO;
import com.quasavel.quasavel.model.to.SincronismoCertificadoTO;
import com.quasavel.quasavel.model.to.SincronismoLancamentoDistribuicaoTO;
import com.quasavel.quasavel.model.to.SincronismoMetaTO;
import com.quasavel.quasavel.model.to.SincronismoPdvTO;
import com.quasavel.quasavel.model.to.SincronismoSeloTO;
import com.quasavel.quasavel.util.DateJsonConverter;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.JsonUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The inner task classes are non-static, so they read the activity, user, distribution, dialog and
 * DAO fields below directly, and every running task shares them.
 */
public class SincronismoTaskManager3 {

    /**
     * Serves as the Context for the DAOs and resources, as the target of runOnUiThread, and as the
     * screen that finish and recreate act on.
     */
    Activity mContex;
    /**
     * Shared by every task and replaced on each iniciaSincronismo* call. Most task code calls
     * setMessage or setProgress on it directly, so it has to be assigned before a task reaches
     * those calls.
     */
    ProgressDialog dialog;
    /**
     * Its getParametro supplies the server IP and port from which every request URL is built.
     */
    Usuario usuario;
    /**
     * Supplies the local ids that scope the DAO queries (getId) and the server-side ids that go
     * into the payloads (getIdDistribuicao, distributor and draw ids).
     */
    Distribuicao distribuicao;
    DetectaConexao conexao;
    /**
     * One DAO per local table, all built on the activity in the constructor and shared by every
     * task.
     */
    LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    PdvDAO pdvDAO;
    MetaDAO metaDAO;
    ArquivoDAO arquivoDAO;
    EnderecoDAO enderecoDAO;
    SeloDAO seloDAO;
    CertificadoDAO certificadoDAO;

    /**
     * Stores the context, user and distribution and builds every DAO up front. Nothing is sent
     * until one of the iniciaSincronismo* methods runs a task.
     */
    public SincronismoTaskManager3(Activity context, Usuario usuario, Distribuicao distribuicao) {
        this.mContex = context;
        this.usuario = usuario;
        this.distribuicao = distribuicao;
        this.conexao = new DetectaConexao(this.mContex);
        this.lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(this.mContex);
        this.pdvDAO = new PdvDAO(this.mContex);
        this.metaDAO = new MetaDAO(this.mContex);
        this.arquivoDAO = new ArquivoDAO(this.mContex);
        this.enderecoDAO = new EnderecoDAO(this.mContex);
        this.seloDAO = new SeloDAO(this.mContex);
        this.certificadoDAO = new CertificadoDAO(this.mContex);
    }

    /**
     * Shows the dialog, then queues all five tasks in the order PDVs, goals, seals, certificates,
     * launches. Each execute call runs that task's onPreExecute at once on the calling thread, so
     * every local snapshot, including the launch list, is taken before any network work starts. On
     * the default serial executor the doInBackground bodies then run one at a time in queue order.
     * Only the launches task is flagged to close the dialog and recreate the activity.
     */
    public void iniciaSincronismoGeral() {
        // When called on the UI thread, runOnUiThread runs this block immediately, so dialog is
        // set before the onPreExecute calls below use it. From any other thread the block is only
        // posted.
        this.mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo Geral");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        // Neither closes the dialog nor finishes the activity. The all-PDVs flag is only copied
        // into each batch payload by realizaSincronismo.
        PdvsAsyncTask pdvsAsyncTask = new PdvsAsyncTask();
        pdvsAsyncTask.setFinalizaDialog(Boolean.FALSE);
        pdvsAsyncTask.setFinishContext(Boolean.FALSE);
        pdvsAsyncTask.setSincronizaTodosPdvs(Boolean.TRUE);
        pdvsAsyncTask.execute();

        MetasAsyncTask metasAsyncTask = new MetasAsyncTask();
        metasAsyncTask.setFinalizaDialog(Boolean.FALSE);
        metasAsyncTask.setFinishContext(Boolean.FALSE);
        metasAsyncTask.execute();

        SelosAsyncTask selosAsyncTask = new SelosAsyncTask();
        selosAsyncTask.setFinalizaDialog(Boolean.FALSE);
        selosAsyncTask.setFinishContext(Boolean.FALSE);
        selosAsyncTask.execute();

        CertificadosAsyncTask certificadosAsyncTask = new CertificadosAsyncTask();
        certificadosAsyncTask.setFinalizaDialog(Boolean.FALSE);
        certificadosAsyncTask.setFinishContext(Boolean.FALSE);
        certificadosAsyncTask.execute();

        // Queued last because its reply handling skips launches whose PDV is not stored locally.
        // It closes the dialog and recreates the activity once its reply has been applied. With no
        // pdv set, it sends every unsynced launch of the distribution plus all local launch ids.
        LancamentosAsyncTask lancamentosAsyncTask = new LancamentosAsyncTask();
        lancamentosAsyncTask.setFinalizaDialog(Boolean.TRUE);
        lancamentosAsyncTask.setFinishContext(Boolean.FALSE);
        lancamentosAsyncTask.setContextRecreate(Boolean.TRUE);
        lancamentosAsyncTask.setSincronizaTodosLancamentos(Boolean.TRUE);
        lancamentosAsyncTask.execute();
    }

    public void iniciaSincronismoPdvs() {
        this.mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo de PDV's");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

    }

    /**
     * Syncs the launches of one PDV, then closes the dialog and finishes the activity. A pdv whose
     * local id is null falls back to all unsynced launches of the distribution, as onPreExecute
     * shows.
     */
    public void iniciaSincronismoLancamentos(final PDV pdv) {
        this.mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo de Lançamentos");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        LancamentosAsyncTask lancamentosAsyncTask = new LancamentosAsyncTask();
        lancamentosAsyncTask.setFinalizaDialog(Boolean.TRUE);
        lancamentosAsyncTask.setFinishContext(Boolean.TRUE);
        lancamentosAsyncTask.setPdv(pdv);
        lancamentosAsyncTask.execute();
    }

    /**
     * Same flow as iniciaSincronismoLancamentos, but only the dialog is closed and the activity
     * stays open.
     */
    public void iniciaSincronismoLancamentosSemFinalizarContexto(final PDV pdv) {
        this.mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo de Lançamentos");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        LancamentosAsyncTask lancamentosAsyncTask = new LancamentosAsyncTask();
        lancamentosAsyncTask.setFinalizaDialog(Boolean.TRUE);
        lancamentosAsyncTask.setFinishContext(Boolean.FALSE);
        lancamentosAsyncTask.setPdv(pdv);
        lancamentosAsyncTask.execute();
    }

    /**
     * Uploads local PDVs that are not yet on the server in batches and applies each reply before
     * it queries the next batch. All the work, reply handling included, happens in doInBackground.
     * Progress is reported as a share of the unsynced count found at the start.
     */
    private class PdvsAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * sincronizados counts the PDVs sent so far and totalASincronizar holds the unsynced count
         * found at the start; onProgressUpdate divides the first by the second.
         */
        Integer sincronizados;
        Integer totalASincronizar;
        /**
         * Every local PDV id of the distributor. It is read once per run and sent unchanged with
         * every batch.
         */
        List<Long> idsPdv;
        Boolean finalizaDialog;
        Boolean finishContext;
        Boolean sincronizaTodosPdvs;

        private PdvsAsyncTask() {
            this.sincronizados = 0;
            this.totalASincronizar = 0;
            this.idsPdv = new ArrayList<Long>(0);
            this.finalizaDialog = Boolean.FALSE;
            this.finishContext = Boolean.FALSE;
            this.sincronizaTodosPdvs = Boolean.FALSE;
        }

        @Override
        protected String doInBackground(String... param) {

            // The whole upload is skipped when there is no distribution or distributor, leaving
            // both counters at zero.
            if (distribuicao != null && distribuicao.getDistribuidor() != null) {
                idsPdv = pdvDAO.getAllIdPdv(distribuicao.getDistribuidor().getId());
                //Sincroniza os pdv's locais que ainda não estão no servidor.
                Integer pdvsNaoSinc = pdvDAO.getAllPdvNaoSincronizadoCount(distribuicao.getDistribuidor().getId().toString());
                // publishProgress is only reached inside this branch, so totalASincronizar is at
                // least 1 whenever onProgressUpdate divides by it.
                if (pdvsNaoSinc > 0) {
                    totalASincronizar = pdvsNaoSinc;
                    // Each pass queries the unsynced PDVs again, because the previous reply may
                    // have flagged some as "S", and subtracts the batch size from the count.
                    // Example: 5 unsynced and a first query returning all 5 drops the count to 0,
                    // so one request is made. The count falls only by the size of each returned
                    // batch.
                    while (pdvsNaoSinc > 0) {
                        List<PDV> pdvsSinc = pdvDAO.getAllPdvNaoSincronizado(distribuicao.getDistribuidor().getId().toString());
                        realizaSincronismo(pdvsSinc);
                        pdvsNaoSinc = pdvsNaoSinc - pdvsSinc.size();
                        sincronizados = sincronizados + pdvsSinc.size();
                        // Each call hands the running total to onProgressUpdate on the UI thread.
                        publishProgress(sincronizados);
                    }
                }
            }

            // With the flags set by iniciaSincronismoGeral both branches are skipped, so closing
            // the dialog is left to the launches task.
            if (getFinalizaDialog() && dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }

            if (getFinishContext()) {
                mContex.finish();
            }

            // The result is unused because this task has no onPostExecute.
            return "";
        }

        /**
         * Sends one batch: it fills a SincronismoPdvTO with the batch, all local PDV ids and the
         * all-PDVs flag, POSTs it, and passes a valid JSON reply to sincronizaDados. Any
         * exception, whether from the network or a missing server parameter, ends only this batch
         * with a Toast, and the caller's loop still counts the batch as sent.
         */
        private void realizaSincronismo(List<PDV> pdvsSinc) {
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando PDVS");
                }
            });
            String retorno = "";
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Outgoing dates go through DateJsonConverter, while replies are parsed with the fixed
            // date pattern in sincronizaDados. The two directions are configured separately.
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = gsonBuilder.create();

            SincronismoPdvTO sincPdv = new SincronismoPdvTO();
            // Empty or null lists are left unset in the payload rather than sent as empty arrays.
            if (pdvsSinc != null && !pdvsSinc.isEmpty()) {
                sincPdv.setPdvs(pdvsSinc);
            }
            if (idsPdv != null && !idsPdv.isEmpty()) {
                sincPdv.setIdsPdvsGravadosNoApp(idsPdv);
            }
            if (sincronizaTodosPdvs != null && sincronizaTodosPdvs) {
                sincPdv.setSincronizaTodosPdvs(Boolean.TRUE);
            }
            try {
                // Setting the id inside the try keeps every failure from here to the reply parse
                // within the Toast handler below.
                sincPdv.setIdDistribuicao(distribuicao.getIdDistribuicao());
                String json = gson.toJson(sincPdv);
                HttpClient client = new DefaultHttpClient();
                // The request path is built from the user's server IP and port plus a fixed path
                // for PDVs. The other tasks differ only in the last segment.
                HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel" + "/pdv/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                post.setEntity(se);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                // readResponse returns an empty string when the body cannot be read, and the check
                // below treats that the same as having no reply.
                retorno = readResponse(response);
                if (retorno != null && !retorno.isEmpty() && JsonUtils.isJSONValid(retorno)) {
                    sincronizaDados(retorno);
                }

            } catch (Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de PDVS!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Applies the server's PDV reply in four steps. It adopts server ids for local PDVs, or
         * marks the listed successes. It resets PDVs the server rejected. It inserts PDVs the
         * server holds that are not yet local. Last, it shows any concatenated server errors. The
         * validity check repeats the caller's, so any string can be passed in.
         */
        private void sincronizaDados(String retorno) {

            if (retorno == null || retorno.isEmpty() || !JsonUtils.isJSONValid(retorno)) {
                return;
            }

            GsonBuilder gsonBuilder = new GsonBuilder();

            // The pattern expects milliseconds and a numeric zone offset such as -0300. Reply
            // dates in any other shape fail the parse and land in the outer catch.
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Gson gson = gsonBuilder.create();

            try {

                RetornoSincronismoPdvTO modelo = gson.fromJson(retorno, RetornoSincronismoPdvTO.class);

                if (modelo != null) {
                    //Atualiza nos PDVs locais o código gerado no servidor
                    if (modelo.getListDeparaIdPdv() != null && !modelo.getListDeparaIdPdv().isEmpty()) {
                        for (Map.Entry<Integer, Long> par : modelo.getListDeparaIdPdv().entrySet()) {
                            PDV pdvUpdate = pdvDAO.getById(par.getKey());
                            // A key with no matching local row is skipped rather than inserted.
                            if (pdvUpdate != null) {
                                pdvUpdate.setIdPdv(par.getValue());
                                pdvUpdate.setSincronizado("S");
                                pdvDAO.update(pdvUpdate);
                            }
                        }
                    } else {
                        // Without a mapping, each id the server reported as successful is only
                        // flagged "S". The row is looked up and updated without a null check here.
                        for (Integer id : modelo.getListIntSuccess()) {
                            if (id != null) {
                                PDV pdvUpdate = pdvDAO.getById(id);
                                pdvUpdate.setSincronizado("S");
                                pdvDAO.update(pdvUpdate);
                            }
                        }
                    }

                    // Only a PDV currently flagged "S" is flipped back to "N", so a row that is
                    // already pending is not rewritten.
                    for (Integer id : modelo.getListIntError()) {
                        if (id != null) {
                            PDV pdvUpdate = pdvDAO.getById(id);
                            if ("S".equalsIgnoreCase(pdvUpdate.getSincronizado())) {
                                pdvUpdate.setSincronizado("N");
                                pdvDAO.update(pdvUpdate);
                            }
                        }
                    }

                    // PDVs returned by the server are stored locally unless a row with the same
                    // server id already exists. Each one is handled in its own try, so a failure
                    // on one entry shows a Toast and the loop moves on.
                    for (PDV pdv : modelo.getPdvs()) {
                        try {
                            //Grava PDVs novos
                            //Verifica se o PDV já existe
                            List<PDV> pdvBanco = pdvDAO.getValor("id_pdv", pdv.getIdPdv().toString());
                            if (pdvBanco != null && !pdvBanco.isEmpty()) {
                                continue;
                            }

                            Arquivo arquivo = pdv.getArquivo();

                            // The image, if present, is decoded from its Base64 text. Missing or
                            // empty text stores the placeholder image bytes instead. Either way
                            // the file is marked as original and inserted before the PDV that
                            // refers to it.
                            if (arquivo != null) {

                                if (arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()) {
                                    arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));
                                } else {
                                    arquivo.setConteudoArquivo(getDrawableWithoutImage());
                                }
                                arquivo.setArquivoOriginal(Boolean.TRUE);
                                arquivoDAO.insert(arquivo);
                            }

                            Endereco endereco = pdv.getEndereco();

                            // An address without its server id is not stored.
                            if (endereco != null && endereco.getIdEndereco() != null) {
                                enderecoDAO.insert(endereco);
                            }

                            // The PDV is bound to the current distributor and flagged "S" because
                            // it came from the server.
                            pdv.setDistribuidor(distribuicao.getDistribuidor());
                            pdv.setSincronizado("S");
                            pdvDAO.insert(pdv);
                        } catch (Exception e) {
                            mContex.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContex, "Erro ao inserir PDV Id: " + pdv.getIdPdv() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    // Server-side errors arrive as one string and are shown as they are.
                    if (modelo.getErrosConcatenados() != null && !modelo.getErrosConcatenados().isEmpty()) {
                        mContex.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContex, modelo.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        /**
         * Runs on the UI thread and turns the running count into a whole percentage with integer
         * division. Example: with totalASincronizar 8 and 3 sent, the result is 300 / 8 = 37. A
         * null value counts as 0.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            Integer valor = values[0] == null ? 0 : values[0];
            final Integer percent = (valor * 100) / totalASincronizar;
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(percent);
                }
            });
        }

        public Boolean getFinalizaDialog() {
            return finalizaDialog;
        }

        public void setFinalizaDialog(Boolean finalizaDialog) {
            this.finalizaDialog = finalizaDialog;
        }

        public Boolean getFinishContext() {
            return finishContext;
        }

        public void setFinishContext(Boolean finishContext) {
            this.finishContext = finishContext;
        }

        public Boolean getSincronizaTodosPdvs() {
            return sincronizaTodosPdvs;
        }

        public void setSincronizaTodosPdvs(Boolean sincronizaTodosPdvs) {
            this.sincronizaTodosPdvs = sincronizaTodosPdvs;
        }
    }

    /**
     * Syncs distribution launches in three phases. onPreExecute reads local state, doInBackground
     * POSTs it, and onPostExecute applies the reply on the UI thread. Afterwards it closes the
     * dialog and finishes or recreates the activity as flagged. With a PDV set, only that PDV's
     * unsynced launches are sent and no local id list goes out.
     */
    private class LancamentosAsyncTask extends AsyncTask<String, Void, String> {

        private List<LancamentoDistribuicao> lancamentosNaoSincronizados;
        private List<Long> idsLancamentos;
        private Boolean finalizaDialog;
        private Boolean finishContext;
        private Boolean recreateContext;
        private Boolean refreshHomeFragment;
        private Boolean sincronizaTodosLancamentos;
        /**
         * Optional filter. A null PDV, or one without a local id, means the whole distribution.
         */
        private PDV pdv;

        private LancamentosAsyncTask() {
            this.lancamentosNaoSincronizados = new ArrayList<>(0);
            this.idsLancamentos = new ArrayList<>(0);
            this.finalizaDialog = Boolean.FALSE;
            this.finishContext = Boolean.FALSE;
            this.recreateContext = Boolean.FALSE;
            this.refreshHomeFragment = Boolean.FALSE;
            this.sincronizaTodosLancamentos = Boolean.FALSE;
            this.pdv = null;
        }

        /**
         * Runs on the thread that calls execute, before doInBackground. Both lists stay empty when
         * the distribution or its local id is null, and the payload then carries neither field.
         */
        @Override
        protected void onPreExecute() {
            if (distribuicao != null && distribuicao.getId() != null) {
                PDV pdv = getPdv();

                if (pdv == null || pdv.getId() == null) {
                    lancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizado(distribuicao.getId());
                    idsLancamentos = lancamentoDistribuicaoDAO.getAllIdLancamentoDistribuicao(distribuicao.getId());
                }else{
                    // For a single PDV, idsLancamentos keeps its empty default, so the payload
                    // lists no locally held launch ids.
                    lancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoByDistribuicaoAndPdv(distribuicao.getId(), pdv.getId());
                }
            }

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(10);
                }
            });
        }

        /**
         * Builds and POSTs the launches payload and returns the raw reply for onPostExecute.
         * Progress 40 and 80 mark the points before and after the request. On any exception the
         * Toast is shown and the empty string is returned, which sends onPostExecute straight to
         * its closing block.
         */
        @Override
        protected String doInBackground(String... param) {

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Lançamentos");
                }
            });
            String retorno = "";
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = gsonBuilder.create();

            SincronismoLancamentoDistribuicaoTO sincPdv = new SincronismoLancamentoDistribuicaoTO();

            // As with PDVs, empty lists and a false flag are left out of the payload.
            if (lancamentosNaoSincronizados != null && !lancamentosNaoSincronizados.isEmpty()) {
                sincPdv.setLancamentosDistribuicao(lancamentosNaoSincronizados);
            }
            if (idsLancamentos != null && !idsLancamentos.isEmpty()) {
                sincPdv.setIdsLancamentosGravadosNoApp(idsLancamentos);
            }

            if (sincronizaTodosLancamentos != null && sincronizaTodosLancamentos) {
                sincPdv.setSincronizaTodosLancamentos(Boolean.TRUE);
            }

            try {
                sincPdv.setIdDistribuicao(distribuicao.getIdDistribuicao());
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(40);
                    }
                });

                String json = gson.toJson(sincPdv);
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel" + "/lancamento-distribuicao/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                post.setEntity(se);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                retorno = readResponse(response);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });
            } catch (Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Lançamentos!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {

            // A missing or invalid reply skips all local changes, but the closing block at the end
            // still runs.
            if (retorno != null && !retorno.isEmpty() && JsonUtils.isJSONValid(retorno)) {

                GsonBuilder gsonBuilder = new GsonBuilder();

                gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                Gson gson = gsonBuilder.create();

                try {

                    // Reply dates use the same fixed pattern as the PDV reply.
                    final RetornoSincronismoLancamentoTO modelo = gson.fromJson(retorno, RetornoSincronismoLancamentoTO.class);

                    if (modelo != null) {
                        // Keys are local launch ids and values are the server ids. When this map
                        // has entries, the success list is ignored.
                        if (modelo.getListDeparaIdLancamento() != null && !modelo.getListDeparaIdLancamento().isEmpty()) {
                            for (Map.Entry<Integer, Long> par : modelo.getListDeparaIdLancamento().entrySet()) {
                                LancamentoDistribuicao lancamentoUpdate = lancamentoDistribuicaoDAO.getById(par.getKey());
                                if (lancamentoUpdate != null) {
                                    lancamentoUpdate.setIdLancamentoDistribuicao(par.getValue());
                                    lancamentoUpdate.setSincronizado(Boolean.TRUE);
                                    lancamentoDistribuicaoDAO.update(lancamentoUpdate);
                                }
                            }
                        } else {
                            // Without a mapping, each reported success is only flagged as synced.
                            for (Integer id : modelo.getListIntSuccess()) {
                                if (id != null) {
                                    LancamentoDistribuicao lancamentoUpdate = lancamentoDistribuicaoDAO.getById(id);
                                    lancamentoUpdate.setSincronizado(Boolean.TRUE);
                                    lancamentoDistribuicaoDAO.update(lancamentoUpdate);
                                }
                            }
                        }

                        // Applies the same local-to-server id mapping to the attached files,
                        // independently of the launch mapping.
                        if (modelo.getListDeparaIdArquivo() != null && !modelo.getListDeparaIdArquivo().isEmpty()) {
                            for (Map.Entry<Integer, Long> par : modelo.getListDeparaIdArquivo().entrySet()) {
                                Arquivo arquivoUpdate = arquivoDAO.getById(par.getKey());
                                if (arquivoUpdate != null) {
                                    arquivoUpdate.setIdArquivo(par.getValue());
                                    arquivoDAO.update(arquivoUpdate);
                                }
                            }
                        }

                        // Only launches currently flagged as synced are reset to false, which
                        // avoids a needless update.
                        for (Integer id : modelo.getListIntError()) {
                            if (id != null) {
                                LancamentoDistribuicao lancamentoUpdate = lancamentoDistribuicaoDAO.getById(id);
                                if (lancamentoUpdate.getSincronizado()) {
                                    lancamentoUpdate.setSincronizado(Boolean.FALSE);
                                    lancamentoDistribuicaoDAO.update(lancamentoUpdate);
                                }

                            }
                        }

                        // Launches returned by the server are upserted one by one, each inside its
                        // own try, so a failure shows a Toast and the loop moves on.
                        if (modelo.getLancamentosDistribuicao() != null && !modelo.getLancamentosDistribuicao().isEmpty()) {
                            for (LancamentoDistribuicao lanc : modelo.getLancamentosDistribuicao()) {
                                try {
                                    // Looks up the launch by its server id and its PDV by the
                                    // PDV's server id. A launch whose PDV is not stored locally is
                                    // skipped, which is why PDVs must already be synced for their
                                    // launches to arrive.
                                    List<LancamentoDistribuicao> lancExistentes = lancamentoDistribuicaoDAO.getValor("id_lancamento_distribuicao", lanc.getIdLancamentoDistribuicao().toString());
                                    List<PDV> pdvsBanco = pdvDAO.getValor("id_pdv", lanc.getPdv().getIdPdv().toString());
                                    if(pdvsBanco == null || pdvsBanco.isEmpty()){
                                        continue;
                                    }
                                    // The reply's launch is rebound to the local distribution and
                                    // the first matching local PDV row, then flagged as synced
                                    // before it is saved.
                                    lanc.setDistribuicao(distribuicao);
                                    PDV pdv = pdvsBanco.iterator().next();
                                    lanc.setPdv(pdv);
                                    lanc.setSincronizado(Boolean.TRUE);

                                    // Only photo launches carry a file. It is decoded from Base64
                                    // or replaced by the placeholder, then inserted as a new file
                                    // row.
                                    if (TipoAcaoEnum.FOTO_DISTRIBUICAO.equals(lanc.getTipoAcao()) && lanc.getArquivo() != null) {

                                        Arquivo arquivo = lanc.getArquivo();
                                        if (arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()) {
                                            arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));
                                        } else {
                                            arquivo.setConteudoArquivo(getDrawableWithoutImage());
                                        }
                                        arquivo.setArquivoOriginal(Boolean.TRUE);
                                        arquivoDAO.insert(arquivo);
                                    }

                                    // Upsert keyed on the server launch id. A new launch gets a
                                    // null local id so that insert assigns one. An existing one
                                    // takes over the first matching row's local id and overwrites
                                    // that row. Example: server id 42 already stored as local row
                                    // 7 sets lanc's id to 7, and row 7 is updated.
                                    if (lancExistentes == null || lancExistentes.isEmpty()) {
                                        lanc.setId(null);
                                        lancamentoDistribuicaoDAO.insert(lanc);
                                    } else {
                                        LancamentoDistribuicao lancAExcluir = lancExistentes.iterator().next();
                                        lanc.setId(lancAExcluir.getId());
                                        lancamentoDistribuicaoDAO.update(lanc);
                                    }

                                } catch (Exception ex) {
                                    mContex.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(mContex, "Erro ao inserir Lançamento Pos sincronismo!\nErro: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }

                        if (modelo.getErrosConcatenados() != null && !modelo.getErrosConcatenados().isEmpty()) {
                            mContex.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContex, modelo.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    mContex.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            // This block runs whatever happened above, so the flags take effect even after an
            // empty or failed reply. onPostExecute is already on the UI thread, so runOnUiThread
            // runs it at once.
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.setProgress(100);

                        if (getRefreshHomeFragment()) {

                        }
                        // The dialog is only cancelled while it is still showing, so a dialog that
                        // is already gone is left alone.
                        if (getFinalizaDialog() && dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }

                        if (getFinishContext()) {
                            mContex.finish();
                        }

                        // If both flags are set, finish and recreate are both called, in that
                        // order. The general sync sets only recreate.
                        if (getContextRecreate()) {
                            mContex.recreate();
                        }
                    } catch (Exception ex) {
                        // A failure here is only printed, so the dialog can stay open.
                        ex.printStackTrace();
                    }

                }
            });
        }

        public Boolean getFinalizaDialog() {
            return finalizaDialog;
        }

        public void setFinalizaDialog(Boolean finalizaDialog) {
            this.finalizaDialog = finalizaDialog;
        }

        public Boolean getContextRecreate() {
            return recreateContext;
        }

        public void setContextRecreate(Boolean recreateContext) {
            this.recreateContext = recreateContext;
        }

        public Boolean getFinishContext() {
            return finishContext;
        }

        public void setFinishContext(Boolean finishContext) {
            this.finishContext = finishContext;
        }

        public Boolean getRefreshHomeFragment() {
            return refreshHomeFragment;
        }

        public void setRefreshHomeFragment(Boolean refreshHomeFragment) {
            this.refreshHomeFragment = refreshHomeFragment;
        }

        public PDV getPdv() {
            return pdv;
        }

        public void setPdv(PDV pdv) {
            this.pdv = pdv;
        }

        public Boolean getSincronizaTodosLancamentos() {
            return sincronizaTodosLancamentos;
        }

        public void setSincronizaTodosLancamentos(Boolean sincronizaTodosLancamentos) {
            this.sincronizaTodosLancamentos = sincronizaTodosLancamentos;
        }
    }

    /**
     * Fetches goals from the server. It sends the ids of every goal stored locally together with
     * the distributor's and draw's server ids, then inserts each goal the server returns.
     */
    private class MetasAsyncTask extends AsyncTask<String, Void, String> {

        List<Long> idsMetas;
        Boolean finalizaDialog;
        Boolean finishContext;

        private MetasAsyncTask() {
            this.idsMetas = new ArrayList<Long>(0);
            this.finalizaDialog = Boolean.FALSE;
            this.finishContext = Boolean.FALSE;
        }

        @Override
        protected void onPreExecute() {
            // Reads all goal ids with no distribution filter, unlike the seal and certificate
            // tasks.
            idsMetas = metaDAO.getAllMetaIds();
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(10);
                }
            });
        }

        @Override
        protected String doInBackground(String... param) {

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Metas");
                }
            });
            String retorno = "";
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = gsonBuilder.create();

            SincronismoMetaTO sincPdv = new SincronismoMetaTO();
            // Progress 30 is shown only when local ids exist; with none, the id list stays unset
            // in the payload.
            if (idsMetas != null && !idsMetas.isEmpty()) {
                sincPdv.setIdsMetasGravadosNoApp(idsMetas);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(30);
                    }
                });
            }

            try {
                // Goals are scoped by distributor and draw rather than by distribution id. A
                // missing distributor or draw throws here and is reported by the catch below.
                sincPdv.setIdDistribuidor(distribuicao.getDistribuidor().getIdDistribuidor());
                sincPdv.setIdSorteio(distribuicao.getSorteio().getIdSorteio());
                String json = gson.toJson(sincPdv);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(50);
                    }
                });
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel" + "/meta/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                post.setEntity(se);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                retorno = readResponse(response);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });
            } catch (Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Metas!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return retorno;
        }

        /**
         * Returns early on an empty or invalid reply, which also skips the closing block, so in
         * that case this task never sets progress to 100 or applies its flags. Otherwise each
         * non-null goal is inserted inside its own try, server errors are shown, and the flags are
         * applied.
         */
        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);

            if (retorno == null || retorno.isEmpty() || !JsonUtils.isJSONValid(retorno)) {
                return;
            }

            GsonBuilder gsonBuilder = new GsonBuilder();

            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Gson gson = gsonBuilder.create();

            try {

                final RetornoSincronismoMetaTO modelo = gson.fromJson(retorno, RetornoSincronismoMetaTO.class);

                if (modelo != null) {
                    // Goals are inserted with no check for an existing row, unlike PDVs and
                    // launches.
                    for (Meta meta : modelo.getMetas()) {
                        if (meta != null) {
                            try {
                                metaDAO.insert(meta);
                            } catch (Exception e) {
                                Toast.makeText(mContex, "Erro ao inserir Certificado Id: " + meta.getIdMeta() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    if (modelo.getErrosConcatenados() != null && !modelo.getErrosConcatenados().isEmpty()) {
                        mContex.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContex, modelo.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            // With the flags from iniciaSincronismoGeral, this block only moves the shared bar to
            // 100.
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(100);

                    if (getFinalizaDialog() && dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }

                    if (getFinishContext()) {
                        mContex.finish();
                    }
                }
            });
        }

        public Boolean getFinalizaDialog() {
            return finalizaDialog;
        }

        public void setFinalizaDialog(Boolean finalizaDialog) {
            this.finalizaDialog = finalizaDialog;
        }

        public Boolean getFinishContext() {
            return finishContext;
        }

        public void setFinishContext(Boolean finishContext) {
            this.finishContext = finishContext;
        }
    }

    /**
     * Same flow as the goals task, applied to seals. It sends the seal ids stored for this
     * distribution and the distribution's server id, then inserts each seal returned.
     */
    private class SelosAsyncTask extends AsyncTask<String, Void, String> {

        List<Long> idsSelos;
        Boolean finalizaDialog;
        Boolean finishContext;

        private SelosAsyncTask() {
            this.idsSelos = new ArrayList<Long>(0);
            this.finalizaDialog = Boolean.FALSE;
            this.finishContext = Boolean.FALSE;
        }

        @Override
        protected void onPreExecute() {
            // The ids are looked up by the distribution's local id. Without a distributor the list
            // keeps its empty default.
            if (distribuicao != null && distribuicao.getDistribuidor() != null) {
                idsSelos = seloDAO.getAllIdByDistribuicao(distribuicao.getId());
            }

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(10);
                }
            });
        }

        @Override
        protected String doInBackground(String... param) {

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Selos");
                }
            });
            String retorno = "";
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = gsonBuilder.create();

            SincronismoSeloTO sinc = new SincronismoSeloTO();
            if (idsSelos != null && !idsSelos.isEmpty()) {
                sinc.setIdsSelosGravadosNoApp(idsSelos);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(30);
                    }
                });
            }

            try {
                // A null distribution throws here and is reported by the catch below, and the task
                // then returns an empty reply.
                sinc.setIdDistribuicao(distribuicao.getIdDistribuicao());
                String json = gson.toJson(sinc);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(50);
                    }
                });
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel" + "/selo/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                post.setEntity(se);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                retorno = readResponse(response);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });
            } catch (Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Selos!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);

            // Returns early on an empty or invalid reply, which also skips the closing block with
            // its progress and flags.
            if (retorno == null || retorno.isEmpty() || !JsonUtils.isJSONValid(retorno)) {
                return;
            }

            GsonBuilder gsonBuilder = new GsonBuilder();

            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Gson gson = gsonBuilder.create();

            try {

                final RetornoSincronismoSeloTO modelo = gson.fromJson(retorno, RetornoSincronismoSeloTO.class);

                if (modelo != null) {
                    // Each non-null seal is inserted inside its own try, so one failed insert
                    // shows a Toast and the rest are still stored.
                    for (Selo selo : modelo.getSelos()) {
                        if (selo != null) {
                            try {
                                seloDAO.insert(selo);
                            } catch (Exception e) {
                                Toast.makeText(mContex, "Erro ao inserir Selo Id: " + selo.getIdSelo() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    if (modelo.getErrosConcatenados() != null && !modelo.getErrosConcatenados().isEmpty()) {
                        mContex.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContex, modelo.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(100);

                    if (getFinalizaDialog() && dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }

                    if (getFinishContext()) {
                        mContex.finish();
                    }
                }
            });
        }

        public Boolean getFinalizaDialog() {
            return finalizaDialog;
        }

        public void setFinalizaDialog(Boolean finalizaDialog) {
            this.finalizaDialog = finalizaDialog;
        }

        public Boolean getFinishContext() {
            return finishContext;
        }

        public void setFinishContext(Boolean finishContext) {
            this.finishContext = finishContext;
        }
    }

    /**
     * Same flow as the seals task, applied to certificates. It sends the certificate ids stored
     * for this distribution and the distribution's server id, then inserts each certificate
     * returned.
     */
    private class CertificadosAsyncTask extends AsyncTask<String, Void, String> {

        List<Long> idsCertificados;
        Boolean finalizaDialog;
        Boolean finishContext;

        private CertificadosAsyncTask() {
            this.idsCertificados = new ArrayList<Long>(0);
            this.finalizaDialog = Boolean.FALSE;
            this.finishContext = Boolean.FALSE;
        }

        @Override
        protected void onPreExecute() {
            if (distribuicao != null && distribuicao.getDistribuidor() != null) {
                // The ids are looked up by the distribution's local id. Without a distributor the
                // list keeps its empty default.
                idsCertificados = certificadoDAO.getAllIdByDistribuicao(distribuicao.getId());
            }

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(10);
                }
            });
        }

        @Override
        protected String doInBackground(String... param) {

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Certificados");
                }
            });
            String retorno = "";
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = gsonBuilder.create();

            SincronismoCertificadoTO sinc = new SincronismoCertificadoTO();
            if (idsCertificados != null && !idsCertificados.isEmpty()) {
                sinc.setIdsCertificadosGravadosNoApp(idsCertificados);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(30);
                    }
                });
            }

            try {
                // A null distribution throws here and is reported by the catch below, and the task
                // then returns an empty reply.
                sinc.setIdDistribuicao(distribuicao.getIdDistribuicao());
                String json = gson.toJson(sinc);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(50);
                    }
                });
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel" + "/certificado/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                post.setEntity(se);
                post.setHeader("Content-type", "application/json");
                HttpResponse response = client.execute(post);
                retorno = readResponse(response);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });
            } catch (Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Certificados!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return retorno;
        }

        @Override
        protected void onPostExecute(String retorno) {
            super.onPostExecute(retorno);

            // Returns early on an empty or invalid reply, which also skips the closing block with
            // its progress and flags.
            if (retorno == null || retorno.isEmpty() || !JsonUtils.isJSONValid(retorno)) {
                return;
            }

            GsonBuilder gsonBuilder = new GsonBuilder();

            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

            Gson gson = gsonBuilder.create();

            try {

                final RetornoSincronismoCertificadoTO modelo = gson.fromJson(retorno, RetornoSincronismoCertificadoTO.class);

                if (modelo != null) {
                    // Each non-null certificate is inserted inside its own try, so one failed
                    // insert shows a Toast and the rest are still stored.
                    for (Certificado certificado : modelo.getCertificados()) {
                        if (certificado != null) {
                            try {
                                certificadoDAO.insert(certificado);
                            } catch (Exception e) {
                                Toast.makeText(mContex, "Erro ao inserir Certificado Id: " + certificado.getIdCertificado() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    if (modelo.getErrosConcatenados() != null && !modelo.getErrosConcatenados().isEmpty()) {
                        mContex.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContex, modelo.getErrosConcatenados(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro ao sincronizar dados locais!\nErro: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(100);

                    if (getFinalizaDialog() && dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }

                    if (getFinishContext()) {
                        mContex.finish();
                    }
                }
            });
        }

        public Boolean getFinalizaDialog() {
            return finalizaDialog;
        }

        public void setFinalizaDialog(Boolean finalizaDialog) {
            this.finalizaDialog = finalizaDialog;
        }

        public Boolean getFinishContext() {
            return finishContext;
        }

        public void setFinishContext(Boolean finishContext) {
            this.finishContext = finishContext;
        }
    }

    /**
     * Reads the whole response body into one string, which every task then checks with JsonUtils
     * before parsing. Any failure, including a missing entity, yields the empty string, and every
     * caller treats that as having no reply.
     */
    public String readResponse(HttpResponse res) {
        InputStream is = null;
        String return_text = "";
        try {
            is = res.getEntity().getContent();
            // Without an explicit charset, InputStreamReader decodes the body with the platform
            // default charset.
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";
            StringBuffer sb = new StringBuffer();
            // readLine strips line terminators, so lines are joined without separators; a body of
            // "{" and "}" on two lines comes back as "{}". JSON validity is not affected because
            // JSON whitespace is optional.
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line);
            }
            return_text = sb.toString();
        } catch (Exception e) {

        }
        return return_text;
    }

    /**
     * Returns placeholder bytes for files that arrive without Base64 content: the no_photo
     * drawable encoded as PNG. Returns null if the resource cannot be loaded or is not a
     * BitmapDrawable, and the file is then stored with null content.
     */
    public byte[] getDrawableWithoutImage() {

        byte[] byteArray = null;
        try {
            Drawable d = mContex.getResources().getDrawable(R.drawable.no_photo);
            if (d != null) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();
            }
        } catch (Exception e) {
            byteArray = null;
        }
        return byteArray;
    }
}
