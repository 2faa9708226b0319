/*
 * Wraps the app's default SharedPreferences to store the user's id, name, CPF and password as
 * strings; the getters return an empty string when a key was never set.
 */
package com.quasavel.quasavel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Session {
    private SharedPreferences prefs;

    public Session(Context cntx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
    }

    public void setIdUsuario(Integer idUsuario){
        // The id is stored as text; a null id fails at toString before anything is written.
        prefs.edit().putString("idUsuario", idUsuario.toString()).commit();
        prefs.edit().commit();
    }

    public void setNome(String nome){
        prefs.edit().putString("nome", nome).commit();
        prefs.edit().commit();
    }

    public void setCpf(String cpf){
        prefs.edit().putString("cpf", cpf).commit();
        prefs.edit().commit();
    }

    public void setSenha(String senha){
        prefs.edit().putString("senha", senha).commit();
        prefs.edit().commit();
    }

    public Integer getIdUsuario(){
        // Needs an earlier setIdUsuario call, because parsing the empty default throws
        // NumberFormatException.
        return Integer.valueOf(prefs.getString("idUsuario", ""));
    }

    public String getNome(){
        return prefs.getString("nome", "");
    }

    public String getCpf(){
        return prefs.getString("cpf", "");
    }

    public String getSenha(){
        return prefs.getString("senha", "");
    }
}
