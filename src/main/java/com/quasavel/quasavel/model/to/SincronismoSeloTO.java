/*
 * Carries a Selo sync request: Long ids named as recorded in the app, the Selo records and a
 * distribuicao id.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.Selo;

import java.util.List;

public class SincronismoSeloTO {
    /**
     * No initializer, so all three fields stay null until their setters run.
     */
    private List<Long> idsSelosGravadosNoApp;
    private List<Selo> selos;
    private Long idDistribuicao;

    public List<Selo> getSelos() {
        return selos;
    }

    public void setSelos(List<Selo> selos) {
        this.selos = selos;
    }

    public List<Long> getIdsSelosGravadosNoApp() {
        return idsSelosGravadosNoApp;
    }

    public void setIdsSelosGravadosNoApp(List<Long> idsSelosGravadosNoApp) {
        this.idsSelosGravadosNoApp = idsSelosGravadosNoApp;
    }

    public Long getIdDistribuicao() {
        return idDistribuicao;
    }

    public void setIdDistribuicao(Long idDistribuicao) {
        this.idDistribuicao = idDistribuicao;
    }
}
