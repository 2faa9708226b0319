/*
 * Drives the point-of-sale screens end to end under Robolectric, starting from the main menu
 * activity in the inherited menu field and checking results through PdvDAO, LocalizacaoDAO and the
 * lists recorded by the inherited servidor field. Each test moves between screens by clicking
 * buttons and taking the next started activity with abreSeguinte. It fills the add/edit form
 * through EditText helpers, saves, and waits with espera for the form to finish. It then reads the
 * stored PDV back by nome_fantasia. The tests rely on two PDVs present before each test: Banca
 * Central with id 101 and Mercadinho Bosque, listed in that order. Position fixes are fed through
 * posicao, and the main looper clock is advanced to check which fixes the form stores and later
 * syncs.
 */
package com.quasavel.quasavel.view.pdv;

import static com.quasavel.quasavel.Telas.abreSeguinte;
import static com.quasavel.quasavel.Telas.espera;
import static com.quasavel.quasavel.Telas.fotografa;
import static com.quasavel.quasavel.Telas.posicao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quasavel.quasavel.NoMenu;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.LocalizacaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.view.MenuActivity;
import com.quasavel.quasavel.view.sincronismo.SincronismoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdvTest extends NoMenu {

    /**
     * Clicks the PDV button on the main menu and returns the activity that click started, so every
     * call opens a fresh PdvMenuActivity; the other navigation helpers all go through it.
     */
    private PdvMenuActivity menuPdv() {
        menu.findViewById(R.id.button_menu_pdv).performClick();
        return abreSeguinte(menu, PdvMenuActivity.class);
    }

    private AdicionarAlterarPdv novoPdv() {
        PdvMenuActivity menuPdv = menuPdv();
        menuPdv.findViewById(R.id.button_add_pdv).performClick();
        return abreSeguinte(menuPdv, AdicionarAlterarPdv.class);
    }

    private static void preenche(AdicionarAlterarPdv tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /**
     * Only the document and the name vary between tests; the address fields get fixed raw values
     * (unformatted CEP, accented bairro) so the reformatting done on save can be asserted.
     */
    private static void preencheFormulario(AdicionarAlterarPdv tela, String documento, String nome) {
        preenche(tela, R.id.edit_text_cnpj, documento);
        preenche(tela, R.id.edit_text_nome, nome);
        preenche(tela, R.id.edit_text_logradouro, "Rua Rio Grande do Sul");
        preenche(tela, R.id.text_view_bairro_endereco, "Aviário");
        preenche(tela, R.id.text_view_cep_endereco, "69900123");
        preenche(tela, R.id.text_view_telefone_celular, "68999990000");
    }

    private VisualizarTodosPdvs lista() {
        PdvMenuActivity menuPdv = menuPdv();
        menuPdv.findViewById(R.id.button_view_pdvs).performClick();
        return abreSeguinte(menuPdv, VisualizarTodosPdvs.class);
    }

    /**
     * populateItems makes the ListView build its rows under Robolectric so that getChildAt has a
     * row view to return for the given position.
     */
    private static View linha(VisualizarTodosPdvs lista, int posicao) {
        ListView lv = lista.findViewById(R.id.list_view_pdv);
        shadowOf(lv).populateItems();
        return lv.getChildAt(posicao);
    }

    /**
     * Returns the first PDV whose nome_fantasia matches, or null when none does, so a caller that
     * dereferences it fails at once if the save never happened.
     */
    private PDV pdvChamado(String nome) {
        List<PDV> pdvs = new PdvDAO(menu).getValor("nome_fantasia", nome);
        return pdvs.isEmpty() ? null : pdvs.get(0);
    }

    @Test
    public void novoPdvComFotoEPosicaoEhSalvoListadoEncontradoESincronizado() throws Exception {
        // A known fix is set before the form opens so the stored latitude can be checked as the
        // string -9.97.
        posicao(-9.97, -67.81);
        AdicionarAlterarPdv tela = novoPdv();
        preencheFormulario(tela, "11222333000181", "Banca do Aviario");
        // The CNPJ field masks its text as it is set: 11222333000181 reads back as
        // 11.222.333/0001-81.
        assertEquals("11.222.333/0001-81", ((EditText) tela.findViewById(R.id.edit_text_cnpj)).getText().toString());
        fotografa(tela, R.id.image_view_pdv);
        tela.findViewById(R.id.button_add_update_pdv).performClick();
        // Waits until the form closes itself after saving, so the database reads below see the
        // stored record.
        espera(() -> tela.isFinishing());

        PDV pdv = pdvChamado("Banca do Aviario");
        // The stored CEP gains a hyphen (69900123 becomes 69900-123) and the bairro loses its
        // accent (Aviário becomes Aviario).
        assertEquals("69900-123", pdv.getEndereco().getCep());
        assertEquals("Aviario", pdv.getEndereco().getBairro());
        assertEquals("-9.97", pdv.getLatitude());
        assertNotNull(pdv.getArquivo().getConteudoArquivo());
        assertTrue(pdv.getAtivo());
        // Marked S and given an idPdv, so the save also reached the server, whose pdvs list then
        // has three entries: the two existing PDVs plus this one.
        assertEquals("S", pdv.getSincronizado());
        assertNotNull(pdv.getIdPdv());
        assertEquals(3, servidor.lista("pdvs").size());

        VisualizarTodosPdvs lista = lista();
        // The label first counts all three PDVs; typing Aviario in the filter narrows it to 1 and
        // leaves the new PDV as the first row.
        assertEquals("Total de PDV's: 3", ((TextView) lista.findViewById(R.id.total_pdvs)).getText().toString());
        ((EditText) lista.findViewById(R.id.text_view_filter)).setText("Aviario");
        assertEquals("Total de PDV's: 1", ((TextView) lista.findViewById(R.id.total_pdvs)).getText().toString());
        assertEquals("Banca do Aviario", ((TextView) linha(lista, 0).findViewById(R.id.nome_fantasia_lista)).getText().toString());
    }

    @Test
    public void edicaoMudaNomeECepEMantemRotasEUmNovoPdvDepoisNaoHerdaOId() throws Exception {
        // Banca Central is taken off the collection route beforehand so the edit can be shown to
        // keep both route flags as they were instead of resetting them.
        posicao(-9.97, -67.81);
        PDV foraDoRecolhimento = pdvChamado("Banca Central");
        foraDoRecolhimento.setAtivoNaRotaRecolhimento(false);
        new PdvDAO(menu).update(foraDoRecolhimento);
        VisualizarTodosPdvs lista = lista();
        // Row 0 is Banca Central; a long click opens it in the form for editing.
        linha(lista, 0).performLongClick();
        AdicionarAlterarPdv edicao = abreSeguinte(lista, AdicionarAlterarPdv.class);
        preenche(edicao, R.id.edit_text_nome, "Banca Central Nova");
        preenche(edicao, R.id.text_view_cep_endereco, "69900111");
        edicao.findViewById(R.id.button_add_update_pdv).performClick();
        espera(() -> edicao.isFinishing());

        PDV editado = pdvChamado("Banca Central Nova");
        // The edit keeps id 101, the CEP is reformatted as on insert, and the server's first pdvs
        // entry carries the new name.
        assertEquals(Long.valueOf(101), editado.getIdPdv());
        assertEquals("69900-111", editado.getEndereco().getCep());
        assertTrue(editado.getAtivoNaRotaDistribuicao());
        assertFalse(editado.getAtivoNaRotaRecolhimento());
        assertEquals("Banca Central Nova", servidor.lista("pdvs").get(0).getAsJsonObject().get("nomeFantasia").getAsString());

        // A form opened right after an edit must not reuse the edited record's id, otherwise the
        // new PDV would overwrite Banca Central; the last check confirms Banca Central Nova still
        // exists.
        AdicionarAlterarPdv novo = novoPdv();
        preencheFormulario(novo, "99888777000166", "Quiosque Novo");
        fotografa(novo, R.id.image_view_pdv);
        novo.findViewById(R.id.button_add_update_pdv).performClick();
        espera(() -> novo.isFinishing());
        assertNotEquals(Long.valueOf(101), pdvChamado("Quiosque Novo").getIdPdv());
        assertEquals("Banca Central Nova", pdvChamado("Banca Central Nova").getNomeFantasia());
    }

    @Test
    public void formularioRecusaPdvSemFotoDocumentoRepetidoENomeCurto() throws Exception {
        posicao(-9.97, -67.81);
        AdicionarAlterarPdv tela = novoPdv();
        preencheFormulario(tela, "12345678000190", "Bar");
        tela.findViewById(R.id.button_add_update_pdv).performClick();
        assertEquals("Foto é obrigatória!", ShadowToast.getTextOfLatestToast());

        fotografa(tela, R.id.image_view_pdv);
        tela.findViewById(R.id.button_add_update_pdv).performClick();
        assertEquals("CNPJ/CPF já existe!", ShadowToast.getTextOfLatestToast());

        preenche(tela, R.id.edit_text_cnpj, "55666777000188");
        tela.findViewById(R.id.button_add_update_pdv).performClick();
        assertEquals("Nome fantasia deve conter mais de 3 caracteres!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, new PdvDAO(menu).getAll().size());
    }

    @Test
    public void semLocalizacaoATelaAvisaGpsDesativadoEAindaFotografa() throws Exception {
        AdicionarAlterarPdv tela = novoPdv();
        assertEquals("GPS Desativado", shadowTitulo());
        fotografa(tela, R.id.image_view_pdv);
        assertFalse(tela.isFinishing());
    }

    @Test
    public void pdvSemFotoEditadoDepoisDeOutroNaoGanhaAFotoDele() {
        PDV semFoto = pdvChamado("Mercadinho Bosque");
        semFoto.setArquivo(null);
        new PdvDAO(menu).update(semFoto);
        VisualizarTodosPdvs lista = lista();
        linha(lista, 0).performLongClick();
        AdicionarAlterarPdv primeira = abreSeguinte(lista, AdicionarAlterarPdv.class);
        primeira.findViewById(R.id.button_voltar).performClick();
        linha(lista, 1).performLongClick();
        AdicionarAlterarPdv segunda = abreSeguinte(lista, AdicionarAlterarPdv.class);
        preenche(segunda, R.id.edit_text_nome, "Mercadinho do Bosque");
        segunda.findViewById(R.id.button_add_update_pdv).performClick();
        espera(() -> segunda.isFinishing());
        assertNull(pdvChamado("Mercadinho do Bosque").getArquivo());
    }

    @Test
    public void voltarDoFormularioDeixaDeGuardarPosicoes() {
        posicao(-9.97, -67.81);
        PdvMenuActivity menuPdv = menuPdv();
        menuPdv.findViewById(R.id.button_add_pdv).performClick();
        // Built with an ActivityController instead of abreSeguinte so the test itself can drive
        // pause, stop and destroy after Voltar is clicked.
        ActivityController<AdicionarAlterarPdv> tela = Robolectric.buildActivity(AdicionarAlterarPdv.class,
                shadowOf(menuPdv).getNextStartedActivity()).setup();
        tela.get().findViewById(R.id.button_voltar).performClick();
        tela.pause().stop().destroy();
        // Snapshot of unsynced positions once the form is gone; 61 seconds of looper time followed
        // by a new fix must not add any.
        int guardadas = new LocalizacaoDAO(menu).getAllLocalizacoesNaoSincronizadoCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        posicao(-9.90, -67.80);
        assertEquals(guardadas, new LocalizacaoDAO(menu).getAllLocalizacoesNaoSincronizadoCount().intValue());
    }

    private static String shadowTitulo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void cadaPosicaoComATelaAbertaEhGuardadaUmaVezEChegaAoServidorNoSincronismo() {
        posicao(-9.97, -67.81);
        AdicionarAlterarPdv tela = novoPdv();
        for (int i = 1; i <= 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            posicao(-9.97 - i / 100.0, -67.81);
        }
        // The fix sent after leaving the form is not stored, so the sync screen counts exactly the
        // 3 from the loop.
        tela.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        posicao(-9.90, -67.80);

        menu.findViewById(R.id.button_menu_sincronismo).performClick();
        SincronismoActivity sincronismo = abreSeguinte(menu, SincronismoActivity.class);
        // Waits until the sync button has a listener before reading the pending counter and
        // clicking it.
        espera(() -> sincronismo.findViewById(R.id.botaoSincronismo).hasOnClickListeners());
        assertEquals("3", ((TextView) sincronismo.findViewById(R.id.totalLocalizacoesNaoSincronizados)).getText().toString());
        sincronismo.findViewById(R.id.botaoSincronismo).performClick();
        espera(() -> ShadowToast.showedToast("Localização(ões) sincronizado(s) com sucesso!"));
        assertEquals(3, servidor.lista("localizacoes").size());
        // The first position sent is the one from i = 1; the fix given before the form opened is
        // not among them.
        assertEquals("-9.98", servidor.lista("localizacoes").get(0).getAsJsonObject().get("latitude").getAsString());
    }
}
