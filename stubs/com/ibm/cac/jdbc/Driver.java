// Stand-in for the data server's JDBC driver: it accepts jdbc:cac:<data source> URLs and hands
// back an HSQLDB connection to the stand-in data server's database (see DataServer). Sign-on is not
// rebuilt: user and password are taken as given. Setting: the system property cac.datadir names
// the database directory (default target/cac); every data source name reaches that database.
package com.ibm.cac.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class Driver implements java.sql.Driver
{
    static final String PREFIX = "jdbc:cac:";

    static
    {
        // HSQLDB runs Java routines only from the classes named here, read before its first
        // connection.
        System.setProperty("hsqldb.method_class_names", DataServer.class.getName() + ".*");
        try
        {
            DriverManager.registerDriver(new Driver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        if (url.length() == PREFIX.length())
        {
            throw new SQLException("No data source name in " + url);
        }
        String dir = System.getProperty("cac.datadir", "target/cac");
        Connection conn = DriverManager.getConnection(
            "jdbc:hsqldb:file:" + dir + "/cac;shutdown=true;hsqldb.write_delay=false", "SA", "");
        DataServer.create(conn);
        return conn;
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
