/*
 * Runs forever and alternates two Synchronizer passes: first sqldeliveryprincipal.conf logging to
 * "deliveryPrincipal", then sqldeliveryrotinas.conf logging to "deliveryRotinas". Each pass is
 * started and waited on until its thread ends, so the two never run at once. A failure in one pass
 * is logged, and the other pass still runs.
 */
package engine;

import java.util.logging.Level;
import java.util.logging.Logger;

import util.ManipularArquivo;

public class ProcessoRotinas implements Runnable {
    ManipularArquivo ma = new ManipularArquivo();

    @Override
    public void run() {
        // No sleep sits between rounds. Pacing comes only from the time each Synchronizer thread
        // takes, including the 10 s pause at the end of its run or the pause in its fail.
        while (true) {
            try {
                Synchronizer delivery = new Synchronizer("sqldeliveryprincipal.conf", "deliveryPrincipal");
                delivery.start();
                synchronized (delivery) {
                    while (delivery.isAlive()) {
                        delivery.wait();
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(ProcessoRotinas.class.getName()).log(Level.SEVERE, null, ex);
            }
            try {
                Synchronizer deliveryRotinas = new Synchronizer("sqldeliveryrotinas.conf", "deliveryRotinas");
                deliveryRotinas.start();
                synchronized (deliveryRotinas) {
                    while (deliveryRotinas.isAlive()) {
                        deliveryRotinas.wait();
                    }
                }
            } catch (Exception ex) {
                Logger.getLogger(ProcessoRotinas.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
