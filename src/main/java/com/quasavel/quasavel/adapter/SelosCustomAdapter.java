/*
 * Lists Selo number ranges in a RecyclerView. Each row shows the start number, the end number and
 * how many seals the inclusive range holds. Ids come from each Selo's id, and holders are made
 * non-recyclable so each row keeps its own views.
 */
package com.quasavel.quasavel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.model.Selo;

import java.util.List;

public class SelosCustomAdapter extends RecyclerView.Adapter<SelosCustomAdapter.SelosViewHolder>{
    List<Selo> selos;
    static Context c;
    public SelosCustomAdapter(Context c, List<Selo> selos){
        this.c = c;
        this.selos = selos;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return selos.size();
    }

    @Override
    public SelosCustomAdapter.SelosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View selosView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.card_list_selos_certificados, parent, false);

        return new SelosViewHolder(selosView);
    }

    @Override
    public long getItemId(int position) {
        // The id is cut to int before widening, so Selo ids must differ within the int range to
        // stay unique.
        return selos.get(position).getId().intValue();
    }

    @Override
    public void onBindViewHolder(SelosCustomAdapter.SelosViewHolder holder, int position) {
        // A null start or end makes toString throw; the catch only prints it, leaving that row's
        // remaining texts unset.
        try {
            Selo selo = selos.get(position);
            holder.numeracaoInicial.setText(selo.getNumeracaoInicial().toString());
            holder.numeracaoFinal.setText(selo.getNumeracaoFinal().toString());
            // The count includes both ends: start 100 and end 149 give 149 - 100 + 1 = 50, and
            // start 100 with end 99 gives 0.
            Integer result =  selo.getNumeracaoFinal().intValue() - selo.getNumeracaoInicial().intValue() + 1;
            holder.quantidadeTotal.setText(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SelosViewHolder extends RecyclerView.ViewHolder {
        public TextView numeracaoInicial;
        public TextView numeracaoFinal;
        public TextView quantidadeTotal;

        public SelosViewHolder(View itemView) {
            super(itemView);

            numeracaoInicial  = (TextView) itemView.findViewById(R.id.numeracaoInicialSeloCertificados);
            numeracaoFinal   = (TextView) itemView.findViewById(R.id.numeracaoFinalSeloCertificados);
            quantidadeTotal   = (TextView) itemView.findViewById(R.id.quantidadeTotalSeloCertificados);
            // Not recyclable, so each position keeps the holder created for it.
            setIsRecyclable(false);
        }
    }
}
