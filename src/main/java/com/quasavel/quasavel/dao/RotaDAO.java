/*
 * Binds GenericDAO to the Rota entity; it declares no queries beyond the inherited ones.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.quasavel.quasavel.model.Rota;

/**
 * Data access for Rota rows.
 */
public class RotaDAO extends GenericDAO<Rota> {

    public RotaDAO(Context context) {
        super(context, Rota.class);
    }
}
