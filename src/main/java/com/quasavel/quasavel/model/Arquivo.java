/*
 * Holds one stored file as a row of the arquivo table through ORMLite: a locally generated id, a
 * separate idArquivo set by callers, the name, the raw bytes kept in a BYTE_ARRAY column, the mime
 * type and an original-file flag. The string constants are the column names, so queries can refer
 * to them instead of literal strings. toJSON turns the row into a JSONObject and sends the file
 * content only as Base64 text, computed from the bytes each time it is called.
 */
package com.quasavel.quasavel.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quasavel.quasavel.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "arquivo")
public class Arquivo {

    public static final String ID = "id";
    public static final String ID_ARQUIVO = "id_arquivo";
    public static final String NOME_ARQUIVO = "nome_arquivo";
    public static final String CONTEUDO_ARQUIVO = "conteudo_arquivo";
    public static final String MIME_TYPE = "mime_type";
    public static final String IS_ORIGINAL_FILE = "is_original_file";

    /**
     * The database fills this in on insert, so it stays null on a new object until the object is
     * saved.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    private Integer id;

    @DatabaseField(columnName = ID_ARQUIVO)
    private Long idArquivo;

    @DatabaseField(columnName = NOME_ARQUIVO)
    private String nomeArquivo;

    /**
     * BYTE_ARRAY keeps the whole file inside the row; when the array is null, base64Encoded is
     * left out of the JSON.
     */
    @DatabaseField(columnName = CONTEUDO_ARQUIVO, dataType = DataType.BYTE_ARRAY)
    private byte[] conteudoArquivo;

    @DatabaseField(columnName = MIME_TYPE)
    private String mimeType;

    /**
     * Not a database column, so its value is lost between loads; toJSON does not read it and
     * encodes conteudoArquivo instead.
     */
    private String base64Encoded;

    @DatabaseField(columnName = IS_ORIGINAL_FILE)
    private boolean isArquivoOriginal;

    public  Arquivo(){}

    public Arquivo(Long idArquivo, String nomeArquivo, byte[] conteudoArquivo, String mimeType) {
        this.idArquivo = idArquivo;
        this.nomeArquivo = nomeArquivo;
        this.conteudoArquivo = conteudoArquivo;
        this.mimeType = mimeType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getIdArquivo() {
        return idArquivo;
    }

    public void setIdArquivo(Long idArquivo) {
        this.idArquivo = idArquivo;
    }

    public String getNomeArquivo() {
        return nomeArquivo;
    }

    public void setNomeArquivo(String nomeArquivo) {
        this.nomeArquivo = nomeArquivo;
    }

    public byte[] getConteudoArquivo() {
        return conteudoArquivo;
    }

    public void setConteudoArquivo(byte[] conteudoArquivo) {
        this.conteudoArquivo = conteudoArquivo;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getBase64Encoded() {
        return base64Encoded;
    }

    public void setBase64Encoded(String base64Encoded) {
        this.base64Encoded = base64Encoded;
    }

    public boolean isArquivoOriginal() {
        return isArquivoOriginal;
    }

    public void setArquivoOriginal(boolean arquivoOriginal) {
        isArquivoOriginal = arquivoOriginal;
    }

    public JSONObject toJSON() {
        return this.toJSON(Boolean.FALSE);
    }

    public JSONObject toJSON(final Boolean incluirConteudo) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.id);
            jsonObject.put("idArquivo", this.idArquivo);
            jsonObject.put("nomeArquivo", this.nomeArquivo);
            // JSONObject.put with a null value stores no key, so conteudoArquivo never appears in
            // the output and the bytes travel only as Base64 text.
            jsonObject.put("conteudoArquivo", null);

            if (conteudoArquivo != null) {
                jsonObject.put("base64Encoded", Base64Util.byteToBase64(conteudoArquivo));
                jsonObject.put("conteudoArquivo", null);
            } else {
                jsonObject.put("base64Encoded", null);
                jsonObject.put("conteudoArquivo", null);
            }

            jsonObject.put("mimeType", this.mimeType);
            jsonObject.put("isArquivoOriginal", this.isArquivoOriginal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
