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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        "CREATE TABLE SYSCAC.CONVERSATIONS (ID CHAR(16) PRIMARY KEY)",
        "CREATE SEQUENCE SYSCAC.CONVERSATION_IDS",
        procedure("IVTCV_OP_ATOMIC(IN FIRSTMSG VARCHAR(100), IN LASTMSG VARCHAR(100),"
            + " OUT REPLY1 VARCHAR(200), OUT STATUS1 INTEGER, OUT REPLY2 VARCHAR(200),"
            + " OUT STATUS2 INTEGER)", "ivtcvOpAtomic", 0),
        procedure("IVTCV_RS_ATOMIC(IN FIRSTMSG VARCHAR(100), IN LASTMSG VARCHAR(100))",
            "ivtcvRsAtomic", 1),
        procedure("IVTCVM_OP_ATOMIC(INOUT MESSAGES1 INTEGER, INOUT MESSAGES2 INTEGER,"
            + " IN FIRSTMSG VARCHAR(100), IN LASTMSG VARCHAR(100), OUT REPLY1 VARCHAR(200),"
            + " OUT STATUS1 INTEGER, OUT REPLY2 VARCHAR(200), OUT STATUS2 INTEGER)",
            "ivtcvmOpAtomic", 0),
        procedure("IVTCVM_RS_ATOMIC(INOUT MESSAGES1 INTEGER, INOUT MESSAGES2 INTEGER,"
            + " IN FIRSTMSG VARCHAR(100), IN LASTMSG VARCHAR(100))", "ivtcvmRsAtomic", 1),
        procedure("IVTCV_OP_INTER(IN STATE INTEGER, IN MSG VARCHAR(100), INOUT ID CHAR(16),"
            + " OUT REPLY VARCHAR(200), OUT STATUS INTEGER)", "ivtcvOpInter", 0),
        procedure("IVTCV_RS_INTER(IN STATE INTEGER, IN MSG VARCHAR(100), INOUT ID CHAR(16))",
            "ivtcvRsInter", 1),
        procedure("IVTCVM_OP_INTER(IN STATE INTEGER, INOUT MESSAGES INTEGER, IN MSG VARCHAR(100),"
            + " INOUT ID CHAR(16), OUT REPLY VARCHAR(200), OUT STATUS INTEGER)", "ivtcvmOpInter",
            0),
        procedure("IVTCVM_RS_INTER(IN STATE INTEGER, INOUT MESSAGES INTEGER,"
            + " IN MSG VARCHAR(100), INOUT ID CHAR(16))", "ivtcvmRsInter", 1),
        "CREATE TABLE SYSCAC.UNITS_OF_WORK (ID CHAR(16) PRIMARY KEY, MESSAGE VARCHAR(100))",
        procedure("IVTNO_OP_SYNCPT(IN MSG VARCHAR(100), INOUT ID CHAR(16), OUT REPLY VARCHAR(200),"
            + " OUT STATUS INTEGER)", "ivtnoOpSyncpt", 0),
        procedure("IVTNO_RS_SYNCPT(IN MSG VARCHAR(100), INOUT ID CHAR(16))", "ivtnoRsSyncpt", 1),
        procedure("IVTNOM_OP_SYNCPT(INOUT MESSAGES INTEGER, IN MSG VARCHAR(100), INOUT ID CHAR(16),"
            + " OUT REPLY VARCHAR(200), OUT STATUS INTEGER)", "ivtnomOpSyncpt", 0),
        procedure("IVTNOM_RS_SYNCPT(INOUT MESSAGES INTEGER, IN MSG VARCHAR(100),"
            + " INOUT ID CHAR(16))", "ivtnomRsSyncpt", 1),
        procedure("SYNCPT_OP(IN ACTION INTEGER, IN ID CHAR(16), OUT REPLY LONGVARCHAR,"
            + " OUT STATUS INTEGER)", "syncptOp", 0),
        procedure("SYNCPT_RS(IN ACTION INTEGER, IN ID CHAR(16))", "syncptRs", 1),
        "CREATE TABLE SYSCAC.TRANSACTIONS (NAME VARCHAR(8) PRIMARY KEY, STOPPED BOOLEAN)",
        "INSERT INTO SYSCAC.TRANSACTIONS VALUES ('IVTNO', FALSE), ('IVTCV', FALSE)",
        procedure("IMSCMD_OP(INOUT MESSAGES INTEGER, IN CMD VARCHAR(100)" + messagePairs() + ")",
            "imscmdOp", 0),
        procedure("IMSCMD_RS(INOUT MESSAGES INTEGER, IN CMD VARCHAR(100))", "imscmdRs", 1),
    };

    static String procedure(String signature, String method, int resultSets)
    {
        return "CREATE PROCEDURE SYSCAC." + signature + " MODIFIES SQL DATA DYNAMIC RESULT SETS "
            + resultSets + " LANGUAGE JAVA EXTERNAL NAME 'CLASSPATH:" + DataServer.class.getName()
            + "." + method + "'";
    }

    /** The ten message and status pairs of IMSCMD_OP. */
    static String messagePairs()
    {
        String pairs = "";
        for (int i = 1; i <= 10; i++)
        {
            pairs += ", OUT MSG" + i + " VARCHAR(200), OUT STATUS" + i + " INTEGER";
        }
        return pairs;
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
        out(run(conn, "IVTNO", message, true), reply, status);
    }

    public static void ivtnoRs(Connection conn, String message, ResultSet[] result)
        throws SQLException
    {
        result[0] = rows(conn, run(conn, "IVTNO", message, true));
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

    public static void ivtcvOpAtomic(Connection conn, String first, String last, String[] reply1,
        Integer[] status1, String[] reply2, Integer[] status2) throws SQLException
    {
        Reply[] replies = atomic(conn, first, last);
        out(replies[0], reply1, status1);
        out(replies[1], reply2, status2);
    }

    public static void ivtcvRsAtomic(Connection conn, String first, String last,
        ResultSet[] result) throws SQLException
    {
        result[0] = rows(conn, atomic(conn, first, last));
    }

    public static void ivtcvmOpAtomic(Connection conn, Integer[] count1, Integer[] count2,
        String first, String last, String[] reply1, Integer[] status1, String[] reply2,
        Integer[] status2) throws SQLException
    {
        count1[0] = 1;
        count2[0] = 1;
        ivtcvOpAtomic(conn, first, last, reply1, status1, reply2, status2);
    }

    public static void ivtcvmRsAtomic(Connection conn, Integer[] count1, Integer[] count2,
        String first, String last, ResultSet[] result) throws SQLException
    {
        count1[0] = 1;
        count2[0] = 1;
        ivtcvRsAtomic(conn, first, last, result);
    }

    public static void ivtcvOpInter(Connection conn, int state, String message, String[] id,
        String[] reply, Integer[] status) throws SQLException
    {
        out(converse(conn, state, message, id), reply, status);
    }

    public static void ivtcvRsInter(Connection conn, int state, String message, String[] id,
        ResultSet[] result) throws SQLException
    {
        result[0] = rows(conn, converse(conn, state, message, id));
    }

    public static void ivtcvmOpInter(Connection conn, int state, Integer[] count, String message,
        String[] id, String[] reply, Integer[] status) throws SQLException
    {
        count[0] = 1;
        ivtcvOpInter(conn, state, message, id, reply, status);
    }

    public static void ivtcvmRsInter(Connection conn, int state, Integer[] count, String message,
        String[] id, ResultSet[] result) throws SQLException
    {
        count[0] = 1;
        ivtcvRsInter(conn, state, message, id, result);
    }

    public static void ivtnoOpSyncpt(Connection conn, String message, String[] id, String[] reply,
        Integer[] status) throws SQLException
    {
        out(hold(conn, message, id), reply, status);
    }

    public static void ivtnoRsSyncpt(Connection conn, String message, String[] id,
        ResultSet[] result) throws SQLException
    {
        result[0] = rows(conn, hold(conn, message, id));
    }

    public static void ivtnomOpSyncpt(Connection conn, Integer[] count, String message,
        String[] id, String[] reply, Integer[] status) throws SQLException
    {
        count[0] = 1;
        ivtnoOpSyncpt(conn, message, id, reply, status);
    }

    public static void ivtnomRsSyncpt(Connection conn, Integer[] count, String message,
        String[] id, ResultSet[] result) throws SQLException
    {
        count[0] = 1;
        ivtnoRsSyncpt(conn, message, id, result);
    }

    public static void syncptOp(Connection conn, int action, String id, String[] reply,
        Integer[] status) throws SQLException
    {
        out(syncpoint(conn, action, id), reply, status);
    }

    public static void syncptRs(Connection conn, int action, String id, ResultSet[] result)
        throws SQLException
    {
        result[0] = rows(conn, syncpoint(conn, action, id));
    }

    public static void imscmdOp(Connection conn, Integer[] count, String command,
        String[] message1, Integer[] status1, String[] message2, Integer[] status2,
        String[] message3, Integer[] status3, String[] message4, Integer[] status4,
        String[] message5, Integer[] status5, String[] message6, Integer[] status6,
        String[] message7, Integer[] status7, String[] message8, Integer[] status8,
        String[] message9, Integer[] status9, String[] message10, Integer[] status10)
        throws SQLException
    {
        String[][] messages = {message1, message2, message3, message4, message5, message6,
            message7, message8, message9, message10};
        Integer[][] statuses = {status1, status2, status3, status4, status5, status6, status7,
            status8, status9, status10};
        Reply[] replies = command(conn, command);
        count[0] = replies.length;
        for (int i = 0; i < replies.length; i++)
        {
            out(replies[i], messages[i], statuses[i]);
        }
    }

    public static void imscmdRs(Connection conn, Integer[] count, String command,
        ResultSet[] result) throws SQLException
    {
        Reply[] replies = command(conn, command);
        count[0] = replies.length;
        result[0] = rows(conn, replies);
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
        return String.format("%-" + width + "." + width + "s", value);
    }

    static ResultSet query(Connection conn, String sql, String... values) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
        {
            ps.setString(i + 1, values[i]);
        }
        return ps.executeQuery();
    }

    static void update(Connection conn, String sql, String... values) throws SQLException
    {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++)
        {
            ps.setString(i + 1, values[i]);
        }
        ps.executeUpdate();
        ps.close();
    }

    /** Status 3 reply in the APPC/MVS error layout: five 8-character codes, then the text. */
    static Reply error(String service, int reason, String text)
    {
        return new Reply(3, "00000003" + pad(service, 8) + String.format("%08d", reason)
            + "00000000" + "00000000" + text);
    }

    static String newId(Connection conn) throws SQLException
    {
        ResultSet rs = query(conn, "VALUES NEXT VALUE FOR SYSCAC.CONVERSATION_IDS");
        rs.next();
        return String.format("CONV%012d", rs.getLong(1));
    }

    /**
     * Runs one message of transaction IVTNO inside a unit of work: the reply shows the entry as
     * it will be, and the message is held under a new id until SYNCPT applies or drops it.
     */
    static Reply hold(Connection conn, String message, String[] id) throws SQLException
    {
        Reply reply = run(conn, "IVTNO", message, false);
        if (reply.status != 3)
        {
            id[0] = newId(conn);
            update(conn, "INSERT INTO SYSCAC.UNITS_OF_WORK VALUES (?, ?)", id[0], message);
        }
        return reply;
    }

    /** Ends the unit of work that the id names: action 1 applies its message, 2 drops it. */
    static Reply syncpoint(Connection conn, int action, String id) throws SQLException
    {
        ResultSet rs = query(conn, "SELECT MESSAGE FROM SYSCAC.UNITS_OF_WORK WHERE ID = ?", id);
        if (!rs.next())
        {
            return error("SYNCPT", 2, "UNIT OF WORK " + id + " IS NOT OPEN");
        }
        update(conn, "DELETE FROM SYSCAC.UNITS_OF_WORK WHERE ID = ?", id);
        if (action == 1)
        {
            transaction(conn, "IVTNO", rs.getString(1), true);
            return new Reply(0, "CHANGES COMMITTED");
        }
        return new Reply(0, "CHANGES BACKED OUT");
    }

    /** Runs the first message as the start of a conversation and the last as its end. */
    static Reply[] atomic(Connection conn, String first, String last) throws SQLException
    {
        String[] id = new String[1];
        return new Reply[] {converse(conn, 1, first, id), converse(conn, 3, last, id)};
    }

    /**
     * Runs one message of transaction IVTCV in a conversation: state 1 starts a new one and
     * returns its id, another state continues the one the id names, and state 3 ends it after
     * its message.
     */
    static Reply converse(Connection conn, int state, String message, String[] id)
        throws SQLException
    {
        if (state != 1
            && !query(conn, "SELECT ID FROM SYSCAC.CONVERSATIONS WHERE ID = ?", id[0]).next())
        {
            return error("IVTCV", 2, "CONVERSATION " + id[0] + " IS NOT OPEN");
        }
        Reply reply = run(conn, "IVTCV", message, true);
        if (reply.status == 3)
        {
            return reply;
        }
        if (state == 1)
        {
            id[0] = newId(conn);
            update(conn, "INSERT INTO SYSCAC.CONVERSATIONS VALUES (?)", id[0]);
        }
        else if (state == 3)
        {
            update(conn, "DELETE FROM SYSCAC.CONVERSATIONS WHERE ID = ?", id[0]);
        }
        return reply;
    }

    /** Runs one message of the transaction, or replies status 3 while it is stopped. */
    static Reply run(Connection conn, String tran, String message, boolean apply)
        throws SQLException
    {
        ResultSet rs = query(conn, "SELECT STOPPED FROM SYSCAC.TRANSACTIONS WHERE NAME = ?", tran);
        rs.next();
        if (rs.getBoolean(1))
        {
            return error(tran, 1, "TRANSACTION " + tran + " IS STOPPED");
        }
        return transaction(conn, tran, message, apply);
    }

    /**
     * Runs an IMS command: /DISPLAY TRANSACTION with names or ALL replies a message for each
     * transaction saying whether it is stopped; /STOP and /START TRANSACTION with one name change
     * that, then reply the same message. /DIS, /STO, /STA and TRAN are the short forms. Any other
     * command gets one message saying it is not valid.
     */
    static Reply[] command(Connection conn, String command) throws SQLException
    {
        String[] words = command.trim().toUpperCase().split("\\s+");
        String verb = words[0].matches("/(DIS(PLAY)?|STO(P)?|STA(RT)?)") ? words[0].substring(1, 4)
            : "";
        List<String> named = Arrays.asList(words).subList(Math.min(2, words.length), words.length);
        List<String> names = new ArrayList<String>();
        ResultSet rs = query(conn, "SELECT NAME FROM SYSCAC.TRANSACTIONS ORDER BY NAME");
        while (rs.next())
        {
            names.add(rs.getString(1));
        }
        if (verb.equals("DIS") && named.equals(Arrays.asList("ALL")))
        {
            named = names;
        }
        if (verb.isEmpty() || named.isEmpty() || !words[1].matches("TRAN(SACTION)?")
            || !names.containsAll(named) || !verb.equals("DIS") && named.size() > 1)
        {
            return new Reply[] {new Reply(0, "COMMAND " + command.trim() + " IS NOT VALID")};
        }
        Reply[] replies = new Reply[named.size()];
        for (int i = 0; i < replies.length; i++)
        {
            if (!verb.equals("DIS"))
            {
                update(conn, "UPDATE SYSCAC.TRANSACTIONS SET STOPPED = " + verb.equals("STO")
                    + " WHERE NAME = ?", named.get(i));
            }
            rs = query(conn, "SELECT STOPPED FROM SYSCAC.TRANSACTIONS WHERE NAME = ?", named.get(i));
            rs.next();
            replies[i] = new Reply(0, "TRANSACTION " + named.get(i)
                + (rs.getBoolean(1) ? " STOPPED" : " STARTED"));
        }
        return replies;
    }

    /**
     * Runs one message of transaction IVTNO, or of IVTCV, which also takes END. The input message
     * is filler 2, command 8, last name 10, first name 10, extension 10 and zip code 7; the reply
     * is message text 40, the same fields, and segment number 4. apply false leaves the phone book
     * as it was.
     */
    static Reply transaction(Connection conn, String tran, String message, boolean apply)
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
            ResultSet rs = query(conn, "SELECT FIRSTNAME, EXTENSION, ZIPCODE"
                + " FROM SYSCAC.PHONEBOOK WHERE LASTNAME = ?", lastName.trim());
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
                    update(conn, "UPDATE SYSCAC.PHONEBOOK SET FIRSTNAME = ?, EXTENSION = ?,"
                        + " ZIPCODE = ? WHERE LASTNAME = ?", firstName.trim(), extension.trim(),
                        zipCode.trim(), lastName.trim());
                }
            }
            rs.getStatement().close();
        }
        else if (tran.equals("IVTCV") && command.trim().equals("END"))
        {
            text = "CONVERSATION HAS ENDED";
        }
        else
        {
            text = "COMMAND " + command.trim() + " IS NOT VALID";
        }
        return new Reply(0, pad(text, 40) + command + lastName + pad(firstName, 10)
            + pad(extension, 10) + pad(zipCode, 7) + "0001");
    }
}
