/*
 * Shows, as a dialog, the seal-numbering entries handed out to one point of sale under the current
 * user's active distribution. onCreate builds the DAOs and the session from the fragment's
 * context, and onCreateView then uses them. Because onCreate always runs before onCreateView in
 * the fragment lifecycle, the DAOs are ready by the time the query runs. The query chain goes from
 * session user to distributor, then to the active distribution, then to the entries for the given
 * point of sale, which feed the list adapter. The button closes the dialog.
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
import com.quasavel.quasavel.adapter.SelosDialogAdapter;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.util.Session;

import java.util.List;

public class SelosDialogFragment extends DialogFragment {

    private UsuarioDAO usuarioDAO;
    private DistribuicaoDAO distribuicaoDAO;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private Session session;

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
        View view = inflater.inflate(R.layout.fragment_dialog_selo, container, false);
        // The caller must supply "idPdv" as a numeric string in the arguments bundle, for example
        // "12", which becomes 12. A missing or non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        Integer idPDV = Integer.valueOf(getArguments().getString("idPdv"));
        getDialog().setTitle("Selos Distribuídos");
        Usuario usuario = usuarioDAO.getById(session.getIdUsuario());
        // The active distribution is found through the distributor id held in the user's
        // parameters, so only the current distribution's entries are listed.
        Distribuicao distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
        // Passes the distribution id and the point-of-sale id, plus the two seal-numbering column
        // names, so the query returns the rows carrying seal ranges.
        List<LancamentoDistribuicao> lancamentoDistribuicoes = lancamentoDistribuicaoDAO.getAllLancamentoByDistribuicaoInfoSeloCertificado(distribuicao.getId(), idPDV, "numeracao_inicial_selos", "numeracao_final_selos");
        ListView listViewNumeracoes = view.findViewById(R.id.listview_selos_numeracoes);
        SelosDialogAdapter adapterDialog = new SelosDialogAdapter(getActivity(), lancamentoDistribuicoes);
        listViewNumeracoes.setAdapter(adapterDialog);
        Button dismiss = view.findViewById(R.id.dismiss_selo);

        // The button only dismisses the dialog; nothing is saved, because the dialog is read-only.
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
