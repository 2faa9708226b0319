/*
 * Bundles the input of a combined sync: a Distribuicao object with a separate Long distribuicao
 * id, lists of PDV, MaterialDivulgacaoSorteio and LancamentoDistribuicao records, and a Boolean
 * flag. The three lists start empty, so iterating them needs no null check unless a setter stored
 * null. The object fields and the flag start null.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.MaterialDivulgacaoSorteio;
import com.quasavel.quasavel.model.PDV;

import java.util.ArrayList;
import java.util.List;

public class SincronismoGeralTO {

    private Distribuicao distribuicao;
    /**
     * Stored independently of distribuicao; nothing here keeps the two in step, so they can
     * disagree.
     */
    private Long idDistribuicao;
    private List<PDV> pdvs = new ArrayList<>(0);
    private List<MaterialDivulgacaoSorteio> materialDivulgacaoSorteios = new ArrayList<>(0);
    private List<LancamentoDistribuicao> lancamentosDistribuicao = new ArrayList<>(0);
    /**
     * A boxed Boolean with no default, so it has three states; testing it in an if while it is
     * null unboxes and throws NullPointerException.
     */
    private Boolean limpaBancoAposAcerto;

    public Distribuicao getDistribuicao() {
        return distribuicao;
    }

    public void setDistribuicao(Distribuicao distribuicao) {
        this.distribuicao = distribuicao;
    }

    public Long getIdDistribuicao() {
        return idDistribuicao;
    }

    public void setIdDistribuicao(Long idDistribuicao) {
        this.idDistribuicao = idDistribuicao;
    }

    public List<PDV> getPdvs() {
        return pdvs;
    }

    public void setPdvs(List<PDV> pdvs) {
        this.pdvs = pdvs;
    }

    public List<MaterialDivulgacaoSorteio> getMaterialDivulgacaoSorteios() {
        return materialDivulgacaoSorteios;
    }

    public void setMaterialDivulgacaoSorteios(List<MaterialDivulgacaoSorteio> materialDivulgacaoSorteios) {
        this.materialDivulgacaoSorteios = materialDivulgacaoSorteios;
    }

    public List<LancamentoDistribuicao> getLancamentosDistribuicao() {
        return lancamentosDistribuicao;
    }

    public void setLancamentosDistribuicao(List<LancamentoDistribuicao> lancamentosDistribuicao) {
        this.lancamentosDistribuicao = lancamentosDistribuicao;
    }

    public Boolean getLimpaBancoAposAcerto() {
        return limpaBancoAposAcerto;
    }

    public void setLimpaBancoAposAcerto(Boolean limpaBancoAposAcerto) {
        this.limpaBancoAposAcerto = limpaBancoAposAcerto;
    }
}
