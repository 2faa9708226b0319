/*
 * Carries the result of a combined sync of PDV and LancamentoDistribuicao records. It holds
 * Integer ids split into success and error lists for each entity kind, one concatenated error
 * text, the entity lists themselves, and two Integer-to-Long maps named for successful records.
 * Every collection starts empty, so a fresh instance can be filled by appending through the
 * getters without null checks, while errosConcatenados starts null. Setters replace the whole
 * reference, so a list passed in is the very object later returned and stays shared with the
 * caller.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.PDV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetornoSincronismoGeralTO {

    /**
     * Each getter returns this live list rather than a copy, so a caller that adds to
     * getListIntPdvSuccess() changes this object's own state.
     */
    private List<Integer> listIntPdvSuccess = new ArrayList<>();
    private List<Integer> listIntPdvError = new ArrayList<>();
    private List<Integer> listIntLancamentoSuccess = new ArrayList<>();
    private List<Integer> listIntLancamentoError = new ArrayList<>();
    /**
     * Left null until set; unlike the collections beside it, a reader must null-check this before
     * appending to or printing it.
     */
    private String errosConcatenados;
    /**
     * The zero capacity only sizes the initial backing array; the list still grows normally on
     * add.
     */
    private List<PDV> pdvs = new ArrayList<>(0);
    private List<LancamentoDistribuicao> lancamentosDistribuicao = new ArrayList<>(0);
    //Deparas
    private Map<Integer, Long> relacaoPdvIdsSucesso = new HashMap<>();
    /**
     * Same Integer-to-Long shape as relacaoPdvIdsSucesso but kept in its own map, so one Integer
     * key can appear in both with different Long values.
     */
    private Map<Integer, Long> relacaoLancamentosIdsSucesso = new HashMap<>();

    public List<Integer> getListIntPdvSuccess() {
        return listIntPdvSuccess;
    }

    /**
     * Replaces the list outright; passing null makes getListIntPdvSuccess return null and drops
     * the empty-list default.
     */
    public void setListIntPdvSuccess(List<Integer> listIntPdvSuccess) {
        this.listIntPdvSuccess = listIntPdvSuccess;
    }

    public List<Integer> getListIntPdvError() {
        return listIntPdvError;
    }

    public void setListIntPdvError(List<Integer> listIntPdvError) {
        this.listIntPdvError = listIntPdvError;
    }

    public List<Integer> getListIntLancamentoSuccess() {
        return listIntLancamentoSuccess;
    }

    public void setListIntLancamentoSuccess(List<Integer> listIntLancamentoSuccess) {
        this.listIntLancamentoSuccess = listIntLancamentoSuccess;
    }

    public List<Integer> getListIntLancamentoError() {
        return listIntLancamentoError;
    }

    public void setListIntLancamentoError(List<Integer> listIntLancamentoError) {
        this.listIntLancamentoError = listIntLancamentoError;
    }

    public String getErrosConcatenados() {
        return errosConcatenados;
    }

    public void setErrosConcatenados(String errosConcatenados) {
        this.errosConcatenados = errosConcatenados;
    }

    public List<LancamentoDistribuicao> getLancamentosDistribuicao() {
        return lancamentosDistribuicao;
    }

    public void setLancamentosDistribuicao(List<LancamentoDistribuicao> lancamentosDistribuicao) {
        this.lancamentosDistribuicao = lancamentosDistribuicao;
    }

    public List<PDV> getPdvs() {
        return pdvs;
    }

    public void setPdvs(List<PDV> pdvs) {
        this.pdvs = pdvs;
    }

    public Map<Integer, Long> getRelacaoPdvIdsSucesso() {
        return relacaoPdvIdsSucesso;
    }

    public void setRelacaoPdvIdsSucesso(Map<Integer, Long> relacaoPdvIdsSucesso) {
        this.relacaoPdvIdsSucesso = relacaoPdvIdsSucesso;
    }

    public Map<Integer, Long> getRelacaoLancamentosIdsSucesso() {
        return relacaoLancamentosIdsSucesso;
    }

    public void setRelacaoLancamentosIdsSucesso(Map<Integer, Long> relacaoLancamentosIdsSucesso) {
        this.relacaoLancamentosIdsSucesso = relacaoLancamentosIdsSucesso;
    }
}
