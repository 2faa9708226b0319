package com.quasavel.quasavel.model.enumerable;

/**
 * A collection closes the distribution (TOTAL) or leaves it open (PARCIAL).
 */
public enum TipoRecolhimentoEnum {

    TOTAL, PARCIAL
}
