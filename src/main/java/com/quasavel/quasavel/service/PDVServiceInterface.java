/*
 * Retrofit declaration that fetches one PDV, with the given id substituted into the path.
 */
package com.quasavel.quasavel.service;

import com.quasavel.quasavel.model.PDV;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PDVServiceInterface {

    @GET("pdv/getPdv/{idPdv}")
    Call<PDV> buscarPDV(@Path("idPdv") Long idPdv);
}
