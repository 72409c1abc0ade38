/*
 * Opens database connections selected by a configuration key, runs scripts and queries on them,
 * and closes them again. getParams or getParamsLinceMatriz builds the host, user, pass and banco
 * entries according to the numeric base id that ConFactory.getBanco derives from the key's base
 * field. The openConnection overloads only return a Statement. Callers such as testeConection,
 * executarScript, getDataToMap and getChaveAtivacao store it with setStm, and closeConnection
 * later closes that shared statement and its connection, so each open must be closed before the
 * next one replaces the field. The column checks instead use their own Connection from
 * abreConnection.
 */
package dao;

import control.ComunicaDll;
import control.ComunicaWebServices;

import engine.Synchronizer;

import exportador.Main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import util.IniFiles;
import util.ManipularArquivo;
import util.ManipularString;

public class DaoBase {

    private StringBuffer buffer = new StringBuffer();
    private StringBuffer bufferInsert = new StringBuffer();
    private StringBuffer bufferUpdate = new StringBuffer();
    private ManipularString ms = new ManipularString();
    private ManipularArquivo ma = new ManipularArquivo();
    /**
     * Every connection opened in this class goes through this object's conexao method; the column
     * checks declare a local variable with the same name that hides it.
     */
    public ConFactory conexao = new ConFactory();
    /**
     * Replaced on each single-argument open by the map getParams or getParamsLinceMatriz returns;
     * clear() empties the previous map first, which also affects anyone still holding it.
     */
    private Map paramsConexao = new HashMap();
    /**
     * Filled, together with paramsConexaoB, only by getInfoBase(bancoA, bancoB) in this class and
     * read back through the getters.
     */
    private Map paramsConexaoA = new HashMap();
    private Map paramsConexaoB = new HashMap();

    /**
     * The shared statement that setStm stores and that closeConnection and getDataToResultSet act
     * on; it stays null until the first setStm.
     */
    Statement stm = null;
    private boolean updated = false;
    private PreparedStatement pstm = null;
    /**
     * Set by getDataToMap from the last query's metadata, together with columnsNameDestino, so
     * they describe only the most recent result.
     */
    private int columnsCountDestino = 0;
    private String columnsNameDestino = "";

    /**
     * Returns true only if a connection for banco both opens and closes without an exception. Any
     * failure is logged to the logger and Main.maErro and turned into false rather than thrown.
     * Because it calls setStm, it replaces any statement already held.
     */
    public boolean testeConection(String banco) {
        try {
            ma.ArquivoLog("", "Iniciando teste de conexão com " + banco.toUpperCase() + ".");
            setStm(openConnection(banco));
            closeConnection();
            ma.ArquivoLog("", "Teste passou.");
            return true;
        } catch (Exception ex) {
            Logger.getLogger(DaoBase.class.getName()).log(Level.SEVERE, null,  ex);
            Main.maErro.ArquivoLog("", "Falha na conexão com " + banco.toUpperCase() + " detalhe:" + ex.getMessage());
            return false;
        }
    }

    /**
     * Each map is cleared before the fresh map from getParams takes its place. If getParams fails
     * for bancoB, paramsConexaoA has already been replaced while paramsConexaoB is left empty.
     */
    public void getInfoBase(String bancoA, String bancoB) throws Exception {
        paramsConexaoA.clear();
        paramsConexaoB.clear();
        paramsConexaoA = getParams(bancoA);
        paramsConexaoB = getParams(bancoB);
    }

    public Map getInfoBase(String banco) throws Exception {
        return getParams(banco);
    }

    /**
     * Uses the caller's params instead of calling getParams, so banco only supplies the base id
     * and the date-format decision. The statement is scrollable and updatable, unlike the
     * forward-only one from openConnection(String).
     */
    public Statement openConnection(String banco, Map params) throws Exception {
        Connection conSql = conexao.conexao(getIdBase(banco), params);
        conSql.setAutoCommit(true);
        Statement cmdSql = conSql.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        String tipoBanco = ms.getValueOf(ma.LeChave(banco), "base", ";").toUpperCase();
        // Only for the base types SQL, LINCE and PLUSECF, compared upper-cased, this session is
        // switched to read date literals in year-month-day order; other types keep the server
        // default.
        if (tipoBanco.equals("SQL") || tipoBanco.equals("LINCE") || tipoBanco.equals("PLUSECF")) {
            cmdSql.executeUpdate("SET DATEFORMAT YMD");
        }
        getMa().ArquivoLog("", "Conectado a " + banco.toUpperCase() + ".");
        return cmdSql;
    }

