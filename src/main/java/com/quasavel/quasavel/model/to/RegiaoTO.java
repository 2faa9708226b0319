/*
 * Plain bean of a Regiao's local id and server idRegiao, named like Regiao's fields so ModelMapper
 * matches them.
 */
package com.quasavel.quasavel.model.to;

/**
 * Bean twin of Regiao, filled by ModelMapper.
 */
public class RegiaoTO {

    private Integer id;
    private Long idRegiao;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdRegiao() {
        return idRegiao;
    }

    public void setIdRegiao(Long idRegiao) {
        this.idRegiao = idRegiao;
    }
}
