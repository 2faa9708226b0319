/*
 * Holds the description, date and value TextViews of a lancamento row. The constructor looks each
 * one up in the row view it is given and keeps no other state.
 */
package com.quasavel.quasavel.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quasavel.quasavel.R;

public class HistoricoLancamentoViewHolder extends Activity implements View.OnCreateContextMenuListener {
    public TextView descricaoLancamento;
    public TextView dataLancamento;
    public TextView valorLancamento;

    public HistoricoLancamentoViewHolder(View itemView) {
        descricaoLancamento  = (TextView) itemView.findViewById(R.id.descricaoLancamento);
        dataLancamento  = (TextView) itemView.findViewById(R.id.dataLancamento);
        valorLancamento  = (TextView) itemView.findViewById(R.id.valorLancamento);
    }





}
