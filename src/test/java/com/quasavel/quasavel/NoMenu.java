package com.quasavel.quasavel;

import static com.quasavel.quasavel.Telas.entraNoMenu;

import com.quasavel.quasavel.view.MenuActivity;
import com.quasavel.servidor.Servidor;

import org.junit.After;
import org.junit.Before;

/** Tests that start with the user in the main menu, after the first login against the stand-in server. */
public abstract class NoMenu {

    protected Servidor servidor;
    protected MenuActivity menu;

    @Before
    public void entra() throws Exception {
        servidor = new Servidor(0, Servidor.DADOS);
        menu = entraNoMenu(servidor);
    }

    @After
    public void paraServidor() {
        servidor.parar();
    }
}
