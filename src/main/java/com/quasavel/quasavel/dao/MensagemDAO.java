/*
 * Finds one Mensagem for a distributor whose pipe-delimited pipe_pdvs column lists a given PDV,
 * and counts all Mensagem rows, both through the inherited ORMLite dao.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quasavel.quasavel.model.Mensagem;

import java.util.List;

public class MensagemDAO extends GenericDAO<Mensagem> {

    public MensagemDAO(Context context) {
        super(context, Mensagem.class);
    }


    /**
     * Counts by loading every row through getAll(); an empty table gives 0.
     */
    public int getCount() {
        return (getAll().size() > 0) ? getAll().size() : 0;
    }

    /**
     * Returns one message of the distributor whose pipe_pdvs contains the PDV id, or null when
     * nothing matches or the query fails. The pattern needs a pipe on both sides: for idPDV 7,
     * |3|7|12| matches, while |17| does not, and neither does a 7 at either end of the text
     * without its pipe.
     */
    public Mensagem getAllMensagemByPDV(Integer idDistribuidor, Integer idPDV) {
        Mensagem mensagem = null;
        try {
            QueryBuilder<Mensagem, Integer> qb = dao.queryBuilder();

            qb.where()
                    .eq("distribuidor_id", idDistribuidor)
                    .and()
                    .like("pipe_pdvs", "%|" + idPDV + "|%");
            qb.limit(1L);

            PreparedQuery<Mensagem> pq = qb.prepare();
            List<Mensagem> result = dao.query(pq);

            // check if we got a result
            if (result != null && !result.isEmpty()) {
                // get the first found result from the list
                mensagem = result.iterator().next();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return mensagem;
    }
}
