import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the programs as a user does, each test against a new stand-in data server. */
class Programs
{
    /**
     * JUnit makes a new directory for each test, so every test starts on an empty database.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void freshDataServer()
    {
        // The driver reads this at each connect, so it must be set before the program runs.
        System.setProperty("cac.datadir", dir.toString());
    }

    /** Runs a program's main in this JVM, with the given standard input, and returns its output. */
    static String runWithInput(String input, String program, String... args) throws Exception
    {
        // The streams are kept so the finally block can put them back even when main throws.
        PrintStream out = System.out;
        InputStream in = System.in;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
        try
        {
            // The cast passes args as the one String[] parameter instead of spreading it as
            // varargs.
            Class.forName(program).getMethod("main", String[].class).invoke(null, (Object) args);
        }
        finally
        {
            System.setOut(out);
            System.setIn(in);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    static String run(String program, String... args) throws Exception
    {
        return runWithInput("", program, args);
    }

    /** Runs a program in a child JVM, for the paths that call System.exit. */
    static String runChild(String program, String... args) throws Exception
    {
        // The five fixed entries are the java binary, the data directory, -cp, the class path and
        // the class.
        String[] command = new String[5 + args.length];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child uses this test's data directory and so sees the same database.
        command[1] = "-Dcac.datadir=" + System.getProperty("cac.datadir");
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = program;
        System.arraycopy(args, 0, command, 5, args.length);
        // Error output is merged in, so error text shows up in the returned string.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading to the end before waitFor keeps the child from blocking on a full pipe.
        String printed = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return printed;
    }

    /** How many times the regular expression matches the output. */
    static int count(String out, String regex)
    {
        int n = 0;
        // The empty loop counts non-overlapping matches.
        for (Matcher m = Pattern.compile(regex).matcher(out); m.find(); n++);
        return n;
    }

    /** Asserts that the output shows a status 0 reply with these fields. */
    static void assertEntry(String out, String lastName, String firstName, String extension,
        String zipCode)
    {
        // (?s) lets .* cross line breaks; one or more spaces may come before the 0.
        assertTrue(out.matches("(?s).*Processing Status is +0\\R.*"), out);
        assertTrue(out.contains("Last Name:  <" + lastName + ">"), out);
        assertTrue(out.contains("First Name: <" + firstName + ">"), out);
        assertTrue(out.contains("Extension:  <" + extension + ">"), out);
        assertTrue(out.contains("Zip Code:   <" + zipCode + ">"), out);
    }

    static void assertFirstEntry(String out)
    {
        // The fields are blank-padded to widths 10, 10, 10 and 7.
        assertEntry(out, "LAST1     ", "FIRST1    ", "8-111-1111", "D01/R01");
    }
}
