package com.quasavel.quasavel.dao;

import android.content.Context;

import com.quasavel.quasavel.model.Arquivo;

/**
 * Data access for Arquivo rows (photos of PDVs and entries).
 */
public class ArquivoDAO extends GenericDAO<Arquivo> {

    public ArquivoDAO(Context context) {
        super(context, Arquivo.class);
    }
}
