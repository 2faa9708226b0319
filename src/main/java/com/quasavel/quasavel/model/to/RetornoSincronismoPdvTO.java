/*
 * Returns the result of a PDV sync: Integer ids in success and error lists, the PDV records, a
 * concatenated error text and three Integer-to-Long maps for pdv, arquivo and endereco ids. The
 * no-argument constructor leaves every collection empty and the text null. The six-argument
 * constructor overwrites the two lists, the text and all three maps with whatever it receives,
 * null included, while pdvs keeps its empty default because no parameter sets it.
 */
package com.quasavel.quasavel.model.to;

import com.quasavel.quasavel.model.PDV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetornoSincronismoPdvTO {

    private List<Integer> listIntSuccess = new ArrayList<>();
    private List<Integer> listIntError = new ArrayList<>();
    private List<PDV> pdvs = new ArrayList<>();

    // <ID GERADO NO APP, ID BD>
    private Map<Integer, Long> listDeparaIdPdv = new HashMap<>();
    /**
     * Same Integer-to-Long types as the pdv map, kept separate so arquivo keys never mix with pdv
     * keys.
     */
    private Map<Integer, Long> listDeparaIdArquivo = new HashMap<>();
    /**
     * Third id map, for endereco records; like the other two it starts empty under the no-argument
     * constructor.
     */
    private Map<Integer, Long> listDeparaIdEndereco = new HashMap<>();
    private String errosConcatenados;

    public RetornoSincronismoPdvTO() {
    }

    /**
     * Field initializers run before this body, so each assignment here discards that empty
     * default; a null argument leaves the field null and its getter returns null.
     */
    public RetornoSincronismoPdvTO(List<Integer> listIntSuccess, List<Integer> listIntError, String errosConcatenados, Map<Integer, Long> listDeparaIdPdv, Map<Integer, Long> listDeparaIdArquivo, Map<Integer, Long> listDeparaIdEndereco) {
        // Calls Object's constructor, the same call Java would make implicitly.
        super();
        this.listIntSuccess = listIntSuccess;
        this.listIntError = listIntError;
        this.errosConcatenados = errosConcatenados;
        this.listDeparaIdPdv = listDeparaIdPdv;
        this.listDeparaIdArquivo = listDeparaIdArquivo;
        this.listDeparaIdEndereco = listDeparaIdEndereco;
    }

    public List<Integer> getListIntSuccess() {
        return listIntSuccess;
    }

    public void setListIntSuccess(List<Integer> listIntSuccess) {
        this.listIntSuccess = listIntSuccess;
    }

    public List<Integer> getListIntError() {
        return listIntError;
    }

    public void setListIntError(List<Integer> listIntError) {
        this.listIntError = listIntError;
    }

    public Map<Integer, Long> getListDeparaIdPdv() {
        return listDeparaIdPdv;
    }

    public void setListDeparaIdPdv(Map<Integer, Long> listDeparaIdPdv) {
        this.listDeparaIdPdv = listDeparaIdPdv;
    }

    public Map<Integer, Long> getListDeparaIdArquivo() {
        return listDeparaIdArquivo;
    }

    public void setListDeparaIdArquivo(Map<Integer, Long> listDeparaIdArquivo) {
        this.listDeparaIdArquivo = listDeparaIdArquivo;
    }

    public Map<Integer, Long> getListDeparaIdEndereco() {
        return listDeparaIdEndereco;
    }

    public void setListDeparaIdEndereco(Map<Integer, Long> listDeparaIdEndereco) {
        this.listDeparaIdEndereco = listDeparaIdEndereco;
    }

    public String getErrosConcatenados() {
        return errosConcatenados;
    }

    public void setErrosConcatenados(String errosConcatenados) {
        this.errosConcatenados = errosConcatenados;
    }

    public List<PDV> getPdvs() {
        return pdvs;
    }

    public void setPdvs(List<PDV> pdvs) {
        this.pdvs = pdvs;
    }
}
