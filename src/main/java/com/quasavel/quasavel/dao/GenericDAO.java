/*
 * Base data-access class that binds an ORMLite Dao for one entity type to the connection source
 * from BDControle and offers CRUD and equality queries on it. The constructor calls setDao before
 * any method can use dao. Subclasses reuse the protected dao for raw queries. SQLExceptions are
 * printed and turned into neutral results: an empty list, null or 0.
 */
package com.quasavel.quasavel.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.quasavel.quasavel.persistence.BDControle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class GenericDAO<E> extends BDControle<E> {

    /**
     * Stays null when createDao fails, because that exception is only printed.
     */
    protected Dao<E, Integer> dao;

    private Class<E> tipo;

    private Context context;

    public GenericDAO(Context context, Class<E> tipo) {
        super(context);
        this.context = context;
        this.tipo = tipo;
        setDao();
    }

    /**
     * Uses getConnectionSource from BDControle, so the super constructor must have run first, as
     * it does in the constructor above.
     */
    protected void setDao() {
        try {
            this.dao = DaoManager.createDao(getConnectionSource(), tipo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the empty list created here when the query fails.
     */
    public List<E> getAll() {
        List<E> list = new ArrayList<E>();

        try{
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            System.out.println("Erro ao buscar todos");
        }

        return list;
    }

    /**
     * Returns null when no row has that id or the query fails.
     */
    public E getById(int id){
        E o = null;

        try{
            o = dao.queryForId(id);
        } catch(SQLException e){
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Returns the row count ORMLite reports for the insert, or 0 on failure.
     */
    public int insert(E o) {

        int create = 0;

        try {
            create = dao.create(o);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return create;
    }

    /**
     * Returns the number of rows deleted, or 0 when nothing matched or the call failed.
     */
    public int delete(E o) {

        int delete = 0;

        try {
            delete = dao.delete(o);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return delete;
    }

    /**
     * Returns the number of rows updated, or 0 when nothing matched or the call failed.
     */
    public int update(E o) {

        int create = 0;

        try {
            create = dao.update(o);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return create;
    }

    /**
     * Changes the stored primary key of o to id. Failures are only printed.
     */
    public void updateId(E o, int id){
        try {
            dao.updateId(o, id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a prepared WHERE nomeColuna = valor query. On SQLException it returns null rather than
     * an empty list, so callers must handle both.
     */
    public List<E> getValor(String nomeColuna, Object valor){

        List<E> listResultado = new ArrayList<>();

        try{
            QueryBuilder<E, Integer> qb = dao.queryBuilder();
            qb.where().eq(nomeColuna,valor);
            PreparedQuery<E> preparedQuery = qb.prepare();

            listResultado = dao.query(preparedQuery);
            Log.d("Debug", listResultado.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            listResultado = null;
        }

        return listResultado;
    }

    /**
     * Works like getValor but requires both column equalities, joined with AND.
     */
    public List<E> getValorDoisArgs(String nomeColuna1, String valor1, String nomeColuna2, String valor2){

        List<E> listResultado = new ArrayList<>();

        try{
            QueryBuilder<E, Integer> qb = dao.queryBuilder();
            qb.where().eq(nomeColuna1,valor1).and().eq(nomeColuna2,valor2);
            PreparedQuery<E> preparedQuery = qb.prepare();

            listResultado = dao.query(preparedQuery);
            Log.d("Debug", listResultado.toString());

        } catch (SQLException e) {
            e.printStackTrace();
            listResultado = null;
        }

        return listResultado;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
