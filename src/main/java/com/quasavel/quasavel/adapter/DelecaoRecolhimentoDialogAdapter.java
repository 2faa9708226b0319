/*
 * Lists recolhimento entries as LancamentoDistribuicao rows showing two selo numbers, and lets the
 * user delete one from the row's remove button. Rows reuse views through a ViewHolder kept in the
 * view's tag. On click, the entry is reloaded by id through the DAO. A synchronized entry is
 * marked inactive and unsynchronized and any other is deleted; only a change of exactly one row
 * removes it from the list and refreshes the view, and toasts report the outcome.
 */
package com.quasavel.quasavel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.model.LancamentoDistribuicao;

import java.util.List;

public class DelecaoRecolhimentoDialogAdapter extends BaseAdapter {

    Activity activity;
    public List<LancamentoDistribuicao> lancamentosDistribuicao;
    /**
     * Built once from the application context and shared by all row clicks.
     */
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;

    public DelecaoRecolhimentoDialogAdapter(
            Activity activity,
            List<LancamentoDistribuicao> lancamentosDistribuicao) {

        this.activity = activity;
        this.lancamentosDistribuicao = lancamentosDistribuicao;
        this.lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(activity.getApplicationContext());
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
        // The position doubles as the id, so ids shift when an entry is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.
                    inflate(R.layout.listview_delecao_recolhimento_row, null);

            holder = new ViewHolder();

            // These holder fields are bound to the noSelosVendidos and noSelosDevolvidos views,
            // which receive the entry's first and last selo numbers.
            holder.noInicialSelo =
                    (TextView) convertView.findViewById(R.id.noSelosVendidos);
            holder.noFinalSelo =
                    (TextView) convertView.findViewById(R.id.noSelosDevolvidos);
            holder.botaoRemoverRecolhimento =
                    (ImageView) convertView.findViewById(R.id.botao_deleta_item_recolhimento);

            convertView.setTag(holder);
        }   else {
                holder = (ViewHolder) convertView.getTag();
            }

        final LancamentoDistribuicao distribuicao = lancamentosDistribuicao.get(position);

        // Null numbers show as "0".
        holder.noInicialSelo.setText(
                distribuicao.getNumeracaoInicialSelos() != null ?
                        distribuicao.getNumeracaoInicialSelos().toString() : "0");

        holder.noFinalSelo.setText(
                distribuicao.getNumeracaoFinalSelos() != null ?
                        distribuicao.getNumeracaoFinalSelos().toString() : "0");

        // Set again on every bind, so the handler captures this row's entry and position.
        holder.botaoRemoverRecolhimento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (distribuicao != null && distribuicao.getId() != null) {
                        // Fetches the stored copy, so the synchronized flag checked below is
                        // current.
                        LancamentoDistribuicao lancamentoDistribuicao = lancamentoDistribuicaoDAO.getById(distribuicao.getId());

                        lancamentoDistribuicao.getPdv().getId();
                        lancamentoDistribuicao.getDistribuicao().getId();

                        // A synchronized entry stays stored, flagged inactive and unsynchronized;
                        // any other entry is deleted from the store.
                        if (lancamentoDistribuicao != null && lancamentoDistribuicao.getSincronizado()) {
                            lancamentoDistribuicao.setAtivo(false);
                            lancamentoDistribuicao.setSincronizado(false);
                            // The shown list shrinks only when exactly one row was affected.
                            if (lancamentoDistribuicaoDAO.update(lancamentoDistribuicao) == 1) {
                                lancamentosDistribuicao.remove(position);
                                notifyDataSetChanged();
                            }
                        } else {
                            if (lancamentoDistribuicaoDAO.delete(lancamentoDistribuicao) == 1) {
                                lancamentosDistribuicao.remove(position);
                                notifyDataSetChanged();
                            }
                        }
                    }

                    // Also shown when the entry had no id and nothing changed.
                    Toast.makeText(v.getContext(), "Recolhimento removido com sucesso!", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    // Any exception ends the handler here and leaves earlier steps in place.
                    Toast.makeText(v.getContext(), "Falha ao remover recolhimento!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView noInicialSelo;
        TextView noFinalSelo;
        ImageView botaoRemoverRecolhimento;
    }
}
