/*
 * Flat carrier for sorteio data: an id, three java.util.Date values, two strings, two Long
 * quantities, three Double values and a nested RegiaoTO. Every field starts null and is set only
 * through its setter. Nothing here checks that the start date precedes the end date or that
 * quantities are positive.
 */
package com.quasavel.quasavel.model.to;

import java.util.Date;

public class SorteioTO {

    private Long idSorteio;
    /**
     * java.util.Date is mutable and the getter returns the stored reference, so changing the
     * returned Date changes this object too.
     */
    private Date dataInicioDistribuicaoSorteio;
    private Date dataFimDistribuicaoSorteio;
    private Date dataSorteio;
    private String descricao;
    private String cartaz;
    /**
     * Boxed Long, so an unset quantity is null rather than zero; arithmetic on it unboxes and
     * throws NullPointerException.
     */
    private Long quantidadeSelos;
    private Long quantidadeCertificados;
    /**
     * Double is binary floating point, so a value like 0.1 is stored approximately and sums of
     * several values can drift in the last digits.
     */
    private Double valorSelo;
    private Double valorComissaoPdv;
    private Double valorComissaoDistribuidor;
    /**
     * The setter stores the given RegiaoTO reference as is, so this object and the caller share
     * the same RegiaoTO.
     */
    private RegiaoTO regiao;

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

    public RegiaoTO getRegiao() {
        return regiao;
    }

    public void setRegiao(RegiaoTO regiao) {
        this.regiao = regiao;
    }
}
