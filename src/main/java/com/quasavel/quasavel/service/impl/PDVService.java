/*
 * Creates the Retrofit PDV interface on each call and returns an unexecuted call that fetches one
 * PDV by id.
 */
package com.quasavel.quasavel.service.impl;

import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.service.PDVServiceInterface;

import retrofit2.Call;
import retrofit2.Retrofit;

public class PDVService {

    private final Retrofit retrofit;

    public PDVService(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public Call<PDV> getPDVById(Long idPdv) {
        return retrofit.create(PDVServiceInterface.class).buscarPDV(idPdv);
    }
}
