package com.quasavel.quasavel.view.distribuicao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.CertificadosCustomAdapter;
import com.quasavel.quasavel.adapter.SelosCustomAdapter;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.model.Certificado;
import com.quasavel.quasavel.model.Selo;

import java.util.List;

/**
 * Menu screen: two buttons open the distribution and history screens, and two RecyclerViews list
 * every selo and certificado.
 */
public class DistribuicaoMenuActivity extends AppCompatActivity {

    Button menuButtonDistribuicao, menuButtonHistorico;

    private RecyclerView mRecyclerViewSelos;
    private RecyclerView mRecyclerViewCertificados;
    private RecyclerView.Adapter mAdapterSelos;
    private RecyclerView.Adapter mAdapterCertificados;
    private RecyclerView.LayoutManager mLayoutManagerSelos;
    private RecyclerView.LayoutManager mLayoutManagerCertificados;
    private List<Selo> selos;
    private List<Certificado> certificados;

    private SeloDAO seloDAO;
    private CertificadoDAO certificadoDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribuicao_menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Menu Distribuição");

        seloDAO = new SeloDAO(getApplicationContext());
        certificadoDAO = new CertificadoDAO(getApplicationContext());

        mRecyclerViewSelos = (RecyclerView) findViewById(R.id.list_view_selos);
        mRecyclerViewCertificados = (RecyclerView) findViewById(R.id.list_view_certificados);
        menuButtonDistribuicao = (Button) findViewById(R.id.menu_button_distribuicao);
        menuButtonHistorico = (Button) findViewById(R.id.menu_button_historico);
        // Ao clicar no botão de distribuição...
        menuButtonDistribuicao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vai para a tela de distribuição
                Intent intent = new Intent(getApplicationContext(), VisualizaPdvsParaDistribuicao.class);
                startActivity(intent);
            }
        });

        // Ao clicar no botão de histórico...
        menuButtonHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vai para a tela de histórico da distribuição
                Intent intent = new Intent(getApplicationContext(), DistribuicaoHistoricoActivity.class);
                startActivity(intent);
            }
        });

        // Both lists are filled only here, in onCreate. Coming back from the other screens does
        // not reload them.
        carregaDadosRecyclerViewSelos();
        carregaDadosRecyclerViewCertificados();
    }


    /**
     * Reads every selo from SeloDAO. Each call builds a new layout manager and adapter and
     * replaces the old ones.
     */
    public void carregaDadosRecyclerViewSelos(){
        selos = seloDAO.getAll(); // Carregando todos os selos do banco de dados

        mRecyclerViewSelos.setHasFixedSize(true); // Tamanho do layout fixo pra evitar mudanças de tamanho em runtime
        mLayoutManagerSelos = new LinearLayoutManager(this); // Construtor pra determinar os gerenciadores de layout
        mRecyclerViewSelos.setLayoutManager(mLayoutManagerSelos); // Realiza o setting do gerenciador de layout para o objeto

        // Adapter and Adapter Class(Essa classe a gente cria, oh -> SelosCustomAdapter)
        mAdapterSelos = new SelosCustomAdapter(getApplicationContext(), selos);
        mRecyclerViewSelos.setAdapter(mAdapterSelos);
    }

    /**
     * Same steps as carregaDadosRecyclerViewSelos, but for certificados from CertificadoDAO.
     */
    public void carregaDadosRecyclerViewCertificados(){
        certificados = certificadoDAO.getAll(); // Carregando todos os certificados do banco de dados

        mRecyclerViewCertificados.setHasFixedSize(true); // Tamanho do layout fixo pra evitar mudanças de tamanho em runtime
        mLayoutManagerCertificados = new LinearLayoutManager(this); // Construtor pra determinar os gerenciadores de layout
        mRecyclerViewCertificados.setLayoutManager(mLayoutManagerCertificados); // Realiza o setting do gerenciador de layout para o objeto

        // Adapter and Adapter Class(Essa classe a gente cria, oh -> CertificadosCustomAdapter)
        mAdapterCertificados = new CertificadosCustomAdapter(getApplicationContext(), certificados);
        mRecyclerViewCertificados.setAdapter(mAdapterCertificados);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes the menu to return to the previous screen. Returning true marks the up navigation
        // as handled.
        finish();
        return true;
    }
}
