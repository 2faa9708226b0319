/*
 * Stand-in for the app's back-end server, which is not part of this project and cannot be had.
 * It answers the calls that the app makes under http://127.0.0.1:{port}/quasavel/ from the data
 * that it keeps in memory, seeded from stubs/server/dados.json, and from what the app sends.
 * Start by hand: see the README.
 */
package com.quasavel.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

public class Servidor {

    public static final Path DADOS = Paths.get("stubs", "server", "dados.json");

    private final HttpServer http;
    private final JsonObject dados;
    private long ultimoId = 10000;

    public Servidor(int porta, Path arquivoDados) throws IOException {
        dados = JsonParser.parseString(new String(Files.readAllBytes(arquivoDados), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/quasavel/", this::atende);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        Servidor servidor = new Servidor(Integer.parseInt(args[0]), args.length > 1 ? Paths.get(args[1]) : DADOS);
        System.out.println("Servidor em http://127.0.0.1:" + servidor.porta() + "/quasavel/");
    }

    public int porta() {
        return http.getAddress().getPort();
    }

    public void parar() {
        http.stop(0);
    }

    /** The data as it stands now, for a look at what the app has sent. */
    public synchronized JsonArray lista(String nome) {
        return dados.getAsJsonArray(nome).deepCopy();
    }

    /** A row that the back office adds, such as a new certificado range for a distribution. */
    public synchronized void acrescenta(String nome, String linha) {
        dados.getAsJsonArray(nome).add(JsonParser.parseString(linha));
    }

    private synchronized void atende(HttpExchange troca) throws IOException {
        String[] partes = troca.getRequestURI().getPath().substring("/quasavel/".length()).split("/");
        JsonElement resposta;
        JsonObject pedido;
        switch (partes[0] + "/" + partes[1]) {
            case "sincronismo/conexaoValida":
                resposta = new JsonObject();
                break;
            case "sincronismo/sincronizaInformacoes":
                resposta = sincronizaInformacoes(partes[2], partes[3], Long.parseLong(partes[4]));
                break;
            case "pdv/sincronizar":
                resposta = sincronizaPdvs(corpo(troca));
                break;
            case "lancamento-distribuicao/sincronizar":
                resposta = sincronizaLancamentos(corpo(troca));
                break;
            case "meta/sincronizar":
                pedido = corpo(troca);
                long idDistribuidor = pedido.get("idDistribuidor").getAsLong(), idSorteio = pedido.get("idSorteio").getAsLong();
                resposta = faltantes("metas", pedido, "idsMetasGravadosNoApp", "idMeta",
                        m -> id(m, "idDistribuidorReferenciaMeta") == idDistribuidor && id(m, "idSorteioReferenciaMeta") == idSorteio);
                break;
            case "certificado/sincronizar":
                pedido = corpo(troca);
                resposta = faltantes("certificados", pedido, "idsCertificadosGravadosNoApp", "idCertificado", daDistribuicao(pedido));
                break;
            case "selo/sincronizar":
                pedido = corpo(troca);
                resposta = faltantes("selos", pedido, "idsSelosGravadosNoApp", "idSelo", daDistribuicao(pedido));
                break;
            case "localizacao/sincronizar":
                dados.getAsJsonArray("localizacoes").addAll(corpo(troca).getAsJsonArray("localizacao"));
                resposta = new JsonObject();
                break;
            case "mensagem/getMensagemByDistribuidor":
                resposta = proximaMensagem(Long.parseLong(partes[2]));
                break;
            case "mensagem/setMensagemLida":
                for (JsonElement mensagem : filtraOriginais("mensagens", m -> id(m, "idMensagem") == Long.parseLong(partes[2]))) {
                    mensagem.getAsJsonObject().addProperty("lida", true);
                }
                resposta = new JsonObject();
                break;
            default:
                troca.sendResponseHeaders(404, -1);
                troca.close();
                return;
        }
        byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(200, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }

    /** E2: the user's distribution with its PDVs, entries, selos, certificados and metas. */
    private JsonElement sincronizaInformacoes(String cpf, String senha, long idDistribuicao) {
        for (JsonElement elemento : dados.getAsJsonArray("usuarios")) {
            JsonObject usuario = elemento.getAsJsonObject();
            if (!cpf.equals(usuario.get("cpf").getAsString())) {
                continue;
            }
            if (!senha.equals(usuario.get("senha").getAsString())) {
                return mensagem("Senha incorreta!");
            }
            if (usuario.get("idDistribuicao").getAsLong() != idDistribuicao) {
                return mensagem("Distribuição não encontrada para este usuário!");
            }
            JsonObject distribuicao = filtra("distribuicoes", d -> id(d, "idDistribuicao") == idDistribuicao).get(0).getAsJsonObject();
            long idDistribuidor = id(distribuicao, "distribuidor", "idDistribuidor");
            long idSorteio = id(distribuicao, "sorteio", "idSorteio");
            distribuicao.add("pdvs", filtra("pdvs", p -> id(p, "distribuidor", "idDistribuidor") == idDistribuidor));
            distribuicao.add("lancamentosDistribuicao", filtra("lancamentosDistribuicao", l -> id(l, "distribuicao", "idDistribuicao") == idDistribuicao));
            distribuicao.add("selos", filtra("selos", s -> id(s, "distribuicao", "idDistribuicao") == idDistribuicao));
            distribuicao.add("certificados", filtra("certificados", c -> id(c, "distribuicao", "idDistribuicao") == idDistribuicao));
            distribuicao.add("metas", filtra("metas", m -> id(m, "idDistribuidorReferenciaMeta") == idDistribuidor
                    && id(m, "idSorteioReferenciaMeta") == idSorteio));
            return distribuicao;
        }
        return mensagem("Usuário não encontrado!");
    }

    /**
     * E3: stores the PDVs that the app sends (a new one gets a new idPdv, one with a known idPdv is
     * updated) and answers their server ids by the app's local ids. For a MOTORISTA it also sends
     * the distributor's PDVs that the app does not hold.
     */
    private JsonObject sincronizaPdvs(JsonObject pedido) {
        long idDistribuidor = idDistribuidor(pedido.get("idDistribuicao").getAsLong());
        JsonObject depara = new JsonObject();
        JsonArray erros = new JsonArray();
        Set<Long> conhecidos = ids(pedido, "idsPdvsGravadosNoApp");
        for (JsonElement elemento : pedido.getAsJsonArray("pdvs")) {
            JsonObject pdv = elemento.getAsJsonObject();
            int idLocal = pdv.get("id").getAsInt();
            if (!pdv.has("nomeFantasia") || !pdv.has("endereco")) {
                erros.add(idLocal);
                continue;
            }
            semIdsLocais(pdv);
            pdv.add("distribuidor", objeto("idDistribuidor", idDistribuidor));
            long idPdv = guarda("pdvs", "idPdv", pdv);
            conhecidos.add(idPdv);
            depara.addProperty(String.valueOf(idLocal), idPdv);
        }
        JsonObject resposta = new JsonObject();
        resposta.add("listDeparaIdPdv", depara);
        resposta.add("listIntError", erros);
        if (pedido.has("sincronizaTodosPdvs") && pedido.get("sincronizaTodosPdvs").getAsBoolean()) {
            resposta.add("pdvs", filtra("pdvs", p -> id(p, "distribuidor", "idDistribuidor") == idDistribuidor
                    && !conhecidos.contains(id(p, "idPdv"))));
        }
        return resposta;
    }

    /**
     * E5: stores the entries that the app sends, each tied to its PDV by idPdv, with their photos,
     * and answers the server ids of entries and photos by the app's local ids. For a MOTORISTA it
     * also sends the distribution's entries that the app does not hold.
     */
    private JsonObject sincronizaLancamentos(JsonObject pedido) {
        long idDistribuicao = pedido.get("idDistribuicao").getAsLong();
        JsonObject deparaLancamentos = new JsonObject();
        JsonObject deparaArquivos = new JsonObject();
        JsonArray erros = new JsonArray();
        StringBuilder mensagens = new StringBuilder();
        Set<Long> conhecidos = ids(pedido, "idsLancamentosGravadosNoApp");
        for (JsonElement elemento : pedido.getAsJsonArray("lancamentosDistribuicao")) {
            JsonObject lancamento = elemento.getAsJsonObject();
            int idLocal = lancamento.get("id").getAsInt();
            long idPdv = id(lancamento, "pdv", "idPdv");
            if (filtra("pdvs", p -> id(p, "idPdv") == idPdv).size() == 0) {
                erros.add(idLocal);
                mensagens.append("Lançamento ").append(idLocal).append(": PDV ainda não sincronizado. ");
                continue;
            }
            JsonObject arquivo = lancamento.getAsJsonObject("arquivo");
            if (arquivo != null) {
                int idArquivoLocal = arquivo.get("id").getAsInt();
                if (!arquivo.has("idArquivo")) {
                    arquivo.addProperty("idArquivo", proximoId());
                }
                deparaArquivos.addProperty(String.valueOf(idArquivoLocal), arquivo.get("idArquivo").getAsLong());
            }
            semIdsLocais(lancamento);
            lancamento.add("pdv", objeto("idPdv", idPdv));
            lancamento.add("distribuicao", objeto("idDistribuicao", idDistribuicao));
            long idLancamento = guarda("lancamentosDistribuicao", "idLancamentoDistribuicao", lancamento);
            conhecidos.add(idLancamento);
            deparaLancamentos.addProperty(String.valueOf(idLocal), idLancamento);
        }
        JsonObject resposta = new JsonObject();
        resposta.add("listDeparaIdLancamento", deparaLancamentos);
        resposta.add("listDeparaIdArquivo", deparaArquivos);
        resposta.add("listIntError", erros);
        resposta.addProperty("errosConcatenados", mensagens.toString());
        if (pedido.has("sincronizaTodosLancamentos") && pedido.get("sincronizaTodosLancamentos").getAsBoolean()) {
            resposta.add("lancamentosDistribuicao", filtra("lancamentosDistribuicao",
                    l -> id(l, "distribuicao", "idDistribuicao") == idDistribuicao && !conhecidos.contains(id(l, "idLancamentoDistribuicao"))));
        }
        return resposta;
    }

    /**
     * E6, E7, E8: the rows of a list that belong to what the request names (doPedido), leaving out
     * the server ids that the app says it holds.
     */
    private JsonObject faltantes(String nome, JsonObject pedido, String chaveIds, String chaveId, Predicate<JsonObject> doPedido) {
        Set<Long> conhecidos = ids(pedido, chaveIds);
        JsonObject resposta = new JsonObject();
        resposta.add(nome, filtra(nome, linha -> doPedido.test(linha) && !conhecidos.contains(id(linha, chaveId))));
        return resposta;
    }

    private static Predicate<JsonObject> daDistribuicao(JsonObject pedido) {
        long idDistribuicao = pedido.get("idDistribuicao").getAsLong();
        return linha -> id(linha, "distribuicao", "idDistribuicao") == idDistribuicao;
    }

    /** E10: the distributor's next message that is not read yet. */
    private JsonObject proximaMensagem(long idDistribuidor) {
        JsonArray mensagens = filtra("mensagens", m -> id(m, "distribuidor", "idDistribuidor") == idDistribuidor && !m.has("lida"));
        return mensagens.size() > 0 ? mensagens.get(0).getAsJsonObject() : mensagem("Não há mensagens novas.");
    }

    /**
     * Stores a row under its server id: one whose id the server holds replaces the stored row,
     * any other gets a new id. Returns the id.
     */
    private long guarda(String nome, String chaveId, JsonObject linha) {
        JsonArray lista = dados.getAsJsonArray(nome);
        long id = id(linha, chaveId);
        for (int i = 0; i < lista.size(); i++) {
            if (id(lista.get(i).getAsJsonObject(), chaveId) == id) {
                lista.set(i, linha);
                return id;
            }
        }
        id = proximoId();
        linha.addProperty(chaveId, id);
        lista.add(linha);
        return id;
    }

    private long proximoId() {
        return ++ultimoId;
    }

    private long idDistribuidor(long idDistribuicao) {
        return id(filtraOriginais("distribuicoes", d -> id(d, "idDistribuicao") == idDistribuicao).get(0).getAsJsonObject(), "distribuidor", "idDistribuidor");
    }

    /** The app's local keys ("id") mean nothing to other phones: they are not stored. */
    private static void semIdsLocais(JsonObject objeto) {
        objeto.remove("id");
        for (String chave : objeto.keySet()) {
            if (objeto.get(chave).isJsonObject()) {
                semIdsLocais(objeto.getAsJsonObject(chave));
            }
        }
    }

    private static Set<Long> ids(JsonObject pedido, String chave) {
        Set<Long> ids = new HashSet<>();
        if (pedido.has(chave)) {
            for (JsonElement id : pedido.getAsJsonArray(chave)) {
                ids.add(id.getAsLong());
            }
        }
        return ids;
    }

    private static JsonObject objeto(String chave, long valor) {
        JsonObject objeto = new JsonObject();
        objeto.addProperty(chave, valor);
        return objeto;
    }

    private static JsonObject corpo(HttpExchange troca) throws IOException {
        return JsonParser.parseString(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Copies of the rows of a list that pass the test. */
    private JsonArray filtra(String nome, Predicate<JsonObject> teste) {
        JsonArray resultado = new JsonArray();
        for (JsonElement elemento : filtraOriginais(nome, teste)) {
            resultado.add(elemento.deepCopy());
        }
        return resultado;
    }

    /** The stored rows of a list that pass the test. */
    private JsonArray filtraOriginais(String nome, Predicate<JsonObject> teste) {
        JsonArray resultado = new JsonArray();
        for (JsonElement elemento : dados.getAsJsonArray(nome)) {
            if (teste.test(elemento.getAsJsonObject())) {
                resultado.add(elemento);
            }
        }
        return resultado;
    }

    /** The number under the path of keys, or -1 where a key is missing or null. */
    private static long id(JsonObject objeto, String... chaves) {
        JsonElement atual = objeto;
        for (String chave : chaves) {
            atual = atual != null && atual.isJsonObject() ? atual.getAsJsonObject().get(chave) : null;
        }
        return atual != null && !atual.isJsonNull() ? atual.getAsLong() : -1;
    }

    private static JsonObject mensagem(String texto) {
        JsonObject mensagem = new JsonObject();
        mensagem.addProperty("mensagem", texto);
        return mensagem;
    }
}
