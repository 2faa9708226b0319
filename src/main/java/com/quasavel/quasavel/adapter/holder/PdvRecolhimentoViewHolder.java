/*
 * Caches the views of a collection row so an adapter can fill them directly. It holds the name
 * with CNPJ, the lancamento count, the total collected, the PDV and distributor commission values,
 * the selection image and the row container. All lookups happen once, in the constructor, against
 * the row view passed in.
 */
package com.quasavel.quasavel.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavel.quasavel.R;

public class PdvRecolhimentoViewHolder extends  RecyclerView.ViewHolder {
    public TextView nomeFantasiaComCnpjRecolhimento;
    public TextView qtdLancamentosDistribuicaoRecolhimento;
    public TextView valorTotalRecolhidoRecolhimento;
    public TextView valorComissaoPDV;
    public TextView valorComissaoDistribuidor;
    public ImageView buttonImageRecolhimento;
    public RelativeLayout conteudoItemListaRecolhimento;

    /**
     * No recyclability change is made here, so an adapter using this holder may get it back for
     * another position and must rewrite each field on every bind.
     */
    public PdvRecolhimentoViewHolder(View itemView) {
        super(itemView);

        nomeFantasiaComCnpjRecolhimento  = (TextView) itemView.findViewById(R.id.nome_fantasia_com_cnpj_recolhimento);
        qtdLancamentosDistribuicaoRecolhimento  = (TextView) itemView.findViewById(R.id.qtd_lancamentos_recolhimento_recolhimento);
        valorTotalRecolhidoRecolhimento  = (TextView) itemView.findViewById(R.id.valor_total_recolhido_recolhimento);
        valorComissaoPDV  = (TextView) itemView.findViewById(R.id.valorComissaoPdv);
        valorComissaoDistribuidor  = (TextView) itemView.findViewById(R.id.valorComissaoDistribuidor);
        buttonImageRecolhimento  = (ImageView) itemView.findViewById(R.id.botao_selecao_para_recolhimento);
        conteudoItemListaRecolhimento  = (RelativeLayout) itemView.findViewById(R.id.conteudo_item_lista_recolhimento);

    }
}
