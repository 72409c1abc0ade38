package util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Leitura de arquivos INI por seção.
 */
public class IniFiles {

    private List<String> linhas = Collections.emptyList();

    public IniFiles(String caminho) {
        try {
            linhas = Files.readAllLines(new File(caminho.replace('\\', File.separatorChar)).toPath(), StandardCharsets.ISO_8859_1);
        } catch (IOException ex) {
            // arquivo inexistente: todas as chaves vazias
        }
    }

    /**
     * @return o valor da chave na seção (em qualquer seção quando secao é null), ou "" quando não existe.
     */
    public String getString(String secao, String chave) {
        String atual = "";
        for (String linha : linhas) {
            linha = linha.trim();
            int igual = linha.indexOf('=');
            if (linha.startsWith("[") && linha.endsWith("]")) {
                atual = linha.substring(1, linha.length() - 1).trim();
            } else if (igual > 0 && (secao == null || atual.equalsIgnoreCase(secao)) && linha.substring(0, igual).trim().equalsIgnoreCase(chave)) {
                return linha.substring(igual + 1).trim();
            }
        }
        return "";
    }
}
