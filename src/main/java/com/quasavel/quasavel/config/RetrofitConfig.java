/*
 * Builds a Retrofit client whose base URL comes from the server host and port stored for a given
 * user, with fixed defaults when nothing is stored. The constructor reads the user's Parametro
 * through ParametroDAO, builds an OkHttp client with timeouts and a connectivity interceptor, and
 * attaches Gson and Jackson converters. getRetrofit then returns that instance. When idUsuario is
 * null nothing is built, and getRetrofit returns null.
 */
package com.quasavel.quasavel.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quasavel.quasavel.dao.ParametroDAO;
import com.quasavel.quasavel.model.Parametro;
import com.quasavel.quasavel.util.ConnectivityInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class RetrofitConfig {

    private Retrofit retrofit;

    private Context context;
    private ParametroDAO parametroDAO;
    private Integer idUsuario;

    public RetrofitConfig(Context context, Integer idUsuario){
        this.context = context;
        parametroDAO = new ParametroDAO(context);
        this.idUsuario = idUsuario;

        if(parametroDAO != null && idUsuario != null) {

            Parametro param = parametroDAO.getByIdUsuario(idUsuario);

            // Host and port fall back separately, so a stored host with no stored port still uses
            // the default port.
            String ip = (param != null && param.getIpServidor() != null) ? param.getIpServidor() : "192.168.0.23";

            String porta = (param != null && param.getPortaServidor() != null) ? param.getPortaServidor() : "8080";

            // A connection attempt gives up after 5 seconds, while reads and writes may wait up to
            // 120 seconds. Every request passes through ConnectivityInterceptor.
            OkHttpClient okHttpClient = new OkHttpClient().
                    newBuilder().
                    connectTimeout(5, TimeUnit.SECONDS).
                    readTimeout(120, TimeUnit.SECONDS).
                    writeTimeout(120, TimeUnit.SECONDS).
                    addInterceptor(new ConnectivityInterceptor(context)).
                    build();

            // Dates are parsed and written with milliseconds and a numeric zone offset.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl("http://" + ip + ":" + porta + "/quasavel/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .build();

        }
    }

    public Retrofit getRetrofit(){
        return this.retrofit;
    }

}
