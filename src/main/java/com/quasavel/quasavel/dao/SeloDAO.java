/*
 * Runs aggregate and id queries over the selo table for one distribution at a time, where each
 * selo row covers an inclusive numeracao_inicial to numeracao_final range. Each aggregate method
 * reads the first row of its raw result and returns 0 when the query or parsing fails. That
 * includes a distribution with no rows, because SUM, MAX and MIN then return NULL and
 * Integer.parseInt rejects it.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.quasavel.quasavel.model.Selo;

import java.util.ArrayList;
import java.util.List;

public class SeloDAO extends GenericDAO<Selo> {

    public SeloDAO(Context context) {
        super(context, Selo.class);
    }

    /**
     * Counts by loading all rows through getAll; an empty table gives 0.
     */
    public int getCount() {
        int qtd = 0;
        List list = getAll();
        if ( list.size() > 0 ) qtd = list.size();
        return qtd;
    }

    /**
     * Adds up inclusive range lengths: ranges 100 to 149 and 200 to 209 give 50 + 10 = 60.
     */
    public Integer getQtdTotalSelosPorDistribuicao(Integer distribuicaoId) {
        try {
            String rawQuery = "SELECT SUM((numeracao_final - numeracao_inicial) + 1) "+
                    " FROM selo " +
                    " WHERE distribuicao_id = " + distribuicaoId;

            GenericRawResults<Integer> result = dao.queryRaw(rawQuery, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) {
                    return Integer.parseInt(resultColumns[0]);
                }
            });

            // An aggregate without GROUP BY returns exactly one row, so index 0 exists; with no
            // matching rows the NULL sum makes parseInt throw first, and the catch returns 0.
            Integer soma = result.getResults().get(0);
            return soma != null ? soma : 0;
        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Returns the highest numeracao_final among the distribution's selos, or 0 when there are none
     * or on error.
     */
    public Integer getMaiorNumeracao(Integer distribuicaoId) {
        try {
            String rawQuery = "SELECT max(numeracao_final) "+
                    " FROM selo " +
                    " WHERE distribuicao_id = " + distribuicaoId;

            GenericRawResults<Integer> result = dao.queryRaw(rawQuery, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) {
                    return Integer.parseInt(resultColumns[0]);
                }
            });

            Integer maiorNumeracao = result.getResults().get(0);
            return maiorNumeracao != null ? maiorNumeracao : 0;
        }catch(Exception ex){
            return 0;
        }
    }

    /**
     * Returns the lowest numeracao_inicial, with the same 0 fallback.
     */
    public Integer getMenorNumeracao(Integer distribuicaoId) {
        try {
            String rawQuery = "SELECT min(numeracao_inicial) "+
                    " FROM selo " +
                    " WHERE distribuicao_id = " + distribuicaoId;

            GenericRawResults<Integer> result = dao.queryRaw(rawQuery, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] columnNames, String[] resultColumns) {
                    return Integer.parseInt(resultColumns[0]);
                }
            });

            Integer menorNumeracao = result.getResults().get(0);
            return (menorNumeracao) != null ? menorNumeracao : 0;
        }catch(Exception ex){
            return 0;
        }
    }


    /**
     * Lists the non-null id_selo values of the distribution; an unparsable value maps to 0 instead
     * of aborting the query.
     */
    public List<Long> getAllIdByDistribuicao(Integer distribuicaoId){

        List<Long> selos = new ArrayList<Long>();
        String clause = " s.distribuicao_id = " + distribuicaoId;
        String rawQueryDelete = " SELECT s.id_selo "+
                " FROM selo s " +
                " WHERE s.id_selo is not null AND " + clause;

        try {
            selos = dao.queryRaw( rawQueryDelete, new RawRowMapper<Long>() {
                @Override
                public Long mapRow(String[] columnNames, String[] resultColumns) {
                    Long id = 0L;

                    try{
                        id = Long.valueOf(resultColumns[0]);
                    }catch(Exception e){}
                    return id;
                }
            }).getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return selos;
    }
}
