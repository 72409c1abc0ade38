/*
 * Runs a tray-icon status loop on its own thread. Each round adds an icon to the system tray,
 * writes "Start" to the log, switches to the waiting image and tooltip, and sleeps the configured
 * seconds. It then removes the icon and starts over. On a failure it switches to the error image,
 * shows the cause in a balloon cut to 150 characters, and sleeps the same interval before the icon
 * is removed.
 */
package engine;

import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import util.ManipularArquivo;
import util.Mensagem;

public class Service extends Thread {

    private String basea = "";
    private String baseb = "";
    private Integer seg;
    static Replicator replicator = new Replicator();
    TrayIcon trayIcon = null;
    ImageIcon ok = new ImageIcon(getClass().getClassLoader().getResource("img/ok.png"));
    ImageIcon wait = new ImageIcon(getClass().getClassLoader().getResource("img/wait.png"));
    ImageIcon fail = new ImageIcon(getClass().getClassLoader().getResource("img/fail.png"));
    SystemTray tray = null;

    public ManipularArquivo ma = new ManipularArquivo();

    Mensagem mess = new Mensagem();
    int time;

    public Service(String baseA, String baseB, Integer segundos) {
        basea = baseA;
        baseb = baseB;
        seg = segundos;
        // Calculado aqui porque seg só é conhecido após a atribuição
        time = seg * 1000;
    }

    @Override
    public void run() {
        while (true) {
            // The icon is created fresh each round and removed at the end of that round, so this
            // thread has at most one icon in the tray at a time.
            if (SystemTray.isSupported()) {
                // Obtem o tray icon padrão
                tray = SystemTray.getSystemTray();
                // Define um popup menu
                PopupMenu popup = new PopupMenu();
                trayIcon = new TrayIcon(ok.getImage(), "Exporta OMMINI", popup);
                trayIcon.setImageAutoSize(true);
                try {
                    tray.add(trayIcon);
                    trayIcon.setImage(ok.getImage());
                    trayIcon.setToolTip("Exportando Dados");
                    ma.ArquivoLog("", "Start");

                    trayIcon.setToolTip("Envio concluído: Aguardando " + seg + " segundos.");
                    trayIcon.setImage(wait.getImage());

                    // The sleep length is seg * 1000 ms, e.g. 30 seconds gives 30000. The
                    // tray.remove below runs after this sleep, or after fail has done its own
                    // sleep.
                    this.sleep(time);
                } catch (Exception ex) {
                    trayIcon.setImage(fail.getImage());
                    fail(ex);
                }
                tray.remove(trayIcon);

            }
        }
    }

    /**
     * Shows the error state: it sets the error image and tooltip, pops a balloon with the cause,
     * prints the stack trace, then waits time ms.
     */
    private void fail(Exception ex) {
        trayIcon.setImage(fail.getImage());
        trayIcon.setToolTip("Erro ao enviar: Aguardando " + seg + " segundos.");

        String causa = mess.getCause(ex);
        // String.valueOf turns a null message into the text "null", so the length checks below
        // cannot hit a null.
        String mensagem = String.valueOf(ex.getMessage());

        // Both texts are capped at 150 characters. A 400-character cause shows its first 150, and
        // a 90-character one shows in full. Only the cause goes into the balloon.
        int maxSizeMensage = mensagem.length();
        int maxSizeDetails = causa.length();
        if (mensagem.length() > 150) {
            maxSizeMensage = 150;
        }
        if (causa.length() > 150) {
            maxSizeDetails = 150;
        }

        trayIcon.displayMessage("Erro ao Enviar",
                causa.substring(0, maxSizeDetails), TrayIcon.MessageType.ERROR);
        ex.printStackTrace();
        try {
            this.sleep(time);
        } catch (InterruptedException ex1) {
            JOptionPane.showMessageDialog(null, "Problema ao pausar processo: " + ex1.getMessage());
        }
    }
}
