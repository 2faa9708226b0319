/*
 * Lists the points of sale belonging to the distributor behind the current user's distribution,
 * with a live filter by trade name. onCreate resolves the chain from session user to distribution,
 * using the id in the user's parameters, and then to the distributor id. It loads every point of
 * sale for that distributor, shows the count and binds the adapter. A text watcher reruns the
 * query on each edit and replaces both the adapter and the count. All setup runs inside one try
 * block, and any exception's message is shown as a toast.
 */
package com.quasavel.quasavel.view.pdv;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.PdvCustomAdapter;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.Session;

import java.util.ArrayList;
import java.util.List;

public class VisualizarTodosPdvs extends AppCompatActivity {

    ListView lv;
    TextView totalPdvs;
    /**
     * Holds the list currently on screen; each filter change replaces it.
     */
    List<PDV> pdvs;
    PdvCustomAdapter pdvCustomAdapter;
    Session session;
    private PdvDAO pdvDAO;
    private DistribuicaoDAO distribuicaoDAO;
    private TextView textViewFilterPdv;
    DetectaConexao conexao;
    private UsuarioDAO usuarioDAO;
    Usuario usuario;
    Distribuicao distribuicao;
    ExpandableListView  expLv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_visualizar_todos_pdvs);

            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setTitle("Lista de PDV's");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            totalPdvs = (TextView) findViewById(R.id.total_pdvs);
            textViewFilterPdv = (TextView) findViewById(R.id.text_view_filter);
            conexao = new DetectaConexao(getApplicationContext());

            session = new Session(getApplicationContext());
            pdvDAO = new PdvDAO(getApplicationContext());
            usuarioDAO = new UsuarioDAO(getApplicationContext());
            distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
            usuario = usuarioDAO.getById(session.getIdUsuario());
            // Looks the distribution up by the "id_distribuicao" column and takes the first
            // result. If nothing matches, next() throws NoSuchElementException, which the catch
            // below turns into a toast.
            distribuicao = distribuicaoDAO.getValor("id_distribuicao", usuario.getParametro().getIdDistribuicao()).iterator().next();
            pdvs = pdvDAO.getAllPdvByDistribuidor(distribuicao.getDistribuidor().getId().toString());
            // A null from the DAO becomes an empty list, so size() and the adapter still work and
            // the count reads "Total de PDV's: 0".
            pdvs = pdvs == null ? new ArrayList<PDV>() : pdvs;
            totalPdvs.setText("Total de PDV's: " + String.valueOf(pdvs.size()));
            lv = (ListView) findViewById(R.id.list_view_pdv);
            pdvCustomAdapter = new PdvCustomAdapter(VisualizarTodosPdvs.this, pdvs);

            lv.setAdapter(pdvCustomAdapter);

            textViewFilterPdv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Non-empty text filters by trade name. Clearing the field, so the text has
                    // length 0, reloads the full distributor list instead of querying with an
                    // empty name.
                    if (charSequence != null && charSequence.length() > 0) {
                        pdvs = pdvDAO.getAllPdvByDistribuidorAndByNameFantasia(distribuicao.getDistribuidor().getId().toString(), charSequence.toString());
                        // Each edit builds a new adapter over the new list and sets it on the
                        // ListView, then rewrites the count from the same list so the label
                        // matches the rows shown.
                        pdvCustomAdapter = new PdvCustomAdapter(VisualizarTodosPdvs.this, pdvs);
                        lv.setAdapter(pdvCustomAdapter);
                        pdvCustomAdapter.notifyDataSetChanged();
                        totalPdvs.setText("Total de PDV's: " + String.valueOf(pdvs.size()));
                    } else if (charSequence != null && charSequence.length() == 0) {
                        pdvs = pdvDAO.getAllPdvByDistribuidor(distribuicao.getDistribuidor().getId().toString());
                        pdvCustomAdapter = new PdvCustomAdapter(VisualizarTodosPdvs.this, pdvs);
                        lv.setAdapter(pdvCustomAdapter);
                        pdvCustomAdapter.notifyDataSetChanged();
                        totalPdvs.setText("Total de PDV's: " + String.valueOf(pdvs.size()));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception erro) {
            // A failure anywhere in setup, for example no matching distribution, leaves the screen
            // with whatever was bound before the exception and shows only the exception message.
            Toast.makeText(getApplicationContext(), erro.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
