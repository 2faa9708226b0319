/*
 * Lists the PDVs of the active distribution for the distributor tied to the session's user, with a
 * count of those that already have recolhimento entries. onCreate builds the DAOs, finds the
 * views, looks up the user and that distribution, attaches the name filter and then loads the full
 * list. The filter and every reload read the distribuicao stored at that point. Each load or
 * keystroke replaces pdvBeans, builds a new PdvRecolhimentoCustomAdapter on it and recounts the
 * total. onResume repeats the full load once primeiroAcesso has been cleared.
 */
package com.quasavel.quasavel.view.recolhimento;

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
import com.quasavel.quasavel.adapter.PdvRecolhimentoCustomAdapter;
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

public class VisualizaPdvsParaRecolhimento extends AppCompatActivity{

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
     * Starts true and is cleared by carregaListaPdv, so onResume reloads only after a first load
     * has run.
     */
    private Boolean primeiroAcesso = true;
    private TextView textViewFilterPdvRecolhimento;
    private TextView totalPdvs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualiza_pdvs_para_recolhimento);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setTitle("Recolhimento");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Order matters: iniciaVariaveis must run first because the filter listener and
        // carregaListaPdv both read the DAOs, views and distribuicao it sets.
        this.iniciaVariaveis();
        this.setaEventoBotoes();
        try {
            // If the load throws, the message is shown and the list is rebuilt with semDados true,
            // which gives the adapter an empty list without querying again.
            this.carregaListaPdv(false);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            this.carregaListaPdv(true);
        }
    }

    /**
     * Queries the user by the session id, then the active distribution for that user's
     * distributor; if getById returns null the last line throws, and onCreate does not catch it
     * because this call sits outside its try.
     */
    public void iniciaVariaveis() {
        conexao = new DetectaConexao(getApplicationContext());
        session = new Session(getApplicationContext());
        pdvDAO = new PdvDAO(getApplicationContext());
        usuarioDAO = new UsuarioDAO(getApplicationContext());
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        mRecyclerView = (RecyclerView) findViewById(R.id.list_view_pdv_recolhimento);
        textViewFilterPdvRecolhimento = (TextView) findViewById(R.id.text_view_filter_pdv_recolhimento);
        totalPdvs = (TextView) findViewById(R.id.total_pdvs_recolhidos);
        this.usuario = usuarioDAO.getById(session.getIdUsuario());
        this.distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
    }

    private void setaEventoBotoes() {
        textViewFilterPdvRecolhimento.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reset on each change; both branches count the PDVs in the newly loaded list
                // whose recolhimento entry count is non-null and above zero, so counts 2, null and
                // 0 give a total of 1.
                Integer quantidadePdvsBaixados = 0;
                // Non-empty text narrows the query by name within the same distributor and
                // distribution, so the total below covers only matching PDVs; a null s leaves the
                // list and the total unchanged.
                if (s != null && (s.length() > 0)) {
                    pdvBeans = pdvDAO.getAllPdvForRecolhimentoByName(distribuicao.getDistribuidor().getId(), distribuicao.getId(), s.toString());
                    // A new adapter is built on each keystroke rather than refilling the old one,
                    // so the RecyclerView shows the list the query just returned.
                    mAdapter = new PdvRecolhimentoCustomAdapter(getApplicationContext(), pdvBeans, distribuicao, VisualizaPdvsParaRecolhimento.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    for(PDVBean pdvBean : pdvBeans){
                        if(pdvBean != null){
                            if(pdvBean.getQtdLancamentosRecolhimentos() != null && pdvBean.getQtdLancamentosRecolhimentos() > 0){
                                quantidadePdvsBaixados++;
                            }
                        }
                    }
                    totalPdvs.setText("Total de PDV's com recolhimento: " + quantidadePdvsBaixados);
                } else if (s != null && (s.length() == 0)){
                    pdvBeans = pdvDAO.getAllPdvForRecolhimento(distribuicao.getDistribuidor().getId(), distribuicao.getId());
                    mAdapter = new PdvRecolhimentoCustomAdapter(getApplicationContext(), pdvBeans, distribuicao, VisualizaPdvsParaRecolhimento.this);
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                    for(PDVBean pdvBean : pdvBeans){
                        if(pdvBean != null){
                            if(pdvBean.getQtdLancamentosRecolhimentos() != null && pdvBean.getQtdLancamentosRecolhimentos() > 0){
                                quantidadePdvsBaixados++;
                            }
                        }
                    }
                    totalPdvs.setText("Total de PDV's com recolhimento: " + quantidadePdvsBaixados);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * semDados true shows an empty list without running the query, so the total is 0.
     */
    public void carregaListaPdv(Boolean semDados){
        Integer quantidadePdvsBaixados = 0;
        // On a real load the filter is emptied first, so the full list below does not sit under a
        // leftover name; with semDados the typed text is left as it is.
        if (!semDados) textViewFilterPdvRecolhimento.setText("");
        pdvBeans = semDados ? new ArrayList<PDVBean>() : pdvDAO.getAllPdvForRecolhimento(distribuicao.getDistribuidor().getId(), distribuicao.getId());
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PdvRecolhimentoCustomAdapter(getApplicationContext(), pdvBeans, distribuicao, this);
        mRecyclerView.setAdapter(mAdapter);
        // Cleared on every call that gets this far, including the empty fallback with semDados, so
        // onResume reloads from then on.
        this.primeiroAcesso = false;
        for(PDVBean pdvBean : pdvBeans){
            if(pdvBean != null){
                if(pdvBean.getQtdLancamentosRecolhimentos() != null && pdvBean.getQtdLancamentosRecolhimentos() > 0){
                    quantidadePdvsBaixados++;
                }
            }
        }
        totalPdvs.setText("Total de PDV's com recolhimento: " + quantidadePdvsBaixados);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume after the first load repeats the full query, so returning from another
        // screen shows counts read again from the DAO; a failing query falls back to an empty list
        // as in onCreate.
        if(!this.primeiroAcesso){
            try {
                this.carregaListaPdv(false);
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                this.carregaListaPdv(true);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
