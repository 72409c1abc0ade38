/*
 * Checks SqlCommandDao and Synchronizer with SQL lists written into the work folder and into its
 * gestao copy. The tests cover lookup by type and side, fetching a missing list from gestao, and
 * replacing a stale local list.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import engine.Synchronizer;
import engine.Updater;
import exportador.Main;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import teste.Ambiente;
import util.GerenciaConf;

public class SqlCommandDaoTest {

    /**
     * The list holds two blocks. LINCE origem has items b and a, in that file order. NUVEM destino
     * has item a.
     */
    static final String LISTA = "[" + Ambiente.sqls("LINCE", "origem", "b", "B", "rep", "SELECT 2", "a", "A", "rep", "SELECT 1") + ","
            + Ambiente.sqls("NUVEM", "destino", "a", "a", "rep", "SELECT 3") + "]";

    @Test
    public void listaLocalOuDoServidor() throws Exception {
        Ambiente.prepara();
        GerenciaConf ga = new GerenciaConf();
        ga.setArquivoConf("sqllocal.conf");
        Ambiente.escreve("sqllocal.conf", LISTA);
        SqlCommandDao sqls = new SqlCommandDao(ga);
        // The type is matched ignoring case ("lince"), and the map yields a before b, while
        // getTables keeps the file order, b then a. A side with no block gives an empty map.
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(sqls.getSqlToMap("lince", "origem").keySet()));
        assertEquals("SELECT 3", sqls.getSqlToMap("NUVEM", "destino").get("a").get("sql"));
        assertTrue(sqls.getSqlToMap("NUVEM", "origem").isEmpty());
        assertEquals(Arrays.asList("b", "a"), SqlCommandDao.getTables("LINCE", "origem", ga));

        // With no local sqlremoto.conf, the list is expected to come from gestao/sqlremoto.conf.
        new File("sqlremoto.conf").delete();
        Ambiente.escreve("gestao/sqlremoto.conf", LISTA);
        ga.setArquivoConf("sqlremoto.conf");
        assertEquals("SELECT 1", new SqlCommandDao(ga).getSqlToMap("LINCE", "origem").get("a").get("sql"));
    }

    @Test
    public void copiaDoServidorSubstituiALocalMaisVelha() throws Exception {
        Ambiente.prepara();
        Ambiente.escreve("gestao/sqlnovo.conf", "[1]");
        Ambiente.escreve("sqlnovo.conf", "[0]");
        // The local copy is backdated by one hour (3600000 ms), so the gestao copy "[1]" replaces
        // it. A freshly written "[2]" is then kept.
        new File("sqlnovo.conf").setLastModified(System.currentTimeMillis() - 3600000);
        new Synchronizer("sqlnovo.conf", "teste");
        assertEquals("[1]", Files.readString(new File("sqlnovo.conf").toPath()));
        Ambiente.escreve("sqlnovo.conf", "[2]");
        new Synchronizer("sqlnovo.conf", "teste");
        assertEquals("[2]", Files.readString(new File("sqlnovo.conf").toPath()));
        // the other processes' Synchronizers set ARQUIVO_CONF too: the copy still goes where it was asked to
        new File("sqlnovo.conf").setLastModified(System.currentTimeMillis() - 3600000);
        new File("sqloutro.conf").delete();
        // ARQUIVO_CONF points elsewhere to show that getFile writes to the file named in the call,
        // not to the shared static name.
        Synchronizer.ARQUIVO_CONF = "sqloutro.conf";
        new Updater().getFile(Main.HOST_SERVER_API + "/gestao/configsql/v152/sqlnovo.conf", "sqlnovo.conf");
        assertEquals("[1]", Files.readString(new File("sqlnovo.conf").toPath()));
        assertFalse(new File("sqloutro.conf").exists());
    }
}
