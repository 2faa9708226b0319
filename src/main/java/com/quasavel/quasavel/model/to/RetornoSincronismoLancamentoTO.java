/*
 * Holds the outcome of syncing LancamentoDistribuicao records: Integer ids split into success and
 * error lists, a concatenated error text, the synced records, and two Integer-to-Long maps, one
 * for lancamento ids and one for arquivo ids. The collections start empty and the error text
 * starts null; getters hand out the live objects and setters replace them.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.LancamentoDistribuicao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetornoSincronismoLancamentoTO {

    private List<Integer> listIntSuccess = new ArrayList<>();
    private List<Integer> listIntError = new ArrayList<>();
    private String errosConcatenados;
    private List<LancamentoDistribuicao> lancamentosDistribuicao = new ArrayList<>();
    /**
     * Despite the list prefix this is a map; a repeated Integer key overwrites the earlier Long
     * value through HashMap.put.
     */
    private Map<Integer, Long> listDeparaIdLancamento = new HashMap<>();
    /**
     * Kept apart from the lancamento map, so the same Integer key can hold a different Long value
     * in each.
     */
    private Map<Integer, Long> listDeparaIdArquivo = new HashMap<>();

    public Map<Integer, Long> getListDeparaIdLancamento() {
        return listDeparaIdLancamento;
    }

    public void setListDeparaIdLancamento(Map<Integer, Long> listDeparaIdLancamento) {
        this.listDeparaIdLancamento = listDeparaIdLancamento;
    }

    public Map<Integer, Long> getListDeparaIdArquivo() {
        return listDeparaIdArquivo;
    }

    public void setListDeparaIdArquivo(Map<Integer, Long> listDeparaIdArquivo) {
        this.listDeparaIdArquivo = listDeparaIdArquivo;
    }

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
}
