/*
 * Feeds a list widget with rows for LancamentoDistribuicao entries from a public list that callers
 * may reach directly. getView inflates a row only when no view is offered for reuse and stores the
 * looked-up TextViews and layout in a ViewHolder tag. On later reuse it reads them back from that
 * tag. Each bind fills a number, a formatted money value and the PDV name, then reapplies the
 * list_shape background while keeping the row's padding.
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
import com.quasavel.quasavel.util.StringUtils;

import java.util.List;

public class HistoricoRecolhimentoAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Public and held by reference; the count and the rows follow whatever this list holds when
     * the widget next asks.
     */
    public List<LancamentoDistribuicao> lancamentosDistribuicao;

    public HistoricoRecolhimentoAdapter(Activity activity, List<LancamentoDistribuicao> lancamentosDistribuicao) {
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
        // Positions double as ids, so an id belongs to a slot, not to an entry.
        return position;
    }

    /**
     * Caches the row's child views so a reused row needs no findViewById calls.
     */
    private class ViewHolder {

        TextView noQuantidadeRecolhido;
        TextView noValorRecolhido;
        TextView nomePdvHistoricoRecolhimento;
        RelativeLayout conteudoItemListaRecolhimentoHistorico;
    }

    /**
     * Setting a background can replace the view's padding with the drawable's own, so the four
     * paddings are read first and put back after.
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
            // With a null root, the row's own layout_ attributes are not turned into layout
            // params, and the list widget supplies defaults.
            convertView = layoutInflater.inflate(R.layout.listview_view_historico_recolhimento_row, null);
            viewHolder = new ViewHolder();
            viewHolder.noQuantidadeRecolhido = (TextView) convertView.findViewById(R.id.noQuantidadeRecolhido);
            viewHolder.noValorRecolhido = (TextView) convertView.findViewById(R.id.noValorRecolhido);
            viewHolder.nomePdvHistoricoRecolhimento = (TextView) convertView.findViewById(R.id.nomePdvHistoricoRecolhimento);
            viewHolder.conteudoItemListaRecolhimentoHistorico = (RelativeLayout) convertView.findViewById(R.id.conteudo_item_lista_recolhimento_historico);
            // The else branch reads this tag back, so every row built here must be tagged before
            // it can be reused.
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An entry without a sold count shows it empty.
        viewHolder.noQuantidadeRecolhido.setText(lancamentoDistribuicao.getNumeracaoInicialSelos() != null ? lancamentoDistribuicao.getNumeracaoInicialSelos().toString() : "");
        viewHolder.noValorRecolhido.setText(StringUtils.formataMoeda(lancamentoDistribuicao.getValorLancamento()));


        // With no PDV, or no nome fantasia, the name shows as empty; names are shown in upper
        // case.
        if (lancamentoDistribuicao.getPdv() != null) {
            PDV pdv = lancamentoDistribuicao.getPdv();
            viewHolder.nomePdvHistoricoRecolhimento.setText(pdv.getNomeFantasia() != null ? pdv.getNomeFantasia().toUpperCase() : "");
        } else {
            viewHolder.nomePdvHistoricoRecolhimento.setText("");
        }

        // Runs on every bind, so a reused row gets a fresh list_shape drawable each time.
        setViewBackgroundWithoutResettingPadding(viewHolder.conteudoItemListaRecolhimentoHistorico, ContextCompat.getDrawable(activity, R.drawable.list_shape));

        return convertView;
    }
}
