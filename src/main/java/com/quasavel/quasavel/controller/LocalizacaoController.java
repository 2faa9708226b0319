/*
 * Turns an Android Location fix into a Localizacao tied to a Distribuicao and stores it locally,
 * marked as not yet synchronized.
 */
package com.quasavel.quasavel.controller;

import android.content.Context;
import android.location.Location;

import com.quasavel.quasavel.dao.LocalizacaoDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Localizacao;

import java.util.Date;

public class LocalizacaoController {

    private LocalizacaoDAO localizacaoDAO;

    /**
     * Returns whatever LocalizacaoDAO.insert reports. Any exception, such as a null location,
     * gives 0.
     */
    public Integer salvarLocalizacao(Context context, Location location, Distribuicao distribuicao) {
      try{
            localizacaoDAO = new LocalizacaoDAO(context);

            Localizacao localizacao = new Localizacao();
            localizacao.setDataInclusao(new Date());
            localizacao.setDistribuicao(distribuicao);
            // Coordinates are stored as decimal strings, e.g. -23.5 becomes "-23.5".
            localizacao.setLatitude(String.valueOf(location.getLatitude()));
            localizacao.setLongitude(String.valueOf(location.getLongitude()));
            localizacao.setStatusSincronizado(false);


            return localizacaoDAO.insert(localizacao);
        }catch(Exception e){
            return 0;
        }
    }
}
