/*
 * Plain bean of a Distribuidor's ids and its region as a RegiaoTO, the form that ModelMapper
 * fills; Distribuidor's funcao has no field here.
 */
package com.quasavel.quasavel.model.to;

/**
 * Bean twin of Distribuidor, filled by ModelMapper.
 */
public class DistribuidorTO {

    private Integer id;
    private Long idDistribuidor;
    /**
     * A nested TO, so the region carries its own id and idRegiao.
     */
    private RegiaoTO regiao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdDistribuidor() {
        return idDistribuidor;
    }

    public void setIdDistribuidor(Long idDistribuidor) {
        this.idDistribuidor = idDistribuidor;
    }

    public RegiaoTO getRegiao() {
        return regiao;
    }

    public void setRegiao(RegiaoTO regiao) {
        this.regiao = regiao;
    }
}
