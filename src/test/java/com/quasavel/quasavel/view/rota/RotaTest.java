/*
 * Checks the two route screens, reached from the main menu's route button, by toggling PDV rows or
 * using mark-all and unmark-all, then saving. The distribution route is verified through the
 * number of cards the distribution list shows. The collection route is verified through the
 * ativoNaRotaRecolhimento flags of PDVs 101 and 102, read from PdvDAO. Both PDVs start on both
 * routes, as the counts and flags asserted after the first toggle show.
 */
package com.quasavel.quasavel.view.rota;

import static com.quasavel.quasavel.Telas.abreSeguinte;
import static com.quasavel.quasavel.Telas.espera;
import static com.quasavel.quasavel.Telas.item;
import static com.quasavel.quasavel.Telas.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quasavel.quasavel.NoMenu;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.view.distribuicao.DistribuicaoMenuActivity;
import com.quasavel.quasavel.view.distribuicao.VisualizaPdvsParaDistribuicao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RotaTest extends NoMenu {

    /**
     * Opens a route screen through the menu and the given button, then waits until its save button
     * has a listener before returning it.
     */
    private <T extends Activity> T rota(int botao, Class<T> tela) {
        menu.findViewById(R.id.button_menu_rota).performClick();
        RotaMenuActivity menuRota = abreSeguinte(menu, RotaMenuActivity.class);
        menuRota.findViewById(botao).performClick();
        T rota = abreSeguinte(menuRota, tela);
        espera(() -> rota.findViewById(R.id.button_salvar_rota).hasOnClickListeners());
        return rota;
    }

    /**
     * Row text is matched against the name in upper case, and every matching row is clicked, so a
     * name found in two rows toggles both.
     */
    private static void clicaPdv(Activity rota, String nome) {
        RecyclerView pdvs = rota.findViewById(R.id.recycler_view_pdv_rota);
        for (int i = 0; i < pdvs.getAdapter().getItemCount(); i++) {
            View linha = item(pdvs, i);
            if (texto(linha, R.id.nome_fantasia_com_cnpj).contains(nome.toUpperCase())) {
                linha.performClick();
            }
        }
    }

    /**
     * Every save in these tests must show the success toast and close the screen.
     */
    private static void salva(Activity rota) {
        rota.findViewById(R.id.button_salvar_rota).performClick();
        assertEquals("Rota salva com sucesso!", ShadowToast.getTextOfLatestToast());
        assertTrue(rota.isFinishing());
    }

    /**
     * Counts the cards on the distribution list, opened fresh from the main menu on each call.
     */
    private int pdvsParaDistribuir() {
        menu.findViewById(R.id.button_menu_distribuicao).performClick();
        DistribuicaoMenuActivity menuDistribuicao = abreSeguinte(menu, DistribuicaoMenuActivity.class);
        menuDistribuicao.findViewById(R.id.menu_button_distribuicao).performClick();
        VisualizaPdvsParaDistribuicao lista = abreSeguinte(menuDistribuicao, VisualizaPdvsParaDistribuicao.class);
        return ((RecyclerView) lista.findViewById(R.id.list_view_pdv_distribuicao)).getAdapter().getItemCount();
    }

    private PDV pdv(long idPdv) {
        return new PdvDAO(menu).getValor("id_pdv", idPdv).get(0);
    }

    @Test
    public void rotaDeDistribuicaoDecideOsPdvsDaDistribuicao() {
        // Clicking Banca Central toggles it: the first save leaves 1 of the 2 PDVs to distribute,
        // and the second click brings it back to 2.
        VisualizaPdvsParaRotaDistribuicao rota = rota(R.id.button_rota_distribuicao, VisualizaPdvsParaRotaDistribuicao.class);
        clicaPdv(rota, "Banca Central");
        salva(rota);
        assertEquals(1, pdvsParaDistribuir());

        rota = rota(R.id.button_rota_distribuicao, VisualizaPdvsParaRotaDistribuicao.class);
        clicaPdv(rota, "Banca Central");
        salva(rota);
        assertEquals(2, pdvsParaDistribuir());

        rota = rota(R.id.button_rota_distribuicao, VisualizaPdvsParaRotaDistribuicao.class);
        // Unmark all empties the distribution list, and mark all then restores both PDVs.
        rota.findViewById(R.id.button_desmarcar_todos).performClick();
        salva(rota);
        assertEquals(0, pdvsParaDistribuir());

        rota = rota(R.id.button_rota_distribuicao, VisualizaPdvsParaRotaDistribuicao.class);
        rota.findViewById(R.id.button_marcar_todos).performClick();
        salva(rota);
        assertEquals(2, pdvsParaDistribuir());
    }

    @Test
    public void rotaDeRecolhimentoMarcaEDesmarcaOsPdvs() {
        VisualizaPdvsParaRotaRecolhimento rota = rota(R.id.button_rota_recolhimento, VisualizaPdvsParaRotaRecolhimento.class);
        // Toggling Mercadinho Bosque (102) takes only it off the collection route: 101 stays on,
        // and 102's distribution flag is untouched.
        clicaPdv(rota, "Mercadinho Bosque");
        salva(rota);
        assertFalse(pdv(102).getAtivoNaRotaRecolhimento());
        assertTrue(pdv(101).getAtivoNaRotaRecolhimento());
        assertTrue(pdv(102).getAtivoNaRotaDistribuicao());

        rota = rota(R.id.button_rota_recolhimento, VisualizaPdvsParaRotaRecolhimento.class);
        // Unmark all clears 101 as well; mark all then puts both back on the collection route.
        rota.findViewById(R.id.button_desmarcar_todos_recolhimento).performClick();
        salva(rota);
        assertFalse(pdv(101).getAtivoNaRotaRecolhimento());

        rota = rota(R.id.button_rota_recolhimento, VisualizaPdvsParaRotaRecolhimento.class);
        rota.findViewById(R.id.button_marcar_todos_recolhimento).performClick();
        salva(rota);
        assertTrue(pdv(101).getAtivoNaRotaRecolhimento());
        assertTrue(pdv(102).getAtivoNaRotaRecolhimento());
    }
}
