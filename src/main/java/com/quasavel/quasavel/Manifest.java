package com.quasavel.quasavel;

/* Wrapper class for default permissions setted in Manifest */
public final class Manifest {
    /**
     * Permission names used by the app, kept as string constants.
     */
    public static final class permission {
        /* Permissao para registro de dispositivo para uso do GCM */
        public final static String C2D_MESSAGE = "com.quasavel.rondoncap.permission.C2D_MESSAGE";
    }
}
