/*
 * Mutable transfer object for one PDV: ids, cnpj, name, coordinates, phones, inclusion date, file,
 * route, address, distributor, type and active flag. Every accessor only stores or returns its
 * field.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.enumerable.TipoPdvEnum;

import java.util.Date;

public class PdvTO {

    /**
     * The Integer id and the Long idPdv are separate values; nothing here keeps them in step.
     */
    private Integer id;
    private Long idPdv;
    /**
     * All seven fields are String, including latitude, longitude and sincronizado, and no parsing
     * happens here. Callers must convert the coordinates themselves. Note that sincronizado is
     * text here, while DistribuicaoTO and LancamentoDistribuicaoTO keep their sync flag as boolean
     * and Boolean.
     */
    private String cnpj, nomeFantasia, latitude, longitude, telefoneFixo, telefoneCelular, sincronizado;
    /**
     * getDataInclusao returns this same Date object, so mutating the getter's result changes the
     * stored value.
     */
    private Date dataInclusao;
    private ArquivoTO arquivo;
    private RotaTO rota;
    /**
     * Nested transfer objects are held by reference, so one EnderecoTO or DistribuidorTO set on
     * two PdvTO instances is shared by both.
     */
    private EnderecoTO endereco;
    private DistribuidorTO distribuidor;
    private TipoPdvEnum tipoPdv;
    /**
     * Boolean wrapper that is null on a fresh object; unboxing it before it is set throws
     * NullPointerException.
     */
    private Boolean ativo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdPdv() {
        return idPdv;
    }

    public void setIdPdv(Long idPdv) {
        this.idPdv = idPdv;
    }

    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getNomeFantasia() {
        return nomeFantasia;
    }

    public void setNomeFantasia(String nomeFantasia) {
        this.nomeFantasia = nomeFantasia;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTelefoneFixo() {
        return telefoneFixo;
    }

    public void setTelefoneFixo(String telefoneFixo) {
        this.telefoneFixo = telefoneFixo;
    }

    public String getTelefoneCelular() {
        return telefoneCelular;
    }

    public void setTelefoneCelular(String telefoneCelular) {
        this.telefoneCelular = telefoneCelular;
    }

    public String getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(String sincronizado) {
        this.sincronizado = sincronizado;
    }

    public Date getDataInclusao() {
        return dataInclusao;
    }

    public void setDataInclusao(Date dataInclusao) {
        this.dataInclusao = dataInclusao;
    }

    public ArquivoTO getArquivo() {
        return arquivo;
    }

    public void setArquivo(ArquivoTO arquivo) {
        this.arquivo = arquivo;
    }

    public RotaTO getRota() {
        return rota;
    }

    public void setRota(RotaTO rota) {
        this.rota = rota;
    }

    public EnderecoTO getEndereco() {
        return endereco;
    }

    public void setEndereco(EnderecoTO endereco) {
        this.endereco = endereco;
    }

    public DistribuidorTO getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(DistribuidorTO distribuidor) {
        this.distribuidor = distribuidor;
    }

    public TipoPdvEnum getTipoPdv() {
        return tipoPdv;
    }

    public void setTipoPdv(TipoPdvEnum tipoPdv) {
        this.tipoPdv = tipoPdv;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }
}
