/*
 * Shows a RecyclerView list of PDVBean entries. Each row has an uppercased name, a like or deslike
 * image, a checked text view, and a background shape chosen by the row's place in the list. A tap
 * flips the bean's ativoNaRotaRecolhimento and pdvSelecionado flags together and redraws that
 * row's image and check at once. onBindViewHolder reads the same flag, so a row drawn again shows
 * the stored state. The list reference is kept as given, so the caller sees the flags set here.
 */
package com.quasavel.quasavel.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.model.bean.PDVBean;

import java.util.List;

public class RotaRecolhimentoCustomAdapter extends RecyclerView.Adapter<RotaRecolhimentoCustomAdapter.RotaViewHolder>{
    List<PDVBean> pdvBeans;
    SparseBooleanArray itemStateArray = new SparseBooleanArray();
    /**
     * Static, so every adapter instance and its holders use the context passed to the most
     * recently built adapter.
     */
    static Context c;

    public RotaRecolhimentoCustomAdapter(Context c, List<PDVBean> pdvBeans){
        this.c = c;
        this.pdvBeans = pdvBeans;
        // Stable ids tell RecyclerView that getItemId names the same bean across changes, so bean
        // ids must be unique within the list.
        setHasStableIds(true);
    }

    class RotaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nomeFantasiaComCnpj;
        public ImageView buttonImage;
        public RelativeLayout conteudoItemListaRota;
        public CheckedTextView mCheckedTextView;


        public RotaViewHolder(View itemView) {
            super(itemView);

            nomeFantasiaComCnpj  = (TextView) itemView.findViewById(R.id.nome_fantasia_com_cnpj);
            buttonImage  = (ImageView) itemView.findViewById(R.id.botao_situacao_rota);
            conteudoItemListaRota  = (RelativeLayout) itemView.findViewById(R.id.conteudo_item_lista_rota);
            mCheckedTextView = (CheckedTextView) itemView.findViewById(R.id.checked_text_view);

            itemView.setOnClickListener(this);
            // Holders are never reused for another position, so the views changed directly in
            // onClick cannot show up on a different row.
            setIsRecyclable(false);
        }

        @Override
        public void onClick(View v) {

            // Gives the row's current index in pdvBeans; the bean there is read and written, not a
            // copy.
            int adapterPosition = getAdapterPosition();

            // Works as a toggle: an inactive bean becomes active and selected, and an active one
            // becomes inactive and unselected, so after a click pdvSelecionado always equals
            // ativoNaRotaRecolhimento.
            if (!pdvBeans.get(adapterPosition).getAtivoNaRotaRecolhimento()){//se inativo, ativo
                mCheckedTextView.setChecked(true);//mantenho a linha em alto relevo

                pdvBeans.get(adapterPosition).setPdvSelecionado(true);

                buttonImage.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.like));

                //atualizo o bean responsável por controlar a cor retangulo do like
                pdvBeans.get(adapterPosition).setAtivoNaRotaRecolhimento(true);//atribuo o valor do like
            }else{
                mCheckedTextView.setChecked(false);

                pdvBeans.get(adapterPosition).setPdvSelecionado(false);

                buttonImage.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.deslike));

                //atualizo o bean responsável por controlar a cor retangulo do like
                pdvBeans.get(adapterPosition).setAtivoNaRotaRecolhimento(false);//atribuo o valor do like
            }

        }
    }

    @Override
    public int getItemCount() {
        return pdvBeans.size();
    }

    @Override
    public RotaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rotaView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.card_list_pdv_rota, parent, false);

        return new RotaViewHolder(rotaView);
    }

    @Override
    public long getItemId(int position) {
        // The bean id is cut to int before widening to long, so two ids that differ only above the
        // int range give the same item id.
        return pdvBeans.get(position).getId().intValue();
    }

    @Override
    public void onBindViewHolder(RotaViewHolder holder, int position) {
        // Any exception here is only printed, leaving the holder's views with whatever they showed
        // before.
        try {
            PDVBean pdvAtual = pdvBeans.get(position);

            // A null name shows as an empty string rather than failing.
            holder.nomeFantasiaComCnpj.setText(pdvAtual.getNome_fantasia()!=null?pdvAtual.getNome_fantasia().toUpperCase():"");

            if (!pdvAtual.getAtivoNaRotaRecolhimento()) {//se seleção para like desativda mostrar, deslike
                holder.buttonImage.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.deslike));
            }else{
                holder.buttonImage.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.like));
            }

            //habilitando a cor de fundo para a listagem de marcadores para rota de recolhimento
            if (position == 0) {//se primeiro item
                // A list of one row has position 0 equal to size-1; this branch is tested first,
                // so that single row gets the first-item shape.
                RotaRecolhimentoCustomAdapter.setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRota, ContextCompat.getDrawable(c, R.drawable.list_first_item_shape));
            } else if(position == pdvBeans.size() -1) {//se ultimo
                RotaRecolhimentoCustomAdapter.setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRota, ContextCompat.getDrawable(c, R.drawable.list_last_item_shape));
            }else{//resto dos elementos
                RotaRecolhimentoCustomAdapter.setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRota, ContextCompat.getDrawable(c, R.drawable.list_shape));
            }

            //forçando mostrar o checked se cor retangular
            if (pdvAtual.getAtivoNaRotaRecolhimento()){
                // The check state is set on every bind, so it follows the bean rather than
                // anything left in the view.
                holder.mCheckedTextView.setChecked(true);
            }else{
                holder.mCheckedTextView.setChecked(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setBackground can apply the drawable's own padding, so all four paddings are read first and
     * put back afterwards to keep the row layout unchanged.
     */
    public static void setViewBackgroundWithoutResettingPadding(View v, final Drawable backgroundDrawable) {
        final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
        final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
        v.setBackground(backgroundDrawable);
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

}
