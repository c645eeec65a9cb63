/*
 * Runs the sync-point program variants with a mode argument, then checks the phone book through
 * Ivtno. Mode C or c must leave the updated fields in place, another mode must leave LAST1 as it
 * was, and mode U puts the first entry back.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The sync-point programs: DISPLAY LAST1, UPDATE it with the date, then commit or back out. */
class SyncpointTest extends Programs
{
    /** The three replies with status 0, and a later DISPLAY shows the values the UPDATE sent. */
    static void assertCommitted(String out) throws Exception
    {
        assertFirstEntry(out);
        assertTrue(out.contains("Message:    <ENTRY WAS UPDATED"), out);
        // The three replies are DISPLAY, UPDATE and the sync-point reply.
        assertEquals(3, count(out, "Processing Status is +0\\R"), out);
        assertTrue(out.contains("CHANGES COMMITTED"), out);
        String[] lines = out.split("\\R");
        String updated = "";
        for (int i = 0; i < lines.length; i++)
        {
            if (lines[i].startsWith("Command:    <UPDATE  >"))
            {
                // The three lines after the UPDATE command line are taken as the first name,
                // extension and zip code lines; if several match, the last one wins.
                updated = lines[i + 2] + lines[i + 3] + lines[i + 4];
            }
        }
        assertTrue(updated.startsWith("First Name: <"), out);
        // The 13-character label, the 10-character field and the closing bracket add up to 24
        // characters, so this compares exactly the first-name field.
        assertNotEquals("First Name: <FIRST1    >", updated.substring(0, 24));
        String display = run("Ivtno", "CACSAMP");
        // Line breaks are removed so that the three joined lines can be found in a single piece.
        assertTrue(display.replaceAll("\\R", "").contains(updated), display);
    }

    @Test
    void ivtnosCommitsTheUpdate() throws Exception
    {
        assertCommitted(run("Ivtnos", "CACSAMP", "user", "pw", "C"));
    }

    @Test
    void ivtnosrCommitsTheUpdate() throws Exception
    {
        assertCommitted(run("Ivtnosr", "CACSAMP", "user", "pw", "C"));
    }

    @Test
    void ivtnomsCommitsTheUpdate() throws Exception
    {
        assertCommitted(run("Ivtnoms", "CACSAMP", "user", "pw", "c"));
    }

    @Test
    void ivtnomsrCommitsTheUpdate() throws Exception
    {
        assertCommitted(run("Ivtnomsr", "CACSAMP", "user", "pw", "C"));
    }

    @Test
    void anotherModeBacksTheUpdateOut() throws Exception
    {
        // The UPDATE reply leaves the phone book unchanged, and backing out drops the held
        // message, so LAST1 keeps its first values.
        String out = run("Ivtnos", "CACSAMP", "user", "pw", "A");
        assertTrue(out.contains("CHANGES BACKED OUT"), out);
        assertFirstEntry(run("Ivtno", "CACSAMP"));
    }

    @Test
    void modeUPutsTheFirstEntryBack() throws Exception
    {
        run("Ivtnos", "CACSAMP", "user", "pw", "C");
        // This runs after a commit, and mode U must print nothing at all.
        assertEquals("", runChild("Ivtnos", "CACSAMP", "user", "pw", "U"));
        assertFirstEntry(run("Ivtno", "CACSAMP"));
    }
}
