/*
 * Builds card rows for a list of PDV records, showing name, address, phones and a 180 by 180
 * photo, and opens AdicionarAlterarPdv in update mode on a long press. getView picks a first, last
 * or middle card shape by position and tints both the card and the photo frame by the PDV's
 * sincronizado flag. The Context is a static field shared by every instance and set by each
 * constructor call; the static background helper also reads it for its tint colour. Any exception
 * while filling a card replaces the name with an error message instead of breaking the list.
 */
package com.quasavel.quasavel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.holder.PdvViewHolder;
import com.quasavel.quasavel.listener.MyLongClickListener;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.view.pdv.AdicionarAlterarPdv;

import java.util.List;

public class PdvCustomAdapter extends BaseAdapter {

    private static final String EXTRA_PDV_ID_WEB = "pdvIdWeb";
    private static final String EXTRA_PDV_ID = "pdvId";
    private static final String EXTRA_ADD_UPDATE = "pdvAction";


    /**
     * Static: the newest constructor call replaces it for all instances and for
     * setViewBackgroundWithoutResettingPadding.
     */
    static Context c;
    List<PDV> pdvs;
    PDV pdv;
    LayoutInflater inflater;

    public PdvCustomAdapter(Context c, List<PDV> pdvs) {
        PdvCustomAdapter.c = c;
        this.pdvs = pdvs;

    }

    @Override
    public int getCount() {
        return pdvs.size();
    }

    @Override
    public Object getItem(int position) {
        return pdvs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes as items shift.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        PdvViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_list_pdv, parent, false);
        }
        // A fresh holder is made from the view on each call, including reused views.
        holder = new PdvViewHolder(view);

        try {

            // Position 0 is tested first, so a one-item list gets the first-item shape; with 3
            // items, index 0 is first, 2 is last and 1 uses list_shape.
            PDV pdv = pdvs.get(position);

            //aplicando background nos itens da lista
            if (position == 0) {
                //primeiro item da lista
                setViewBackgroundWithoutResettingPadding(holder.itemLista,
                        ContextCompat.getDrawable(c, R.drawable.list_first_item_shape),
                        pdv.getSincronizado() != null && pdv.getSincronizado().equals("S"));
            } else if (position == pdvs.size() - 1) {
                //último item da lista
                setViewBackgroundWithoutResettingPadding(holder.itemLista,
                        ContextCompat.getDrawable(c, R.drawable.list_last_item_shape),
                        pdv.getSincronizado() != null && pdv.getSincronizado().equals("S"));
            } else {
                // Only a non-null sincronizado equal to "S" counts as sent; null or any other
                // value gets the colorPdvDistribuicaoCompleta tint.
                setViewBackgroundWithoutResettingPadding(holder.itemLista,
                        ContextCompat.getDrawable(c, R.drawable.list_shape),
                        pdv.getSincronizado() != null && pdv.getSincronizado().equals("S"));
            }

            //nome fantasia PDV
            holder.nome_fantasia_lista.setText(pdv.getNomeFantasia());

            //endereço
            Endereco endereco = pdv.getEndereco();
            // With no address the address text is empty. Missing parts show as empty, so
            // "Rua A", a null bairro and "12345" give "Rua A, , 12345".
            if (endereco != null) {
                holder.logradouroBairroCeplista.setText(
                        (pdv.getEndereco().getLogradouro() != null ? pdv.getEndereco().getLogradouro() : "") + ", "
                                + (pdv.getEndereco().getBairro() != null ? pdv.getEndereco().getBairro() : "") + ", "
                                + (pdv.getEndereco().getCep() != null ? pdv.getEndereco().getCep() : ""));
            } else {
                holder.logradouroBairroCeplista.setText("");
            }

            //telefones
            holder.telefonesLista.setText(
                    (pdv.getTelefoneFixo() != null ? pdv.getTelefoneFixo() : "") + "   " +
                            (pdv.getTelefoneCelular() != null ? pdv.getTelefoneCelular() : ""));


            //setando imagem
            Bitmap bitmap;
            //sempre setar uma imagem padrao primeiro, depois sim fazer a logica de buscar imagem do container de arquivos
            bitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.no_photo);

            //imagem lida do container de arquivos
            Arquivo arquivo = pdv.getArquivo();
            // Stored file bytes replace the no_photo default only when both the file and its
            // content exist; otherwise the default stays.
            if (arquivo != null && arquivo.getConteudoArquivo() != null) {
                bitmap = BitmapFactory.decodeByteArray(arquivo.getConteudoArquivo(), 0, arquivo.getConteudoArquivo().length);
            }

            //redimensiona
            bitmap = Bitmap.createScaledBitmap(bitmap, 180, 180, true);

            //muda o backgroud da foto (quadrado ao lado do texto) de acordo com status de sincronização
            holder.pdvImage.setImageBitmap(bitmap);
            // White marks a sent PDV; an unsent one gets colorPdvDistribuicaoCompleta behind the
            // photo, matching the card tint.
            if (pdv.getSincronizado() != null && pdv.getSincronizado().equals("S")) {
                holder.pdvImage.setBackgroundColor(Color.WHITE);
            } else {
                holder.pdvImage.setBackgroundColor(ContextCompat.getColor(c, R.color.colorPdvDistribuicaoCompleta));
            }

            //click longo para atualizar card
            holder.setLongClickListener(new MyLongClickListener() {
                @Override
                public void onItemLongClick() {

                    // The listener reads pdvs at click time with the captured position, so it
                    // sends the entry found at that index when pressed.
                    Intent intent = new Intent(c, AdicionarAlterarPdv.class);
                    // The opened screen receives "Update" as the action, plus the local id and the
                    // web id.
                    intent.putExtra(EXTRA_ADD_UPDATE, "Update");
                    intent.putExtra(EXTRA_PDV_ID, pdvs.get(position).getId());
                    intent.putExtra(EXTRA_PDV_ID_WEB, pdvs.get(position).getIdPdv());
                    c.startActivity(intent);
                }
            });

        } catch (Exception ex) {
            // Covers every step above, including decoding and scaling the photo; the card keeps
            // whatever else was already set before the failure.
            holder.nome_fantasia_lista.setText("PDV COM ERRO:" + ex.getMessage());
        }

        return view;
    }

    /**
     * enviados is unboxed, so it must not be null; getView always passes a primitive boolean
     * result.
     */
    public static void setViewBackgroundWithoutResettingPadding(final View view, final Drawable background, Boolean enviados) {
        final int paddingBottom = view.getPaddingBottom(), paddingLeft = view.getPaddingLeft();
        final int paddingRight = view.getPaddingRight(), paddingTop = view.getPaddingTop();

        if (enviados) {
            // Multiplying by opaque white leaves the drawable's colours as they are, so sent cards
            // look unchanged.
            background.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        } else {
            background.setColorFilter(ContextCompat.getColor(c, R.color.colorPdvDistribuicaoCompleta), PorterDuff.Mode.MULTIPLY);
        }

        view.setBackground(background);

        // Puts back the padding read before setBackground, which can swap in the drawable's own
        // padding.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

}
