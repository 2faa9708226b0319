/*
 * Looks up users by cpf, by cpf and senha, or by most recent login, with the two cpf lookups
 * joining Usuario to Parametro through ORMLite. Failures come back as an empty list or null
 * instead of exceptions.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quasavel.quasavel.model.Parametro;
import com.quasavel.quasavel.model.Usuario;

import java.util.ArrayList;
import java.util.List;

public class UsuarioDAO extends GenericDAO<Usuario> {
    /**
     * Created in the constructor with the same context as this DAO.
     */
    ParametroDAO parametroDAO;


    public UsuarioDAO(Context context) {
        super(context, Usuario.class);
        this.parametroDAO = new ParametroDAO(context);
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
     * ORMLite's join is an inner join and needs a foreign field linking the two entities, so a
     * user with no related Parametro row is not returned. Returns the matches for the cpf, or an
     * empty list if building or running the query fails.
     */
    public List<Usuario> getUsuario(String cpf){
        try{

            List<Usuario> results = null;
            QueryBuilder<Usuario, Integer> queryBuilderUser = this.dao.queryBuilder();
            final QueryBuilder<Parametro, ?> queryBuilderParam = DaoManager.createDao(getConnectionSource(), Parametro.class).queryBuilder();

            queryBuilderUser.join(queryBuilderParam);
            queryBuilderUser.where().eq("cpf", cpf);
            results = queryBuilderUser.query();

            return results;

        }catch(Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

    /**
     * Sorts by data_ultimo_login descending and takes the first row; queryForFirst returns null
     * when nothing matches, and any exception also yields null.
     */
    public Usuario getLastLogged(){
        try {
            QueryBuilder<Usuario, Integer> queryBuilder = this.dao.queryBuilder()
                    .orderBy("data_ultimo_login", false)
                    .limit(1L);

            return this.dao.queryForFirst(queryBuilder.prepare());
        }catch(Exception ex){        return null;
        }


    }

    /**
     * Same join as getUsuario, with senha compared for exact equality against the stored column;
     * an empty list means no match or a failure.
     */
    public List<Usuario> getUsuarioByCpfSenha(String cpf, String senha){
        try{

            List<Usuario> results = null;
            QueryBuilder<Usuario, Integer> queryBuilderUser = this.dao.queryBuilder();
            QueryBuilder<Parametro, ?> queryBuilderParam = DaoManager.createDao(getConnectionSource(), Parametro.class).queryBuilder();
            queryBuilderUser.join(queryBuilderParam);
            queryBuilderUser.where()
                    .eq("cpf", cpf).and()
                    .eq("senha", senha);
            results = queryBuilderUser.query();

            return results;

        }catch(Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }

    }
}
