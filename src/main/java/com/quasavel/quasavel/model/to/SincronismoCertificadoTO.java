/*
 * Carries a certificate sync request: a list of Long ids named as those recorded in the app, the
 * Certificado records and one distribuicao id.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.Certificado;

import java.util.List;

public class SincronismoCertificadoTO {

    /**
     * No initializer, so this field and the other two stay null until their setters run; any code
     * reading them must handle null.
     */
    private List<Long> idsCertificadosGravadosNoApp;
    private List<Certificado> certificados;
    private Long idDistribuicao;

    public List<Certificado> getCertificados() {
        return certificados;
    }

    public void setCertificados(List<Certificado> certificados) {
        this.certificados = certificados;
    }

    public List<Long> getIdsCertificadosGravadosNoApp() {
        return idsCertificadosGravadosNoApp;
    }

    public void setIdsCertificadosGravadosNoApp(List<Long> idsCertificadosGravadosNoApp) {
        this.idsCertificadosGravadosNoApp = idsCertificadosGravadosNoApp;
    }

    public Long getIdDistribuicao() {
        return idDistribuicao;
    }

    public void setIdDistribuicao(Long idDistribuicao) {
        this.idDistribuicao = idDistribuicao;
    }
}
