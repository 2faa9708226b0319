/*
 * Shows how many PDVs, distribution entries and locations are still unsynchronized, and starts a
 * full sync on request. An ExecuteTask builds the DAOs, loads the session user and the active
 * Distribuicao, and computes the three counts off the main thread. It then binds the views, wires
 * the buttons and clears primeiroAcesso on the UI thread. The sync button first probes the
 * server's conexaoValida endpoint with Volley. Only on a successful reply does it hand the
 * activity, the shared progress dialog, the user and the distribution to TaskManager. onResume
 * refreshes two of the counts once the first pass has finished.
 */
package com.quasavel.quasavel.view.sincronismo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.DistribuidorDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.LocalizacaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.sync.TaskManager;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.Session;

import org.json.JSONObject;

public class SincronismoActivity extends AppCompatActivity {

    Button botaoSincronismo;
    Button botaoCancelarSincronismo;
    /**
     * A single ProgressDialog, used while loading and also passed to TaskManager during sync.
     */
    ProgressDialog dialog;
    TextView totalPdvsNaoSincronizados;
    TextView totalLancamentosNaoSincronizados;
    TextView totalLocalizacoesNaoSincronizados;
    private PdvDAO pdvDAO;
    private Session session;
    private Usuario usuario;
    private UsuarioDAO usuarioDAO;
    private DistribuicaoDAO distribuicaoDAO;
    private LocalizacaoDAO localizacaoDAO;
    private Distribuicao distribuicao;
    private DetectaConexao conexao;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private DistribuidorDAO distribuidorDAO;
    /**
     * Until the task's UI step clears it, the DAOs and count views used by onResume are still
     * null.
     */
    private Boolean primeiroAcesso = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sincronismo);
        this.setTitle("Sincronismo");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new SincronismoActivity.ExecuteTask(SincronismoActivity.this).execute();
    }

    /**
     * Creates the dialog on the first call and reuses it afterward. It is non-cancelable, so the
     * user cannot dismiss it while data is loading.
     */
    private void showProgressDialog() {
        if (this.dialog == null) {
            this.dialog = new ProgressDialog(this);
            this.dialog.setMessage("Buscando dados...");
            this.dialog.setIndeterminate(true);
            this.dialog.setCancelable(false);
        }
        this.dialog.show();
    }

    /**
     * Checks both null (never shown) and isShowing, so a second call from onDestroy or
     * onPostExecute does nothing.
     */
    private void dismissProgressDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing before the window is torn down keeps the dialog from outliving its activity.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!this.primeiroAcesso) {
            try {
                // The PDV count is keyed by the distributor id as a string, while the entry count
                // uses the distribution id. The location count is not refreshed here and keeps the
                // task's value.
                Integer totalPdv = this.pdvDAO.getAllPdvNaoSincronizadoCount(this.distribuicao.getDistribuidor().getId().toString());
                Integer totalLancamentos = this.lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoCount(this.distribuicao.getId());
                this.totalPdvsNaoSincronizados.setText(totalPdv.toString());
                this.totalLancamentosNaoSincronizados.setText(totalLancamentos.toString());
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    class ExecuteTask extends AsyncTask<String, Void, Void> {

        Activity mContex;

        public ExecuteTask(Activity context) {
            this.mContex = context;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                pdvDAO = new PdvDAO(this.mContex.getApplicationContext());
                conexao = new DetectaConexao(this.mContex.getApplicationContext());
                distribuicaoDAO = new DistribuicaoDAO(this.mContex.getApplicationContext());
                distribuidorDAO = new DistribuidorDAO(this.mContex.getApplicationContext());
                lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(this.mContex.getApplicationContext());
                usuarioDAO = new UsuarioDAO(this.mContex.getApplicationContext());
                localizacaoDAO = new LocalizacaoDAO(this.mContex.getApplicationContext());
                session = new Session(this.mContex.getApplicationContext());
                usuario = usuarioDAO.getById(session.getIdUsuario());
                distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
                // The counts are final locals, so the UI Runnable below can capture them.
                final Integer qtdPdvs = pdvDAO.getAllPdvNaoSincronizadoCount(distribuicao.getDistribuidor().getId().toString());
                final Integer qtdLac = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoCount(distribuicao.getId());
                final Integer qtdLocalizacoes = localizacaoDAO.getAllLocalizacoesNaoSincronizadoCount();
                this.mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The views are looked up here rather than in onCreate. Until this runs,
                        // the buttons have no listeners.
                        botaoSincronismo = (Button) mContex.findViewById(R.id.botaoSincronismo);
                        botaoCancelarSincronismo = (Button) mContex.findViewById(R.id.botaoCancelarSincronismo);
                        botaoSincronismo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                              // A new request queue is created on each click.
                              RequestQueue queue = Volley.newRequestQueue(mContex);
                                String url = "http://" + usuario.getParametro().getIpServidor() + ":" + usuario.getParametro().getPortaServidor() + "/quasavel/sincronismo/conexaoValida";
                                JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        TaskManager taskManager = new TaskManager(mContex, dialog, usuario, distribuicao);
                                        taskManager.iniciaSincronismoGeral();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Any Volley error, including timeouts, HTTP errors and
                                        // bodies that are not JSON, ends here, and no sync starts.
                                        Toast.makeText(mContex, "Sem conexão com Web Service!", Toast.LENGTH_LONG).show();
                                    }
                                });
                                // Volley grows the timeout by the backoff multiplier on each
                                // retry. With the default one retry and multiplier 1, the first
                                // attempt waits 2000 ms and the retry waits 4000 ms.
                                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2000 /*2 segundos*/, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                queue.add(jsObjRequest);
                            }
                        });

                        botaoCancelarSincronismo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });

                        totalPdvsNaoSincronizados = (TextView) mContex.findViewById(R.id.totalPdvsNaoSincronizados);
                        totalPdvsNaoSincronizados.setText(qtdPdvs.toString());
                        totalLancamentosNaoSincronizados = (TextView) mContex.findViewById(R.id.totalLancamentosNaoSincronizados);
                        totalLancamentosNaoSincronizados.setText(qtdLac.toString());
                        totalLocalizacoesNaoSincronizados = (TextView) mContex.findViewById(R.id.totalLocalizacoesNaoSincronizados);
                        totalLocalizacoesNaoSincronizados.setText(qtdLocalizacoes.toString());
                        // From here on onResume refreshes the counts.
                        primeiroAcesso = false;
                    }
                });
            }catch (final Exception e){
                // Toast must be shown on the UI thread
                this.mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContex, "Erro ao buscar dados resumidos!\n Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // If the activity is already destroyed, onDestroy has already dismissed the
                // dialog, so nothing more is done.
                if (isDestroyed()) {
                    return;
                }
                dismissProgressDialog();
            }catch (Exception e){
                // Any failure while closing the dialog is shown in a toast instead of ending the
                // app.
                Toast.makeText(this.mContex, "Erro ao fechar caixa de diálogo! Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

}
