/*
 * Carries a lancamento sync request: Long ids named as recorded in the app, LancamentoDistribuicao
 * entities, a parallel list of LancamentoDistribuicaoTO objects, a distribuicao id and a flag.
 * Only the flag has a default; the lists and the id start null.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.LancamentoDistribuicao;

import java.util.List;

public class SincronismoLancamentoDistribuicaoTO {

	private List<Long> idsLancamentosGravadosNoApp;
	private List<LancamentoDistribuicao> lancamentosDistribuicao;
	/**
	 * Package-private, so classes in this package can read and write it directly without the
	 * accessors.
	 */
	List<LancamentoDistribuicaoTO> lancamentosDistribuicaoTO;
	private Long idDistribuicao;
	/**
	 * Starts as FALSE rather than null, so reading it right after construction never unboxes null;
	 * a later setter call with null still can.
	 */
	private Boolean sincronizaTodosLancamentos = Boolean.FALSE;

	public SincronismoLancamentoDistribuicaoTO() {
	}

	/**
	 * Sets only the TO list; the entity list, the id list and the distribuicao id stay null and
	 * the flag stays FALSE.
	 */
	public SincronismoLancamentoDistribuicaoTO(List<LancamentoDistribuicaoTO> lancamentosDistribuicaoTO) {
		this.lancamentosDistribuicaoTO = lancamentosDistribuicaoTO;
	}

	public List<LancamentoDistribuicao> getLancamentosDistribuicao() {
		return lancamentosDistribuicao;
	}

	public void setLancamentosDistribuicao(List<LancamentoDistribuicao> lancamentosDistribuicao) {
		this.lancamentosDistribuicao = lancamentosDistribuicao;
	}

	public List<Long> getIdsLancamentosGravadosNoApp() {
		return idsLancamentosGravadosNoApp;
	}

	public void setIdsLancamentosGravadosNoApp(List<Long> idsLancamentosGravadosNoApp) {
		this.idsLancamentosGravadosNoApp = idsLancamentosGravadosNoApp;
	}

	public Long getIdDistribuicao() {
		return idDistribuicao;
	}

	public void setIdDistribuicao(Long idDistribuicao) {
		this.idDistribuicao = idDistribuicao;
	}

	public List<LancamentoDistribuicaoTO> getLancamentosDistribuicaoTO() {
		return lancamentosDistribuicaoTO;
	}

	public void setLancamentosDistribuicaoTO(List<LancamentoDistribuicaoTO> lancamentosDistribuicaoTO) {
		this.lancamentosDistribuicaoTO = lancamentosDistribuicaoTO;
	}

	public Boolean getSincronizaTodosLancamentos() {
		return sincronizaTodosLancamentos;
	}

	public void setSincronizaTodosLancamentos(Boolean sincronizaTodosLancamentos) {
		this.sincronizaTodosLancamentos = sincronizaTodosLancamentos;
	}
}
