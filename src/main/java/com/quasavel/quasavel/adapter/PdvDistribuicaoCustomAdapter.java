/*
 * Turns a list of PDVBean into cards for a RecyclerView, one per point of sale, showing its name
 * and how many distributions were logged. onBindViewHolder picks each card's background from the
 * row's place in the list and the bean's flags. It then hands that background to
 * setViewBackgroundWithoutResettingPadding, which tints it and keeps the card's padding. A tap on
 * the card's button opens DistribuicaoActivity for that PDV, asking for confirmation first when
 * its distribution is already finished, and a long press opens DelecaoDistribuicaoDialogFragment.
 * The constructor writes the static context field and the static background method reads it, so an
 * adapter must be built before that method is called.
 */
package com.quasavel.quasavel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.quasavel.quasavel.adapter.holder.PdvDistribuicaoViewHolder;
import com.quasavel.quasavel.model.bean.PDVBean;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.view.distribuicao.DistribuicaoActivity;
import com.quasavel.quasavel.view.fragments.DelecaoDistribuicaoDialogFragment;

import java.util.List;

public class PdvDistribuicaoCustomAdapter extends RecyclerView.Adapter<PdvDistribuicaoViewHolder> {

    /**
     * Keys for the extras put on the Intent that opens DistribuicaoActivity.
     */
    private static final String EXTRA_DIST_ID = "distId";
    private static final String EXTRA_PDV_ID = "pdvId";
    /**
     * Static, so it is shared by every instance of this class: each constructor call overwrites
     * it, and the static background method and the click handlers use whatever was stored last.
     */
    static Context context;
    private static final String EXTRA_DIST_END = "distFinalizada";
    private static final String EXTRA_DIST_POSSUI_FOTO = "distPossuiFoto";

    /**
     * Supplies the FragmentManager used to show the delete dialog on a long press.
     */
    AppCompatActivity appCompatActivity;

    LayoutInflater inflater;
    /**
     * Backing list, held by reference; the row count and the first and last positions used to pick
     * card shapes come from it.
     */
    List<PDVBean> pdvBeans;


    public PdvDistribuicaoCustomAdapter(Context context, List<PDVBean> listaPdvs, AppCompatActivity appCompatActivity) {
        this.context = context;
        this.pdvBeans = listaPdvs;
        this.appCompatActivity = appCompatActivity;
        // Stable ids let RecyclerView match rows across data changes through getItemId, which here
        // returns the row position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return pdvBeans.size();
    }

