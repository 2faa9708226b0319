package com.quasavel.quasavel.model.to;

/**
 * Bean twin of Rota, filled by ModelMapper.
 */
public class RotaTO {

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
