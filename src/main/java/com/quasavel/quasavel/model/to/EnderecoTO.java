/*
 * Plain bean that holds the same nine fields as Endereco, with the same names and types, so
 * ModelMapper can match each field by name.
 */
package com.quasavel.quasavel.model.to;

/**
 * Bean twin of Endereco, filled by ModelMapper.
 */
public class EnderecoTO {

    /**
     * Local key of the Endereco row, while idEndereco below is the server's id; a new bean holds
     * null in both, since neither has a default.
     */
    private Integer id;
    private Long idEndereco;
    private String logradouro;
    private String bairro;
    private String complemento;
    /**
     * The address parts stay text, as in Endereco, so copying them needs no conversion.
     */
    private String numero;
    private String quadra;
    private String lote;
    private String cep;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdEndereco() {
        return idEndereco;
    }

    public void setIdEndereco(Long idEndereco) {
        this.idEndereco = idEndereco;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getQuadra() {
        return quadra;
    }

    public void setQuadra(String quadra) {
        this.quadra = quadra;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }
}
