package com.quasavel.quasavel.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.quasavel.quasavel.model.Parametro;
import com.quasavel.quasavel.model.Usuario;

/**
 * Data access for Parametro rows (server address and ids read from the QR code).
 */
public class ParametroDAO extends GenericDAO<Parametro> {

    public ParametroDAO(Context context) {
        super(context, Parametro.class);
    }

    /**
     * The Parametro of that Usuario (usuario.parametro_id), or null when there is none.
     */
    public Parametro getByIdUsuario(Integer idUsuario) {
        try {
            Dao<Usuario, Integer> usuarioDao = DaoManager.createDao(getConnectionSource(), Usuario.class);
            Usuario usuario = usuarioDao.queryForId(idUsuario);
            return usuario != null && usuario.getParametro() != null ? getById(usuario.getParametro().getIdparametro()) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
