/*
 * Gives every test the same local setup and small helpers for it. prepara rewrites the settings
 * files on each call, because tests overwrite them. It creates the databases and starts the
 * management server process only on the first call in a JVM, guarded by the static gestao field.
 * The helpers write files, open the three test databases, run SQL, read rows back as text, build
 * SQL list JSON and assert that a call fails.
 */
package teste;

import dao.DaoBase;
import engine.Synchronizer;
import exportador.Main;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.junit.Assert;
import org.json.simple.JSONObject;

/**
 * The tests' working folder (surefire runs them in target/work): settings pointing at the test databases
 * on the local PostgreSQL (the Lince base, through the SQL Server stand-in) and MariaDB (the cloud base
 * "ommini" and the shop's MYSQL base "loja"), and the management server stand-in on port 18099.
 */
public class Ambiente {

    public static final String LINCE = "exportador_teste_lince";
    public static final String NUVEM = "teste_nuvem_7";
    public static final String LOJA = "exportador_teste_loja";
    /**
     * The activation key stored in reg_sis and also the key of the line in gestao/conexoes.conf,
     * which ties the client to the NUVEM base.
     */
    public static final String CHAVE = "CHAVE-TESTE";
    /**
     * The server process; while it is null, the one-time setup in prepara has not run yet.
     */
    private static Process gestao;

    /**
     * Synchronized so that two callers cannot both see gestao as null and run the one-time setup
     * twice.
     */
    public static synchronized void prepara() throws Exception {
        // Rewritten on every call because tests such as ReplicatorTest replace exportador.conf
        // with their own content.
        escreve("exportador.conf", "bancosa=servidor\nbancosb=ommini\nservidor=base=LINCE;\nommini=base=NUVEM;\n"
                + "loja=base=MYSQL;\nMYSQL=LOCAL=127.0.0.1:3306;USER=root;PASSWORD=;BANCO=" + LOJA + ";\n");
        escreve("lince_sys.conf", "[SERVIDOR]\nServidor=127.0.0.1\nBanco=" + LINCE + "\n");
        escreve("conexao.txt", "User ID=postgres;Password=;\n");
        // Read by the server from the folder "gestao" passed to it below. The part after "CHAVE="
        // is its answer for /gestao/conexao/CHAVE.
        escreve("gestao/conexoes.conf", CHAVE + "=HOST=127.0.0.1;USER=root;BANCO=" + NUVEM + ";PASSWORD=\n");
        if (gestao != null) {
            return;
        }
        // Databases are dropped and created again, so each test JVM starts from empty bases.
        try (Connection pg = DriverManager.getConnection("jdbc:postgresql://127.0.0.1/postgres", "postgres", "")) {
            exec(pg, "DROP DATABASE IF EXISTS " + LINCE, "CREATE DATABASE " + LINCE);
        }
        try (Connection my = DriverManager.getConnection("jdbc:mysql://127.0.0.1/?useSSL=false", "root", "")) {
            exec(my, "DROP DATABASE IF EXISTS " + NUVEM, "CREATE DATABASE " + NUVEM,
                    "DROP DATABASE IF EXISTS " + LOJA, "CREATE DATABASE " + LOJA);
        }
        // Loads funcoes.sql from the project's stubs folder into the Lince base, then a one-row
        // reg_sis table holding CHAVE.
        try (Connection c = lince()) {
            exec(c, new String(Files.readAllBytes(Paths.get(System.getProperty("basedir"), "stubs", "funcoes.sql"))),
                    "CREATE TABLE reg_sis (chave_ativacao varchar(40))", "INSERT INTO reg_sis VALUES ('" + CHAVE + "')");
        }
        // Runs the server source file directly with the java launcher on port 18099, serving the
        // folder "gestao". Its output goes to gestao.log.
        gestao = new ProcessBuilder("java", System.getProperty("basedir") + "/stubs/GestaoServer.java", "18099", "gestao")
                .redirectErrorStream(true).redirectOutput(new File("gestao.log")).start();
        // Kills the server when the test JVM ends, so no process is left holding the port.
        Runtime.getRuntime().addShutdownHook(new Thread(gestao::destroy));
        Main.HOST_SERVER_API = "127.0.0.1:18099";
        // Waits up to 100 tries at 200 ms, about 20 s, for any HTTP answer. getResponseCode throws
        // while nothing listens; if the server never answers, the loop just ends.
        for (int k = 0; k < 100; k++) {
            try {
                ((HttpURLConnection) new URL("http://127.0.0.1:18099/gestao/token/x").openConnection()).getResponseCode();
                break;
            } catch (Exception ex) {
                Thread.sleep(200);
            }
        }
        Main.ID_CLIENTE = new DaoBase().getChaveAtivacao();
    }

