/*
 * Maps one entry of a distribution in the lancamento_distribuicao table: the inclusion date, the
 * action type, the PDV, the parent Distribuicao, an optional Arquivo, the stamp and certificate
 * number ranges and counts, a value, an optional tipoRecolhimento, and the sincronizado and ativo
 * flags. The three foreign references are loaded with the row, so reading one entry also reads its
 * PDV, Distribuicao and Arquivo. toJSON nests those three through their own serializers and writes
 * the inclusion date with milliseconds and a zone offset.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quasavel.quasavel.model.enumerable.TipoAcaoEnum;
import com.quasavel.quasavel.model.enumerable.TipoRecolhimentoEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "lancamento_distribuicao")
public class LancamentoDistribuicao {

    public static final String ID = "id";
    public static final String ID_LANCAMENTO_DISTRIBUICAO = "id_lancamento_distribuicao";
    /**
     * ORMLite reads and writes the column under exactly this string, so editing it points the
     * field at a different column.
     */
    public static final String DATA_INCLUSAO = "data_inclusvao";
    public static final String TIPO_ACAO = "tipo_acao";
    public static final String ID_PDV = "pdv_id";
    public static final String ARQUIVO_ID = "arquivo_id";
    public static final String ID_DISTRIBUICAO = "distribuicao_id";
    public static final String NUMERACAO_FINAL_SELOS = "numeracao_final_selos";
    public static final String NUMERACAO_INICIAL_SELOS = "numeracao_inicial_selos";
    public static final String NUMERACAO_FINAL_CERTIFICADOS = "numeracao_final_certificados";
    public static final String NUMERACAO_INICIAL_CERTIFICADOS = "numeracao_inicial_certificados";
    public static final String QUANTIDADE_SELOS = "quantidade_selos";
    public static final String QUANTIDADE_CERTIFICADOS = "quantidade_certificados";
    public static final String VALOR_LANCAMENTO = "valor_lancamento";
    public static final String TIPO_RECOLHIMENTO = "tipo_recolhimento";
    public static final String SINCRONIZADO = "sincronizado";
    public static final String ID_PDV_AINDA_NAO_SINCRONIZADO = "id_pdv_ainda_nao_sincronizado";
    public static final String ATIVO = "ativo";

    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_LANCAMENTO_DISTRIBUICAO)
    private Long idLancamentoDistribuicao;

    /**
     * Stored as text in whole seconds, like the dates in Distribuicao; toJSON reformats it with
     * milliseconds and a zone offset.
     */
    @DatabaseField(columnName = DATA_INCLUSAO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataInclusao;

    /**
     * ENUM_INTEGER stores the constant's ordinal, so the first TipoAcaoEnum constant is saved as 0
     * and the second as 1; reordering or inserting constants changes what existing rows mean.
     */
    @DatabaseField(columnName = TIPO_ACAO, dataType = DataType.ENUM_INTEGER)
    private TipoAcaoEnum tipoAcao;

    /**
     * Stored as the PDV's local id in pdv_id; foreignAutoRefresh loads the PDV row whenever this
     * entry is read.
     */
    @DatabaseField(columnName = ID_PDV, foreign = true, foreignAutoRefresh = true)
    private PDV pdv;

    @DatabaseField(columnName = ID_DISTRIBUICAO, foreign = true, foreignAutoRefresh = true)
    private Distribuicao distribuicao;

    /**
     * The stamp and certificate ranges and quantities are independent Integers; nothing here
     * checks that a quantity matches its range.
     */
    @DatabaseField(columnName = NUMERACAO_FINAL_SELOS)
    private Integer numeracaoFinalSelos;

    @DatabaseField(columnName = NUMERACAO_INICIAL_SELOS)
    private Integer numeracaoInicialSelos;

    @DatabaseField(columnName = NUMERACAO_FINAL_CERTIFICADOS)
    private Integer numeracaoFinalCertificados;

    @DatabaseField(columnName = NUMERACAO_INICIAL_CERTIFICADOS)
    private Integer numeracaoInicialCertificados;

    @DatabaseField(columnName = QUANTIDADE_SELOS)
    private Integer quantidadeSelos;

    @DatabaseField(columnName = QUANTIDADE_CERTIFICADOS)
    private Integer quantidadeCertificados;

    @DatabaseField(columnName = VALOR_LANCAMENTO)
    private Double valorLancamento;

    /**
     * Uses the same ordinal storage as tipoAcao; null is allowed here.
     */
    @DatabaseField(columnName = TIPO_RECOLHIMENTO, dataType = DataType.ENUM_INTEGER, canBeNull = true)
    private TipoRecolhimentoEnum tipoRecolhimento;

    /**
     * Boxed Boolean: the default goes into the table definition ORMLite generates, but an object
     * created with new holds null until it is set.
     */
    @DatabaseField(columnName = SINCRONIZADO, defaultValue = "false")
    private Boolean sincronizado;

    /**
     * A plain Integer column kept apart from the pdv foreign key; nothing in this class links the
     * two.
     */
    @DatabaseField(columnName = ID_PDV_AINDA_NAO_SINCRONIZADO)
    private Integer idPdvAindaNaoSincronizado;

    @DatabaseField(columnName = ATIVO, defaultValue = "true")
    private Boolean ativo;

    /**
     * Optional file; because of foreignAutoRefresh, loading this entry also reads the whole
     * Arquivo, bytes included.
     */
    @DatabaseField(columnName = ARQUIVO_ID, foreign = true, foreignAutoRefresh = true, canBeNull = true)
    private Arquivo arquivo;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdLancamentoDistribuicao() {
        return idLancamentoDistribuicao;
    }

    public void setIdLancamentoDistribuicao(Long idLancamentoDistribuicao) {
        this.idLancamentoDistribuicao = idLancamentoDistribuicao;
    }

    public Date getDataInclusao() {
        return dataInclusao;
    }

    public void setDataInclusao(Date dataInclusao) {
        this.dataInclusao = dataInclusao;
    }

    public TipoAcaoEnum getTipoAcao() {
        return tipoAcao;
    }

    public void setTipoAcao(TipoAcaoEnum tipoAcao) {
        this.tipoAcao = tipoAcao;
    }

    public Distribuicao getDistribuicao() {
        return distribuicao;
    }

    public void setDistribuicao(Distribuicao distribuicao) {
        this.distribuicao = distribuicao;
    }

    public PDV getPdv() {
        return pdv;
    }

    public void setPdv(PDV pdv) {
        this.pdv = pdv;
    }

    public Integer getNumeracaoFinalSelos() {
        return numeracaoFinalSelos;
    }

    public void setNumeracaoFinalSelos(Integer numeracaoFinalSelos) {
        this.numeracaoFinalSelos = numeracaoFinalSelos;
    }

    public Integer getNumeracaoInicialSelos() {
        return numeracaoInicialSelos;
    }

    public void setNumeracaoInicialSelos(Integer numeracaoInicialSelos) {
        this.numeracaoInicialSelos = numeracaoInicialSelos;
    }

    public Integer getNumeracaoFinalCertificados() {
        return numeracaoFinalCertificados;
    }

    public void setNumeracaoFinalCertificados(Integer numeracaoFinalCertificados) {
        this.numeracaoFinalCertificados = numeracaoFinalCertificados;
    }

    public Integer getNumeracaoInicialCertificados() {
        return numeracaoInicialCertificados;
    }

    public void setNumeracaoInicialCertificados(Integer numeracaoInicialCertificados) {
        this.numeracaoInicialCertificados = numeracaoInicialCertificados;
    }

    public Integer getQuantidadeSelos() {
        return quantidadeSelos;
    }

    public void setQuantidadeSelos(Integer quantidadeSelos) {
        this.quantidadeSelos = quantidadeSelos;
    }

    public Integer getQuantidadeCertificados() {
        return quantidadeCertificados;
    }

    public void setQuantidadeCertificados(Integer quantidadeCertificados) {
        this.quantidadeCertificados = quantidadeCertificados;
    }

    public Double getValorLancamento() {
        return valorLancamento;
    }

    public void setValorLancamento(Double valorLancamento) {
        this.valorLancamento = valorLancamento;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

    public Integer getIdPdvAindaNaoSincronizado() {
        return idPdvAindaNaoSincronizado;
    }

    public void setIdPdvAindaNaoSincronizado(Integer idPdvAindaNaoSincronizado) {
        this.idPdvAindaNaoSincronizado = idPdvAindaNaoSincronizado;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Arquivo getArquivo() {
        return arquivo;
    }

    public void setArquivo(Arquivo arquivo) {
        this.arquivo = arquivo;
    }

    public TipoRecolhimentoEnum getTipoRecolhimento() {
        return tipoRecolhimento;
    }

    public void setTipoRecolhimento(TipoRecolhimentoEnum tipoRecolhimento) {
        this.tipoRecolhimento = tipoRecolhimento;
    }

    /**
     * Null references and null numbers are left out of the result, because JSONObject.put drops
     * keys whose value is null.
     */
    public JSONObject toJSON(){
        final JSONObject jsonObject = new JSONObject();

        try{
            jsonObject.put("id", this.id);
            jsonObject.put("idLancamentoDistribuicao", this.idLancamentoDistribuicao);
            // A new SimpleDateFormat is built on each call, so no formatter is shared between
            // calls; Z writes the offset as +hhmm text, for example -0300 for three hours west of
            // UTC.
            jsonObject.put("dataInclusao", this.dataInclusao != null ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(this.dataInclusao) : null);
            // The enum constant itself is put here, not the ordinal that the database stores.
            jsonObject.put("tipoAcao", this.tipoAcao);
            // PDV uses its own toJSONForLancamento and Distribuicao adds only its two ids. Arquivo
            // uses its no-argument toJSON, so the file content goes in as Base64 and can make the
            // payload large.
            jsonObject.put("pdv", this.pdv != null ? this.pdv.toJSONForLancamento() : null);
            jsonObject.put("arquivo", this.arquivo != null ? this.arquivo.toJSON() : null);
            jsonObject.put("distribuicao", this.distribuicao != null ? this.distribuicao.toJSON() : null);

            jsonObject.put("numeracaoFinalSelos", this.numeracaoFinalSelos);
            jsonObject.put("numeracaoInicialSelos", this.numeracaoInicialSelos );
            jsonObject.put("numeracaoFinalCertificados", this.numeracaoFinalCertificados);
            jsonObject.put("numeracaoInicialCertificados", this.numeracaoInicialCertificados);
            jsonObject.put("quantidadeSelos", this.quantidadeSelos);
            jsonObject.put("quantidadeCertificados", this.quantidadeCertificados);

            // A NaN or infinite valorLancamento makes put throw JSONException, which the catch
            // below turns into a partial object.
            jsonObject.put("valorLancamento", this.valorLancamento);
            jsonObject.put("tipoRecolhimento", this.tipoRecolhimento);
            jsonObject.put("sincronizado", this.sincronizado);
            jsonObject.put("ativo", this.ativo);
            jsonObject.put("idPdvAindaNaoSincronizado", this.idPdvAindaNaoSincronizado);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
