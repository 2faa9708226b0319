/*
 * Carries a Meta sync request: Long ids named as recorded in the app, the Meta records, a
 * distribuidor id and a sorteio id. Every field starts null and is filled only through its setter.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.Meta;

import java.util.List;

public class SincronismoMetaTO {

    private List<Long> idsMetasGravadosNoApp;
    private List<Meta> metas;
    /**
     * Here the request is scoped by distribuidor and sorteio, where the other request classes in
     * this package use a distribuicao id.
     */
    private Long idDistribuidor;
    private Long idSorteio;

    public List<Meta> getMetas() {
        return metas;
    }

    public void setMetas(List<Meta> metas) {
        this.metas = metas;
    }

    public List<Long> getIdsMetasGravadosNoApp() {
        return idsMetasGravadosNoApp;
    }

    public void setIdsMetasGravadosNoApp(List<Long> idsMetasGravadosNoApp) {
        this.idsMetasGravadosNoApp = idsMetasGravadosNoApp;
    }

    public Long getIdDistribuidor() {
        return idDistribuidor;
    }

    public void setIdDistribuidor(Long idDistribuidor) {
        this.idDistribuidor = idDistribuidor;
    }

    public Long getIdSorteio() {
        return idSorteio;
    }

    public void setIdSorteio(Long idSorteio) {
        this.idSorteio = idSorteio;
    }
}
