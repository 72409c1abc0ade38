package control;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * Texto de conexão do sistema da loja ("User ID=..;Password=..;"), lido da biblioteca do fornecedor.
 */
public class ComunicaDll {

    public interface Conexao extends Library {
        String LerConexao();
    }

    /**
     * @return o texto de conexão, ou "" quando a biblioteca não carrega ou não responde.
     */
    public static String getString() {
        try {
            String texto = Native.load("conexao", Conexao.class).LerConexao();
            return texto == null ? "" : texto;
        } catch (UnsatisfiedLinkError ex) {
            return "";
        }
    }
}
