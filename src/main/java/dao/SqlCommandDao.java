/*
 * Loads a JSON array of SQL entries grouped by database and looks entries up by database name and
 * type. The array is read first from the local file that ga.getArquivoConf() names; only if that
 * read fails with an IOException is it fetched over HTTP from Main.HOST_SERVER_API. Each element
 * maps upper-case database names to arrays of entries that carry a nome field. getSqlToMap filters
 * the array held by the instance, while the static getTables always rereads the local file, with
 * no HTTP fallback.
 */
package dao;

import exportador.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import util.GerenciaConf;

public class SqlCommandDao {

    /**
     * Replaced by the constructor with the array getJson loads; getSqlToMap reads only this field.
     */
    JSONArray jsonArray = new JSONArray();

       public SqlCommandDao(GerenciaConf ga) throws MalformedURLException, IOException, ParseException {
            jsonArray = getJson(ga);
        
    }
    /**
     * A missing or unreadable local file falls back to a URL built from the host, a fixed path and
     * the same file name. A parse error in the local file is thrown, not retried online. The
     * result is cast to JSONArray, so a top-level object raises ClassCastException.
     */
    public JSONArray getJson(GerenciaConf ga) throws MalformedURLException, ParseException, IOException {
              Object obj;
             JSONParser parser =  new JSONParser();
              try (FileReader leitor = new FileReader(new File(ga.getArquivoConf()))) {
                   obj =  parser.parse(leitor); 
                  System.out.println("Usando JSON Off-Line");
                 
              }catch(IOException ex) {
                  
                    URL url = new URL("http://"+Main.HOST_SERVER_API+"/gestao/configsql/v"+ "152"+"/"+ga.getArquivoConf());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.connect();
                    try (BufferedReader leitor = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        obj = parser.parse(leitor);
                    }
                    System.out.println("Usando JSON On-Line");
                
             }
                return (JSONArray) obj;
    }

    
    /**
     * Collects, from every element, the entries under banco upper-cased whose values include tipo
     * in any field, because containsValue checks all values and not one key. The entries are keyed
     * by nome in a TreeMap, so iteration is alphabetical and a repeated nome keeps the last entry.
     */
    public Map<String, JSONObject> getSqlToMap(String banco, String tipo) throws Exception {
        JSONObject objetoBanco;
        JSONObject itemSql;
        JSONArray sqlsBanco;
        SortedMap<String, JSONObject> sqls = new TreeMap();
        for (int k = 0; k < jsonArray.size(); k++) {
            objetoBanco = (JSONObject) jsonArray.get(k);
            if (objetoBanco.get(banco.toUpperCase()) != null) {
                sqlsBanco = (JSONArray) objetoBanco.get(banco.toUpperCase());
                for (int i = 0; i < sqlsBanco.size(); i++) {
                    itemSql = (JSONObject) sqlsBanco.get(i);
                    if(itemSql.containsValue(tipo)){
                        // An entry without a sql field throws NullPointerException here before it
                        // can be added.
                        itemSql.get("sql").toString();
                        sqls.put(itemSql.get("nome").toString(), itemSql);
                    }
                }
            }
        }
        return sqls;
    }

    /**
     * Uses the same matching as getSqlToMap but returns the nome values in file order, duplicates
     * included. A missing local file throws, since this method has no online fallback.
     */
    public static ArrayList getTables(String banco, String tipo, GerenciaConf ga) throws Exception {

        JSONObject objetoBanco;
        JSONObject itemSql;
        JSONArray sqlsBanco;
        ArrayList<String> tables = new ArrayList<>();
        JSONParser parser = new JSONParser();
        Object obj;
        try (FileReader leitor = new FileReader(ga.getArquivoConf())) {
            obj = parser.parse(leitor);
        }
        JSONArray jsonArray = (JSONArray) obj; 
        for (int k = 0; k < jsonArray.size(); k++) {
            objetoBanco = (JSONObject) jsonArray.get(k);
            if (objetoBanco.get(banco.toUpperCase()) != null) {
                sqlsBanco = (JSONArray) objetoBanco.get(banco.toUpperCase());
                for (int i = 0; i < sqlsBanco.size(); i++) {
                    itemSql = (JSONObject) sqlsBanco.get(i);
                    if(itemSql.containsValue(tipo)){
                        tables.add(itemSql.get("nome").toString());
                    }
                }
            }
        }
        return tables;
    }
}
