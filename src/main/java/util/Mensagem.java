package util;

public class Mensagem {

    /**
     * @return a mensagem da causa mais profunda da exceção.
     */
    public String getCause(Throwable ex) {
        Throwable causa = ex;
        while (causa.getCause() != null) {
            causa = causa.getCause();
        }
        return causa.getMessage() != null ? causa.getMessage() : causa.toString();
    }
}
