/*
 * Supplies a list widget with rows that show a seal number range and a PDV name for each
 * LancamentoDistribuicao entry. New rows are inflated only when no recycled view comes in. Their
 * TextViews and layout are found once and kept in a ViewHolder set as the row's tag, which later
 * calls read back. Every bind writes the initial and final seal numbers and the upper-cased PDV
 * name, then gives the row container a list_shape background while keeping its padding.
 */
package com.quasavel.quasavel.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.PDV;

import java.util.List;

public class HistoricoSelosAdapter extends BaseAdapter {

    Activity activity;
    /**
     * getCount and getView read this list live, so edits to it appear on the widget's next layout
     * pass.
     */
    public List<LancamentoDistribuicao> lancamentosDistribuicao;

    public HistoricoSelosAdapter(Activity activity, List<LancamentoDistribuicao> lancamentosDistribuicao) {
        this.activity = activity;
        this.lancamentosDistribuicao = lancamentosDistribuicao;
    }

    @Override
    public int getCount() {
        return lancamentosDistribuicao.size();
    }

    @Override
    public Object getItem(int position) {
        return lancamentosDistribuicao.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so ids are not stable across inserts or removals.
        return position;
    }

    private class ViewHolder {

        TextView noInicialSelo;
        TextView noFinalSelo;
        TextView nomePdvHistoricoSelo;
        RelativeLayout conteudoItemListaSelosHistorico;
    }

    /**
     * Keeps the caller's padding: the four values are captured before setBackground, which may
     * apply the drawable's padding, and restored after it.
     */
    public static void setViewBackgroundWithoutResettingPadding(final View view, final Drawable background) {
        final int paddingBottom = view.getPaddingBottom(), paddingLeft = view.getPaddingLeft();
        final int paddingRight = view.getPaddingRight(), paddingTop = view.getPaddingTop();


        view.setBackground(background);


        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        LancamentoDistribuicao lancamentoDistribuicao = lancamentosDistribuicao.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            // Runs only when nothing is recycled, so the findViewById lookups below happen once
            // per row, not once per bind.
            convertView = layoutInflater.inflate(R.layout.recycler_view_historico_selos_row, null);
            viewHolder = new ViewHolder();
            viewHolder.noInicialSelo = (TextView) convertView.findViewById(R.id.noInicialSeloHistorico);
            viewHolder.noFinalSelo = (TextView) convertView.findViewById(R.id.noFinalSeloHistorico);
            viewHolder.nomePdvHistoricoSelo = (TextView) convertView.findViewById(R.id.nomePdvHistoricoSelo);
            viewHolder.conteudoItemListaSelosHistorico = (RelativeLayout) convertView.findViewById(R.id.conteudo_item_lista_selos_historico);
            // Stores the holder so the else branch can cast the tag back on reuse.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An entry without selos has no numbers and shows them empty.
        viewHolder.noInicialSelo.setText(lancamentoDistribuicao.getNumeracaoInicialSelos() != null ? lancamentoDistribuicao.getNumeracaoInicialSelos().toString() : "");
        // Each number is checked for null on its own, so a start without an end shows only the
        // start.
        viewHolder.noFinalSelo.setText(lancamentoDistribuicao.getNumeracaoFinalSelos() != null ? lancamentoDistribuicao.getNumeracaoFinalSelos().toString() : "");

        // A missing PDV or a null nome fantasia shows as an empty string, and names are
        // upper-cased.
        if (lancamentoDistribuicao.getPdv() != null) {
            PDV pdv = lancamentoDistribuicao.getPdv();
            viewHolder.nomePdvHistoricoSelo.setText(pdv.getNomeFantasia() != null ? pdv.getNomeFantasia().toUpperCase() : "");
        } else {
            viewHolder.nomePdvHistoricoSelo.setText("");
        }

        // Reapplied on each bind, with a drawable fetched fresh from resources.
        setViewBackgroundWithoutResettingPadding(viewHolder.conteudoItemListaSelosHistorico, ContextCompat.getDrawable(activity, R.drawable.list_shape));

        return convertView;
    }
}
