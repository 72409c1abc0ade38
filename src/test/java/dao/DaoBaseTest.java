/*
 * Checks DaoBase against the test environment from Ambiente. The tests cover the activation key,
 * connection parameters per database type, scripts and queries, closing of connections, lookups
 * through the management server, and the Lince INI file. Most tests rewrite exportador.conf, and
 * several restore the environment in a finally block so that later tests see the default setup.
 */
package dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.Synchronizer;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import teste.Ambiente;

public class DaoBaseTest {

    @Before
    public void prepara() throws Exception {
        Ambiente.prepara();
    }

    @Test
    public void chaveAtivacaoComESemIdentificacao() throws Exception {
        // The key is expected to equal Ambiente.CHAVE with no identificacao column, and also while
        // that column exists but is still null. Only a value set in the column, here 42, replaces
        // it.
        assertEquals(Ambiente.CHAVE, new DaoBase().getChaveAtivacao());
        try (Connection c = Ambiente.lince()) {
            Ambiente.exec(c, "ALTER TABLE reg_sis ADD COLUMN identificacao int");
            try {
                assertEquals(Ambiente.CHAVE, new DaoBase().getChaveAtivacao());
                Ambiente.exec(c, "UPDATE reg_sis SET identificacao = 42");
                assertEquals("42", new DaoBase().getChaveAtivacao());
            } finally {
                // Dropping the column in finally keeps reg_sis unchanged for the other tests, even
                // after a failed assertion.
                Ambiente.exec(c, "ALTER TABLE reg_sis DROP COLUMN identificacao");
            }
        }
    }

    @Test
    public void parametrosPorTipoDeBanco() throws Exception {
        // A base line names a type after "base=", and a type line such as MYSQL holds LOCAL, USER,
        // PASSWORD and BANCO. The plus base carries LOCAL and PASSWORD inline, and the test
        // expects user "sa" and base "PLUSECF" to be filled in for it. The sat base takes its
        // values from the conexaosat line.
        Ambiente.escreve("exportador.conf", "loja=base=mysql;\nMYSQL=LOCAL=127.0.0.1:3306;USER=root;PASSWORD=s;BANCO=b;\n"
                + "sat=base=SAT;\nconexaosat=LOCAL=10.0.0.1;BANCO=sat;\nplus=base=PLUSECF;LOCAL=host2;PASSWORD=p;\n"
                + "outra=base=ORACLE;\nservidor=base=LINCE;\n");
        DaoBase dao = new DaoBase();
        assertEquals(mapa("127.0.0.1:3306", "root", "s", "b"), dao.getParams("loja"));
        assertEquals(mapa("10.0.0.1", "admin", "CHANGE_ME_SAT_PASSWORD", "sat"), dao.getParams("sat"));
        assertEquals(mapa("host2", "sa", "p", "PLUSECF"), dao.getParams("plus"));
        assertEquals(mapa("127.0.0.1", "postgres", "", Ambiente.LINCE), dao.getParams("servidor"));
        assertEquals(mapa("127.0.0.1", "postgres", "", Ambiente.LINCE), dao.getParamsLinceMatriz("servidor"));
        // ORACLE is not in the supported list, so its id is -1 and asking for its parameters fails
        // with "Banco não Suportado.". getParamsLinceMatriz also refuses the MYSQL base "loja".
        assertEquals(-1, dao.getIdBase("outra"));
        Ambiente.falha(() -> dao.getParams("outra"), "Banco não Suportado.");
        Ambiente.falha(() -> dao.getParamsLinceMatriz("loja"), "Banco não Suportado.");
    }

    @Test
    public void scriptEConsultas() throws Exception {
        DaoBase dao = new DaoBase();
        Map params = dao.getParams("loja");
        // The script is expected to split on "GO" in any letter case, both "go" inside a line and
        // "GO" after a newline. Here it runs three statements.
        dao.executarScript("DROP TABLE IF EXISTS s go CREATE TABLE s (id int, nome varchar(20))\nGO INSERT INTO s VALUES (1,'João'),(2,NULL)",
                "GO", "loja", params);
        HashMap dados = dao.getDataToMap("SELECT id, nome FROM s", "loja", params);
        assertEquals("id,nome", dao.getColumnsNameDestino());
        assertEquals(2, dados.size());
        // Rows are keyed by their first column written as a SQL literal ("'1'"), and index 1 is
        // nome. Accents are removed ("João" becomes "'Joao'") and NULL becomes the text "null".
        assertEquals("'Joao'", ((Map) dados.get("'1'")).get(1));
        assertEquals("null", ((Map) dados.get("'2'")).get(1));
        // getDataToResultSet runs on the statement installed by setStm, so setStm must be called
        // first.
        dao.setStm(dao.openConnection("loja"));
        ResultSet rs = dao.getDataToResultSet("SELECT COUNT(*) FROM s");
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
    }

    @Test
    public void fechaAConexaoComOBanco() throws Exception {
        // a database that no other test opens, so that only these connections count
        Ambiente.escreve("exportador.conf", "sistema=base=MYSQL;\nMYSQL=LOCAL=127.0.0.1:3306;USER=root;PASSWORD=;BANCO=mysql;\n");
        DaoBase dao = new DaoBase();
        try (Connection c = Ambiente.loja()) {
            for (int k = 0; k < 3; k++) {
                assertTrue(dao.testeConection("sistema"));
                dao.getDataToMap("SELECT 1", "sistema", dao.getParams("sistema"));
            }
            String conta = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE DB = 'mysql'";
            // This polls up to 20 times, 100 ms apart, giving closed sessions about 2 seconds to
            // leave PROCESSLIST before the final check that none remain.
            for (int k = 0; k < 20 && !Ambiente.linhas(c, conta).equals(List.of("0")); k++) {
                Thread.sleep(100);
            }
            assertEquals(List.of("0"), Ambiente.linhas(c, conta));
        }
    }

