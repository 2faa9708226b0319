/*
 * Reads pdv rows either through ORMLite query builders on the PDV entity or through raw SQL whose
 * rows are mapped by hand into PDVBean objects. The distribution and collection queries join each
 * pdv to its distributor and use correlated subqueries over lancamento_distribuicao to count or
 * sum entries per action type taken from TipoAcaoEnum. The query methods catch their own
 * exceptions, print the stack trace and return an empty list or zero, so callers never see a
 * database error directly and cannot tell a failure from an empty result. The dao handle and
 * getAll come from GenericDAO.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.bean.PDVBean;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;

import java.util.ArrayList;
import java.util.List;

public class PdvDAO extends GenericDAO<PDV> {

    /**
     * Binds the generic DAO to the PDV entity class, so the inherited dao handle queries that
     * entity's table.
     */
    public PdvDAO(Context context) {
        super(context, PDV.class);
    }

    /**
     * Loads every row through getAll and returns the list size; the size check only guards the
     * default, so an empty table gives 0 either way. This costs a full load of the table rather
     * than a SQL count.
     */
    public int getCount() {
        int qtd = 0;
        List list = getAll();
        if ( list.size() > 0 ) qtd = list.size();
        return qtd;
    }

    /**
     * All four conditions are joined with AND, so only active rows whose id_pdv, nome_fantasia and
     * cnpj all match exactly come back; on any exception the empty list made at the start is
     * returned.
     */
    public List<PDV> getAllPdvByPdvIdAndNome(Long id_pdv, String nome_fantasia, String cnpj) {
        List<PDV> pdvList = new ArrayList<PDV>();
        try {
            QueryBuilder<PDV, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("id_pdv", id_pdv ).and()
                    .eq("nome_fantasia", nome_fantasia ).and()
                    .eq("cnpj", cnpj ).and()
                    .eq("ativo", Boolean.TRUE);
            PreparedQuery<PDV> preparedQuery = queryBuilder.prepare();
            pdvList = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * Matches distribuidor_id against the string exactly as given and keeps only rows whose ativo
     * flag is true.
     */
    public List<PDV> getAllPdvByDistribuidor(String distribuidorId) {
        List<PDV> pdvList = new ArrayList<PDV>();
        try {
            QueryBuilder<PDV, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("distribuidor_id", distribuidorId ).and()
                    .eq("ativo", Boolean.TRUE);
            PreparedQuery<PDV> preparedQuery = queryBuilder.prepare();
            pdvList = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * The name is wrapped in % wildcards for LIKE, so "ria" matches "Padaria Central"; a null name
     * turns into the literal pattern "%null%" through string concatenation.
     */
    public List<PDV> getAllPdvByDistribuidorAndByNameFantasia(String distribuidorId, String nomeFantasia) {
        try {
            QueryBuilder<PDV, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("distribuidor_id", distribuidorId ).and()
                    .eq("ativo", Boolean.TRUE).and()
                    .like("nome_fantasia", "%"+nomeFantasia+"%");
            PreparedQuery<PDV> preparedQuery = queryBuilder.prepare();
            List lista = dao.query(preparedQuery);

            // Logs the full result list under the LISTAGEM_DE_AD tag before returning it.
            Log.d("LISTAGEM_DE_AD", lista.toString());
            return lista;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building or running the query threw, so a failure and an empty match
        // both reach the caller as an empty list.
        return new ArrayList<>();
    }

    /**
     * Builds display strings of the form id, dash, upper-cased name, e.g. id 7 with name "Padaria"
     * gives "7 - PADARIA", sorted by nome_fantasia. The id is concatenated into the SQL text, so a
     * null distribuidorId produces "= null", which matches no row; no ativo filter is applied in
     * this query.
     */
    public List<String> getAllNomePdvByDistribuidor(Integer distribuidorId){

        List<String> pdvList = new ArrayList<String>();
        String rawQuery = " SELECT (id || ' - ' || upper(nome_fantasia)) as cnpjNomeFantasia "+
                " FROM pdv " +
                " WHERE distribuidor_id = " + distribuidorId +
                " ORDER BY nome_fantasia";

        try {
            pdvList = dao.queryRaw(rawQuery,
                    new RawRowMapper<String>() {
                        @Override
                        public String mapRow(String[] columnNames,
                                             String[] resultColumns) {

                            // Only the single computed column is selected, so index 0 holds the
                            // whole display string.
                            return resultColumns[0];

                        }
                    }
            ).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * Lists the active pdvs on the distribution route of one distributor, each with counts of its
     * active lancamento_distribuicao rows in the given distribution for four action types. Because
     * the WHERE clause tests d.id, the LEFT JOIN keeps only pdvs that have a matching distributor
     * row. Both ids are concatenated into the SQL text rather than bound as parameters.
     */
    public List<PDVBean> getAllPdvForDistribuicao(Integer distribuidorId, Integer distribuicaoId){
        List<PDVBean> pdvList = new ArrayList<PDVBean>();
        String rawQuery = "SELECT "+
                " p.id, "+
                " p.nome_fantasia, "+
                " (SELECT count(lanc.id) "+
                    " FROM lancamento_distribuicao lanc "+
                    " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                    " and lanc.tipo_acao = " + TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId()+ " and lanc.ativo = 1) as qtdLancamentosDistribuicao, "+
                " (SELECT count(lanc.id) "+
                    " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA.getId() + ") as distribuicaoFinalizada, "+
                " (SELECT count(lanc.id) "+
                    " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.FOTO_DISTRIBUICAO.getId() + ") as fotoDistribuicao, "+
                " (SELECT count(lanc.id) "+
                    " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as qtdRecolhimento "+
                " FROM pdv p "+
                " LEFT JOIN distribuidor d on d.id = p.distribuidor_id " +
                " WHERE d.id = " + distribuidorId + " AND p.ativo = 1 AND p.ativo_na_rota_distribuicao = 1";

        try {
            pdvList = dao.queryRaw(rawQuery,
                    new RawRowMapper<PDVBean>() {
                        @Override
                        public PDVBean mapRow(String[] columnNames, String[] resultColumns) {

                            // Columns arrive as strings in SELECT order: id, name, then the four
                            // subquery counts; count() never yields NULL, so Integer.valueOf
                            // always receives a number here.
                            Integer id = Integer.valueOf(resultColumns[0]);
                            String nomeFantasia = resultColumns[1];
                            // The ENTREGA_SELOS_CERTIFICADOS count is kept as a number while the
                            // other three counts are reduced to flags, e.g. counts 3, 1, 0, 2 give
                            // 3, then true, false, true.
                            Integer qtdLancamentosDistribuicao = Integer.valueOf(resultColumns[2]);
                            Boolean distribuicaoFinalizada = false;
                            if (Integer.valueOf(resultColumns[3]) > 0) {
                                distribuicaoFinalizada = true;
                            }
                            Boolean fotoDistribuicao = false;
                            if (Integer.valueOf(resultColumns[4]) > 0) {
                                fotoDistribuicao = true;
                            }
                            // Holds true when at least one active RECOLHIMENTO_DISTRIBUICAO entry
                            // exists for this pdv in the distribution.
                            Boolean qtdRecolhimento = false;
                            if (Integer.valueOf(resultColumns[5]) > 0) {
                                qtdRecolhimento = true;
                            }
                            // Passed in the order id, name, ENTREGA_SELOS_CERTIFICADOS count, then
                            // the DISTRIBUICAO_CONCLUIDA, FOTO_DISTRIBUICAO and
                            // RECOLHIMENTO_DISTRIBUICAO flags.
                            return new PDVBean(id, nomeFantasia, qtdLancamentosDistribuicao, distribuicaoFinalizada, fotoDistribuicao, qtdRecolhimento);
                        }
                    }
            ).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * Same query and mapping as getAllPdvForDistribuicao plus a LIKE filter on nome_fantasia; the
     * name pattern is bound through the ? placeholder instead of being concatenated, so quotes in
     * the name do not alter the SQL, while the two ids are still pasted into the text.
     */
    public List<PDVBean> getAllPdvForDistribuicaoByName(Integer distribuidorId, Integer distribuicaoId, String nome){
        List<PDVBean> pdvList = new ArrayList<PDVBean>();
        String rawQuery = "SELECT "+
                " p.id, "+
                " p.nome_fantasia, "+
                " (SELECT count(lanc.id) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId()+ " and lanc.ativo = 1) as qtdLancamentosDistribuicao, "+
                " (SELECT count(lanc.id) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA.getId() + ") as distribuicaoFinalizada, "+
                " (SELECT count(lanc.id) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.FOTO_DISTRIBUICAO.getId() + ") as fotoDistribuicao, "+
                " (SELECT count(lanc.id) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as qtdRecolhimento "+
                " FROM pdv p "+
                " LEFT JOIN distribuidor d on d.id = p.distribuidor_id " +
                " WHERE d.id = " + distribuidorId + " AND p.nome_fantasia like ?  AND p.ativo = 1 " +
                " AND p.ativo_na_rota_distribuicao = 1";


        try {
            pdvList = dao.queryRaw(rawQuery,
                    new RawRowMapper<PDVBean>() {
                        @Override
                        public PDVBean mapRow(String[] columnNames, String[] resultColumns) {

                            Integer id = Integer.valueOf(resultColumns[0]);
                            String nomeFantasia = resultColumns[1];
                            Integer qtdLancamentosDistribuicao = Integer.valueOf(resultColumns[2]);
                            Boolean distribuicaoFinalizada = false;
                            if (Integer.valueOf(resultColumns[3]) > 0) {
                                distribuicaoFinalizada = true;
                            }
                            Boolean fotoDistribuicao = false;
                            if (Integer.valueOf(resultColumns[4]) > 0) {
                                fotoDistribuicao = true;
                            }
                            Boolean qtdRecolhimento = false;
                            if (Integer.valueOf(resultColumns[5]) > 0) {
                                qtdRecolhimento = true;
                            }
                            return new PDVBean(id, nomeFantasia, qtdLancamentosDistribuicao, distribuicaoFinalizada, fotoDistribuicao, qtdRecolhimento);
                        }
                    },
                    "%" + nome + "%"
            ).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }


    /**
     * Lists active pdvs on the collection route that have at least one DISTRIBUICAO_CONCLUIDA
     * entry and at least one active ENTREGA_SELOS_CERTIFICADOS entry in the given distribution.
     * For each, it returns the count of active RECOLHIMENTO_DISTRIBUICAO entries, the sum of their
     * valor_lancamento and the sum of their numeracao_inicial_selos. The DISTRIBUICAO_CONCLUIDA
     * test does not check lanc.ativo, so inactive entries of that type also qualify a pdv.
     * COALESCE turns both sums into 0 when a pdv has no collection entries.
     */
    public List<PDVBean> getAllPdvForRecolhimento(Integer distribuidorId, Integer distribuicaoId){
        List<PDVBean> pdvList = new ArrayList<PDVBean>();
        String rawQuery = "SELECT "+
                " p.id, "+
                " p.nome_fantasia, "+
                " (SELECT count(lanc.id) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as qtdLancamentosRecolhimentos, "+
                " (SELECT COALESCE(SUM(lanc.valor_lancamento), 0) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE  lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as valorTotalRecolhimento, "+
                " (SELECT COALESCE(SUM(lanc.numeracao_inicial_selos), 0) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE  lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as qtdSelosVendidos "+
                " FROM pdv p "+
                " LEFT JOIN distribuidor d on d.id = p.distribuidor_id " +
                " WHERE d.id = " + distribuidorId + " AND "+
                    " (SELECT count(lanc.id) " +
                    " FROM lancamento_distribuicao lanc " +
                    " WHERE lanc.pdv_id = p.id " +
                    " and lanc.distribuicao_id = " + distribuicaoId +
                    " and lanc.tipo_acao in (" + TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA.getId() + ")) > 0"+
                    " AND (SELECT count(lanc.id) "+
                        " FROM lancamento_distribuicao lanc "+
                    " WHERE lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                        " and lanc.tipo_acao = " + TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId()+ " and lanc.ativo = 1) > 0"+
                    " AND p.ativo = 1" +
                    " AND p.ativo_na_rota_recolhimento = 1";

        try {
            pdvList = dao.queryRaw(rawQuery,
                    new RawRowMapper<PDVBean>() {
                        @Override
                        public PDVBean mapRow(String[] columnNames, String[] resultColumns) {

                            // Example: two active collection entries worth 10.5 and 4.5 yield
                            // count "2" and total "15.0", mapped to 2 and 15.0.
                            Integer id = Integer.valueOf(resultColumns[0]);
                            String nomeFantasia = resultColumns[1];
                            Integer qtdLancamentos = Integer.valueOf(resultColumns[2]);
                            // Falls back to "0" when the column is null; the COALESCE in the query
                            // already keeps it non-null.
                            Double valorTotal = Double.valueOf(resultColumns[3] != null ? resultColumns[3] : "0");
                            // Parsed as an integer, so a non-integer value in this column throws,
                            // and the method then returns the empty list from its catch.
                            Integer qtdSelos = Integer.valueOf(resultColumns[4]);

                            // The fifth argument is null here; the value total goes in the fourth
                            // slot and the numeracao_inicial_selos sum in the sixth.
                            return new PDVBean(id, nomeFantasia, qtdLancamentos, valorTotal, null,qtdSelos);
                        }
                    }
            ).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * Same query and mapping as getAllPdvForRecolhimento, narrowed by a bound LIKE pattern on
     * nome_fantasia.
     */
    public List<PDVBean> getAllPdvForRecolhimentoByName(Integer distribuidorId, Integer distribuicaoId, String nome){
        List<PDVBean> pdvList = new ArrayList<PDVBean>();
        String rawQuery = "SELECT "+
                " p.id, "+
                " p.nome_fantasia, "+
                " (SELECT count(lanc.id) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as qtdLancamentosRecolhimentos, "+
                " (SELECT COALESCE(SUM(lanc.valor_lancamento), 0) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE  lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as valorTotalRecolhimento, "+
                " (SELECT COALESCE(SUM(lanc.numeracao_inicial_selos), 0) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE  lanc.ativo = 1 and lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() + ") as qtdSelosVendidos "+
                " FROM pdv p "+
                " LEFT JOIN distribuidor d on d.id = p.distribuidor_id " +
                " WHERE d.id = " + distribuidorId + " AND "+
                " (SELECT count(lanc.id) " +
                " FROM lancamento_distribuicao lanc " +
                " WHERE lanc.pdv_id = p.id " +
                " and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao in (" + TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA.getId() + ")) > 0"+
                " AND (SELECT count(lanc.id) "+
                " FROM lancamento_distribuicao lanc "+
                " WHERE lanc.pdv_id = p.id and lanc.distribuicao_id = " + distribuicaoId +
                " and lanc.tipo_acao = " + TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId()+ " and lanc.ativo = 1) > 0"+
                " AND p.ativo = 1 AND p.nome_fantasia like ? " +
                " AND p.ativo_na_rota_recolhimento = 1";


        try {
            pdvList = dao.queryRaw(rawQuery,
                    new RawRowMapper<PDVBean>() {
                        @Override
                        public PDVBean mapRow(String[] columnNames, String[] resultColumns) {

                            Integer id = Integer.valueOf(resultColumns[0]);
                            String nomeFantasia = resultColumns[1];
                            Integer qtdLancamentos = Integer.valueOf(resultColumns[2]);
                            Double valorTotal = Double.valueOf(resultColumns[3] != null ? resultColumns[3] : "0");
                            Integer qtdSelos = Integer.valueOf(resultColumns[4]);

                            return new PDVBean(id, nomeFantasia, qtdLancamentos, valorTotal, null,qtdSelos);
                        }
                    },
                    "%" + nome + "%"
            ).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * Returns every active pdv of the distributor with both route flags, without looking at any
     * distribution entries, so both flags can be read together.
     */
    public List<PDVBean> getAllPdvForRota(Integer distribuidorId){
        List<PDVBean> pdvList = new ArrayList<PDVBean>();
        String rawQuery = " SELECT "+
                " p.id, "+
                " p.nome_fantasia, "+
                " p.ativo_na_rota_distribuicao, "+
                " p.ativo_na_rota_recolhimento "+
                " FROM pdv p "+
                " LEFT JOIN distribuidor d on d.id = p.distribuidor_id " +
                " WHERE d.id = " + distribuidorId + " and p.ativo = 1";

        try {
            pdvList = dao.queryRaw(rawQuery,
                    new RawRowMapper<PDVBean>() {
                        @Override
                        public PDVBean mapRow(String[] columnNames, String[] resultColumns) {

                            Integer id = Integer.valueOf(resultColumns[0]);
                            String nomeFantasia = resultColumns[1];
                            // The flags are stored as integers and any value above 0 counts as
                            // true, so 1 gives true and 0 gives false.
                            Boolean ativoNaRotaDistribuicao = (Integer.valueOf(resultColumns[2]) > 0);
                            Boolean ativoNaRotaRecolhimento = (Integer.valueOf(resultColumns[3]) > 0);

                            return new PDVBean(id, nomeFantasia, ativoNaRotaDistribuicao, ativoNaRotaRecolhimento);
                        }
                    }
            ).getResults();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * Picks up to five rows of the distributor whose sincronizado column is "N"; no order is set,
     * so which five come back is left to the database. A row stays eligible until its sincronizado
     * value changes, so repeated calls return the same rows until then.
     */
    public List<PDV> getAllPdvNaoSincronizado(String distribuidorId){

        List<PDV> pdvList = new ArrayList<PDV>();
        try {
            QueryBuilder<PDV, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where()
                    .eq("distribuidor_id", distribuidorId ).and()
                    .eq("sincronizado", "N");
            queryBuilder.limit(5);

            PreparedQuery<PDV> preparedQuery = queryBuilder.prepare();
            pdvList = dao.query(preparedQuery);
            // Logs the result under the same tag as the name search.
            Log.d("LISTAGEM_DE_AD", pdvList.toString());
            return pdvList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdvList;
    }

    /**
     * Collects the id_pdv values of the distributor's active rows, skipping rows where id_pdv is
     * null.
     */
    public List<Long> getAllIdPdv(Integer distribuidorId){

        List<Long> selos = new ArrayList<Long>();
        String clause = " p.distribuidor_id = " + distribuidorId + " AND ";
        String rawQueryDelete = " SELECT p.id_pdv "+
                " FROM pdv p " +
                " WHERE p.id_pdv is not null AND " + clause + " p.ativo = 1 ";

        try {
            selos = dao.queryRaw( rawQueryDelete, new RawRowMapper<Long>() {
                @Override
                public Long mapRow(String[] columnNames, String[] resultColumns) {
                    // A value that cannot be parsed as a long yields 0 instead of failing the
                    // whole query, so the list can contain zeros.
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


    /**
     * Counts with the same two conditions as getAllPdvNaoSincronizado but without its five-row
     * limit, so this count can exceed the number of rows that method returns.
     */
    public Integer getAllPdvNaoSincronizadoCount(String distribuidorId){

        long pdvList = 0;
        try {
            QueryBuilder<PDV, Integer> queryBuilder = dao.queryBuilder();
            // setCountOf makes the builder produce a COUNT query, which countOf expects from its
            // prepared statement.
            queryBuilder.setCountOf(true);
            queryBuilder.setWhere( queryBuilder.where()
                    .eq("distribuidor_id", distribuidorId ).and()
                    .eq("sincronizado", "N")
            );
            pdvList =  dao.countOf( queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Narrows the long count to int; a failure leaves it at 0.
        return Long.valueOf( pdvList ).intValue();
    }
}
