package engine;

import dao.DaoReplicator;
import dao.SqlCommandDao;

import exportador.Main;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

import util.GerenciaConf;

public class Replicator {
    
    DaoReplicator db = new DaoReplicator();
    private String sqlA;
    private String sqlB;

    /**
     * Executa a replicação entre duas Origens.
     * 
     * @param ga: Configuração com o arquivo de SQLs e o arquivo de log.
     * @throws Exception 
     */
    public void replicate(GerenciaConf ga) throws Exception {
        HashMap replications = getReplication();
        String arquivoConf = ga.getArquivoConf();

        System.out.println("arquivo" + arquivoConf);
        //Teste para definir qual ordem de replicação a ser utilizada: A<->B ou B<->A
        if (arquivoConf.equals("sqldeliveryprincipal.conf")) {
            for (Iterator it = replications.keySet().iterator(); it.hasNext();) {
                String replication[] = (replications.get(it.next())).toString().split(",");
                db.arquivoLogDefault(replication[0].toUpperCase() + " <----- " + replication[1].toUpperCase(), ga.getArquivoLog());
                replicator(replication[1], replication[0], ga);
                db.arquivoLogDefault(replication[0].toUpperCase() + " -----> " + replication[1].toUpperCase(), ga.getArquivoLog());
                replicator(replication[0], replication[1], ga);
            }
        } else {
            for (Iterator it = replications.keySet().iterator(); it.hasNext();) {
                String replication[] = (replications.get(it.next())).toString().split(",");
                db.arquivoLogDefault(replication[0].toUpperCase() + " -----> " + replication[1].toUpperCase(), ga.getArquivoLog());
                replicator(replication[0], replication[1], ga);
                db.arquivoLogDefault(replication[0].toUpperCase() + " <----- " + replication[1].toUpperCase(), ga.getArquivoLog());
                replicator(replication[1], replication[0], ga);
            }
        }
    }

    /**
     * Realiza a leitura dos objetos na ida da A para B.
     * @param baseA: Origem a ser consultada.
     * @param baseB: Destino a receber o arquivo.
     * @param ga: Configuração com o arquivo de SQLs e o arquivo de log.
     * @throws Exception 
     */
    public void replicator(String baseA, String baseB, GerenciaConf ga) throws Exception {

        //Gerencia sql a ser utilizada
        SqlCommandDao sqlDao = null;
        try {
            sqlDao = new SqlCommandDao(ga);
        } catch (Exception e) {
            System.out.println("erro ao ler arquivo" + e.getMessage());
            throw e;
        }

        //Obtem os dados da Origem.
        db.getInfoBase(baseA, baseB);

        //Adiciona o SQL em objetos.
        Map<String, JSONObject> sqlsOrigem = sqlDao.getSqlToMap(db.getMs().getValueOf(db.getMa().LeChave(baseA), "base", ";"), "origem");
        Map<String, JSONObject> sqlsDestino = sqlDao.getSqlToMap(db.getMs().getValueOf(db.getMa().LeChave(baseB), "base", ";"), "destino");

        //Envia cada SQL da origem que tenha correspondente no destino.
        for (Map.Entry<String, JSONObject> sql : sqlsOrigem.entrySet()) {
            if (sqlsDestino.containsKey(sql.getKey())) {
                try {
                    sqlA = sqlsOrigem.get(sql.getKey()).get("sql").toString();
                    String tableA = sqlsOrigem.get(sql.getKey()).get("tabela").toString();
                    String sqlB = sqlsDestino.get(sql.getKey()).get("sql").toString();
                    String tableB = sqlsDestino.get(sql.getKey()).get("tabela").toString();
                    String metodo = sqlsOrigem.get(sql.getKey()).get("metodo").toString();
                    db.arquivoLog("", "Iniciado processo de envio de " + tableA + " para " + tableB + ".", ga.getArquivoLog());

                    db.replicator(baseA, tableA, sqlA, baseB, tableB, sqlB, metodo, ga);
                    db.arquivoLog("", "Finalizado Sincronização de dados entre " + tableA + " e " + tableB + ".", ga.getArquivoLog());

                } catch (Exception ex) {
                    Main.maErro.ArquivoLog("", "ERRO: Falha no envio de " + this.sqlA + sqlsOrigem.get(sql.getKey()).get("tabela").toString().toUpperCase() + " para " + sqlsDestino.get(sql.getKey()).get("tabela").toString().toUpperCase() + "Detalhes: " + ex.getMessage());
                }
            } else {
                Main.maErro.ArquivoLog("", "## Não encontrado SQL " + sql.getKey() + " no Destino.");
            }
        }
        db.arquivoLogDefault("Finalizado processo de envio.", ga.getArquivoLog());
    }

    /**
     * Corresponsável pela criação do HashMap de replicação da origem com o destino.
     * 
     * @return HashMap de replicação da origem com o destino.
     * @throws Exception  
     */
    public HashMap getReplication() throws Exception {
        HashMap replications = new HashMap();

        List origem = getDbNames("bancosa");
        List destino = getDbNames("bancosb");

        //Teste para verificar se existe pelo menos uma origem e um destino únicos ou no mínimo
        //duas origens e destinos para cada.
        if ((!origem.isEmpty()) && (!destino.isEmpty())) {
            if ((origem.size() > 1) && (origem.size() == destino.size())) {
                for (int k = 0; k < origem.size(); k++) {
                    replications.put(k, origem.get(k).toString() + ',' + destino.get(k).toString());
                }
            } else if (origem.size() == 1) {
                for (int k = 0; k < destino.size(); k++) {
                    replications.put(k, origem.get(0).toString() + ',' + destino.get(k).toString());
                }
            } else {
                throw new Exception("Informe um Destino com conexão para cada Origem.");
            }
        } else {
            throw new Exception("Digite pelo menos uma Origem e um Destino que possua conexão.");
        }

        return replications;
    }

    /**
     * 
     * @param chave: chave a ser buscada em arquivo .conf de configurações dos SQLs
     * @return a lista de origens válidas para replicação
     * @throws FileNotFoundException
     * @throws IOException
     * @throws Exception 
     */
    public List getDbNames(String chave) throws FileNotFoundException, IOException, Exception {
        List retorno = new ArrayList();
        String bancos = db.getMa().LeChave(chave);
        String lista[] = bancos.split(",");
        for (int k = 0; k < lista.length; k++) {
            if (db.testeConection(lista[k]) == true) {
                retorno.add(lista[k]);
            }
        }
        
        return retorno;
    }

    
}
