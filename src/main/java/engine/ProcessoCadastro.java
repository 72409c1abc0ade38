/*
 * Runs the registration sync forever on its own thread. Each round fetches a token for
 * Main.ID_CLIENTE and exits the process if Main.MACS does not contain it, deletes a fixed set of
 * logs, runs one Synchronizer on sqlcadastros.conf and waits for it to end, then sleeps 30
 * seconds.
 */
package engine;

import control.ComunicaWebServices;

import exportador.Main;

import java.util.logging.Level;
import java.util.logging.Logger;

import util.ManipularArquivo;

public class ProcessoCadastro implements Runnable {

    ManipularArquivo ma = new ManipularArquivo();

    @Override
    public void run() {
        while (true) {
            try {
                // If the token is not in Main.MACS, the error is logged and System.exit(0) stops
                // the whole process, including the other sync loops.
                Main.STRINGTOKEN = ComunicaWebServices.getToken(Main.ID_CLIENTE);
                if (!Main.MACS.contains(Main.STRINGTOKEN)) {
                    Main.maErro.ArquivoLog("", "Informe o endereço MAC correto.");
                    System.exit(0);
                }
                // If getToken or any deletion throws, the remaining deletions are skipped, but the
                // sync below still runs in the same round.
                ma.deletaLog("deliveryRotinas");
                ma.deletaLog("deliveryPrincipalDiaria");
                ma.deletaLog("deliveryPrincipal");
                ma.deletaLog("null");
                ma.deletaLog("cliente");
                ma.deletaLog("clientelog");
                ma.deletaLog("log_erros-");
                ma.deletaLog("cadastro");
            } catch (Exception ex) {
                Main.maErro.ArquivoLog("", "erro ao excluir logs  detalhe:" + ex.getMessage());
                Logger.getLogger(Synchronizer.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                Synchronizer cadastro = new Synchronizer("sqlcadastros.conf", "Cadastro");
                cadastro.start();
                // run in Synchronizer calls notify while holding this same monitor. The isAlive
                // loop keeps waiting after each wake-up until the thread has ended, so two
                // registration syncs never overlap.
                synchronized (cadastro) {
                    while (cadastro.isAlive()) {
                        cadastro.wait();
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(ProcessoCadastro.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                // The 30000 ms pause goes between rounds. An interrupt is only logged, and the
                // next round starts.
                Thread.sleep(1 * 30000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ProcessoCadastro.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
