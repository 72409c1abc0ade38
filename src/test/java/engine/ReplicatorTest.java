/*
 * Checks how Replicator pairs each origin listed in bancosa with each destination in bancosb. Only
 * bases that give a connection are kept, and it fails with a message when no pair is left.
 */
package engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import teste.Ambiente;

public class ReplicatorTest {

    @Test
    public void paresDeOrigemEDestinoQueConectam() throws Exception {
        Ambiente.prepara();
        // Made only for its side effect: the constructor fills Synchronizer's static client
        // fields, as SynchronizerTest checks.
        new Synchronizer("sqlpares.conf", "pares");
        String bases = "ommini=base=NUVEM;\nservidor=base=LINCE;\nfora=base=ORACLE;\nloja=base=MYSQL;\n"
                + "MYSQL=LOCAL=127.0.0.1:3306;USER=root;PASSWORD=;BANCO=" + Ambiente.LOJA + ";\n";
        Ambiente.escreve("exportador.conf", "bancosa=loja\nbancosb=ommini,servidor,fora\n" + bases);
        // fora, the ORACLE base, is dropped, so loja gets one pair per connecting destination,
        // numbered from 0.
        assertEquals("{0=loja,ommini, 1=loja,servidor}", new Replicator().getReplication().toString());
        Ambiente.escreve("exportador.conf", "bancosa=loja,fora,servidor\nbancosb=ommini,fora,ommini\n" + bases);
        // Pairs stay unique: the repeated ommini still gives one pair per origin, and fora is
        // dropped on both sides.
        assertEquals("{0=loja,ommini, 1=servidor,ommini}", new Replicator().getReplication().toString());
        Ambiente.escreve("exportador.conf", "bancosa=fora\nbancosb=ommini\n" + bases);
        Ambiente.falha(() -> new Replicator().getReplication(), "Digite pelo menos uma Origem e um Destino que possua conexão.");
    }
}
