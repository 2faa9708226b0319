/*
 * Shows the distribution history for the active distribution of the logged-in user's distributor,
 * as a list of entries plus a running total. The user is loaded from the id held in Session, and
 * that user's distributor leads to the active distribution. Its entries are queried either by the
 * seal numbering columns or by the certificate numbering columns. A radio group switches between
 * the two views, and each switch re-queries the data, recomputes the total and swaps the list
 * adapter.
 */
package com.quasavel.quasavel.view.distribuicao;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.HistoricoCertificadosAdapter;
import com.quasavel.quasavel.adapter.HistoricoSelosAdapter;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.util.Session;

import java.util.List;

public class DistribuicaoHistoricoActivity extends AppCompatActivity {

    private ListView listView;
    private RadioGroup radioGroupTipoMaterial;
    private RadioButton radioSelo, radioCertificado;
    private TextView totSeloCertDistribuidos;
    public List<LancamentoDistribuicao> lancamentosDistribuicao;
    /**
     * Holds the entries currently shown; each radio switch replaces it with a fresh query result.
     */
    private List<LancamentoDistribuicao> lancamentoDistribuicaoList;

    private Session session;
    private Usuario usuario;
    private Distribuicao distribuicao;

    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private UsuarioDAO usuarioDAO;
    private DistribuicaoDAO distribuicaoDAO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribuicao_historico);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Histórico Distribuição");

        // setaValores must run first, because the listener set in setaEventoBotoes reads the DAO,
        // distribution and views that setaValores assigns.
        setaValores();
        setaEventoBotoes();
    }

    private void setaValores() {
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getApplicationContext());
        usuarioDAO = new UsuarioDAO(getApplicationContext());
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());

        session = new Session(getApplicationContext());
        usuario = usuarioDAO.getById(session.getIdUsuario());
        // The user id in the session must resolve to a user with a parametro, and an active
        // distribution must exist for its distributor, since getId is called on the result below
        // without a check.
        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());

        radioGroupTipoMaterial = (RadioGroup) findViewById(R.id.radio_tipo_material);
        radioSelo = (RadioButton) findViewById(R.id.radio_selos);
        radioCertificado = (RadioButton) findViewById(R.id.radio_certificados);
        listView = (ListView) findViewById(R.id.list_view_distribuicao_historico);
        totSeloCertDistribuidos = (TextView) findViewById(R.id.totSeloCertDistribuidos);

        // The two column names pick which numbering range the DAO reads; this initial load uses
        // the seal columns, matching the seal radio checked below.
        lancamentoDistribuicaoList = lancamentoDistribuicaoDAO.getAllLancamentoByDistribuicaoInfoSeloCertificado(distribuicao.getId(), null, "numeracao_inicial_selos", "numeracao_final_selos");

        // Entries with a null seal quantity are skipped, and an empty list gives 0; for example,
        // quantities 50, null and 30 give a total of 80.
        Integer totalEmSelos = 0;
        for (LancamentoDistribuicao ldt : lancamentoDistribuicaoList) {
            if (ldt.getQuantidadeSelos() != null) {
                totalEmSelos = totalEmSelos + ldt.getQuantidadeSelos();
            }
        }

        totSeloCertDistribuidos.setText("Total selos distribuídos: "+totalEmSelos);

        HistoricoSelosAdapter historicoSelosAdapter = new HistoricoSelosAdapter(DistribuicaoHistoricoActivity.this, lancamentoDistribuicaoList);
        listView.setAdapter(historicoSelosAdapter);
        // Checking the radio here happens before setaEventoBotoes attaches the listener, so this
        // does not fire onCheckedChanged or query a second time.
        radioSelo.setChecked(true);
    }

    private void setaEventoBotoes() {
        radioGroupTipoMaterial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Nothing is cached between switches, so each time seals are selected again the
                // entries are re-read from the DAO and the total is rebuilt.
                if (checkedId == radioSelo.getId()) {
                    lancamentoDistribuicaoList = lancamentoDistribuicaoDAO.getAllLancamentoByDistribuicaoInfoSeloCertificado(distribuicao.getId(), null, "numeracao_inicial_selos", "numeracao_final_selos");

                    Integer totalEmSelos = 0;
                    for (LancamentoDistribuicao ldt : lancamentoDistribuicaoList) {
                        if (ldt.getQuantidadeSelos() != null) {
                            totalEmSelos = totalEmSelos + ldt.getQuantidadeSelos();
                        }
                    }

                    totSeloCertDistribuidos.setText("Total selos distribuídos: "+totalEmSelos);

                    HistoricoSelosAdapter historicoSelosAdapter = new HistoricoSelosAdapter(DistribuicaoHistoricoActivity.this, lancamentoDistribuicaoList);
                    listView.setAdapter(historicoSelosAdapter);
                } else if (checkedId == radioCertificado.getId()) {
                    // Same query as the seal case, but with the certificate numbering columns, and
                    // the list uses the certificate adapter.
                    lancamentoDistribuicaoList = lancamentoDistribuicaoDAO.getAllLancamentoByDistribuicaoInfoSeloCertificado(distribuicao.getId(), null, "numeracao_inicial_certificados", "numeracao_final_certificados");

                    Integer totalEmCertificados = 0;
                    for (LancamentoDistribuicao ldt : lancamentoDistribuicaoList) {
                        // As with seals, null certificate quantities add nothing to the total.
                        if (ldt.getQuantidadeCertificados() != null) {
                            totalEmCertificados = totalEmCertificados + ldt.getQuantidadeCertificados();
                        }
                    }

                    totSeloCertDistribuidos.setText("Total certificados distribuídos: "+totalEmCertificados);

                    HistoricoCertificadosAdapter historicoCertificadosAdapter = new HistoricoCertificadosAdapter(DistribuicaoHistoricoActivity.this, lancamentoDistribuicaoList);
                    listView.setAdapter(historicoCertificadosAdapter);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow closes this screen and returns to the one that started it.
        finish();
        return true;
    }
}
