/*
 * Lets the user choose which points of sale (PDVBean items) belong to the collection route, then
 * saves those choices. On creation, and on each later resume, an ExecuteTask shows a blocking
 * progress dialog. In the background it builds the DAOs and looks up the session user and the
 * user's active Distribuicao. Then, on the UI thread, it loads the list into the RecyclerView and
 * wires the buttons. The mark and unmark buttons change only the ativoNaRotaRecolhimento flag on
 * the in-memory pdvBeans list; only the save button writes each flag back through PdvDAO.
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
import com.quasavel.quasavel.adapter.RotaRecolhimentoCustomAdapter;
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

public class VisualizaPdvsParaRotaRecolhimento extends AppCompatActivity {

    public Button buttonSalvarRota;
    public Button buttonVoltar;
    public Button buttonMarcarTodos;
    public Button buttonDesmarcarTodos;
    private DetectaConexao conexao;
    private PdvDAO pdvDAO;
    private UsuarioDAO usuarioDAO;
    private DistribuicaoDAO distribuicaoDAO;
    private Distribuicao distribuicao;
    private Session session;
    private Usuario usuario;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private List<PDVBean> pdvBeans;
    /**
     * Stays true until carregaListaPdv first runs. onResume runs right after onCreate, so without
     * this flag the list would be loaded twice at startup.
     */
    private Boolean primeiroAcesso = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualiza_pdvs_para_rota_recolhimento);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setTitle("Rota de Recolhimento");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new ExecuteTask(VisualizaPdvsParaRotaRecolhimento.this).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes the whole task runs again, so the list is reread from the database and
        // shows changes made elsewhere.
        if(!this.primeiroAcesso) {
            try {
                new VisualizaPdvsParaRotaRecolhimento.ExecuteTask(VisualizaPdvsParaRotaRecolhimento.this).execute();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Called from ExecuteTask's background thread. The last two lookups fill usuario and
     * distribuicao, and carregaListaPdv and the save button depend on both. It must therefore
     * finish before either of those runs.
     */
    public void iniciaVariaveis(){
        this.conexao = new DetectaConexao(getApplicationContext());
        this.session = new Session(getApplicationContext());
        this.pdvDAO = new PdvDAO(getApplicationContext());
        this.usuarioDAO = new UsuarioDAO(getApplicationContext());
        this.distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        this.buttonSalvarRota = (Button) this.findViewById(R.id.button_salvar_rota);
        this.buttonVoltar = (Button) this.findViewById(R.id.button_voltar);
        this.buttonMarcarTodos = (Button) this.findViewById(R.id.button_marcar_todos_recolhimento);
        this.buttonDesmarcarTodos = (Button) this.findViewById(R.id.button_desmarcar_todos_recolhimento);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view_pdv_rota);
        this.usuario = this.usuarioDAO.getById(this.session.getIdUsuario());
        // The distributor id comes from the user's stored parameters. The resulting distribuicao's
        // distributor is what carregaListaPdv later uses to select the PDVs.
        this.distribuicao = this.distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(this.usuario.getParametro().getIdDistribuidor());
    }

    /**
     * With false, it rereads pdvBeans for the active distribution's distributor. With true, it
     * shows an empty list and leaves pdvBeans untouched. In both cases a fresh layout manager and
     * adapter replace the old ones, and primeiroAcesso becomes false. The only call shown passes
     * false.
     */
    public void carregaListaPdv(Boolean isPrimeiroAcesso){
        if(!isPrimeiroAcesso) {
            this.pdvBeans = this.pdvDAO.getAllPdvForRota(this.distribuicao.getDistribuidor().getId());
        }
        // Usar esse codigo abaixo apenas quando a lista de elementos nunca for alterada, ganhando perfomance pois não recalcula o tamanho.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(layoutManager);
        this.adapter = new RotaRecolhimentoCustomAdapter(getApplicationContext(), !isPrimeiroAcesso?this.pdvBeans: new ArrayList<>());
        this.recyclerView.setAdapter(adapter);
        this.primeiroAcesso = Boolean.FALSE;
    }

    /**
     * setOnClickListener replaces any earlier listener, so the call repeated on each resume does
     * not stack handlers.
     */
    private void adicionaEventoBotoes(){
        this.buttonMarcarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the pdvBeans field at click time, so after a reload it changes the current
                // list. The adapter is then told to redraw every row.
                for(PDVBean pdvBean : pdvBeans){
                    pdvBean.setAtivoNaRotaRecolhimento(true);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        this.buttonDesmarcarTodos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(PDVBean pdvBean : pdvBeans){
                    pdvBean.setAtivoNaRotaRecolhimento(false);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        this.buttonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // For each non-null bean that has an id, it fetches the stored PDV, copies only the route
        // flag and updates the PDV. A failure on one PDV shows a toast with that id and the loop
        // moves on to the next. The success toast and finish() follow once the loop ends.
        this.buttonSalvarRota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PDV pdv;
                for(PDVBean pdvBean : pdvBeans){
                    if(pdvBean != null){
                        try{
                            if(pdvBean.getId() != null){
                                pdv = pdvDAO.getById(pdvBean.getId());
                                pdv.setAtivoNaRotaRecolhimento(pdvBean.getAtivoNaRotaRecolhimento());
                                pdvDAO.update(pdv);
                            }
                        }catch (Exception e){
                            Toast.makeText(VisualizaPdvsParaRotaRecolhimento.this, "Erro ao alterar PDV nº: "+pdvBean.getId(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                Toast.makeText(VisualizaPdvsParaRotaRecolhimento.this, "Rota salva com sucesso!", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Wraps the load so the database work runs off the main thread. Meanwhile a non-cancelable
     * dialog blocks the screen from onPreExecute until onPostExecute.
     */
    class ExecuteTask extends AsyncTask<String, Void, Void> {

        ProgressDialog dialogAsync;

        Activity mContex;

        public ExecuteTask(Activity context) {
            this.mContex = context;
        }

        @Override
        protected void onPreExecute() {
            this.dialogAsync = ProgressDialog.show(VisualizaPdvsParaRotaRecolhimento.this, "", "Buscando dados...", true, false);
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // Database lookups stay on this worker thread. The view changes are posted with
                // runOnUiThread because Android lets only the UI thread touch views.
                VisualizaPdvsParaRotaRecolhimento.this.iniciaVariaveis();
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VisualizaPdvsParaRotaRecolhimento.this.carregaListaPdv(Boolean.FALSE);
                        VisualizaPdvsParaRotaRecolhimento.this.adicionaEventoBotoes();
                    }
                });
            } catch (Exception e) {
                // On any failure the user sees the message in a toast, and onPostExecute still
                // dismisses the dialog.
                e.printStackTrace();
                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(VisualizaPdvsParaRotaRecolhimento.this, "Erro ao carregar dados! Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            this.dialogAsync.dismiss();
        }
    }

}
