/*
 * Exercises the recolhimento flow under Robolectric on top of the inherited menu activity and
 * servidor lists. Setup inserts two unsynced launches for Banca Central (id 101) under the active
 * distribution: a delivery and a concluded distribution. The PDV list is then expected to show
 * only that PDV. Tests reach the collection screen through the menu, the PDV list and the card
 * button, type sold and returned counts, run the settlement, and save after confirming. They then
 * check the RECOLHIMENTO_DISTRIBUICAO launches through LancamentoDistribuicaoDAO. Other tests
 * alter the active distribution or its sorteio before or while the screens are open, to cover
 * missing values and a distribution that disappears.
 */
package com.quasavel.quasavel.view.recolhimento;

import static com.quasavel.quasavel.Telas.abreSeguinte;
import static com.quasavel.quasavel.Telas.confirma;
import static com.quasavel.quasavel.Telas.espera;
import static com.quasavel.quasavel.Telas.item;
import static com.quasavel.quasavel.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quasavel.quasavel.NoMenu;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.SorteioDAO;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Sorteio;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.model.enumerable.TipoRecolhimentoEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecolhimentoTest extends NoMenu {

    /** Banca Central got 100 selos (1000 to 1099) and no certificado, and its distribution is concluded. */
    @Before
    public void distribuicaoConcluida() {
        // get(0) throws if no PDV with id 101 exists, so setup fails before any test runs.
        PDV pdv = new PdvDAO(menu).getValor("id_pdv", 101L).get(0);
        for (TipoAcaoEnum tipo : new TipoAcaoEnum[] {TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS, TipoAcaoEnum.DISTRIBUICAO_CONCLUIDA}) {
            LancamentoDistribuicao lancamento = new LancamentoDistribuicao();
            lancamento.setPdv(pdv);
            // Both launches point at whichever distribution is active when setup runs.
            lancamento.setDistribuicao(new DistribuicaoDAO(menu).getDistribuicaoAtiva());
            lancamento.setTipoAcao(tipo);
            lancamento.setDataInclusao(new Date());
            lancamento.setAtivo(true);
            // Left unsynced so a later sync pushes them; together with a saved recolhimento they
            // make the three lancamentosDistribuicao entries the first test waits for.
            lancamento.setSincronizado(false);
            // Only the delivery launch sets numbering and quantities; the concluded launch leaves
            // those fields unset.
            if (tipo == TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS) {
                lancamento.setNumeracaoInicialSelos(1000);
                lancamento.setNumeracaoFinalSelos(1099);
                lancamento.setQuantidadeSelos(100);
                lancamento.setNumeracaoInicialCertificados(0);
                lancamento.setNumeracaoFinalCertificados(0);
                lancamento.setQuantidadeCertificados(0);
            }
            new LancamentoDistribuicaoDAO(menu).insert(lancamento);
        }
    }

    private RecolhimentoMenuActivity menuRecolhimento() {
        menu.findViewById(R.id.button_menu_recolhimento).performClick();
        return abreSeguinte(menu, RecolhimentoMenuActivity.class);
    }

    private VisualizaPdvsParaRecolhimento listaDePdvs() {
        RecolhimentoMenuActivity menuRecolhimento = menuRecolhimento();
        menuRecolhimento.findViewById(R.id.menu_button_distribuicao_recolhimento).performClick();
        return abreSeguinte(menuRecolhimento, VisualizaPdvsParaRecolhimento.class);
    }

    /**
     * Opens the collection screen for the only listed PDV. It asserts the list holds one card
     * whose title, compared in upper case, contains BANCA CENTRAL, then waits until the settlement
     * button has a listener so callers can click it at once.
     */
    private RecolhimentoActivity recolhe() {
        VisualizaPdvsParaRecolhimento lista = listaDePdvs();
        RecyclerView pdvs = lista.findViewById(R.id.list_view_pdv_recolhimento);
        assertEquals(1, pdvs.getAdapter().getItemCount());
        View cartao = item(pdvs, 0);
        assertTrue(texto(cartao, R.id.nome_fantasia_com_cnpj_recolhimento).toUpperCase().contains("BANCA CENTRAL"));
        cartao.findViewById(R.id.botao_selecao_para_recolhimento).performClick();
        RecolhimentoActivity tela = abreSeguinte(lista, RecolhimentoActivity.class);
        espera(() -> tela.findViewById(R.id.button_realizar_acerto).hasOnClickListeners());
        return tela;
    }

    /**
     * The screen reads these fields on each settlement or save click, so changing them between the
     * two clicks changes what the save checks.
     */
    private static void contagem(RecolhimentoActivity tela, String vendidos, String devolvidos) {
        ((EditText) tela.findViewById(R.id.quantidade_selos_vendidos)).setText(vendidos);
        ((EditText) tela.findViewById(R.id.quantidade_selos_devolvidos)).setText(devolvidos);
    }

    /**
     * Setup adds no launch of this type, so get(0) is the one a test saved.
     */
    private List<LancamentoDistribuicao> recolhimentos() {
        return new LancamentoDistribuicaoDAO(menu).getValor("tipo_acao", TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO);
    }

    /**
     * Happy path shared by several tests: 45 sold and 5 returned, settlement, save, then confirma
     * answers the confirmation dialog.
     */
    private void recolhimentoSalvo() {
        RecolhimentoActivity tela = recolhe();
        contagem(tela, "45", "5");
        tela.findViewById(R.id.button_realizar_acerto).performClick();
        tela.findViewById(R.id.button_salvar_recolhimento).performClick();
        confirma();
    }

    @Test
    public void acertoMostraComissaoValorEPendentesESalvarGuardaESincroniza() {
        RecolhimentoActivity tela = recolhe();
        View raiz = tela.getWindow().getDecorView();
        // The details block stays hidden until settlement runs.
        assertEquals(View.GONE, tela.findViewById(R.id.layoutDetalhes).getVisibility());
        contagem(tela, "45", "5");
        tela.findViewById(R.id.button_realizar_acerto).performClick();

        assertEquals(View.VISIBLE, tela.findViewById(R.id.layoutDetalhes).getVisibility());
        // Pending comes from setup's 100 selos: 100 − 45 sold − 5 returned = 50. The amount to
        // collect, 382.50, is what the saved launch later holds as valorLancamento.
        assertEquals("Valor comissão PDV - R$ 67.50", texto(raiz, R.id.valorComissaoPdvDetalhes));
        assertEquals("Valor à recolher - R$ 382.50", texto(raiz, R.id.valorReceberDetalhes));
        assertEquals("Selos pendentes - 50", texto(raiz, R.id.selosPendentesDetalhes));
        // Settlement also raises a bonus dialog whose message ends with the bonus value 25.00.
        AlertDialog bonificacao = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bonificação!", shadowOf(bonificacao).getTitle().toString());
        assertTrue(shadowOf(bonificacao).getMessage().toString().endsWith("Bonificação: 25.00"));

        tela.findViewById(R.id.button_salvar_recolhimento).performClick();
        confirma();
        LancamentoDistribuicao recolhimento = recolhimentos().get(0);
        // The saved launch holds the sold count in numeracaoInicialSelos and the returned count in
        // numeracaoFinalSelos, and is typed TOTAL.
        assertEquals(Integer.valueOf(45), recolhimento.getNumeracaoInicialSelos());
        assertEquals(Integer.valueOf(5), recolhimento.getNumeracaoFinalSelos());
        assertEquals(382.5, recolhimento.getValorLancamento(), 0.001);
        assertEquals(TipoRecolhimentoEnum.TOTAL, recolhimento.getTipoRecolhimento());
        // The server list reaches 3 (setup's two unsynced launches plus this one), and then the
        // local record is flagged as synced.
        espera(() -> servidor.lista("lancamentosDistribuicao").size() == 3);
        espera(() -> recolhimentos().get(0).getSincronizado());
    }

    @Test
    public void sorteioSemValoresAindaListaERecolheComoZero() {
        Sorteio sorteio = new DistribuicaoDAO(menu).getDistribuicaoAtiva().getSorteio();
        sorteio.setValorSelo(null);
        sorteio.setValorComissaoPdv(null);
        sorteio.setValorComissaoDistribuidor(null);
        new SorteioDAO(menu).update(sorteio);
        recolhimentoSalvo();
        assertEquals(0.0, recolhimentos().get(0).getValorLancamento(), 0.001);
    }

    @Test
    public void semDistribuicaoAtivaAListaAbreVazia() {
        DistribuicaoDAO dao = new DistribuicaoDAO(menu);
        dao.delete(dao.getDistribuicaoAtiva());
        VisualizaPdvsParaRecolhimento lista = listaDePdvs();
        assertEquals(0, ((RecyclerView) lista.findViewById(R.id.list_view_pdv_recolhimento)).getAdapter().getItemCount());
    }

    @Test
    public void distribuicaoEncerradaComAListaAbertaFechaORecolhimento() {
        VisualizaPdvsParaRecolhimento lista = listaDePdvs();
        DistribuicaoDAO dao = new DistribuicaoDAO(menu);
        dao.delete(dao.getDistribuicaoAtiva());
        item(lista.findViewById(R.id.list_view_pdv_recolhimento), 0).findViewById(R.id.botao_selecao_para_recolhimento).performClick();
        RecolhimentoActivity tela = abreSeguinte(lista, RecolhimentoActivity.class);
        espera(() -> tela.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contagensZeradasSaoRecusadas() {
        RecolhimentoActivity tela = recolhe();
        contagem(tela, "10", "0");
        tela.findViewById(R.id.button_realizar_acerto).performClick();
        contagem(tela, "0", "0");
        tela.findViewById(R.id.button_salvar_recolhimento).performClick();
        assertEquals("Quantidade de selos vendidos incorreta!", ShadowToast.getTextOfLatestToast());
        assertTrue(recolhimentos().isEmpty());
    }

    @Test
    public void historicoListaORecolhimentoEExcluirPeloDialogoRemove() {
        recolhimentoSalvo();

        RecolhimentoMenuActivity menuRecolhimento = menuRecolhimento();
        menuRecolhimento.findViewById(R.id.menu_button_historico_recolhimento).performClick();
        RecolhimentoHistoricoActivity historico = abreSeguinte(menuRecolhimento, RecolhimentoHistoricoActivity.class);
        // Lets the history screen finish its posted work before its total is read; after one saved
        // collection it reads 45.
        shadowOf(Looper.getMainLooper()).idle();
        View raiz = historico.getWindow().getDecorView();
        assertEquals("Total selos recolhidos: 45", texto(raiz, R.id.totSeloCertRecolhidos));
        Spinner pdvs = historico.findViewById(R.id.pdvsSpinner);
        // The scan starts at entry 1 and selects the entry containing MERCADINHO; that PDV has no
        // collection, so the total drops to 0.
        for (int i = 1; i < pdvs.getCount(); i++) {
            if (pdvs.getItemAtPosition(i).toString().toUpperCase().contains("MERCADINHO")) {
                pdvs.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Total selos recolhidos: 0", texto(raiz, R.id.totSeloCertRecolhidos));

        VisualizaPdvsParaRecolhimento lista = listaDePdvs();
        // A long click on the card opens the deletion dialog fragment, found by its tag after
        // idling; its first row is built straight from the adapter and shows the 45 sold.
        item(lista.findViewById(R.id.list_view_pdv_recolhimento), 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment delecao = (DialogFragment) lista.getSupportFragmentManager().findFragmentByTag("DelecaoRecolhimentoDialogFragment");
        ListView itens = delecao.getView().findViewById(R.id.listview_lancamentos_delecao_numeracoes_recolhimento);
        View linha = itens.getAdapter().getView(0, null, itens);
        assertEquals("45", texto(linha, R.id.noSelosVendidos));
        linha.findViewById(R.id.botao_deleta_item_recolhimento).performClick();
        // Deletion counts as done whether the launch is removed or only turned inactive.
        espera(() -> recolhimentos().isEmpty() || !recolhimentos().get(0).getAtivo());
    }
}
