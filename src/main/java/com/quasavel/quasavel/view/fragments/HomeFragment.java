/*
 * Home screen showing two counts: PDVs not yet synchronized for the user's distributor, and
 * entries not yet synchronized for the active distribution. Once the view exists, an AsyncTask
 * shows a blocking progress dialog, runs the DAO lookups off the main thread, posts both counts to
 * their TextViews and then closes the dialog. If any lookup fails, a Toast is shown and the
 * TextViews keep whatever the layout gives them.
 */
package com.quasavel.quasavel.view.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.DistribuidorDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.util.Session;

public class HomeFragment extends Fragment {

    private LinearLayout cadData;
    private PdvDAO pdvDAO;
    private DistribuicaoDAO distribuicaoDAO;
    private Distribuicao distribuicao;
    private DistribuidorDAO distribuidorDAO;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private TextView totalPdvsNaoSincronizados;
    private TextView totalLancamentosNaoSincronizados;
    private Session session;
    private UsuarioDAO usuarioDAO;
    private Usuario usuario;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Started here, not in onCreateView, so the view handed to the task is already created and
        // its TextViews can be found. A new task runs each time the view is recreated.
        new ExecuteTask(view, getActivity()).execute();
    }

    /**
     * An inner class so doInBackground can fill the fragment's DAO and model fields and call
     * getActivity(); the String parameters are never read.
     */
    class ExecuteTask extends AsyncTask<String, Void, Void> {

        /**
         * Set in onPreExecute and canceled in onPostExecute. Both run on the main thread, so
         * runOnUiThread there executes at once, and dialog is assigned before the background work
         * starts.
         */
        ProgressDialog dialog;
        View view;
        Activity mContex;

        public ExecuteTask(View view, Activity context) {
            this.view = view;
            this.mContex = context;
        }

        @Override
        protected void onPreExecute() {
            try {
                (mContex).runOnUiThread(new Runnable() {
                    public void run() {
                        // Indeterminate and not cancelable, so the user cannot dismiss it while
                        // the counts load.
                        dialog = ProgressDialog.show(mContex, "", "Buscando dados...", true, false);
                    }
                });
            } catch(Exception e) {
                Toast.makeText(view.getContext(), "Erro ao abrir caixa de diálogo!\n Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {

                // The DAOs are built on the worker thread, so their setup and the queries below
                // stay off the main thread.
                pdvDAO = new PdvDAO(getActivity().getApplicationContext());
                distribuicaoDAO = new DistribuicaoDAO(getActivity().getApplicationContext());
                distribuidorDAO = new DistribuidorDAO(getActivity().getApplicationContext());
                lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getActivity().getApplicationContext());
                usuarioDAO = new UsuarioDAO(getActivity().getApplicationContext());
                session = new Session(getActivity().getApplicationContext());

                usuario = usuarioDAO.getById(session.getIdUsuario());

                distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
                // The distributor id goes in as a String, while the entry count takes the
                // distribution id unchanged.
                final Integer qtdPdvs = pdvDAO.getAllPdvNaoSincronizadoCount(distribuicao.getDistribuidor().getId().toString());
                final Integer qtdLac = lancamentoDistribuicaoDAO.getAllLancamentoNaoSincronizadoCount(distribuicao.getId());
                // Views may only be changed on the main thread, so the updates are posted there.
                // The counts are final locals so the Runnable can capture them.
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        totalPdvsNaoSincronizados = (TextView) view.findViewById(R.id.totalPdvsNaoSincronizados);
                        totalPdvsNaoSincronizados.setText(qtdPdvs.toString());

                        totalLancamentosNaoSincronizados = (TextView) view.findViewById(R.id.totalLancamentosNaoSincronizados);
                        totalLancamentosNaoSincronizados.setText(qtdLac.toString());

                    }

                });

            } catch(final Exception e) {
                // Catches a failure anywhere in the chain above, including a null user or
                // distribution, and posts the Toast to the main thread. doInBackground still
                // returns normally, so onPostExecute closes the dialog.
                mContex.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(view.getContext(), "Erro ao buscar dados resumidos!\n Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            //finish process dialog
            try {
                (mContex).runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs whether the lookups succeeded or failed.
                        dialog.cancel();
                    }
                });
            } catch(Exception e) {
                Toast.makeText(view.getContext(), "Erro ao fechar caixa de diálogo! Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

    }

}