    @Test
    public void parametrosDoServidorDeGestao() throws Exception {
        // A NUVEM base takes its parameters from Synchronizer.STRINGCONEXAODESTINO. A CADASTRO
        // base takes them from the gestao/conexoes.conf entry keyed by the activation key plus
        // "/cadastro".
        Ambiente.escreve("exportador.conf", "ommini=base=NUVEM;\ncad=base=CADASTRO;\nservidor=base=LINCE;\n");
        Ambiente.escreve("gestao/conexoes.conf", Ambiente.CHAVE + "/cadastro=HOST=h:3306;USER=u;BANCO=x_y_1;PASSWORD=p\n");
        String destino = Synchronizer.STRINGCONEXAODESTINO;
        DaoBase dao = new DaoBase();
        try {
            assertEquals(mapa("h:3306", "u", "p", "x_y_1"), dao.getParams("cad"));
            Synchronizer.STRINGCONEXAODESTINO = "HOST=n;USER=r;BANCO=a_b_2;PASSWORD=";
            assertEquals(mapa("n", "r", "", "a_b_2"), dao.getParams("ommini"));
            // The value "F", and likewise an emptied conexoes.conf, must make the lookups fail
            // with "Envio desabilitado.". The finally block restores the static field and the
            // environment.
            Synchronizer.STRINGCONEXAODESTINO = "F";
            Ambiente.falha(() -> dao.getParams("ommini"), "Envio desabilitado.");
            Ambiente.escreve("gestao/conexoes.conf", "");
            Ambiente.falha(() -> dao.getParams("cad"), "Envio desabilitado.");
        } finally {
            Synchronizer.STRINGCONEXAODESTINO = destino;
            Ambiente.prepara();
        }
    }

    @Test
    public void conexaoPorTipoDeBanco() throws Exception {
        Ambiente.escreve("exportador.conf", "loja=base=MYSQL;\nMYSQL=LOCAL=127.0.0.1:3306;USER=root;PASSWORD=;BANCO=" + Ambiente.LOJA
                + ";\npg=base=POSTGRES;\nPOSTGRES=LOCAL=127.0.0.1;USER=postgres;PASSWORD=;BANCO=" + Ambiente.LINCE
                + ";\nmssql=base=SQL;\nSQL=LOCAL=127.0.0.1;USER=postgres;PASSWORD=;BANCO=" + Ambiente.LINCE
                + ";\nservidor=base=LINCE;\noutra=base=ORACLE;\n");
        DaoBase dao = new DaoBase();
        for (String base : new String[]{"loja", "pg", "mssql", "servidor"}) {
            assertTrue(base, dao.testeConection(base));
        }
        assertEquals(false, dao.testeConection("outra"));
        try (Connection c = dao.abreConnection("mssql")) {
            // The connection opened for the SQL-typed base is expected to report a PostgreSQL URL
            // with "?stringtype=unspecified" appended.
            assertEquals("jdbc:postgresql://127.0.0.1/" + Ambiente.LINCE + "?stringtype=unspecified", c.getMetaData().getURL());
        }
        try (Connection c = dao.abreConnectionLinceMatriz("servidor")) {
            assertTrue(c.createStatement().executeQuery("SELECT 1").next());
        }
        Ambiente.prepara();
    }

    @Test
    public void parametrosLinceComSecaoTerminalESemDll() throws Exception {
        // DaoBase reads the INI file at user.dir + "\\lince_sys.conf"
        Ambiente.escreve("lince_sys.conf", "[TERMINAL]\nServidor=127.0.0.1\nBanco=MyPafEcf\n");
        Ambiente.escreve("exportador.conf", "servidor=base=LINCE;\n");
        try {
            // With a [TERMINAL] section, the test expects the Banco value to serve as both user
            // and base name, and the host to come from Servidor.
            assertEquals(mapa("127.0.0.1", "MyPafEcf", "CHANGE_ME_MYPAFECF_PASSWORD", "MyPafEcf"),
                    new DaoBase().getParams("servidor"));
            // With conexao.txt moved aside, both lookups must fail with "Falha ao acessar DLL.".
            // The finally block moves the file back.
            new File("conexao.txt").renameTo(new File("conexao.bak"));
            Ambiente.falha(() -> new DaoBase().getParams("servidor"), "Falha ao acessar DLL.");
            Ambiente.falha(() -> new DaoBase().getParamsLinceMatriz("servidor"), "Falha ao acessar DLL.");
        } finally {
            new File("conexao.bak").renameTo(new File("conexao.txt"));
            Ambiente.prepara();
        }
    }

    /**
     * Builds the map that getParams is expected to return, holding only the keys host, user, pass
     * and banco.
     */
    private static Map mapa(String host, String user, String pass, String banco) {
        Map ret = new HashMap();
        ret.put("host", host);
        ret.put("user", user);
        ret.put("pass", pass);
        ret.put("banco", banco);
        return ret;
    }
}
