package engine;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import teste.Ambiente;

/** Each metodo of an SQL pair, from the shop's MYSQL base "loja" to the cloud base. */
public class MetodosTest {

    static final String[] SIMPLES = {"rep", "repsoinsert", "repsoupdate", "repseminsert"};
    static final String[] COMPOSTOS = {"repseminsertduploindice", "repcomposto", "repduploindice"};

    @BeforeClass
    public static void replica() throws Exception {
        Ambiente.prepara();
        Ambiente.escreve("exportador.conf", "bancosa=loja\nbancosb=ommini\nommini=base=NUVEM;\nloja=base=MYSQL;\n"
                + "MYSQL=LOCAL=127.0.0.1:3306;USER=root;PASSWORD=;BANCO=" + Ambiente.LOJA + ";\nservidor=base=LINCE;\n");
        String[] origem = new String[4 * 8];
        String[] destino = new String[4 * 8];
        int k = 0;
        try (Connection a = Ambiente.loja(); Connection b = Ambiente.nuvem()) {
            for (String metodo : SIMPLES) {
                String tabela = "t_" + metodo;
                for (Connection c : new Connection[]{a, b}) {
                    Ambiente.exec(c, "DROP TABLE IF EXISTS " + tabela, "CREATE TABLE " + tabela + " (id int primary key, nome varchar(20), vezes int default 0)",
                            "CREATE TRIGGER " + tabela + "_vezes BEFORE UPDATE ON " + tabela + " FOR EACH ROW SET NEW.vezes = OLD.vezes + 1");
                }
                Ambiente.exec(a, "INSERT INTO " + tabela + " (id, nome) VALUES (1,'a'),(2,'b-novo'),(3,'c')");
                Ambiente.exec(b, "INSERT INTO " + tabela + " (id, nome) VALUES (1,'a'),(2,'b-velho'),(4,'d')");
                System.arraycopy(new String[]{metodo, tabela, metodo, "SELECT id, nome FROM " + tabela}, 0, origem, k, 4);
                System.arraycopy(origem, k, destino, k, 4);
                k += 4;
            }
            for (String metodo : COMPOSTOS) {
                String tabela = "t_" + metodo;
                for (Connection c : new Connection[]{a, b}) {
                    Ambiente.exec(c, "DROP TABLE IF EXISTS " + tabela, "CREATE TABLE " + tabela
                            + " (id int, seq int, nome varchar(20), vezes int default 0, primary key (id, seq))",
                            "CREATE TRIGGER " + tabela + "_vezes BEFORE UPDATE ON " + tabela + " FOR EACH ROW SET NEW.vezes = OLD.vezes + 1");
                }
                Ambiente.exec(a, "INSERT INTO " + tabela + " (id, seq, nome) VALUES (1,1,'p'),(1,2,'q-novo'),(2,1,'r')");
                Ambiente.exec(b, "INSERT INTO " + tabela + " (id, seq, nome) VALUES (1,2,'q-velho'),(3,1,'s')");
                System.arraycopy(new String[]{metodo, tabela, metodo, "SELECT id, seq, nome FROM " + tabela + " ORDER BY id, seq"}, 0, origem, k, 4);
                System.arraycopy(origem, k, destino, k, 4);
                k += 4;
            }
            for (Connection c : new Connection[]{a, b}) {
                Ambiente.exec(c, "DROP TABLE IF EXISTS t_sync", "CREATE TABLE t_sync (id int primary key, dt datetime, nome varchar(20))");
            }
            Ambiente.exec(a, "INSERT INTO t_sync VALUES (1,'2026-02-01','a-novo'),(2,'2026-01-01','b-velho'),(3,'2026-01-01','c')");
            Ambiente.exec(b, "INSERT INTO t_sync VALUES (1,'2026-01-01','a-velho'),(2,'2026-02-01','b-novo'),(4,'2026-01-01','d')");
            System.arraycopy(new String[]{"sync", "t_sync", "sync", "SELECT id, dt, nome FROM t_sync"}, 0, origem, k, 4);
            System.arraycopy(origem, k, destino, k, 4);
        }
        Synchronizer sync = Ambiente.sincroniza("sqlmetodos.conf", "metodos",
                Ambiente.sqls("MYSQL", "origem", origem), Ambiente.sqls("NUVEM", "destino", destino));
        new Replicator().replicate(sync.ga);
    }

    static void confere(String tabela, String colunas, String... esperado) throws Exception {
        try (Connection b = Ambiente.nuvem()) {
            assertEquals(tabela, Arrays.asList(esperado), Ambiente.linhas(b, "SELECT " + colunas + " FROM " + tabela + " ORDER BY 1, 2"));
        }
    }

    @Test
    public void insereEAtualiza() throws Exception {
        confere("t_rep", "id, nome, vezes", "1|a|0", "2|b-novo|1", "3|c|0", "4|d|0");
        try (Connection a = Ambiente.loja()) {
            assertEquals(Arrays.asList("1|a|0", "2|b-novo|0", "3|c|0"), Ambiente.linhas(a, "SELECT id, nome, vezes FROM t_rep ORDER BY id"));
        }
    }

    @Test
    public void soInsereOuSoAtualiza() throws Exception {
        confere("t_repsoinsert", "id, nome, vezes", "1|a|0", "2|b-velho|0", "3|c|0", "4|d|0");
        confere("t_repsoupdate", "id, nome, vezes", "1|a|0", "2|b-novo|1", "4|d|0");
        confere("t_repseminsert", "id, nome, vezes", "1|a|0", "2|b-novo|1", "4|d|0");
    }

    @Test
    public void chavesDeDuasColunas() throws Exception {
        confere("t_repseminsertduploindice", "id, seq, nome, vezes", "1|2|q-novo|1", "3|1|s|0");
        confere("t_repcomposto", "id, seq, nome, vezes", "1|2|q-novo|1", "2|1|r|0", "3|1|s|0");
        confere("t_repduploindice", "id, seq, nome, vezes", "1|1|p|0", "1|2|q-novo|1", "2|1|r|0", "3|1|s|0");
    }

    @Test
    public void sincronizaPelaDataMaisNova() throws Exception {
        confere("t_sync", "id, nome", "1|a-novo", "2|b-novo", "3|c", "4|d");
        try (Connection a = Ambiente.loja()) {
            assertEquals(Arrays.asList("1|a-novo", "2|b-novo", "3|c", "4|d"), Ambiente.linhas(a, "SELECT id, nome FROM t_sync ORDER BY id"));
        }
    }
}
