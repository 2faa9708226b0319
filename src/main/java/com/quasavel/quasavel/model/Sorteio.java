/*
 * Maps one row of the "sorteio" table for ORMLite. A row holds three dates for the distribution
 * window and the draw, a descricao and a cartaz string, counts of selos and certificates, the selo
 * value and two commission values, and a foreign link to a Regiao row. The class declares no
 * constructor, so ORMLite builds instances from rows with the implicit no-argument one. The
 * accessors only read and write the fields and check nothing between them, such as a start date
 * coming before an end date.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "sorteio")
public class Sorteio
{
    /**
     * Each constant is the column name its field is bound to, so the values must match the table's
     * columns.
     */
    public static final String ID = "id";
    public static final String ID_SORTEIO = "id_sorteio";
    public static final String DATA_INICIO_DISTRIBUICAO_SORTEIO = "data_inicio_distribuicao_sorteio";
    public static final String DATA_FIM_DISTRIBUICAO_SORTEIO = "data_fim_distribuicao_sorteio";
    public static final String DATA_SORTEIO = "data_sorteio";
    public static final String DESCRICAO = "descricao";
    public static final String CARTAZ = "cartaz";
    public static final String QUANTIDADE_SELOS = "quantidade_selos";
    public static final String QUANTIDADE_CERTIFICADOS = "quantidade_certificados";
    public static final String VALOR_SELO = "valor_selo";
    public static final String VALOR_COMISSAO_PDV = "valor_comissao_pdv";
    public static final String VALOR_COMISSAO_DISTRIBUIDOR = "valor_comissao_distribuidor";
    public static final String REGIAO_ID = "regiao_id";

    /**
     * The database generates this local key on insert. idSorteio beside it is a plain Long column
     * that the code writes as given.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_SORTEIO)
    private Long idSorteio;

    /**
     * All three dates use DATE_STRING with this pattern, so they are kept as text at whole-second
     * precision and any milliseconds are lost on the round trip. Because the pattern runs from
     * year down to second, the stored strings sort in date order.
     */
    @DatabaseField(columnName = DATA_INICIO_DISTRIBUICAO_SORTEIO, format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    private Date dataInicioDistribuicaoSorteio;

    @DatabaseField(columnName = DATA_FIM_DISTRIBUICAO_SORTEIO, format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    private Date dataFimDistribuicaoSorteio;

    @DatabaseField(columnName = DATA_SORTEIO, format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    private Date dataSorteio;

    @DatabaseField(columnName = DESCRICAO)
    private String descricao;

    @DatabaseField(columnName = CARTAZ)
    private String cartaz;

    /**
     * The counts are Long and are null when the column is empty, so callers that unbox them to
     * long must check for null first.
     */
    @DatabaseField(columnName = QUANTIDADE_SELOS)
    private Long quantidadeSelos;

    @DatabaseField(columnName = QUANTIDADE_CERTIFICADOS)
    private Long quantidadeCertificados;

    /**
     * The amounts are stored as Double and, like the counts, stay null when their column has no
     * value.
     */
    @DatabaseField(columnName = VALOR_SELO)
    private Double valorSelo;

    @DatabaseField(columnName = VALOR_COMISSAO_PDV)
    private Double valorComissaoPdv;

    @DatabaseField(columnName = VALOR_COMISSAO_DISTRIBUIDOR)
    private Double valorComissaoDistribuidor;

    /**
     * Stored as regiao_id. foreignAutoRefresh makes ORMLite query the Regiao row as each Sorteio
     * is loaded, so its other fields are filled in and not only its id.
     */
    @DatabaseField(columnName = REGIAO_ID, foreign = true, foreignAutoRefresh = true)
    private Regiao regiao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdSorteio() {
        return idSorteio;
    }

    public void setIdSorteio(Long idSorteio) {
        this.idSorteio = idSorteio;
    }

    public Date getDataInicioDistribuicaoSorteio() {
        return dataInicioDistribuicaoSorteio;
    }

    public void setDataInicioDistribuicaoSorteio(Date dataInicioDistribuicaoSorteio) {
        this.dataInicioDistribuicaoSorteio = dataInicioDistribuicaoSorteio;
    }

    public Date getDataFimDistribuicaoSorteio() {
        return dataFimDistribuicaoSorteio;
    }

    public void setDataFimDistribuicaoSorteio(Date dataFimDistribuicaoSorteio) {
        this.dataFimDistribuicaoSorteio = dataFimDistribuicaoSorteio;
    }

    public Date getDataSorteio() {
        return dataSorteio;
    }

    public void setDataSorteio(Date dataSorteio) {
        this.dataSorteio = dataSorteio;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getCartaz() {
        return cartaz;
    }

    public void setCartaz(String cartaz) {
        this.cartaz = cartaz;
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

    public Regiao getRegiao() {
        return regiao;
    }

    public void setRegiao(Regiao regiao) {
        this.regiao = regiao;
    }

    public Double getValorSelo() {
        return valorSelo;
    }

    public void setValorSelo(Double valorSelo) {
        this.valorSelo = valorSelo;
    }

    public Double getValorComissaoPdv() {
        return valorComissaoPdv;
    }

    public void setValorComissaoPdv(Double valorComissaoPdv) {
        this.valorComissaoPdv = valorComissaoPdv;
    }

    public Double getValorComissaoDistribuidor() {
        return valorComissaoDistribuidor;
    }

    public void setValorComissaoDistribuidor(Double valorComissaoDistribuidor) {
        this.valorComissaoDistribuidor = valorComissaoDistribuidor;
    }
}
