/*
 * Plain bean with an Arquivo's fields for ModelMapper to copy into: the local id, the server's
 * idArquivo, the name, the MIME type, and the content both as raw bytes and as Base64 text.
 */
package com.quasavel.quasavel.model.to;

/**
 * Bean twin of Arquivo, filled by ModelMapper.
 */
public class ArquivoTO {

    private Integer id;
    private Long idArquivo;
    private String nomeArquivo;
    /**
     * The getter and setter hand over this same array, not a copy, so a caller that changes it
     * changes this object.
     */
    private byte[] conteudoArquivo;
    private String mimeType;
    /**
     * Kept apart from conteudoArquivo; nothing here derives one from the other.
     */
    private String base64Encoded;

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
}
