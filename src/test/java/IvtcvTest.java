/*
 * Runs each IVTCV program variant and checks the same conversation: a DISPLAY of LAST1, then END,
 * each with status 0. The variants with an m also report message counts, which the procedures set
 * to 1 for each reply, so two such lines are expected; the others print none.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        // One status line is for the DISPLAY reply and one is for the END reply.
        assertEquals(2, count(out, "Processing Status is +0\\R"), out);
        // The optional digit lets "Number of Messages 2 is 1" and "Number of messages is 1" both
        // match.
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
        // The END call succeeds only if the id from the first call is passed back, because an
        // unknown id gets a status 3 reply.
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
}
