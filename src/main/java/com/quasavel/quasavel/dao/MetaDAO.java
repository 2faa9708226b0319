/*
 * Reads Meta rows through the inherited ORMLite dao. It counts all rows, finds the first meta
 * whose pipe-delimited pipe_pdvs column lists a given PDV, and collects every non-null id_meta
 * with a raw SQL query. The lookup returns null on error and the id list returns empty on error.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quasavel.quasavel.model.Meta;

import java.util.ArrayList;
import java.util.List;

public class MetaDAO extends GenericDAO<Meta> {

    public MetaDAO(Context context) {
        super(context, Meta.class);
    }

    /**
     * Counts by loading every row through getAll(); an empty table gives 0.
     */
    public int getCount() {
        return (getAll().size() > 0) ? getAll().size() : 0;
    }

    /**
     * Returns the first meta whose pipe_pdvs holds the PDV id enclosed in pipes, or null when none
     * matches or the query fails. For idPDV 5, the text |2|5| matches and |15| does not, because
     * both pipes are part of the LIKE pattern. At most one row is read.
     */
    public Meta getAllMetaByPDV(Integer idDistribuidor, Integer idPDV) {
        Meta meta = null;
        try {
            QueryBuilder<Meta, Integer> qb = dao.queryBuilder();

            qb.where()
                    .like("pipe_pdvs", "%|" + idPDV + "|%");
            qb.limit(1L);
            PreparedQuery<Meta> pq = qb.prepare();
            List<Meta> result = dao.query(pq);

            // check if we got a result
            if (result != null && !result.isEmpty()) {
                // get the first found result from the list
                meta = result.iterator().next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return meta;
    }

    /**
     * Returns the server id (id_meta) of every meta that has it set. An id that fails to parse
     * is returned as 0.
     */
    public List<Long> getAllMetaIds() {
        List<Long> l_id = new ArrayList<>();
        try {
            StringBuilder query = new StringBuilder();
            query.append(" SELECT m.id_meta ");
            query.append(" FROM meta m ");
            query.append(" WHERE m.id_meta is not null ");
            // The mapper reads the single selected column by index and parses each row on its own,
            // so one bad value affects only its own entry.
            GenericRawResults<Long> rawResults = dao.queryRaw(query.toString(),
                    new RawRowMapper<Long>() {
                        @Override
                        public Long mapRow(String[] columnNames, String[] resultColumns) {
                            try {
                                return Long.valueOf(resultColumns[0]);
                            } catch (Exception e) {
                                return Long.valueOf("0");
                            }
                        }
                    });

            l_id = rawResults.getResults();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the query or the read throws, the empty list created at the start is returned.
        return l_id;
    }
}
