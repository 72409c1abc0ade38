/*
 * Turns a database type name into a numeric code, taken from its position in a fixed list. It then
 * opens a JDBC connection whose URL dialect depends on that code, with host, base, user and
 * password read from a raw map under "host", "banco", "user" and "pass".
 */
package dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;

/**
 * Conexões JDBC por tipo de banco.
 */
public class ConFactory {

    /**
     * The order fixes the codes: SQL is 0, POSTGRES 2, LINCE 4 and PLUSECF 6. Reordering or
     * inserting entries changes which URL each type gets.
     */
    private static final String[] TIPOS = {"SQL", "MYSQL", "POSTGRES", "NUVEM", "LINCE", "SAT", "PLUSECF", "CADASTRO"};

    /**
     * @return o código do tipo de banco, ou -1 quando não é suportado.
     */
    public static int getBanco(String tipo) {
        for (int k = 0; k < TIPOS.length; k++) {
            if (TIPOS[k].equalsIgnoreCase(tipo)) {
                return k;
            }
        }
        return -1;
    }

    public Connection conexao(int banco, Map params) throws Exception {
        String host = (String) params.get("host");
        String base = (String) params.get("banco");
        String url;
        // Codes 0, 4 and 6 build a SQL Server URL and code 2 a PostgreSQL URL. Every other code,
        // including -1 from an unknown name, falls through to MySQL.
        switch (banco) {
            case 0:
            case 4:
            case 6:
                url = "jdbc:sqlserver://" + host + ";databaseName=" + base + ";encrypt=false";
                break;
            case 2:
                url = "jdbc:postgresql://" + host + "/" + base;
                break;
            default:
                url = "jdbc:mysql://" + host + "/" + base;
        }
        return DriverManager.getConnection(url, (String) params.get("user"), (String) params.get("pass"));
    }
}
