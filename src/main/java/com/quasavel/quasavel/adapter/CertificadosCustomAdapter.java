/*
 * Shows a list of Certificado ranges in a RecyclerView, one card per range with its first number,
 * last number and how many numbers it covers. Each holder looks up its three text views once, and
 * binding reads the Certificado at the position. Item ids come from each Certificado's own id
 * rather than its position.
 */
package com.quasavel.quasavel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.model.Certificado;

import java.util.List;

public class CertificadosCustomAdapter extends RecyclerView.Adapter<CertificadosCustomAdapter.CertificadosViewHolder> {

    List<Certificado> certificados;
    static Context context;

    public CertificadosCustomAdapter(Context context, List<Certificado> certificados) {
        this.context = context;
        this.certificados = certificados;
        // Stable ids let the RecyclerView match rows to items by id across change notifications,
        // so getItemId must give each Certificado a distinct id.
        this.setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return certificados.size();
    }

    @Override
    public CertificadosCustomAdapter.CertificadosViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.card_list_selos_certificados, viewGroup, false);

        return new CertificadosCustomAdapter.CertificadosViewHolder(itemView);
    }

    @Override
    public long getItemId(int position) {
        // Uses the Certificado id, not the position, as stable ids require.
        return certificados.get(position).getId();
    }

    @Override
    public void onBindViewHolder(CertificadosCustomAdapter.CertificadosViewHolder holder, int position) {
        // Any failure while binding is printed, and the card is left partly or wholly unfilled
        // instead of stopping the list.
        try {

            Certificado certificado = certificados.get(position);

            holder.numeracaoInicial.setText(certificado.getNumeracaoInicial().toString());
            holder.numeracaoFinal.setText(certificado.getNumeracaoFinal().toString());

            // The range counts both ends: numbers 101 to 150 give 150 - 101 + 1 = 50.
            Integer quantidadeTotal = certificado.getNumeracaoFinal() - certificado.getNumeracaoInicial() + 1;
            holder.quantidadeTotal.setText(quantidadeTotal.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class CertificadosViewHolder extends RecyclerView.ViewHolder {

        public TextView numeracaoInicial;
        public TextView numeracaoFinal;
        public TextView quantidadeTotal;

        public CertificadosViewHolder(View itemView) {
            super(itemView);

            this.numeracaoInicial = (TextView) itemView.findViewById(R.id.numeracaoInicialSeloCertificados);
            this.numeracaoFinal = (TextView) itemView.findViewById(R.id.numeracaoFinalSeloCertificados);
            this.quantidadeTotal = (TextView) itemView.findViewById(R.id.quantidadeTotalSeloCertificados);
            // Marked not recyclable, so the RecyclerView does not reuse this holder for another
            // position.
            this.setIsRecyclable(false);
        }
    }
}
