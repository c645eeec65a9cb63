// Stand-in for the data server's SYSCAC stored procedures and the IMS transactions they run. Each
// procedure is an HSQLDB Java routine: the first parameter receives the caller's connection, OUT
// and INOUT parameters are one-element arrays, and a ResultSet[] returns the reply rows. The phone
// book and everything else the data server keeps live in tables of schema SYSCAC.
package com.ibm.cac.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DataServer
{
    static final String[] SCHEMA =
    {
        "CREATE SCHEMA SYSCAC",
        "CREATE TABLE SYSCAC.PHONEBOOK (LASTNAME VARCHAR(10) PRIMARY KEY, FIRSTNAME VARCHAR(10),"
            + " EXTENSION VARCHAR(10), ZIPCODE VARCHAR(7))",
        "INSERT INTO SYSCAC.PHONEBOOK VALUES ('LAST1', 'FIRST1', '8-111-1111', 'D01/R01')",
        procedure("IVTNO_OP(IN MSG VARCHAR(100), OUT REPLY VARCHAR(200), OUT STATUS INTEGER)",
            "ivtnoOp", 0),
        procedure("IVTNO_RS(IN MSG VARCHAR(100))", "ivtnoRs", 1),
        procedure("IVTNOM_OP(INOUT MESSAGES INTEGER, IN MSG VARCHAR(100), OUT REPLY VARCHAR(200),"
            + " OUT STATUS INTEGER)", "ivtnomOp", 0),
        procedure("IVTNOM_RS(INOUT MESSAGES INTEGER, IN MSG VARCHAR(100))", "ivtnomRs", 1),
    };

    static String procedure(String signature, String method, int resultSets)
    {
        return "CREATE PROCEDURE SYSCAC." + signature + " MODIFIES SQL DATA DYNAMIC RESULT SETS "
            + resultSets + " LANGUAGE JAVA EXTERNAL NAME 'CLASSPATH:" + DataServer.class.getName()
            + "." + method + "'";
    }

    /** Creates schema SYSCAC, its tables, procedures and first phone book entry on a new database. */
    static void create(Connection conn) throws SQLException
    {
        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery(
            "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = 'SYSCAC'");
        rs.next();
        if (rs.getInt(1) == 0)
        {
            for (String sql : SCHEMA)
            {
                stmt.execute(sql);
            }
        }
        stmt.close();
    }

    /** One reply of a transaction: its processing status and its text. */
    static class Reply
    {
        int status;
        String text;

        Reply(int status, String text)
        {
            this.status = status;
            this.text = text;
        }
    }

    // ---- The procedures

    public static void ivtnoOp(Connection conn, String message, String[] reply, Integer[] status)
        throws SQLException
    {
        out(transaction(conn, message, true), reply, status);
    }

    public static void ivtnoRs(Connection conn, String message, ResultSet[] result)
        throws SQLException
    {
        result[0] = rows(conn, transaction(conn, message, true));
    }

    public static void ivtnomOp(Connection conn, Integer[] count, String message, String[] reply,
        Integer[] status) throws SQLException
    {
        count[0] = 1;
        ivtnoOp(conn, message, reply, status);
    }

    public static void ivtnomRs(Connection conn, Integer[] count, String message, ResultSet[] result)
        throws SQLException
    {
        count[0] = 1;
        ivtnoRs(conn, message, result);
    }

    // ---- The shared parts

    static void out(Reply r, String[] reply, Integer[] status)
    {
        reply[0] = r.text;
        status[0] = r.status;
    }

    /** The replies as rows of (status, reply). */
    static ResultSet rows(Connection conn, Reply... replies) throws SQLException
    {
        StringBuilder sql = new StringBuilder("SELECT * FROM (VALUES ");
        for (int i = 0; i < replies.length; i++)
        {
            sql.append(i == 0 ? "" : ", ").append("(CAST(? AS INTEGER), CAST(? AS VARCHAR(200)))");
        }
        PreparedStatement ps = conn.prepareStatement(sql + ") AS REPLIES(STATUS, REPLY)");
        for (int i = 0; i < replies.length; i++)
        {
            ps.setInt(2 * i + 1, replies[i].status);
            ps.setString(2 * i + 2, replies[i].text);
        }
        return ps.executeQuery();
    }

    static String pad(String value, int width)
    {
        return String.format("%-" + width + "." + width + "s", value == null ? "" : value);
    }

    /**
     * Runs one message of transaction IVTNO against the phone book. The input message is filler
     * 2, command 8, last name 10, first name 10, extension 10 and zip code 7; the reply is message
     * text 40, the same fields, and segment number 4. apply false leaves the book as it was.
     */
    static Reply transaction(Connection conn, String message, boolean apply)
        throws SQLException
    {
        String m = pad(message, 47);
        String command = m.substring(2, 10);
        String lastName = m.substring(10, 20);
        String firstName = m.substring(20, 30);
        String extension = m.substring(30, 40);
        String zipCode = m.substring(40, 47);
        String text;
        if (command.trim().equals("DISPLAY") || command.trim().equals("UPDATE"))
        {
            PreparedStatement ps = conn.prepareStatement("SELECT FIRSTNAME, EXTENSION, ZIPCODE"
                + " FROM SYSCAC.PHONEBOOK WHERE LASTNAME = ?");
            ps.setString(1, lastName.trim());
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
            {
                text = "NAME " + lastName.trim() + " IS NOT IN THE PHONE BOOK";
            }
            else if (command.trim().equals("DISPLAY"))
            {
                text = "ENTRY WAS DISPLAYED";
                firstName = rs.getString(1);
                extension = rs.getString(2);
                zipCode = rs.getString(3);
            }
            else
            {
                text = "ENTRY WAS UPDATED";
                if (apply)
                {
                    PreparedStatement update = conn.prepareStatement("UPDATE SYSCAC.PHONEBOOK"
                        + " SET FIRSTNAME = ?, EXTENSION = ?, ZIPCODE = ? WHERE LASTNAME = ?");
                    update.setString(1, firstName.trim());
                    update.setString(2, extension.trim());
                    update.setString(3, zipCode.trim());
                    update.setString(4, lastName.trim());
                    update.executeUpdate();
                    update.close();
                }
            }
            ps.close();
        }
        else
        {
            text = "COMMAND " + command.trim() + " IS NOT VALID";
        }
        return new Reply(0, pad(text, 40) + command + lastName + pad(firstName, 10)
            + pad(extension, 10) + pad(zipCode, 7) + "0001");
    }
}
