package com.quasavel.quasavel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Tells whether the phone has a network and whether the server answers. It is called on the main
 * thread, so the server probe runs on a worker thread and the caller only waits for its answer.
 */
public class DetectaConexao {

    private final Context context;

    public DetectaConexao(Context context) {
        this.context = context;
    }

    /** True when there is an active, connected network. */
    public boolean existeConexao() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** True when the host answers within timeoutMs. */
    public boolean isConnectedToServer(final String ip, final int timeoutMs) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            Future<Boolean> alcancavel = executor.submit(() -> InetAddress.getByName(ip).isReachable(timeoutMs));
            return alcancavel.get(timeoutMs + 1000L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        } finally {
            executor.shutdownNow();
        }
    }
}
