/*
 * Reads the body of an Apache HttpClient response into one string, decoding it as UTF-8.
 */
package com.quasavel.quasavel.util;

import org.apache.http.HttpResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class HttpUtils {

    /** The text of the response's body, or "" when it cannot be read. */
    public static String readResponse(HttpResponse response) {
        StringBuilder texto = new StringBuilder();
        try (BufferedReader leitor = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"))) {
            String linha;
            // readLine strips line breaks, so a body of two lines comes back joined into one.
            while ((linha = leitor.readLine()) != null) {
                texto.append(linha);
            }
        } catch (Exception e) {
            // Any failure, such as a null entity, throws away whatever was already read.
            return "";
        }
        return texto.toString();
    }
}
