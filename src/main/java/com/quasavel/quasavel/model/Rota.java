/*
 * Maps the rota table with ORMLite; its single column is the generated id, null until the row is
 * inserted.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A route that PDVs may point at (pdv.rota_id).
 */
@DatabaseTable(tableName = "rota")
public class Rota {

    public static final String ID = "id";

    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
