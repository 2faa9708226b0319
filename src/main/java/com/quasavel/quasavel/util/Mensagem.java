package com.quasavel.quasavel.util;

/**
 * A message that the server answers instead of data, as {"mensagem":"..."}.
 */
public class Mensagem {

    private String mensagem;

    public String getMensagem() {
        return mensagem;
    }
}
