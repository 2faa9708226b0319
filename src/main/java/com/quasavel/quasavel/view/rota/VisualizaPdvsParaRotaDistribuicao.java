/*
 * Lets the user mark which PDVs of the active distribution's distributor are on the distribution
 * route and save those marks. Loading runs through ExecuteTask behind a progress dialog that
 * cannot be cancelled. There, doInBackground looks up the user and the distribution off the UI
 * thread, then posts list building and button wiring to the UI thread. The adapter and the buttons
 * share pdvBeans: mark all and unmark all set the flag on each bean, and save copies each bean's
 * flag onto its stored PDV before closing. onResume starts a new load once primeiroAcesso has been
 * cleared.
 */
package com.quasavel.quasavel.view.rota;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.RotaDistribuicaoCustomAdapter;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.bean.PDVBean;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.Session;

import java.util.ArrayList;
import java.util.List;

public class VisualizaPdvsParaRotaDistribuicao extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private DetectaConexao conexao;
    private Session session;
    private List<PDVBean> pdvBeans;
    private PdvDAO pdvDAO;
    private UsuarioDAO usuarioDAO;
    private DistribuicaoDAO distribuicaoDAO;
    private Distribuicao distribuicao;
    private Usuario usuario;
    /**
     * Cleared only by carregaListaPdv, which runs on the UI thread after the background lookup, so
     * onResume starts a new task only after a load has reached the list setup.
     */
    private Boolean primeiroAcesso = true;
    public Button buttonSalvarRota;
    public Button buttonVoltar;
    public Button buttonMarcarTodos;
    public Button buttonDesmarcarTodos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualiza_pdvs_para_rota_distribuicao);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTitle("Rota de Distribuição");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new ExecuteTask(this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!this.primeiroAcesso){
            try {
                new ExecuteTask(this).execute();
            } catch (Exception e) {
                // Errors during the load are caught inside doInBackground, so this catch only
                // covers starting the task.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An AsyncTask runs once, so a fresh instance is created for every load; mContex is used only
     * to post work to the UI thread.
     */
    class ExecuteTask extends AsyncTask<String, Void, Void> {

        Activity mContex;
        ProgressDialog dialogAsync;

        public ExecuteTask(Activity contex){
            this.mContex = contex;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it after doInBackground returns.
            dialogAsync = ProgressDialog.show(VisualizaPdvsParaRotaDistribuicao.this, "",
                    "Buscando dados...", true, false);
        }

        @Override
        protected Void doInBackground(String... params) {
            try{
                // Only the DAO setup, the view lookups and the user and distribution queries run
                // on the background thread; anything that changes views is posted to the UI thread
                // below.
                iniciaVariaveis();
                // The posted work runs later on the UI thread, so an exception from
                // carregaListaPdv or adicionaEventoBotoes is not caught by the catch below.
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        carregaListaPdv(false);
                        adicionaEventoBotoes();
                    }
                });
            } catch (Exception e) {
                // If the lookups fail, the list and buttons are never set up and only the error
                // toast is posted.
                e.printStackTrace();
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VisualizaPdvsParaRotaDistribuicao.this, "Erro ao carregar dados! Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialogAsync.dismiss();
        }
    }

    public void iniciaVariaveis() {
        conexao = new DetectaConexao(getApplicationContext());
        session = new Session(getApplicationContext());
        pdvDAO = new PdvDAO(getApplicationContext());
        usuarioDAO = new UsuarioDAO(getApplicationContext());
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        buttonSalvarRota = (Button) findViewById(R.id.button_salvar_rota);
        buttonVoltar = (Button) findViewById(R.id.button_voltar);
        buttonMarcarTodos = (Button) findViewById(R.id.button_marcar_todos);
        buttonDesmarcarTodos = (Button) findViewById(R.id.button_desmarcar_todos);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_pdv_rota);
        usuario = usuarioDAO.getById(session.getIdUsuario());
        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
    }

    public void carregaListaPdv(Boolean semDados){
        // With semDados true, pdvBeans keeps whatever it held before and the adapter gets a new
        // empty list instead.
        if(!semDados)
            pdvBeans = pdvDAO.getAllPdvForRota(distribuicao.getDistribuidor().getId());
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new RotaDistribuicaoCustomAdapter(getApplicationContext(), !semDados ? pdvBeans : new ArrayList<PDVBean>());
        mRecyclerView.setAdapter(mAdapter);
        // Cleared after every setup, so each later resume replaces pdvBeans with a new
        // getAllPdvForRota result.
        this.primeiroAcesso = false;
    }

    private void adicionaEventoBotoes(){
        this.buttonMarcarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the flag on every bean in pdvBeans and then asks the current adapter to
                // redraw all rows; nothing is written to the database until save is pressed.
                for(PDVBean pdvBean : pdvBeans){
                    pdvBean.setAtivoNaRotaDistribuicao(true);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        this.buttonDesmarcarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(PDVBean pdvBean : pdvBeans){
                    pdvBean.setAtivoNaRotaDistribuicao(false);
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        this.buttonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.buttonSalvarRota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each non-null bean with an id is reloaded as a PDV, given the bean's flag and
                // updated; beans without an id are skipped, so ids 4, null and 7 lead to two
                // updates.
                for(PDVBean pdvBean : pdvBeans){
                    if(pdvBean != null){
                        try {
                            if(pdvBean.getId() != null){
                                PDV pdv = pdvDAO.getById(pdvBean.getId());
                                pdv.setAtivoNaRotaDistribuicao(pdvBean.getAtivoNaRotaDistribuicao());
                                pdvDAO.update(pdv);
                            }
                        } catch (Exception e) {
                            // A failing PDV shows a toast with its id and the loop moves on to the
                            // rest; the success toast and finish below run either way.
                            Toast.makeText(VisualizaPdvsParaRotaDistribuicao.this, "Erro ao alterar PDV nº: " + pdvBean.getId(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                Toast.makeText(VisualizaPdvsParaRotaDistribuicao.this, "Rota salva com sucesso!", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }
}
