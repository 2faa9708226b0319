/*
 * Reads Localizacao rows whose statusSincronizado column is false through the inherited ORMLite
 * dao, either as a full list or as a count. Each method prints any query error and returns an
 * empty list or 0 instead of throwing.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quasavel.quasavel.model.Localizacao;

import java.util.ArrayList;
import java.util.List;

public class LocalizacaoDAO extends GenericDAO<Localizacao> {

    public LocalizacaoDAO(Context context) {
        super(context, Localizacao.class);
    }

    /**
     * No limit or ordering is applied, so every unsynced row is loaded in one call; the empty list
     * is returned on error.
     */
    public List<Localizacao> getAllLocalizacaoNaoSincronizado() {
        List<Localizacao> l_localizacao = new ArrayList<Localizacao>();

        try {
            QueryBuilder<Localizacao, Integer> qb = dao.queryBuilder();

            qb.where().eq("statusSincronizado", false);
            PreparedQuery<Localizacao> pq = qb.prepare();
            l_localizacao = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_localizacao;
    }

    public Integer getAllLocalizacoesNaoSincronizadoCount() {

        try {
            QueryBuilder<Localizacao, Integer> qb = dao.queryBuilder();

            // countOf() only accepts a query flagged as a COUNT; without this flag the call throws
            // and the method returns 0.
            qb.setCountOf(true);

            qb.setWhere(qb.where().eq("statusSincronizado", false));

            return ((Long) dao.countOf(qb.prepare()))
                    .intValue();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
