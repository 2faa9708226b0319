/*
 * Lists LancamentoDistribuicao entries with their selo and certificado ranges, and lets the user
 * delete one from the row's remove button. The click handler reloads the entry by id through
 * LancamentoDistribuicaoDAO. An entry that is already synchronized is marked inactive and
 * unsynchronized; any other entry is deleted. When exactly one row changes, the entry leaves the
 * shown list and the view is notified. If no ENTREGA_SELOS_CERTIFICADOS entry is then left for the
 * same PDV and distribuicao, the related entries are removed by the same rule, and a toast reports
 * the outcome.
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
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;

import java.util.List;

public class DelecaoDistribuicaoDialogAdapter extends BaseAdapter {

    Activity activity;
    public List<LancamentoDistribuicao> lancamentosDistribuicao;
    /**
     * One DAO, built from the application context, serves every click.
     */
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;

    public DelecaoDistribuicaoDialogAdapter(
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.
                    inflate(R.layout.listview_delecao_distribuicao_row, null);

            holder = new ViewHolder();

            holder.noInicialSelo =
                    (TextView) convertView.findViewById(R.id.noInicialSelo);
            holder.noFinalSelo =
                    (TextView) convertView.findViewById(R.id.noFinalSelo);
            holder.noInicialCertificado =
                    (TextView) convertView.findViewById(R.id.noInicialCertificado);
            holder.noFinalCertificado =
                    (TextView) convertView.findViewById(R.id.noFinalCertificado);
            holder.botaoRemoverDistribuicao =
                    (ImageView) convertView.findViewById(R.id.botao_deleta_item_distribuicao);

            convertView.setTag(holder);
        }   else {
                holder = (ViewHolder) convertView.getTag();
            }

        final LancamentoDistribuicao distribuicao = lancamentosDistribuicao.get(position);

        // Missing numbers show as "0".
        holder.noInicialSelo.setText(
                distribuicao.getNumeracaoInicialSelos() != null ?
                        distribuicao.getNumeracaoInicialSelos().toString() : "0");

        holder.noFinalSelo.setText(
                distribuicao.getNumeracaoFinalSelos() != null ?
                        distribuicao.getNumeracaoFinalSelos().toString() : "0");

        holder.noInicialCertificado.setText(
                distribuicao.getNumeracaoInicialCertificados() != null ?
                        distribuicao.getNumeracaoInicialCertificados().toString() : "0");

        holder.noFinalCertificado.setText(
                distribuicao.getNumeracaoFinalCertificados() != null ?
                        distribuicao.getNumeracaoFinalCertificados().toString() : "0");

        // A new listener is set at each bind, so the click acts on the entry and position of the
        // row as it is now bound.
        holder.botaoRemoverDistribuicao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (distribuicao != null && distribuicao.getId() != null) {
                        // Reads the stored entry again, so the choice below uses its current
                        // synchronized flag rather than the copy held in the list.
                        LancamentoDistribuicao lancamentoDistribuicao = lancamentoDistribuicaoDAO.getById(distribuicao.getId());

                        // These ids are taken before any change, because the queries after the
                        // removal need the PDV and distribuicao of the removed entry.
                        Integer idPdv = lancamentoDistribuicao.getPdv().getId();
                        Integer idDistribuicao = lancamentoDistribuicao.getDistribuicao().getId();

                        // A synchronized entry is kept as a row flagged inactive and
                        // unsynchronized instead of being deleted; an entry that was never
                        // synchronized is deleted outright.
                        if (lancamentoDistribuicao != null && lancamentoDistribuicao.getSincronizado()) {
                            lancamentoDistribuicao.setAtivo(false);
                            lancamentoDistribuicao.setSincronizado(false);
                            // The list and view change only when exactly one row was updated.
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

                        /* Removendo os recolhimentos de acordo com a distribuicao */
                        List<LancamentoDistribuicao> listDistribuicoes =
                                lancamentoDistribuicaoDAO.getAllDistribuicaoByDistribuicaoAndPdv(
                                        idDistribuicao,
                                        idPdv,
                                        TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS);

                        // Loads the entries the DAO returns for the same distribuicao and PDV,
                        // which the loop below handles as recolhimentos.
                        List<LancamentoDistribuicao> listRecolhimentos =
                                lancamentoDistribuicaoDAO.getAllLancamentoByDistribuicaoAndPdv(
                                        idDistribuicao, idPdv);

                        // These entries are removed only when no ENTREGA_SELOS_CERTIFICADOS entry
                        // remains and some entries were found. Synchronized ones are flagged
                        // inactive and unsynchronized and the rest are deleted; their update and
                        // delete counts are not checked.
                        if (listDistribuicoes.isEmpty() && !listRecolhimentos.isEmpty()) {
                            for (LancamentoDistribuicao recolhimento : listRecolhimentos) {
                                if (recolhimento.getSincronizado()) {
                                    recolhimento.setSincronizado(false);
                                    recolhimento.setAtivo(false);
                                    lancamentoDistribuicaoDAO.update(recolhimento);
                                } else {
                                    lancamentoDistribuicaoDAO.delete(recolhimento);
                                }
                            }
                        }
                    }


                    // This toast also shows when the entry had no id and nothing was removed.
                    Toast.makeText(v.getContext(), "Distribuição removida com sucesso!", Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    // Any exception ends the handler here, and steps already done stay done.
                    Toast.makeText(v.getContext(), "Falha ao remover distribuição!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView noInicialSelo;
        TextView noFinalSelo;
        TextView noInicialCertificado;
        TextView noFinalCertificado;
        ImageView botaoRemoverDistribuicao;
    }
}