    /** An SQL list's entry for a base type: each item is nome, tabela, metodo and sql; tipo is "origem" or "destino". */
    public static String sqls(String tipoBanco, String tipo, String... itens) {
        // Items come in groups of four, so a count that is not a multiple of 4 throws
        // ArrayIndexOutOfBoundsException. For example, sqls("MYSQL", "destino", "n", "t", "m",
        // "select 1") gives one object under MYSQL with tipo destino; key order is not fixed,
        // since JSONObject is a HashMap.
        JSONArray lista = new JSONArray();
        for (int k = 0; k < itens.length; k += 4) {
            JSONObject item = new JSONObject();
            item.put("nome", itens[k]);
            item.put("tabela", itens[k + 1]);
            item.put("metodo", itens[k + 2]);
            item.put("sql", itens[k + 3]);
            item.put("tipo", tipo);
            lista.add(item);
        }
        JSONObject ret = new JSONObject();
        ret.put(tipoBanco, lista);
        return ret.toJSONString();
    }

    /** Writes an SQL list (the entries of sqls) and a Synchronizer for it, as the processes start one. */
    public static Synchronizer sincroniza(String arquivoConf, String arquivoLog, String... entradas) throws Exception {
        // Wraps the entries in a JSON array, so two entries become "[a,b]".
        escreve(arquivoConf, "[" + String.join(",", entradas) + "]");
        return new Synchronizer(arquivoConf, arquivoLog);
    }

    public static void escreve(String arquivo, String texto) throws Exception {
        File destino = new File(arquivo);
        // A bare file name has no parent folder, so none is created.
        if (destino.getParentFile() != null) {
            destino.getParentFile().mkdirs();
        }
        // Replaces any existing content, written as UTF-8.
        Files.write(destino.toPath(), texto.getBytes(StandardCharsets.UTF_8));
    }

    public static Connection lince() throws Exception {
        return DriverManager.getConnection("jdbc:postgresql://127.0.0.1/" + LINCE, "postgres", "");
    }

    public static Connection nuvem() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1/" + NUVEM + "?useSSL=false", "root", "");
    }

    public static Connection loja() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1/" + LOJA + "?useSSL=false", "root", "");
    }

    public static void exec(Connection c, String... sqls) throws Exception {
        // One Statement runs all the SQL in order; the first failure throws and skips the rest.
        try (Statement st = c.createStatement()) {
            for (String sql : sqls) {
                st.execute(sql);
            }
        }
    }

    /** Rows of the query, each as its columns joined by "|". */
    public static List<String> linhas(Connection c, String sql) throws Exception {
        List<String> ret = new ArrayList<>();
        try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder linha = new StringBuilder();
                // Columns are numbered from 1; a SQL NULL appears as the text "null".
                for (int k = 1; k <= rs.getMetaData().getColumnCount(); k++) {
                    linha.append(k > 1 ? "|" : "").append(rs.getString(k));
                }
                ret.add(linha.toString());
            }
        }
        return ret;
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so tests can pass lambdas that
     * throw.
     */
    public interface Chamada {
        void executa() throws Exception;
    }

    /** Asserts that the call fails with this message. */
    public static void falha(Chamada chamada, String mensagem) {
        try {
            chamada.executa();
            // Assert.fail throws AssertionError, which is not an Exception, so the catch below
            // does not hide a call that wrongly succeeds.
            Assert.fail("esperado: " + mensagem);
        } catch (Exception ex) {
            Assert.assertEquals(mensagem, ex.getMessage());
        }
    }
}
