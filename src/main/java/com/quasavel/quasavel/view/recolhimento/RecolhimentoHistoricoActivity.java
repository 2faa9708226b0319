/*
 * Shows the collection history for the active distribution, filtered by point of sale through a
 * spinner. onCreate calls setaValores first and then setaEventoBotoes. The order matters because
 * the listener uses the spinner, the pdvs list and the distribution that setaValores fills in.
 * Each selection queries the collections for one point of sale, or for all of them, and adds up a
 * seal total from the rows. It then rebinds the list and updates the total label.
 */
package com.quasavel.quasavel.view.recolhimento;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.HistoricoRecolhimentoAdapter;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.util.Session;

import java.util.List;

public class RecolhimentoHistoricoActivity extends AppCompatActivity {

    private Spinner pdvsSpinner;
    private List<String> pdvs;
    private ListView listView;
    private PdvDAO pdvDAO;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    public List<LancamentoDistribuicao> lancamentosDistribuicao;
    private DistribuicaoDAO distribuicaoDAO;
    private Distribuicao distribuicao;
    private Session session;
    private UsuarioDAO usuarioDAO;
    private Usuario usuario;
    /**
     * Rows for the current spinner selection, replaced on every selection.
     */
    private List<LancamentoDistribuicao> lancamentoDistribuicaoList;
    private TextView totSeloCertRecolhidos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recolhimento_historico);

        setTitle("Histórico Recolhimento");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setaValores();
        setaEventoBotoes();
    }

    private void setaValores() {
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getApplicationContext());
        usuarioDAO = new UsuarioDAO(getApplicationContext());
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        pdvDAO = new PdvDAO(getApplicationContext());
        session = new Session(getApplicationContext());
        usuario = usuarioDAO.getById(session.getIdUsuario());
        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
        listView = (ListView) findViewById(R.id.list_view_recolhimento_historico);
        pdvsSpinner = findViewById(R.id.pdvsSpinner);
        totSeloCertRecolhidos = findViewById(R.id.totSeloCertRecolhidos);

        pdvs = pdvDAO.getAllNomePdvByDistribuidor(distribuicao.getDistribuidor().getId());
        pdvs.add(0, "TODOS");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, pdvs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pdvsSpinner.setAdapter(adapter);
    }

    private void setaEventoBotoes() {


        pdvsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!pdvs.get(i).equalsIgnoreCase("TODOS")){
                    // Entries are expected in the form "code - name", and the text before the
                    // first " - " is parsed as the point-of-sale id. For example, "15 - Loja"
                    // gives 15. A non-numeric prefix makes Integer.valueOf throw.
                    String cod = pdvs.get(i).split(" - ")[0];
                    lancamentoDistribuicaoList = lancamentoDistribuicaoDAO.getAllRecolhimentoByDistribuicaoAndPdv(distribuicao.getId(), Integer.valueOf(cod));
                }else {
                    lancamentoDistribuicaoList = lancamentoDistribuicaoDAO.getAllRecolhimentoByDistribuicaoAndPdv(distribuicao.getId(), null);
                }
                // Sums getNumeracaoInicialSelos over the rows and skips nulls; for example, rows
                // with 10, null and 5 give 15. Inside the loop, the variable named distribuicao
                // hides the field of the same name.
                Integer totalSelos = 0;
                for (LancamentoDistribuicao distribuicao : lancamentoDistribuicaoList){
                    if (distribuicao.getNumeracaoInicialSelos() != null )
                        totalSelos += distribuicao.getNumeracaoInicialSelos();
                }
                totSeloCertRecolhidos.setText("Total selos recolhidos: " + totalSelos);
                // A new adapter is built for every selection rather than reusing the previous one.
                HistoricoRecolhimentoAdapter adapter = new HistoricoRecolhimentoAdapter(RecolhimentoHistoricoActivity.this, lancamentoDistribuicaoList);
                listView.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
