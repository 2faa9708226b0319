/*
 * Mutable transfer object for one distribuicao: two identifiers, the linked DistribuidorTO and
 * SorteioTO, selo and certificado totals, two dates and three flags. It only stores and returns
 * values; no method computes or checks anything.
 */
package com.quasavel.quasavel.model.to;

import java.util.Date;

public class DistribuicaoTO {

    /**
     * Keeps two separate identifiers, an Integer and a Long. The class never copies one into the
     * other.
     */
    private Integer id;
    private Long idDistribuicao;
    private DistribuidorTO distribuidor;
    /**
     * These totals are Long, while LancamentoDistribuicaoTO keeps its quantities as Integer. An
     * Integer cannot be passed to setQuantidadeSelos directly, because Java will not box it into
     * Long; convert it with longValue() first.
     */
    private Long quantidadeSelos;
    private Long quantidadeCertificados;
    private Date dataFechamento;
    private SorteioTO sorteio;
    private Date dataDistribuicao;
    /**
     * This flag and the two below are primitive booleans, so they start false and can never be
     * null. The Boolean flags in LancamentoDistribuicaoTO and PdvTO, by contrast, start null.
     */
    private boolean enviaLancamentosParaCelular;

    private boolean ativo;
    private boolean sincronizado;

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

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this object too.
     * getDataDistribuicao behaves the same way.
     */
    public Date getDataFechamento() {
        return dataFechamento;
    }

    public void setDataFechamento(Date dataFechamento) {
        this.dataFechamento = dataFechamento;
    }

    public Date getDataDistribuicao() {
        return dataDistribuicao;
    }

    public void setDataDistribuicao(Date dataDistribuicao) {
        this.dataDistribuicao = dataDistribuicao;
    }

    public SorteioTO getSorteio() {
        return sorteio;
    }

    public void setSorteio(SorteioTO sorteio) {
        this.sorteio = sorteio;
    }

    public DistribuidorTO getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(DistribuidorTO distribuidor) {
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

    public boolean isEnviaLancamentosParaCelular() {
        return enviaLancamentosParaCelular;
    }

    public void setEnviaLancamentosParaCelular(boolean enviaLancamentosParaCelular) {
        this.enviaLancamentosParaCelular = enviaLancamentosParaCelular;
    }
}
