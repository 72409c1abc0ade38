/*
 * Fetches text from the management API with plain HTTP GET requests. Each call joins
 * Main.HOST_SERVER_API with a path holding the client id, and optionally a type, then returns the
 * response body as UTF-8 with surrounding whitespace trimmed.
 */
package control;

import exportador.Main;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Cliente do web service de gestão. "F" é a recusa do servidor.
 */
public class ComunicaWebServices {

    public static String getToken(String id) throws IOException {
        return get("/gestao/token/" + id);
    }

    public static String getString(String id) throws IOException {
        return get("/gestao/conexao/" + id);
    }

    public static String getString(String id, String tipo) throws IOException {
        return get("/gestao/conexao/" + id + "/" + tipo);
    }

    private static String get(String caminho) throws IOException {
        try (InputStream in = new URL("http://" + Main.HOST_SERVER_API + caminho).openStream()) {
            // Trimming lets callers compare the body directly with short answers such as "F" even
            // when it ends in a newline.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
