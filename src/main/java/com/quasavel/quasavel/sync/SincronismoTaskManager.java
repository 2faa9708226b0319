/*
 * Pushes locally stored records of one distribution to the server as JSON over HTTP POST, then
 * applies the server's reply to the local DAOs, while updating one shared horizontal
 * ProgressDialog on the activity. Each public start method first creates the dialog and then
 * configures and executes one or more AsyncTask subclasses. Each task reads its DAOs in
 * onPreExecute and builds and posts a transfer object in doInBackground. In onPostExecute it
 * writes the reply locally, then closes the dialog, finishes the activity or recreates it, as its
 * flags say. All tasks share the outer activity, user, distribution, DAO and dialog fields.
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
import com.google.gson.stream.JsonWriter;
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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
 * One instance serves one activity and one distribution. Tasks are inner classes, so they read and
 * write this object's fields directly, including the single dialog reference that every start
 * method replaces.
 */
public class SincronismoTaskManager {

    /**
     * Activity used in three ways: as the Context for every DAO, as the target of runOnUiThread
     * for all dialog and toast updates, and as what the tasks finish or recreate when their flags
     * say so.
     */
    Activity mContex;
    /**
     * Shared by every task of a run and dereferenced in their progress updates, so each start
     * method creates it before executing any task.
     */
    ProgressDialog dialog;

    DetectaConexao conexao;
    /**
     * Supplies the server IP and port through getParametro(). Every task builds its URL from them,
     * so a user without parameters makes the request step throw inside its try and end in that
     * task's error toast.
     */
    Usuario usuario;
    /**
     * DAO queries use this distribution's getId(), while request payloads carry
     * getIdDistribuicao(). The meta task instead sends ids taken from its distributor and sorteio.
     */
    Distribuicao distribuicao;
    LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    PdvDAO pdvDAO;
    ArquivoDAO arquivoDAO;
    EnderecoDAO enderecoDAO;
    SeloDAO seloDAO;
    CertificadoDAO certificadoDAO;
    MetaDAO metaDAO;

    /**
     * Builds each DAO once over the activity; every task created later by this manager reuses
     * these same instances.
     */
    public SincronismoTaskManager(Activity context, Usuario user, Distribuicao dist) {
        mContex = context;
        usuario = user;
        distribuicao = dist;
        conexao = new DetectaConexao(mContex);
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(mContex);
        pdvDAO = new PdvDAO(mContex);
        arquivoDAO = new ArquivoDAO(mContex);
        enderecoDAO = new EnderecoDAO(mContex);
        seloDAO = new SeloDAO(mContex);
        certificadoDAO = new CertificadoDAO(mContex);
        metaDAO = new MetaDAO(mContex);
    }

