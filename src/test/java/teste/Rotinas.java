package teste;

import dao.DaoBase;
import engine.ProcessoRotinas;
import engine.Synchronizer;
import exportador.Main;

/**
 * Runs ProcessoRotinas, as Main starts it, for args[1] seconds against the management server args[0], then
 * prints how many Synchronizers it made in the last two seconds: none means its loop has stopped.
 */
public class Rotinas {

    public static void main(String[] args) throws Exception {
        Main.HOST_SERVER_API = args[0];
        Main.ID_CLIENTE = new DaoBase().getChaveAtivacao();
        Thread processo = new Thread(new ProcessoRotinas());
        processo.setDaemon(true);
        processo.start();
        long fim = System.currentTimeMillis() + Long.parseLong(args[1]) * 1000;
        String arquivo = null;
        int trocas = 0;
        while (System.currentTimeMillis() < fim) {
            if (fim - System.currentTimeMillis() < 2000 && Synchronizer.ARQUIVO_CONF != arquivo) {
                trocas++;
            }
            arquivo = Synchronizer.ARQUIVO_CONF;
            Thread.sleep(2);
        }
        System.out.println("Synchronizers: " + trocas);
        System.exit(0);
    }
}
