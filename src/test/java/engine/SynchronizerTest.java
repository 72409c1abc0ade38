/*
 * Checks that building a Synchronizer reads the client key, gets the cloud connection string from
 * the management server and leaves the ommini base reachable.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dao.DaoBase;

import org.junit.Test;

import teste.Ambiente;

public class SynchronizerTest {

    @Test
    public void identificaClienteEAbreNuvem() throws Exception {
        Ambiente.prepara();
        // Cleared so the assertions see what this constructor sets, not values left by earlier
        // tests.
        Synchronizer.COD_CLIENTE = null;
        Synchronizer.STRINGCONEXAODESTINO = null;
        Synchronizer sync = new Synchronizer("sqlteste.conf", "teste");
        assertEquals(Ambiente.CHAVE, Synchronizer.ID_CLIENTE);
        assertEquals("7", Synchronizer.COD_CLIENTE);
        // The text that the management server returns for CHAVE from gestao/conexoes.conf.
        assertEquals("HOST=127.0.0.1;USER=root;BANCO=" + Ambiente.NUVEM + ";PASSWORD=", Synchronizer.STRINGCONEXAODESTINO);
        assertEquals("sqlteste.conf", sync.ga.getArquivoConf());
        assertTrue(new DaoBase().testeConection("ommini"));
    }
}
