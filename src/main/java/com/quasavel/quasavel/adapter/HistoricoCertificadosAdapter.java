/*
 * Lists LancamentoDistribuicao entries as history rows showing the certificado range and the
 * upper-cased trading name of the PDV. getView inflates a row only when no reusable view is
 * offered and keeps its views in a ViewHolder tag. It then fills the texts and resets the row's
 * background to the plain list shape, keeping the padding.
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

public class HistoricoCertificadosAdapter extends BaseAdapter {

    Activity activity;
    public List<LancamentoDistribuicao> lancamentosDistribuicao;

    public HistoricoCertificadosAdapter(
            Activity activity,
            List<LancamentoDistribuicao> lancamentosDistribuicao) {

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
        // Ids are positions and carry no link to the entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater inflater = activity.getLayoutInflater();

        final LancamentoDistribuicao distribuicao = lancamentosDistribuicao.get(position);

        if (convertView == null) {
            // Inflated without a parent, so the row root's layout attributes from the XML have no
            // parent to apply to.
            convertView = inflater.
                    inflate(R.layout.recycler_view_historico_certificados_row, null);

            holder = new ViewHolder();

            holder.noInicialCertificado =
                    (TextView) convertView.findViewById(R.id.noInicialCertificadoHistorico);

            holder.noFinalCertificado =
                    (TextView) convertView.findViewById(R.id.noFinalCertificadoHistorico);

            holder.nomePdvHistoricoCertificado = (TextView) convertView.findViewById(R.id.nomePdvHistoricoCertificado);

            holder.conteudoItemListaCertificadosHistorico = (RelativeLayout) convertView.findViewById(R.id.conteudo_item_lista_certificados_historico);

            convertView.setTag(holder);
        }   else {
            // A reused view brings back the holder from the tag set at inflation; every field is
            // rewritten below, so no old text remains.
            holder = (ViewHolder) convertView.getTag();
        }

        // An entry without certificados has no numbers and shows them empty.
        holder.noInicialCertificado.setText(distribuicao.getNumeracaoInicialCertificados() != null ? distribuicao.getNumeracaoInicialCertificados().toString() : "");

        holder.noFinalCertificado.setText(distribuicao.getNumeracaoFinalCertificados() != null ? distribuicao.getNumeracaoFinalCertificados().toString() : "");

        // A missing PDV, or a PDV without a trading name, shows empty text.
        if (distribuicao.getPdv() != null) {
            PDV pdv = distribuicao.getPdv();
            // toUpperCase without an argument uses the device's default locale.
            holder.nomePdvHistoricoCertificado.setText(pdv.getNomeFantasia() != null ? pdv.getNomeFantasia().toUpperCase() : "");
        } else {
            holder.nomePdvHistoricoCertificado.setText("");
        }

        // Every row gets the plain list shape whatever its position; the helper keeps the padding
        // the layout set.
        setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaCertificadosHistorico, ContextCompat.getDrawable(activity, R.drawable.list_shape));

        return convertView;
    }

    /**
     * Reads the four paddings before setting the background and writes them back after, since a
     * drawable background can bring its own padding and replace the view's.
     */
    public static void setViewBackgroundWithoutResettingPadding(View view, Drawable background) {
        final int paddingBottom = view.getPaddingBottom(), paddingLeft = view.getPaddingLeft();
        final int paddingRight = view.getPaddingRight(), paddingTop = view.getPaddingTop();
        view.setBackground(background);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private class ViewHolder {
        TextView noInicialCertificado;
        TextView noFinalCertificado;
        TextView nomePdvHistoricoCertificado;
        RelativeLayout conteudoItemListaCertificadosHistorico;
    }
}
