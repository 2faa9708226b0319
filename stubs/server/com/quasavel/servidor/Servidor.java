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
import java.util.function.Predicate;

public class Servidor {

    public static final Path DADOS = Paths.get("stubs", "server", "dados.json");

    private final HttpServer http;
    private final JsonObject dados;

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

    private synchronized void atende(HttpExchange troca) throws IOException {
        String[] partes = troca.getRequestURI().getPath().substring("/quasavel/".length()).split("/");
        JsonElement resposta;
        switch (partes[0] + "/" + partes[1]) {
            case "sincronismo/conexaoValida":
                resposta = new JsonObject();
                break;
            case "sincronismo/sincronizaInformacoes":
                resposta = sincronizaInformacoes(partes[2], partes[3], Long.parseLong(partes[4]));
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

    /** Copies of the rows of a list that pass the test. */
    private JsonArray filtra(String nome, Predicate<JsonObject> teste) {
        JsonArray resultado = new JsonArray();
        for (JsonElement elemento : dados.getAsJsonArray(nome)) {
            if (teste.test(elemento.getAsJsonObject())) {
                resultado.add(elemento.deepCopy());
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