    /**
     * Extracts the base field, delimited by ';', from the text ma.LeChave returns for banco;
     * getIdBase, getParams and the open methods all derive the base type the same way.
     */
    public String getBase(String banco) throws FileNotFoundException, IOException, Exception {
        return ms.getValueOf(ma.LeChave(banco), "base", ";");
    }

    /**
     * This numeric id is passed to conexao.conexao and is what getParams matches against 0 to 7.
     */
    public int getIdBase(String banco) throws FileNotFoundException, IOException, Exception {
        return ConFactory.getBanco(getBase(banco));
    }
    
    /**
     * Returns a bare Connection with auto-commit on and no date-format command. The caller owns it
     * and must close it, as isTabelaCmdItemOK does with try-with-resources.
     */
    public  Connection abreConnection(String banco) throws Exception {
        paramsConexao.clear();
        paramsConexao = getParams(banco);
        Connection conSql = conexao.conexao(getIdBase(banco), paramsConexao);
        conSql.setAutoCommit(true);
       
        return conSql;
    }
        /**
         * Same as abreConnection, but the parameters come from getParamsLinceMatriz, so only a key
         * whose base id is 4 succeeds.
         */
        public  Connection abreConnectionLinceMatriz(String banco) throws Exception {
        paramsConexao.clear();
        paramsConexao = getParamsLinceMatriz(banco);
        Connection conSql = conexao.conexao(getIdBase(banco), paramsConexao);
        conSql.setAutoCommit(true);
       
        return conSql;
    }

    /**
     * Creates a default forward-only, read-only Statement; the other two overloads create
     * scrollable, updatable ones.
     */
    public Statement openConnection(String banco) throws Exception {
        paramsConexao.clear();
        paramsConexao = getParams(banco);
        Connection conSql = conexao.conexao(getIdBase(banco), paramsConexao);
        conSql.setAutoCommit(true);
        Statement cmdSql = conSql.createStatement();
        String tipoBanco = ms.getValueOf(ma.LeChave(banco), "base", ";").toUpperCase();
        if (tipoBanco.equals("SQL") || tipoBanco.equals("LINCE") || tipoBanco.equals("PLUSECF")) {
            cmdSql.executeUpdate("SET DATEFORMAT YMD");
        }
        getMa().ArquivoLog("", "Conectado a " + banco.toUpperCase() + ".");
        return cmdSql;
    }
       /**
        * Whatever the boolean, the parameters come from getParamsLinceMatriz, so only base id 4
        * connects; getChaveAtivacao reaches the servidor key through this path.
        */
       public Statement openConnection(String banco, boolean abrirLinceMatriz) throws Exception {
        paramsConexao.clear();
       
        paramsConexao = getParamsLinceMatriz(banco);
        Connection conSql = conexao.conexao(getIdBase(banco), paramsConexao);
        conSql.setAutoCommit(true);
        Statement cmdSql = conSql.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        String tipoBanco = ms.getValueOf(ma.LeChave(banco), "base", ";").toUpperCase();
        if (tipoBanco.equals("SQL") || tipoBanco.equals("LINCE") || tipoBanco.equals("PLUSECF")) {
            cmdSql.executeUpdate("SET DATEFORMAT YMD");
        }
        getMa().ArquivoLog("", "Conectado a " + banco.toUpperCase() + "-BancoLinceMatriz.");
          return cmdSql;
    }


    /**
     * The connection is fetched before the statement closes, because JDBC throws when
     * getConnection is called on a closed statement. If setStm was never called, getStm() is null
     * and this throws NullPointerException. The log line is written even when the statement was
     * already closed.
     */
    public void closeConnection() throws Exception {
        if (!getStm().isClosed()) {
            Connection conSql = getStm().getConnection();
            getStm().close();
            conSql.close();
        }
        getMa().ArquivoLog("", "Conexão com o banco fechada");
    }

