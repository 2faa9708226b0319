package com.quasavel.quasavel.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.quasavel.quasavel.controller.LocalizacaoController;
import com.quasavel.quasavel.dao.DistribuicaoDAO;

/**
 * The app's source of positions: it listens to the enabled location providers, gives the last
 * known position, and saves each position that it receives for the active distribution.
 */
public class GPSTracker implements LocationListener {

    private static final long TEMPO_MINIMO = 60 * 1000;
    private static final float DISTANCIA_MINIMA = 10;

    private final Context context;
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The last known position of the enabled providers, or null while none is on or has one. */
    public Location getLocation() {
        Location location = null;
        try {
            for (String provedor : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (locationManager.isProviderEnabled(provedor)) {
                    locationManager.requestLocationUpdates(provedor, TEMPO_MINIMO, DISTANCIA_MINIMA, this);
                    Location ultima = locationManager.getLastKnownLocation(provedor);
                    if (ultima != null) {
                        location = ultima;
                    }
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return location;
    }

    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        new LocalizacaoController().salvarLocalizacao(context, location, new DistribuicaoDAO(context).getDistribuicaoAtiva());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
