/*
 * Finds the differences between the rows of a source query (side A) and a destination query (side
 * B), then writes them out as SQL inserts and updates. replicator opens the statements for each
 * side and runs both queries into scrollable result sets. It stores their column lists in
 * columnsNameA and columnsNameB, then uses metodo to choose a comparison. The comparison returns a
 * map from a 1-based source row number to "I" (insert) or "U" (update). The insert and update
 * helpers move back to each listed row with absolute() and build the SQL from its columns.
 * dataEquals reads the shared column-name fields, so it gives correct counts only after replicator
 * has set them for the current run.
 */
package dao;

import exportador.Main;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import util.GerenciaConf;

/**
 * Builds on DaoBase for its connection helpers (openConnection, abreConnection), its log helper
 * arquivoLogDefault and the setUpdated flag. The only per-run state it keeps is in the fields
 * below.
 */
public class DaoReplicator extends DaoBase {

    /**
     * Block size used by getMapLimit and getMapLimit2. Block n covers source rows (n-1)*LIMITE+1
     * through n*LIMITE, so block 2 covers rows 100001 to 200000.
     */
    Integer LIMITE = 100000;
    /**
     * Comma-joined column names of the current destination result set. replicator sets it,
     * insert/update use it as the column list, and dataEquals uses it for the number of B columns
     * to compare.
     */
    String columnsNameB;
    /**
     * Comma-joined column names of the current source result set. It is the target column list for
     * the reverse pass in the two-way branch, and dataEquals uses it for the number of A columns.
     */
    String columnsNameA;   
    /**
     * Collects the first-column value of every row returned by the versioned product query against
     * servidor. Entries from earlier calls stay in the list when the same instance is reused.
     */
    List<Integer> listProdutosAtualizar = new ArrayList<Integer>();

    /**
     * Runs one replication: it reads sqlA on baseA and sqlB on baseB, compares them according to
     * metodo (matched in any letter case), writes the result to tableB (and also to tableA in the
     * two-way branch), and closes the connections it used for writing. ga supplies the
     * configuration file name, which picks how the statements are opened.
     */
    public void replicator(String baseA, String tableA, String sqlA, String baseB, String tableB, String sqlB, String metodo, GerenciaConf ga) throws Exception {

        ResultSet rsOri = null;
        ResultSet rsDest = null;
        Statement stmMatriz = null;
        Statement stmtOri = null;
        Statement stmtDestCli = null;
        Statement stmtDest = null;
        Statement stmtDestmatriz = null;
        Statement stmCliupdate = null;
        Connection conexao = null;

        boolean alterado = false;
        StringBuilder sin = null;
        String arquivoConf = ga.getArquivoConf();
        
        // Special client path: with sqlcliente.conf, destination servidor and repseminsert, the
        // destination query is narrowed to the ids found on the source. It is then read from the
        // matriz connection instead of a plain statement on baseB.
        if (arquivoConf.equals("sqlcliente.conf") && baseB.equals("servidor") && metodo.toLowerCase().equals("repseminsert")) {
        
            ArrayList<String> ids = new ArrayList<>();
            Connection conexaoMatriz = abreConnectionLinceMatriz("servidor");
            // Despite its name, conDest is opened on baseA. It provides the source side of this
            // path.
            Connection conDest = abreConnection(baseA);
             
            // Reading the destination uses a separate matriz statement, so stmtDest serves only as
            // the statement the later update batch runs on.
            stmtDest = openConnection(baseB , true);
            
            // stmtOri and stmtDestmatriz are the same scrollable, updatable statement. rsOri must
            // be scrollable because the comparison calls beforeFirst and absolute on it.
            stmtOri = stmtDestmatriz = conDest.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                ResultSet.CONCUR_UPDATABLE);
            
            rsOri = stmtDestmatriz.executeQuery(sqlA);
            columnsNameA = getColumnsName(rsOri.getMetaData());
             while(rsOri.next()){
                 
                  // Each source row contributes its first column as a client id. The values are
                  // joined into an IN list next.
                  ids.add(rsOri.getString(1));
                
            }
             
           String[] arrayIds = ids.toArray(new String[ids.size()]);
          
           // Builds "a,b,c" with no trailing comma by checking the position counter. For example,
           // ids 5, 9 and 12 give "5,9,12", and a single id 7 gives just "7".
           int i = 1;
           sin = new StringBuilder();
           for (String s : arrayIds) { 
                
                sin.append(s);
                if (i < arrayIds.length) {
                    sin.append(",");
                
                }
                i++;
            } 
            
            if(arrayIds.length > 0){
            // The clause is appended with no separating space, so sqlB must already end in
            // whitespace for the statement to parse.
            String where = "WHERE  COD_CLI in("+sin.toString()+" )";
                   sqlB = sqlB + where;
                   alterado = true;
            
            }else{
                // With no ids, a fixed lower bound on COD_CLI is appended instead of the IN list,
                // so sqlB still ends in a WHERE clause in both cases.
                String where = " WHERE  COD_CLI >999999 ";
                    sqlB = sqlB + where;
                    
            }
            
            // Scroll-sensitive so getDataToExport can rewind rsDest with beforeFirst once per
            // source block.
            stmCliupdate = conexaoMatriz.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, 
                ResultSet.CONCUR_UPDATABLE);
            
            rsDest = stmCliupdate.executeQuery(sqlB);
           
