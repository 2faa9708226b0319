/*
 * Holds one PDV's id and name plus three groups of optional data: route flags, distribuicao fields
 * and recolhimento totals. Each of the four constructors fills id, name and one group, leaving the
 * other wrapper fields null. Setters can fill or change any field afterwards. pdvSelecionado is
 * the only field with a start value, false, and only its setter changes it.
 */
package com.quasavel.quasavel.model.bean;

public class PDVBean {

    private Integer id;
    private String nome_fantasia;
    /**
     * These two Boolean wrappers stay null unless the first constructor or a setter fills them,
     * like the other wrapper fields. Unboxing a null one into boolean throws NullPointerException.
     */
    private Boolean ativoNaRotaDistribuicao, ativoNaRotaRecolhimento;
    private Integer qtdLancamentosDistribuicao;
    private Boolean distribuicaoFinalizada;
    private Boolean fotoDistribuicao;
    private Boolean possuiRecolhimento;
    private Integer qtdLancamentosRecolhimentos;
    private Double valorTotalRecolhimento;

    private Integer quantidadeTotalEstraviado;
    private Integer qtdSelosVendidos;
    /**
     * Declared as Boolean rather than boolean, so setPdvSelecionado(null) is accepted and
     * getPdvSelecionado then returns null instead of false.
     */
    private Boolean pdvSelecionado = false;

    /**
     * Route-flag constructor: sets id, name and both route flags. The lancamento counts,
     * recolhimento totals and the other Boolean fields stay null.
     */
    public PDVBean(Integer id, String nome_fantasia, Boolean ativoNaRotaDistribuicao, Boolean ativoNaRotaRecolhimento) {
        this.id                         = id;
        this.nome_fantasia              = nome_fantasia;
        this.ativoNaRotaDistribuicao    = ativoNaRotaDistribuicao;
        this.ativoNaRotaRecolhimento    = ativoNaRotaRecolhimento;
    }

    /**
     * Distribuicao constructor: sets the distribuicao count and the finalizada, foto and
     * possuiRecolhimento flags. The route flags and the recolhimento totals remain null.
     */
    public PDVBean(Integer id, String nome_fantasia, Integer qtdLancamentosDistribuicao, Boolean distribuicaoFinalizada, Boolean fotoDistribuicao, Boolean possuiRecolhimento) {
        this.id                         = id;
        this.nome_fantasia              = nome_fantasia;
        this.qtdLancamentosDistribuicao = qtdLancamentosDistribuicao;
        this.distribuicaoFinalizada             = distribuicaoFinalizada;
        this.fotoDistribuicao           = fotoDistribuicao;
        this.possuiRecolhimento         = possuiRecolhimento;
    }

    /**
     * Five-argument recolhimento constructor; qtdSelosVendidos stays null. It differs from the
     * next constructor by arity only, so a call with an Integer as sixth argument always picks the
     * next one.
     */
    public PDVBean(Integer id, String nome_fantasia, Integer qtdLancamentosRecolhimentos, Double valorTotalRecolhimento, Integer quantidadeTotalEstraviado) {
        this.id                             = id;
        this.nome_fantasia                  = nome_fantasia;
        this.qtdLancamentosRecolhimentos    = qtdLancamentosRecolhimentos;
        this.valorTotalRecolhimento         = valorTotalRecolhimento;
        this.quantidadeTotalEstraviado      = quantidadeTotalEstraviado;
    }

    /**
     * Same as the five-argument form plus qtdSelosVendidos. For example, (7, "Loja", 3, 150.0, 2,
     * 40) leaves every distribuicao field and both route flags null.
     */
    public PDVBean(Integer id, String nome_fantasia, Integer qtdLancamentosRecolhimentos, Double valorTotalRecolhimento, Integer quantidadeTotalEstraviado, Integer qtdSelosVendidos) {
        this.id = id;
        this.nome_fantasia = nome_fantasia;
        this.qtdLancamentosRecolhimentos = qtdLancamentosRecolhimentos;
        this.valorTotalRecolhimento = valorTotalRecolhimento;
        this.quantidadeTotalEstraviado = quantidadeTotalEstraviado;
        this.qtdSelosVendidos = qtdSelosVendidos;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNome_fantasia() {
        return nome_fantasia;
    }

    public void setNome_fantasia(String nome_fantasia) {
        this.nome_fantasia = nome_fantasia;
    }

    public Integer getQtdLancamentosDistribuicao() {
        return qtdLancamentosDistribuicao;
    }

    public void setQtdLancamentosDistribuicao(Integer qtdLancamentosDistribuicao) {
        this.qtdLancamentosDistribuicao = qtdLancamentosDistribuicao;
    }

    public Boolean getDistribuicaoFinalizada() {
        return distribuicaoFinalizada;
    }

    public void setDistribuicaoFinalizada(Boolean distribuicaoFinalizada) {
        this.distribuicaoFinalizada = distribuicaoFinalizada;
    }

    public Integer getQtdLancamentosRecolhimentos() {
        return qtdLancamentosRecolhimentos;
    }

    public void setQtdLancamentosRecolhimentos(Integer qtdLancamentosRecolhimentos) {
        this.qtdLancamentosRecolhimentos = qtdLancamentosRecolhimentos;
    }

    public Double getValorTotalRecolhimento() {
        return valorTotalRecolhimento;
    }

    public void setValorTotalRecolhimento(Double valorTotalRecolhimento) {
        this.valorTotalRecolhimento = valorTotalRecolhimento;
    }

    public Integer getQuantidadeTotalEstraviado() {
        return quantidadeTotalEstraviado;
    }

    public void setQuantidadeTotalEstraviado(Integer quantidadeTotalEstraviado) {
        this.quantidadeTotalEstraviado = quantidadeTotalEstraviado;
    }

    public Boolean getFotoDistribuicao() {
        return fotoDistribuicao;
    }

    public void setFotoDistribuicao(Boolean fotoDistribuicao) {
        this.fotoDistribuicao = fotoDistribuicao;
    }

    public Boolean getPossuiRecolhimento() {
        return possuiRecolhimento;
    }

    public void setPossuiRecolhimento(Boolean possuiRecolhimento) {
        this.possuiRecolhimento = possuiRecolhimento;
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

    public Boolean getPdvSelecionado() {
        return pdvSelecionado;
    }

    public void setPdvSelecionado(Boolean pdvSelecionado) {
        this.pdvSelecionado = pdvSelecionado;
    }

    public Integer getQtdSelosVendidos() {
        return qtdSelosVendidos;
    }

    public void setQtdSelosVendidos(Integer qtdSelosVendidos) {
        this.qtdSelosVendidos = qtdSelosVendidos;
    }
}
