/*
 * Runs forever. Each round starts a Synchronizer for sqlcliente.conf with log name "cliente",
 * blocks on its monitor until that thread ends, then sleeps 10 seconds. Any exception is logged
 * and the next round follows.
 */
package engine;

import java.util.logging.Level;
import java.util.logging.Logger;

import util.ManipularArquivo;

public class ProcessoCadastroCliente implements Runnable {

    ManipularArquivo ma = new ManipularArquivo();

    @Override
    public void run() {
        while (true) {
            try {
                Synchronizer cliente = new Synchronizer("sqlcliente.conf", "cliente");
                cliente.start();
                synchronized (cliente) {
                    while (cliente.isAlive()) {
                        cliente.wait();
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(ProcessoCadastro.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                // This pause is 10000 ms, a third of the registration loop's interval.
                Thread.sleep(1 * 10000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ProcessoCadastro.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
