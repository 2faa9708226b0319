/*
 * Maps one row of the "usuario" table for ORMLite. A row holds a cpf, a senha, a sync status text,
 * the last-login date and a foreign link to a Parametro row. The accessors only read and write
 * these fields.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "usuario")
public class Usuario implements Serializable
{

    private static final long serialVersionUID = 1329706785233549101L;

    public static final String ID_USUARIO = "id_usuario";
    public static final String CPF = "cpf" ;
    public static final String SENHA = "senha" ;
    public static final String PARAMETRO_ID = "parametro_id" ;
    public static final String DATA_ULTIMO_LOGIN = "data_ultimo_login" ;
    public static final String STATUS_SINCRONIZADO = "statusSincronizado" ;

    @DatabaseField(columnName = ID_USUARIO, generatedId = true)
    private Integer idusuario ;

    /**
     * This field is public and set to a fresh Parametro at construction, so a Usuario made with
     * the no-argument constructor starts with a non-null parametro. The four-argument constructor
     * and setParametro can still put null here. foreignAutoRefresh loads the full Parametro when a
     * Usuario is read.
     */
    @DatabaseField(columnName = PARAMETRO_ID, foreign = true, foreignAutoRefresh = true)
    public Parametro parametro = new Parametro();

    @DatabaseField(columnName = CPF)
    private String cpf;

    @DatabaseField(columnName = SENHA)
    private String senha;

    /**
     * No dataType is given, so ORMLite uses its default Date mapping here rather than the
     * DATE_STRING text pattern used in Selo and Sorteio.
     */
    @DatabaseField(columnName = DATA_ULTIMO_LOGIN)
    private Date dataUltimo;

    @DatabaseField(columnName = STATUS_SINCRONIZADO)
    private String statusSincronizado;


    public Usuario()
    {
    }

    /**
     * Leaves idusuario null for the database to generate, and dataUltimo null until setDataUltimo
     * is called.
     */
    public Usuario(String cpf , String senha , String statusSincronizado , Parametro parametro)
    {
        this.cpf = cpf ;
        this.senha = senha;
        this.statusSincronizado = statusSincronizado ;
        this.parametro = parametro;
    }

    public Integer getIdusuario()
    {
        return idusuario;
    }

    public void setIdusuario(Integer idusuario)
    {
        this.idusuario = idusuario;
    }

    public String getCpf()
    {
        return cpf;
    }

    public void setCpf(String cpf)
    {
        this.cpf = cpf;
    }

    public String getSenha()
    {
        return senha;
    }

    public void setSenha(String senha)
    {
        this.senha = senha;
    }

    public String getStatusSincronizado()
    {
        return statusSincronizado;
    }

    public void setStatusSincronizado(String statusSincronizado)
    {
        this.statusSincronizado = statusSincronizado;
    }

    public Parametro getParametro() {
        return parametro;
    }

    public void setParametro(Parametro parametro) {
        this.parametro = parametro;
    }

    public Date getDataUltimo() {
        return dataUltimo;
    }

    public void setDataUltimo(Date dataUltimo) {
        this.dataUltimo = dataUltimo;
    }
}
