package util;

/**
 * Configuração de uma replicação: o arquivo de SQLs e o arquivo de log.
 */
public class GerenciaConf {

    private String arquivoConf;
    private String arquivoLog;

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
