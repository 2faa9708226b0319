/*
 * Queries the lancamento_distribuicao table through the ORMLite dao inherited from GenericDAO.
 * Most methods build the query with QueryBuilder; the sums and the id list use raw SQL mapped row
 * by row. Several queries inner-join the PDV table through a second builder created from the same
 * connection source, so only entries whose PDV passes that builder's filter survive. Apart from
 * getCount, every method catches any exception and returns a default instead of throwing: an empty
 * or unfilled list, 0, true, false or a blank entity. The selo and certificado range checks look
 * for overlap with active entries of the same distribution.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.bean.RecolhimentoBean;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;

import java.util.ArrayList;
import java.util.List;

public class LancamentoDistribuicaoDAO extends GenericDAO<LancamentoDistribuicao> {

    public LancamentoDistribuicaoDAO(Context context) {
        super(context, LancamentoDistribuicao.class);
    }

    /**
     * Loads every row through the inherited getAll() and returns the list size, so the cost grows
     * with the table; an empty table gives 0.
     */
    public int getCount() {
        return (getAll().size() > 0) ? getAll().size() : 0;
    }

    /**
     * Returns at most 10 unsynced entries of one distribution whose PDV is active and has id_pdv
     * set. No ordering is set, so the database decides which 10 come back. A failure returns the
     * empty list created here.
     */
    public List<LancamentoDistribuicao> getAllLancamentoNaoSincronizado(Integer idDistribuicao) {
        List<LancamentoDistribuicao> l_lancamento = new ArrayList<LancamentoDistribuicao>();
        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            //join com PDV para filtrar os lancamentos pelos PDVs

            QueryBuilder<PDV, ?> pdvQb = DaoManager.createDao(this.getConnectionSource(), PDV.class).queryBuilder();
            // A separate PDV builder on the same connection source; its where clause is carried
            // into the joined query and keeps only PDVs with id_pdv set and ativo true.
            pdvQb.where()
                    .isNotNull("id_pdv")
                    .and()
                    .eq("ativo", true);
            // ORMLite's join() is an inner join, so entries with no matching PDV row are dropped
            // as well as those whose PDV fails the filter.
            qb.join(pdvQb);

            // These conditions apply to the lancamento side of the join and are ANDed with the PDV
            // conditions.
            qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and()
                    .eq("sincronizado", false);

            qb.limit(10L);

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            // When the query throws, this assignment never happens and the initial empty list is
            // returned.
            l_lancamento = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_lancamento;
    }

    /**
     * True when the PDV has at least one active recolhimento entry in the distribution. The limit
     * only caps how many rows are read, because any non-empty result gives true. A query error
     * returns false, the same answer as having no entry.
     */
    public Boolean pdvPossuiRecolhimento(Integer idDistribuicao, Integer idPDV) {

        List<LancamentoDistribuicao> l_lancamento = new ArrayList<LancamentoDistribuicao>();
        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and().eq("pdv_id", idPDV)
                    .and().eq("ativo", true)
                    .and().eq("tipo_acao", TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO);

            qb.limit(10L);

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_lancamento = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return !(l_lancamento.isEmpty());
    }

    /**
     * Counts unsynced entries of the distribution whose PDV is active, leaving out photo and
     * concluded-distribution entries. Unlike the list query it does not require id_pdv on the PDV.
     * Returns 0 on error.
     */
    public Integer getAllLancamentoNaoSincronizadoCount(Integer idDistribuicao) {

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            //join com PDV para filtrar os lancamentos pelos PDVs

            QueryBuilder<PDV, ?> pdvQb = DaoManager.createDao(this.getConnectionSource(), PDV.class).queryBuilder();
            pdvQb.where()
                    .eq("ativo", true);
            qb.join(pdvQb);

            // countOf() accepts only a prepared COUNT query. Without this flag ORMLite rejects the
            // query, which would end in the catch with a result of 0.
            qb.setCountOf(true);

            // ne() also excludes rows whose tipo_acao is NULL, because a SQL inequality is never
            // true against NULL.
            qb.setWhere(qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and()
                    .ne("tipo_acao", TipoAcaoEnum.FOTO_DISTRIBUICAO)
                    .and()
                    .ne("tipo_acao", TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA)
                    .and()
                    .eq("sincronizado", false));

            return ((Long) dao.countOf(qb.prepare()))
                    .intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same count as getAllLancamentoNaoSincronizadoCount, but every tipo_acao is included and the
     * PDV must also have id_pdv set. This matches the filter of getAllLancamentoNaoSincronizado
     * without its limit of 10.
     */
    public Integer getAllSemExcessaoLancamentoNaoSincronizadoCount(Integer idDistribuicao) {

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            //join com PDV para filtrar os lancamentos pelos PDVs

            QueryBuilder<PDV, ?> pdvQb = DaoManager.createDao(this.getConnectionSource(), PDV.class).queryBuilder();
            pdvQb.where()
                    .eq("ativo", true)
                    .and().isNotNull("id_pdv");

            qb.join(pdvQb);

            qb.setCountOf(true);

            qb.setWhere(qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and()
                    .eq("sincronizado", false));

            return ((Long) dao.countOf(qb.prepare()))
                    .intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the active photo entry for the PDV in the distribution. When none exists, or the
     * query fails, a freshly constructed LancamentoDistribuicao is returned instead of null, so a
     * non-null result does not by itself mean a photo was found.
     */
    public LancamentoDistribuicao getLancamentoFotoDistribuicao(Integer idDistribuicao, Integer idPDV) {

        LancamentoDistribuicao l_lancamentoDistribuicao = new LancamentoDistribuicao();

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            qb.setWhere(qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and()
                    .eq("pdv_id", idPDV)
                    .and()
                    .eq("tipo_acao", TipoAcaoEnum.FOTO_DISTRIBUICAO)
                    .and()
                    .eq("ativo", true));

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            List<LancamentoDistribuicao> l_result = dao.query(pq);

            // With several matches the first row is taken; no order is set, so it is whichever row
            // the database returns first.
            if (l_result != null && !l_result.isEmpty()) {
                l_lancamentoDistribuicao = l_result.get(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return l_lancamentoDistribuicao;
    }

    /**
     * Lists active recolhimento entries of the distribution for one active PDV, or for all active
     * PDVs when idPDV is null, in ascending data_inclusvao order. Returns an empty list on error.
     */
    public List<LancamentoDistribuicao> getAllRecolhimentoByDistribuicaoAndPdv(Integer idDistribuicao, Integer idPDV) {
        List<LancamentoDistribuicao> l_distribuicao = new ArrayList<LancamentoDistribuicao>();

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            //join com PDV para filtrar os lancamentos pelos PDVs

            QueryBuilder<PDV, ?> pdvQb = DaoManager.createDao(this.getConnectionSource(), PDV.class).queryBuilder();
            pdvQb.where()
                    .eq("ativo", true);
            qb.join(pdvQb);

            // A null idPDV drops the pdv_id condition entirely rather than comparing against null,
            // so every active PDV of the distribution is included.
            if (idPDV == null) {
                qb.where()
                        .eq("distribuicao_id", idDistribuicao)
                        .and()
                        .eq("tipo_acao", TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO)
                        .and()
                        .eq("ativo", true);
            } else {
                qb.where()
                        .eq("distribuicao_id", idDistribuicao)
                        .and()
                        .eq("pdv_id", idPDV)
                        .and()
                        .eq("tipo_acao", TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO)
                        .and()
                        .eq("ativo", true);
            }


            // Sorting is applied after the join, so it covers the rows of every matched PDV
            // together.
            qb.orderBy("data_inclusvao", true);

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_distribuicao = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_distribuicao;

    }

    /**
     * Lists active ENTREGA_SELOS_CERTIFICADOS entries of the distribution for one PDV, or for all
     * active PDVs when idPDV is null. Rows are sorted by pdv_id and then by the two column names
     * supplied by the caller.
     */
    public List<LancamentoDistribuicao> getAllLancamentoByDistribuicaoInfoSeloCertificado(Integer idDistribuicao, Integer idPDV, String orderBy1, String orderBy2) {
        List<LancamentoDistribuicao> l_distribuicao = new ArrayList<LancamentoDistribuicao>();

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            //join com PDV para filtrar os lancamentos pelos PDVs

            QueryBuilder<PDV, ?> pdvQb = DaoManager.createDao(this.getConnectionSource(), PDV.class).queryBuilder();
            pdvQb.where()
                    .eq("ativo", true);
            qb.join(pdvQb);

            if (idPDV == null) {
                qb.where()
                        .eq("distribuicao_id", idDistribuicao)
                        .and()
                        .eq("tipo_acao", TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS)
                        .and()
                        .eq("ativo", true);
            } else {
                qb.where()
                        .eq("distribuicao_id", idDistribuicao)
                        .and()
                        .eq("pdv_id", idPDV)
                        .and()
                        .eq("tipo_acao", TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS)
                        .and()
                        .eq("ativo", true);
            }

            // pdv_id sorts first, so entries of one PDV stay together, and orderBy1 and orderBy2
            // only order rows within each PDV. They are taken as column names, so a name that is
            // not a column makes the query fail and the method return an empty list.
            qb.orderBy("pdv_id", true);
            qb.orderBy(orderBy1, true);
            qb.orderBy(orderBy2, true);
            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_distribuicao = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_distribuicao;

    }

    /**
     * Same shape and sort as getAllLancamentoByDistribuicaoInfoSeloCertificado, but it selects
     * RECOLHIMENTO_DISTRIBUICAO entries. A null idPDV again covers every active PDV of the
     * distribution.
     */
    public List<LancamentoDistribuicao> getAllLancamentoRecolhimentoForInfoSeloCertificado(Integer idDistribuicao, Integer idPDV, String orderBy1, String orderBy2) {
        List<LancamentoDistribuicao> l_distribuicao = new ArrayList<LancamentoDistribuicao>();

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            //join com PDV para filtrar os lancamentos pelos PDVs

            QueryBuilder<PDV, ?> pdvQb = DaoManager.createDao(this.getConnectionSource(), PDV.class).queryBuilder();
            pdvQb.where()
                    .eq("ativo", true);
            qb.join(pdvQb);

            if (idPDV == null) {
                qb.where()
                        .eq("distribuicao_id", idDistribuicao)
                        .and()
                        .eq("tipo_acao", TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO)
                        .and()
                        .eq("ativo", true);
            } else {
                qb.where()
                        .eq("distribuicao_id", idDistribuicao)
                        .and()
                        .eq("pdv_id", idPDV)
                        .and()
                        .eq("tipo_acao", TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO)
                        .and()
                        .eq("ativo", true);
            }

            // Same three-level ascending sort: pdv_id first, then the caller's two columns.
            qb.orderBy("pdv_id", true);
            qb.orderBy(orderBy1, true);
            qb.orderBy(orderBy2, true);
            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_distribuicao = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_distribuicao;

    }

    /**
     * Returns at most 5 unsynced entries for one distribution and PDV. There is no PDV join and no
     * ativo filter, so an entry counts here whenever it is unsynced, whatever its ativo value.
     */
    public List<LancamentoDistribuicao> getAllLancamentoNaoSincronizadoByDistribuicaoAndPdv(Integer idDistribuicao, Integer idPDV) {
        List<LancamentoDistribuicao> l_distribuicao = new ArrayList<LancamentoDistribuicao>();

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and()
                    .eq("pdv_id", idPDV)
                    .and()
                    .eq("sincronizado", false);

            qb.limit(5L);

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_distribuicao = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_distribuicao;
    }

    /**
     * True when no active entry's selo range contains numeracaoInicial or numeracaoFinal or lies
     * inside the input range. For example, with an existing range 100–199, input 150–250 and 50–250
     * give false and 200–300 gives true. A null idPDV checks the whole distribution.
     */
    public Boolean validaIntersecaoSelo(Integer idDistribuicao, Integer numeracaoInicial, Integer numeracaoFinal, Integer idPDV) {
        try {

            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            // The argument forms and(...) and or(...) combine the clauses built inside their own
            // call. The nesting below therefore becomes a single condition: distribution (and
            // PDV), AND the OR of three range tests, then the trailing and() adds ativo.
            Where<LancamentoDistribuicao, Integer> where = qb.where();

            //busca lancamentos ativos cuja faixa de selos contem a numeracao inicial ou a final informada, ou cabe nela

            if(idPDV == null)
            {
                where.and(
                        where.eq("distribuicao_id", idDistribuicao),
                        where.or(
                                where.and(where.le("numeracao_inicial_selos", numeracaoInicial), where.ge("numeracao_final_selos", numeracaoInicial)),
                                where.and(where.le("numeracao_inicial_selos", numeracaoFinal), where.ge("numeracao_final_selos", numeracaoFinal)),
                                where.and(where.ge("numeracao_inicial_selos", numeracaoInicial), where.le("numeracao_final_selos", numeracaoFinal))
                        )
                ).and()
                        .eq("ativo", true);
            }
            else
            {
                where.and(
                        where.eq("pdv_id", idPDV),
                        where.and(where.eq("distribuicao_id", idDistribuicao), where.or(
                                where.and(where.le("numeracao_inicial_selos", numeracaoInicial), where.ge("numeracao_final_selos", numeracaoInicial)),
                                where.and(where.le("numeracao_inicial_selos", numeracaoFinal), where.ge("numeracao_final_selos", numeracaoFinal)),
                                where.and(where.ge("numeracao_inicial_selos", numeracaoInicial), where.le("numeracao_final_selos", numeracaoFinal))
                        ))
                ).and()
                        .eq("ativo", true);
            }

            // Only the ids are bound by ORMLite here; the numeracao arguments go in as query
            // values, not SQL text.
            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            List<LancamentoDistribuicao> l_distribuicao = dao.query(pq);

            // An empty result means no overlapping range, which is the positive answer.
            return (l_distribuicao.isEmpty());

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the query throws. The failure is reported as true, the same as no
        // overlap.
        return true;
    }

    /**
     * Same overlap check as validaIntersecaoSelo, applied to the certificado columns. For an
     * existing range 10–20, input 15–30 matches the first test and 5–25 the third, so both give
     * false, while 21–40 matches none and gives true. A null idPDV checks the whole distribution,
     * and a query failure gives true.
     */
    public Boolean validaIntersecaoCertificado(Integer idDistribuicao, Integer numeracaoInicial, Integer numeracaoFinal, Integer idPDV) {
        try {

            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            Where<LancamentoDistribuicao, Integer> where = qb.where();

            //busca lancamentos ativos cuja faixa de certificados contem a numeracao inicial ou a final informada, ou cabe nela

            if(idPDV == null)
            {
                where.and(
                        where.eq("distribuicao_id", idDistribuicao),
                        where.or(
                                where.and(where.le("numeracao_inicial_certificados", numeracaoInicial), where.ge("numeracao_final_certificados", numeracaoInicial)),
                                where.and(where.le("numeracao_inicial_certificados", numeracaoFinal), where.ge("numeracao_final_certificados", numeracaoFinal)),
                                where.and(where.ge("numeracao_inicial_certificados", numeracaoInicial), where.le("numeracao_final_certificados", numeracaoFinal))
                        )
                ).and()
                        .eq("ativo", true);
            }
            else
            {
                where.and(
                        where.eq("pdv_id", idPDV),
                        where.and(where.eq("distribuicao_id", idDistribuicao), where.or(
                                where.and(where.le("numeracao_inicial_certificados", numeracaoInicial), where.ge("numeracao_final_certificados", numeracaoInicial)),
                                where.and(where.le("numeracao_inicial_certificados", numeracaoFinal), where.ge("numeracao_final_certificados", numeracaoFinal)),
                                where.and(where.ge("numeracao_inicial_certificados", numeracaoInicial), where.le("numeracao_final_certificados", numeracaoFinal))
                        ))
                ).and()
                        .eq("ativo", true);
            }

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            List<LancamentoDistribuicao> l_distribuicao = dao.query(pq);

            // Empty means no active certificado range overlaps the input.
            return (l_distribuicao.isEmpty());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Sums four columns over the active recolhimento entries of one active PDV in the distribution
     * and maps them by position into a RecolhimentoBean. An aggregate without GROUP BY returns one
     * row even when nothing matches, with each SUM as NULL, so the list normally holds one bean of
     * zeros in that case.
     */
    public List<RecolhimentoBean> getInformacaoRecolhimentoByDistribuicaoAndPdv(Integer idDistribuicao, Integer idPDV) {
        List<RecolhimentoBean> l_recolhimento = new ArrayList<RecolhimentoBean>();

        // The ids are concatenated into the SQL text. A null id becomes the text null, and p.id =
        // null matches no row, so the sums come back NULL and end as zeros.
        String sql =
                " SELECT " +
                        "  sum(l.valor_lancamento) as valorRecebido, " +
                        "  sum(l.numeracao_inicial_selos) as quantidadeSelosVendidos, " +
                        "  sum(l.numeracao_final_selos) as quantidadeSelosDevolvidos, " +
                        "  sum(l.numeracao_inicial_certificados) as quantidadeCertificadosDevolvidos " +
                        "  FROM lancamento_distribuicao l " +
                        "  LEFT JOIN distribuicao d on d.id = l.distribuicao_id " +
                        "  LEFT JOIN pdv p on p.id = l.pdv_id " +
                        "  WHERE p.id = " + idPDV + " and p.ativo = 1 " +
                        " and d.id = " + idDistribuicao +
                        " and l.tipo_acao = " + TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO.getId() +
                        " and l.ativo = 1";
        try {

            GenericRawResults<RecolhimentoBean> rawResults = dao.queryRaw(sql,
                    new RawRowMapper<RecolhimentoBean>() {
                        @Override
                        public RecolhimentoBean mapRow(String[] columnNames, String[] resultColumns) {

                            // Each NULL sum is replaced by "0" before parsing. The first column is
                            // parsed as Double and the other three as Integer, read by index, so
                            // the SQL aliases play no part.
                            Double valorRecebido = Double.valueOf((resultColumns[0] != null) ? resultColumns[0] : "0");
                            Integer quantidadeSelosVendidos = Integer.valueOf((resultColumns[1] != null) ? resultColumns[1] : "0");
                            Integer quantidadeSelosDevolvidos = Integer.valueOf((resultColumns[2] != null) ? resultColumns[2] : "0");
                            Integer quantidadeCertificadosDevolvidos = Integer.valueOf((resultColumns[3] != null) ? resultColumns[3] : "0");

                            // The constructor takes the three counts before the value, a different
                            // order from the SELECT columns.
                            return new RecolhimentoBean(quantidadeSelosVendidos, quantidadeSelosDevolvidos, quantidadeCertificadosDevolvidos, valorRecebido);
                        }
                    });

            // getResults() reads every row into a list. If anything above throws, the empty list
            // created at the start is returned.
            l_recolhimento = rawResults.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_recolhimento;

    }

    /**
     * Sums quantidade_selos over the active ENTREGA_SELOS_CERTIFICADOS entries of one PDV in the
     * distribution. When nothing matches, SUM yields NULL and Integer.parseInt throws
     * NumberFormatException. The catch then returns 0 without printing anything.
     */
    public Integer getQuantidadeSelosDistribuidosPorPdv(Integer idDistribuicao, Integer idPdv) {
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT SUM(quantidade_selos)");
            sb.append("  FROM lancamento_distribuicao");
            sb.append("  WHERE distribuicao_id = ").append(idDistribuicao);
            sb.append(" AND pdv_id = ").append(idPdv);
            sb.append(" AND tipo_acao = ").append(TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS.getId());
            sb.append(" AND ativo = 1");

            GenericRawResults<Integer> rawResults =
                    dao.queryRaw(sb.toString(),
                            new RawRowMapper<Integer>() {
                                @Override
                                public Integer mapRow(String[] columnNames, String[] resultColumns) {
                                    return Integer.parseInt(resultColumns[0]);
                                }
                            });
            // The aggregate produces exactly one row, so index 0 always exists when the query
            // itself succeeds.
            Integer quantidadeSelos = rawResults.getResults().get(0);
            return (quantidadeSelos != null) ? quantidadeSelos : 0;

        } catch (Exception ex) {

            return 0;
        }
    }

    /**
     * Lists the active entries of the given tipo_acao for one distribution and PDV, ordered by
     * selo start and then certificado start, both ascending. Returns an empty list on error.
     */
    public List<LancamentoDistribuicao> getAllDistribuicaoByDistribuicaoAndPdv(Integer idDistribuicao, Integer idPDV, TipoAcaoEnum lancamentoEnum) {
        List<LancamentoDistribuicao> l_distribuicao = new ArrayList<LancamentoDistribuicao>();

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and()
                    .eq("pdv_id", idPDV)
                    .and()
                    .eq("tipo_acao", lancamentoEnum)
                    .and()
                    .eq("ativo", true);

            qb.orderBy("numeracao_inicial_selos", true);
            qb.orderBy("numeracao_inicial_certificados", true);

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_distribuicao = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_distribuicao;
    }

    /**
     * All active entries of one distribution and PDV, of any tipo_acao, with no ordering and no
     * PDV join.
     */
    public List<LancamentoDistribuicao> getAllLancamentoByDistribuicaoAndPdv(Integer idDistribuicao, Integer idPDV) {

        List<LancamentoDistribuicao> l_lancamento = new ArrayList<LancamentoDistribuicao>();
        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            qb.where()
                    .eq("distribuicao_id", idDistribuicao)
                    .and()
                    .eq("pdv_id", idPDV)
                    .and()
                    .eq("ativo", true);

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_lancamento = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_lancamento;
    }

    /**
     * Returns the non-null id_lancamento_distribuicao values of the active entries of the
     * distribution whose PDV is active and has id_pdv set.
     */
    public List<Long> getAllIdLancamentoDistribuicao(Integer idDitribuidor) {
        List<Long> l_id = new ArrayList<Long>();
        try {

            // Ends with AND so it fits between the PDV conditions and l.ativo and keeps the WHERE
            // clause well formed. A null argument becomes distribuicao_id = null, which matches no
            // row.
            String filtroDistribuicao = " l.distribuicao_id = " + idDitribuidor + " AND ";

            StringBuilder query = new StringBuilder();
            query.append(" SELECT l.id_lancamento_distribuicao ");
            query.append(" FROM lancamento_distribuicao l ");
            // Although written as LEFT JOIN, the p.id_pdv and p.ativo tests in WHERE discard
            // entries with no PDV row, so the result is filtered as an inner join would be.
            query.append(" LEFT JOIN pdv p on p.id = l.pdv_id  ");
            query.append(" WHERE l.id_lancamento_distribuicao is not null AND  p.id_pdv is not null AND ");
            query.append(" p.ativo = 1 AND ");
            query.append(filtroDistribuicao);
            query.append(" l.ativo = 1 ");

            GenericRawResults<Long> rawResults = dao.queryRaw(query.toString(),
                    new RawRowMapper<Long>() {
                        @Override
                        public Long mapRow(String[] columnNames, String[] resultColumns) {
                            try {
                                return Long.valueOf(resultColumns[0]);
                            } catch (Exception e) {
                                // A value that does not parse becomes 0 instead of failing the
                                // whole list.
                                return Long.valueOf("0");
                            }
                        }
                    });

            l_id = rawResults.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_id;
    }

    /**
     * Collects the active delivery and recolhimento entries of the distribution in ascending
     * data_inclusvao order. No PDV join is applied, so entries of inactive PDVs are included.
     */
    public List<LancamentoDistribuicao> buscaLancamentosParaBackup(Integer idDistribuicao) {
        List<LancamentoDistribuicao> l_distribuicao = new ArrayList<LancamentoDistribuicao>();

        try {
            QueryBuilder<LancamentoDistribuicao, Integer> qb = dao.queryBuilder();

            // The two-argument and() wraps distribuicao_id with the OR of the two tipo_acao
            // values. The later and().eq() then adds ativo to that combined clause, giving
            // distribution AND (delivery OR recolhimento) AND ativo.
            Where<LancamentoDistribuicao, Integer> where = qb.where();

            where.and(
                    where.eq("distribuicao_id", idDistribuicao),
                    where.or(
                            where.eq("tipo_acao", TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS),
                            where.eq("tipo_acao", TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO)
                    )
            );

            where.and()
                    .eq("ativo", true);

            qb.orderBy("data_inclusvao", true);

            PreparedQuery<LancamentoDistribuicao> pq = qb.prepare();
            l_distribuicao = dao.query(pq);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return l_distribuicao;

    }
}
