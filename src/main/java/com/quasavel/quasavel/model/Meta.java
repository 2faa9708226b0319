/*
 * Maps a row of the meta table through ORMLite: textoMeta, a Double valorMeta, valorBonificacao
 * kept as text, two dates stored as text, and two flags. Unlike the sibling models, it refers to a
 * sorteio and a distribuidor only by raw Long ids, so nothing is loaded with the row and the
 * database enforces no link. metaPorPorcentagem and valoresMetaCadaPdvCasoPorc are independent
 * columns, and how they relate is left to the code that reads them. Only accessors follow.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "meta")
public class Meta {
    /**
     * Every column name comes from these constants; ID_SORTEIO and ID_DISTRIBUIDOR name plain
     * columns, not foreign keys.
     */
    public static final String ID = "id";
    public static final String ID_META = "id_meta";
    public static final String TEXTO_META = "texto_meta";
    public static final String VALOR_META = "valor_meta";
    public static final String PIPE_PDVS = "pipe_pdvs";
    public static final String DATA = "data";
    public static final String DATA_RECEBIMENTO = "data_recebimento";
    public static final String META_ENVIADA = "meta_enviada";
    public static final String VALOR_BONIFICACAO = "valor_bonificacao";
    public static final String ID_SORTEIO = "id_sorteio";
    public static final String ID_DISTRIBUIDOR = "id_distribuidor";
    public static final String META_POR_PORCENTAGEM = "meta_por_porcentagem";
    public static final String VALORES_META_CADA_PDV_CASO_PORC = "valores_meta_cada_pdv_caso_porc";

    /**
     * Generated on insert; idMeta is a separate Long that the database never fills.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private Integer id;

    @DatabaseField(columnName = ID_META)
    private Long idMeta;

    @DatabaseField(columnName = TEXTO_META)
    private String textoMeta;

    /**
     * This is a boxed Double, so a row without a value reads back as null, and unboxing it throws
     * NullPointerException.
     */
    @DatabaseField(columnName = VALOR_META)
    private Double valorMeta;

    @DatabaseField(columnName = PIPE_PDVS)
    private String pipePdvs;

    /**
     * Both dates are stored as text in this pattern, so milliseconds are dropped. Comparing them
     * in SQL compares strings, which this fixed-width pattern keeps in time order.
     */
    @DatabaseField(columnName = DATA, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date data;

    @DatabaseField(columnName = DATA_RECEBIMENTO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataRecebimento;

    /**
     * This is a primitive, so it starts as false and can never be null.
     */
    @DatabaseField(columnName = META_ENVIADA)
    private boolean metaEnviada;

    /**
     * Kept as text, so the caller must parse it before doing any arithmetic.
     */
    @DatabaseField(columnName = VALOR_BONIFICACAO)
    private String valorBonificacao;

    /**
     * A plain Long, not a foreign field: setting it stores the number as given, and reading it
     * never loads the referenced row.
     */
    @DatabaseField(columnName = ID_SORTEIO)
    private Long idSorteioReferenciaMeta;

    @DatabaseField(columnName = ID_DISTRIBUIDOR)
    private Long idDistribuidorReferenciaMeta;

    /**
     * A primitive flag that is false by default; nothing in this class ties it to
     * valoresMetaCadaPdvCasoPorc.
     */
    @DatabaseField(columnName = META_POR_PORCENTAGEM)
    private boolean metaPorPorcentagem;

    @DatabaseField(columnName = VALORES_META_CADA_PDV_CASO_PORC)
    private String valoresMetaCadaPdvCasoPorc;

    public Meta() {
    }

    public String getValoresMetaCadaPdvCasoPorc() {
        return valoresMetaCadaPdvCasoPorc;
    }

    public void setValoresMetaCadaPdvCasoPorc(String valoresMetaCadaPdvCasoPorc) {
        this.valoresMetaCadaPdvCasoPorc = valoresMetaCadaPdvCasoPorc;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdMeta() {
        return idMeta;
    }

    public void setIdMeta(Long idMeta) {
        this.idMeta = idMeta;
    }

    public String getTextoMeta() {
        return textoMeta;
    }

    public void setTextoMeta(String textoMeta) {
        this.textoMeta = textoMeta;
    }

    public Double getValorMeta() {
        return valorMeta;
    }

    public void setValorMeta(Double valorMeta) {
        this.valorMeta = valorMeta;
    }

    public String getPipePdvs() {
        return pipePdvs;
    }

    public void setPipePdvs(String pipePdvs) {
        this.pipePdvs = pipePdvs;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getDataRecebimento() {
        return dataRecebimento;
    }

    public void setDataRecebimento(Date dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    public boolean isMetaEnviada() {
        return metaEnviada;
    }

    public void setMetaEnviada(boolean metaEnviada) {
        this.metaEnviada = metaEnviada;
    }

    public String getValorBonificacao() {
        return valorBonificacao;
    }

    public void setValorBonificacao(String valorBonificacao) {
        this.valorBonificacao = valorBonificacao;
    }

    public Long getIdSorteioReferenciaMeta() {
        return idSorteioReferenciaMeta;
    }

    public void setIdSorteioReferenciaMeta(Long idSorteioReferenciaMeta) {
        this.idSorteioReferenciaMeta = idSorteioReferenciaMeta;
    }

    public Long getIdDistribuidorReferenciaMeta() {
        return idDistribuidorReferenciaMeta;
    }

    public void setIdDistribuidorReferenciaMeta(Long idDistribuidorReferenciaMeta) {
        this.idDistribuidorReferenciaMeta = idDistribuidorReferenciaMeta;
    }

    public boolean isMetaPorPorcentagem() {
        return metaPorPorcentagem;
    }

    public void setMetaPorPorcentagem(boolean metaPorPorcentagem) {
        this.metaPorPorcentagem = metaPorPorcentagem;
    }
}
