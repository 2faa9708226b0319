/*
 * Maps a distribution in the distribuicao table: a generated local id, a separate idDistribuicao,
 * the distribution and closing dates, links to a Sorteio and a Distribuidor, counts of stamps and
 * certificates, and the ativo, sincronizado and enviaLancamentosParaCelular flags. ORMLite fills
 * the selos and certificados collections from child rows whose foreign field points back to this
 * row. The pdvs and lancamentosDistribuicao lists are plain lists that callers set and read, with
 * no persistence. toJSON writes only the two identifiers, and this short form is what
 * LancamentoDistribuicao nests for its parent.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "distribuicao")
public class Distribuicao {

    public static final String ID = "id";
    public static final String ID_DISTRIBUICAO = "id_distribuicao";
    public static final String DATA_DISTRIBUICAO = "data_distribuicao";
    public static final String SORTEIO_ID = "sorteio_id";
    public static final String DISTRIBUIDOR_ID = "distribuidor_id";
    public static final String QUANTIDADE_SELOS = "quantidade_selos";
    public static final String QUANTIDADE_CERTIFICADOS = "quantidade_certificados";
    public static final String ATIVO = "ativo";
    public static final String SINCRONIZADO = "sincronizado";
    public static final String ENVIA_LANCAMENTO_PARA_CELULAR = "envia_lancamentos_para_celular";
    public static final String DATA_FECHAMENTO_DISTRIBUICAO = "data_fechamento";

    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_DISTRIBUICAO)
    private Long idDistribuicao;

    /**
     * DATE_STRING saves the date as text in this pattern, in whole seconds only, so any
     * milliseconds on the Date are dropped after a save and reload.
     */
    @DatabaseField(columnName = DATA_DISTRIBUICAO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataDistribuicao;

    /**
     * With foreignAutoRefresh, the Sorteio row is read each time a Distribuicao is loaded, and the
     * same applies to distribuidor below.
     */
    @DatabaseField(columnName = SORTEIO_ID, foreign = true, foreignAutoRefresh = true)
    private Sorteio sorteio;

    @DatabaseField(columnName = DISTRIBUIDOR_ID, foreign = true, foreignAutoRefresh = true)
    private Distribuidor distribuidor;

    /**
     * ORMLite builds this from rows whose foreign field refers to this object; on an object
     * created with new it stays null until a DAO or setSelos assigns it.
     */
    @ForeignCollectionField
    private transient Collection<Selo> selos;

    @DatabaseField(columnName = QUANTIDADE_SELOS)
    private Long quantidadeSelos;

    @DatabaseField(columnName = QUANTIDADE_CERTIFICADOS)
    private Long quantidadeCertificados;

    /**
     * Primitive boolean, so a new object starts as false and this class never writes null to the
     * column.
     */
    @DatabaseField(columnName = ATIVO)
    private boolean ativo;

    @DatabaseField(columnName = SINCRONIZADO)
    private boolean sincronizado;

    @DatabaseField(columnName = ENVIA_LANCAMENTO_PARA_CELULAR)
    private boolean enviaLancamentosParaCelular;

    /**
     * Filled the same way as selos, from Certificado rows whose distribuicao_id matches this row's
     * id.
     */
    @ForeignCollectionField
    private transient Collection<Certificado> certificados;

    /**
     * Uses the same text pattern as dataDistribuicao, so milliseconds are lost here too.
     */
    @DatabaseField(columnName = DATA_FECHAMENTO_DISTRIBUICAO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataFechamento;

    /**
     * These fields have no annotation, so they are never saved or loaded; they start as empty
     * lists and hold only what callers add while the object lives.
     */
    private transient List<PDV> pdvs = new ArrayList<>(0);
    private transient List<LancamentoDistribuicao> lancamentosDistribuicao = new ArrayList<>(0);


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdDistribuicao() {
        return idDistribuicao;
    }

    public void setIdDistribuicao(Long idDistribuicao) {
        this.idDistribuicao = idDistribuicao;
    }

    public Date getDataDistribuicao() {
        return dataDistribuicao;
    }

    public void setDataDistribuicao(Date dataDistribuicao) {
        this.dataDistribuicao = dataDistribuicao;
    }

    public Sorteio getSorteio() {
        return sorteio;
    }

    public void setSorteio(Sorteio sorteio) {
        this.sorteio = sorteio;
    }

    public Distribuidor getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(Distribuidor distribuidor) {
        this.distribuidor = distribuidor;
    }

    public Long getQuantidadeSelos() {
        return quantidadeSelos;
    }

    public void setQuantidadeSelos(Long quantidadeSelos) {
        this.quantidadeSelos = quantidadeSelos;
    }

    public Long getQuantidadeCertificados() {
        return quantidadeCertificados;
    }

    public void setQuantidadeCertificados(Long quantidadeCertificados) {
        this.quantidadeCertificados = quantidadeCertificados;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public List<PDV> getPdvs() {
        return pdvs;
    }

    public void setPdvs(List<PDV> pdvs) {
        this.pdvs = pdvs;
    }

    public Collection<Certificado> getCertificados() {
        return certificados;
    }

    public void setCertificados(Collection<Certificado> certificados) {
        this.certificados = certificados;
    }

    public List<LancamentoDistribuicao> getLancamentosDistribuicao() {
        return lancamentosDistribuicao;
    }

    public void setLancamentosDistribuicao(List<LancamentoDistribuicao> lancamentosDistribuicao) {
        this.lancamentosDistribuicao = lancamentosDistribuicao;
    }

    public boolean isEnviaLancamentosParaCelular() {
        return enviaLancamentosParaCelular;
    }

    public void setEnviaLancamentosParaCelular(boolean enviaLancamentosParaCelular) {
        this.enviaLancamentosParaCelular = enviaLancamentosParaCelular;
    }

    public Collection<Selo> getSelos() {
        return selos;
    }

    public void setSelos(Collection<Selo> selos) {
        this.selos = selos;
    }

    public Date getDataFechamento() {
        return dataFechamento;
    }

    public void setDataFechamento(Date dataFechamento) {
        this.dataFechamento = dataFechamento;
    }

    /**
     * All other fields are left out, the collections included, so nesting this object elsewhere
     * stays small; a null id or idDistribuicao drops that key.
     */
    public JSONObject toJSON(){
        final JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("id", this.id);
            jsonObject.put("idDistribuicao", this.idDistribuicao);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
