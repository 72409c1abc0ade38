/*
 * Downloads a file over plain HTTP when the server copy is newer than the local one. It compares
 * the local file's lastModified with the connection's Last-Modified header. Errors are printed to
 * the console and reported as false instead of being thrown.
 */
package engine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Updater {
    private String HOST_SERVER;

    public boolean getFile(String wFileFrom, String wFileTo) {
        try {
            File file = new File(wFileTo);

            // lastModified is 0 for a missing local file, so any positive server time forces a
            // download. A server that sends no Last-Modified gives 0, and an existing file is then
            // kept.
            long dataLocal = file.lastModified();

            URL url = new URL("http://" + wFileFrom);
            URLConnection conn = url.openConnection();
            long dataWeb = conn.getLastModified();

            DateFormat formatData = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dataLocalStr = formatData.format(new Date(dataLocal));
            String dataWebStr = formatData.format(new Date(dataWeb));

            System.out.println("Local: " + dataLocalStr + " - Web: " + dataWebStr);

            if (dataLocal < dataWeb) {
                System.out.println("O arqivo da web é mais novo");

                // Copies byte by byte and overwrites the file (append false). try-with-resources
                // closes both streams even when the copy fails.
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file,false)) {
                    int i = 0;
                    while ((i = in.read()) != -1) {
                        out.write(i);
                    }
                }
            }
            // Printed, and true returned, whether a download happened or the local file was
            // already current.
            System.out.println("Gravação efetuada com sucesso");

            return true;
        } catch (FileNotFoundException e) {
            System.out.println("Arquivo não encontrado. Causa: " + e.getMessage());
        } catch (MalformedURLException e) {
            System.out.println("Erro na formação da URL. Causa: " + e.getMessage());
        } catch (IOException e) {
            System.out.println("Erro de entrada/saida de dados. Causa: " + e.getMessage());
        } catch (Exception e) {
            System.out.println("Erro de entrada/saida de dados. Causa: " + e.getMessage());
        }
        return false;
    }
}