    /**
     * Splits wTexto on wToken, matched case-insensitively, and runs each non-empty piece as a
     * separate update with ';' appended, all on one connection opened with wParams. Example: text
     * "A GO B" with token "GO" runs "A ;" and then " B;". An empty token sends the whole text as
     * one statement. Only exactly empty pieces are skipped, so a piece of spaces is still sent.
     */
    public void executarScript(String wTexto, String wToken, String wBase, Map wParams) throws Exception {
        Statement cmdSql = openConnection(wBase, wParams);
        setStm(cmdSql);
        int count = 0;
        int fimIndex = 0;
        String script = "";
        // replaceAll takes a regex, so this turns each newline character into a space; a statement
        // spread over several lines therefore stays inside one piece.
        wTexto = wTexto.replaceAll("\\n", " ");
        // The loop ends when the last piece has been handled and wTexto is set to null.
        while (wTexto != null) {
            if (wTexto.toUpperCase().indexOf(wToken.toUpperCase()) < 0 || wToken.isEmpty()) {
                fimIndex = wTexto.length();
            } else {
                fimIndex = wTexto.toUpperCase().indexOf(wToken.toUpperCase());
            }
            script = wTexto.substring(0, fimIndex);
            if (!script.equals("")) {
                getMa().ArquivoLog("", "Executando branch " + count);
                getMa().ArquivoLog("", "Script = " + script);
                try {
                    getStm().executeUpdate(script + ";");
                } catch (SQLException ex) {
                    closeConnection();
                    throw ex;
                }
            }
            if (fimIndex == wTexto.length()) {
                wTexto = null;
            } else {
                // Skips past the token, using its own length, so the next piece starts right after
                // it.
                wTexto = wTexto.substring(fimIndex + wToken.length());
            }
            count++;
        }
        closeConnection();
    }

    /**
     * Returns rows keyed by the cleaned value of their first column; each row maps a zero-based
     * Integer column index to a cleaned string or null. Rows that share a first-column value
     * overwrite one another, so the last one wins. The connection is closed before returning, and
     * the map holds only strings, so it stays usable afterwards.
     */
    public HashMap getDataToMap(String sql, String banco, Map params) throws Exception {
        Statement cmdSql = openConnection(banco, params);
        setStm(cmdSql);
        ma.ArquivoLog("", "Iniciado busca de dados.");
        ResultSet rset = getStm().executeQuery(sql);
        Map linha;
        HashMap<String, Map> data = new HashMap();
        ResultSetMetaData rm = rset.getMetaData();
        setColumnsCountDestino(rm.getColumnCount());
        // grava o nome das colunas
        String columns = "";
        // Collects the column names for getColumnsNameDestino, e.g. ID,NOME. The substring drops
        // the trailing comma.
        for (int k = 1; k < getColumnsCountDestino() + 1; k++) {
            columns += rm.getColumnName(k) + ",";
        }
        setColumnsNameDestino(columns.substring(0, columns.length() - 1));
        // Carrega linha
        while (rset.next()) {
            linha = new HashMap();
            String chave = "";
            for (int i = 1; i <= getColumnsCountDestino(); i++) {
                String value = "";
                // Column 1 becomes both the row key and entry 0. Unlike the other columns, its
                // newlines are not replaced with spaces.
                if (i == 1) {
                    chave = ms.pSql(ms.removeCaracterEspecial(rset.getString(i)));
                    value = chave;
                } else {
                    value = ms.pSql(ms.removeCaracterEspecial(rset.getString(i))).replaceAll("\n", " ");
                }
                // Empty values and the quoted empty forms '' and ' ' are stored as null, so
                // callers test for null rather than for quote text.
                if (value.equals("") || value.equals("' '") || value.equals("''")) {
                    value = null;
                }
                linha.put(i - 1, value);
            }
            data.put(chave, linha);
        }
        ma.ArquivoLog("", "Busca concluída.");
        closeConnection();
        return data;
    }

    /**
     * Runs on whatever statement stm currently holds, so an open connection must already be stored
     * with setStm. The ResultSet becomes unusable once closeConnection runs.
     */
    public ResultSet getDataToResultSet(String sql) throws SQLException {
        return getStm().executeQuery(sql);
    }

