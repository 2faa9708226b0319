/*
 * Maps the endereco table with ORMLite and turns a row into a JSONObject. Every address part is
 * stored as text, one column per part, and the column names live in constants that the annotations
 * reuse. toJSON writes each field under its Java field name.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The address of a PDV. id is the local generated key, and idEndereco is the server's id.
 */
@DatabaseTable(tableName = "endereco")
public class Endereco {

    /**
     * Column names are snake case, while the JSON keys in toJSON are the camel-case field names,
     * so id_endereco is sent as idEndereco.
     */
    public static final String ID = "id";
    public static final String ID_ENDERECO = "id_endereco";
    public static final String LOGRADOURO = "logradouro";
    public static final String BAIRRO = "bairro";
    public static final String COMPLEMENTO = "complemento";
    public static final String NUMERO = "numero";
    public static final String QUADRA = "quadra";
    public static final String LOTE = "lote";
    public static final String CEP = "cep";

    /**
     * ORMLite fills this in on insert, so it stays null until the row is created.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_ENDERECO)
    private Long idEndereco;

    @DatabaseField(columnName = LOGRADOURO)
    private String logradouro;

    @DatabaseField(columnName = BAIRRO)
    private String bairro;

    @DatabaseField(columnName = COMPLEMENTO)
    private String complemento;

    /**
     * numero, quadra, lote and cep are Strings, so a CEP with a leading zero or a number such as
     * 12A keeps its exact text.
     */
    @DatabaseField(columnName = NUMERO)
    private String numero;

    @DatabaseField(columnName = QUADRA)
    private String quadra;

    @DatabaseField(columnName = LOTE)
    private String lote;

    @DatabaseField(columnName = CEP)
    private String cep;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(Long idEndereco) {
        this.idEndereco = idEndereco;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getQuadra() {
        return quadra;
    }

    public void setQuadra(String quadra) {
        this.quadra = quadra;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public JSONObject toJSON() {
        final JSONObject jsonObject = new JSONObject();

        // A null field is left out, since org.json removes the key when put gets null; a new
        // address with only logradouro set yields just that one key.
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("idEndereco", this.idEndereco);
            jsonObject.put("logradouro", this.logradouro);
            jsonObject.put("bairro", this.bairro);
            jsonObject.put("complemento", this.complemento);
            jsonObject.put("numero", this.numero);
            jsonObject.put("quadra", this.quadra);
            jsonObject.put("lote", this.lote);
            jsonObject.put("cep", this.cep);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
