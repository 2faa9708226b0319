/*
 * Maps a row of the pdv table through ORMLite and produces two JSON views of it. Endereco and
 * Distribuidor are required links and Arquivo and Rota are optional; each is loaded automatically
 * when the row is read. toJSON writes the full record, with Arquivo, Endereco and Distribuidor
 * nested through their own toJSON methods. toJSONForLancamento writes only four identifying
 * fields.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quasavel.quasavel.model.enumerable.TipoPdvEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "pdv")
public class PDV {
    /**
     * The annotations read their column names from these constants, so a changed value renames the
     * column and no longer matches tables already on a device.
     */
    public static final String ID = "id";
    public static final String ID_PDV = "id_pdv";
    public static final String CNPJ = "cnpj";
    public static final String NOME_FANTASIA = "nome_fantasia";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ARQUIVO_ID = "arquivo_id";
    public static final String ROTA_ID = "rota_id";
    public static final String ENDERECO_ID = "endereco_id";
    public static final String TELEFONE_FIXO = "telefone_fixo";
    public static final String TELEFONE_CELULAR = "telefone_celular";
    public static final String DISTRIBUIDOR_ID = "distribuidor_id";
    public static final String SINCRONIZADO = "sincronizado";
    public static final String ATIVO = "ativo";
    public static final String DATA_INCLUSAO = "data_inclusao";
    public static final String TIPO_PDV = "tipo_pdv";
    public static final String ATIVO_NA_ROTA_DISTRIBUICAO = "ativo_na_rota_distribuicao";
    public static final String ATIVO_NA_ROTA_RECOLHIMENTO = "ativo_na_rota_recolhimento";

    /**
     * Generated on insert; idPdv is a separate Long that the database never fills.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private Integer id;

    @DatabaseField(columnName = ID_PDV)
    private Long idPdv;

    @DatabaseField(columnName = CNPJ)
    private String cnpj;

    /**
     * unique makes the database reject a second row with the same nomeFantasia, so inserting a
     * duplicate fails with an SQL error instead of creating a copy.
     */
    @DatabaseField(unique = true, columnName = NOME_FANTASIA)
    private String nomeFantasia;

    @DatabaseField(columnName = LATITUDE)
    private String latitude;

    @DatabaseField(columnName = LONGITUDE)
    private String longitude;

    /**
     * Optional links; when present, each is loaded together with the row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true, columnName = ARQUIVO_ID)
    private Arquivo arquivo;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = true, columnName = ROTA_ID)
    private Rota rota;

    /**
     * canBeNull false puts a NOT NULL constraint on the column, so creating a PDV without an
     * Endereco fails, and the same holds for Distribuidor.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, columnName = ENDERECO_ID)
    private Endereco endereco;

    @DatabaseField(columnName = TELEFONE_FIXO)
    private String telefoneFixo;

    @DatabaseField(columnName = TELEFONE_CELULAR)
    private String telefoneCelular;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, canBeNull = false, columnName = DISTRIBUIDOR_ID)
    private Distribuidor distribuidor;

    /**
     * This flag is a String, not a Boolean, and its column default is the text N.
     */
    @DatabaseField(columnName = SINCRONIZADO, defaultValue = "N")
    private String sincronizado;

    /**
     * ativo and both route flags have true as their column default in the table ORMLite creates.
     */
    @DatabaseField(columnName = ATIVO, defaultValue = "true")
    private Boolean ativo;

    /**
     * Stored as text in this pattern; toJSON sends the same date under the key dataCadastro, with
     * milliseconds and a zone offset.
     */
    @DatabaseField(columnName = DATA_INCLUSAO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataInclusao;

    /**
     * ENUM_INTEGER stores the ordinal, so the order of the TipoPdvEnum constants must not change
     * once rows exist.
     */
    @DatabaseField(columnName = TIPO_PDV, dataType = DataType.ENUM_INTEGER)
    private TipoPdvEnum tipoPdv;

    @DatabaseField(columnName = ATIVO_NA_ROTA_DISTRIBUICAO, defaultValue = "true")
    private Boolean ativoNaRotaDistribuicao;

    @DatabaseField(columnName = ATIVO_NA_ROTA_RECOLHIMENTO, defaultValue = "true")
    private Boolean ativoNaRotaRecolhimento;

    public PDV() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdPdv() {
        return idPdv;
    }

    public void setIdPdv(Long idPdv) {
        this.idPdv = idPdv;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public Arquivo getArquivo() {
        return arquivo;
    }

    public void setArquivo(Arquivo arquivo) {
        this.arquivo = arquivo;
    }

    public Rota getRota() {
        return rota;
    }

    public void setRota(Rota rota) {
        this.rota = rota;
    }

    public Endereco getEndereco() {
        return endereco;
    }

    public void setEndereco(Endereco endereco) {
        this.endereco = endereco;
    }

    public String getTelefoneFixo() {
        return telefoneFixo;
    }

    public void setTelefoneFixo(String telefoneFixo) {
        this.telefoneFixo = telefoneFixo;
    }

    public String getTelefoneCelular() {
        return telefoneCelular;
    }

    public void setTelefoneCelular(String telefoneCelular) {
        this.telefoneCelular = telefoneCelular;
    }

    public Distribuidor getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(Distribuidor distribuidor) {
        this.distribuidor = distribuidor;
    }

    public String getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(String sincronizado) {
        this.sincronizado = sincronizado;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Date getDataInclusao() {
        return dataInclusao;
    }

    public void setDataInclusao(Date dataInclusao) {
        this.dataInclusao = dataInclusao;
    }

    public TipoPdvEnum getTipoPdv() {
        return tipoPdv;
    }

    public void setTipoPdv(TipoPdvEnum tipoPdv) {
        this.tipoPdv = tipoPdv;
    }

    public Boolean getAtivoNaRotaDistribuicao() {
        return ativoNaRotaDistribuicao;
    }

    public void setAtivoNaRotaDistribuicao(Boolean ativoNaRotaDistribuicao) {
        this.ativoNaRotaDistribuicao = ativoNaRotaDistribuicao;
    }

    public Boolean getAtivoNaRotaRecolhimento() {
        return ativoNaRotaRecolhimento;
    }

    public void setAtivoNaRotaRecolhimento(Boolean ativoNaRotaRecolhimento) {
        this.ativoNaRotaRecolhimento = ativoNaRotaRecolhimento;
    }

    /**
     * Writes every column except rota. A null value, including a missing link, leaves its key out,
     * because put with null removes the key in org.json.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", this.id);
            jsonObject.put("idPdv", this.idPdv);
            jsonObject.put("cnpj", this.cnpj);
            jsonObject.put("nomeFantasia", this.nomeFantasia);
            jsonObject.put("latitude", this.latitude);
            jsonObject.put("longitude", this.longitude);
            jsonObject.put("telefoneFixo", this.telefoneFixo);
            jsonObject.put("telefoneCelular", this.telefoneCelular);

            if (this.dataInclusao != null) {
                // A new formatter on each call keeps SimpleDateFormat, which is not thread-safe,
                // unshared; Z gives a numeric offset such as -0300 from the device's default time
                // zone.
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                jsonObject.put("dataCadastro", f.format(this.dataInclusao));
            } else {
                jsonObject.put("dataCadastro", null);
            }

            jsonObject.put("arquivo", this.arquivo != null ? this.arquivo.toJSON() : null);
            jsonObject.put("endereco", this.endereco != null ? this.endereco.toJSON() : null);
            jsonObject.put("distribuidor", this.distribuidor != null ? this.distribuidor.toJSON() : null);
            jsonObject.put("tipoPdv", this.tipoPdv);
            // sincronizado goes out as its stored text, such as N, not as a JSON boolean.
            jsonObject.put("sincronizado", this.sincronizado);
            jsonObject.put("ativo", this.ativo);
            jsonObject.put("ativoNaRotaDistribuicao", this.ativoNaRotaDistribuicao);
            jsonObject.put("ativoNaRotaRecolhimento", this.ativoNaRotaRecolhimento);

        } catch (JSONException e) {
            // A failed put is only printed, and the partly filled object is still returned.
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * A compact form with only id, idPdv, cnpj and nomeFantasia, with no linked objects and no
     * date formatting; null fields are left out, as in toJSON.
     */
    public JSONObject toJSONForLancamento() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("id", this.id);
            jsonObject.put("idPdv", this.idPdv);
            jsonObject.put("cnpj", this.cnpj);
            jsonObject.put("nomeFantasia", this.nomeFantasia);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
