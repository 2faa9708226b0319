/*
 * Binds a list of LancamentoDistribuicao entries to card rows for a list widget, one card per list
 * index. getView inflates a card only when no view is offered for reuse. It wraps the card in a
 * HistoricoLancamentoViewHolder and fills three texts: the action type description, the inclusion
 * date, and either seal and certificate counts or a money value, chosen by action type. The list
 * is held by reference, so changes to it appear when the widget next asks for rows.
 */
package com.quasavel.quasavel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.holder.HistoricoLancamentoViewHolder;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.util.StringUtils;

import java.util.List;

public class HistoricoLancamentoCustomAdapter extends BaseAdapter {

    private static final String EXTRA_LANCAMENTO_DISTRIBUICAO_ID = "lancamentoDistribuicaoId";
    private static final String EXTRA_ADD_UPDATE = "lancamentoDistribuicaoAction";

    Context c;
    List<LancamentoDistribuicao> lancamentosDistribuicao;
    LancamentoDistribuicao lancamentoDistribuicao;
    LayoutInflater inflater;

    public HistoricoLancamentoCustomAdapter(Context c, List<LancamentoDistribuicao> lancamentosDistribuicao) {
        this.c = c;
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
        // The id is the position itself, so an item's id shifts when entries are inserted or
        // removed before it.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        HistoricoLancamentoViewHolder holder;
        if (view == null) {
            // Inflating with the parent but attachToRoot false gives the card the parent's layout
            // params without adding it; the list widget adds it.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_historico_lancamento, parent, false);
        }
        // A new holder wraps the view on every call, whether the view was just inflated or reused.
        holder = new HistoricoLancamentoViewHolder(view);
        holder.descricaoLancamento.setText("Tipo: " + lancamentosDistribuicao.get(position).getTipoAcao().getDescricao());
        holder.dataLancamento.setText("Data lançamento: " + StringUtils.dateToString(lancamentosDistribuicao.get(position).getDataInclusao(), "dd/MM/yyyy HH:mm"));
        // Only the two types ENTREGA_SELOS_CERTIFICADOS and RECOLHIMENTO_DISTRIBUICAO show counts;
        // any other type shows the value.
        if (lancamentosDistribuicao.get(position).getTipoAcao().equals(TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS) ||
                lancamentosDistribuicao.get(position).getTipoAcao().equals(TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO)) {
            // A null count shows as 0, so 5 selos and a null certificate count give "Qtd. Selos:
            // 5" and "Qtd. Certificados: 0" on two lines.
            Integer quantidadeSelos = lancamentosDistribuicao.get(position).getQuantidadeSelos() == null ? 0 : lancamentosDistribuicao.get(position).getQuantidadeSelos();
            Integer quantidadeCertificados = lancamentosDistribuicao.get(position).getQuantidadeCertificados() == null ? 0 : lancamentosDistribuicao.get(position).getQuantidadeCertificados();
            holder.valorLancamento.setText("Qtd. Selos: " + quantidadeSelos.toString() + "\n" + "Qtd. Certificados: " + quantidadeCertificados.toString());
        } else {
            holder.valorLancamento.setText("Valor: R$ " + StringUtils.doubleToString(lancamentosDistribuicao.get(position).getValorLancamento(), null));
        }
        return view;
    }


    public int getSelectedItemID() {

        return lancamentoDistribuicao.getId();
    }

    public String getSelectedItemName() {

        return lancamentoDistribuicao.getId().toString();
    }


}
