package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A region of distributors and sorteios. id is the local generated key, and idRegiao the
 * server's id.
 */
@DatabaseTable(tableName = "regiao")
public class Regiao {

    public static final String ID = "id";
    public static final String ID_REGIAO = "id_regiao";

    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_REGIAO)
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
