package util;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class ManipularString {

    /**
     * Busca o valor de um campo "nome=valor" em um texto de campos separados.
     *
     * @return o valor, ou "" quando o campo não existe.
     */
    public String getValueOf(String texto, String chave, String separador) {
        if (texto == null) {
            return "";
        }
        for (String campo : texto.split(Pattern.quote(separador))) {
            int igual = campo.indexOf('=');
            if (igual >= 0 && campo.substring(0, igual).trim().equalsIgnoreCase(chave.trim())) {
                return campo.substring(igual + 1).trim();
            }
        }
        return "";
    }

    /**
     * @return o valor como literal SQL.
     */
    public String pSql(String valor) {
        if (valor == null) {
            return "null";
        }
        return "'" + valor.replace("'", "''") + "'";
    }

    /**
     * @return o texto sem acentos.
     */
    public String removeCaracterEspecial(String valor) {
        if (valor == null) {
            return null;
        }
        return Normalizer.normalize(valor, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}", "");
    }
}
