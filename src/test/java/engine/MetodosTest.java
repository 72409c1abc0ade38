/*
 * Replicates one table per method from the MYSQL base "loja" to the cloud. Every table is built
 * and replicated once in replica(), before any test, so each test only reads the result. A trigger
 * counts the updates of each row, which shows whether a method touched a row or left it alone.
 */
package engine;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import teste.Ambiente;

/** Each metodo of an SQL pair, from the shop's MYSQL base "loja" to the cloud base. */
public class MetodosTest {

    /**
     * These tables have a single-column key.
     */
    static final String[] SIMPLES = {"rep", "repsoinsert", "repsoupdate", "repseminsert"};
    /**
     * These tables have a two-column key (id, seq).
     */
    static final String[] COMPOSTOS = {"repseminsertduploindice", "repcomposto", "repduploindice"};

    @BeforeClass
    public static void replica() throws Exception {
        Ambiente.prepara();
        Ambiente.escreve("exportador.conf", "bancosa=loja\nbancosb=ommini\nommini=base=NUVEM;\nloja=base=MYSQL;\n"
                + "MYSQL=LOCAL=127.0.0.1:3306;USER=root;PASSWORD=;BANCO=" + Ambiente.LOJA + ";\nservidor=base=LINCE;\n");
        List<String> itens = new ArrayList<>();
        try (Connection a = Ambiente.loja(); Connection b = Ambiente.nuvem()) {
            for (String metodo : SIMPLES) {
                itens.addAll(tabela(a, b, metodo, "id int primary key, nome varchar(20)", "id, nome",
                        "(1,'a'),(2,'b-novo'),(3,'c')", "(1,'a'),(2,'b-velho'),(4,'d')"));
            }
            for (String metodo : COMPOSTOS) {
                itens.addAll(tabela(a, b, metodo, "id int, seq int, nome varchar(20), primary key (id, seq)", "id, seq, nome",
                        "(1,1,'p'),(1,2,'q-novo'),(2,1,'r')", "(1,2,'q-velho'),(3,1,'s')"));
            }
            // For sync, row 1 is newer at the source and row 2 newer in the cloud. This lets the
            // check see which side wins.
            itens.addAll(tabela(a, b, "sync", "id int primary key, dt datetime, nome varchar(20)", "id, dt, nome",
                    "(1,'2026-02-01','a-novo'),(2,'2026-01-01','b-velho'),(3,'2026-01-01','c')",
                    "(1,'2026-01-01','a-velho'),(2,'2026-02-01','b-novo'),(4,'2026-01-01','d')"));
        }
        String[] pares = itens.toArray(new String[0]);
        Synchronizer sync = Ambiente.sincroniza("sqlmetodos.conf", "metodos",
                Ambiente.sqls("MYSQL", "origem", pares), Ambiente.sqls("NUVEM", "destino", pares));
        // A single run covers all the tables, so a failure in one method can show up in several
        // tests.
        new Replicator().replicate(sync.ga);
    }

    /**
     * Creates t_METODO on both sides, with a column counting each row's updates, and returns its SQL pair's item.
     */
    static List<String> tabela(Connection a, Connection b, String metodo, String definicao, String colunas,
            String linhasA, String linhasB) throws Exception {
        String tabela = "t_" + metodo;
        for (Connection c : new Connection[]{a, b}) {
            // The BEFORE UPDATE trigger raises vezes on every update, so vezes 0 means the row was
            // never updated.
            Ambiente.exec(c, "DROP TABLE IF EXISTS " + tabela, "CREATE TABLE " + tabela + " (" + definicao + ", vezes int default 0)",
                    "CREATE TRIGGER " + tabela + "_vezes BEFORE UPDATE ON " + tabela + " FOR EACH ROW SET NEW.vezes = OLD.vezes + 1");
        }
        Ambiente.exec(a, "INSERT INTO " + tabela + " (" + colunas + ") VALUES " + linhasA);
        Ambiente.exec(b, "INSERT INTO " + tabela + " (" + colunas + ") VALUES " + linhasB);
        // The item holds four strings in order: item name, table, method and the SELECT. The
        // SELECT orders by the first two columns.
        return Arrays.asList(metodo, tabela, metodo, "SELECT " + colunas + " FROM " + tabela + " ORDER BY 1, 2");
    }

    static void confere(String tabela, String colunas, String... esperado) throws Exception {
        try (Connection b = Ambiente.nuvem()) {
            // Rows come back joined by "|" and ordered by the first two columns, which is the form
            // used by the expected strings.
            assertEquals(tabela, Arrays.asList(esperado), Ambiente.linhas(b, "SELECT " + colunas + " FROM " + tabela + " ORDER BY 1, 2"));
        }
    }

    @Test
    public void insereEAtualiza() throws Exception {
        // rep inserts 3, updates the changed row 2 once and leaves the equal row 1 untouched. Row
        // 4, which exists only in the cloud, stays. The source table keeps vezes 0 everywhere.
        confere("t_rep", "id, nome, vezes", "1|a|0", "2|b-novo|1", "3|c|0", "4|d|0");
        try (Connection a = Ambiente.loja()) {
            assertEquals(Arrays.asList("1|a|0", "2|b-novo|0", "3|c|0"), Ambiente.linhas(a, "SELECT id, nome, vezes FROM t_rep ORDER BY id"));
        }
    }

    @Test
    public void soInsereOuSoAtualiza() throws Exception {
        // repsoinsert only adds 3 and leaves b-velho alone. repsoupdate and repseminsert update 2
        // without adding 3.
        confere("t_repsoinsert", "id, nome, vezes", "1|a|0", "2|b-velho|0", "3|c|0", "4|d|0");
        confere("t_repsoupdate", "id, nome, vezes", "1|a|0", "2|b-novo|1", "4|d|0");
        confere("t_repseminsert", "id, nome, vezes", "1|a|0", "2|b-novo|1", "4|d|0");
    }

    @Test
    public void chavesDeDuasColunas() throws Exception {
        // repseminsertduploindice only updates (1,2). repcomposto adds (2,1) but not (1,1), whose
        // id 1 already has a row, while repduploindice adds both.
        confere("t_repseminsertduploindice", "id, seq, nome, vezes", "1|2|q-novo|1", "3|1|s|0");
        confere("t_repcomposto", "id, seq, nome, vezes", "1|2|q-novo|1", "2|1|r|0", "3|1|s|0");
        confere("t_repduploindice", "id, seq, nome, vezes", "1|1|p|0", "1|2|q-novo|1", "2|1|r|0", "3|1|s|0");
    }

    @Test
    public void sincronizaPelaDataMaisNova() throws Exception {
        // The newer date wins in each direction. Row 1 goes to the cloud, and row 2 comes back to
        // loja along with 4, which existed only in the cloud.
        confere("t_sync", "id, nome", "1|a-novo", "2|b-novo", "3|c", "4|d");
        try (Connection a = Ambiente.loja()) {
            assertEquals(Arrays.asList("1|a-novo", "2|b-novo", "3|c", "4|d"), Ambiente.linhas(a, "SELECT id, nome FROM t_sync ORDER BY id"));
        }
    }
}
