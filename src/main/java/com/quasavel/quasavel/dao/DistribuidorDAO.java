/*
 * Gives the inherited GenericDAO operations the Distribuidor entity class and adds no queries of
 * its own.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.quasavel.quasavel.model.Distribuidor;

/**
 * Data access for Distribuidor rows.
 */
public class DistribuidorDAO extends GenericDAO<Distribuidor> {

    public DistribuidorDAO(Context context) {
        super(context, Distribuidor.class);
    }
}
