/*
 * OkHttp interceptor that checks DetectaConexao before each request and otherwise passes the
 * request on unchanged.
 */
package com.quasavel.quasavel.util;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stops a Retrofit call at once when the phone has no network.
 */
public class ConnectivityInterceptor implements Interceptor {

    private final DetectaConexao conexao;

    public ConnectivityInterceptor(Context context) {
        this.conexao = new DetectaConexao(context);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Throwing IOException makes the call fail before any socket is opened, just as a network
        // error would.
        if (!conexao.existeConexao()) {
            throw new IOException("Sem conexão com a internet!");
        }
        return chain.proceed(chain.request());
    }
}
