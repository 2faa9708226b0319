/*
 * Turns a list of LancamentoDistribuicao entities into a JSON request and returns an unexecuted
 * Retrofit call to the sync endpoint. sincronizaLancamentosPDV first calls constroiDTO, which
 * copies each entity into a LancamentoDistribuicaoTO with ModelMapper and wraps the list in one
 * SincronismoLancamentoDistribuicaoTO. It then serializes that wrapper with Gson, using
 * DateJsonConverter for dates, and sends it as a UTF-8 JSON body. The caller must execute or
 * enqueue the returned call, because nothing is sent here.
 */
package com.quasavel.quasavel.service.impl;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.to.LancamentoDistribuicaoTO;
import com.quasavel.quasavel.model.to.RetornoSincronismoLancamentoTO;
import com.quasavel.quasavel.model.to.SincronismoLancamentoDistribuicaoTO;
import com.quasavel.quasavel.service.LancamentoDistribuicaoServiceInterface;
import com.quasavel.quasavel.util.DateJsonConverter;

import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.modelmapper.ModelMapper;
import org.modelmapper.TypeToken;

import retrofit2.Call;
import retrofit2.Retrofit;

public class LancamentoDistribuicaoService {

    private final Retrofit retrofit;

    public LancamentoDistribuicaoService(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public Call<RetornoSincronismoLancamentoTO> sincronizaLancamentosPDV(List<LancamentoDistribuicao> lancamentos) throws Exception {
        try{
            SincronismoLancamentoDistribuicaoTO sincronismoDto = constroiDTO(lancamentos);

            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DateJsonConverter());
            Gson gson = gsonBuilder.create();

            String sincronismoDtoJson = gson.toJson(sincronismoDto);

            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, sincronismoDtoJson);

            return retrofit.create(LancamentoDistribuicaoServiceInterface.class).sincronizaLancamentosPDV(body);
        } catch (Exception e) {
            // Any failure while mapping or serializing is replaced by this fixed message, so the
            // original exception is not carried along as the cause.
            throw new Exception("Erro ao sincronizar Lancçamentos Distribuição.\n" +
                    "Possível causa: Erro na operação com lista de lançamentos!");
        }
    }

    public SincronismoLancamentoDistribuicaoTO constroiDTO(List<LancamentoDistribuicao> lancamentos) {
        ModelMapper mapper = new ModelMapper();
        List<LancamentoDistribuicaoTO> lancamentosDto =
                mapper.map(lancamentos, new TypeToken<List<LancamentoDistribuicaoTO>>() {}.getType());

        SincronismoLancamentoDistribuicaoTO sincronismoDto =
                new SincronismoLancamentoDistribuicaoTO(lancamentosDto);
        return sincronismoDto;
    }
}
