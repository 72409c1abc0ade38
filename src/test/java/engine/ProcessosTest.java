/*
 * Runs the SQL lists of the processes between the Lince base and the cloud base, mostly inside the
 * test JVM. Before each test, the shared tables are recreated on both sides. Lince uses COD_
 * column names where the cloud uses ID_ names, so each pair of SELECTs maps columns by position.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import exportador.Main;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import teste.Ambiente;

/** The SQL lists of the three processes, between the Lince base and the cloud base. */
public class ProcessosTest {

    /**
     * These are the cloud's client columns. For the Lince table, four of them are renamed
     * (COD_CLI, COD_LOJA, COD_TITULAR, DATA_NASCIMENTO), and the cloud adds FLG_ALTERADO_DELIVERY.
     */
    static final String CLIENTE = "ID_CLIENTE int primary key, ID_LOJA int, ID_TITULAR int, CODIGO_BARRAS varchar(20),"
            + " DIA_VENCIMENTO int, NOME varchar(60), ENDERECO varchar(60), BAIRRO varchar(30), CIDADE varchar(30),"
            + " CEP varchar(9), TELEFONE varchar(13), UF char(2), PONTO_REFERENCIA varchar(30), CELULAR varchar(13),"
            + " EMAIL varchar(40), CNPJ_CPF varchar(14), FLG_SEXO char(1), FLG_TIPO_PESSOA char(1), DT_NASCIMENTO date,"
            + " NUMERO varchar(10), COD_CIDADE int, COD_UF int, CHK_ATIVO char(1), ID_VERSAO int";
    Connection lince;
    Connection nuvem;

    @Before
    public void tabelas() throws Exception {
        Ambiente.prepara();
        lince = Ambiente.lince();
        nuvem = Ambiente.nuvem();
        for (Connection c : new Connection[]{lince, nuvem}) {
            // cmd_nota has the same layout on both sides. The other tables differ in column names.
            Ambiente.exec(c, "DROP TABLE IF EXISTS cliente", "DROP TABLE IF EXISTS produto", "DROP TABLE IF EXISTS cmd_pedido",
                    "DROP TABLE IF EXISTS cmd_nota", "CREATE TABLE cmd_nota (documento int primary key, status varchar(10))");
        }
        Ambiente.exec(lince, "CREATE TABLE cliente (" + CLIENTE.replace("ID_CLIENTE", "COD_CLI").replace("ID_LOJA", "COD_LOJA")
                .replace("ID_TITULAR", "COD_TITULAR").replace("DT_NASCIMENTO", "DATA_NASCIMENTO") + ")",
                "CREATE TABLE produto (cod_prod int primary key, descricao varchar(20), id_versao int)",
                "CREATE TABLE cmd_pedido (documento int, item int, cod_cli int, valor numeric(10,2), primary key (documento, item))");
        Ambiente.exec(nuvem, "CREATE TABLE cliente (" + CLIENTE + ", FLG_ALTERADO_DELIVERY char(1))",
                "CREATE TABLE produto (id_produto int primary key, descricao varchar(20), id_versao int)",
                "CREATE TABLE cmd_pedido (ID_PEDIDO int, ITEM int, ID_CLIENTE int, VALOR decimal(10,2), primary key (ID_PEDIDO, ITEM))");
    }

    @Test
    public void cadastrosPelaVersaoDaNuvem() throws Exception {
        Ambiente.exec(lince, "INSERT INTO cliente (cod_cli, nome, id_versao) VALUES (1,'Ana',5),(2,'Bia',6),(3,'Caio Novo',7)",
                "INSERT INTO produto VALUES (10,'Cafe velho',3),(11,'Pao',4),(12,'Leite',5)");
        Ambiente.exec(nuvem, "INSERT INTO cliente (ID_CLIENTE, NOME, ID_VERSAO) VALUES (1,'Ana Nuvem',5),(3,'Caio',4)",
                "INSERT INTO produto VALUES (10,'Cafe',3)");
        Synchronizer sync = Ambiente.sincroniza("sqlcadastros.conf", "Cadastro",
                Ambiente.sqls("LINCE", "origem", "cliente", "CLIENTE", "rep", "SELECT COD_CLI, NOME, ID_VERSAO FROM CLIENTE WHERE ID_VERSAO > ? ORDER BY ID_VERSAO",
                        "produto", "PRODUTO", "rep", "SELECT P.COD_PROD, P.DESCRICAO, P.ID_VERSAO FROM PRODUTO P"),
                Ambiente.sqls("NUVEM", "destino", "cliente", "cliente", "rep", "SELECT ID_CLIENTE, NOME, ID_VERSAO FROM cliente",
                        "produto", "produto", "rep", "SELECT ID_PRODUTO, DESCRICAO, ID_VERSAO FROM produto"));
        new Replicator().replicate(sync.ga);
        // The cloud's highest client version is 5. Only rows 2 (version 6) and 3 (version 7)
        // arrive, so row 1 keeps "Ana Nuvem". Product 10 keeps "Cafe" although the source has
        // "Cafe velho" with the same version 3.
        assertEquals(Arrays.asList("1|Ana Nuvem|5", "2|Bia|6", "3|Caio Novo|7"), Ambiente.linhas(nuvem, "SELECT ID_CLIENTE, NOME, ID_VERSAO FROM cliente ORDER BY 1"));
        assertEquals(Arrays.asList("10|Cafe|3", "11|Pao|4", "12|Leite|5"), Ambiente.linhas(nuvem, "SELECT * FROM produto ORDER BY 1"));
        String hoje = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The log name is the process name given to sincroniza followed by the day. That matches
        // the pattern ManipularArquivo.ArquivoLog writes to under log.
        assertTrue(Files.readString(new File("log/Cadastro" + hoje + ".txt").toPath()).contains("Finalizado processo de envio."));
    }

