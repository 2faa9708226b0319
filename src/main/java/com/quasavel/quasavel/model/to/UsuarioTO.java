/*
 * Holds a user's cpf, senha, nome and auth token value; there are no setters, so the constructor
 * is the only place these fields are written.
 */
package com.quasavel.quasavel.model.to;

public class UsuarioTO {

    private String cpf;
    private String senha;
    private String nome;
    private String authTokenValidator;

    /**
     * Stores each argument exactly as passed, nulls included.
     */
    public UsuarioTO(String cpf, String senha, String nome, String authTokenValidator) {
        this.cpf = cpf;
        this.senha = senha;
        this.nome = nome;
        this.authTokenValidator = authTokenValidator;
    }

    public String getCpf() {
        return cpf;
    }

    public String getSenha() {
        return senha;
    }

    public String getNome() {
        return nome;
    }

    public String getAuthTokenValidator() {
        return authTokenValidator;
    }
}