    /**
     * Full sync of PDVs, metas, selos, certificados and lancamentos, in that order of execute()
     * calls. Each task's onPreExecute runs inside its execute() call, so the rows each task sends
     * are read here, before any reply has been applied. With the default serial executor used by
     * execute(), the background steps then run one after another in the same order.
     */
    public void iniciaSincronismoGeral() {
        // Dialog creation is queued first because the onPreExecute of each task, run inside
        // execute(), posts a progress update on the shared dialog.
        mContex.runOnUiThread(new Runnable() {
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

        PdvsAsyncTask pdvsAsyncTask = new PdvsAsyncTask();
        // false keeps the dialog open for the tasks that follow. sincronizaTodosPdvs is copied
        // into the payload's matching flag.
        pdvsAsyncTask.setFinalizaDialog(false);
        pdvsAsyncTask.setFinishContext(false);
        pdvsAsyncTask.setSincronizaTodosPdvs(true);
        pdvsAsyncTask.execute();

        // Metas, selos and certificados neither close the dialog nor end the activity. Each sends
        // the ids it holds locally and inserts whatever the reply returns.
        MetasAsyncTask metasAsyncTask = new MetasAsyncTask();
        metasAsyncTask.setFinalizaDialog(false);
        metasAsyncTask.setFinishContext(false);
        metasAsyncTask.execute();

        SelosAsyncTask selosAsyncTask = new SelosAsyncTask();
        selosAsyncTask.setFinalizaDialog(false);
        selosAsyncTask.setFinishContext(false);
        selosAsyncTask.execute();

        CertificadosAsyncTask certificadosAsyncTask = new CertificadosAsyncTask();
        certificadosAsyncTask.setFinalizaDialog(false);
        certificadosAsyncTask.setFinishContext(false);
        certificadosAsyncTask.execute();

        LancamentosAsyncTask lancamentosAsyncTask = new LancamentosAsyncTask();
        // Executed last, so this task alone closes the dialog, then recreates the activity instead
        // of finishing it.
        lancamentosAsyncTask.setFinalizaDialog(true);
        lancamentosAsyncTask.setFinishContext(false);
        lancamentosAsyncTask.setContextRecreate(true);
        // With no PDV set, this task sends every unsynced launch of the distribution plus the ids
        // of all launches stored locally, together with the sincronizaTodosLancamentos flag.
        lancamentosAsyncTask.setSincronizaTodosLancamentos(true);
        lancamentosAsyncTask.execute();
    }

    /**
     * Lighter sync that starts only the PDV and launch tasks, each only when the DAO reports a
     * non-zero count of unsynced rows. Neither task sets a sincronizaTodos flag, so the payloads
     * carry only pending rows and local ids.
     */
    public void iniciaSincronismoGeralComLoop() {
        mContex.runOnUiThread(new Runnable() {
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

        // Both counts stay 0 when there is no distribution or distributor, and then no task
        // starts. PDVs are counted by distributor id as a string and launches by the
        // distribution's local id, the same keys the tasks use in onPreExecute.
        Integer quantidadePdvs = 0;
        Integer quantidadeLancamentos = 0;
        if (distribuicao != null && distribuicao.getDistribuidor() != null) {
            quantidadePdvs = pdvDAO.getAllPdvNaoSincronizadoCount(distribuicao.getDistribuidor().getId().toString());
            quantidadeLancamentos = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoCount(distribuicao.getId());
        }

        // An AsyncTask can only be executed once, and each task sends every unsynced row that it
        // reads when it is executed, so one task is started for any backlog
        if (quantidadePdvs != 0) {
            PdvsAsyncTask pdvsAsyncTask = new PdvsAsyncTask();
            pdvsAsyncTask.setFinalizaDialog(false);
            pdvsAsyncTask.setFinishContext(false);
            pdvsAsyncTask.execute();
        }

        // No PDV filter is set here, so the task sends every unsynced launch of the distribution.
        if (quantidadeLancamentos != 0) {
            LancamentosAsyncTask lancamentosAsyncTask = new LancamentosAsyncTask();
            lancamentosAsyncTask.setFinalizaDialog(false);
            lancamentosAsyncTask.setFinishContext(false);
            lancamentosAsyncTask.setRefreshHomeFragment(false);
            lancamentosAsyncTask.execute();
        }

        // Closing is posted right after the tasks are queued. Both tasks here have finalizaDialog
        // false, so neither of them closes the dialog.
        mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
            }
        });

    }


    /**
     * Syncs only PDVs. The task's onPostExecute then closes the dialog and finishes the activity,
     * whether or not the request succeeded.
     */
    public void iniciaSincronismoPdvs() {
        mContex.runOnUiThread(new Runnable() {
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

        PdvsAsyncTask pdvsAsyncTask = new PdvsAsyncTask();
        pdvsAsyncTask.setFinalizaDialog(true);
        pdvsAsyncTask.setFinishContext(true);
        pdvsAsyncTask.execute();

    }

    /**
     * Syncs the launches of one PDV and finishes the activity afterwards. If pdv is null or has no
     * local id, the task falls back to every unsynced launch of the distribution.
     */
    public void iniciaSincronismoLancamentos(final PDV pdv) {
        mContex.runOnUiThread(new Runnable() {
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
        lancamentosAsyncTask.setFinalizaDialog(true);
        lancamentosAsyncTask.setFinishContext(true);
        lancamentosAsyncTask.setPdv(pdv);
        lancamentosAsyncTask.execute();
    }

    /**
     * Same flow as iniciaSincronismoLancamentos, but the activity stays open; the dialog still
     * closes when the task ends.
     */
    public void iniciaSincronismoLancamentosSemFinalizarContexto(final PDV pdv) {
        mContex.runOnUiThread(new Runnable() {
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
        lancamentosAsyncTask.setFinalizaDialog(true);
        lancamentosAsyncTask.setFinishContext(false);
        lancamentosAsyncTask.setPdv(pdv);
        lancamentosAsyncTask.execute();
    }

    //////////////////////////////// TasK's ///////////////////////////////////////////////////

    private class PdvsAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Filled in onPreExecute with the distributor's PDVs still marked unsynced and the ids of
         * all PDVs stored locally. Both start as empty lists, so doInBackground can test them even
         * when nothing was loaded.
         */
        List<PDV> pdvsNaoSincronizados = new ArrayList<>(0);
        List<Long> idsPdv = new ArrayList<>(0);
        /**
         * Set by the start methods before execute(). finalizaDialog closes the shared dialog and
         * finishContext finishes the activity at the end of onPostExecute; sincronizaTodosPdvs
         * only becomes a payload flag.
         */
        Boolean finalizaDialog = false;
        Boolean finishContext = false;
        Boolean sincronizaTodosPdvs = false;

        /**
         * Runs on the thread that calls execute(), before the background step. With a distribution
         * but no distributor, both lists stay empty and the payload carries only the distribution
         * id.
         */
        @Override
        protected void onPreExecute() {
            if (distribuicao != null && distribuicao.getDistribuidor() != null) {
                pdvsNaoSincronizados = pdvDAO.getAllPdvNaoSincronizado(distribuicao.getDistribuidor().getId().toString());
                idsPdv = pdvDAO.getAllIdPdv(distribuicao.getDistribuidor().getId());
            }

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress steps are fixed percentages: 10 after the local read, 20 and 30 as
                    // each list is added, 50 after serialization, 80 after the reply and 100 in
                    // onPostExecute. In a full sync, each task moves the bar through these same
                    // values again.
                    dialog.setProgress(10);
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = "";

            // Dialog and toast calls are posted with runOnUiThread because this method runs on a
            // background thread.
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando PDVS");
                }
            });

            // Outgoing dates go through DateJsonConverter, while replies are parsed with the fixed
            // pattern set in onPostExecute, so the two directions are configured separately.
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = builder.create();

            SincronismoPdvTO to = new SincronismoPdvTO();


            // Each list is set on the transfer object only when it is non-empty; otherwise that
            // field keeps the object's own default.
            if (pdvsNaoSincronizados != null && !pdvsNaoSincronizados.isEmpty()) {
                to.setPdvs(pdvsNaoSincronizados);
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(20);
                    }
                });
            }

            if (idsPdv != null && !idsPdv.isEmpty()) {
                to.setIdsPdvsGravadosNoApp(idsPdv);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(30);
                    }
                });
            }

            if(sincronizaTodosPdvs != null && sincronizaTodosPdvs){
                to.setSincronizaTodosPdvs(true);
            }

            try {

                // A null distribution throws here, inside the try, and ends in the error toast
                // with an empty result.
                to.setIdDistribuicao(distribuicao.getIdDistribuicao());
                String json = gson.toJson(to);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(50);
                    }
                });

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/pdv/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                // readResponse returns the body regardless of HTTP status, or an empty string on a
                // read error. A body that is not valid JSON is then dropped by the check in
                // onPostExecute.
                response = readResponse(httpResponse);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });


            } catch (final Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de PDVS!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // An empty result means the request failed. Bodies that are not valid JSON, such as an
            // HTML error page, are skipped as well.
            if (s != null && !s.isEmpty() && JsonUtils.isJSONValid(s)) {
                GsonBuilder builder = new GsonBuilder();
                // Reply dates must carry milliseconds and a numeric zone offset to parse with this
                // pattern.
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                Gson gson = builder.create();
                try {

                    final RetornoSincronismoPdvTO retornoSincronismoPdvTO = gson.fromJson(s, RetornoSincronismoPdvTO.class);

                    if (retornoSincronismoPdvTO != null) {

                        // The map goes from local row id to server id. When present, it alone
                        // marks success; for example, entry 7 to 1503 gives local PDV 7 the id_pdv
                        // 1503 and sincronizado S. A local id that is no longer stored is skipped.
                        if (retornoSincronismoPdvTO.getListDeparaIdPdv() != null && !retornoSincronismoPdvTO.getListDeparaIdPdv().isEmpty()) {
                            for (Map.Entry<Integer, Long> entry : retornoSincronismoPdvTO.getListDeparaIdPdv().entrySet()) {
                                PDV pdvDb = pdvDAO.getById(entry.getKey());
                                if (pdvDb != null) {
                                    pdvDb.setIdPdv(entry.getValue());
                                    pdvDb.setSincronizado("S");
                                    pdvDAO.update(pdvDb);
                                }
                            }
                        } else {
                            // Used only when the id map is null or empty: the sync flag is set,
                            // and the rows keep whatever server id they already had.
                            for (Integer idSuccess : retornoSincronismoPdvTO.getListIntSuccess()) {
                                if (idSuccess != null) {
                                    PDV pdvDb = pdvDAO.getById(idSuccess);
                                    pdvDb.setSincronizado("S");
                                    pdvDAO.update(pdvDb);
                                }
                            }
                        }

                        // A rejected id flips back to N only if it was S, so the next run sends it
                        // again; rows already marked N are not rewritten.
                        for (Integer idError : retornoSincronismoPdvTO.getListIntError()) {
                            if (idError != null) {
                                PDV pdvDb = pdvDAO.getById(idError);
                                if ("S".equalsIgnoreCase(pdvDb.getSincronizado())) {
                                    pdvDb.setSincronizado("N");
                                    pdvDAO.update(pdvDb);
                                }
                            }
                        }

                        // A PDV returned by the server is inserted only when no local row has the
                        // same id_pdv, so repeated full syncs don't duplicate it.
                        for (PDV pdvResponse : retornoSincronismoPdvTO.getPdvs()) {
                            try {
                                List<PDV> pdvsExistentes = pdvDAO.getValor("id_pdv", pdvResponse.getIdPdv().toString());

                                if (pdvsExistentes == null || (pdvsExistentes != null && pdvsExistentes.isEmpty())) {

                                    // Every inserted PDV gets a file row. It holds the decoded
                                    // Base64 image when one was sent, and otherwise the no_photo
                                    // bytes, which may be null. The file is inserted before the
                                    // PDV that carries it.
                                    Arquivo arquivo = pdvResponse.getArquivo();
                                    if (arquivo == null) pdvResponse.setArquivo(arquivo = new Arquivo());

                                    if (arquivo != null && arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()) {
                                        arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));
                                    } else {
                                        arquivo.setConteudoArquivo(getDrawableWithoutImage());
                                    }
                                    arquivo.setArquivoOriginal(true);
                                    arquivoDAO.insert(arquivo);

                                    Endereco endereco = pdvResponse.getEndereco();
                                    // An address is inserted only when it carries an idEndereco.
                                    if (endereco != null && endereco.getIdEndereco() != null) {
                                        enderecoDAO.insert(endereco);
                                    }

                                    // The PDV is tied to the current distribution's distributor
                                    // and stored as already synced, so the next unsynced query
                                    // doesn't pick it up.
                                    pdvResponse.setDistribuidor(distribuicao.getDistribuidor());
                                    pdvResponse.setSincronizado("S");
                                    pdvDAO.insert(pdvResponse);
                                }
                            } catch (Exception e) {
                                Toast.makeText(mContex, "Erro ao inserir PDV Id: " + pdvResponse.getIdPdv() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }

                        // The server's combined error text is shown as one long toast after the
                        // local updates.
                        if (retornoSincronismoPdvTO.getErrosConcatenados() != null && !retornoSincronismoPdvTO.getErrosConcatenados().isEmpty()) {
                            mContex.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContex, retornoSincronismoPdvTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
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

            }
                // Reached on every path, including a failed request, so progress hits 100 and the
                // configured close or finish still happens.
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.setProgress(100);

                        if (getFinalizaDialog()) {
                            if (dialog != null && dialog.isShowing())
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

        public Boolean getSincronizaTodosPdvs() {
            return sincronizaTodosPdvs;
        }

        public void setSincronizaTodosPdvs(Boolean sincronizaTodosPdvs) {
            this.sincronizaTodosPdvs = sincronizaTodosPdvs;
        }

    }

    private class LancamentosAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Holds the unsynced launches to send and the ids of all local launches. The ids are
         * loaded only when no PDV filter is set, so a per-PDV sync sends none.
         */
        private List<LancamentoDistribuicao> lancamentosNaoSincronizados = new ArrayList<>(0);
        private List<Long> idsLancamentos = new ArrayList<>(0);
        private Boolean finalizaDialog = false;
        private Boolean finishContext = false;
        /**
         * When true, onPostExecute calls recreate() on the activity after its other closing steps.
         */
        private Boolean recreateContext = false;
        private Boolean refreshHomeFragment = false;
        private Boolean sincronizaTodosLancamentos = false;
        /**
         * Optional PDV filter. A null value, or a PDV without a local id, selects all unsynced
         * launches of the distribution.
         */
        private PDV pdv = null;


        @Override
        protected void onPreExecute() {
            if (distribuicao != null && distribuicao.getId() != null) {

                PDV pdv = getPdv();

                if (pdv != null && pdv.getId() != null) {
                    lancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoByDistribuicaoAndPdv(distribuicao.getId(), pdv.getId());
                } else {
                    lancamentosNaoSincronizados = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizado(distribuicao.getId());

                    /**
                     * Recupera todos os lançamentos qualquer que seja o seu sinc para usar no controle.
                     * **/
                    idsLancamentos = lancamentoDistribuicaoDAO.getAllIdLancamentoDistribuicao(distribuicao.getId());
                }


            }

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(10);
                }
            });

        }

        @Override
        protected String doInBackground(String... strings) {
            String response = "";

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Lançamentos");
                }
            });

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = builder.create();

            SincronismoLancamentoDistribuicaoTO to = new SincronismoLancamentoDistribuicaoTO();

            if (lancamentosNaoSincronizados != null && !lancamentosNaoSincronizados.isEmpty()) {

                // Clears the image bytes in each launch's PDV file before serialization, so the
                // PDV photo isn't written into the JSON. No DAO update follows, so only these
                // loaded objects lose their bytes.
                for (LancamentoDistribuicao ld : lancamentosNaoSincronizados) {
                    PDV pdv = ld.getPdv();
                    if (pdv != null && pdv.getArquivo() != null && pdv.getArquivo().getConteudoArquivo() != null) {
                        pdv.getArquivo().setConteudoArquivo(null);
                    }
                }

                to.setLancamentosDistribuicao(lancamentosNaoSincronizados);
            }

            if (idsLancamentos != null && !idsLancamentos.isEmpty()) {
                to.setIdsLancamentosGravadosNoApp(idsLancamentos);
            }

            if (sincronizaTodosLancamentos != null && sincronizaTodosLancamentos) {
                to.setSincronizaTodosLancamentos(true);
            }

            try {

                to.setIdDistribuicao(distribuicao.getIdDistribuicao());

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(40);
                    }
                });

                String json = gson.toJson(to);

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/lancamento-distribuicao/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                response = readResponse(httpResponse);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });

            } catch (final Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Lançamentos!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {

            if (s != null && !s.isEmpty() && JsonUtils.isJSONValid(s)) {
                GsonBuilder builder = new GsonBuilder();
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Gson gson = builder.create();

                try {
                    final RetornoSincronismoLancamentoTO sincronismoLancamentoTO = gson.fromJson(s, RetornoSincronismoLancamentoTO.class);

                    if (sincronismoLancamentoTO != null) {

                        // Maps local launch id to server id. As in the PDV task, the plain success
                        // list is read only when this map is null or empty. Launches use a boolean
                        // sync flag, while PDVs use S or N text.
                        if (sincronismoLancamentoTO.getListDeparaIdLancamento() != null && !sincronismoLancamentoTO.getListDeparaIdLancamento().isEmpty()) {
                            for (Map.Entry<Integer, Long> entry : sincronismoLancamentoTO.getListDeparaIdLancamento().entrySet()) {
                                LancamentoDistribuicao lancamentoDistribuicaoDb = lancamentoDistribuicaoDAO.getById(entry.getKey());
                                if (lancamentoDistribuicaoDb != null) {
                                    lancamentoDistribuicaoDb.setIdLancamentoDistribuicao(entry.getValue());
                                    lancamentoDistribuicaoDb.setSincronizado(true);
                                    lancamentoDistribuicaoDAO.update(lancamentoDistribuicaoDb);
                                }
                            }
                        } else {
                            for (Integer idSuccess : sincronismoLancamentoTO.getListIntSuccess()) {
                                if (idSuccess != null) {
                                    LancamentoDistribuicao lancamentoDistribuicaoDb = lancamentoDistribuicaoDAO.getById(idSuccess);
                                    lancamentoDistribuicaoDb.setSincronizado(true);
                                    lancamentoDistribuicaoDAO.update(lancamentoDistribuicaoDb);
                                }
                            }
                        }

                        // Files created locally get their server id from this separate map; only
                        // the id changes, and the stored content stays as it is.
                        if (sincronismoLancamentoTO.getListDeparaIdArquivo() != null && !sincronismoLancamentoTO.getListDeparaIdArquivo().isEmpty()) {
                            for (Map.Entry<Integer, Long> entry : sincronismoLancamentoTO.getListDeparaIdArquivo().entrySet()) {
                                Arquivo arquivoDb = arquivoDAO.getById(entry.getKey());
                                if (arquivoDb != null) {
                                    arquivoDb.setIdArquivo(entry.getValue());
                                    arquivoDAO.update(arquivoDb);
                                }
                            }
                        }

                        // A rejected launch goes back to unsynced only if it was synced, so the
                        // next run resends it.
                        for (Integer idError : sincronismoLancamentoTO.getListIntError()) {
                            if (idError != null) {
                                LancamentoDistribuicao lancamentoDistribuicaoDb = lancamentoDistribuicaoDAO.getById(idError);
                                if (lancamentoDistribuicaoDb.getSincronizado()) {
                                    lancamentoDistribuicaoDb.setSincronizado(false);
                                    lancamentoDistribuicaoDAO.update(lancamentoDistribuicaoDb);
                                }
                            }
                        }

                        if (sincronismoLancamentoTO.getLancamentosDistribuicao() != null && !sincronismoLancamentoTO.getLancamentosDistribuicao().isEmpty()) {

                            for (LancamentoDistribuicao ld : sincronismoLancamentoTO.getLancamentosDistribuicao()) {
                                try {
                                    // The local launch is looked up by the returned server id, and
                                    // the local PDV by the server id_pdv of the returned PDV; that
                                    // PDV object supplies nothing else.
                                    List<LancamentoDistribuicao> distrs = lancamentoDistribuicaoDAO.getValor("id_lancamento_distribuicao", ld.getIdLancamentoDistribuicao().toString());
                                    List<PDV> pdvs = pdvDAO.getValor("id_pdv", ld.getPdv().getIdPdv().toString());

                                    // When no local PDV matches, the launch is ignored.
                                    if (pdvs != null && !pdvs.isEmpty()) {
                                        ld.setDistribuicao(distribuicao);
                                        // The first matching local PDV replaces the one in the
                                        // reply, and the launch is linked to the current
                                        // distribution object.
                                        ld.setPdv(pdvs.iterator().next());
                                        ld.setSincronizado(true);

                                        // Only FOTO_DISTRIBUICAO launches that carry a file store
                                        // it, either decoded from Base64 or as the no_photo bytes.
                                        // A new file row is inserted every time such a launch
                                        // arrives, on both the update and the insert path.
                                        if (TipoAcaoEnum.FOTO_DISTRIBUICAO.equals(ld.getTipoAcao()) && ld.getArquivo() != null) {
                                            Arquivo arquivo = ld.getArquivo();

                                            if (arquivo.getBase64Encoded() != null && !arquivo.getBase64Encoded().isEmpty()) {
                                                arquivo.setConteudoArquivo(Base64.decodeBase64(arquivo.getBase64Encoded().getBytes()));
                                            } else {
                                                arquivo.setConteudoArquivo(getDrawableWithoutImage());
                                            }
                                            arquivo.setArquivoOriginal(true);
                                            arquivoDAO.insert(arquivo);
                                        }


                                        // Upsert by server id. A match reuses the local primary
                                        // key and updates that row; for example, server launch 900
                                        // already stored as local row 12 updates row 12. Otherwise
                                        // the id is cleared so the insert creates a new local row.
                                        if (distrs != null && !distrs.isEmpty()) {
                                            ld.setId(distrs.iterator().next().getId());
                                            lancamentoDistribuicaoDAO.update(ld);
                                        } else {
                                            ld.setId(null);
                                            lancamentoDistribuicaoDAO.insert(ld);
                                        }

                                    }

                                } catch (final Exception e) {
                                    mContex.runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(mContex, "Erro ao inserir Lançamento Pos sincronismo!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }

                        if (sincronismoLancamentoTO.getErrosConcatenados() != null && !sincronismoLancamentoTO.getErrosConcatenados().isEmpty()) {
                            mContex.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContex, sincronismoLancamentoTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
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

            }

            // The closing steps sit in their own try, so an exception while closing, finishing or
            // recreating is printed rather than propagated.
            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        dialog.setProgress(100);

                        getRefreshHomeFragment().booleanValue();

                        if (getFinalizaDialog()) {
                            if (dialog != null && dialog.isShowing())
                                dialog.cancel();
                        }
                        if (getFinishContext()) {
                            mContex.finish();
                        }
                        // recreate() comes after finish() when both flags are set; the callers
                        // shown set at most one of them.
                        if (getContextRecreate()) {
                            mContex.recreate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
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

    private class SelosAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Ids of selos already stored for the distribution. They are loaded by the distribution's
         * local id, and only when the distribution and its distributor are both present.
         */
        List<Long> idsSelos = new ArrayList<>(0);
        Boolean finalizaDialog = false;
        Boolean finishContext = false;

        @Override
        protected void onPreExecute() {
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
        protected String doInBackground(String... strings) {

            String response = "";

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Selos");
                }
            });

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = builder.create();

            SincronismoSeloTO to = new SincronismoSeloTO();

            if (idsSelos != null && !idsSelos.isEmpty()) {
                to.setIdsSelosGravadosNoApp(idsSelos);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(30);
                    }
                });
            }

            try {

                to.setIdDistribuicao(distribuicao.getIdDistribuicao());

                String json = gson.toJson(to);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(50);
                    }
                });

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/selo/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                response = readResponse(httpResponse);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });


            } catch (final Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Selos!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && !s.isEmpty() && JsonUtils.isJSONValid(s)) {
                GsonBuilder builder = new GsonBuilder();
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                Gson gson = builder.create();
                try {

                    final RetornoSincronismoSeloTO retornoSincronismoSeloTO = gson.fromJson(s, RetornoSincronismoSeloTO.class);

                    if (retornoSincronismoSeloTO != null) {
                        for (Selo selo : retornoSincronismoSeloTO.getSelos()) {
                            if (selo != null) {
                                try {
                                    seloDAO.insert(selo);
                                } catch (Exception e) {
                                    Toast.makeText(mContex, "Erro ao inserir Selo Id: " + selo.getIdSelo() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        if (retornoSincronismoSeloTO.getErrosConcatenados() != null && !retornoSincronismoSeloTO.getErrosConcatenados().isEmpty()) {
                            mContex.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContex, retornoSincronismoSeloTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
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

            }
                // Runs for empty or invalid replies too. In a full sync this task's finalizaDialog
                // is false, so only the progress is set here.
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.setProgress(100);

                        if (getFinalizaDialog()) {
                            if (dialog != null && dialog.isShowing())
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

    private class CertificadosAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Ids of certificados stored for the distribution. They are loaded by its local id, and
         * only when the distribution and its distributor are present.
         */
        List<Long> idsCertificados = new ArrayList<>(0);
        Boolean finalizaDialog = false;
        Boolean finishContext = false;

        @Override
        protected void onPreExecute() {
            if (distribuicao != null && distribuicao.getDistribuidor() != null) {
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
        protected String doInBackground(String... strings) {

            String response = "";

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Certificados");
                }
            });

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = builder.create();

            SincronismoCertificadoTO to = new SincronismoCertificadoTO();

            if (idsCertificados != null && !idsCertificados.isEmpty()) {
                to.setIdsCertificadosGravadosNoApp(idsCertificados);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(30);
                    }
                });
            }

            try {

                to.setIdDistribuicao(distribuicao.getIdDistribuicao());

                String json = gson.toJson(to);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(50);
                    }
                });

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/certificado/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                response = readResponse(httpResponse);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });


            } catch (final Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Certificados!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && !s.isEmpty() && JsonUtils.isJSONValid(s)) {
                GsonBuilder builder = new GsonBuilder();
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                Gson gson = builder.create();
                try {

                    final RetornoSincronismoCertificadoTO retornoSincronismoCertificadoTO = gson.fromJson(s, RetornoSincronismoCertificadoTO.class);

                    if (retornoSincronismoCertificadoTO != null) {
                        for (Certificado certificado : retornoSincronismoCertificadoTO.getCertificados()) {
                            if (certificado != null) {
                                try {
                                    certificadoDAO.insert(certificado);
                                } catch (Exception e) {
                                    Toast.makeText(mContex, "Erro ao inserir Certificado Id: " + certificado.getIdCertificado() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

                        if (retornoSincronismoCertificadoTO.getErrosConcatenados() != null && !retornoSincronismoCertificadoTO.getErrosConcatenados().isEmpty()) {
                            mContex.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(mContex, retornoSincronismoCertificadoTO.getErrosConcatenados(), Toast.LENGTH_LONG).show();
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

            }
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.setProgress(100);

                        if (getFinalizaDialog()) {
                            if (dialog != null && dialog.isShowing())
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

    private class MetasAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Ids of every meta stored locally, not filtered by distribution.
         */
        List<Long> idsMetas = new ArrayList<>(0);
        Boolean finalizaDialog = false;
        Boolean finishContext = false;

        @Override
        protected void onPreExecute() {
            idsMetas = metaDAO.getAllMetaIds();

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(10);
                }
            });
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = "";

            mContex.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage("\nSincronizando Metas");
                }
            });

            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = builder.create();

            SincronismoMetaTO to = new SincronismoMetaTO();

            if (idsMetas != null && !idsMetas.isEmpty()) {
                to.setIdsMetasGravadosNoApp(idsMetas);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(30);
                    }
                });
            }

            try {

                // A distribution without a distributor or sorteio throws here, inside the try, and
                // ends in the meta error toast with an empty result.
                to.setIdDistribuidor(distribuicao.getDistribuidor().getIdDistribuidor());
                to.setIdSorteio(distribuicao.getSorteio().getIdSorteio());

                String json = gson.toJson(to);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(50);
                    }
                });

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost("http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/meta/sincronizar");
                StringEntity se = new StringEntity(json, "UTF-8");
                httpPost.setEntity(se);
                httpPost.setHeader("Content-type", "application/json");
                HttpResponse httpResponse = httpClient.execute(httpPost);
                response = readResponse(httpResponse);

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setProgress(80);
                    }
                });


            } catch (final Exception e) {
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContex, "Erro no sincronismo de Metas!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null && !s.isEmpty() && JsonUtils.isJSONValid(s)) {
                GsonBuilder builder = new GsonBuilder();
                builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                Gson gson = builder.create();
                try {

                    final RetornoSincronismoMetaTO retornoSincronismoMetaTO = gson.fromJson(s, RetornoSincronismoMetaTO.class);

                    if (retornoSincronismoMetaTO != null) {
                        for (Meta meta : retornoSincronismoMetaTO.getMetas()) {
                            if (meta != null) {
                                try {
                                    metaDAO.insert(meta);
                                } catch (Exception e) {
                                    Toast.makeText(mContex, "Erro ao inserir Meta Id: " + meta.getIdMeta() + "!\nErro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                        }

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

            }
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        dialog.setProgress(100);

                        if (getFinalizaDialog()) {
                            if (dialog != null && dialog.isShowing())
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

    /////////////////////////////// Métodos de Apoio //////////////////////////////////////////

    public String readResponse(HttpResponse res) {
        // Reads the whole entity with the platform default charset and joins the lines without
        // separators, since readLine drops line terminators. For example, the lines { and "a":1}
        // become {"a":1}, still valid JSON. Any exception, including a response with no entity,
        // yields an empty string.
        InputStream is = null;
        String responseString = "";
        try {
            is = res.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuffer buff = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                buff.append(line);
            }
            responseString = buff.toString();
        } catch (Exception e) {
            responseString = "";
        }
        return responseString;
    }

    /**
     * Encodes the no_photo drawable as PNG bytes, used as file content when a reply carries no
     * image; PNG ignores the quality argument. Returns null if the drawable is missing or is not a
     * BitmapDrawable, since the failed cast is caught.
     */
    public byte[] getDrawableWithoutImage() {
        byte[] bitmapdata = null;
        try {
            Drawable mDrawable = mContex.getResources().getDrawable(R.drawable.no_photo);
            if (mDrawable != null) {

                Bitmap mBitmap = ((BitmapDrawable) mDrawable).getBitmap();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bitmapdata = bos.toByteArray();
            }
        } catch (Exception e) {
            bitmapdata = null;
        }
        return bitmapdata;
    }


    public String lancamentosDistribuicaoToJson(List<LancamentoDistribuicao> listLancamento) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(out, "UTF-8");

        JsonWriter writer = new JsonWriter(osw);
        writer.setIndent("  ");
        writer.beginArray();

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateJsonConverter());
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().setPrettyPrinting().create();
        for (LancamentoDistribuicao ld : listLancamento) {

            gson.toJson(ld, LancamentoDistribuicao.class, writer);
        }

        writer.endArray();

        // Closing the writer flushes the OutputStreamWriter into the buffer; without it the bytes
        // decoded below could be incomplete.
        writer.close();

        return out.toString("UTF-8");
    }
}
