/*
 * Reads distributions, and totals of their lancamento_distribuicao entries, through the ORMLite
 * Dao inherited from GenericDAO. Lookups return the first Distribuicao found, either overall or
 * joined to a given distributor. The total methods build raw SQL that sums selos, certificados or
 * launched value for one distribution, with optional action-type and point-of-sale filters. Errors
 * give null for lookups and 0 for totals.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Distribuidor;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;

import java.util.List;

public class DistribuicaoDAO extends GenericDAO<Distribuicao> {

    public DistribuicaoDAO(Context context) {
        super(context, Distribuicao.class);
    }

    /**
     * Counts by loading every row via getAll, so an empty table gives 0.
     */
    public int getCount(){
        return (getAll().size() > 0) ? getAll().size() : 0;
    }

    /**
     * Takes the first row of an unfiltered, unordered query, so the result is whichever row the
     * database returns first. It is null when the table is empty or the query fails.
     */
    public Distribuicao getDistribuicaoAtiva(){
        Distribuicao distribuicao = null;
        try {
            QueryBuilder<Distribuicao, Integer> qb = dao.queryBuilder();

            List<Distribuicao> list = qb.query();

            distribuicao = (list != null && !list.isEmpty()) ? list.get(0) : null;

            return distribuicao;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps distributions whose joined distributor has id_distribuidor equal to codigo, and
     * returns the first one or null.
     */
    public Distribuicao getDistribuicaoAtivaParaDistribuidor(String codigo){
        try {


            QueryBuilder<Distribuicao, Integer> qb = dao.queryBuilder();
            // A separate Dao for Distribuidor is created on the same connection source because the
            // join needs a Distribuidor query builder.
            Dao<Distribuidor, Integer> daoDistribuidotr = DaoManager.createDao(getConnectionSource(), Distribuidor.class);

            QueryBuilder<Distribuidor, Integer> qbDistribuidor = daoDistribuidotr.queryBuilder();
            qbDistribuidor.where().eq("id_distribuidor", codigo);

            // ORMLite links the two builders through the foreign field between the tables, and the
            // where clause of qbDistribuidor also restricts the outer query.
            qb.join(qbDistribuidor);

            List<Distribuicao> list = qb.query();

            Distribuicao distribuicao = (list != null && !list.isEmpty()) ? list.get(0) : null;

            return distribuicao;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sums quantidade_selos over active entries of the distribution whose point of sale is also
     * active. tipoAcao and pdvId add filters only when non-null. Example: distribuicaoId 3, no
     * tipoAcao and pdvId 7 give WHERE ld.distribuicao_id = 3 AND ld.ativo = 1 AND p.ativo = 1 AND
     * ld.pdv_id = 7.
     */
    public Integer getQtdTotalSelos(Integer distribuicaoId, TipoAcaoEnum tipoAcao, Integer pdvId){
        try{
            // The empty-string branch is never reached, because this filter is appended only when
            // tipoAcao is non-null.
            String filtroTipoAcao = " AND ld.tipo_acao = " + ((tipoAcao != null) ? tipoAcao.getId().toString() : "");

            // COALESCE turns an empty sum into 0, so the single row always parses. The p.ativo = 1
            // condition drops entries without a matching pdv, since p.ativo is NULL for them
            // despite the LEFT JOIN.
            String query = "SELECT COALESCE(SUM(ld.quantidade_selos), 0) " +
                    " FROM lancamento_distribuicao ld" +
                    " LEFT JOIN pdv p ON p.id = ld.pdv_id" +
                    " WHERE ld.distribuicao_id = " + distribuicaoId +
                    " AND ld." + "ativo" + " = 1 " +
                    " AND p.ativo = 1 " +
                    ((tipoAcao != null) ? filtroTipoAcao : "") +
                    ((pdvId != null) ? " AND ld.pdv_id = " + pdvId : "");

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
     * Uses the same joins and filters as getQtdTotalSelos but sums quantidade_certificados.
     */
    public Integer getQtdTotalCertificados(Integer distribuicaoId, TipoAcaoEnum tipoAcao, Integer pdvId){
        try{
            String filtroTipoAcao = " AND ld.tipo_acao = " + ((tipoAcao != null) ? tipoAcao.getId().toString() : "");

            String query = "SELECT COALESCE(SUM(ld.quantidade_certificados),0) " +
                    " FROM lancamento_distribuicao ld " +
                    " LEFT JOIN pdv p ON p.id = ld.pdv_id" +
                    " WHERE ld.distribuicao_id = " + distribuicaoId +
                    " AND ld." + "ativo" + " = 1 " +
                    " AND p.ativo = 1 " +
                    ((tipoAcao != null) ? filtroTipoAcao : "") +
                    ((pdvId != null) ? " AND ld.pdv_id = " + pdvId : "");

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
     * Sums valor_lancamento of the distribution's active entries without the pdv join, so entries
     * count even when their point of sale is inactive. Any failure returns 0.0.
     */
    public Double getValorTotalDistribuido(Integer distribuicaoId){
        try{

            String query = "SELECT COALESCE(SUM(valor_lancamento),0) " +
                    " FROM lancamento_distribuicao " +
                    " WHERE distribuicao_id = " + distribuicaoId +
                    " AND ativo = 1";

            GenericRawResults<Double> rawResults =
                    dao.queryRaw(query, new RawRowMapper<Double>() {
                        @Override
                        public Double mapRow(String[] columnNames, String[] resultColumns) {
                            return Double.parseDouble(resultColumns[0]);
                        }
                    });

            // COALESCE already guarantees a number, so the parsed value is returned without a null
            // check.
            return rawResults.getResults().get(0);
        } catch (Exception e) {
            return 0.0;
        }
    }
}
