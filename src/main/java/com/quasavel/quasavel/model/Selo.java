/*
 * Maps one row of the "selo" table for ORMLite. A row links to a Distribuicao row and holds a
 * numbered range with the date it was added. The accessors just read and write the fields.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "selo")
public class Selo {

    public static final String ID = "id";
    public static final String ID_SELO = "id_selo";
    public static final String ID_DISTRIBUICAO = "distribuicao_id";
    public static final String NUMERACAO_INICIAL = "numeracao_inicial";
    public static final String NUMERACAO_FINAL = "numeracao_final";
    public static final String DATA_INCLUSAO = "data_inclusao";

    /**
     * The database generates this local key on insert. It is separate from idSelo, which is an
     * ordinary column written as given.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id ;

    @DatabaseField(columnName = ID_SELO)
    private Long idSelo ;

    /**
     * Stored as the distribuicao_id column. foreignAutoRefresh makes ORMLite run an extra query
     * for each loaded Selo, so the whole Distribuicao is filled in and not only its id.
     */
    @DatabaseField(columnName = ID_DISTRIBUICAO, foreign = true, foreignAutoRefresh = true)
    private Distribuicao distribuicao ;

    /**
     * Saved as text in this pattern, so the value keeps whole seconds only. A Date 500 ms past a
     * second reads back without those 500 ms.
     */
    @DatabaseField(columnName = DATA_INCLUSAO, format = "yyyy-MM-dd HH:mm:ss", dataType = DataType.DATE_STRING)
    private Date dataInclusao ;

    @DatabaseField(columnName = NUMERACAO_INICIAL)
    private Integer numeracaoInicial ;

    @DatabaseField(columnName = NUMERACAO_FINAL)
    private Integer numeracaoFinal ;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdSelo() {
        return idSelo;
    }

    public void setIdSelo(Long idSelo) {
        this.idSelo = idSelo;
    }

    public Distribuicao getDistribuicao() {
        return distribuicao;
    }

    public void setDistribuicao(Distribuicao distribuicao) {
        this.distribuicao = distribuicao;
    }

    public Date getDataInclusao() {
        return dataInclusao;
    }

    public void setDataInclusao(Date dataInclusao) {
        this.dataInclusao = dataInclusao;
    }

    public Integer getNumeracaoInicial() {
        return numeracaoInicial;
    }

    public void setNumeracaoInicial(Integer numeracaoInicial) {
        this.numeracaoInicial = numeracaoInicial;
    }

    public Integer getNumeracaoFinal() {
        return numeracaoFinal;
    }

    public void setNumeracaoFinal(Integer numeracaoFinal) {
        this.numeracaoFinal = numeracaoFinal;
    }


}
