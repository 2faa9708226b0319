/*
 * Caches the views of a PDV list row and forwards long presses on the row to a
 * MyLongClickListener. The constructor registers this object as the row's long-click and
 * context-menu listener. A listener must be set through setLongClickListener before the first long
 * press, because onLongClick calls it without a null check.
 */
package com.quasavel.quasavel.adapter.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.listener.MyLongClickListener;

public class PdvViewHolder  extends Activity implements View.OnLongClickListener{
    public TextView nome_fantasia_lista;
    public TextView logradouroBairroCeplista;
    public TextView telefonesLista;
    public ImageView pdvImage;
    public RelativeLayout itemLista;

    public MyLongClickListener longClickListener;



    public PdvViewHolder(View itemView) {
          nome_fantasia_lista  = (TextView) itemView.findViewById(R.id.nome_fantasia_lista);
          logradouroBairroCeplista  = (TextView) itemView.findViewById(R.id.logradouro_bairro_cep_lista);
          telefonesLista  = (TextView) itemView.findViewById(R.id.telefones_lista);
          pdvImage  = (ImageView) itemView.findViewById(R.id.image_on_list_pdv);
          itemLista  = (RelativeLayout) itemView.findViewById(R.id.item_lista_pdvs);



        itemView.setOnLongClickListener(this);
        // Accepted because Activity implements OnCreateContextMenuListener, so the menu for this
        // row is built by this class's onCreateContextMenu.
        itemView.setOnCreateContextMenuListener(this);
    }

    public void setLongClickListener(MyLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public boolean onLongClick(View v) {
        // Throws a NullPointerException if setLongClickListener was never called.
        this.longClickListener.onItemLongClick();
        // Returning false leaves the long press unconsumed, so the view goes on to open the
        // context menu registered in the constructor.
        return false;
    }
}
