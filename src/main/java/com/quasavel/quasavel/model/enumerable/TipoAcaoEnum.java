/*
 * Defines four action types, each with a distinct numeric id from 0 to 3 and a display text, plus
 * a lookup from id back to the constant.
 */
package com.quasavel.quasavel.model.enumerable;

public enum TipoAcaoEnum {


    ENTREGA_SELOS_CERTIFICADOS(0, "DISTRIBUIÇÃO"),

    RECOLHIMENTO_DISTRIBUICAO(1, "RECOLHIMENTO"),

    DISTRIBUICAO_CONCLUIDA(2, "DISTRIBUIÇÃO CONCLUÍDA"),

    FOTO_DISTRIBUICAO(3, "FOTO DISTRIBUIÇÃO");

    Integer id;
    String descricao;

    TipoAcaoEnum(Integer id, String descricao){
        this.id = id;
        this.descricao = descricao;
    }

    public Integer getId() {
        return id;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * This is an instance method, so it needs some constant to call it on. It scans values() in
     * declaration order and returns the id match. For example, 3 gives FOTO_DISTRIBUICAO, while
     * null or 7 gives null.
     */
    public TipoAcaoEnum getTipoAcaoById(Integer idTipoAcao) {
        if(idTipoAcao != null){
            for (TipoAcaoEnum tae : TipoAcaoEnum.values()) {
                if (tae.getId().equals(idTipoAcao)) {
                    return tae;
                }
            }
        }

        return null;
    }
}
