/*
 * Saves a complete PDV through the individual DAOs in a Robolectric application context, then
 * reads it back through the DistribuicaoDAO and PdvDAO queries. Function, distributor,
 * distribution, address and image are inserted before the PDV that points at them. The assertions
 * check that the queries rebuild the nested objects: the distributor's function, the address CEP
 * and the three-byte image content.
 */
package com.quasavel.quasavel.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quasavel.quasavel.model.Arquivo;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.Distribuidor;
import com.quasavel.quasavel.model.Endereco;
import com.quasavel.quasavel.model.Funcao;
import com.quasavel.quasavel.model.PDV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersistenciaTest {

    @Test
    public void pdvSalvoPelosDaosEhEncontradoPelasConsultasDoPdvDao() {
        Context context = RuntimeEnvironment.getApplication();
        Funcao funcao = new Funcao();
        funcao.setDescricao("DISTRIBUIDOR");
        // Each object goes in before the objects that reference it. The later lookup reaches the
        // function only through the distributor row.
        new FuncaoDAO(context).insert(funcao);
        Distribuidor distribuidor = new Distribuidor();
        distribuidor.setIdDistribuidor(7L);
        distribuidor.setFuncao(funcao);
        new DistribuidorDAO(context).insert(distribuidor);
        Distribuicao distribuicao = new Distribuicao();
        distribuicao.setIdDistribuicao(70L);
        distribuicao.setDistribuidor(distribuidor);
        new DistribuicaoDAO(context).insert(distribuicao);

        Endereco endereco = new Endereco();
        endereco.setBairro("Centro");
        endereco.setCep("69900-000");
        new EnderecoDAO(context).insert(endereco);
        Arquivo arquivo = new Arquivo(null, "foto.png", new byte[] {1, 2, 3}, "image/png");
        new ArquivoDAO(context).insert(arquivo);
        PDV pdv = new PDV();
        pdv.setNomeFantasia("Banca do Centro");
        pdv.setEndereco(endereco);
        pdv.setArquivo(arquivo);
        pdv.setDistribuidor(distribuidor);
        PdvDAO pdvDAO = new PdvDAO(context);
        pdvDAO.insert(pdv);

        // The active distribution is looked up by the distributor id 7 given above, passed as a
        // string. Its function description must come back through the distributor.
        Distribuicao ativa = new DistribuicaoDAO(context).getDistribuicaoAtivaParaDistribuidor("7");
        assertEquals("DISTRIBUIDOR", ativa.getDistribuidor().getFuncao().getDescricao());
        // The PDV query uses the id string of the distributor that was just looked up, so it only
        // matches if that id was stored and read back. Exactly one PDV must come back, with its
        // address and image attached.
        List<PDV> pdvs = pdvDAO.getAllPdvByDistribuidor(ativa.getDistribuidor().getId().toString());
        assertEquals(1, pdvs.size());
        assertEquals("69900-000", pdvs.get(0).getEndereco().getCep());
        assertEquals(3, pdvs.get(0).getArquivo().getConteudoArquivo().length);
        // The PDV was inserted without a call to setSincronizado, yet the pending count is 1.
        assertEquals(Integer.valueOf(1), pdvDAO.getAllPdvNaoSincronizadoCount(distribuidor.getId().toString()));
    }
}