            ResultSetMetaData commMetaData = rsDest.getMetaData();
		columnsNameB = getColumnsName(commMetaData);
               
                       
             arquivoLogDefault("Buscando dados em " + baseB.toUpperCase() + "\r\n" + "sqlDestino: " + sqlB + "\r\n", super.getMa().getArquivoLog());
        
        }else{
      
            // For any configuration other than the two named files, separate statements are opened
            // for B and A with their own connection parameters. stmtDestCli is set only here, and
            // insertAfterCliente receives it as the client destination.
            if (!(arquivoConf.equals("sqlcadastros.conf")) && !(arquivoConf.equals("sqlcliente.conf"))) {
            stmtDestCli = openConnection(baseB, getParamsConexaoB());
                stmtOri = openConnection(baseA, getParamsConexaoA());
         } else {
            // For the two named configuration files, servidor as source is opened with the boolean
            // flag form of openConnection, and any other base uses the A parameters.
            if (baseA.equals("servidor")) {
                stmtOri = openConnection(baseA, true);
            } else {
                
                stmtOri = openConnection(baseA, getParamsConexaoA());
            }
        }
        // stmMatriz exists only when the destination is servidor. It is later passed to
        // insertAfterCliente as the matriz client target.
        if (baseB.equals("servidor")) {
            stmMatriz = openConnection(baseB, true );
        } else {
            
            stmMatriz = null;
        }

        // For a servidor CLIENTE source, sqlA must carry exactly one placeholder. It is bound to
        // the highest ID_VERSAO currently in the destination's cliente table, which that helper
        // reports as "0" when the table is empty.
        if ("servidor".equals(baseA) && "CLIENTE".equals(tableA)) {
           
             conexao = abreConnectionLinceMatriz(baseA);
             String id_versao = retornaUltimaVersaoNuvem(baseB, "cliente");
             PreparedStatement stm = conexao.prepareStatement(sqlA, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
             stm.setString(1, id_versao);
                     
             rsOri = stm.executeQuery();
             
             ResultSetMetaData commMetaData = rsOri.getMetaData();
		columnsNameA = getColumnsName(commMetaData);
        
       }else if("servidor".equals(baseA) && "PRODUTO".equals(tableA)){
             // Product source on servidor: the version filter is appended here, so sqlA must use
             // the alias P for product and must not already contain a WHERE.
             conexao = abreConnectionLinceMatriz(baseA);
             String id_versao = retornaUltimaVersaoNuvem(baseB, "produto");
             
             
                // The version comes back as text and is parsed as a double. "250" gives the "> ?"
                // form filtered from 250, while "0" gives the unfiltered form, which has no
                // placeholder.
                if (Double.valueOf(id_versao) > 0) {
                   sqlA = sqlA + "  WHERE P.ID_VERSAO > ?  order by ID_VERSAO asc";
                } else {
             
                    sqlA = sqlA +  "  WHERE  ( P.ID_VERSAO IS NULL OR P.ID_VERSAO >= 0 )  order by ID_VERSAO asc " ;
                
                }
             
                
             // Two statements with identical SQL produce independent result sets: rsOriVersao is
             // read to its end to collect product ids, while rsOri is kept for the comparison.
             PreparedStatement stm = conexao.prepareStatement(sqlA, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
             PreparedStatement stmOr = conexao.prepareStatement(sqlA, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
             
                // The placeholder exists only in the "> ?" form, so it is bound under the same
                // condition that produced it. Binding a parameter on the other form would fail.
                if (Double.valueOf(id_versao)  > 0) {
                   stm.setString(1, id_versao);
                }
                
                if (Double.valueOf(id_versao)  > 0) {
                   stmOr.setString(1, id_versao);
                }
                
		ResultSet rsOriVersao = stm.executeQuery();
                rsOri = stmOr.executeQuery();
              
                
                while (rsOriVersao.next()) {
                  
                    listProdutosAtualizar.add(rsOriVersao.getInt(1));
              
                  
                }
                ResultSetMetaData commMetaData = rsOri.getMetaData();
		columnsNameA = getColumnsName(commMetaData);
             
        
        }else {
          
             // General case: the source query runs on stmtOri exactly as given.
             arquivoLogDefault("Buscando dados em " + baseA.toUpperCase() + "\r\n" + "sqlOrigem: " + sqlA + "\r\n", super.getMa().getArquivoLog());
              rsOri = stmtOri.executeQuery(sqlA);
              
             if(alterado == true){
                 String updateAlterados = "Update cliente set FLG_ALTERADO_DELIVERY = 'F'  WHERE ID_CLIENTE in( " + sin.toString() + ")";
                 
                 try{
                 stmtDestmatriz.executeUpdate(updateAlterados);
                 
                 }catch (Exception e) {

            //gera log de erro//
                Main.maErro.ArquivoLog("", ("Erro ao gravar na tabela:" + tableA + "detalhe:" + e.getMessage()));

           }
                 
            
            }
             // Every general-case source records its column names here. They are later used by
             // dataEquals and by the reverse pass.
             ResultSetMetaData commMetaData = rsOri.getMetaData();
             columnsNameA = getColumnsName(commMetaData);
               
        }
        // For this destination base and table produto, sqlB runs as a prepared statement with no
        // parameters on its own connection. stmtDest becomes that statement, so writes go to the
        // same connection.
        if ("ommini".equals(baseB) && "produto".equals(tableB)) {
            Connection conexaoB = abreConnection(baseB);
            PreparedStatement stmB = conexaoB.prepareStatement(sqlB, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stmtDest = stmB;
            rsDest = stmB.executeQuery();
            ResultSetMetaData DestMetaData = rsDest.getMetaData();
            columnsNameB = getColumnsName(DestMetaData);

        } else {

        
         // Otherwise a fresh statement on baseB both reads rsDest and, in most branches below,
         // carries the writes.
         stmtDest = openConnection(baseB, getParamsConexaoB());

        arquivoLogDefault("Buscando dados em " + baseB.toUpperCase() + "\r\n" + "sqlDestino: " + sqlB + "\r\n", super.getMa().getArquivoLog());
        rsDest = stmtDest.executeQuery(sqlB);
        
        arquivoLogDefault("Finalizado busca de dados.", super.getMa().getArquivoLog());
		
        ResultSetMetaData rmDest = rsDest.getMetaData();
        columnsNameB = getColumnsName(rmDest);
     }
    }
		
        arquivoLogDefault("Finalizado busca de dados.", super.getMa().getArquivoLog());
        // Keys are 1-based source row numbers and values are "I" or "U". The comparison calls
        // below replace this empty map.
        Hashtable<Integer, String> data = new Hashtable<Integer, String>();
		
		if(metodo.toLowerCase().equals("rep")){
			//REPLICA A --> B-//
			
			
			data = getDataToExport(rsOri, rsDest, metodo);
			// The comparison is complete before insert runs, so writing through stmtDest at this
			// point no longer needs rsDest. update only re-reads rsOri.
			insert( data, rsOri, stmtDest, tableB, columnsNameB);
			update(data, rsOri, stmtDest, tableB, columnsNameB);
			
		}else if(metodo.toLowerCase().equals("repsoupdate")){
			
			// The comparison uses repseminsert rules, so rows missing from B stay "I". update acts
			// only on "U", so in this mode those rows are never written.
			data = getDataToExport(rsOri, rsDest, "repseminsert");
			update(data, rsOri, stmtDest, tableB, columnsNameB);
		}else if(metodo.toLowerCase().equals("repsoinsert")){
			data = getDataToExport(rsOri, rsDest, metodo);
			insert( data, rsOri, stmtDest, tableB, columnsNameB);
		} else if (metodo.toLowerCase().equals("repseminsert")) {
				// Behaves exactly like repsoupdate: only rows whose data differ are updated, and
				// new rows are skipped.
				data = getDataToExport(rsOri, rsDest, "repseminsert");
			update(data, rsOri, stmtDest, tableB, columnsNameB);
		}else if (metodo.toLowerCase().equals("repseminsertduploindice")) {
				// Rows are matched on the first column only, but each update's WHERE clause uses
				// the first two columns.
				data = getDataToExport(rsOri, rsDest, "repseminsert");
			updateChaveComposta(data, rsOri, stmtDest, tableB, columnsNameB);
		
		}else if(metodo.toLowerCase().equals("repcomposto")){
			// Matching uses the first column under rep rules. New rows are inserted, and changed
			// rows are updated by the two-column key.
			data = getDataToExport(rsOri, rsDest, "rep");
			insert( data, rsOri, stmtDest, tableB, columnsNameB);
			updateChaveComposta(data, rsOri, stmtDest, tableB, columnsNameB);
		}
                
                else if(metodo.toLowerCase().equals("repcompostocliente")){
			// Same comparison as repcomposto, but each new row goes through insertAfterCliente,
			// which also creates the client record it depends on.
			data = getDataToExport(rsOri, rsDest, "rep");
                        // cliente buscado por outro Statement: executar no stmtOri fecharia o rsOri, lido no update
                        insertAfterCliente( data, stmtDest, stmtOri.getConnection().createStatement(), stmtDestCli , stmMatriz, tableB, columnsNameB, baseA, sqlA);
			
			// Updates still read rsOri, which is why the inserts above were sent through a
			// separate source statement.
			updateChaveComposta(data, rsOri, stmtDest, tableB, columnsNameB);
		}else if(metodo.toLowerCase().equals("repduploindice")){
			// The key here is the first two columns joined as text, so a row matches only when
			// both columns agree.
			data = getDataToExportComposto(rsOri, rsDest, "rep");
                        
			insert( data, rsOri, stmtDest, tableB, columnsNameB) ;
                        
			updateChaveComposta(data, rsOri, stmtDest, tableB, columnsNameB);
		}
		
		else{
                    // Any other metodo (for example sync) runs two passes. First A is written into
                    // tableB, then the roles swap and B is written into tableA with columnsNameA.
                    data = getDataToExport(rsOri, rsDest, metodo);
                    // grava no destino por outro Statement: executar no stmtDest fecharia o rsDest, lido na volta
                    Statement stmtGravaDest = stmtDest.getConnection().createStatement();
                    insert( data, rsOri, stmtGravaDest, tableB, columnsNameB);

                    update(data, rsOri, stmtGravaDest, tableB, columnsNameB);

                    // Reverse pass: rsDest row numbers are now the keys, so column k of B must
                    // line up with column k of tableA.
                    data = getDataToExport(rsDest, rsOri, metodo);
                    insert( data, rsDest, stmtOri, tableA, columnsNameA);

                    update(data, rsDest, stmtOri, tableA, columnsNameA);
                        
                }

	    // The connections behind stmtDest and stmtOri are closed here, and so is the extra
	    // servidor connection when one was opened for the source.
	    data = null;
            rsDest = null;
            rsOri = null;
            stmtDest.getConnection().close();
            stmtOri.getConnection().close();
            if (conexao != null) {
                conexao.close();
            }
        
            
        arquivoLogDefault("Fechado conexões.", super.getMa().getArquivoLog());
    }

    public void getLastIdVersao(String base, String sql) {

      
       
    }
    /**
     * Maps the first-column value to the row number for one block of rows and returns an empty map
     * once the block starts past the last row. For 250000 rows, blocks 1 to 3 fill and block 4 is
     * empty, which ends the caller's loop.
     */
    public Hashtable getMapLimit(ResultSet rs, Integer bloco) throws SQLException {
            Hashtable<String, Integer> dataTemp = new Hashtable<String, Integer>();

            // For bloco 3, ini is 200000 and fim is 300000.
            Integer ini = (bloco * LIMITE) - LIMITE;
            Integer fim = (bloco * LIMITE);
            boolean isApto = true;


            
            if (!rs.isClosed()) {
                // The rewind comes first so that block 1 (ini 0) starts at row 1. For later
                // blocks, absolute(ini) leaves the cursor on row ini and the first next() reads
                // row ini+1.
                rs.beforeFirst();
                if (ini > 0) {
                        rs.absolute(ini);
                }
                while (rs.next() && isApto) {
                    String key = rs.getString(1);
                    // A null first column is stored under the text key "null" with row number 0
                    // rather than its real row.
                    if(null == key){
                        dataTemp.put("null", 0);
                        
                    }
                    else {
                        if(key.isEmpty()){
                            key = "";
                        }
                            // When a key repeats within a block, the later row number replaces the
                            // earlier one, so only one row per key reaches the caller.
                            dataTemp.put(rs.getString(1), rs.getRow());
                        
                    }


                    // Stops after reading row fim, so consecutive blocks neither overlap nor skip
                    // rows.
                    if (rs.getRow() == fim) {
                            isApto = false;
                    }
                }
            }

            return dataTemp;
    }

    /**
     * Same block walk as getMapLimit, but the key is the first two columns concatenated as text.
     * For example, "12" and "3" give "123", and a null column contributes the text "null".
     */
    public Hashtable getMapLimit2(ResultSet rs, Integer bloco) throws SQLException {
            Hashtable<String, Integer> dataTemp = new Hashtable<String, Integer>();

            Integer ini = (bloco * LIMITE) - LIMITE;
            Integer fim = (bloco * LIMITE);
            boolean isApto = true;            
                
               if(!rs.isClosed()){
                    rs.beforeFirst();
                   if (ini > 0) {
                   rs.absolute(ini);
                    }
                    while(rs.next() && isApto){
                       String key = rs.getString(1) + rs.getString(2);
                       if(key.isEmpty()){
                        key = "";
                        }
                       dataTemp.put(rs.getString(1) + rs.getString(2), rs.getRow());
                      
                      
                       if (rs.getRow() == fim) {
                            isApto = false;
                       }
                   }
               }
            
            return dataTemp;
    }
    /**
     * Joins the result set's column names with commas, so ID and NOME give "ID,NOME". The result
     * set needs at least one column, because the final substring removes the trailing comma.
     */
    private String getColumnsName(ResultSetMetaData rm) throws SQLException {
        String names = "";
        for (int k = 1; k <= rm.getColumnCount(); k++) {
            names += rm.getColumnName(k) + ",";
        }
        return names.substring(0, names.length() - 1);
    }
    
    
    /**
     * Inserts every row marked "I" by reading it back from rs at its row number and writing values
     * in column order. The value count comes from columnsName, so column k of rs must correspond
     * to the k-th target column.
     */
    private void insert( 
                        Hashtable<Integer, String> data, 
                        ResultSet rs,
                        Statement conn,
                        String table,
			String columnsName) throws SQLException{

             StringBuffer insert = new StringBuffer();
             Integer countInsertAux = 0;
             Integer countInsert = 0;
             String[] coletionColumnsName = columnsName.split(",");
             
             arquivoLogDefault("Montando insert(s).", super.getMa().getArquivoLog());	    	      
		for (Integer key : data.keySet()) {
               // Only "I" entries are handled. The key is the row number to move rs to.
               if (data.get(key).equals("I")) {
                   rs.absolute(key);
                   String linha = "";
                   
                    // Starts a new INSERT header whenever the pending text has been cleared.
                    if (countInsertAux == 0) {
                        insert.append(" insert into " + table + " (" + columnsName + ") values ");
                      }

                    if (countInsertAux > 0) {
                        insert.append(",");
                     }
                    
                       for (int k = 1; k <= coletionColumnsName.length; k++){
                          // Each value is normalised with removeCaracterEspecial and pSql, and
                          // newlines become spaces so the statement stays on one line.
                          String value = super.getMs().pSql(super.getMs().removeCaracterEspecial(rs.getString(k))).replaceAll("\n", " ");

				// Empty results become Java null, which concatenates as the text null. A blank
				// column therefore produces an SQL NULL in the values list.
				if(value != null && (value.equals("") || value.equals("' '")) ){
					value = null;
				}

				linha += value + ",";
                       }
                       
                       // Drops the trailing comma and wraps the values, so two columns give
                       // "(v1,v2)".
                       insert.append("(").append(linha.substring(0, (linha.length()-1))).append(")");
                       countInsertAux++;
                       countInsert++;

			// This check always succeeds right after the increment, so each "I" row is sent as its
			// own single-row INSERT, and the text and counter are reset afterwards.
			if(countInsertAux > 0){
				 arquivoLogDefault("Inserindo " + countInsertAux + " registros de " + table.toUpperCase() + "\n" + insert.toString(), super.getMa().getArquivoLog());
                                

                             // A failing row is logged through Main.maErro and skipped, and the
                             // remaining rows are still processed.
                             try {
                                 conn.executeUpdate(insert.toString());
                             } catch (Exception e) {

                                 //gera log de erro//
                                 Main.maErro.ArquivoLog("", ("erro ao gravar na tabela: " + table + " detalhe:"+ e.getMessage()));

                             }
                           insert.setLength(0);
                           countInsertAux = 0;
			}
		}
             }
            if (countInsertAux > 0) {
                arquivoLogDefault("Inserindo " + countInsertAux + " Registros de " + table.toUpperCase() + "\n" + insert.toString(), super.getMa().getArquivoLog());
                
                try {
                    conn.executeUpdate(insert.toString());
                } catch (Exception e) {

                    //gera log de erro//
                    Main.maErro.ArquivoLog("", ("erro ao gravar na tabela: " + table + " detalhe:"+ e.getMessage()));

                }
                insert.setLength(0);
                countInsertAux = 0;
            }  
		// The updated flag is raised when at least one insert was attempted, even if that insert
		// failed.
		if(countInsert > 0){
			setUpdated(true);
		}
    } 
   /**
    * For each "I" row, reads the order row from sqlA, looks up its client by ID_CLIENTE on the
    * source and creates that client in both client databases when it is absent. Only then does it
    * insert the order row through conn. connOri reads the client, connDest and connMatriz receive
    * it, and conn receives the order.
    */
   private void insertAfterCliente( 
                        Hashtable<Integer, String> data, 
                        Statement conn,
                        Statement connOri,
                        Statement connDest,
                        Statement connMatriz,
                        String table,
			String columnsName,
                        String baseA,
                        String sqlA) throws SQLException, Exception{

             StringBuffer insert = new StringBuffer();
             Integer countInsertAux = 0;
             Integer countInsert = 0;
             String[] coletionColumnsName = columnsName.split(",");
             Hashtable<Integer, String> dataTemp;
             String sqlClienteOrig = "";
             String sqlClienteDestino = "";
             String idCliente = "";
             
             arquivoLogDefault("Montando insert(s).", super.getMa().getArquivoLog());	
             
             // A new connection to baseA is opened for this call. sqlA is run again on it for
             // every key, so absolute(key) points at the same rows the comparison numbered.
             Connection conexao = abreConnection(baseA);
             Statement stm = conexao.createStatement();    	      
		for (Integer key : data.keySet()) {
                    insert.setLength(0);
                   ResultSet rs = stm.executeQuery(sqlA);
                   
                    // Keys that are not "I" still cost one execution of sqlA but are otherwise
                    // ignored.
                    if (data.get(key).equals("I")) {
                    rs.absolute(key);
                    String linha = "";

                     if (countInsertAux == 0) {
                         insert.append(" insert into " + table + " (" + columnsName + ") values ");
                       }

                     if (countInsertAux > 0) {
                         insert.append(",");
                      }

                        for (int k = 1; k <= coletionColumnsName.length; k++){
                           String value = super.getMs().pSql(super.getMs().removeCaracterEspecial(rs.getString(k))).replaceAll("\n", " ");
                           ResultSetMetaData rsmd = rs.getMetaData();
                               
                                 String coluna = rsmd.getColumnName(k);
                                    // The order's ID_CLIENTE is captured while its values are
                                    // built. It is then used to look up the client record.
                                    if(coluna.equals("ID_CLIENTE")){
                                     idCliente = rs.getString(k);
                                 
                                  }
                           if(value != null && (value.equals("") || value.equals("' '")) ){
                                   value = null;
                               }

                                   linha += value + ",";
                        }
                          // A fixed client query cuts text fields to set lengths (NOME 50, CEP 9,
                          // TELEFONE 13, CNPJ_CPF 14). It turns a birth date that formats as all
                          // zeros into NULL and returns any other date as yyyymmdd text.
                          sqlClienteOrig = "SELECT  ID_CLIENTE," +
                                            "  ID_LOJA,"+
                                            "  ID_TITULAR,"+
                                            "  CODIGO_BARRAS,"+
                                            "  DIA_VENCIMENTO,"+
                                            "  SUBSTRING(NOME" +" ,1 ,50) AS NOME,"+
                                            "  SUBSTRING( ENDERECO " +", 1 , 50 ) AS ENDERECO,"+
                                            "  BAIRRO,"+
                                            "  CIDADE,"+
                                            "  SUBSTRING( CEP " + ", 1 , 9 ) AS CEP,"+
                                            "  SUBSTRING(TELEFONE,1,13) AS TELEFONE,"+
                                            "  UF, "+
                                           " PONTO_REFERENCIA ," + 
                                           " SUBSTRING(CELULAR, 1,13) AS CELULAR," + 
                                          " EMAIL ," + 
                                          " SUBSTRING( CNPJ_CPF,1 ,14) AS CNPJ_CPF ," +
                                         " FLG_SEXO ," + 
                                         " FLG_TIPO_PESSOA ," + 
                                         " case when date_format( DT_NASCIMENTO ," + "'%Y%m%d' )=" + "'00000000'"  + " then NULL else date_format( DT_NASCIMENTO ," + "'%Y%m%d' )  end AS DT_NASCIMENTO ,"  + 
                                        " SUBSTRING( NUMERO, 1, 10) AS NUMERO, " +  
                                         " COD_CIDADE," +
                                        "  COD_UF," +
                                       "  CHK_ATIVO" +
                                            " FROM  cliente where ID_CLIENTE =" + idCliente;
                           
                          
                           
                             System.out.println("clienteorigem." + sqlClienteOrig);
                             ResultSet rsOricomp = null;
                              
                             
                              try {
                                 rsOricomp = connOri.executeQuery(sqlClienteOrig);

                             } catch (Exception e) {

                                 //gera log de erro//
                                 Main.maErro.ArquivoLog("", ("erro ao buscar Cliente: " + e.getMessage()));
                                 // When the client lookup fails, the whole row is skipped,
                                 // including the order insert, and it does not count toward
                                 // countInsert.
                                 continue;

                             }
                              
                            // When no client row is found, neither the client nor the order is
                            // inserted for this key.
                            if (rsOricomp.next()) {
                                System.out.println("fez");
                               // The source ID_CLIENTE (column 1) is checked against COD_CLI. The
                               // same count query runs on both client destinations.
                               String sqlClienteCount = " Select count(COD_CLI) as cod_cliente FROM CLIENTE WHERE COD_CLI=" +rsOricomp.getInt(1);
                               System.out.println("clientedest." + sqlClienteCount);
                               StringBuilder insertCli = new StringBuilder();

                             // These indexes follow the select list above: 4 is CODIGO_BARRAS, 6
                             // is NOME, 10 is CEP, 19 is DT_NASCIMENTO and 22 is COD_UF. CHK_ATIVO
                             // is selected, but the insert always writes "T".
                             String nomeCliente = rsOricomp.getString(6);
                             String codBarras = rsOricomp.getString(4);
                             String endereco = rsOricomp.getString(7);
                             String bairro = rsOricomp.getString(8);
                             String cidade = rsOricomp.getString(9);
                             String pontoRef = rsOricomp.getString(13);
                             String celular =  rsOricomp.getString(14);
                             String email =  rsOricomp.getString(15);
                             String cpf_cnpj =  rsOricomp.getString(16);
                             String telefone =  rsOricomp.getString(11);
                             String uf = rsOricomp.getString(12);   
                             String cep = rsOricomp.getString(10);
                             String dataNascimento = rsOricomp.getString(19);
                             String numero = rsOricomp.getString(20);
                             String diaVencimento = null;
                             String cod_cidade = rsOricomp.getString(21);
                             String cod_uf = rsOricomp.getString(22);   
                             String ativo = "T";   
                             
                             
                             // The due day is quoted only when present. Otherwise it is written as
                             // the bare word null.
                             if (rsOricomp.getString(5) != null) {
                            diaVencimento = "'" + rsOricomp.getString(5) + "'";
                             } 
                             // The three id columns are appended unquoted through getInt, which
                             // yields 0 for an SQL NULL.
                             insertCli.append(rsOricomp.getInt(1)).append(",");
                             insertCli.append(rsOricomp.getInt(2)).append(",");
                             insertCli.append(rsOricomp.getInt(3) + ",");
                             
                             // The pattern for each text field is to strip single quotes and wrap
                             // the value in quotes (O'Neil becomes 'ONeil'), or to write null
                             // unquoted when the value is absent.
                             if (null != codBarras) {
                             insertCli.append("'" + codBarras.replace("'", "") + "',");
                             } else {
                             insertCli.append(codBarras + ",");
                             }
                             insertCli.append(diaVencimento + ",");
                             
                              if (null != nomeCliente) {
                             insertCli.append("'" + nomeCliente.replace("'", "") + "',");
                             } else {
                             insertCli.append(nomeCliente + ",");
                             }
                              
                             if (null != endereco) {
                             insertCli.append("'" + endereco.replace("'", "") + "',");
                            } else {
                             insertCli.append(endereco + ",");
                             }
                             
                              if (null != bairro) {
                             insertCli.append("'" + bairro.replace("'", "") + "',");
                            } else {
                             insertCli.append(bairro + ",");
                             }
                             
                             if (null != cidade) {
                             insertCli.append("'" + cidade.replace("'", "") + "',");
                            } else {
                             insertCli.append(cidade + ",");
                             }
                             if (null != cep) {
                             insertCli.append("'" + cep.replace("'", "") + "',");
                            } else {
                             insertCli.append(cep + ",");
                             }
                             if (null != telefone) {
                             insertCli.append("'" + telefone.replace("'", "") + "',");
                            } else {
                             insertCli.append(telefone + ",");
                             }
                             if (null != uf) {
                             insertCli.append("'" + uf.replace("'", "") + "',");
                            } else {
                             insertCli.append(uf + ",");
                             }
                             if (null != pontoRef) {
                             insertCli.append("'" + pontoRef.replace("'", "") + "',");
                            } else {
                             insertCli.append(pontoRef + ",");
                             }
                             if (null != celular) {
                             insertCli.append("'" + celular.replace("'", "") + "',");
                            } else {
                             insertCli.append(celular + ",");
                             }
                             if (null != email) {
                             insertCli.append("'" + email.replace("'", "") + "',");
                            } else {
                             insertCli.append(email + ",");
                             }
                             if (null != cpf_cnpj) {
                             insertCli.append("'" + cpf_cnpj.replace("'", "") + "',");
                            } else {
                             insertCli.append(cpf_cnpj + ",");
                             } if (null != rsOricomp.getString(17)) {
                             insertCli.append("'" + rsOricomp.getString(17) + "',");
                            } else {
                             insertCli.append(rsOricomp.getString(17) + ",");
                             } 
                             
                             insertCli.append("'" + rsOricomp.getString(18) + "',");
                             
                             
                             if (null != dataNascimento) {
                             insertCli.append("'" + rsOricomp.getString(19) + "',");
                            } else {
                             insertCli.append(rsOricomp.getString(19) + ",");
                             }
                             
                             if (null != numero) {
                             insertCli.append("'" + numero.replace("'", "") + "',");
                            } else {
                             insertCli.append(numero + ",");
                             }
                             if (null != cod_cidade) {
                             insertCli.append("'" + cod_cidade.replace("'", "") + "',");
                            } else {
                             insertCli.append(cod_cidade + ",");
                             }
                              if (null != cod_uf) {
                             insertCli.append("'" + cod_uf.replace("'", "") + "',");
                            } else {
                             insertCli.append(cod_uf + ",");
                             } 
                                                       
                             insertCli.append("'" + ativo + "'");
                             
                             System.out.println("Inserindo CLIENTE...");
                             
                               // The 23 names must keep the same order as the values appended to
                               // insertCli above.
                               String colunas = "COD_CLI, COD_LOJA, COD_TITULAR, CODIGO_BARRAS, DIA_VENCIMENTO,"
                               + " NOME, ENDERECO, BAIRRO, CIDADE, CEP, TELEFONE,UF,PONTO_REFERENCIA,"
                               + "CELULAR,EMAIL,CNPJ_CPF,FLG_SEXO,FLG_TIPO_PESSOA, DATA_NASCIMENTO,"
                               + " NUMERO,COD_CIDADE,COD_UF, CHK_ATIVO";
                             String sqlInsertCli = "INSERT into cliente (" + colunas + ") values (" + insertCli.toString() +" )";
                             
                             arquivoLogDefault(sqlInsertCli, super.getMa().getArquivoLog());
                             System.out.println(sqlInsertCli);
                                  
                             ResultSet rsClienteComandas = null;
                             ResultSet rsClienteMatriz = null;
                              try {
                                 // When either count query fails, the row is skipped before any
                                 // client or order insert is made for it.
                                 rsClienteComandas = connDest.executeQuery(sqlClienteCount);
                             } catch (Exception e) {

                                 //gera log de erro//
                                 Main.maErro.ArquivoLog("", ("erro ao buscar Cliente banco Comandas: " + e.getMessage()));
                                 continue;

                             }
                             
                             try {
                                rsClienteMatriz = connMatriz.executeQuery(sqlClienteCount);
                             } catch (Exception e) {

                                 //gera log de erro//
                                 Main.maErro.ArquivoLog("", ("erro ao buscar Cliente banco linceMatriz: " + e.getMessage()));
                                 continue;

                             }
                              // A COUNT query always returns one row, so next() is called once
                              // before reading cod_cliente.
                              rsClienteComandas.next();
                              rsClienteMatriz.next();
                              int temclienteComandas = rsClienteComandas.getInt("cod_cliente");
                              int temclienteMatriz = rsClienteMatriz.getInt("cod_cliente");
                              // Each destination gets the same INSERT, and only when its own count
                              // is zero. This means a client that exists in one database is still
                              // created in the other.
                              if (temclienteComandas > 0) {
                              
                                  System.out.println("cliente já existe Banco Comandas...");
                              } else{
                                   try {
                                             
                                             connDest.executeUpdate (sqlInsertCli);
                                            

                                } catch (Exception e) {

                                             //gera log de erro//
                                             Main.maErro.ArquivoLog("", ("erro ao inserir PEDIDOS: " + e.getMessage()));

                                }
                              
                              }
                              if(temclienteMatriz > 0 ) {
                              
                                  System.out.println("cliente já existe Banco LinceMatriz...");
                              }else{
                                   try {
                                             
                                             connMatriz.executeUpdate (sqlInsertCli);
                                            

                                } catch (Exception e) {

                                             //gera log de erro//
                                             Main.maErro.ArquivoLog("", ("erro ao inserir Cliente LinceMatriz: " + e.getMessage()));

                                }
                              
                              }
                             
                             // The order row is always inserted once the client lookup succeeded,
                             // whether or not the client inserts ran or succeeded.
                             insert.append("(").append(linha.substring(0, (linha.length() - 1))).append(")");
                             countInsert++;

                             arquivoLogDefault("Inserindo " + countInsertAux + " registros de " + table.toUpperCase() + "\n" + insert.toString(), super.getMa().getArquivoLog());
                             System.out.println("Inserindo "+ insert.toString());
                                 try {
                                    conn.executeUpdate(insert.toString());
                                 } catch (Exception e) {

                                    //gera log de erro//
                                     Main.maErro.ArquivoLog("", ("erro ao inserir Cliente Pedido: " +e.getMessage()));
                                 }
                           
                             countInsertAux = 0;
                             insert.setLength(0);
                            }
                    }
                }
            // This closes the connection behind connDest, which is the caller's stmtDestCli, so
            // that statement cannot be used after this call. The baseA connection opened above is
            // closed as well.
            connDest.getConnection().close();
            conexao.close();
		if(countInsert > 0){
			setUpdated(true);
		}
    }
	
    /**
     * Turns every "U" row into "Update table set c2 = v2,... where c1 = v1", where column 1 is the
     * key and the others are assigned. The statements are queued on conn and sent in batches.
     */
    private void update( 
                        Hashtable<Integer, String> data, 
                        ResultSet rs,
                        Statement conn,
                        String table,
			String columnsName) throws SQLException{
		
            StringBuilder update = new StringBuilder();
            Integer countUpdateAux = 0;
            Integer countUpdate = 0;
            String[] coletionColumnsName = columnsName.split(",");
		
            arquivoLogDefault("Montando update(s).", super.getMa().getArquivoLog());

            for (Integer key : data.keySet()) {
                if (data.get(key).equals("U")) {
                    rs.absolute(key);
                    String linha = "";
                    String condicao = "";
                    
                    for (int k = 1; k <= coletionColumnsName.length; k++) {
                    	 String name = coletionColumnsName[k-1];
                         String value = null; 
					
				    // A SQL NULL leaves value as Java null, which appears as the text null in the
				    // SET list and sets that column to NULL.
				    if(rs.getString(k) != null){
				    	value = super.getMs().pSql(super.getMs().removeCaracterEspecial(rs.getString(k))).replaceAll("\n", " ");
                                        if (value.equals("") || value.equals("' '")) {
                                            value = null;
                                        }
				    }

				     // Only column 1 goes into the WHERE clause. For example, columns
				     // ID,NOME,PRECO give "set NOME = ...,PRECO = ... where ID = ...".
				     if(k==1){
				        condicao = name + " = " + value;
				     }

                        if (k > 1) {
                            String column = name + " = " + value;
                           linha += column + ",";
                        }
                     }
				
                        // When a statement cannot be queued, the error is logged and the count
                        // still increases.
                        try {
                            
                            conn.addBatch("Update " + table + " set " + linha.substring(0, linha.length() - 1) + " where " + condicao);
                     
                            } catch (Exception e) {


                            Main.maErro.ArquivoLog("", ("erro no update: " + e.getMessage()));

                          }
		    
                        
                        countUpdate++;
                        countUpdateAux++;
                      
                        // The batch is flushed once 51 statements are queued. For example, 120
                        // updates go out as 51, 51 and then the last 18 after the loop.
                        if(countUpdateAux > 50){
                            arquivoLogDefault("Atualizando " + table.toUpperCase() + " condicional " + condicao, super.getMa().getArquivoLog());
                             try {
                                 
                                 conn.executeBatch();
                             } catch (Exception e) {

                                 Main.maErro.ArquivoLog("", ("erro na atualização: " + e.getMessage()));

                             }
                           
                            // The batch is cleared even after a failed execute, so the same
                            // statements are not sent again in the next batch.
                            conn.clearBatch();
                            countUpdateAux = 0;
                        }
                   }
            }
            

		// Sends whatever remains after the loop.
		if(countUpdateAux > 0){
                     try {
                         conn.executeBatch();
                     } catch (Exception e) {
                         Main.maErro.ArquivoLog("", ("erro na atualização: " + e.getMessage()));
                     }
                    
			conn.clearBatch();
			countUpdateAux = 0;
		}
		
                if(countUpdate > 0){
			setUpdated(true);
		}
            
        }
	
   /**
    * Like update, but columns 1 and 2 form the WHERE clause joined by AND, and each statement is
    * executed on its own instead of being batched. Rows need at least three columns; with only
    * two, linha stays empty and the substring that removes its trailing comma throws.
    */
   private void updateChaveComposta( 
                        Hashtable<Integer, String> data, 
                        ResultSet rs,
                        Statement conn,
                        String table,
			String columnsName) throws SQLException{
		
            String updCmd ="";
            Integer countUpdate = 0;
            String[] coletionColumnsName = columnsName.split(",");
		
            arquivoLogDefault("Montando update(s).", super.getMa().getArquivoLog());

            for (Integer key : data.keySet()) {
                if (data.get(key).equals("U")) {
                    rs.absolute(key);
                    String linha = "";
                    String condicao = "";
                    // as duas primeiras colunas formam a chave composta
                    for (int k = 1; k <= coletionColumnsName.length; k++) {
                    	 String name = coletionColumnsName[k-1];
                         String value = null; 
					
				    if(rs.getString(k) != null){
				    	value = super.getMs().pSql(super.getMs().removeCaracterEspecial(rs.getString(k))).replaceAll("\n", " ");
                                        if (value.equals("") || value.equals("' '")) {
                                            value = null;
                                        }
				    }

				     if(k==1){
                                         
				        condicao  = condicao +  name + " = " + value;
				     }
                                     
                                     if(k==2){
                                    condicao = condicao + " AND " + name + " = " + value ;
                                     }
                                     
                        if (k > 2) {
                            String column = name + " = " + value;
                           linha += column + ",";
                        }
                     }
				
                        // For example, columns LOJA,COD,QTD give "Update T set QTD = ... where
                        // LOJA = ... AND COD = ...".
                        updCmd = " Update " + table + " set " + linha.substring(0, linha.length() - 1) + " where " + condicao;
                        
                        try { 
                            
                            conn.executeUpdate(updCmd) ;
                            } catch (Exception e) {


                            Main.maErro.ArquivoLog("", ("erro na atualização: " + e.getMessage()));
                          }
		    
                        
                        
                        // The count includes failed statements, so setUpdated reflects attempts
                        // rather than successes.
                        countUpdate++;
                        
                      
                   }
            }
            
                if(countUpdate > 0){
			setUpdated(true);
		}
            
        }

    /**
     * Compares A against B block by block and returns A's row numbers marked "I" or "U". Matched
     * rows that need no change are removed. Each block rescans all of B, so the cost grows with
     * the number of blocks times the size of B.
     */
    private Hashtable<Integer, String> getDataToExport(ResultSet rsA, ResultSet rsB, String metod) throws SQLException {
        Integer countA = 1;
        Hashtable<String, Integer> dataTempA = new Hashtable<String, Integer>();
        Hashtable<Integer, String> ret = new Hashtable<Integer, String>();
		
	arquivoLogDefault("Iniciado comparação de dados.", super.getMa().getArquivoLog());

        /*função getMapLimit cria um mapa de registros de 100000 em 100000**/
		
        /*varre o mapa criado anteriormente e verifica se a chave existe na tabela destino, se não 
        existir ela é marcada como I (insert)***/
       for (dataTempA = getMapLimit(rsA, countA); !dataTempA.isEmpty(); dataTempA = getMapLimit(rsA, countA)) {
           // Every row in the block starts as an insert. The scan of B below downgrades or removes
           // the rows it finds.
           for (String key : dataTempA.keySet()) {
               ret.put(dataTempA.get(key), "I");
           }

            /*após isso verifica nos dados de destino se a chave contem no mapa de origem, caso contenha eu faço a verificação se vou atualizar ou não 
             os dados de destino - sync, rep**/
               rsB.beforeFirst();
               while (rsB.next()) {
                   String key = rsB.getString(1);
                    // Only B rows whose first column appears in the current block are considered.
                    // Keys that belong to other blocks are handled when those blocks are loaded.
                    if (dataTempA.containsKey(key)) {

                       if (metod.toLowerCase().equals("sync")) {
                           /*a versão A começa a valer quando seus dados forem mais atualizados - verifica a data de atualização **/
                           rsA.absolute(dataTempA.get(key));
                           Date dataOri = rsA.getDate(2);
                           if (dataOri == null) {

                               dataOri = new Date();
                           }

                           Date dataDest = rsB.getDate(2);
                           if (dataDest == null) {

                               dataDest = new Date();
                           }

                          dataOri.getTime();
                          dataDest.getTime();
                          
                          // A newer source row becomes "U". An equal or older one is dropped from
                          // the map.
                          if( dataOri.after(dataDest)){
                           ret.put(dataTempA.get(key), "U");
                       } else {
                           ret.remove(dataTempA.get(key));
                       }


                           }

                       if (metod.toLowerCase().equals("rep")) {
                           // rsB.getRow() is passed so that dataEquals, which repositions both
                           // cursors, returns rsB to the same row and the scan continues from
                           // there.
                           if (!this.dataEquals(rsA, rsB, dataTempA.get(key), rsB.getRow())) {
                               ret.put(dataTempA.get(key), "U");
                           } else {
                               ret.remove(dataTempA.get(key));
                           }
                       }

                       // Decides the same way as rep. The difference appears in the callers, which
                       // only run update for this mode.
                       if (metod.toLowerCase().equals("repseminsert")) {
                           if (!this.dataEquals(rsA, rsB, dataTempA.get(key), rsB.getRow())) {
                               ret.put(dataTempA.get(key), "U");
                           } else {
                               ret.remove(dataTempA.get(key));
                           }
                       }

                       // Matched rows are always dropped, so only keys absent from B remain, all
                       // as "I". For any metod not named here, matched rows keep "I".
                       if (metod.toLowerCase().equals("repsoinsert")) {
                           ret.remove(dataTempA.get(key));
                       }
                   }
               }
		
            // Moves to the next block. The loop ends when getMapLimit returns an empty map.
            countA++;

	}
			
            dataTempA = null;

            arquivoLogDefault("Finalizado comparação de dados.", super.getMa().getArquivoLog());
            return ret;
	}

        /**
         * Same walk as getDataToExport but keyed on the first two columns joined as text. Only
         * sync and rep change matched rows, and under any other metod they stay "I".
         */
        private Hashtable<Integer, String> getDataToExportComposto(ResultSet rsA, ResultSet rsB, String metod) throws SQLException {
        Integer countA = 1;
        Hashtable<String, Integer> dataTempA = new Hashtable<String, Integer>();
        Hashtable<Integer, String> ret = new Hashtable<Integer, String>();
		
		arquivoLogDefault("Iniciado comparação de dados.", super.getMa().getArquivoLog());
		
		for(dataTempA = getMapLimit2(rsA, countA); !dataTempA.isEmpty(); dataTempA = getMapLimit2(rsA, countA)){
	        				
			for(String key : dataTempA.keySet()){
				ret.put(dataTempA.get(key),"I");
			}

			rsB.beforeFirst();
			while(rsB.next()){
				                   
                   // The B key is built the same way as getMapLimit2 builds the A key, so "12"+"3"
                   // in B matches "12"+"3" in A.
                   String key = rsB.getString(1) + rsB.getString(2);
			
				if(dataTempA.containsKey(key)){
					
					if(metod.toLowerCase().equals("sync")){
						
						//a versão A começa a valer quando seus dados forem mais atualizados - verifica a data de atualização//
						
						rsA.absolute(dataTempA.get(key));

                                                Date dataOri = rsA.getDate(2);
						
						if(dataOri == null){
									
							dataOri = new Date();
						}
						
                                                Date dataDest = rsB.getDate(2);
						
						if(dataDest == null){
									
							dataDest = new Date();
						}
						
                              dataOri.getTime();
                              dataDest.getTime();
                              
						
						if( dataOri.after(dataDest)){
							ret.put(dataTempA.get(key), "U");
						}else{
							ret.remove(dataTempA.get(key));
						}
						
						
					}
					
					if(metod.toLowerCase().equals("rep")){
						if(!this.dataEquals(rsA, rsB, dataTempA.get(key), rsB.getRow())){
							ret.put(dataTempA.get(key), "U");
						}else{
							ret.remove(dataTempA.get(key));
						}
					}
					                     
				}
				
			}
		
		countA++;
						
		}
			
		dataTempA = null;
        
         arquivoLogDefault("Finalizado comparação de dados.", super.getMa().getArquivoLog());
        return ret;
	}  


        /**
         * Loads source row rowA and destination row rowB into maps keyed by column index and
         * compares them. The number of columns per side comes from columnsNameA and columnsNameB,
         * so sides with different column counts never compare equal.
         */
        public boolean dataEquals(ResultSet rsA, ResultSet rsB, Integer rowA, Integer rowB) throws SQLException {
		
		HashMap<Integer, String> linhaA = new HashMap<Integer, String>();
		HashMap<Integer, String> linhaB = new HashMap<Integer, String>();
		
		linhaA.putAll(getRowToMap(rsA, rowA, columnsNameA.split(",").length));
		linhaB.putAll(getRowToMap(rsB, rowB, columnsNameB.split(",").length));
		
		boolean ret = linhaA.equals(linhaB);
                if(!ret){
                    // Mismatching rows are printed to standard output, A first and then B.
                    System.out.println(linhaA.toString());
                    
                    System.out.println(linhaB.toString());
                    
                }
		return ret;
	}
        
    /**
     * Reads one row into a map from a 0-based index to its normalised text, using the same
     * normalisation on both sides so that dataEquals can compare them. The cursor is left on that
     * row.
     */
    public HashMap<Integer, String> getRowToMap(ResultSet rs, Integer row, Integer columnsNumber) throws SQLException {
	HashMap<Integer, String> linha = new HashMap<Integer, String>();
		
        // The rewind before absolute(row) keeps the move to the requested row the same wherever
        // the cursor started.
        rs.beforeFirst();
            rs.absolute(row);
            
            ResultSetMetaData rsmd = rs.getMetaData();

	for (int i = 1; i <= columnsNumber; i++) {
	   String value = "";

           // Column 1, the key, is always normalised as text, whatever its type.
           if (i == 1) {
             value = super.getMs().pSql(super.getMs().removeCaracterEspecial(rs.getString(i)));
           }
           else {
               
              String tipocampo = rsmd.getColumnTypeName(i);
              // Numeric types are read as doubles, so 10.50 and 10.5 both become "10.5". An SQL
              // NULL reads as 0.0, so it compares equal to zero.
              if (tipocampo.toUpperCase().equals("DECIMAL") || tipocampo.toUpperCase().equals("FLOAT") || tipocampo.toUpperCase().equals("DOUBLE") || tipocampo.toUpperCase().equals("NUMERIC")) {
              value = String.valueOf(rs.getDouble(i));
                  
               } else if (tipocampo.toUpperCase().equals("INT") || tipocampo.toUpperCase().equals("BIGINT")) {
                      // INT and BIGINT go through getInt. A NULL reads as 0, which is then
                      // indistinguishable from a real zero.
                      value = String.valueOf(rs.getInt(i));
              } else {
                      value = super.getMs().pSql(super.getMs().removeCaracterEspecial(rs.getString(i)));     

              }
             
                
           
            }
                
           // Empty and blank quoted forms are all stored as null, so these variants compare equal
           // across the two sides.
           if(value.equals("") || value.equals("' '") || value.equals("''")){
                value =  null;    
           } 
           linha.put(i-1, value);
	}
        
	return linha;
		
	}

    /**
     * Returns the highest ID_VERSAO in baseB's produto table as text. IFNULL makes it "0" when the
     * table has no versions, and the "0" default covers an empty result.
     */
    public String retornaUltimaVersaoProdutoNuvem(String baseB) throws Exception {
         String id_versao = "0";
         Statement stmtCompCloud = openConnection(baseB, getParamsConexaoB());
         
         String sqlCompOmmini = "SELECT IFNULL(MAX(ID_VERSAO),0) FROM produto";
         
         ResultSet rsDestcomp =  stmtCompCloud.executeQuery(sqlCompOmmini);
         
         while(rsDestcomp.next()){
                      
                    id_versao =  rsDestcomp.getString(1);
                    
                }
          rsDestcomp.close();           
                
         return id_versao;
         
    }
    /**
     * Same as the product version lookup, but for any table name given. It also closes the
     * connection it opened before returning.
     */
    public String retornaUltimaVersaoNuvem(String baseB, String table) throws Exception {
         String id_versao = "0";
         Statement stmtCompCloud = openConnection(baseB, getParamsConexaoB());
         
         // The table name is concatenated into the SQL, so it must be a plain table name such as
         // "cliente".
         String sqlCompOmmini = "SELECT IFNULL(MAX(ID_VERSAO),0) FROM " + table;
         
         ResultSet rsDestcomp =  stmtCompCloud.executeQuery(sqlCompOmmini);
         
         while(rsDestcomp.next()){
                      
                    id_versao =  rsDestcomp.getString(1);
                    
                }
          rsDestcomp.close();           
          stmtCompCloud.getConnection().close();
                
         return id_versao;
         
	}
}
