/*
 * Checks the text helpers that the program uses for its settings, SQL literals and daily logs.
 * Each assertion shows one rule of ManipularArquivo, ManipularString or IniFiles with a concrete
 * input.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import teste.Ambiente;

public class UtilTest {

    private final ManipularArquivo ma = new ManipularArquivo();
    private final ManipularString ms = new ManipularString();

    @Test
    public void linhasECamposDeConfiguracao() throws Exception {
        // Key lookup trims spaces and ignores case, so " Loja " matches "loja". The value is
        // everything after the first "=", and a missing key gives "".
        Ambiente.escreve("exportador.conf", "bancosa=loja,matriz\n Loja =base=MYSQL;\n");
        assertEquals("loja,matriz", ma.LeChave("bancosa"));
        assertEquals("base=MYSQL;", ma.LeChave("loja"));
        assertEquals("", ma.LeChave("bancosb"));

        // getValueOf splits on the separator, compares keys ignoring case and spaces, and keeps
        // the text after the first "=". So "BANCO=b=c" gives "b=c", and a missing key or null text
        // gives "".
        assertEquals("127.0.0.1:3306", ms.getValueOf("LOCAL=127.0.0.1:3306; user = root ;BANCO=b=c", "LOCAL", ";"));
        assertEquals("root", ms.getValueOf("LOCAL=127.0.0.1:3306; user = root ;BANCO=b=c", "USER", ";"));
        assertEquals("b=c", ms.getValueOf("LOCAL=127.0.0.1:3306; user = root ;BANCO=b=c", "banco", ";"));
        assertEquals("", ms.getValueOf("LOCAL=x", "PASSWORD", ";"));
        assertEquals("", ms.getValueOf(null, "PASSWORD", ";"));

        Ambiente.escreve("sistema.ini", "[SERVIDOR]\nServidor=srv\nBanco=matriz\n[TERMINAL]\nBanco = comandas\n");
        // LerArquivo joins the file's lines with ";".
        assertEquals("[SERVIDOR];Servidor=srv;Banco=matriz;[TERMINAL];Banco = comandas", ma.LerArquivo("sistema.ini"));
        // Sections and keys are matched ignoring case. A key looked up in the wrong section, or in
        // a missing file, gives "".
        assertEquals("comandas", new IniFiles("sistema.ini").getString("terminal", "banco"));
        assertEquals("", new IniFiles("sistema.ini").getString("TERMINAL", "Servidor"));
        assertEquals("", new IniFiles("nao_existe.ini").getString("TERMINAL", "Banco"));
        // lerArquivoIni finds the key without naming a section.
        assertEquals("srv", ma.lerArquivoIni("sistema.ini", "Servidor"));
        assertEquals("", ma.lerArquivoIni("sistema.ini", "Porta"));
    }

    @Test
    public void literaisSql() {
        // null becomes the unquoted word null, and a quote inside the text is doubled.
        assertEquals("null", ms.pSql(null));
        assertEquals("'d''Avila'", ms.pSql(ms.removeCaracterEspecial("d'Ávila")));
        assertEquals("Joao Conceicao", ms.removeCaracterEspecial("João Conceição"));
        assertNull(ms.removeCaracterEspecial(null));
    }

    @Test
    public void logsDiariosELimpeza() throws Exception {
        // Today's date in the same yyyy-MM-dd form as the log file names.
        String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        new File("log").mkdirs();
        File antigo = new File("log/cadastro2020-01-31.txt");
        File outro = new File("log/clientelog2020-01-31.txt");
        antigo.createNewFile();
        outro.createNewFile();
        File deHoje = new File("log/Cadastro" + hoje + ".txt");
        // Removed first so that the log holds only the two lines written below.
        deHoje.delete();
        ma.setArquivoLog("Cadastro");
        ma.ArquivoLog("", "primeira");
        ma.ArquivoLog("", "segunda");
        assertEquals(2, Files.readAllLines(deHoje.toPath()).size());
        // Each ArquivoLog call appends one line ending with a space and its text.
        assertTrue(Files.readAllLines(deHoje.toPath()).get(1).endsWith(" segunda"));

        // Deletes older logs whose name before the date equals the given name, ignoring case, and
        // keeps today's. So "cliente" leaves clientelog2020-01-31.txt, while "clientelog" removes
        // it.
        ma.deletaLog("cadastro");
        assertFalse(antigo.exists());
        assertTrue(deHoje.exists());
        assertTrue(outro.exists());
        ma.deletaLog("cliente");
        assertTrue(outro.exists());
        ma.deletaLog("clientelog");
        assertFalse(outro.exists());
    }
}
