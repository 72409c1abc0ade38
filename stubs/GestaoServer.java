/*
 * Stand-in for the management web service, which can't be had here. Run: java stubs/GestaoServer.java PORT FOLDER
 *   /gestao/token/ID               the licence answer: always refused ("F")
 *   /gestao/conexao/ID[/TIPO]      the text after "ID=" (or "ID/TIPO=") in FOLDER/conexoes.conf, "F" for an unknown ID
 *   /gestao/configsql/v152/NAME    FOLDER/NAME with its Last-Modified, 404 when absent
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class GestaoServer {

    public static void main(String[] args) throws IOException {
        Path pasta = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/gestao/", troca -> {
            String caminho = troca.getRequestURI().getPath().substring("/gestao/".length());
            if (caminho.startsWith("token/")) {
                responde(troca, 200, "F".getBytes());
            } else if (caminho.startsWith("conexao/")) {
                String chave = caminho.substring("conexao/".length()) + "=";
                String resposta = "F";
                Path conexoes = pasta.resolve("conexoes.conf");
                if (Files.exists(conexoes)) {
                    for (String linha : Files.readAllLines(conexoes)) {
                        if (linha.startsWith(chave)) {
                            resposta = linha.substring(chave.length());
                        }
                    }
                }
                responde(troca, 200, resposta.getBytes(StandardCharsets.UTF_8));
            } else if (caminho.startsWith("configsql/v152/") && Files.isRegularFile(pasta.resolve(caminho.substring(15)))) {
                Path arquivo = pasta.resolve(caminho.substring(15));
                troca.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(Files.getLastModifiedTime(arquivo).toInstant().atZone(ZoneOffset.UTC)));
                responde(troca, 200, Files.readAllBytes(arquivo));
            } else {
                responde(troca, 404, "Not Found".getBytes());
            }
        });
        server.start();
        System.out.println("GestaoServer on 127.0.0.1:" + args[0] + ", folder " + pasta.toAbsolutePath());
    }

    private static void responde(HttpExchange troca, int codigo, byte[] corpo) throws IOException {
        troca.sendResponseHeaders(codigo, corpo.length);
        try (OutputStream saida = troca.getResponseBody()) {
            saida.write(corpo);
        }
    }
}
