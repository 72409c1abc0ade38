package util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs diários na pasta log e leitura dos arquivos de configuração da pasta de trabalho.
 */
public class ManipularArquivo {

    private static final String FORMATO_DIA = "yyyy-MM-dd";

    private String arquivoConf;
    private String arquivoLog;

    /**
     * Acrescenta uma linha com data e hora ao log do dia: log/[arquivoLog][data].txt.
     */
    public void ArquivoLog(String base, String texto) {
        Date agora = new Date();
        File pasta = new File("log");
        pasta.mkdirs();
        File arquivo = new File(pasta, arquivoLog + new SimpleDateFormat(FORMATO_DIA).format(agora) + ".txt");
        synchronized (ManipularArquivo.class) {
            try (Writer saida = new OutputStreamWriter(new FileOutputStream(arquivo, true), StandardCharsets.UTF_8)) {
                saida.write(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(agora) + " " + base + texto + System.lineSeparator());
            } catch (IOException ex) {
                System.out.println("Falha ao gravar log " + arquivo + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Exclui os logs do prefixo de dias anteriores; o de hoje fica.
     */
    public void deletaLog(String prefixo) {
        File[] arquivos = new File("log").listFiles();
        if (arquivos == null) {
            return;
        }
        String hoje = new SimpleDateFormat(FORMATO_DIA).format(new Date());
        for (File arquivo : arquivos) {
            String nome = arquivo.getName();
            if (nome.regionMatches(true, 0, prefixo, 0, prefixo.length()) && nome.endsWith(".txt")) {
                String dia = nome.substring(prefixo.length(), nome.length() - 4);
                if (dia.matches("\\d{4}-\\d{2}-\\d{2}") && dia.compareTo(hoje) < 0) {
                    arquivo.delete();
                }
            }
        }
    }

    /**
     * @return o valor da chave em exportador.conf (tudo após o primeiro "="), ou "" quando não existe.
     */
    public String LeChave(String chave) throws IOException {
        for (String linha : Files.readAllLines(Paths.get("exportador.conf"), StandardCharsets.ISO_8859_1)) {
            int igual = linha.indexOf('=');
            if (igual > 0 && linha.substring(0, igual).trim().equalsIgnoreCase(chave.trim())) {
                return linha.substring(igual + 1).trim();
            }
        }
        return "";
    }

    /**
     * @return as linhas do arquivo unidas por ";".
     */
    public String LerArquivo(String nome) throws IOException {
        return String.join(";", Files.readAllLines(Paths.get(nome), StandardCharsets.ISO_8859_1));
    }

    /**
     * @return o valor da chave no arquivo INI, em qualquer seção, ou "" quando não existe.
     */
    public String lerArquivoIni(String caminho, String chave) {
        return new IniFiles(caminho).getString(null, chave);
    }

    public String getArquivoConf() {
        return arquivoConf;
    }

    public void setArquivoConf(String arquivoConf) {
        this.arquivoConf = arquivoConf;
    }

    public String getArquivoLog() {
        return arquivoLog;
    }

    public void setArquivoLog(String arquivoLog) {
        this.arquivoLog = arquivoLog;
    }
}
