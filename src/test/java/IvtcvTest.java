import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** The IVTCV programs: a DISPLAY LAST1 / END conversation per pass. */
class IvtcvTest extends Programs
{
    /** Both replies with status 0, and as many "number of messages is 1" lines as given. */
    static void assertConversation(String out, int messageCounts)
    {
        assertFirstEntry(out);
        assertTrue(out.contains("Message:    <CONVERSATION HAS ENDED"), out);
        assertTrue(out.contains("Command:    <END     >"), out);
        assertEquals(2, count(out, "Processing Status is +0\\R"), out);
        assertEquals(messageCounts, count(out, "(?i)Number of messages ?\\d? is 1\\R"), out);
    }

    @Test
    void ivtcvaRunsTheConversationInOneCall() throws Exception
    {
        assertConversation(run("Ivtcva", "CACSAMP"), 0);
    }

    @Test
    void ivtcvarRunsTheConversationInOneCall() throws Exception
    {
        assertConversation(run("Ivtcvar", "CACSAMP"), 0);
    }

    @Test
    void ivtcvamRunsTheConversationInOneCall() throws Exception
    {
        assertConversation(run("Ivtcvam", "CACSAMP"), 2);
    }

    @Test
    void ivtcvamrRunsTheConversationInOneCall() throws Exception
    {
        assertConversation(run("Ivtcvamr", "CACSAMP"), 2);
    }

    @Test
    void ivtcviRunsTheConversationInTwoCalls() throws Exception
    {
        assertConversation(run("Ivtcvi", "CACSAMP"), 0);
    }

    @Test
    void ivtcvirRunsTheConversationInTwoCalls() throws Exception
    {
        assertConversation(run("Ivtcvir", "CACSAMP"), 0);
    }

    @Test
    void ivtcvimRunsTheConversationInTwoCalls() throws Exception
    {
        assertConversation(run("Ivtcvim", "CACSAMP"), 2);
    }

    @Test
    void ivtcvimrRunsTheConversationInTwoCalls() throws Exception
    {
        assertConversation(run("Ivtcvimr", "CACSAMP"), 2);
    }

    @Test
    void theEndCallReachesTheConversationTheStartCallOpened() throws Exception
    {
        assertEquals("1 2 ", run("Ivtcvi", "CACSAMP", "user", "pw", "2"));

        Class.forName("com.ibm.cac.jdbc.Driver");
        Connection conn = DriverManager.getConnection("jdbc:cac:CACSAMP", null);
        CallableStatement call = conn.prepareCall("CALL SYSCAC.IVTCV_OP_INTER(?,?,?,?,?);");
        String first = inter(call, 1, "  DISPLAY LAST1", "");
        assertEquals(0, call.getInt(5));
        inter(call, 3, "  END", first);
        assertEquals(0, call.getInt(5));
        inter(call, 3, "  END", first);
        assertEquals(3, call.getInt(5), "an ended conversation is not open");
        assertTrue(call.getString(4).endsWith("IS NOT OPEN"), call.getString(4));
        assertNotEquals(first, inter(call, 1, "  DISPLAY LAST1", first));
        conn.close();
    }

    static String inter(CallableStatement call, int state, String message, String id)
        throws Exception
    {
        call.setInt(1, state);
        call.setString(2, message);
        call.registerOutParameter(3, Types.CHAR);
        call.setString(3, id);
        call.registerOutParameter(4, Types.VARCHAR);
        call.registerOutParameter(5, Types.INTEGER);
        call.execute();
        return call.getString(3);
    }
}
