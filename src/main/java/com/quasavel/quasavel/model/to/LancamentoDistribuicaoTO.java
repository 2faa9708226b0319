/*
 * Mutable transfer object for one lancamento within a distribuicao. It holds its DistribuicaoTO
 * and PdvTO as objects, not ids, along with its action type, selo and certificado number ranges
 * and counts, an amount, an ArquivoTO, and sync and active flags. Values only pass through getters
 * and setters.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;

import java.util.Date;

public class LancamentoDistribuicaoTO {

    /**
     * The Integer id and the Long idLancamentoDistribuicao are kept apart, as in DistribuicaoTO
     * and PdvTO; neither is derived from the other.
     */
    private Integer id;
    private Long idLancamentoDistribuicao;
    private Date dataInclusao;
    /**
     * Holds one of the four TipoAcaoEnum constants, or null. TipoAcaoEnum.getTipoAcaoById turns a
     * stored numeric id back into a constant and returns null for an unknown id.
     */
    private TipoAcaoEnum tipoAcao;
    private DistribuicaoTO distribuicao;
    private PdvTO pdv;
    /**
     * The start and end numbers for selos and certificados sit beside the separate quantities
     * below. The class keeps all six independent, so any link between a range and its count rests
     * with the code that fills them.
     */
    private Integer numeracaoFinalSelos;
    private Integer numeracaoInicialSelos;
    private Integer numeracaoFinalCertificados;
    private Integer numeracaoInicialCertificados;
    private Integer quantidadeSelos;
    private Integer quantidadeCertificados;
    /**
     * A plain Integer stored alongside the pdv object; the class never compares it with pdv or
     * with that object's ids.
     */
    private Integer idPdvAindaNaoSincronizado;
    /**
     * Double amount that stays null until set, so check it for null before unboxing it into
     * arithmetic.
     */
    private Double valorLancamento;
    private ArquivoTO arquivo;
    /**
     * Boolean wrappers that stay null until set, unlike the primitive flags of DistribuicaoTO. A
     * test such as if (getAtivo()) on a fresh object throws NullPointerException.
     */
    private Boolean sincronizado;
    private Boolean ativo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdLancamentoDistribuicao() {
        return idLancamentoDistribuicao;
    }

    public void setIdLancamentoDistribuicao(Long idLancamentoDistribuicao) {
        this.idLancamentoDistribuicao = idLancamentoDistribuicao;
    }

    public Date getDataInclusao() {
        return dataInclusao;
    }

    public void setDataInclusao(Date dataInclusao) {
        this.dataInclusao = dataInclusao;
    }

    public TipoAcaoEnum getTipoAcao() {
        return tipoAcao;
    }

    public void setTipoAcao(TipoAcaoEnum tipoAcao) {
        this.tipoAcao = tipoAcao;
    }

    public DistribuicaoTO getDistribuicao() {
        return distribuicao;
    }

    public void setDistribuicao(DistribuicaoTO distribuicao) {
        this.distribuicao = distribuicao;
    }

    public PdvTO getPdv() {
        return pdv;
    }

    public void setPdv(PdvTO pdv) {
        this.pdv = pdv;
    }

    public Integer getNumeracaoFinalSelos() {
        return numeracaoFinalSelos;
    }

    public void setNumeracaoFinalSelos(Integer numeracaoFinalSelos) {
        this.numeracaoFinalSelos = numeracaoFinalSelos;
    }

    public Integer getNumeracaoInicialSelos() {
        return numeracaoInicialSelos;
    }

    public void setNumeracaoInicialSelos(Integer numeracaoInicialSelos) {
        this.numeracaoInicialSelos = numeracaoInicialSelos;
    }

    public Integer getNumeracaoFinalCertificados() {
        return numeracaoFinalCertificados;
    }

    public void setNumeracaoFinalCertificados(Integer numeracaoFinalCertificados) {
        this.numeracaoFinalCertificados = numeracaoFinalCertificados;
    }

    public Integer getNumeracaoInicialCertificados() {
        return numeracaoInicialCertificados;
    }

    public void setNumeracaoInicialCertificados(Integer numeracaoInicialCertificados) {
        this.numeracaoInicialCertificados = numeracaoInicialCertificados;
    }

    public Integer getQuantidadeSelos() {
        return quantidadeSelos;
    }

    public void setQuantidadeSelos(Integer quantidadeSelos) {
        this.quantidadeSelos = quantidadeSelos;
    }

    public Integer getQuantidadeCertificados() {
        return quantidadeCertificados;
    }

    public void setQuantidadeCertificados(Integer quantidadeCertificados) {
        this.quantidadeCertificados = quantidadeCertificados;
    }

    public Integer getIdPdvAindaNaoSincronizado() {
        return idPdvAindaNaoSincronizado;
    }

    public void setIdPdvAindaNaoSincronizado(Integer idPdvAindaNaoSincronizado) {
        this.idPdvAindaNaoSincronizado = idPdvAindaNaoSincronizado;
    }

    public Double getValorLancamento() {
        return valorLancamento;
    }

    public void setValorLancamento(Double valorLancamento) {
        this.valorLancamento = valorLancamento;
    }

    public ArquivoTO getArquivo() {
        return arquivo;
    }

    public void setArquivo(ArquivoTO arquivo) {
        this.arquivo = arquivo;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
