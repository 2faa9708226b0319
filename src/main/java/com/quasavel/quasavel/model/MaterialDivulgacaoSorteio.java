/*
 * Maps a row of the material_divulgacao_sorteio table through ORMLite, linking a Sorteio and an
 * Arquivo that are loaded automatically with it. The class holds no logic beyond accessors, so
 * persistence is left to whatever DAO handles this table. Two identifiers coexist: id is generated
 * by the local database, while idMaterialDivulgacaoSorteio is a separate Long that the database
 * never fills.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "material_divulgacao_sorteio")
public class MaterialDivulgacaoSorteio {
    public static final String ID = "id";
    public static final String ID_MATERIAL_DIVULGACAO_SORTEIO = "id_material_divulgacao_sorteio";
    public static final String DESCRICAO = "descricao";
    public static final String ATIVO = "ativo";
    public static final String DATA_ENVIO = "data_envio";
    public static final String ID_SORTEIO = "sorteio_id";
    public static final String ID_ARQUIVO = "arquivo_id";
    public static final String SINCRONIZADO = "sincronizado";

    /**
     * The database assigns this on insert, so it stays null on a new object until that object is
     * created.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private Integer id;

    @DatabaseField(columnName = ID_MATERIAL_DIVULGACAO_SORTEIO)
    private Long idMaterialDivulgacaoSorteio;

    @DatabaseField(columnName = DESCRICAO)
    private String descricao;

    /**
     * Primitive booleans start as false on a new object and cannot hold null, unlike the Boolean
     * fields of the other models.
     */
    @DatabaseField(columnName = ATIVO)
    private boolean ativo;

    /**
     * The date is stored as text in this pattern, so only whole seconds survive a round trip
     * through the database.
     */
    @DatabaseField(columnName = DATA_ENVIO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataEnvio;

    /**
     * foreignAutoRefresh makes ORMLite query the Sorteio row whenever this row is read, which adds
     * one lookup for each material loaded.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = ID_SORTEIO)
    private Sorteio sorteio;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = ID_ARQUIVO)
    private Arquivo arquivo;

    @DatabaseField(columnName = SINCRONIZADO)
    private boolean sincronizado;

    public MaterialDivulgacaoSorteio() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdMaterialDivulgacaoSorteio() {
        return idMaterialDivulgacaoSorteio;
    }

    public void setIdMaterialDivulgacaoSorteio(Long idMaterialDivulgacaoSorteio) {
        this.idMaterialDivulgacaoSorteio = idMaterialDivulgacaoSorteio;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Date getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(Date dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public Sorteio getSorteio() {
        return sorteio;
    }

    public void setSorteio(Sorteio sorteio) {
        this.sorteio = sorteio;
    }

    public Arquivo getArquivo() {
        return arquivo;
    }

    public void setArquivo(Arquivo arquivo) {
        this.arquivo = arquivo;
    }

    public boolean isSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }
}
