/*
 * Tests login through the QR code and the login button against a Servidor started for each test
 * and stopped after it. A valid scan stores a Parametro and a Usuario and fills the CPF and
 * password fields. Pressing login then downloads the distribution data and opens the menu, whose
 * pending totals and started services are checked. Other tests cover a wrong password, a password
 * with a space, empty fields, an unknown user and an unreachable server, each reported by a toast.
 */
package com.quasavel.quasavel.view;

import static com.quasavel.quasavel.Telas.abreSeguinte;
import static com.quasavel.quasavel.Telas.escaneia;
import static com.quasavel.quasavel.Telas.espera;
import static com.quasavel.quasavel.Telas.iniciaApp;
import static com.quasavel.quasavel.Telas.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.ParametroDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Parametro;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.task.CertificadoSyncService;
import com.quasavel.quasavel.task.LancamentoDistribuicaoSyncService;
import com.quasavel.quasavel.task.MetaSyncService;
import com.quasavel.quasavel.task.NotificationService;
import com.quasavel.quasavel.task.PdvSyncService;
import com.quasavel.servidor.Servidor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Servidor servidor;

    @Before
    public void iniciaServidor() throws Exception {
        // A new server with the DADOS data set is started for each test, so no test sees changes
        // made by another.
        servidor = new Servidor(0, Servidor.DADOS);
    }

    @After
    public void paraServidor() {
        servidor.parar();
    }

    /**
     * Starts the app, scans a QR code built from this server and the given password, and presses
     * login. The result arrives asynchronously, so callers wait for it with espera.
     */
    private LoginActivity entra(String senha) throws Exception {
        LoginActivity login = iniciaApp();
        escaneia(login, qr(servidor, senha));
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void qrCodeGuardaParametroEUsuarioEPreencheOsCampos() throws Exception {
        LoginActivity login = iniciaApp();
        // This code is rejected with a toast. The valid scan that follows leaves exactly one user,
        // so the rejected code stored none.
        escaneia(login, "127.0.0.1:8080|7|10");
        assertEquals("QR Code incorreto!", ShadowToast.getTextOfLatestToast());

        escaneia(login, qr(servidor, "1234"));
        List<Usuario> usuarios = new UsuarioDAO(login).getAll();
        assertEquals(1, usuarios.size());
        // The user's Parametro is reloaded by id to confirm that the address, distributor 7 and
        // distribution 10 were stored, not just shown on screen.
        Parametro parametro = new ParametroDAO(login).getById(usuarios.get(0).getParametro().getIdparametro());
        assertEquals("127.0.0.1", parametro.getIpServidor());
        assertEquals("7", parametro.getIdDistribuidor());
        assertEquals("10", parametro.getIdDistribuicao());
        assertEquals("11122233344", ((EditText) login.findViewById(R.id.input_cpf)).getText().toString());
        assertEquals("1234", ((EditText) login.findViewById(R.id.input_password)).getText().toString());
    }

    @Test
    public void primeiroLoginBaixaADistribuicaoEAbreOMenuComOsTotais() throws Exception {
        LoginActivity login = entra("1234");
        // Login counts as finished once the next activity has been started.
        espera(() -> shadowOf(login).peekNextStartedActivity() != null);

        PdvDAO pdvDAO = new PdvDAO(login);
        List<PDV> pdvs = pdvDAO.getAll();
        assertEquals(2, pdvs.size());
        assertNotNull(pdvs.get(0).getArquivo().getConteudoArquivo());
        // Two PDVs arrive. The second one came without a photo but must still carry image content.
        assertNotNull("um PDV enviado sem foto recebe a imagem padrão", pdvs.get(1).getArquivo().getConteudoArquivo());
        assertEquals("Centro", pdvs.get(0).getEndereco().getBairro());
        assertEquals(1, new SeloDAO(login).getAll().size());
        assertEquals(1, new CertificadoDAO(login).getAll().size());
        assertEquals(1, new MetaDAO(login).getAll().size());
        assertEquals("S", new UsuarioDAO(login).getAll().get(0).getStatusSincronizado());

        // One PDV is marked pending so the menu has something to count. The PDV counter must read
        // "1" and the entry counter "0".
        PDV naoSincronizado = pdvs.get(1);
        naoSincronizado.setSincronizado("N");
        pdvDAO.update(naoSincronizado);
        MenuActivity menu = abreSeguinte(login, MenuActivity.class);
        TextView totalPdvs = menu.findViewById(R.id.totalPdvsNaoSincronizados);
        espera(() -> "1".equals(totalPdvs.getText().toString()));
        assertEquals("0", ((TextView) menu.findViewById(R.id.totalLancamentosNaoSincronizados)).getText().toString());

        Set<String> servicos = new HashSet<>();
        // Drains every service start the menu issued. The set must be exactly these five services,
        // with none missing and none extra.
        for (Intent servico; (servico = shadowOf(menu).getNextStartedService()) != null; ) {
            servicos.add(servico.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(PdvSyncService.class.getName(), LancamentoDistribuicaoSyncService.class.getName(),
                CertificadoSyncService.class.getName(), MetaSyncService.class.getName(), NotificationService.class.getName())), servicos);
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() throws Exception {
        entra("9999");
        espera(() -> "Senha incorreta!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void senhaComEspacoChegaAoServidor() throws Exception {
        // The spaced password is sent as typed. The server rejects it, which shows it was not
        // turned into the valid 1234.
        entra("12 34");
        espera(() -> "Senha incorreta!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void camposVaziosOuUsuarioDesconhecidoNaoEntram() throws Exception {
        LoginActivity login = iniciaApp();
        // The checks run in order: first the CPF, then the password, then a local lookup. No QR
        // code was scanned, so no user is stored and even a filled form fails.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Preencha o campo CPF!", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.input_cpf)).setText("11122233344");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Preencha o campo Senha!", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.input_password)).setText("1234");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Não há usuário com este CPF e Senha!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void semServidorDizQueNaoHaConexao() throws Exception {
        servidor.parar();
        LoginActivity login = entra("1234");
        espera(() -> "Sem conexão com Web Service!".equals(ShadowToast.getTextOfLatestToast()));
        // With the server down, login stays on its screen and no next activity is started.
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }
}
