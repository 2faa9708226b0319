/*
 * Lists the PDVs of the logged-in user's active distribution and shows how many of them have at
 * least one distribution entry. onCreate builds the DAOs, loads the user and active distribution
 * once, registers the filter watcher and then fills the list through carregaListaPdv.
 * carregaListaPdv also clears primeiroAcesso, and from then on onResume and window focus changes
 * reload the list. Each reload or filter change replaces the adapter with a new one over a fresh
 * query result, and the total label is recounted from that same result. A loading failure shows a
 * Toast and falls back to an empty list.
 */
package com.quasavel.quasavel.view.distribuicao;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.PdvDistribuicaoCustomAdapter;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.bean.PDVBean;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.Session;

import java.util.ArrayList;
import java.util.List;

public class VisualizaPdvsParaDistribuicao extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private PdvDAO pdvDAO;
    private List<PDVBean> pdvBeans;
    private DetectaConexao conexao;
    private DistribuicaoDAO distribuicaoDAO;
    private Distribuicao distribuicao;
    private Session session;
    private UsuarioDAO usuarioDAO;
    private Usuario usuario;
    private TextView textViewFilterPdvDistribuicao;
    /**
     * Starts true and is set false only at the end of carregaListaPdv; while it is true, onResume
     * and onWindowFocusChanged skip reloading. onCreate already calls carregaListaPdv, so the flag
     * is false by the first onResume, and the list loads again there.
     */
    private Boolean primeiroAcesso = true;
    private TextView totalPdvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualiza_pdvs_para_distribuicao);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.setTitle("Distribuição");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before setaEventoBotoes and carregaListaPdv, which use the views and the
        // distribuicao set here. It sits outside the try, so a failure here does not become a
        // Toast.
        iniciaVariaveis();

        setaEventoBotoes();

        // On failure the message is shown and the list is shown empty, without querying again.
        try{
            carregaListaPdv(false);
        }catch (Exception e){
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            carregaListaPdv(true);
        }

    }

    /**
     * Reads the session's user and that user's distributor's active distribution only here, and
     * only onCreate calls this. Every later query on this screen uses that distribuicao's
     * distributor id and id, so a different active distribution is not picked up while this screen
     * lives.
     */
    public void iniciaVariaveis() {
        this.conexao = new DetectaConexao(getApplicationContext());
        this.session = new Session(getApplicationContext());
        this.pdvDAO = new PdvDAO(getApplicationContext());
        this.usuarioDAO = new UsuarioDAO(getApplicationContext());
        this.distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        this.mRecyclerView = (RecyclerView) findViewById(R.id.list_view_pdv_distribuicao);
        this.totalPdvs = (TextView) findViewById(R.id.total_pdvs_distribuidos);
        this.textViewFilterPdvDistribuicao = (TextView) this.findViewById(R.id.text_view_filter_pdv_distribuicao);

        this.usuario = usuarioDAO.getById(session.getIdUsuario());
        this.distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());

    }

    private void setaEventoBotoes() {

        // Each text change runs a fresh query and installs a new adapter instead of filtering the
        // current list. Non-empty text queries PDVs by name, empty text reloads the full list, and
        // null text changes nothing.
        textViewFilterPdvDistribuicao.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence texto, int arg1, int arg2, int arg3) {
                Integer total = 0;

                if (texto != null && texto.length() > 0) {
                    pdvBeans = pdvDAO.getAllPdvForDistribuicaoByName(distribuicao.getDistribuidor().getId(), distribuicao.getId(), texto.toString());

                    mAdapter = new PdvDistribuicaoCustomAdapter(getApplicationContext(), pdvBeans, VisualizaPdvsParaDistribuicao.this);
                    mRecyclerView.setAdapter(mAdapter);

                    mAdapter.notifyDataSetChanged();

                    // Counts only PDVs whose entry count is non-null and above zero, and skips
                    // null elements. For counts 2, 0 and null the label shows 1.
                    for(PDVBean pdv : pdvBeans){

                        if(pdv != null){
                            if(pdv.getQtdLancamentosDistribuicao() != null &&  pdv.getQtdLancamentosDistribuicao() > 0){
                                total++;
                            }
                        }

                    }

                    totalPdvs.setText("Total de PDV's com distribuição: "+total);
                } else {
                    if (texto != null && texto.length() == 0) {
                        pdvBeans = pdvDAO.getAllPdvForDistribuicao(distribuicao.getDistribuidor().getId(), distribuicao.getId());
                        mAdapter = new PdvDistribuicaoCustomAdapter(getApplicationContext(), pdvBeans, VisualizaPdvsParaDistribuicao.this);
                        mRecyclerView.setAdapter(mAdapter);

                        mAdapter.notifyDataSetChanged();

                        for(PDVBean pdv : pdvBeans){

                            if(pdv != null){
                                if(pdv.getQtdLancamentosDistribuicao() != null &&  pdv.getQtdLancamentosDistribuicao() > 0){
                                    total++;
                                }
                            }

                        }

                        totalPdvs.setText("Total de PDV's com distribuição: "+total);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence texto, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

    }

    /**
     * With listaVazia true the list shows empty and nothing is queried, so the total is 0.
     * Otherwise clearing the filter text fires the TextWatcher's empty branch, which runs the full
     * query before this method runs its own.
     */
    public void carregaListaPdv(Boolean listaVazia){
        Integer total = 0;
        // Skipped in the empty fallback, so the watcher's empty-text branch does not rerun the
        // query that just failed.
        if (!listaVazia) textViewFilterPdvDistribuicao.setText("");
        pdvBeans = listaVazia ? new ArrayList<PDVBean>() : pdvDAO.getAllPdvForDistribuicao(distribuicao.getDistribuidor().getId(), distribuicao.getId());

        //flag para melhorar desempenho para tamanho fixo de recyclerview
        mRecyclerView.setHasFixedSize(true);

        //Utilizando um gerenciador linear para a Linear Layout
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //especificando um adapter
        mAdapter = new PdvDistribuicaoCustomAdapter(getApplicationContext(), pdvBeans, this);
        mRecyclerView.setAdapter(mAdapter);

        // Same counting rule as the watcher, so an empty fallback list gives a total of 0.
        for(PDVBean pdv : pdvBeans){

            if(pdv != null){
                if(pdv.getQtdLancamentosDistribuicao() != null &&  pdv.getQtdLancamentosDistribuicao() > 0){
                    total++;
                }
            }

        }

        totalPdvs.setText("Total de PDV's com distribuição: "+total);

        // Set last, so an exception above leaves it unchanged; the fallback call with true is the
        // one that then clears it.
        primeiroAcesso = false;

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Reloads with the filter cleared each time the activity resumes. Coming back from another
        // screen therefore shows fresh counts and drops any typed filter.
        if(primeiroAcesso == false){
            try{
                carregaListaPdv(false);
            }catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                carregaListaPdv(true);
            }
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


        if(primeiroAcesso == false){
            try{
                carregaListaPdv(false);
            }catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                carregaListaPdv(true);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only finishes this activity and returns to whatever started it.
        finish();
        return true;
    }



}
