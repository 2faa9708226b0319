/*
 * Dialog titled for collection deletion that lists one PDV's collection entries with their seal
 * numbering from the logged-in user's active distribution. onCreate prepares the DAOs, and
 * onCreateView resolves the active distribution, runs the collection query and shows the result
 * through DelecaoRecolhimentoDialogAdapter.
 */
package com.quasavel.quasavel.view.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.DelecaoRecolhimentoDialogAdapter;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.util.Session;

import java.util.List;

public class DelecaoRecolhimentoDialogFragment extends DialogFragment {

    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private UsuarioDAO usuarioDAO;
    private DistribuicaoDAO distribuicaoDAO;
    private Session session;

    /**
     * DAOs are built in onCreate so they exist when onCreateView runs, which comes later in the
     * fragment lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getContext());
        usuarioDAO = new UsuarioDAO(getContext());
        distribuicaoDAO = new DistribuicaoDAO(getContext());
        session = new Session(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_delecao_recolhimento, container, false);
        // Parses the "idPdv" String argument. Without arguments, without that key or with a
        // non-numeric value, this throws and no view is returned.
        Integer idPdv = Integer.valueOf(getArguments().getString("idPdv"));
        getDialog().setTitle("Deleção Recolhimento");

        Usuario usuario = usuarioDAO.getById(session.getIdUsuario());
        Distribuicao distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
        // Unlike the distribution deletion dialog, this calls the collection query, passing the
        // seal start and end numbering names for this distribution and PDV.
        List<LancamentoDistribuicao> lancamentoDistribuicaoDelecao = lancamentoDistribuicaoDAO.getAllLancamentoRecolhimentoForInfoSeloCertificado(distribuicao.getId(), idPdv,"numeracao_inicial_selos", "numeracao_final_selos");

        ListView list = (ListView)view.findViewById(R.id.listview_lancamentos_delecao_numeracoes_recolhimento);

        DelecaoRecolhimentoDialogAdapter adapter = new DelecaoRecolhimentoDialogAdapter(getActivity(), lancamentoDistribuicaoDelecao);
        list.setAdapter(adapter);

        Button btnDismiss = (Button)view.findViewById(R.id.dismiss_delecao_recolhimento);
        // Dismisses the dialog without touching any data.
        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }

        });

        return view;
    }
}
