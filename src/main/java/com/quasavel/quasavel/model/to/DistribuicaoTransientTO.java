/*
 * Holds distribuicao totals, two counts and three money values, that callers fill in through
 * setters; nothing here derives them.
 */
package com.quasavel.quasavel.model.to;

public class DistribuicaoTransientTO {

    /**
     * Every field is a wrapper that starts null, so a total not yet set reads as null rather than
     * zero. Arithmetic on such a value throws NullPointerException when it is unboxed.
     */
    private Integer quantidadeSelosDistribuidos, quantidadeCertificadosDistribuidos;
    /**
     * Money values are Double, so any sum a caller builds from them is binary floating point and
     * may need rounding before display.
     */
    private Double valorTotalComissaoPdv, valorTotalComissaoDistribuidor, valorTotalDistribuicao;

    public Double getValorTotalDistribuicao() {
        return valorTotalDistribuicao;
    }

    public void setValorTotalDistribuicao(Double valorTotalDistribuicao) {
        this.valorTotalDistribuicao = valorTotalDistribuicao;
    }

    public Double getValorTotalComissaoPdv() {
        return valorTotalComissaoPdv;
    }

    public void setValorTotalComissaoPdv(Double valorTotalComissaoPdv) {
        this.valorTotalComissaoPdv = valorTotalComissaoPdv;
    }

    public Double getValorTotalComissaoDistribuidor() {
        return valorTotalComissaoDistribuidor;
    }

    public void setValorTotalComissaoDistribuidor(Double valorTotalComissaoDistribuidor) {
        this.valorTotalComissaoDistribuidor = valorTotalComissaoDistribuidor;
    }

    public Integer getQuantidadeSelosDistribuidos() {
        return quantidadeSelosDistribuidos;
    }

    public void setQuantidadeSelosDistribuidos(Integer quantidadeSelosDistribuidos) {
        this.quantidadeSelosDistribuidos = quantidadeSelosDistribuidos;
    }

    public Integer getQuantidadeCertificadosDistribuidos() {
        return quantidadeCertificadosDistribuidos;
    }

    public void setQuantidadeCertificadosDistribuidos(Integer quantidadeCertificadosDistribuidos) {
        this.quantidadeCertificadosDistribuidos = quantidadeCertificadosDistribuidos;
    }
}
