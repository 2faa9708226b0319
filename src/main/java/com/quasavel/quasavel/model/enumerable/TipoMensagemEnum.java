/*
 * Four field-less constants; reordering them changes the ordinal() of each.
 */
package com.quasavel.quasavel.model.enumerable;

public enum TipoMensagemEnum {

    TEXTO, SCRIPT, IMAGEM, AUDIO
}
