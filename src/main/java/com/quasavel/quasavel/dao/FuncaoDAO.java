/*
 * Binds GenericDAO to the Funcao entity; every operation is inherited, none added here.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.quasavel.quasavel.model.Funcao;

/**
 * Data access for Funcao rows.
 */
public class FuncaoDAO extends GenericDAO<Funcao> {

    public FuncaoDAO(Context context) {
        super(context, Funcao.class);
    }
}
