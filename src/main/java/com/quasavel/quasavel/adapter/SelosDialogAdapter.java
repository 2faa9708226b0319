/*
 * Feeds a dialog ListView with one row per LancamentoDistribuicao, showing its first and last seal
 * numbers, or "0" when either is null. getView uses the holder pattern. A new row is inflated once
 * and its two TextViews are cached in the view's tag. A recycled convertView reuses that cached
 * holder, so only the texts are set again.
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

public class SelosDialogAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Public and read on every getCount and getView call, so the adapter always reflects the
     * list's current contents.
     */
    public List<LancamentoDistribuicao> lancamentosDistribuicao;

    public SelosDialogAdapter(Activity activity, List<LancamentoDistribuicao> lancamentosDistribuicao) {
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
        // The id is just the row index, so it changes whenever items shift position.
        return position;
    }

    private class ViewHolder {
        TextView noInicialSelo;
        TextView noFinalSelo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so one is built and its holder
        // attached.
        if (convertView == null){
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // Inflating with a null root means no parent layout params are created for the row's
            // root element.
            vi = layoutInflater.inflate(R.layout.listview_selos_row, null);
            holder = new ViewHolder();

            holder.noInicialSelo = (TextView) vi.findViewById(R.id.noInicialSelo);
            holder.noFinalSelo = (TextView) vi.findViewById(R.id.noFinalSelo);

            vi.setTag(holder);
        } else {
            // A reused row always carries the holder stored by setTag when it was first built.
            holder = (ViewHolder) vi.getTag();
        }

        LancamentoDistribuicao lancamentoDistribuicao = lancamentosDistribuicao.get(position);

        //se caso os labels forem diferente de nulo, ou seja, possuir selos labels
        //bindar no textView da tela de dialog, caso contrario, mostrar "0"
        holder.noInicialSelo.setText(lancamentoDistribuicao.getNumeracaoInicialSelos() !=null?lancamentoDistribuicao.getNumeracaoInicialSelos().toString():"0");
        holder.noFinalSelo.setText(lancamentoDistribuicao.getNumeracaoFinalSelos()!=null?lancamentoDistribuicao.getNumeracaoFinalSelos().toString():"0");

        return vi;
    }
}
