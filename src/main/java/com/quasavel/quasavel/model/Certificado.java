/*
 * Maps one row of the certificado table through ORMLite: a generated local id, a separate
 * idCertificado, a numbering range held in numeracaoInicial and numeracaoFinal, and the inclusion
 * date. The distribuicao field is the foreign key that the certificados collection in Distribuicao
 * is resolved through. Because of foreignAutoRefresh, that parent row is loaded whenever a
 * certificate is read.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "certificado")
public class Certificado {

    public static final String ID = "id";
    public static final String ID_CERTIFICADO = "id_certificado";
    public static final String ID_DISTRIBUICAO = "distribuicao_id";
    public static final String NUMERACAO_INICIAL = "numeracao_inicial";
    public static final String NUMERACAO_FINAL = "numeracao_final";
    public static final String DATA_INCLUSAO = "data_inclusao";

    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_CERTIFICADO)
    private Long idCertificado;

    /**
     * Only the parent's local id is stored, in distribuicao_id; changing ID_DISTRIBUICAO changes
     * the column name ORMLite looks for.
     */
    @DatabaseField(columnName = ID_DISTRIBUICAO, foreign = true, foreignAutoRefresh = true)
    private Distribuicao distribuicao;

    @DatabaseField(columnName = NUMERACAO_INICIAL)
    private Integer numeracaoInicial;

    @DatabaseField(columnName = NUMERACAO_FINAL)
    private Integer numeracaoFinal;

    /**
     * Unlike the dates in Distribuicao, this field has no DATE_STRING format, so ORMLite uses its
     * default Date mapping for the column.
     */
    @DatabaseField(columnName = DATA_INCLUSAO)
    private Date dataInclusao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdCertificado() {
        return idCertificado;
    }

    public void setIdCertificado(Long idCertificado) {
        this.idCertificado = idCertificado;
    }

    public Distribuicao getDistribuicao() {
        return distribuicao;
    }

    public void setDistribuicao(Distribuicao distribuicao) {
        this.distribuicao = distribuicao;
    }

    public Date getDataInclusao() {
        return dataInclusao;
    }

    public void setDataInclusao(Date dataInclusao) {
        this.dataInclusao = dataInclusao;
    }

    public Integer getNumeracaoInicial() {
        return numeracaoInicial;
    }

    public void setNumeracaoInicial(Integer numeracaoInicial) {
        this.numeracaoInicial = numeracaoInicial;
    }

    public Integer getNumeracaoFinal() {
        return numeracaoFinal;
    }

    public void setNumeracaoFinal(Integer numeracaoFinal) {
        this.numeracaoFinal = numeracaoFinal;
    }
}
