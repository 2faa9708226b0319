/*
 * Starts the app's sync jobs from a host activity, each under a new progress dialog. Every public
 * method first shows a non-cancellable horizontal progress dialog through runOnUiThread and stores
 * it in the dialog field. It then builds one or more sync objects with the activity, that dialog,
 * the user and the distribution, sets their finishing flags and calls iniciaSincronismo. The
 * general sync starts six such objects; the other methods start a single one, and the lancamentos
 * ones are scoped to a given PDV.
 */
package com.quasavel.quasavel.sync;

import android.app.Activity;
import android.app.ProgressDialog;

import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;

/**
 * Holds the activity, user and distribution once, so every sync started here shares them, while
 * the dialog field is replaced on each call.
 */
public class TaskManager {

    Activity mContex = null;

    /**
     * Replaced by a new dialog at the start of every public method, so each sync object gets the
     * value the field holds when that object is constructed.
     */
    ProgressDialog dialog = null;

    Usuario usuario = null;

    Distribuicao distribuicao = null;

    PdvDAO pdvDAO = null;

    ArquivoDAO arquivoDAO = null;

    EnderecoDAO enderecoDAO = null;

    /**
     * The activity is also the context for the three DAOs built here, and it must not be null
     * because every public method calls runOnUiThread on it.
     */
    public TaskManager(Activity mContex, ProgressDialog dialog, Usuario usuario, Distribuicao distribuicao) {
        this.mContex = mContex;
        this.dialog = dialog;
        this.usuario = usuario;
        this.distribuicao = distribuicao;
        pdvDAO = new PdvDAO(this.mContex);
        arquivoDAO = new ArquivoDAO(this.mContex);
        enderecoDAO = new EnderecoDAO(this.mContex);
    }

    public void iniciaSincronismoGeral() {
        // runOnUiThread runs the Runnable at once when called on the UI thread and queues it
        // otherwise, and the sync objects below are built with whatever the dialog field holds at
        // that moment.
        mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo Geral");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        // The steps are started in this order and all share the same dialog; setFinalizaContexto
        // is false for all six, and setFinalizaDialogo is false for every step but the last.
        PdvSyncEmLote pdvSync = new PdvSyncEmLote(mContex, dialog, usuario, distribuicao);
        pdvSync.setFinalizaDialogo(false);
        pdvSync.setFinalizaContexto(false);
        pdvSync.iniciaSincronismo();

        MetaSync metaSync = new MetaSync(mContex, dialog, usuario, distribuicao);
        metaSync.setFinalizaDialogo(false);
        metaSync.setFinalizaContexto(false);
        metaSync.iniciaSincronismo();

        CertificadoSync certificadoSync = new CertificadoSync(mContex, dialog, usuario, distribuicao);
        certificadoSync.setFinalizaDialogo(false);
        certificadoSync.setFinalizaContexto(false);
        certificadoSync.iniciaSincronismo();

        SeloSync seloSync = new SeloSync(mContex, dialog, usuario, distribuicao);
        seloSync.setFinalizaDialogo(false);
        seloSync.setFinalizaContexto(false);
        seloSync.iniciaSincronismo();

        // Passes a null PDV, unlike the per-PDV methods below, and sets setRecriaContexto to true,
        // as the localization step also does.
        LancamentosDistribuicaoSyncEmLote lancamentosDistribuicaoSync = new LancamentosDistribuicaoSyncEmLote(mContex, dialog, usuario, distribuicao, null);
        lancamentosDistribuicaoSync.setFinalizaDialogo(false);
        lancamentosDistribuicaoSync.setFinalizaContexto(false);
        lancamentosDistribuicaoSync.setRecriaContexto(true);
        lancamentosDistribuicaoSync.iniciaSincronismo();

        LocalizacaoSync localizacaoSync = new LocalizacaoSync(mContex, dialog, usuario, distribuicao);
        // Only this last step of the general run gets true for setFinalizaDialogo.
        localizacaoSync.setFinalizaDialogo(true);
        localizacaoSync.setFinalizaContexto(false);
        localizacaoSync.setRecriaContexto(true);
        localizacaoSync.iniciaSincronismo();

    }

    public void iniciaSincronismoPdvs() {
        mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo de PDV");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        // Unlike in the general run, both flags are true here, since this is the only step
        // started.
        PdvSyncEmLote pdvSync = new PdvSyncEmLote(mContex, dialog, usuario, distribuicao);
        pdvSync.setFinalizaDialogo(true);
        pdvSync.setFinalizaContexto(true);
        pdvSync.iniciaSincronismo();
    }

    public void iniciaSincronismoLancamentos(PDV pdv) {
        mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo de Lançamentos");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        // Scoped to the given PDV, with setRecriaContexto false, unlike in the general run.
        LancamentosDistribuicaoSyncEmLote lancamentosDistribuicaoSync = new LancamentosDistribuicaoSyncEmLote(mContex, dialog, usuario, distribuicao, pdv);
        lancamentosDistribuicaoSync.setFinalizaDialogo(true);
        lancamentosDistribuicaoSync.setFinalizaContexto(true);
        lancamentosDistribuicaoSync.setRecriaContexto(false);
        lancamentosDistribuicaoSync.iniciaSincronismo();
    }

    /**
     * Same as iniciaSincronismoLancamentos except that setFinalizaContexto is given false.
     */
    public void iniciaSincronismoLancamentosSemFinalizarContexto(PDV pdv) {
        mContex.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(mContex);
                dialog.setTitle("Sincronismo de Lançamentos");
                dialog.setMessage("\nIniciando");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        LancamentosDistribuicaoSyncEmLote lancamentosDistribuicaoSync = new LancamentosDistribuicaoSyncEmLote(mContex, dialog, usuario, distribuicao, pdv);
        lancamentosDistribuicaoSync.setFinalizaDialogo(true);
        lancamentosDistribuicaoSync.setFinalizaContexto(false);
        lancamentosDistribuicaoSync.setRecriaContexto(false);
        lancamentosDistribuicaoSync.iniciaSincronismo();
    }
}
