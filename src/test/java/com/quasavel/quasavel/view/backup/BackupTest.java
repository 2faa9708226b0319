/*
 * Tests the backup screen reached from the menu. It copies the database to external storage and
 * writes the distribution entries to a semicolon-separated CSV, and both files end in distributor
 * number 7. It also checks that a second copy asks before replacing the first, and that the export
 * asks for the storage permission when it is denied.
 */
package com.quasavel.quasavel.view.backup;

import static com.quasavel.quasavel.Telas.abreSeguinte;
import static com.quasavel.quasavel.Telas.confirma;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.quasavel.quasavel.NoMenu;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest extends NoMenu {

    /**
     * Builds the path inside the external-storage backup directory where the screen writes its
     * files.
     */
    private static File arquivoDeBackup(String nome) {
        return new File(new File(Environment.getExternalStorageDirectory(), "backupQuasaVel"), nome);
    }

    private BackupActivity backup() {
        menu.findViewById(R.id.button_menu_backup).performClick();
        return abreSeguinte(menu, BackupActivity.class);
    }

    @Test
    public void bancoEhCopiadoParaOArmazenamentoExternoEPerguntaAntesDeSubstituir() {
        BackupActivity tela = backup();
        tela.findViewById(R.id.button_backup_banco).performClick();
        // The copy runs after the confirmation. A share dialog then opens as the latest alert.
        confirma();
        assertEquals("Banco de dados copiado com sucesso para armazenamento externo.", ShadowToast.getTextOfLatestToast());
        assertEquals("Compartilhar Backup", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        File copia = arquivoDeBackup("backupDistribuidorNum7.db");
        // The copy is opened read-only as a separate database. Its pdv row count must equal the
        // live PdvDAO count.
        SQLiteDatabase banco = SQLiteDatabase.openDatabase(copia.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor pdvs = banco.rawQuery("SELECT count(*) FROM pdv", null)) {
            pdvs.moveToFirst();
            assertEquals(new PdvDAO(menu).getAll().size(), pdvs.getInt(0));
        } finally {
            banco.close();
        }

        // The second backup finds the file from the first one and asks before replacing it.
        tela.findViewById(R.id.button_backup_banco).performClick();
        confirma();
        assertEquals("Arquivo já existe. Deseja substituí-lo?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void lancamentosSaoEscritosNumCsv() throws Exception {
        // An entry for PDV 101 with seals 1000–1009 and certificates 5000–5004. It is the only
        // entry, so the CSV will hold one data row.
        LancamentoDistribuicao entrega = new LancamentoDistribuicao();
        entrega.setPdv(new PdvDAO(menu).getValor("id_pdv", 101L).get(0));
        entrega.setDistribuicao(new DistribuicaoDAO(menu).getDistribuicaoAtiva());
        entrega.setTipoAcao(TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS);
        entrega.setDataInclusao(new Date());
        entrega.setNumeracaoInicialSelos(1000);
        entrega.setNumeracaoFinalSelos(1009);
        entrega.setNumeracaoInicialCertificados(5000);
        entrega.setNumeracaoFinalCertificados(5004);
        entrega.setAtivo(true);
        entrega.setSincronizado(false);
        new LancamentoDistribuicaoDAO(menu).insert(entrega);

        backup().findViewById(R.id.button_backup_lancamentos).performClick();
        // The CSV holds a header line and one line for the entry. Each range is written as "start
        // ate end".
        List<String> linhas = Files.readAllLines(arquivoDeBackup("backupDistribuidorNum7.csv").toPath());
        assertEquals(2, linhas.size());
        assertTrue(linhas.get(0).startsWith("Id;Id2;Sorteio;Data Lancamento;Nome PDV"));
        assertTrue(linhas.get(1).contains(";Sorteio de Maio;"));
        assertTrue(linhas.get(1).contains(";Banca Central;ENTREGA_SELOS_CERTIFICADOS;1000 ate 1009;5000 ate 5004;"));
    }

    @Test
    public void semPermissaoOBackupDeLancamentosPedeAPermissao() {
        // Denying write access makes the export request the permission instead of writing the
        // file. The first permission requested must be WRITE_EXTERNAL_STORAGE.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackupActivity tela = backup();
        tela.findViewById(R.id.button_backup_lancamentos).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(tela).getLastRequestedPermission().requestedPermissions[0]);
    }
}
