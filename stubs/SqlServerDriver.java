/*
 * Stand-in for SQL Server, which can't be had here: a java.sql.Driver for the jdbc:sqlserver: URLs of
 * dao.ConFactory that opens the same host and database on the local PostgreSQL. "SET DATEFORMAT ..." is
 * taken as a no-op, column type names are given as SQL Server names them, and text parameters are
 * converted to the column types, as SQL Server does. funcoes.sql creates the
 * T-SQL functions isnull and col_length in that database. Built by build.sh into stubs/build, which comes
 * before mssql-jdbc on the class path.
 */
package stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

public class SqlServerDriver implements Driver {

    private static final String PREFIXO = "jdbc:sqlserver://";
    private static final Map<String, String> TIPOS = Map.of("int4", "int", "int8", "bigint", "int2", "smallint",
            "float8", "float", "float4", "real", "bool", "bit", "bpchar", "char", "timestamp", "datetime");

    static {
        try {
            DriverManager.registerDriver(new SqlServerDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String[] partes = url.substring(PREFIXO.length()).split(";");
        String banco = "";
        for (String parte : partes) {
            if (parte.toLowerCase().startsWith("databasename=")) {
                banco = parte.substring(parte.indexOf('=') + 1);
            }
        }
        Connection con = DriverManager.getConnection("jdbc:postgresql://" + partes[0] + "/" + banco + "?stringtype=unspecified", info);
        return (Connection) envolve(con, Connection.class);
    }

    /** Wraps a PostgreSQL JDBC object so that the calls above answer as SQL Server would. */
    private static Object envolve(Object alvo, Class<?> tipo) {
        InvocationHandler handler = (proxy, metodo, args) -> {
            String nome = metodo.getName();
            if (args != null && args.length == 1 && args[0] instanceof String
                    && ((String) args[0]).trim().toUpperCase().startsWith("SET DATEFORMAT")) {
                return nome.equals("execute") ? (Object) false : (Object) 0;
            }
            Object ret;
            try {
                ret = metodo.invoke(alvo, args);
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
            if (nome.equals("getColumnTypeName")) {
                return TIPOS.getOrDefault((String) ret, (String) ret);
            }
            Class<?> retorno = metodo.getReturnType();
            if (ret != null && retorno.isInterface() && retorno.getPackageName().equals("java.sql")) {
                return envolve(ret, retorno);
            }
            return ret;
        };
        return Proxy.newProxyInstance(SqlServerDriver.class.getClassLoader(), new Class<?>[]{tipo}, handler);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIXO);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() {
        return Logger.getGlobal();
    }
}
