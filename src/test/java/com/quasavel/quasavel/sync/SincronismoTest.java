/*
 * Drives synchronisation end to end against the test server that NoMenu supplies. Helpers create
 * PDVs and distribution entries as if they were made offline, open the synchronisation screen from
 * the menu and press its button. The tests then compare local flags and ids with what the server
 * lists. Each test starts from the active distribution read in the @Before method. Several tests
 * switch the distributor's function to MOTORISTA to cover records created on another phone.
 * Background services and TaskManager are also started directly, and espera waits for their
 * asynchronous results.
 */
package com.quasavel.quasavel.sync;

import static com.quasavel.quasavel.Telas.abreSeguinte;
import static com.quasavel.quasavel.Telas.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.quasavel.quasavel.NoMenu;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.ArquivoDAO;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.EnderecoDAO;
import com.quasavel.quasavel.dao.FuncaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.Funcao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.task.NotificationService;
import com.quasavel.quasavel.task.PdvSyncService;
import com.quasavel.quasavel.view.sincronismo.SincronismoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SincronismoTest extends NoMenu {

    /**
     * The active distribution is read before each test, and the helpers attach new PDVs and
     * entries to it and to its distributor.
     */
    private Distribuicao distribuicao;

    @Before
    public void distribuicaoAtiva() {
        distribuicao = new DistribuicaoDAO(menu).getDistribuicaoAtiva();
    }

    /**
     * Inserts the address and the photo first, then a PDV marked "N" so it counts as pending. No
     * idPdv is set, and the sync is expected to fill it in.
     */
    private PDV pdvFeitoSemRede(String nome) {
        Endereco endereco = new Endereco();
        endereco.setBairro("Aviário");
        new EnderecoDAO(menu).insert(endereco);
        Arquivo foto = new Arquivo(null, "foto.png", new byte[] {1, 2, 3}, "image/png");
        new ArquivoDAO(menu).insert(foto);
        PDV pdv = new PDV();
        pdv.setNomeFantasia(nome);
        pdv.setEndereco(endereco);
        pdv.setArquivo(foto);
        pdv.setDistribuidor(distribuicao.getDistribuidor());
        pdv.setSincronizado("N");
        pdv.setAtivo(true);
        new PdvDAO(menu).insert(pdv);
        return pdv;
    }

    /**
     * Records a delivery of seals 1000 to 1009, which is ten seals. It is flagged as not
     * synchronised, so it waits to be uploaded.
     */
    private LancamentoDistribuicao entregaFeitaSemRede(PDV pdv) {
        LancamentoDistribuicao lancamento = new LancamentoDistribuicao();
        lancamento.setPdv(pdv);
        lancamento.setDistribuicao(distribuicao);
        lancamento.setTipoAcao(TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS);
        lancamento.setDataInclusao(new Date());
        lancamento.setNumeracaoInicialSelos(1000);
        lancamento.setNumeracaoFinalSelos(1009);
        lancamento.setQuantidadeSelos(10);
        lancamento.setSincronizado(false);
        lancamento.setAtivo(true);
        new LancamentoDistribuicaoDAO(menu).insert(lancamento);
        return lancamento;
    }

    /**
     * Looks a PDV up by the id_pdv column. get(0) throws when nothing matches, so the ids used
     * here (101, 102) must already be in the local data.
     */
    private PDV pdvBaixado(long idPdv) {
        return new PdvDAO(menu).getValor("id_pdv", idPdv).get(0);
    }

    /**
     * Opens the screen through the menu button, as a user would. It waits until the sync button
     * has a click listener, so callers can press it straight away.
     */
    private SincronismoActivity telaDeSincronismo() {
        menu.findViewById(R.id.button_menu_sincronismo).performClick();
        SincronismoActivity tela = abreSeguinte(menu, SincronismoActivity.class);
        espera(() -> tela.findViewById(R.id.botaoSincronismo).hasOnClickListeners());
        return tela;
    }

    private static String texto(SincronismoActivity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void sincronismoGeralEnviaPdvELancamentoFeitosSemRede() {
        PDV novo = pdvFeitoSemRede("Banca Nova");
        LancamentoDistribuicao entrega = entregaFeitaSemRede(pdvBaixado(101));
        SincronismoActivity tela = telaDeSincronismo();
        // Both counters read "1": one pending PDV and one pending entry.
        assertEquals("1", texto(tela, R.id.totalPdvsNaoSincronizados));
        assertEquals("1", texto(tela, R.id.totalLancamentosNaoSincronizados));

        // The click starts the sync asynchronously, and the success toast for locations marks its
        // end.
        tela.findViewById(R.id.botaoSincronismo).performClick();
        espera(() -> ShadowToast.showedToast("Localização(ões) sincronizado(s) com sucesso!"));

        PDV pdv = new PdvDAO(menu).getById(novo.getId());
        assertEquals("S", pdv.getSincronizado());
        JsonArray pdvsNoServidor = servidor.lista("pdvs");
        // The server must now hold three PDVs with the uploaded one third. Its idPdv must equal
        // the id now stored locally.
        assertEquals(3, pdvsNoServidor.size());
        assertEquals(pdv.getIdPdv().longValue(), pdvsNoServidor.get(2).getAsJsonObject().get("idPdv").getAsLong());
        LancamentoDistribuicao enviado = new LancamentoDistribuicaoDAO(menu).getById(entrega.getId());
        assertTrue(enviado.getSincronizado());
        JsonArray lancamentosNoServidor = servidor.lista("lancamentosDistribuicao");
        assertEquals(1, lancamentosNoServidor.size());
        assertEquals(enviado.getIdLancamentoDistribuicao().longValue(),
                lancamentosNoServidor.get(0).getAsJsonObject().get("idLancamentoDistribuicao").getAsLong());
        // The entry is sent with its PDV nested, and that PDV keeps the id 101 the entry was
        // recorded against.
        assertEquals(101, lancamentosNoServidor.get(0).getAsJsonObject().getAsJsonObject("pdv").get("idPdv").getAsLong());

        // Reopening the screen recomputes the counters, which must now both be zero.
        SincronismoActivity depois = telaDeSincronismo();
        assertEquals("0", texto(depois, R.id.totalPdvsNaoSincronizados));
        assertEquals("0", texto(depois, R.id.totalLancamentosNaoSincronizados));
    }

    /**
     * Runs one full sync through the screen, then clears the recorded toasts. Without the reset, a
     * later wait could be satisfied by this run's toast.
     */
    private void sincronizaTudo() {
        SincronismoActivity tela = telaDeSincronismo();
        tela.findViewById(R.id.botaoSincronismo).performClick();
        espera(() -> ShadowToast.showedToast("Localização(ões) sincronizado(s) com sucesso!"));
        ShadowToast.reset();
    }

    @Test
    public void doisSincronismosNaoBaixamNadaDuasVezes() {
        Context contexto = menu;
        // One local seal and one certificate are deleted so the sync has to download them again.
        // After two syncs each table, metas included, must hold exactly one row, so the second run
        // added nothing.
        new SeloDAO(contexto).delete(new SeloDAO(contexto).getAll().get(0));
        new CertificadoDAO(contexto).delete(new CertificadoDAO(contexto).getAll().get(0));
        sincronizaTudo();
        sincronizaTudo();
        assertEquals(1, new SeloDAO(contexto).getAll().size());
        assertEquals(1, new CertificadoDAO(contexto).getAll().size());
        assertEquals(1, new MetaDAO(contexto).getAll().size());
    }

    @Test
    public void motoristaRecebeOsLancamentosQueOAppNaoTem() {
        // The distributor becomes a MOTORISTA. An entry is uploaded and then deleted locally,
        // which makes it look like an entry made on another phone.
        Funcao funcao = distribuicao.getDistribuidor().getFuncao();
        funcao.setDescricao("MOTORISTA");
        new FuncaoDAO(menu).update(funcao);
        LancamentoDistribuicaoDAO dao = new LancamentoDistribuicaoDAO(menu);
        LancamentoDistribuicao deOutroCelular = entregaFeitaSemRede(pdvBaixado(101));
        sincronizaTudo();
        // The server id is read before the delete, because afterwards it is the only key that can
        // find the downloaded copy.
        Long idNoServidor = dao.getById(deOutroCelular.getId()).getIdLancamentoDistribuicao();
        dao.delete(dao.getById(deOutroCelular.getId()));

        entregaFeitaSemRede(pdvBaixado(102));
        // The second sync must bring the deleted entry back exactly once, already marked
        // synchronised. Together with the new entry for PDV 102 that makes two rows.
        sincronizaTudo();
        List<LancamentoDistribuicao> recebidos = dao.getValor("id_lancamento_distribuicao", idNoServidor);
        assertEquals(1, recebidos.size());
        assertTrue(recebidos.get(0).getSincronizado());
        assertEquals(2, dao.getAll().size());
    }

    @Test
    public void motoristaRecebePdvSemFotoQueOutroCelularCadastrou() {
        Funcao funcao = distribuicao.getDistribuidor().getFuncao();
        funcao.setDescricao("MOTORISTA");
        new FuncaoDAO(menu).update(funcao);
        pdvFeitoSemRede("Banca Nova");
        // Adds PDV 103 to the server for distributor 7 with no arquivo field. The sync must still
        // store it locally while a locally made pending PDV is uploaded in the same run.
        servidor.acrescenta("pdvs", "{idPdv: 103, nomeFantasia: 'Banca do Mercado', tipoPdv: 'PONTO_FIXO', ativo: true,"
                + " distribuidor: {idDistribuidor: 7}, endereco: {idEndereco: 203, bairro: 'Centro'}}");
        sincronizaTudo();
        assertEquals("Banca do Mercado", pdvBaixado(103).getNomeFantasia());
    }

    @Test
    public void lancamentosDeOutroPdvNaoPrendemOSincronismoPorPdv() {
        LancamentoDistribuicao doPrimeiro = entregaFeitaSemRede(pdvBaixado(101));
        LancamentoDistribuicao doSegundo = entregaFeitaSemRede(pdvBaixado(102));
        // Starts the entry sync directly for PDV 101, with a null second argument. Only that PDV's
        // entry may end up synchronised, and PDV 102's entry must stay pending.
        new TaskManager(menu, null, new UsuarioDAO(menu).getAll().get(0), distribuicao)
                .iniciaSincronismoLancamentosSemFinalizarContexto(pdvBaixado(101));
        espera(() -> "Lançamentos(s) sincronizado(s) com sucesso!".equals(ShadowToast.getTextOfLatestToast()));

        LancamentoDistribuicaoDAO dao = new LancamentoDistribuicaoDAO(menu);
        assertTrue(dao.getById(doPrimeiro.getId()).getSincronizado());
        assertFalse(dao.getById(doSegundo.getId()).getSincronizado());
    }

    @Test
    public void servicoEnviaOsPdvsPendentesNoSeuTempo() {
        PDV novo = pdvFeitoSemRede("Banca do Serviço");
        // Creating the service is enough to start its upload. The wait ends once the PDV flag
        // turns "S", and the PDV then has a server id and is the third on the server.
        Robolectric.buildService(PdvSyncService.class).create();
        espera(() -> "S".equals(new PdvDAO(menu).getById(novo.getId()).getSincronizado()));
        assertNotNull(new PdvDAO(menu).getById(novo.getId()).getIdPdv());
        assertEquals(3, servidor.lista("pdvs").size());
    }

    @Test
    public void mensagemDoServidorViraNotificacaoEFicaLida() {
        Robolectric.buildService(NotificationService.class).create();
        NotificationManager gerente = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
        // The server's first message gains a lida field once the service has handled it. By then
        // exactly one notification must exist, titled "Acerto de contas".
        espera(() -> servidor.lista("mensagens").get(0).getAsJsonObject().has("lida"));
        List<Notification> notificacoes = shadowOf(gerente).getAllNotifications();
        assertEquals(1, notificacoes.size());
        assertEquals("Acerto de contas", shadowOf(notificacoes.get(0)).getContentTitle().toString());
    }

    @Test
    public void semServidorOSincronismoAvisa() {
        SincronismoActivity tela = telaDeSincronismo();
        // The server is stopped after the screen is already open, so the failure happens on the
        // button press and must be reported by a toast.
        servidor.parar();
        tela.findViewById(R.id.botaoSincronismo).performClick();
        espera(() -> "Sem conexão com Web Service!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
