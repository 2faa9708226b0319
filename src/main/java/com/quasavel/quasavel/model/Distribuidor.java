/*
 * Maps the distribuidor table with ORMLite: a generated local key, the server id, and references
 * to Regiao and Funcao stored as their ids in regiao_id and funcao_id. toJSON sends only the two
 * ids.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The distributor of a distribution. id is the local generated key, and idDistribuidor is the
 * server's id in id_distribuidor.
 */
@DatabaseTable(tableName = "distribuidor")
public class Distribuidor {

    public static final String ID = "id";
    public static final String ID_DISTRIBUIDOR = "id_distribuidor";
    public static final String REGIAO_ID = "regiao_id";
    public static final String FUNCAO_ID = "funcao_id";

    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_DISTRIBUIDOR)
    private Long idDistribuidor;

    /**
     * foreignAutoRefresh makes ORMLite load the full Regiao row whenever a Distribuidor is read,
     * not only its id.
     */
    @DatabaseField(columnName = REGIAO_ID, foreign = true, foreignAutoRefresh = true)
    private Regiao regiao;

    @DatabaseField(columnName = FUNCAO_ID, foreign = true, foreignAutoRefresh = true)
    private Funcao funcao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdDistribuidor() {
        return idDistribuidor;
    }

    public void setIdDistribuidor(Long idDistribuidor) {
        this.idDistribuidor = idDistribuidor;
    }

    public Regiao getRegiao() {
        return regiao;
    }

    public void setRegiao(Regiao regiao) {
        this.regiao = regiao;
    }

    public Funcao getFuncao() {
        return funcao;
    }

    public void setFuncao(Funcao funcao) {
        this.funcao = funcao;
    }

    public JSONObject toJSON() {
        final JSONObject jsonObject = new JSONObject();

        try {
            // org.json drops a key whose value is null, so an unsaved row with a null id yields
            // JSON without "id"; regiao and funcao are never sent.
            jsonObject.put("id", this.id);
            jsonObject.put("idDistribuidor", this.idDistribuidor);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
