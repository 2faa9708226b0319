/*
 * Reports the result of a Selo sync as Integer ids in separate success and error lists, the Selo
 * records returned, and a concatenated error text. The three lists start empty so callers can
 * append through the getters.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.Selo;

import java.util.ArrayList;
import java.util.List;

public class RetornoSincronismoSeloTO {

    private List<Integer> listIntSuccess = new ArrayList<>();
    private List<Integer> listIntError = new ArrayList<>();
    /**
     * Null until setErrosConcatenados is called, unlike the lists beside it.
     */
    private String errosConcatenados;
    private List<Selo> selos = new ArrayList<>();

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

    public List<Selo> getSelos() {
        return selos;
    }

    public void setSelos(List<Selo> selos) {
        this.selos = selos;
    }

    public String getErrosConcatenados() {
        return errosConcatenados;
    }

    public void setErrosConcatenados(String errosConcatenados) {
        this.errosConcatenados = errosConcatenados;
    }
}
