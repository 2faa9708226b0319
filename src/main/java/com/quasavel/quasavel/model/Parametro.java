/*
 * Holds one row of the "parametro" table as an ORMLite entity. Each String constant is the exact
 * column name that an annotated field maps to. The getters and setters only read and write those
 * fields, with no checks or conversion. Usuario points at a row of this table through its
 * parametro_id foreign column.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "parametro")
public class Parametro implements Serializable {

    private static final long serialVersionUID = 1329706785233549101L;

    /**
     * These values are the real column names, so changing one changes the column ORMLite reads and
     * writes. The mix of snake_case and camelCase has to match the table as it is.
     */
    public static final String ID_PARAMETRO = "id_parametro";
    public static final String IP_SERVIDOR = "ip_servidor";
    public static final String PORTA_SERVIDOR = "portaServidor";
    public static final String PIPE_SINCRONISMO = "pipeSincronismo";
    public static final String ID_DISTRIBUIDOR = "idDistribuidor" ;
    public static final String ID_DISTRIBUICAO = "idDistribuicao" ;

    /**
     * With generatedId = true, the database assigns this key when a row is created, and ORMLite
     * copies it back into the field.
     */
    @DatabaseField(columnName = ID_PARAMETRO ,generatedId = true )
    private Integer idparametro ;

    @DatabaseField(columnName = IP_SERVIDOR)
    private String ipServidor;

    @DatabaseField(columnName = PORTA_SERVIDOR)
    private String portaServidor;

    @DatabaseField(columnName = PIPE_SINCRONISMO)
    private String pipeSincronismo ;

    @DatabaseField(columnName = ID_DISTRIBUIDOR)
    private String idDistribuidor ;

    @DatabaseField(columnName = ID_DISTRIBUICAO)
    private String idDistribuicao ;

    /**
     * idSeguranca goes into the key and nomeServidor into ipServidor. idDistribuidor and
     * idDistribuicao stay null until their setters are called.
     */
    public Parametro(int idSeguranca , String nomeServidor ,String portaServidor, String pipeSincronismo ){
        this.idparametro = idSeguranca;
        this.ipServidor = nomeServidor;
        this.portaServidor = portaServidor;
        this.pipeSincronismo = pipeSincronismo ;
    }

    /**
     * ORMLite needs this no-argument constructor to build objects from query results.
     */
    public Parametro(){ }


    public Integer getIdparametro(){
        return idparametro ;
    }

    public void setIdparametro(Integer idSeguranca){
        this.idparametro = idSeguranca;
    }

    public String getIpServidor()
    {
        return ipServidor;
    }

    public void setIpServidor(String ipServidor)
    {
        this.ipServidor = ipServidor;
    }

    public String getPortaServidor()
    {
        return portaServidor;
    }

    public void setPortaServidor(String portaServidor)
    {
        this.portaServidor = portaServidor;
    }

    public String getPipeSincronismo()
    {
        return pipeSincronismo;
    }

    public void setPipeSincronismo(String pipeSincronismo)
    {
        this.pipeSincronismo = pipeSincronismo;
    }

    public String getIdDistribuidor() {
        return idDistribuidor;
    }

    public void setIdDistribuidor(String idDistribuidor) {
        this.idDistribuidor = idDistribuidor;
    }

    public String getIdDistribuicao() {
        return idDistribuicao;
    }

    public void setIdDistribuicao(String idDistribuicao) {
        this.idDistribuicao = idDistribuicao;
    }
}
