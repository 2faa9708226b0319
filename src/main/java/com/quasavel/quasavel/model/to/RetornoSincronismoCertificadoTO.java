/*
 * Gathers two Integer lists, a list of Certificado objects and one error text. The lists are empty
 * and ready from construction.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.Certificado;

import java.util.ArrayList;
import java.util.List;

public class RetornoSincronismoCertificadoTO {

    /**
     * Because these lists start empty, the getters return a non-null list until a setter replaces
     * it, possibly with null. Getters hand out the stored list itself, so callers can add to it
     * directly.
     */
    private List<Integer> listIntSuccess = new ArrayList<>();
    private List<Integer> listIntError = new ArrayList<>();
    private List<Certificado> certificados = new ArrayList<>();
    /**
     * Stays null until setErrosConcatenados is called.
     */
    private String errosConcatenados;

    public List<Integer> getListIntSuccess() {
        return listIntSuccess;
    }

    public void setListIntSuccess(List<Integer> listIntSuccess) {
        this.listIntSuccess = listIntSuccess;
    }

    public List<Integer> getListIntError() {
        return listIntError;
    }

    public void setListIntError(List<Integer> listIntError) {
        this.listIntError = listIntError;
    }

    public List<Certificado> getCertificados() {
        return certificados;
    }

    public void setCertificados(List<Certificado> certificados) {
        this.certificados = certificados;
    }

    public String getErrosConcatenados() {
        return errosConcatenados;
    }

    public void setErrosConcatenados(String errosConcatenados) {
        this.errosConcatenados = errosConcatenados;
    }
}
