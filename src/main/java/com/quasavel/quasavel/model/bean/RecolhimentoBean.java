/*
 * Carries four recolhimento figures: selos sold and returned, certificados returned, and the
 * amount received. All four are set together through the one constructor and changed singly
 * through setters. Nothing relates the counts to the amount; the class only stores them.
 */
package com.quasavel.quasavel.model.bean;

public class RecolhimentoBean {

    private Integer quantidadeSelosVendidos;
    private Integer quantidadeSelosDevolvidos;
    private Integer quantidadeCertificadosDevolvidos;
    /**
     * Double, so sums of these amounts follow binary floating point: for example, 0.1 + 0.2 gives
     * 0.30000000000000004 unless rounded.
     */
    private Double valorRecebido;

    /**
     * This is the only constructor, so every field must be supplied at creation. A null argument
     * is accepted and comes back unchanged from the getter.
     */
    public RecolhimentoBean(Integer quantidadeSelosVendidos, Integer quantidadeSelosDevolvidos, Integer quantidadeCertificadosDevolvidos, Double valorRecebido) {
        this.quantidadeSelosVendidos        = quantidadeSelosVendidos;
        this.quantidadeSelosDevolvidos      = quantidadeSelosDevolvidos;
        this.quantidadeCertificadosDevolvidos   = quantidadeCertificadosDevolvidos;
        this.valorRecebido                  = valorRecebido;
    }

    public Integer getQuantidadeSelosVendidos() {
        return quantidadeSelosVendidos;
    }

    public void setQuantidadeSelosVendidos(Integer quantidadeSelosVendidos) {
        this.quantidadeSelosVendidos = quantidadeSelosVendidos;
    }

    public Integer getQuantidadeSelosDevolvidos() {
        return quantidadeSelosDevolvidos;
    }

    public void setQuantidadeSelosDevolvidos(Integer quantidadeSelosDevolvidos) {
        this.quantidadeSelosDevolvidos = quantidadeSelosDevolvidos;
    }

    public Double getValorRecebido() {
        return valorRecebido;
    }

    public void setValorRecebido(Double valorRecebido) {
        this.valorRecebido = valorRecebido;
    }

    public Integer getQuantidadeCertificadosDevolvidos() {
        return quantidadeCertificadosDevolvidos;
    }

    public void setQuantidadeCertificadosDevolvidos(Integer quantidadeCertificadosDevolvidos) {
        this.quantidadeCertificadosDevolvidos = quantidadeCertificadosDevolvidos;
    }
}
