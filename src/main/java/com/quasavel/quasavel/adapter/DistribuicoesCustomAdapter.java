/*
 * Shows LancamentoDistribuicao entries as RecyclerView cards with their selo and certificado
 * ranges and quantities, and styles each card's background by its place in the list. Holders look
 * up their views once. Binding reads the entry at the position, fills six texts and picks one of
 * three shape drawables: one for the first card, one for the last and one for any card in between.
 * Ids come from each entry's id, and the adapter declares them stable.
 */
package com.quasavel.quasavel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.model.LancamentoDistribuicao;

import java.util.List;

public class DistribuicoesCustomAdapter extends RecyclerView.Adapter<DistribuicoesCustomAdapter.DistribuicoesViewHolder> {

    List<LancamentoDistribuicao> lancamentosDistribuicao;
    /**
     * Static, so every instance uses the context given to the latest constructor; binding loads
     * its drawables through it.
     */
    static Context context;

    public DistribuicoesCustomAdapter(Context context, List<LancamentoDistribuicao> lancamentosDistribuicao) {
        this.context = context;
        this.lancamentosDistribuicao = lancamentosDistribuicao;
        // Stable ids require getItemId to give each entry its own id.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() { return lancamentosDistribuicao.size(); }

    @Override
    public DistribuicoesCustomAdapter.DistribuicoesViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_list_distribuicoes, viewGroup, false);

        return new DistribuicoesCustomAdapter.DistribuicoesViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        return lancamentosDistribuicao.get(position).getId();
    }

    @Override
    public void onBindViewHolder(DistribuicoesViewHolder holder, int position) {
        // Any failure, such as a null number whose toString throws, is printed; the card then
        // stays partly filled and its background is not set.
        try {

            LancamentoDistribuicao lancamentoDistribuicao = lancamentosDistribuicao.get(position);

            holder.noInicialSelo.setText(lancamentoDistribuicao.getNumeracaoInicialSelos().toString());
            holder.noFinalSelo.setText(lancamentoDistribuicao.getNumeracaoFinalSelos().toString());
            // Quantities are shown as stored, not computed from the ranges.
            holder.quantidadeSelosDistribuicao.setText(lancamentoDistribuicao.getQuantidadeSelos().toString());
            holder.noInicialCertificado.setText(lancamentoDistribuicao.getNumeracaoInicialCertificados().toString());
            holder.noFinalCertificado.setText(lancamentoDistribuicao.getNumeracaoFinalCertificados().toString());
            holder.quantidadeCertificadosDistribuicao.setText(lancamentoDistribuicao.getQuantidadeCertificados().toString());

            // The position picks the shape: with five cards, card 0 gets the first-item shape,
            // card 4 the last-item shape, and cards 1 to 3 the plain one. A single card at 0 takes
            // the first-item shape because that test runs first.
            if(position == 0) {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicoes, ContextCompat.getDrawable(context, R.drawable.list_first_item_shape));
            } else if(position == lancamentosDistribuicao.size() - 1) {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicoes, ContextCompat.getDrawable(context, R.drawable.list_last_item_shape));
            } else {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicoes, ContextCompat.getDrawable(context, R.drawable.list_shape));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting a background drawable can replace the view's padding with the drawable's own, so the
     * four paddings are read first and written back afterwards.
     */
    public static void setViewBackgroundWithoutResettingPadding(View view, Drawable background) {
        final int paddingBottom = view.getPaddingBottom(), paddingLeft = view.getPaddingLeft();
        final int paddingRight = view.getPaddingRight(), paddingTop = view.getPaddingTop();
        view.setBackground(background);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    class DistribuicoesViewHolder extends RecyclerView.ViewHolder {

        public TextView noInicialSelo;
        public TextView noFinalSelo;
        public TextView quantidadeSelosDistribuicao;
        public TextView noInicialCertificado;
        public TextView noFinalCertificado;
        public TextView quantidadeCertificadosDistribuicao;
        public RelativeLayout conteudoItemListaDistribuicoes;


        public DistribuicoesViewHolder(View itemView) {
            super(itemView);

            this.noInicialSelo = (TextView) itemView.findViewById(R.id.noInicialSeloHistorico);
            this.noFinalSelo = (TextView) itemView.findViewById(R.id.noFinalSeloHistorico);
            this.quantidadeSelosDistribuicao = (TextView) itemView.findViewById(R.id.quantidadeSelosDistribuicao);
            this.noInicialCertificado = (TextView) itemView.findViewById(R.id.noInicialCertificado);
            this.noFinalCertificado = (TextView) itemView.findViewById(R.id.noFinalCertificado);
            this.quantidadeCertificadosDistribuicao = (TextView) itemView.findViewById(R.id.quantidadeCertificadosDistribuicao);
            this.conteudoItemListaDistribuicoes = (RelativeLayout) itemView.findViewById(R.id.conteudo_item_lista_distribuicoes);
            // Marked not recyclable, so the RecyclerView does not reuse these holders for other
            // positions.
            this.setIsRecyclable(false);
        }
    }
}
