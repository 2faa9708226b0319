/*
 * Caches the views of a distribution row so binding code can fill them without repeated
 * findViewById calls. It holds the name with CNPJ, the lancamento count, the selection image and
 * the row container. The fields are public so an adapter can set them directly.
 */
package com.quasavel.quasavel.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavel.quasavel.R;

public class PdvDistribuicaoViewHolder extends  RecyclerView.ViewHolder {
    public TextView nomeFantasiaComCnpj;
    public TextView qtdLancamentosDistribuicao;
    public ImageView buttonImage;
    public RelativeLayout conteudoItemListaDistribuicao;

    /**
     * Recyclability is left at RecyclerView's default, so code binding this holder must set every
     * view on each bind or values from another row remain.
     */
    public PdvDistribuicaoViewHolder(View itemView) {
        super(itemView);

        nomeFantasiaComCnpj  = (TextView) itemView.findViewById(R.id.nome_fantasia_com_cnpj);
        qtdLancamentosDistribuicao  = (TextView) itemView.findViewById(R.id.qtdLancamentosDistribuicao);
        buttonImage  = (ImageView) itemView.findViewById(R.id.botao_selecao_para_distribuicao);
        conteudoItemListaDistribuicao  = (RelativeLayout) itemView.findViewById(R.id.conteudo_item_lista_distribuicao);

    }
}
