package com.quasavel.quasavel.model.enumerable;

/**
 * Stored by ordinal (PDV.tipo_pdv) and sent by name, so the order and spellings stay fixed.
 */
public enum TipoPdvEnum {

    PONTO_FIXO, PONTO_MOVEL
}
