/*
 * Starts a Service thread for origin loja and destination ommini with a 2-second wait, then checks
 * the tooltip of its tray icon. The test is skipped when there is no desktop tray.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.awt.SystemTray;
import java.awt.TrayIcon;

import org.junit.Test;

public class ServiceTest {

    @Test
    public void iconeDeStatusNaBandeja() throws Exception {
        assumeTrue("needs a desktop with a system tray", !java.awt.GraphicsEnvironment.isHeadless() && SystemTray.isSupported());
        Service service = new Service("loja", "ommini", 2);
        service.setDaemon(true);
        service.start();
        String esperado = "Envio concluído: Aguardando 2 segundos.";
        String dica = null;
        // Polls up to 50 times at 100 ms, about 5 s, until the single tray icon shows the
        // finished-send tooltip.
        for (int k = 0; k < 50 && !esperado.equals(dica); k++) {
            Thread.sleep(100);
            TrayIcon[] icones = SystemTray.getSystemTray().getTrayIcons();
            dica = icones.length == 1 ? icones[0].getToolTip() : null;
        }
        assertEquals(esperado, dica);
    }
}
