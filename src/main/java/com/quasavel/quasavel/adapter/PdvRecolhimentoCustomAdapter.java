/*
 * Shows one card per PDVBean in a RecyclerView for the collection step, with the PDV's name, its
 * number of recolhimentos, the amount collected and the PDV and distributor commissions. The
 * commissions multiply each PDV's sold count by rates from the single Distribuicao given to the
 * constructor, so every row uses the same rates. A card is tinted when at least one recolhimento
 * exists, through setViewBackgroundWithoutResettingPadding, which reads the static context the
 * constructor writes. Tapping the button opens RecolhimentoActivity for the PDV and a long press
 * opens DelecaoRecolhimentoDialogFragment.
 */
package com.quasavel.quasavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.holder.PdvRecolhimentoViewHolder;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.bean.PDVBean;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.util.StringUtils;
import com.quasavel.quasavel.view.fragments.DelecaoRecolhimentoDialogFragment;
import com.quasavel.quasavel.view.recolhimento.RecolhimentoActivity;

import java.util.List;

public class PdvRecolhimentoCustomAdapter extends RecyclerView.Adapter<PdvRecolhimentoViewHolder> {

    /**
     * Keys for the extras put on the Intent that opens RecolhimentoActivity; unlike the
     * distribution adapter, no photo key is sent.
     */
    private static final String EXTRA_DIST_ID = "distId";
    private static final String EXTRA_PDV_ID = "pdvId";
    /**
     * Static and shared by every instance; the latest constructor call sets it, and both the click
     * handler and the static background method read it.
     */
    static Context context;

    private static final String EXTRA_DIST_END = "distFinalizada";
    /**
     * Source of the commission rates; its sorteio is read on every bind.
     */
    Distribuicao distribuicao;
    AppCompatActivity appCompatActivity;

    LayoutInflater inflater;
    List<PDVBean> pdvBeans;


    public PdvRecolhimentoCustomAdapter(Context context, List<PDVBean> listaPdvs, Distribuicao distribuicao, AppCompatActivity appCompatActivity) {
        this.context = context;
        this.pdvBeans = listaPdvs;
        this.distribuicao = distribuicao;
        setHasStableIds(true);
        this.appCompatActivity = appCompatActivity;
    }

    @Override
    public int getItemCount() {
        return pdvBeans.size();
    }

    @Override
    public PdvRecolhimentoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_pdv_recolhimento, parent, false);
        PdvRecolhimentoViewHolder vh = new PdvRecolhimentoViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(PdvRecolhimentoViewHolder holder, final int position) {
        try {

            final PDVBean pdvBean = pdvBeans.get(position);
            Boolean todosPendet;

            // True when the PDV has at least one recolhimento, which selects the completed tint: 3
            // recolhimentos tint the card, 0 leave it white.
            todosPendet = pdvBean.getQtdLancamentosRecolhimentos() > 0 ? true : false;

            holder.nomeFantasiaComCnpjRecolhimento.setText(pdvBean.getNome_fantasia() != null ? pdvBean.getNome_fantasia().toUpperCase() : "");
            holder.qtdLancamentosDistribuicaoRecolhimento.setText("Recolhimentos: " + pdvBean.getQtdLancamentosRecolhimentos());
            // formataMoeda turns the collected total into the text shown after R$.
            holder.valorTotalRecolhidoRecolhimento.setText("Valor recolhido: R$ " + StringUtils.formataMoeda(pdvBean.getValorTotalRecolhimento()));

            // The commission is the number of selos sold times the unit commission. For example,
            // 40 sold at 0.50 gives 20.0. A sorteio or commission that is missing counts as 0, as
            // on the collection screen.
            Double totalPdv = pdvBean.getQtdSelosVendidos() * (distribuicao.getSorteio() != null && distribuicao.getSorteio().getValorComissaoPdv() != null ? distribuicao.getSorteio().getValorComissaoPdv() : 0.0);
            // Same product with the distributor rate: 40 sold at 0.25 gives 10.0, and 0 sold gives
            // 0.0 whatever the rate.
            Double totalDistr = pdvBean.getQtdSelosVendidos() * (distribuicao.getSorteio() != null && distribuicao.getSorteio().getValorComissaoDistribuidor() != null ? distribuicao.getSorteio().getValorComissaoDistribuidor() : 0.0);
            holder.valorComissaoPDV.setText("Valor comissao PDV: R$ " + StringUtils.formataMoeda(totalPdv));
            holder.valorComissaoDistribuidor.setText("Valor comissão distribuidor: R$ " + StringUtils.formataMoeda(totalDistr));


            // Only the row's place picks the shape here, with position 0 winning for a single row;
            // the tint alone shows whether recolhimentos exist.
            if (position == 0) {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRecolhimento, ContextCompat.getDrawable(context, R.drawable.list_first_item_shape), todosPendet);
            } else if (position == pdvBeans.size() - 1) {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRecolhimento, ContextCompat.getDrawable(context, R.drawable.list_last_item_shape), todosPendet);
            } else {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaRecolhimento, ContextCompat.getDrawable(context, R.drawable.list_shape), todosPendet);
            }


            // Replaced on each bind, so the listener targets the PDV this holder currently shows.
            holder.buttonImageRecolhimento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        Intent intent = new Intent(context, RecolhimentoActivity.class);

                        intent.putExtra(EXTRA_PDV_ID, pdvBean.getId());
                        // distId carries the ENTREGA_SELOS_CERTIFICADOS action id, the same value
                        // the distribution adapter sends.
                        intent.putExtra(EXTRA_DIST_ID, TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId());
                        intent.putExtra(EXTRA_DIST_END, pdvBean.getDistribuicaoFinalizada());
                        // NEW_TASK allows starting from the stored context when it is not an
                        // Activity; any failure becomes a short toast.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);


                    } catch (Exception e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A long press opens the recolhimento delete dialog with the PDV id as a String under
            // idPdv; returning true consumes the event.
            holder.conteudoItemListaRecolhimento.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FragmentManager fm = appCompatActivity.getSupportFragmentManager();
                    Bundle args = new Bundle();
                    args.putString("idPdv", pdvBean.getId().toString());
                    DelecaoRecolhimentoDialogFragment editNameDialogFragment = new DelecaoRecolhimentoDialogFragment();
                    editNameDialogFragment.setArguments(args);
                    editNameDialogFragment.show(fm, "DelecaoRecolhimentoDialogFragment");
                    return true;
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Same steps as in the distribution adapter: save the paddings, multiply the drawable by the
     * completed colour or by white (no change), set it, then restore the paddings the new
     * background may have replaced. It reads this class's own static context.
     */
    public static void setViewBackgroundWithoutResettingPadding(View v, Drawable background, Boolean todosPendentes) {
        final int paddingBottom = v.getPaddingBottom(), paddingStart = v.getPaddingLeft();
        final int paddingEnd = v.getPaddingRight(), paddingTop = v.getPaddingTop();

        if (todosPendentes) {
            background.setColorFilter(ContextCompat.getColor(context, R.color.colorPdvDistribuicaoCompleta), PorterDuff.Mode.MULTIPLY);

        } else {
            background.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        }

        v.setBackground(background);

        v.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the stable id.
        return position;
    }

}
