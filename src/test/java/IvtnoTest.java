import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The IVTNO programs: one DISPLAY of LAST1 per pass, replies in parameters or result sets. */
class IvtnoTest
{
    @TempDir
    Path dir;

    @BeforeEach
    void freshDataServer()
    {
        System.setProperty("cac.datadir", dir.toString());
    }

    @Test
    void ivtnoDisplaysTheFirstEntry() throws Exception
    {
        Programs.assertFirstEntry(Programs.run("Ivtno", "CACSAMP"));
    }

    @Test
    void ivtnorDisplaysTheFirstEntry() throws Exception
    {
        Programs.assertFirstEntry(Programs.run("Ivtnor", "CACSAMP"));
    }

    @Test
    void ivtnomDisplaysTheFirstEntry() throws Exception
    {
        Programs.assertFirstEntry(Programs.run("Ivtnom", "CACSAMP"));
    }

    @Test
    void ivtnomrDisplaysTheFirstEntryAndTheNumberOfMessages() throws Exception
    {
        String out = Programs.run("Ivtnomr", "CACSAMP");
        Programs.assertFirstEntry(out);
        assertTrue(out.contains("Number of Messages is 1"), out);
    }

    @Test
    void aRepeatCountPrintsOnlyThePassNumbers() throws Exception
    {
        assertEquals("1 2 3 ", Programs.run("Ivtno", "CACSAMP", "user", "pw", "3"));
    }

    @Test
    void anEmptyDataSourceNameIsNotConnected() throws Exception
    {
        assertTrue(Programs.runChild("Ivtno", "").startsWith("Error Connecting "));
    }
}