    /**
     * Builds the host, user, pass and banco entries from the base id of banco's key. Ids 0 to 2
     * read a second key, 3 uses Synchronizer.STRINGCONEXAODESTINO, 7 asks ComunicaWebServices, 4
     * combines ComunicaDll output with lince_sys.conf, 5 reads the conexaosat key, and 6 reads
     * banco's own key. Any other id throws.
     */
    public Map getParams(String banco) throws Exception {
        Map ret = new HashMap();
        int option = ConFactory.getBanco(ms.getValueOf(ma.LeChave(banco), "base", ";"));
        if (option == 0 || option == 1 || option == 2) {
            // The base value doubles as the name of a second key holding LOCAL, USER, PASSWORD and
            // BANCO fields, so ids 0 to 2 need two configuration entries.
            String stringCon = ma.LeChave(ms.getValueOf(ma.LeChave(banco), "base", ";"));
            ret.clear();
            ret.put("host", ms.getValueOf(stringCon, "LOCAL", ";"));
            ret.put("user", ms.getValueOf(stringCon, "USER", ";"));
            ret.put("pass", ms.getValueOf(stringCon, "PASSWORD", ";"));
            ret.put("banco", ms.getValueOf(stringCon, "BANCO", ";"));
        } else if (option == 3) {
            String stringCon =Synchronizer.STRINGCONEXAODESTINO;
            // A connection string equal to "f", in either case, means sending is switched off and
            // raises an exception instead of returning parameters.
            if(stringCon.toLowerCase().equals("f")){
                throw new Exception("Envio desabilitado.");
            }
            ret.clear();
            ret.put("host", ms.getValueOf(stringCon, "HOST", ";"));
            ret.put("user", ms.getValueOf(stringCon, "USER", ";"));
            ret.put("pass", ms.getValueOf(stringCon, "PASSWORD", ";"));
            ret.put("banco", ms.getValueOf(stringCon, "BANCO", ";"));
        } else if (option == 7) {
            // getChaveAtivacao opens and closes the servidor connection and replaces stm along the
            // way, so this branch must not run while a caller still needs the stored statement.
            String stringCon = ComunicaWebServices.getString(getChaveAtivacao(), "cadastro");
            if(stringCon.toLowerCase().equals("f")){
                throw new Exception("Envio desabilitado.");
            }
            ret.clear();
            ret.put("host", ms.getValueOf(stringCon, "HOST", ";"));
            ret.put("user", ms.getValueOf(stringCon, "USER", ";"));
            ret.put("pass", ms.getValueOf(stringCon, "PASSWORD", ";"));
            ret.put("banco", ms.getValueOf(stringCon, "BANCO", ";"));
        } else if (option == 4) {
            ma.ArquivoLog("", "*************************************************************************************************");
            ma.ArquivoLog("", "************************ Versão Exportador: 1.52 ************************************************");
            ma.ArquivoLog("", "*************************************************************************************************");
            String stringCon = ComunicaDll.getString();
            // An empty string from ComunicaDll.getString is reported as a failure to reach the
            // DLL.
            if (!stringCon.isEmpty() && !stringCon.equals("") ) {
                String linceSys = ma.LerArquivo("lince_sys.conf");
                IniFiles ini = new IniFiles(System.getProperty("user.dir") + "\\lince_sys.conf");
                ret.clear();
                // When the Banco entry of the TERMINAL section is empty, the host and database
                // come from the raw lince_sys.conf text and the credentials from the DLL string.
                // Otherwise the server and database come from ma.lerArquivoIni and the user is
                // chosen by the database name.
                if ("".equals(ini.getString("TERMINAL", "Banco"))) {
                    ret.put("host", ms.getValueOf(linceSys, "Servidor", ";"));
                    ret.put("user", ms.getValueOf(stringCon, "User ID", ";"));
                    ret.put("pass", ms.getValueOf(stringCon, "Password", ";"));
                    ret.put("banco", ms.getValueOf(linceSys, "Banco", ";"));
                } else {
                    String servidor = ma.lerArquivoIni(System.getProperty("user.dir") + "\\lince_sys.conf", "Servidor");
                    String bancoComandas = ma.lerArquivoIni(System.getProperty("user.dir") + "\\lince_sys.conf", "Banco");
                    ret.put("banco", bancoComandas);
                    ret.put("host", servidor);
                    String bancoCom = bancoComandas.toUpperCase();
                    // Matching uses the upper-cased name, so "PlusEcf" selects the first case; any
                    // name not listed falls to the default user.
                    switch(bancoCom){
                        case "PLUSECF":
                            ret.put("user", "retaguardaPlus");
                            ret.put("pass", "CHANGE_ME_PLUSECF_PASSWORD");
                            break;
                        case "MYPAFECF":
                            ret.put("user", "MyPafEcf");
                            ret.put("pass", "CHANGE_ME_MYPAFECF_PASSWORD");
                            break;
                        case "LINCEECF":
                            ret.put("user", "LinceEcf");
                            ret.put("pass", "CHANGE_ME_LINCEECF_PASSWORD");
                            break;
                        default:
                            ret.put("user", "Web");
                            ret.put("pass", "CHANGE_ME_WEB_PASSWORD");
                    }
                }
            }else{
                throw new Exception("Falha ao acessar DLL.");
            }
        } else if (option == 5) {
            String stringCon = ma.LeChave("conexaosat");
            ret.clear();
            ret.put("host", ms.getValueOf(stringCon, "LOCAL", ";"));
            ret.put("user", "admin");
            ret.put("pass", "CHANGE_ME_SAT_PASSWORD");
            ret.put("banco", ms.getValueOf(stringCon, "BANCO", ";"));
        } else if (option == 6) {
            // Unlike ids 0 to 2, id 6 reads LOCAL and PASSWORD from banco's own key and fixes the
            // user and database name.
            String stringCon = ma.LeChave(banco);
            ret.clear();
            ret.put("host", ms.getValueOf(stringCon, "LOCAL", ";"));
            ret.put("user", "sa");
            ret.put("pass", ms.getValueOf(stringCon, "PASSWORD", ";"));
            ret.put("banco", "PLUSECF");
        } else {
            throw new Exception("Banco não Suportado.");
        }
        return ret;
    }
    
