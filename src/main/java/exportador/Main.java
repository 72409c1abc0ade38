/*
 * Startup fills static fields that the rest of the program reads: the network hardware addresses,
 * the API host and the activation key. Only after that does it start three processes on their own
 * threads, then a Service built from the bancosa and bancosb keys of exportador.conf and
 * TEMPO_REFRASH. Those fields must be set before the threads start, because the threads read them.
 */
package exportador;

import dao.DaoBase;

import engine.ProcessoCadastro;
import engine.ProcessoCadastroCliente;
import engine.ProcessoRotinas;
import engine.Service;
import engine.Synchronizer;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.ManipularArquivo;

/**
 * Início do exportador: identifica o cliente e inicia os processos de replicação e o ícone de status.
 */
public class Main {

    public static String STRINGTOKEN;
    public static String ID_CLIENTE;
    public static List<String> MACS = new ArrayList<>();
    public static ManipularArquivo maErro = new ManipularArquivo();
    public static int TEMPO_REFRASH = 60;
    public static String HOST_SERVER_API;

    static {
        maErro.setArquivoLog("log_erros-");
    }

    public static void main(String[] args) throws Exception {
        for (NetworkInterface rede : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            byte[] mac = rede.getHardwareAddress();
            // Interfaces that report no hardware address return null or an empty array and are
            // skipped.
            if (mac != null && mac.length > 0) {
                StringBuilder texto = new StringBuilder();
                for (byte b : mac) {
                    // Each byte becomes two upper-case hex digits, with dashes between them, so
                    // bytes 0x0A and 0xFF give "0A-FF". %02X prints a negative byte as its
                    // unsigned value.
                    texto.append(texto.length() > 0 ? "-" : "").append(String.format("%02X", b));
                }
                MACS.add(texto.toString());
            }
        }
        // This is read before any thread starts, because ComunicaWebServices builds every URL from
        // it.
        HOST_SERVER_API = Synchronizer.lerServer();
        // If the key lookup fails, the failure goes to the error log and ID_CLIENTE stays null.
        // The processes still start.
        try {
            ID_CLIENTE = new DaoBase().getChaveAtivacao();
        } catch (Exception ex) {
            maErro.ArquivoLog("", "Falha ao buscar chave de ativação: " + ex.getMessage());
        }
        new Thread(new ProcessoCadastro()).start();
        new Thread(new ProcessoCadastroCliente()).start();
        new Thread(new ProcessoRotinas()).start();
        ManipularArquivo ma = new ManipularArquivo();
        new Service(ma.LeChave("bancosa"), ma.LeChave("bancosb"), TEMPO_REFRASH).start();
    }
}
