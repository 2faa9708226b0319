/*
 * Feeds an AdapterView with LancamentoDistribuicao entries, showing the first and last certificado
 * number of each in a row. getView inflates the row layout only when no view is offered for reuse.
 * It keeps the two text views in a ViewHolder stored as the view's tag, and on later calls takes
 * them back from that tag before filling them.
 */
package com.quasavel.quasavel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.model.LancamentoDistribuicao;

import java.util.List;

public class CertificadosDialogAdapter extends BaseAdapter {

    Activity activity;
    /**
     * Public and read on every call, so changes made to this list show once the adapter is
     * notified.
     */
    public List<LancamentoDistribuicao> lancamentosDistribuicao;

    public CertificadosDialogAdapter(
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
        // The position serves as the id, so ids are not tied to particular entries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.
                    inflate(R.layout.listview_certificados_row, null);

            holder = new ViewHolder();

            holder.noInicialCertificado =
                    (TextView) convertView.findViewById(R.id.noInicialCertificado);
            holder.noFinalCertificado =
                    (TextView) convertView.findViewById(R.id.noFinalCertificado);

            convertView.setTag(holder);
        }   else {
                // A reused view brings back the holder set when it was first inflated, and both
                // texts are rewritten below, so no old numbers remain.
                holder = (ViewHolder) convertView.getTag();
            }

        LancamentoDistribuicao distribuicao = lancamentosDistribuicao.get(position);

        // A null number shows as "0" rather than as blank text.
        holder.noInicialCertificado.setText(
                distribuicao.getNumeracaoInicialCertificados() != null ?
                        distribuicao.getNumeracaoInicialCertificados().toString() : "0");

        holder.noFinalCertificado.setText(
                distribuicao.getNumeracaoFinalCertificados() != null ?
                        distribuicao.getNumeracaoFinalCertificados().toString() : "0");

        return convertView;
    }

    private class ViewHolder {
        TextView noInicialCertificado;
        TextView noFinalCertificado;
    }
}
