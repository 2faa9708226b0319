/*
 * Lists PDVs as checkable rows so the user can include or exclude each one from a distribution
 * route. Binding shows the name and sets the check mark and the like or deslike icon from the
 * bean's ativoNaRotaDistribuicao flag. Tapping a row flips that flag and pdvSelecionado on the
 * bean itself and updates the row's views directly. The beans in the passed list are changed in
 * place, so the caller holding that list sees the choices without a callback.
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

public class RotaDistribuicaoCustomAdapter extends RecyclerView.Adapter<RotaDistribuicaoCustomAdapter.RotaViewHolder> {
    /**
     * Static, so shared by every instance and replaced by each constructor; the icons in bind and
     * in the holder's click are loaded with it.
     */
    static Context context;

    /**
     * Held by reference; the click handler writes the route flags into these same beans.
     */
    List<PDVBean> pdvBeans;

    public RotaDistribuicaoCustomAdapter(Context context, List<PDVBean> listaPdvs) {
        this.context = context;
        this.pdvBeans = listaPdvs;
        // Row ids come from getItemId, which uses the PDV's id, so a row keeps its id when
        // positions change.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return pdvBeans.size();
    }

 SparseBooleanArray itemStateArray= new SparseBooleanArray();
    @Override
    public RotaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_pdv_rota, parent, false);
        RotaViewHolder vh = new RotaViewHolder(view);
        return vh;
    }

    @Override
    public long getItemId(int position) {
        // The PDV id, narrowed to int and widened back to long, is the row id.
        return pdvBeans.get(position).getId().intValue();
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RotaViewHolder holder, final int position) {
        try {

            final PDVBean pdvBean = pdvBeans.get(position);

            holder.nomeFantasiaComCnpj.setText(pdvBean.getNome_fantasia() != null ? pdvBean.getNome_fantasia().toUpperCase() : "");

            // The icon and the check mark both mirror ativoNaRotaDistribuicao, so a rebound row
            // shows the state the click handler last stored.
            if (!pdvBean.getAtivoNaRotaDistribuicao())
                holder.buttonImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.deslike));
             else
                holder.buttonImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.like));

            // Shape by position only; with a single row, position 0 wins and gets the first-item
            // shape.
            if (position == 0) {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRota, ContextCompat.getDrawable(context, R.drawable.list_first_item_shape));
            } else if (position == pdvBeans.size() - 1) {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRota, ContextCompat.getDrawable(context, R.drawable.list_last_item_shape));
            } else {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRota, ContextCompat.getDrawable(context, R.drawable.list_shape));
            }


            if (pdvBean.getAtivoNaRotaDistribuicao()) {
                holder.mCheckedTextView.setChecked(true);
            } else {
                holder.mCheckedTextView.setChecked(false);
            }

        } catch (Exception e) {
            // A bind error is printed as a stack trace and the row keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }


    public static void setViewBackgroundWithoutResettingPadding(View v, Drawable background) {
        final int paddingBottom = v.getPaddingBottom(), paddingStart = v.getPaddingLeft();
        final int paddingEnd = v.getPaddingRight(), paddingTop = v.getPaddingTop();
        v.setBackground(background);
        v.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    /**
     * Inner rather than static, so a tap can reach the adapter's pdvBeans and context.
     */
    class RotaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        public TextView nomeFantasiaComCnpj;
        public ImageView buttonImage;
        public RelativeLayout conteudoItemListaRota;
        public CheckedTextView mCheckedTextView;


        public RotaViewHolder(View view) {
            super(view);
            // Define click listenerfor the ViewHolder's View
            nomeFantasiaComCnpj = (TextView) view.findViewById(R.id.nome_fantasia_com_cnpj);
            buttonImage = (ImageView) view.findViewById(R.id.botao_situacao_rota);
            conteudoItemListaRota = (RelativeLayout) view.findViewById(R.id.conteudo_item_lista_rota);
            mCheckedTextView = (CheckedTextView) itemView.findViewById(R.id.checked_text_view);
            // The whole row is the tap target.
            itemView.setOnClickListener(this);
            // Tells RecyclerView not to reuse this holder for another row while the flag is set.
            setIsRecyclable(false);
        }



    @Override
    public void onClick(View view) {

        int position = getAdapterPosition();
        // A tap while the list is being laid out again has no row to toggle.
        if (position == RecyclerView.NO_POSITION) return;

        // A null flag counts as inactive, so the first tap turns such a row on. Both flags get the
        // same value: tapping an active row sets ativoNaRotaDistribuicao and pdvSelecionado to
        // FALSE and shows deslike.
        if (!Boolean.TRUE.equals(pdvBeans.get(position).getAtivoNaRotaDistribuicao())) {
            mCheckedTextView.setChecked(true);
            pdvBeans.get(position).setPdvSelecionado(Boolean.TRUE);
            buttonImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.like));
            pdvBeans.get(position).setAtivoNaRotaDistribuicao(Boolean.TRUE);
        } else {
            mCheckedTextView.setChecked(false);
            pdvBeans.get(position).setPdvSelecionado(Boolean.FALSE);
            buttonImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.deslike));
            pdvBeans.get(position).setAtivoNaRotaDistribuicao(Boolean.FALSE);
        }

    }
    }
}
