/*
 * Maps a role in the funcao table: a generated local id, a separate idFuncao, a description and
 * the flags isAdministrador, isMotorista and isDistribuidor. FuncaoEnum gives the same three roles
 * fixed numbers: ADM is 1, DISTRIBUIDOR is 2 and MOTORISTA is 3.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "funcao")
public class Funcao {

    public static final String ID = "id";
    public static final String ID_FUNCAO = "id_funcao";
    /**
     * This column name is upper-case, unlike the others, and ORMLite uses it exactly as written.
     */
    public static final String DESCRICAO = "DESCRICAO";
    public static final String IS_ADM = "is_administrador";
    public static final String IS_MOTORISTA = "is_motorista";
    public static final String IS_DISTRIBUIDOR = "is_distribuidor";

    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_FUNCAO)
    private Long idFuncao;

    @DatabaseField(columnName = DESCRICAO)
    private String descricao;

    /**
     * The three flags are independent booleans; nothing in this class keeps them exclusive, so one
     * row can set several of them.
     */
    @DatabaseField(columnName = IS_ADM)
    private boolean isAdministrador;

    @DatabaseField(columnName = IS_MOTORISTA)
    private boolean isMotorista;

    @DatabaseField(columnName = IS_DISTRIBUIDOR)
    private boolean isDistribuidor;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdFuncao() {
        return idFuncao;
    }

    public void setIdFuncao(Long idFuncao) {
        this.idFuncao = idFuncao;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean isAdministrador() {
        return isAdministrador;
    }

    public void setAdministrador(boolean administrador) {
        isAdministrador = administrador;
    }

    public boolean isMotorista() {
        return isMotorista;
    }

    public void setMotorista(boolean motorista) {
        isMotorista = motorista;
    }

    public boolean isDistribuidor() {
        return isDistribuidor;
    }

    public void setDistribuidor(boolean distribuidor) {
        isDistribuidor = distribuidor;
    }

    public enum FuncaoEnum{

        ADM(1),
        DISTRIBUIDOR(2),
        MOTORISTA(3);

        /**
         * This is an Integer while Funcao.idFuncao is a Long, so comparing the two needs a
         * conversion. Each enum constant is a single shared instance, so setIdFuncao changes the
         * number for every user of that constant in the process.
         */
        private Integer idFuncao;

        FuncaoEnum(Integer idFuncao) {
            this.idFuncao = idFuncao;
        }

        public Integer getIdFuncao() {
            return idFuncao;
        }

        public void setIdFuncao(Integer idFuncao) {
            this.idFuncao = idFuncao;
        }
    }
}
