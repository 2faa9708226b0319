/*
 * Records a stamp collection for one point of sale within the active distribution, working from
 * the local database and syncing to a server when one is reachable. onCreate starts ExecuteTask,
 * which loads the DAOs, the user, the active distribution and the PDV off the UI thread. It then
 * fills the totals and the delivery list on the UI thread and wires the buttons, so no click does
 * anything before loading ends. The user types sold and returned counts and presses the settle
 * button to preview amounts, missing stamps and bonus targets. Saving inserts a collection launch
 * after a confirmation and resets the form, and every step reads the distribution, user and PDV
 * held in static fields.
 */
package com.quasavel.quasavel.view.recolhimento;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quasavel.quasavel.R;
import com.quasavel.quasavel.adapter.DistribuicoesCustomAdapter;
import com.quasavel.quasavel.config.RetrofitConfig;
import com.quasavel.quasavel.dao.CertificadoDAO;
import com.quasavel.quasavel.dao.DistribuicaoDAO;
import com.quasavel.quasavel.dao.LancamentoDistribuicaoDAO;
import com.quasavel.quasavel.dao.MetaDAO;
import com.quasavel.quasavel.dao.PdvDAO;
import com.quasavel.quasavel.dao.SeloDAO;
import com.quasavel.quasavel.dao.UsuarioDAO;
import com.quasavel.quasavel.model.Distribuicao;
import com.quasavel.quasavel.model.LancamentoDistribuicao;
import com.quasavel.quasavel.model.Meta;
import com.quasavel.quasavel.model.PDV;
import com.quasavel.quasavel.model.Usuario;
import com.quasavel.quasavel.model.bean.RecolhimentoBean;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.model.enumerable.TipoRecolhimentoEnum;
import com.quasavel.quasavel.service.impl.LancamentoDistribuicaoService;
import com.quasavel.quasavel.sync.TaskManager;
import com.quasavel.quasavel.util.DetectaConexao;
import com.quasavel.quasavel.util.Session;
import com.quasavel.quasavel.util.StringUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class RecolhimentoActivity extends AppCompatActivity {

    /**
     * Active distribution for the logged-in user's distributor. It is static, so each load
     * overwrites it, and dialogs, listeners and the background task all read it. When it is null
     * after loading, the screen closes with RESULT_CANCELED.
     */
    private static Distribuicao distribuicao;
    private DistribuicaoDAO distribuicaoDAO;
    private SeloDAO seloDAO;
    private CertificadoDAO certificadoDAO;
    private LancamentoDistribuicaoDAO lancamentoDistribuicaoDAO;
    private LancamentoDistribuicaoService lancamentoDistribuicaoService;
    private PdvDAO pdvDAO;
    private UsuarioDAO usuarioDAO;
    private MetaDAO metaDAO;
    private Session session;
    private static Usuario usuario;

    /**
     * Intent extra holding the local id of the PDV; when it is absent, 0 is passed to
     * pdvDAO.getById.
     */
    private static final String EXTRA_PDV_ID = "pdvId";
    private static final String EXTRA_DIST_END = "distFinalizada";

    private EditText quantidade_selos_vendidos;
    private EditText quantidade_selos_devolvidos;
    private LinearLayout layoutDetalhes;
    private LinearLayout layoutDdistribuicoes;
    private RetrofitConfig retrofitConfig;
    private DetectaConexao conexao;
    private TextView valorReceberDetalhes;
    private TextView valorComissaoPdvDetalhes;
    private TextView selosVendidosDetalhes;
    private TextView selosDevolvidosDetalhes;
    private TextView totalSelosVendidos;
    private TextView totalSelosDevolvidos;
    private TextView selosPendentesDetalhes;
    private Button botaoSalvar;
    private Button botaoCancelar;
    private Button buttonRealizarAcerto;
    private RadioGroup radioGroupTipoRecolhimento;
    private RadioButton radioTotal;
    private RadioButton radioParcial;
    /**
     * True for a total collection, false for a partial one. The radio group listener sets it, and
     * it goes back to true whenever zeraFormulario checks radioTotal. Only total collections
     * compute and show missing stamps, and it picks the TipoRecolhimentoEnum that is saved.
     */
    private Boolean recolhimentoTotal = true;
    private static PDV pdv;
    private RecyclerView recyclerViewDistribuicoesRecolhimento;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private List<LancamentoDistribuicao> lancamentoDistribuicaoList;
    private ProgressDialog progressDialog;

    /**
     * Loading runs in ExecuteTask so the database queries stay off the UI thread; listeners are
     * attached only once it has found a distribution.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recolhimento);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        new ExecuteTask(this).execute();
    }

    /**
     * Builds each DAO and the session, resolves the user from the session id, then the active
     * distribution for that user's distributor and the PDV from the intent, and binds the views.
     * Called from ExecuteTask.doInBackground. The order matters: the distribution lookup needs
     * usuario, and later queries need both distribuicao and pdv.
     */
    private void iniciaVariaveis() {
        distribuicaoDAO = new DistribuicaoDAO(getApplicationContext());
        seloDAO = new SeloDAO(getApplicationContext());
        certificadoDAO = new CertificadoDAO(getApplicationContext());
        lancamentoDistribuicaoDAO = new LancamentoDistribuicaoDAO(getApplicationContext());
        pdvDAO = new PdvDAO(getApplicationContext());
        usuarioDAO = new UsuarioDAO(getApplicationContext());
        metaDAO = new MetaDAO(getApplicationContext());
        session = new Session(getApplicationContext());
        conexao = new DetectaConexao(getApplicationContext());
        // The Retrofit config is tied to the session's user id, and the service built from it is
        // stored in lancamentoDistribuicaoService.
        retrofitConfig = new RetrofitConfig(getApplicationContext(), session.getIdUsuario());
        lancamentoDistribuicaoService = new LancamentoDistribuicaoService(retrofitConfig.getRetrofit());
        usuario = usuarioDAO.getById(session.getIdUsuario());
        distribuicao = distribuicaoDAO.getDistribuicaoAtivaParaDistribuidor(usuario.getParametro().getIdDistribuidor());
        pdv = pdvDAO.getById(getIntent().getIntExtra(EXTRA_PDV_ID, 0));
        totalSelosVendidos = (TextView) findViewById(R.id.totalSelosVendidos);
        totalSelosDevolvidos = (TextView) findViewById(R.id.totalSelosDevolvidos);
        selosVendidosDetalhes = (TextView) findViewById(R.id.selosVendidosDetalhes);
        selosDevolvidosDetalhes = (TextView) findViewById(R.id.selosDevolvidosDetalhes);
        selosPendentesDetalhes = (TextView) findViewById(R.id.selosPendentesDetalhes);
        valorReceberDetalhes = (TextView) findViewById(R.id.valorReceberDetalhes);
        valorComissaoPdvDetalhes = (TextView) findViewById(R.id.valorComissaoPdvDetalhes);
        quantidade_selos_vendidos = (EditText) findViewById(R.id.quantidade_selos_vendidos);
        quantidade_selos_devolvidos = (EditText) findViewById(R.id.quantidade_selos_devolvidos);
        layoutDetalhes = (LinearLayout) findViewById(R.id.layoutDetalhes);
        layoutDdistribuicoes = (LinearLayout) findViewById(R.id.layoutDdistribuicoes);
        botaoSalvar = (Button) findViewById(R.id.button_salvar_recolhimento);
        botaoCancelar = (Button) findViewById(R.id.button_cancelar_recolhimento);
        buttonRealizarAcerto = (Button) findViewById(R.id.button_realizar_acerto);
        radioGroupTipoRecolhimento = (RadioGroup) findViewById(R.id.radio_tipo_recolhimento);
        radioTotal = (RadioButton) findViewById(R.id.radio_total);
        radioParcial = (RadioButton) findViewById(R.id.radio_parcial);
        recyclerViewDistribuicoesRecolhimento = (RecyclerView) findViewById(R.id.recycler_view_distribuicoes_recolhimento);
        recyclerViewDistribuicoesRecolhimento.setHasFixedSize(true);
    }

    /**
     * Refreshes the screen from the database. It shows the cumulative sold and returned totals for
     * this distribution and PDV, and the delivery launches (ENTREGA_SELOS_CERTIFICADOS) in the
     * RecyclerView. Runs on the UI thread at load and again after every reset, so a saved
     * collection shows up in the totals.
     */
    private void setaInformacoesRecolhimento(){

        List<RecolhimentoBean> informacaoRecolhimentoByDistribuicaoAndPdv = lancamentoDistribuicaoDAO.getInformacaoRecolhimentoByDistribuicaoAndPdv(distribuicao.getId(), pdv.getId());

        // Only the first summary row is used. When the query returns null, the totals keep
        // whatever text they had, and calculaQuantidadeSelosEstraviados then reads that text.
        if (informacaoRecolhimentoByDistribuicaoAndPdv != null){
            RecolhimentoBean recolhimentoBean = informacaoRecolhimentoByDistribuicaoAndPdv.get(0);
            totalSelosVendidos.setText(recolhimentoBean.getQuantidadeSelosVendidos().toString());
            totalSelosDevolvidos.setText(recolhimentoBean.getQuantidadeSelosDevolvidos().toString());
        }

        // A new layout manager and adapter are created on each call rather than updating the old
        // list, so repeated resets replace the displayed data.
        mLayoutManager = new LinearLayoutManager(this);
        recyclerViewDistribuicoesRecolhimento.setLayoutManager(mLayoutManager);
        lancamentoDistribuicaoList = lancamentoDistribuicaoDAO.getAllDistribuicaoByDistribuicaoAndPdv(distribuicao.getId(),pdv.getId(), TipoAcaoEnum.ENTREGA_SELOS_CERTIFICADOS);
        mAdapter = new DistribuicoesCustomAdapter(getApplicationContext(), lancamentoDistribuicaoList);
        recyclerViewDistribuicoesRecolhimento.setAdapter(mAdapter);
    }

    // Selos entregues ao PDV que não constam como vendidos nem devolvidos
    private Integer calculaQuantidadeSelosEstraviados(String qtdSelosDevolvidosCampo) {

        // The missing count is the delivered quantity minus four counts: the typed sold value, the
        // returned value passed in, and the cumulative sold and returned totals read back from the
        // TextViews. Blank or non-numeric text counts as 0 because the NumberFormatException is
        // swallowed. Example: 100 delivered, 40 sold and 10 returned already recorded, and 30 sold
        // and 5 returned now gives 100 - (30 + 5 + 40 + 10) = 15. The result is negative when more
        // is reported than was delivered.
        Integer qtdSelosDevolvidos = 0;

        try {
            if (qtdSelosDevolvidosCampo != null && !qtdSelosDevolvidosCampo.isEmpty() && !qtdSelosDevolvidosCampo.equals("")) {
                qtdSelosDevolvidos = Integer.valueOf(qtdSelosDevolvidosCampo);
            }
        } catch (NumberFormatException e) {
        }

        Integer qtdSelosVendidos = 0;

        try {
            String qtdSelosVendidosCampo = quantidade_selos_vendidos.getText().toString();

            if (qtdSelosVendidosCampo != null && !qtdSelosVendidosCampo.isEmpty() && !qtdSelosVendidosCampo.equals("")) {
                qtdSelosVendidos = Integer.valueOf(qtdSelosVendidosCampo);
            }
        } catch (NumberFormatException e) {
        }

        // The totals come from the labels that setaInformacoesRecolhimento fills, so they are only
        // as current as the last refresh.
        Integer qtdTotalSelosDevolvidos = 0;

        try {
            String qtdTotalSelosDevolvidosCampo = totalSelosDevolvidos.getText().toString();

            if (qtdTotalSelosDevolvidosCampo != null && !qtdTotalSelosDevolvidosCampo.isEmpty() && !qtdTotalSelosDevolvidosCampo.equals("")) {
                qtdTotalSelosDevolvidos = Integer.valueOf(qtdTotalSelosDevolvidosCampo);
            }
        } catch (NumberFormatException e) {
        }

        Integer qtdTotalSelosVendidos = 0;

        try {
            String qtdTotalSelosVendidosCampo = totalSelosVendidos.getText().toString();

            if (qtdTotalSelosVendidosCampo != null && !qtdTotalSelosVendidosCampo.isEmpty() && !qtdTotalSelosVendidosCampo.equals("")) {
                qtdTotalSelosVendidos = Integer.valueOf(qtdTotalSelosVendidosCampo);

            }
        } catch (NumberFormatException e) {
        }

        // The delivered quantity comes from the database for this distribution and PDV, not from
        // the screen.
        Integer qtdTotalSelosEntregues = lancamentoDistribuicaoDAO.getQuantidadeSelosDistribuidosPorPdv(distribuicao.getId(), pdv.getId());

        Integer qtdSelosEstraviados = qtdTotalSelosEntregues - (qtdSelosVendidos + qtdSelosDevolvidos + qtdTotalSelosVendidos + qtdTotalSelosDevolvidos);

        return qtdSelosEstraviados;
    }

    /**
     * Attaches the four listeners. Called once after loading, and only when a distribution was
     * found.
     */
    private void adicionaEventoBotoes() {

        botaoCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zeraFormulario();
            }
        });

        botaoSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvarRecolhimento();
            }
        });

        buttonRealizarAcerto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realizarAcerto();
            }
        });

        // Keeps recolhimentoTotal in step with the selected radio button; any id other than the
        // two known buttons leaves it unchanged.
        radioGroupTipoRecolhimento.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioTotal.getId())
                    recolhimentoTotal = true;
                else if (checkedId == radioParcial.getId())
                    recolhimentoTotal = false;
            }
        });
    }

    /**
     * Previews the settlement without saving anything. Blank fields count as 0, and when both
     * counts are 0 the method does nothing. Otherwise it fills the detail labels and switches to
     * the confirmation view: details and save/cancel are shown, while the settle button and
     * delivery list are hidden. For a total collection it warns about missing stamps, then checks
     * the bonus target.
     */
    private void realizarAcerto(){

        String selosVendidos = quantidade_selos_vendidos.getText().toString();
        Integer qtdSelosVendidos = 0;

        if (selosVendidos != null && !selosVendidos.isEmpty())
            qtdSelosVendidos = Integer.valueOf(selosVendidos);

        String selosDevolvidos = quantidade_selos_devolvidos.getText().toString();
        Integer qtdSelosDevolvidos = 0;

        if (selosDevolvidos != null && !selosDevolvidos.isEmpty())
            qtdSelosDevolvidos = Integer.valueOf(selosDevolvidos);

        if (qtdSelosVendidos == 0 && qtdSelosDevolvidos == 0){
        } else {

            selosVendidosDetalhes.setText("Selos vendidos - " + selosVendidos);
            selosDevolvidosDetalhes.setText("Selos devolvidos - " + selosDevolvidos);

            // Commission per stamp times the sold count; a missing draw or commission value leaves
            // it at 0.
            Double valorComissaoPdv = 0.00;

            if (distribuicao.getSorteio() != null && distribuicao.getSorteio().getValorComissaoPdv() != null)
                valorComissaoPdv = distribuicao.getSorteio().getValorComissaoPdv() ;

            valorComissaoPdv = qtdSelosVendidos * valorComissaoPdv;
            valorComissaoPdvDetalhes.setText("Valor comissão PDV - R$ " + StringUtils.formataMoeda(valorComissaoPdv));

            Double valorSelo = 0.00;

            if (distribuicao.getSorteio() != null && distribuicao.getSorteio().getValorSelo() != null)
                valorSelo = distribuicao.getSorteio().getValorSelo();

            // The amount to collect is gross sales minus commission. Example: a stamp at 2.00,
            // commission at 0.50 and 10 sold gives 20.00 - 5.00 = 15.00 shown.
            Double valorReceber = valorSelo * qtdSelosVendidos;
            valorReceberDetalhes.setText("Valor à recolher - R$ " +  StringUtils.formataMoeda(valorReceber - valorComissaoPdv));

            layoutDetalhes.setVisibility(View.VISIBLE);
            botaoSalvar.setVisibility(View.VISIBLE);
            botaoCancelar.setVisibility(View.VISIBLE);
            buttonRealizarAcerto.setVisibility(View.GONE);
            layoutDdistribuicoes.setVisibility(View.GONE);

            // toggleSoftInput flips the keyboard's current state rather than only showing or
            // hiding it.
            InputMethodManager imm = (InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

            if (recolhimentoTotal){

                // The missing-stamp dialog appears only for a positive count, while the pending
                // label shows the value even when it is zero or negative.
                Integer qtdSelosEstraviados = calculaQuantidadeSelosEstraviados(selosDevolvidos);

                selosPendentesDetalhes.setText("Selos pendentes - " + qtdSelosEstraviados.toString());

                if (qtdSelosEstraviados != null && qtdSelosEstraviados > 0){
                    AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
                    dialogo.setTitle("Atenção");
                    dialogo.setMessage("Foi detectado um estravio!" + "\n " +
                            "\nQuantidade estraviada: " + qtdSelosEstraviados);
                    dialogo.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialogo.create().show();
                }
            }

            verificaMensagemParaPdv(qtdSelosVendidos);
        }
    }

    /**
     * Shows a bonus dialog when this PDV's sold total reaches the distributor's target. The total
     * adds the current count, not yet in the database, to the sold count of every saved collection
     * launch, which salvarRecolhimento stores in numeracaoInicialSelos. Example: 60 already saved
     * plus 45 now is 105, which meets a target of 100. Nothing happens when distribuicao, its
     * distributor, the PDV's idPdv or the meta is missing.
     */
    public void verificaMensagemParaPdv(Integer qtdSelosVendidos) {

        if (distribuicao != null && distribuicao.getDistribuidor() != null && pdv.getIdPdv() != null) {

            Meta meta = metaDAO.getAllMetaByPDV(distribuicao.getDistribuidor().getId(), pdv.getIdPdv().intValue());

            if (meta != null && meta.getId() != null) {

                List<LancamentoDistribuicao> recolhimentoList = lancamentoDistribuicaoDAO.getAllRecolhimentoByDistribuicaoAndPdv(distribuicao.getId(), pdv.getId());

                Integer qtdSelosVendidosTotal = 0;

                for (LancamentoDistribuicao recolhimento : recolhimentoList)
                    qtdSelosVendidosTotal += recolhimento.getNumeracaoInicialSelos();

                qtdSelosVendidosTotal = qtdSelosVendidos + qtdSelosVendidosTotal;

                Double qtdMeta = 0.0;

                // A percentage meta keeps one value per PDV in getValoresMetaCadaPdvCasoPorc,
                // looked up by the PDV's idPdv; otherwise the meta's single value applies.
                if (meta.isMetaPorPorcentagem()){
                    qtdMeta = StringUtils.getValorMetaOnValuePipe(meta.getValoresMetaCadaPdvCasoPorc(), pdv.getIdPdv().toString());
                } else
                    qtdMeta = meta.getValorMeta();

                // Reaching the target exactly counts; the Integer total is promoted to double for
                // the comparison.
                if (qtdSelosVendidosTotal >= qtdMeta) {

                    AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
                    dialogo.setTitle("Bonificação!");
                    String mensagem = "Este ponto bateu um bonificação de venda de " + qtdMeta + " selos!";
                    String bonificacao = meta.getValorBonificacao();

                    dialogo.setMessage(mensagem + "\n\nBonificação: " + bonificacao);
                    dialogo.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialogo.create().show();
                }
            }
        }
    }


    /**
     * Recomputes the same amounts as realizarAcerto from the current field text, so any edit made
     * after the preview is what gets saved. Once validaNumeracoes passes, a confirmation dialog
     * shows the amounts, and only "Sim" writes the launch.
     */
    private void salvarRecolhimento() {

        String selosVendidos = quantidade_selos_vendidos.getText().toString();
        Integer qtdSelosVendidos = 0;

        if (selosVendidos != null && !selosVendidos.isEmpty())
            qtdSelosVendidos = Integer.valueOf(selosVendidos);

        String selosDevolvidos = quantidade_selos_devolvidos.getText().toString();
        Integer qtdSelosDevolvidos = 0;

        if (selosDevolvidos != null && !selosDevolvidos.isEmpty())
            qtdSelosDevolvidos = Integer.valueOf(selosDevolvidos);

        Double valorComissaoPdv = 0.00;

        if (distribuicao.getSorteio() != null && distribuicao.getSorteio().getValorComissaoPdv() != null)
            valorComissaoPdv = distribuicao.getSorteio().getValorComissaoPdv();

        Double valorComissao = qtdSelosVendidos * valorComissaoPdv;
        // Same formula as the preview: stamp value times sold, minus commission, with a missing
        // draw or value treated as 0.
        Double valorRecolher = (((distribuicao.getSorteio() != null && distribuicao.getSorteio().getValorSelo() != null ? distribuicao.getSorteio().getValorSelo() : 0.0) * qtdSelosVendidos) - valorComissao);

        // Computed for either type, but shown in the dialog only for a total collection.
        Integer qtdSelosEstraviados = calculaQuantidadeSelosEstraviados(selosDevolvidos);

        if (validaNumeracoes(qtdSelosVendidos, qtdSelosDevolvidos)) {

            // Copied into final locals so the anonymous listener can capture them.
            final Double finalValorRecolhido = valorRecolher;
            final Integer finalQtdSelosVendidos = qtdSelosVendidos;
            final Integer finalQtdSelosDevolvidos = qtdSelosDevolvidos;

            AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
            dialogo.setTitle("Deseja realmente realizar o recolhimento ?");
            dialogo.setMessage("Valor recolhido: R$ " + StringUtils.formataMoeda(finalValorRecolhido) +
                            "\nSelos vendidos:" + finalQtdSelosVendidos +
                            "\nSelos devolvidos: " + finalQtdSelosDevolvidos +
                            (recolhimentoTotal ?  "\nSelos restantes ou estraviados: " + qtdSelosEstraviados : "")
            );

            dialogo.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The launch stores the counts in the numbering fields: sold in
                    // numeracaoInicialSelos and returned in numeracaoFinalSelos. The DAO summaries
                    // and verificaMensagemParaPdv read them back from there. Quantity and
                    // certificate fields stay null, and the launch is saved as not synchronized.
                    LancamentoDistribuicao lancamentoDistribuicao = new LancamentoDistribuicao();
                    lancamentoDistribuicao.setSincronizado(false);
                    lancamentoDistribuicao.setPdv(pdv);
                    lancamentoDistribuicao.setDistribuicao(distribuicao);
                    lancamentoDistribuicao.setQuantidadeSelos(null);
                    lancamentoDistribuicao.setQuantidadeCertificados(null);
                    lancamentoDistribuicao.setValorLancamento(finalValorRecolhido);
                    lancamentoDistribuicao.setTipoAcao(TipoAcaoEnum.RECOLHIMENTO_DISTRIBUICAO);
                    lancamentoDistribuicao.setDataInclusao(new Date());
                    lancamentoDistribuicao.setAtivo(true);

                    lancamentoDistribuicao.setNumeracaoInicialSelos(finalQtdSelosVendidos);
                    lancamentoDistribuicao.setNumeracaoInicialCertificados(null);
                    lancamentoDistribuicao.setNumeracaoFinalSelos(finalQtdSelosDevolvidos);
                    lancamentoDistribuicao.setNumeracaoFinalCertificados(null);
                    lancamentoDistribuicao.setTipoRecolhimento(recolhimentoTotal ? TipoRecolhimentoEnum.TOTAL : TipoRecolhimentoEnum.PARCIAL);


                    // The DAO result is parsed as an Integer, and any positive value means the row
                    // was inserted.
                    if (Integer.valueOf(lancamentoDistribuicaoDAO.insert(lancamentoDistribuicao)) > 0) {

                        Toast.makeText(RecolhimentoActivity.this, "Lançamento realizado com sucesso!", Toast.LENGTH_LONG).show();

                        // Server reachability is probed with a 2000 ms timeout before any network
                        // call; without it the launch stays only in the local database.
                        if (conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000))
                        {
                            if (conexao.existeConexao() && conexao.isConnectedToServer(usuario.getParametro().getIpServidor(), 2000)) {

                                RequestQueue queue = Volley.newRequestQueue(RecolhimentoActivity.this);

                                // A GET to the sync conexaoValida endpoint on the user's
                                // configured server checks that the web service answers before
                                // sync starts; the response body is ignored.
                                String url = "http://"+usuario.getParametro().getIpServidor()+":"+usuario.getParametro().getPortaServidor()+"/quasavel/sincronismo/conexaoValida";

                                JsonObjectRequest jsObjRequest = new JsonObjectRequest
                                        (Request.Method.GET, url, null, new com.android.volley.Response.Listener<JSONObject>() {

                                            @Override
                                            public void onResponse(JSONObject response) {
                                                // On success, TaskManager syncs launches for this
                                                // PDV using the activity, progressDialog, usuario
                                                // and distribuicao.
                                                TaskManager taskManager = new TaskManager(RecolhimentoActivity.this, progressDialog, usuario, distribuicao);
                                                taskManager.iniciaSincronismoLancamentos(pdv);
                                            }
                                        }, new com.android.volley.Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                Toast.makeText(getApplicationContext(), "Sem conexão com Web Service!", Toast.LENGTH_LONG).show();
                                            }
                                        });

                                // 2000 ms initial timeout, with Volley's default retry count and
                                // backoff multiplier.
                                jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                queue.add(jsObjRequest);

                            } else {
                                Toast.makeText(RecolhimentoActivity.this, "Recolhimento salvo com sucesso!", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }

                        // Runs right after the request is queued, not after it completes. The form
                        // resets and the totals refresh from the local database whatever the
                        // network result.
                        zeraFormulario();

                    } else {
                        Toast.makeText(RecolhimentoActivity.this, "Erro ao realizar lançamento!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialogo.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialogo.create().show();
        }
    }

    /**
     * Returns the screen to its initial state: empty inputs, details and save/cancel hidden,
     * settle button and list shown, total type selected, then reloads the data. Any exception,
     * including one from the reload, becomes a toast instead of a crash.
     */
    public void zeraFormulario() {
        try {

            quantidade_selos_vendidos.setText("");
            quantidade_selos_devolvidos.setText("");
            layoutDetalhes.setVisibility(View.GONE);
            botaoSalvar.setVisibility(View.GONE);
            botaoCancelar.setVisibility(View.GONE);
            buttonRealizarAcerto.setVisibility(View.VISIBLE);
            layoutDdistribuicoes.setVisibility(View.VISIBLE);
            // Checking radioTotal fires the group listener, which sets recolhimentoTotal back to
            // true.
            radioTotal.setChecked(true);
            setaInformacoesRecolhimento();

        } catch (Exception e) {
            Toast.makeText(this, "Erro ao realizar recontagem de dados!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes when at least one of the two counts is positive. When both are zero, the sold-count
     * message is shown, false is returned, and the save dialog never opens.
     */
    private Boolean validaNumeracoes(Integer qtdVendidos, Integer qtdDevolvidos) {

        if ((qtdVendidos > 0 && qtdVendidos != null) || (qtdDevolvidos > 0 && qtdDevolvidos != null)) {
            return true;
        } else if (qtdVendidos <= 0 || qtdVendidos == null) {
            Toast.makeText(this, "Quantidade de selos vendidos incorreta!", Toast.LENGTH_LONG).show();
            return false;
        } else if (qtdDevolvidos <= 0 || qtdDevolvidos == null) {
            Toast.makeText(this, "Quantidade de selos devolvidos incorreta!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Up navigation returns RESULT_CANCELED to the caller with an empty intent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
        return true;
    }

    /**
     * Loads the screen's data off the UI thread behind a progress dialog that onPostExecute
     * dismisses.
     */
    class ExecuteTask extends AsyncTask<String, Void, Void> {

        ProgressDialog dialogAsync;
        Activity mContex = null;

        public ExecuteTask(Activity con) {
            mContex = con;
        }

        protected void onPreExecute() {
            // Indeterminate and non-cancelable, so the user cannot interact until loading ends.
            dialogAsync = ProgressDialog.show(RecolhimentoActivity.this, "", "Buscando dados...", true, false);
        }

        @Override
        protected Void doInBackground(String... arg0) {

            try {
                // iniciaVariaveis runs on the background thread; the UI setup that depends on its
                // results is posted to the UI thread afterwards.
                iniciaVariaveis();
                if (distribuicao != null) mContex.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setaInformacoesRecolhimento();
                        setTitle((pdv.getNomeFantasia() != null ? pdv.getNomeFantasia().toUpperCase() : ""));
                        adicionaEventoBotoes();
                    }
                });

                // Without an active distribution there is nothing to collect against, so the
                // screen closes with RESULT_CANCELED.
                if (distribuicao == null) {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }

            }  catch(final Exception e){
                // A loading failure is printed and shown as a toast with the exception message;
                // when it happens in iniciaVariaveis, no listeners are attached.
                e.printStackTrace();

                mContex.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RecolhimentoActivity.this, "Erro ao carregar dados! Erro: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        /**
         * Dismisses the progress dialog whether loading succeeded or failed.
         */
        protected void onPostExecute(Void result) {
            dialogAsync.dismiss();
        }
    }
}
