/*
 * Drives the two IMS command programs with scripted standard input and checks the transaction
 * states they print. The last test stops IVTNO through one program, checks that Ivtno then gets
 * the error reply, and starts IVTNO again through the other program. Each test gets its own
 * database directory from Programs, so a stopped transaction does not carry over into the next
 * test.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The IMS command programs, and what a stopped transaction does to the IVT programs. */
class ImscmdTest extends Programs
{
    /** Shows both transactions, refuses a line without a slash, and ends on quit. */
    static String assertSession(String program) throws Exception
    {
        // The trailing /STO line comes after quit, so the check for no STOPPED proves that nothing
        // after quit is sent.
        String out = runWithInput("/DIS TRAN ALL\n\nDIS\nquit\n/STO TRAN IVTNO\n", program,
            "CACSAMP");
        // ALL expands to every row of SYSCAC.TRANSACTIONS, and there are two rows, IVTCV and
        // IVTNO.
        assertTrue(out.contains("Number of messages is 2"), out);
        assertTrue(out.contains("TRANSACTION IVTCV STARTED\n"), out);
        assertTrue(out.contains("TRANSACTION IVTNO STARTED\n"), out);
        assertTrue(out.contains("Invalid IMS command, try again"), out);
        assertTrue(out.endsWith("Enter an IMS command or quit\n"), out);
        assertFalse(out.contains("STOPPED"), out);
        return out;
    }

    @Test
    void imscmdShowsTheTransactions() throws Exception
    {
        String out = assertSession("Imscmd");
        // The pairs take parameters 3 to 22, so 22 is STATUS10; only two pairs get values, and the
        // last one stays null.
        assertTrue(out.contains("Processing status 22 is null"), "all ten pairs are read: " + out);
    }

    @Test
    void imscmdrShowsTheTransactions() throws Exception
    {
        assertSession("Imscmdr");
    }

    @Test
    void aStoppedTransactionRepliesWithTheErrorLayout() throws Exception
    {
        String out = runWithInput("/STOP TRANSACTION IVTNO\nquit\n", "Imscmd", "CACSAMP");
        assertTrue(out.contains("TRANSACTION IVTNO STOPPED\n"), out);
        out = run("Ivtno", "CACSAMP");
        assertTrue(out.contains("APPC/MVS Error Reported"), out);
        assertTrue(out.contains("Message Text\tTRANSACTION IVTNO IS STOPPED"), out);

        // This uses the short forms and the other program; both programs reach the same database
        // within this test.
        out = runWithInput("/STA TRAN IVTNO\nquit\n", "Imscmdr", "CACSAMP");
        assertTrue(out.contains("TRANSACTION IVTNO STARTED\n"), out);
        assertFirstEntry(run("Ivtno", "CACSAMP"));
    }
}
