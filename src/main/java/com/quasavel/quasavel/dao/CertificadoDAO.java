/*
 * Queries the local certificado table through the ORMLite Dao inherited from GenericDAO. Each row
 * holds an inclusive numbered range from numeracao_inicial to numeracao_final. The methods count,
 * bound or list those ranges for one distribuicao_id using raw SQL. Failures are swallowed: the
 * aggregates report 0 and the id list falls back to an empty list.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.quasavel.quasavel.model.Certificado;

import java.util.ArrayList;
import java.util.List;

public class CertificadoDAO extends GenericDAO<Certificado> {

    public CertificadoDAO(Context context) {
        super(context, Certificado.class);
    }

    /**
     * Counts by loading every row through getAll. An empty table, or a failed read that getAll
     * turns into an empty list, gives 0.
     */
    public int getCount(){
        return (getAll().size() > 0) ? getAll().size() : 0;
    }

    /**
     * Both ends of a range are counted, so a row from 101 to 150 contributes 150 - 101 + 1 = 50
     * certificates. SUM adds this up over every row of the distribution.
     */
    public Integer getQtdTotalCertificadosPorDistribuicao(Integer idDistribuicao){
        try{
            String query = "SELECT SUM((numeracao_final - numeracao_inicial) + 1) " +
                    " FROM certificado " +
                    " WHERE distribuicao_id = " + idDistribuicao;

            GenericRawResults<Integer> rawResults =
                    dao.queryRaw(query, new RawRowMapper<Integer>() {
                        @Override
                        public Integer mapRow(String[] columnNames, String[] resultColumns) {
                            return Integer.parseInt(resultColumns[0]);
                        }
                    });

            // An aggregate query returns exactly one row. With no matching certificate the
            // aggregate is NULL, parsing it throws, and the catch returns 0.
            Integer resultado = rawResults.getResults().get(0);

            return (resultado != null) ? resultado : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Highest numeracao_final among the distribution's ranges, or 0 when there are no rows or the
     * query fails.
     */
    public Integer getMaiorNumeracao(Integer idDistribuicao){
        try{
            String query = "SELECT max(numeracao_final) " +
                    " FROM certificado " +
                    " WHERE distribuicao_id = " + idDistribuicao;

            GenericRawResults<Integer> rawResults =
                    dao.queryRaw(query, new RawRowMapper<Integer>() {
                        @Override
                        public Integer mapRow(String[] columnNames, String[] resultColumns) {
                            return Integer.parseInt(resultColumns[0]);
                        }
                    });

            Integer resultado = rawResults.getResults().get(0);

            return (resultado != null) ? resultado : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Lowest numeracao_inicial among the distribution's ranges. A range that really starts at 0
     * looks the same as having no data.
     */
    public Integer getMenorNumeracao(Integer idDistribuicao){
        try{
            String query = "SELECT min(numeracao_inicial) " +
                    " FROM certificado " +
                    " WHERE distribuicao_id = " + idDistribuicao;

            GenericRawResults<Integer> rawResults =
                    dao.queryRaw(query, new RawRowMapper<Integer>() {
                        @Override
                        public Integer mapRow(String[] columnNames, String[] resultColumns) {
                            return Integer.parseInt(resultColumns[0]);
                        }
                    });

            Integer resultado = rawResults.getResults().get(0);

            return (resultado != null) ? resultado : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Lists the ids of the distribution's certificates. An id that cannot be parsed as Long maps
     * to 0 instead of failing the whole list, and a query failure returns the empty list created
     * here.
     */
    public List<Long> getAllIdByDistribuicao(Integer distribuicaoId){

        List<Long> listCertificados = new ArrayList<>();

        try{
            // The id is concatenated into the SQL text. A null distribuicaoId produces "= null",
            // which matches no row.
            String filtros = " c.distribuicao_id = " + distribuicaoId;

            String query = " SELECT c.id_certificado " +
                    " FROM certificado c " +
                    " WHERE c.id_certificado is not null AND " + filtros;

            GenericRawResults<Long> rawResults =
                    dao.queryRaw(query, new RawRowMapper<Long>() {
                        @Override
                        public Long mapRow(String[] columnNames, String[] resultColumns) {

                            try {
                                return Long.valueOf(resultColumns[0]);
                            } catch (Exception e) {
                                return Long.valueOf("0");
                            }
                        }
                    });
            return rawResults.getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listCertificados;
    }
}