      /**
       * Accepts only base id 4. Unlike getParams, it skips the TERMINAL check and always takes the
       * host and database from the raw lince_sys.conf text. Other ids are logged to Main.maErro
       * and thrown.
       */
      public Map getParamsLinceMatriz(String banco) throws Exception {
        Map ret = new HashMap();
        int option = ConFactory.getBanco(ms.getValueOf(ma.LeChave(banco), "base", ";"));
         if (option == 4) {

            String stringCon = ComunicaDll.getString();
            if (!stringCon.isEmpty() && !stringCon.equals("") ) {
                String linceSys = ma.LerArquivo("lince_sys.conf");
                ret.clear();
                    ret.put("host", ms.getValueOf(linceSys, "Servidor", ";"));
                    ret.put("user", ms.getValueOf(stringCon, "User ID", ";"));
                    ret.put("pass", ms.getValueOf(stringCon, "Password", ";"));
                    ret.put("banco", ms.getValueOf(linceSys, "Banco", ";"));
            }else{
                throw new Exception("Falha ao acessar DLL.");
            }
        } else {
                    Main.maErro.ArquivoLog("","Banco não Suportado.");
            throw new Exception("Banco não Suportado.");
        }
        return ret;
    }

    /**
     * Asks the servidor database whether CMD_NOTA has a DATA_CONCLUIDO_DELIVERY column. The batch
     * returns 'NAO' when COL_LENGTH is NULL and 'SIM' otherwise. A failure to open or query is
     * logged and rethrown as SQLException.
     */
    public Boolean isCampoDataDeliveryOk() throws SQLException {

        ResultSet rs = null;
        String sql
                = "   IF COL_LENGTH('CMD_NOTA', 'DATA_CONCLUIDO_DELIVERY') IS NULL"
                + "  BEGIN"
                + "          SELECT 'NAO' AS retorno"
                + "       END"
                + "         ELSE"
                + "          BEGIN"
                + "          SELECT 'SIM' AS RETORNO"
                + "           END";

        try {
            Connection conexao = abreConnection("servidor");
            Statement stm = conexao.createStatement();
            rs = stm.executeQuery(sql);
        } catch (Exception ex) {
              Main.maErro.ArquivoLog("",ex.getMessage());
              throw new SQLException(ex.getMessage(), ex);
        }
        // Each branch of the batch selects exactly one row, so next() lands on it without a check.
        rs.next();
        String retorno = rs.getString(1);
        // Closes the connection opened above through the result set's statement. The local stm
        // hides the field, so the shared statement is not touched.
        rs.getStatement().getConnection().close();
        if (retorno.equals("SIM")) {
            return true;
        }

        return false;

    }

