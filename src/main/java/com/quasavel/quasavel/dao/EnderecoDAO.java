package com.quasavel.quasavel.dao;

import android.content.Context;

import com.quasavel.quasavel.model.Endereco;

/**
 * Data access for Endereco rows (PDV addresses).
 */
public class EnderecoDAO extends GenericDAO<Endereco> {

    public EnderecoDAO(Context context) {
        super(context, Endereco.class);
    }
}
