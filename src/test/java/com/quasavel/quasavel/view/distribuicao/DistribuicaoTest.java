/*
 * Walks through the distribution screens: the stock menu, the PDV list, the form for one PDV, the
 * history screen and the delete dialog. Helpers reach each screen by pressing the same buttons a
 * user would and find a PDV card by its name. faixas fills the four range fields, and entregas
 * reads the delivery entries back from the database. The tests check the stock arithmetic, the
 * upload to the test server, range checks against stock and against other PDVs' deliveries,
 * finishing with a photo, and deletion.
 */
package com.quasavel.quasavel.view.distribuicao;

import static com.quasavel.quasavel.Telas.abreSeguinte;
import static com.quasavel.quasavel.Telas.confirma;
import static com.quasavel.quasavel.Telas.espera;
import static com.quasavel.quasavel.Telas.fotografa;
import static com.quasavel.quasavel.Telas.item;
import static com.quasavel.quasavel.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quasavel.quasavel.NoMenu;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.task.CertificadoSyncService;
import com.quasavel.quasavel.view.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistribuicaoTest extends NoMenu {

    private DistribuicaoMenuActivity menuDistribuicao() {
        menu.findViewById(R.id.button_menu_distribuicao).performClick();
        return abreSeguinte(menu, DistribuicaoMenuActivity.class);
    }

    /**
     * Reaches the PDV list through the distribution menu rather than starting it directly.
     */
    private VisualizaPdvsParaDistribuicao listaDePdvs() {
        DistribuicaoMenuActivity menuDistribuicao = menuDistribuicao();
        menuDistribuicao.findViewById(R.id.menu_button_distribuicao).performClick();
        return abreSeguinte(menuDistribuicao, VisualizaPdvsParaDistribuicao.class);
    }

    /** The card of the PDV with that name on the distribution list. */
    private static View cartao(VisualizaPdvsParaDistribuicao lista, String nome) {
        // The match ignores case and looks for a substring, so "Banca Central" matches a card
        // whose text also holds a CNPJ. If no card matches, the test fails with the missing name.
        RecyclerView pdvs = lista.findViewById(R.id.list_view_pdv_distribuicao);
        for (int i = 0; i < pdvs.getAdapter().getItemCount(); i++) {
            View cartao = item(pdvs, i);
            if (texto(cartao, R.id.nome_fantasia_com_cnpj).toUpperCase().contains(nome.toUpperCase())) {
                return cartao;
            }
        }
        throw new AssertionError(nome + " não está na lista");
    }

    /**
     * Tapping the selection button on the card opens the form. The helper waits for the save
     * button to get its listener before returning it.
     */
    private DistribuicaoActivity distribuiPara(String nome) {
        VisualizaPdvsParaDistribuicao lista = listaDePdvs();
        cartao(lista, nome).findViewById(R.id.botao_selecao_para_distribuicao).performClick();
        DistribuicaoActivity tela = abreSeguinte(lista, DistribuicaoActivity.class);
        espera(() -> tela.findViewById(R.id.button_salvar_distribuicao).hasOnClickListeners());
        return tela;
    }

    /**
     * An empty string leaves that range blank. In finalizarPedeFoto the blank seal range is saved
     * as 0 seals.
     */
    private static void faixas(DistribuicaoActivity tela, String seloInicial, String seloFinal, String certInicial, String certFinal) {
        ((EditText) tela.findViewById(R.id.text_view_quantidade_inicial_selos)).setText(seloInicial);
        ((EditText) tela.findViewById(R.id.text_view_quantidade_final_selos)).setText(seloFinal);
        ((EditText) tela.findViewById(R.id.text_view_quantidade_inicial_certificados)).setText(certInicial);
        ((EditText) tela.findViewById(R.id.text_view_quantidade_final_certificados)).setText(certFinal);
    }

    /**
     * Filters by tipo_acao, so conclusion and photo entries are left out.
     */
    private List<LancamentoDistribuicao> entregas() {
        return new LancamentoDistribuicaoDAO(menu).getValor("tipo_acao", TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS);
    }

    @Test
    public void distribuirAUmPdvGuardaSincronizaEBaixaOEstoque() {
        DistribuicaoMenuActivity estoque = menuDistribuicao();
        // The starting stock is one seal range that begins at 1000 and holds 200 seals, and one
        // certificate range of 100.
        View faixaSelos = item(estoque.findViewById(R.id.list_view_selos), 0);
        assertEquals("1000", texto(faixaSelos, R.id.numeracaoInicialSeloCertificados));
        assertEquals("200", texto(faixaSelos, R.id.quantidadeTotalSeloCertificados));
        assertEquals("100", texto(item(estoque.findViewById(R.id.list_view_certificados), 0), R.id.quantidadeTotalSeloCertificados));

        DistribuicaoActivity tela = distribuiPara("Banca Central");
        // Opening the form for Banca Central shows a bonus alert, which is dismissed before the
        // fields are used.
        AlertDialog bonificacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alerta de Bonificação", shadowOf(bonificacao).getTitle().toString());
        assertTrue(shadowOf(bonificacao).getMessage().toString().startsWith("Valor para receber: 40.0 Selos"));
        bonificacao.dismiss();
        assertEquals("200", texto(tela.getWindow().getDecorView(), R.id.totalSelosRestantesDistribuicao));

        // Seals 1000–1009 are 10 (1009 − 1000 + 1) and certificates 5000–5004 are 5. After saving,
        // the remaining counts drop from 200 to 190 and from 100 to 95.
        faixas(tela, "1000", "1009", "5000", "5004");
        assertEquals("Total - 10", texto(tela.getWindow().getDecorView(), R.id.selosSelecionadosValor));
        tela.findViewById(R.id.button_salvar_distribuicao).performClick();
        confirma();
        assertEquals("190", texto(tela.getWindow().getDecorView(), R.id.totalSelosRestantesDistribuicao));
        assertEquals("95", texto(tela.getWindow().getDecorView(), R.id.totalCertificadosRestantesDistribuicao));
        // The upload runs in the background, so the test waits both for the server list and for
        // the local flag.
        espera(() -> servidor.lista("lancamentosDistribuicao").size() == 1);
        espera(() -> entregas().get(0).getSincronizado());
        assertEquals(101, servidor.lista("lancamentosDistribuicao").get(0).getAsJsonObject().getAsJsonObject("pdv").get("idPdv").getAsLong());
        assertEquals(Integer.valueOf(10), entregas().get(0).getQuantidadeSelos());

        tela.findViewById(R.id.botaoNumeracoesSelos).performClick();
        // The main looper is idled so the dialog fragment is attached before it is looked up by
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment selos = (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("SelosDialogFragment");
        ListView faixasDadas = selos.getView().findViewById(R.id.listview_selos_numeracoes);
        View linha = faixasDadas.getAdapter().getView(0, null, faixasDadas);
        assertEquals("1000", texto(linha, R.id.noInicialSelo));
        assertEquals("1009", texto(linha, R.id.noFinalSelo));
    }

    @Test
    public void faixaDeCertificadosQueOServicoTrazEntraUmaVezNoEstoqueDaDistribuicao() {
        // The server gains certificates 6000–6049 (50) for distribution 10, and the service runs.
        // The second run must add only 7000–7009, leaving 3 rows rather than re-adding the first
        // range.
        servidor.acrescenta("certificados", "{idCertificado: 502, numeracaoInicial: 6000, numeracaoFinal: 6049, distribuicao: {idDistribuicao: 10}}");
        Robolectric.buildService(CertificadoSyncService.class).create();
        espera(() -> new CertificadoDAO(menu).getAll().size() == 2);
        servidor.acrescenta("certificados", "{idCertificado: 503, numeracaoInicial: 7000, numeracaoFinal: 7009, distribuicao: {idDistribuicao: 10}}");
        Robolectric.buildService(CertificadoSyncService.class).create();
        // Waiting for at least 3 rows means a duplicate would show up in the exact check that
        // follows.
        espera(() -> new CertificadoDAO(menu).getAll().size() >= 3);
        assertEquals(3, new CertificadoDAO(menu).getAll().size());

        DistribuicaoActivity tela = distribuiPara("Banca Central");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // 160 = the starting 100 + 50 + 10.
        assertEquals("160", texto(tela.getWindow().getDecorView(), R.id.totalCertificadosRestantesDistribuicao));
        // Only certificates are given: 6000–6004 from the downloaded range, which is 5.
        faixas(tela, "", "", "6000", "6004");
        tela.findViewById(R.id.button_salvar_distribuicao).performClick();
        confirma();
        assertEquals(Integer.valueOf(5), entregas().get(0).getQuantidadeCertificados());
    }

    @Test
    public void semDistribuicaoAtivaAListaAbreVaziaEOInicioAvisa() {
        DistribuicaoDAO dao = new DistribuicaoDAO(menu);
        // Without an active distribution the PDV list opens empty. A freshly set up MenuActivity
        // reports through a toast that it could not load its summary.
        dao.delete(dao.getDistribuicaoAtiva());
        VisualizaPdvsParaDistribuicao lista = listaDePdvs();
        assertEquals(0, ((RecyclerView) lista.findViewById(R.id.list_view_pdv_distribuicao)).getAdapter().getItemCount());
        Robolectric.buildActivity(MenuActivity.class).setup();
        espera(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Erro ao buscar dados resumidos!"));
    }

    @Test
    public void faixaForaDoEstoqueOuJaDadaAOutroPdvEhRecusada() {
        DistribuicaoActivity tela = distribuiPara("Banca Central");
        // 900 lies below the stock start of 1000, so the save is refused before any confirmation.
        faixas(tela, "900", "909", "", "");
        tela.findViewById(R.id.button_salvar_distribuicao).performClick();
        assertTrue(ShadowToast.showedToast("Numeração inicial de selos incorreta!"));

        // 1002–1009 is saved for Banca Central. For Mercadinho Bosque, 1005–1015 overlaps it and
        // 1000–1020 covers it whole, and both are refused, so only one delivery is stored.
        faixas(tela, "1002", "1009", "", "");
        tela.findViewById(R.id.button_salvar_distribuicao).performClick();
        confirma();

        DistribuicaoActivity outra = distribuiPara("Mercadinho Bosque");
        faixas(outra, "1005", "1015", "", "");
        outra.findViewById(R.id.button_salvar_distribuicao).performClick();
        assertTrue(ShadowToast.showedToast("Numeração de SELOS já adicionada em outra distribuição."));
        // The reset makes the second showedToast check see only the toast of the next attempt.
        ShadowToast.reset();
        faixas(outra, "1000", "1020", "", "");
        outra.findViewById(R.id.button_salvar_distribuicao).performClick();
        assertTrue(ShadowToast.showedToast("Numeração de SELOS já adicionada em outra distribuição."));
        assertEquals(1, entregas().size());
    }

    @Test
    public void finalizarPedeFotoEComFotoGuardaAConclusao() throws Exception {
        DistribuicaoActivity tela = distribuiPara("Mercadinho Bosque");
        faixas(tela, "", "", "5010", "5014");
        // Finishing without a photo is refused with a toast.
        tela.findViewById(R.id.button_finalizar_distribuicao).performClick();
        assertEquals("Nenhuma foto da distribuição foi adicionada!", ShadowToast.getTextOfLatestToast());

        fotografa(tela, R.id.imageViewDistribuicao);
        // With the photo taken, finishing stores a conclusion entry, a photo entry and the
        // delivery itself with 0 seals and 5 certificates.
        tela.findViewById(R.id.button_finalizar_distribuicao).performClick();
        confirma();
        LancamentoDistribuicaoDAO dao = new LancamentoDistribuicaoDAO(menu);
        assertEquals(1, dao.getValor("tipo_acao", TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA).size());
        assertEquals(1, dao.getValor("tipo_acao", TipoAcaoEnum.FOTO_DISTRIBUICAO).size());
        LancamentoDistribuicao entrega = entregas().get(0);
        assertEquals(Integer.valueOf(0), entrega.getQuantidadeSelos());
        assertEquals(Integer.valueOf(5), entrega.getQuantidadeCertificados());
    }

    @Test
    public void excluirAEntregaPeloDialogoETerHistoricoComTotal() {
        DistribuicaoActivity tela = distribuiPara("Banca Central");
        faixas(tela, "1000", "1009", "5000", "5004");
        tela.findViewById(R.id.button_salvar_distribuicao).performClick();
        confirma();
        // The test waits for the upload so that the later deletion is seen to switch the flag back
        // from true to false.
        espera(() -> entregas().get(0).getSincronizado());

        DistribuicaoMenuActivity menuDistribuicao = menuDistribuicao();
        menuDistribuicao.findViewById(R.id.menu_button_historico).performClick();
        DistribuicaoHistoricoActivity historico = abreSeguinte(menuDistribuicao, DistribuicaoHistoricoActivity.class);
        // The history shows a total of 10 seals, and its first row ends at 1009. Switching to
        // certificates changes the total to 5.
        assertEquals("Total selos distribuídos: 10", texto(historico.getWindow().getDecorView(), R.id.totSeloCertDistribuidos));
        ListView faixas = historico.findViewById(R.id.list_view_distribuicao_historico);
        assertEquals("1009", texto(faixas.getAdapter().getView(0, null, faixas), R.id.noFinalSeloHistorico));
        historico.findViewById(R.id.radio_certificados).performClick();
        assertEquals("Total certificados distribuídos: 5", texto(historico.getWindow().getDecorView(), R.id.totSeloCertDistribuidos));

        VisualizaPdvsParaDistribuicao lista = listaDePdvs();
        // A long click opens the delete dialog. The looper is idled, and the first fragment of the
        // list screen is that dialog.
        cartao(lista, "Banca Central").performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment delecao = (DialogFragment) lista.getSupportFragmentManager().getFragments().get(0);
        ListView entregasDoPdv = delecao.getView().findViewById(R.id.listview_lancamentos_delecao_numeracoes);
        entregasDoPdv.getAdapter().getView(0, null, entregasDoPdv).findViewById(R.id.botao_deleta_item_distribuicao).performClick();
        assertEquals("Distribuição removida com sucesso!", ShadowToast.getTextOfLatestToast());
        // The deleted entry is still in the table, now marked inactive and not synchronised.
        LancamentoDistribuicao removida = entregas().get(0);
        assertFalse(removida.getAtivo());
        assertFalse(removida.getSincronizado());
    }
}