    @Test
    public void rotinasSeguemEmLacoQuandoOSynchronizerTerminaAntes() throws Exception {
        // without a system tray each Synchronizer ends at once, often before the process waits for it
        Process rotinas = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "-Djava.awt.headless=true",
                "-Djna.library.path=" + System.getProperty("jna.library.path"), "teste.Rotinas", Main.HOST_SERVER_API, "6")
                .redirectErrorStream(true).redirectOutput(new File("rotinas.txt")).start();
        // The child must finish within 60 seconds. Its output must report a count of Synchronizers
        // that is not 0.
        assertTrue(rotinas.waitFor(60, TimeUnit.SECONDS));
        String saida = Files.readString(new File("rotinas.txt").toPath());
        assertTrue(saida, saida.contains("Synchronizers: ") && !saida.contains("Synchronizers: 0"));
    }

    @Test
    public void clientesAlteradosNaNuvem() throws Exception {
        Ambiente.exec(lince, "INSERT INTO cliente (cod_cli, nome) VALUES (1,'Ana'),(2,'Beatriz'),(3,'Caio')");
        Ambiente.exec(nuvem, "INSERT INTO cliente (ID_CLIENTE, NOME, FLG_ALTERADO_DELIVERY) VALUES (1,'Ana Maria','T'),(2,'Bia','F')");
        Synchronizer sync = Ambiente.sincroniza("sqlcliente.conf", "cliente",
                Ambiente.sqls("NUVEM", "origem", "alterado", "cliente", "repseminsert", "SELECT ID_CLIENTE, NOME FROM cliente WHERE FLG_ALTERADO_DELIVERY = 'T'"),
                Ambiente.sqls("LINCE", "destino", "alterado", "CLIENTE", "repseminsert", "SELECT COD_CLI, NOME FROM CLIENTE "));
        new Replicator().replicate(sync.ga);
        assertEquals(Arrays.asList("1|Ana Maria", "2|Beatriz", "3|Caio"), Ambiente.linhas(lince, "SELECT cod_cli, nome FROM cliente ORDER BY 1"));
    }

    @Test
    public void pedidosDaNuvemComClienteEmOrdemInversaDepoisRotinas() throws Exception {
        Ambiente.exec(lince, "INSERT INTO cliente (cod_cli, nome) VALUES (1,'Ana')", "INSERT INTO cmd_pedido VALUES (101,1,1,15.00)");
        Ambiente.exec(nuvem, "INSERT INTO cliente (ID_CLIENTE, ID_LOJA, ID_TITULAR, DIA_VENCIMENTO, NOME, CIDADE, FLG_TIPO_PESSOA, DT_NASCIMENTO, COD_CIDADE)"
                + " VALUES (1,1,0,NULL,'Ana',NULL,'F',NULL,NULL),(5,1,0,10,'Eva d''Avila','Recife','F','1990-03-15',2611)",
                "INSERT INTO cmd_pedido VALUES (100,1,5,10.50),(101,1,1,20.00)");
        String pedidos = "SELECT DOCUMENTO, ITEM, COD_CLI, VALOR FROM CMD_PEDIDO ORDER BY 1, 2";
        Synchronizer sync = Ambiente.sincroniza("sqldeliveryprincipal.conf", "deliveryPrincipal",
                Ambiente.sqls("NUVEM", "origem", "pedido", "cmd_pedido", "repcompostocliente", "SELECT ID_PEDIDO, ITEM, ID_CLIENTE, VALOR FROM cmd_pedido"),
                Ambiente.sqls("LINCE", "destino", "pedido", "cmd_pedido", "repcompostocliente", pedidos),
                Ambiente.sqls("LINCE", "origem", "copia", "cmd_pedido", "rep", pedidos),
                Ambiente.sqls("NUVEM", "destino", "copia", "cmd_pedido", "rep", "SELECT ID_PEDIDO, ITEM, ID_CLIENTE, VALOR FROM cmd_pedido"));
        new Replicator().replicate(sync.ga);
        // Order 100 is added, and 101 is updated from 15.00 to 20.00.
        assertEquals(Arrays.asList("100|1|5|10.50", "101|1|1|20.00"), Ambiente.linhas(lince, pedidos));
        // Customer 5 is expected to be created in Lince from the cloud row. Its apostrophe is
        // dropped ("Eva dAvila"), and its city and birth date are carried over. Customer 1 keeps
        // its null fields.
        assertEquals(Arrays.asList("1|Ana|null|null", "5|Eva dAvila|Recife|1990-03-15"),
                Ambiente.linhas(lince, "SELECT cod_cli, nome, cidade, data_nascimento FROM cliente ORDER BY 1"));

        Ambiente.exec(lince, "INSERT INTO cmd_nota VALUES (100,'PRONTO')");
        // A second list, for the routines, sends the new note 100 from Lince to the cloud's
        // cmd_nota.
        sync = Ambiente.sincroniza("sqldeliveryrotinas.conf", "deliveryRotinas",
                Ambiente.sqls("LINCE", "origem", "nota", "cmd_nota", "rep", "SELECT DOCUMENTO, STATUS FROM CMD_NOTA"),
                Ambiente.sqls("NUVEM", "destino", "nota", "cmd_nota", "rep", "SELECT documento, status FROM cmd_nota"));
        new Replicator().replicate(sync.ga);
        assertEquals(Arrays.asList("100|PRONTO"), Ambiente.linhas(nuvem, "SELECT * FROM cmd_nota"));
    }
}
