/*
 * Maps a row of the mensagem table through ORMLite: title, body, send and receive times, a message
 * type and a recipient type stored as integers, and a link to a Distribuidor that is loaded with
 * the row. The pipePdvs text and the mensagemEnviada flag sit beside them as plain columns. There
 * is no logic beyond accessors; the annotations set every conversion between Java values and
 * columns.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quasavel.quasavel.model.enumerable.TipoDestinatarioEnum;
import com.quasavel.quasavel.model.enumerable.TipoMensagemEnum;

import java.util.Date;

@DatabaseTable(tableName = "mensagem")
public class Mensagem {
    /**
     * The annotations read their column names from these constants, so the value of each constant,
     * not the field name, is what the table uses; a changed value no longer matches tables already
     * on a device.
     */
    public static final String ID = "id";
    public static final String ID_MENSAGEM = "id_mensagem";
    public static final String TITULO_MENSAGEM = "titulo_mensagem";
    public static final String CONTEUDO_MENSAGEM = "conteudo_mensagem";
    public static final String DATA_RECEBIMENTO = "data_recebimento";
    public static final String DATA_ENVIO = "nome_arquivo";
    public static final String TIPO_MENSAGEM_ENUM = "tipo_mensagem_enum";
    public static final String ID_DISTRIBUIDOR = "distribuidor_id";
    public static final String TIPO_DESTINATARIO_ENUM = "tipo_destinatario_enum";
    public static final String PIPE_PDVS = "pipe_pdvs";
    public static final String MENSAGEM_ENVIADA = "mensagem_enviada";

    /**
     * A local key generated on insert, separate from idMensagem, which the database never
     * generates.
     */
    @DatabaseField(generatedId = true, columnName = ID)
    private Integer id;

    @DatabaseField(columnName = ID_MENSAGEM)
    private Long idMensagem;

    @DatabaseField(columnName = TITULO_MENSAGEM)
    private String tituloMensagem;

    @DatabaseField(columnName = CONTEUDO_MENSAGEM)
    private String conteudoMensagem;

    /**
     * dataEnvio is stored under the column named by DATA_ENVIO, as text in this pattern, so any
     * milliseconds are lost.
     */
    @DatabaseField(columnName = DATA_ENVIO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataEnvio;

    @DatabaseField(columnName = DATA_RECEBIMENTO, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    private Date dataRecebimento;

    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering TipoMensagemEnum or adding
     * constants in the middle changes what existing rows mean.
     */
    @DatabaseField(columnName = TIPO_MENSAGEM_ENUM, dataType = DataType.ENUM_INTEGER)
    private TipoMensagemEnum tipoMensagemEnum;

    /**
     * Loading a message also loads its Distribuidor row; a null reference stays null.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = ID_DISTRIBUIDOR)
    private Distribuidor distribuidor;

    /**
     * This is a primitive, so it starts as false on a new message and can never be null.
     */
    @DatabaseField(columnName = MENSAGEM_ENVIADA)
    private boolean mensagemEnviada;

    @DatabaseField(columnName = PIPE_PDVS)
    private String pipePdvs;

    /**
     * This uses the same ordinal storage as the message type, so the order of the
     * TipoDestinatarioEnum constants must stay fixed once rows exist.
     */
    @DatabaseField(columnName = TIPO_DESTINATARIO_ENUM, dataType = DataType.ENUM_INTEGER)
    private TipoDestinatarioEnum tipoDestinatarioEnum;

    public Mensagem() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdMensagem() {
        return idMensagem;
    }

    public void setIdMensagem(Long idMensagem) {
        this.idMensagem = idMensagem;
    }

    public String getTituloMensagem() {
        return tituloMensagem;
    }

    public void setTituloMensagem(String tituloMensagem) {
        this.tituloMensagem = tituloMensagem;
    }

    public String getConteudoMensagem() {
        return conteudoMensagem;
    }

    public void setConteudoMensagem(String conteudoMensagem) {
        this.conteudoMensagem = conteudoMensagem;
    }

    public Date getDataEnvio() {
        return dataEnvio;
    }

    public void setDataEnvio(Date dataEnvio) {
        this.dataEnvio = dataEnvio;
    }

    public Date getDataRecebimento() {
        return dataRecebimento;
    }

    public void setDataRecebimento(Date dataRecebimento) {
        this.dataRecebimento = dataRecebimento;
    }

    public TipoMensagemEnum getTipoMensagemEnum() {
        return tipoMensagemEnum;
    }

    public void setTipoMensagemEnum(TipoMensagemEnum tipoMensagemEnum) {
        this.tipoMensagemEnum = tipoMensagemEnum;
    }

    public Distribuidor getDistribuidor() {
        return distribuidor;
    }

    public void setDistribuidor(Distribuidor distribuidor) {
        this.distribuidor = distribuidor;
    }

    public boolean isMensagemEnviada() {
        return mensagemEnviada;
    }

    public void setMensagemEnviada(boolean mensagemEnviada) {
        this.mensagemEnviada = mensagemEnviada;
    }

    public String getPipePdvs() {
        return pipePdvs;
    }

    public void setPipePdvs(String pipePdvs) {
        this.pipePdvs = pipePdvs;
    }

    public TipoDestinatarioEnum getTipoDestinatarioEnum() {
        return tipoDestinatarioEnum;
    }

    public void setTipoDestinatarioEnum(TipoDestinatarioEnum tipoDestinatarioEnum) {
        this.tipoDestinatarioEnum = tipoDestinatarioEnum;
    }
}