    /**
     * Same check as isCampoDataDeliveryOk, but for the OBS column of CMD_NOTA.
     */
    public Boolean isCampoObsDeliveryOk() throws SQLException {

        ResultSet rs = null;
        String sql
                = "   IF COL_LENGTH('CMD_NOTA', 'OBS') IS NULL"
                + "  BEGIN"
                + "          SELECT 'NAO' AS retorno"
                + "       END"
                + "         ELSE"
                + "          BEGIN"
                + "          SELECT 'SIM' AS RETORNO"
                + "           END";

        try {
            Connection conexao = abreConnection("servidor");
            Statement stm = conexao.createStatement();
            rs = stm.executeQuery(sql);
        } catch (Exception ex) {
              Main.maErro.ArquivoLog("",ex.getMessage());
              throw new SQLException(ex.getMessage(), ex);
        }
        rs.next();
        String retorno = rs.getString(1);
        rs.getStatement().getConnection().close();
        if (retorno.equals("SIM")) {
            return true;
        }

        return false;

    }

    /**
     * Returns true only when CMD_ITEM's primary-key column names, sorted and joined with no
     * separator, equal DOCUMENTONUM_ITEM, e.g. the columns DOCUMENTO and NUM_ITEM in that order. A
     * failure is only logged; campos stays empty and the result is false.
     */
    public Boolean isTabelaCmdItemOK() {

        String sql
                = "SELECT Col.Column_Name from \n"
                + "       INFORMATION_SCHEMA.TABLE_CONSTRAINTS Tab, \n"
                + "       INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE Col \n"
                + "   WHERE \n"
                + "    Col.Constraint_Name = Tab.Constraint_Name\n"
                + "    AND Col.Table_Name = Tab.Table_Name\n"
                + "    AND Constraint_Type = 'PRIMARY KEY'\n"
                + "    AND Col.Table_Name = 'CMD_ITEM '  order by 1 asc \n";

        StringBuilder campos = new StringBuilder();
        // try-with-resources closes this connection even when the query fails.
        try (Connection conexao = abreConnection("servidor")) {
            Statement stm = conexao.createStatement();
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                campos.append(rs.getString(1)).append("");
            }

        } catch (Exception ex) {
              Main.maErro.ArquivoLog("",ex.getMessage());
        }

        if (campos.toString().equals("DOCUMENTONUM_ITEM")) {
            return true;
        }