    @Override
    public PdvDistribuicaoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false so RecyclerView, not the inflater, adds the card to the parent;
        // the parent is still passed so the layout params of the card's root are resolved against
        // it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_pdv_distribuicao, parent, false);
        PdvDistribuicaoViewHolder vh = new PdvDistribuicaoViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(PdvDistribuicaoViewHolder holder, final int position) {
        try {

            // Captured as final so the click listeners below act on the PDV bound at this moment.
            final PDVBean pdvBean = pdvBeans.get(position);

            // A null name shows as empty text instead of failing on toUpperCase.
            holder.nomeFantasiaComCnpj.setText(pdvBean.getNome_fantasia() != null ? pdvBean.getNome_fantasia().toUpperCase() : "");
            holder.qtdLancamentosDistribuicao.setText("Distribuições: " + pdvBean.getQtdLancamentosDistribuicao());

            // Position 0 gets the first-item shape even when it is also the last row, the last row
            // gets the last-item shape and the rest the plain one; the _primary variant is used
            // when the PDV has a recolhimento and at least one distribution. With 3 rows, a middle
            // row with possuiRecolhimento true and 2 distributions gets list_shape_primary.
            if (position == 0) {
                if (!pdvBean.getPossuiRecolhimento() || pdvBean.getQtdLancamentosDistribuicao() <= 0) {
                    // The third argument is true only when the distribution is finished and at
                    // least one was logged; a finished PDV with 0 distributions stays untinted.
                    setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicao, ContextCompat.getDrawable(context, R.drawable.list_first_item_shape), pdvBean.getDistribuicaoFinalizada() && pdvBean.getQtdLancamentosDistribuicao() > 0 ? true : false);
                } else {
                    setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicao, ContextCompat.getDrawable(context, R.drawable.list_first_item_shape_primary), pdvBean.getDistribuicaoFinalizada() && pdvBean.getQtdLancamentosDistribuicao() > 0 ? true : false);
                }
            } else if (position == pdvBeans.size() - 1) {
                if (!pdvBean.getPossuiRecolhimento() || pdvBean.getQtdLancamentosDistribuicao() <= 0) {
                    setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicao, ContextCompat.getDrawable(context, R.drawable.list_last_item_shape), pdvBean.getDistribuicaoFinalizada() && pdvBean.getQtdLancamentosDistribuicao() > 0 ? true : false);
                } else {
                    setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicao, ContextCompat.getDrawable(context, R.drawable.list_last_item_shape_primary), pdvBean.getDistribuicaoFinalizada() && pdvBean.getQtdLancamentosDistribuicao() > 0 ? true : false);
                }
            } else if (pdvBean.getPossuiRecolhimento() && pdvBean.getQtdLancamentosDistribuicao() > 0) {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicao, ContextCompat.getDrawable(context, R.drawable.list_shape_primary), pdvBean.getDistribuicaoFinalizada() && pdvBean.getQtdLancamentosDistribuicao() > 0 ? true : false);
            } else {
                setViewBackgroundWithoutResettingPadding(holder.conteudoItemListaDistribuicao, ContextCompat.getDrawable(context, R.drawable.list_shape), pdvBean.getDistribuicaoFinalizada() && pdvBean.getQtdLancamentosDistribuicao() > 0 ? true : false);
            }


            // Set on every bind, replacing the listener left by the previous PDV this holder
            // showed.
            holder.buttonImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only a finished distribution with at least one entry asks for confirmation;
                    // with zero entries the finished flag alone opens the activity directly.
                    if (pdvBean.getDistribuicaoFinalizada() && pdvBean.getQtdLancamentosDistribuicao() > 0) {

                        AlertDialog.Builder builder =
                                new AlertDialog.Builder(view.getContext());
                        builder.setMessage("Distribuição para o PDV já foi finalizada! Deseja realmente realizar nova distribuição?");
                        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Same Intent as the direct path below: the pdv id, the
                                    // ENTREGA_SELOS_CERTIFICADOS action id under the distId key,
                                    // the finished flag and the photo flag.
                                    Intent intent = new Intent(context, DistribuicaoActivity.class);
                                    intent.putExtra(EXTRA_PDV_ID, pdvBean.getId());
                                    intent.putExtra(EXTRA_DIST_ID, TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId());
                                    intent.putExtra(EXTRA_DIST_END, pdvBean.getDistribuicaoFinalizada());
                                    intent.putExtra(EXTRA_DIST_POSSUI_FOTO, pdvBean.getFotoDistribuicao());
                                    // NEW_TASK lets startActivity run from the stored context even
                                    // when it is not an Activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Exception e) {
                                    // A failure to start the activity is shown as a short toast
                                    // with the exception's message instead of leaving the click
                                    // handler.
                                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Choosing No closes the dialog with nothing started.
                        builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();


                    } else {
                        try {
                            Intent intent = new Intent(context, DistribuicaoActivity.class);
                            intent.putExtra(EXTRA_PDV_ID, pdvBean.getId());
                            intent.putExtra(EXTRA_DIST_ID, TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId());
                            intent.putExtra(EXTRA_DIST_END, pdvBean.getDistribuicaoFinalizada());
                            intent.putExtra(EXTRA_DIST_POSSUI_FOTO, pdvBean.getFotoDistribuicao());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            // A long press on the card content opens the delete dialog for this PDV; returning
            // true consumes the event so no normal click follows.
            holder.conteudoItemListaDistribuicao.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FragmentManager fm = appCompatActivity.getSupportFragmentManager();
                    Bundle args = new Bundle();
                    // The dialog receives the PDV id as a String under idPdv.
                    args.putString("idPdv", pdvBean.getId().toString());
                    DelecaoDistribuicaoDialogFragment editNameDialogFragment = new DelecaoDistribuicaoDialogFragment();
                    editNameDialogFragment.setArguments(args);
                    editNameDialogFragment.show(fm, "DelecaoDistribuicaoDialogFragment");
                    return true;
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Saves the four paddings, tints the drawable, sets it as the background and puts the paddings
     * back, because setting a background can replace the view's padding with the drawable's own.
     * true multiplies by colorPdvDistribuicaoCompleta; false multiplies by white, which leaves
     * every colour unchanged and replaces any earlier tint.
     */
    public static void setViewBackgroundWithoutResettingPadding(View v, Drawable background, Boolean todosPendentes) {
        // Left and right are read here and passed back in the same slots below.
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
        // The row position serves as the stable id, so a row's id follows its place in the list.
        return position;
    }

}
