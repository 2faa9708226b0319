/*
 * Binds GenericDAO to the Regiao entity; it declares no queries beyond the inherited ones.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.quasavel.quasavel.model.Regiao;

/**
 * Data access for Regiao rows.
 */
public class RegiaoDAO extends GenericDAO<Regiao> {

    public RegiaoDAO(Context context) {
        super(context, Regiao.class);
    }
}
