/*
 * Runs each IVTNO program variant once and checks the LAST1 entry it displays, as well as the
 * repeat and bad-name paths of Ivtno.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The IVTNO programs: one DISPLAY of LAST1 per pass, replies in parameters or result sets. */
class IvtnoTest extends Programs
{
    @Test
    void ivtnoDisplaysTheFirstEntry() throws Exception
    {
        assertFirstEntry(run("Ivtno", "CACSAMP"));
    }

    @Test
    void ivtnorDisplaysTheFirstEntry() throws Exception
    {
        assertFirstEntry(run("Ivtnor", "CACSAMP"));
    }

    @Test
    void ivtnomDisplaysTheFirstEntry() throws Exception
    {
        assertFirstEntry(run("Ivtnom", "CACSAMP"));
    }

    @Test
    void ivtnomrDisplaysTheFirstEntryAndTheNumberOfMessages() throws Exception
    {
        String out = run("Ivtnomr", "CACSAMP");
        assertFirstEntry(out);
        assertTrue(out.contains("Number of Messages is 1"), out);
    }

    @Test
    void aRepeatCountPrintsOnlyThePassNumbers() throws Exception
    {
        // With a repeat count of 3 as the fourth argument, the expected output holds only the pass
        // numbers, each followed by a space.
        assertEquals("1 2 3 ", run("Ivtno", "CACSAMP", "user", "pw", "3"));
    }

    @Test
    void anEmptyDataSourceNameIsNotConnected() throws Exception
    {
        // This runs in a child JVM because this path calls System.exit, which would end the test
        // JVM.
        assertTrue(runChild("Ivtno", "").startsWith("Error Connecting "));
    }
}
