/*
 * Runs one replication pass for a given SQL conf file and log name. The constructor first
 * refreshes the conf from the API server when the server copy is newer. It then reads the
 * activation key and retries the web-service client lookup until it succeeds, exiting the process
 * after ten failures. run replicates through a Replicator while holding this object's monitor,
 * logging Start and Stop. Waiting callers rely on that monitor to block until the pass ends.
 */
package engine;

import control.ComunicaWebServices;

import dao.DaoBase;

import exportador.Main;

import java.awt.SystemTray;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import util.GerenciaConf;
import util.ManipularArquivo;
import util.Mensagem;

public class Synchronizer extends Thread {

    /**
     * These are static, so every new Synchronizer overwrites the values the previous one set,
     * across all the loops that create them.
     */
    public static String ID_CLIENTE;
    public static String COD_CLIENTE;
    public static String STRINGCONEXAODESTINO;
    public static String ARQUIVO_CONF;
    public static String ARQUIVO_LOG;
    public GerenciaConf ga;

    public Synchronizer(String arquivoConf, String arquivoLog) throws Exception {
        ManipularArquivo ma = new ManipularArquivo();

        ga = new GerenciaConf();
        ga.setArquivoConf(arquivoConf);
        ga.setArquivoLog(arquivoLog);
        ARQUIVO_CONF = arquivoConf;
        ARQUIVO_LOG = arquivoLog;
        // Downloads into a local file of the same name only when the server copy's Last-Modified
        // is newer. Updater reports failure as false rather than throwing, so an existing local
        // file stays in use.
        new Updater().getFile(Main.HOST_SERVER_API + "/gestao/configsql/v152/" + arquivoConf, arquivoConf);

        ma.setArquivoConf(arquivoConf);

        try {
            // A failure reading the activation key is only logged, and construction continues with
            // ID_CLIENTE left unchanged.
            ID_CLIENTE = new DaoBase().getChaveAtivacao();
        } catch (Exception ex) {
            Main.maErro.ArquivoLog("", ex.getMessage());
        }

        int contAcessoWebservice = 0;

        // Retries every 5 s. After the tenth failed attempt (about 50 s) the process exits, so the
        // constructor can block its caller that long.
        while (atribuiCliente() != true) {
            sleep(5000);
            contAcessoWebservice++;
            if (contAcessoWebservice == 10) {
                Main.maErro.ArquivoLog("", "Tentando conectar no webservice depois de 10 tentativas serviço foi parado!");
                System.exit(0);
            }
        }
    }
    static Replicator replicator = new Replicator();

    Mensagem mess = new Mensagem();

    /**
     * Field initialisers run before the constructor body, so time is fixed from Main.TEMPO_REFRASH
     * when the object is created, e.g. 60 gives 60000 ms.
     */
    int segundos = Main.TEMPO_REFRASH;
    int time = segundos * 1000;

    @Override
    public void run() {

        // notify wakes a caller waiting on this object. That caller re-checks isAlive and keeps
        // waiting until run returns.
        synchronized (this) {

            Replicator replicatorRun = new Replicator();

            // Without tray support, no replication is done and the thread ends at once.
            if (SystemTray.isSupported()) {
                try {
                    replicatorRun.db.arquivoLog("", "Start", ga.getArquivoLog());
                    replicatorRun.replicate(ga);
                    replicatorRun.db.arquivoLog("", "Stop", ga.getArquivoLog());
                    notify();

                    // This 10 s pause is still inside the monitor, so the waiting caller stays
                    // blocked until it is over.
                    Thread.sleep(10000);
                } catch (Exception ex) {
                    Main.maErro.ArquivoLog("", "erro ao executar exportador" + ex.getMessage());
                    replicatorRun.db.arquivoLog("", ex.getMessage(), ga.getArquivoLog());
                    fail(ex);
                }

            }

        }

    }

    private Boolean atribuiCliente() {
        ManipularArquivo ma = new ManipularArquivo();
        ma.setArquivoLog("ERRO-");
        try {
            // The reply is a ';'-separated record. COD_CLIENTE is the third '_'-part of its third
            // field, e.g. "x;y;a_b_42" gives "42". "F" means the client was not identified. A
            // reply with too few parts throws, lands in the catch, and counts as a failed attempt.
            String retornoWS = ComunicaWebServices.getString(Main.ID_CLIENTE);
            if (retornoWS.equals("F")) {
                Main.maErro.ArquivoLog("", "Erro ao indentificar Cliente");
                return false;
            }

            final String[] campos = retornoWS.split(";");
            final String campoBanco = campos[2];
            final String[] partesBanco = campoBanco.split("_");
            COD_CLIENTE = partesBanco[2];
            STRINGCONEXAODESTINO = retornoWS;
            return true;
        } catch (Exception e) {
            Main.maErro.ArquivoLog("", "Erro ao conectar com WebService");
            return false;
        }
    }

    /**
     * Returns the first line of server.conf, or null when reading it throws an IOException.
     */
    public static String lerServer() {
        FileReader reader = null;
        try {
            reader = new FileReader("server.conf");
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
            Main.maErro.ArquivoLog("", ex.getMessage());
        }
        BufferedReader leitor = new BufferedReader(reader);
        try {
            return leitor.readLine();
        } catch (IOException ex) {
            Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * The texts are cut to 150 characters only when both cause and message are non-null. The cause
     * is then logged to this pass's log file, and the thread sleeps time ms before run ends.
     */
    private void fail(Exception ex) {

        String causa = mess.getCause(ex);
        String mensagem = ex.getMessage();

        if (causa != null && mensagem != null) {
            if (mensagem.length() > 150) {
                mensagem = mensagem.substring(0, 150);
            }
            if (causa.length() > 150) {
                causa = causa.substring(0, 150);
            }
        }

        replicator.db.arquivoLog("", "Erro ao enviar: " + causa, ga.getArquivoLog());
        ex.printStackTrace();
        try {
            this.sleep(time);
        } catch (InterruptedException ex1) {
            JOptionPane.showMessageDialog(null, "Problema ao pausar processo: " + ex1.getMessage());
        }

    }

}
