/*
 * Retrofit declaration of an endpoint that takes an already built request body, posts it and
 * parses the reply as a RetornoSincronismoLancamentoTO.
 */
package com.quasavel.quasavel.service;

import com.quasavel.quasavel.model.to.RetornoSincronismoLancamentoTO;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LancamentoDistribuicaoServiceInterface {

    @POST("lancamento-distribuicao/sincronizar")
    Call<RetornoSincronismoLancamentoTO> sincronizaLancamentosPDV(@Body RequestBody body);
}
