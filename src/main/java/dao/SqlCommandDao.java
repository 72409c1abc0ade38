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

    JSONArray jsonArray = new JSONArray();

       public SqlCommandDao(GerenciaConf ga) throws MalformedURLException, IOException, ParseException {
            jsonArray = getJson(ga);
        
    }
    public JSONArray getJson(GerenciaConf ga) throws MalformedURLException, ParseException, IOException {
               JSONArray jsonArray = new JSONArray();
              Object obj = new Object();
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
                jsonArray = (JSONArray) obj;
               
                return jsonArray;
    }

    
    public Map<String, JSONObject> getSqlToMap(String banco, String tipo) throws Exception {
        JSONObject jsonObject2;
        JSONObject jsonObject3;
        JSONArray jsonArray2;
        SortedMap<String, JSONObject> sqls = new TreeMap();
        for (int k = 0; k < jsonArray.size(); k++) {
            jsonObject2 = (JSONObject) jsonArray.get(k);
            if (jsonObject2.get(banco.toUpperCase()) != null) {
                jsonArray2 = (JSONArray) jsonObject2.get(banco.toUpperCase());
                for (int i = 0; i < jsonArray2.size(); i++) {
                    jsonObject3 = (JSONObject) jsonArray2.get(i);
                    if(jsonObject3.containsValue(tipo)){
                        jsonObject3.get("sql").toString();
                        sqls.put(jsonObject3.get("nome").toString(), jsonObject3);
                    }
                }
            }
        }
        return sqls;
    }

    public static ArrayList getTables(String banco, String tipo, GerenciaConf ga) throws Exception {

        JSONObject jsonObject2;
        JSONObject jsonObject3;
        JSONArray jsonArray2;
        ArrayList<String> tables = new ArrayList<>();
        JSONParser parser = new JSONParser();
        Object obj;
        try (FileReader leitor = new FileReader(ga.getArquivoConf())) {
            obj = parser.parse(leitor);
        }
        JSONArray jsonArray = (JSONArray) obj; 
        for (int k = 0; k < jsonArray.size(); k++) {
            jsonObject2 = (JSONObject) jsonArray.get(k);
            if (jsonObject2.get(banco.toUpperCase()) != null) {
                jsonArray2 = (JSONArray) jsonObject2.get(banco.toUpperCase());
                for (int i = 0; i < jsonArray2.size(); i++) {
                    jsonObject3 = (JSONObject) jsonArray2.get(i);
                    if(jsonObject3.containsValue(tipo)){
                        tables.add(jsonObject3.get("nome").toString());
                    }
                }
            }
        }
        return tables;
    }
}
