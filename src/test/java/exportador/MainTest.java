/*
 * Runs exportador.Main as a separate JVM in its own folder. With the licence refused, it must exit
 * on its own with status 0 and write the MAC error into exactly one error log.
 */
package exportador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import teste.Ambiente;

public class MainTest {

    @Test
    public void licencaRecusadaParaOPrograma() throws Exception {
        Ambiente.prepara();
        // A separate working folder keeps Main's settings and logs apart from the other tests'
        // files.
        File pasta = new File("inicio");
        new File(pasta, "log").mkdirs();
        for (String nome : new String[]{"exportador.conf", "lince_sys.conf", "conexao.txt"}) {
            Files.copy(new File(nome).toPath(), new File(pasta, nome).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Points Main at the management server that Ambiente.prepara starts, whose token answer is
        // always "F".
        Files.write(new File(pasta, "server.conf").toPath(), "127.0.0.1:18099\n".getBytes());
        // Old logs are removed so that exactly one error log can be counted.
        for (File log : new File(pasta, "log").listFiles()) {
            log.delete();
        }
        // Uses the same class path and JNA path as this JVM, and runs headless so no tray or
        // window is needed. All output goes to saida.txt.
        Process main = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "-Djna.library.path=" + System.getProperty("jna.library.path"), "-Djava.awt.headless=true", "exportador.Main")
                .directory(pasta).redirectErrorStream(true).redirectOutput(new File(pasta, "saida.txt")).start();
        // Bounds the wait at 60 s; a Main that keeps running fails here rather than hanging the
        // build.
        assertTrue(main.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, main.exitValue());
        File[] erros = new File(pasta, "log").listFiles((dir, nome) -> nome.startsWith("log_erros-"));
        assertEquals(1, erros.length);
        assertTrue(new String(Files.readAllBytes(erros[0].toPath()), "UTF-8").contains("Informe o endereço MAC correto."));
    }
}
