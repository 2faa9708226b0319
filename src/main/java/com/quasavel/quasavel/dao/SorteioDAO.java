/*
 * Binds GenericDAO to the Sorteio entity; it declares no queries beyond the inherited ones.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.quasavel.quasavel.model.Sorteio;

/**
 * Data access for Sorteio rows.
 */
public class SorteioDAO extends GenericDAO<Sorteio> {

    public SorteioDAO(Context context) {
        super(context, Sorteio.class);
    }
}
