/*
 * Carries a PDV sync request: Long ids named as recorded in the app, the PDV records, a
 * distribuicao id and a flag. The lists and the id start null.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.PDV;

import java.util.List;

public class SincronismoPdvTO{

    private List<Long> idsPdvsGravadosNoApp;
    private List<PDV> pdvs;
    private Long idDistribuicao;
    /**
     * Defaults to FALSE so the flag reads as false until a caller sets it; setting null later
     * brings back a null Boolean that fails on unboxing.
     */
    private Boolean sincronizaTodosPdvs = Boolean.FALSE;

    public List<PDV> getPdvs() {
        return pdvs;
    }

    public void setPdvs(List<PDV> pdvs) {
        this.pdvs = pdvs;
    }

    public List<Long> getIdsPdvsGravadosNoApp() {
        return idsPdvsGravadosNoApp;
    }

    public void setIdsPdvsGravadosNoApp(List<Long> idsPdvsGravadosNoApp) {
        this.idsPdvsGravadosNoApp = idsPdvsGravadosNoApp;
    }

    public Long getIdDistribuicao() {
        return idDistribuicao;
    }

    public void setIdDistribuicao(Long idDistribuicao) {
        this.idDistribuicao = idDistribuicao;
    }

    public Boolean getSincronizaTodosPdvs() {
        return sincronizaTodosPdvs;
    }

    public void setSincronizaTodosPdvs(Boolean sincronizaTodosPdvs) {
        this.sincronizaTodosPdvs = sincronizaTodosPdvs;
    }
}
