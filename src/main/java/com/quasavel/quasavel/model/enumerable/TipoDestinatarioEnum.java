/*
 * Two field-less constants, PDV and DISTRIBUIDOR; only name() and ordinal() tell them apart.
 */
package com.quasavel.quasavel.model.enumerable;

public enum TipoDestinatarioEnum {

    PDV, DISTRIBUIDOR
}