        return false;
    }

    /**
     * Reads the first reg_sis row over the servidor connection from getParamsLinceMatriz. A
     * non-zero identificacao is returned as text, otherwise chave_ativacao is returned. Example:
     * identificacao 0 with chave "ABC" returns "ABC", and identificacao 12 returns "12". An empty
     * table throws.
     */
    public String getChaveAtivacao() throws Exception {

        String str = "";
        ResultSet rs, rsv;
        Statement cmdSql = openConnection("servidor", true);
        setStm(cmdSql);
        String sql = "SELECT  0 as identificacao, chave_ativacao from reg_sis";
        // COL_LENGTH yields NULL for a missing column and ISNULL maps that to 0, so older tables
        // keep the default query with a constant 0 identificacao.
        rsv = getStm().executeQuery("SELECT ISNULL(COL_LENGTH('REG_SIS' , 'IDENTIFICACAO'),0) AS ID");
        if(rsv.next())
        {
         if (rsv.getInt(1) > 0) {
             sql = "SELECT ISNULL(identificacao, 0) AS identificacao , chave_ativacao from reg_sis";
         }
        }
         // Running a new query on the same statement closes rsv under JDBC rules, which is why rsv
         // is read before this line.
         rs = getStm().executeQuery(sql);
        if (rs.next()) {
            if (rs.getInt(1) == 0) {
                str = rs.getString(2);
            } else {
                str = String.valueOf(rs.getInt(1));
            }
             rs.close();
                rs = null;
                rsv.close();
                rsv = null;
        } else {
            throw new Exception("Falha ao buscar chave de ativação do lince");
        }
        closeConnection();

        return str;
    }

    /**
     * grava log padrao
     */
    public void arquivoLog(String base, String str, String argLog) {
        // Forwards only str and argLog; the log target is set by arquivoLogDefault.
        arquivoLogDefault(str, argLog);
    }

    public void arquivoLogDefault(String string, String arqLog) {
        // Sets the log file on the same ma instance that every other log call in this class uses,
        // then writes the line.
        getMa().setArquivoLog(arqLog);
        getMa().ArquivoLog("", string);
    }

    public void arquivoLogDefaultNew(String string) {
        getMa().ArquivoLog("", string);
    }

    /**
     * @return the buffer
     */
    public StringBuffer getBuffer() {
        return buffer;
    }

    /**
     * @return the ms
     */
    public ManipularString getMs() {
        return ms;
    }

    /**
     * @param ms the ms to set
     */
    public void setMs(ManipularString ms) {
        this.ms = ms;
    }

    /**
     * @param buffer the buffer to set
     */
    public void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * @return the ma
     */
    public ManipularArquivo getMa() {
        return ma;
    }

    /**
     * @param ma the ma to set
     */
    public void setMa(ManipularArquivo ma) {
        this.ma = ma;
    }

    /**
     * @return the bufferInsert
     */
    public StringBuffer getBufferInsert() {
        return bufferInsert;
    }

    /**
     * @param bufferInsert the bufferInsert to set
     */
    public void setBufferInsert(StringBuffer bufferInsert) {
        this.bufferInsert = bufferInsert;
    }

    /**
     * @return the bufferUpdate
     */
    public StringBuffer getBufferUpdate() {
        return bufferUpdate;
    }

    /**
     * @param bufferUpdate the bufferUpdate to set
     */
    public void setBufferUpdate(StringBuffer bufferUpdate) {
        this.bufferUpdate = bufferUpdate;
    }

    /**
     * @return the pstm
     */
    public PreparedStatement getPstm() {
        return pstm;
    }

    /**
     * @param pstm the pstm to set
     */
    public void setPstm(PreparedStatement pstm) {
        this.pstm = pstm;
    }

    /**
     * @return the stm
     */
    public Statement getStm() {
        return stm;
    }

    /**
     * @param stm the stm to set
     */
    public void setStm(Statement stm) {
        this.stm = stm;
    }

    /**
     * @return the columnsNameDestino
     */
    public String getColumnsNameDestino() {
        return columnsNameDestino;
    }

    /**
     * @param ColumnsNameDestino the columnsNameDestino to set
     */
    public void setColumnsNameDestino(String ColumnsNameDestino) {
        this.columnsNameDestino = ColumnsNameDestino;
    }

    /**
     * @return the columnsCountDestino
     */
    public int getColumnsCountDestino() {
        return columnsCountDestino;
    }

    /**
     * @param columnsCountDestino the columnsCountDestino to set
     */
    public void setColumnsCountDestino(int columnsCountDestino) {
        this.columnsCountDestino = columnsCountDestino;
    }

    /**
     * @return the paramsConexaoA
     */
    public Map getParamsConexaoA() {
        return paramsConexaoA;
    }

    /**
     * @param paramsConexaoA the paramsConexaoA to set
     */
    public void setParamsConexaoA(Map paramsConexaoA) {
        this.paramsConexaoA = paramsConexaoA;
    }

    /**
     * @return the paramsConexaoB
     */
    public Map getParamsConexaoB() {
        return paramsConexaoB;
    }

    /**
     * @param paramsConexaoB the paramsConexaoB to set
     */
    public void setParamsConexaoB(Map paramsConexaoB) {
        this.paramsConexaoB = paramsConexaoB;
    }

    /**
     * @return the updated
     */
    public boolean isUpdated() {
        return updated;
    }

    /**
     * @param updated the updated to set
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

}
