/*
 * Runs an interactive console loop that sends IMS commands to the stored procedure
 * SYSCAC.IMSCMD_OP over a CAC JDBC connection and prints what comes back. It loads the driver,
 * connects with the subsystem name from the first argument, and prepares one call that every
 * command reuses. Each accepted line is bound as the command input and the call is executed. Then
 * up to ten message and status output pairs are read and printed, and status 3 is decoded as an
 * APPC/MVS error that ends the session. After the loop the statement is closed before the
 * connection.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Imscmd
{
    /**
     * Expects the subsystem name in args[0] and, optionally, user and password in args[1] and
     * args[2]. A setup failure prints a message and ends the process with status 1, except a
     * missing driver class, which returns instead.
     */
    public static void main (String args[])
    {
        Object driver = null;
        Connection conn = null;
        CallableStatement stm = null;
        String inputMessage  = "";
        String outputMessage = "";
        // Holds whether the latest message output was SQL NULL. It must be captured before the
        // status is read, because wasNull reports only on the last value fetched.
        boolean outputMessageNull = false;
        int  processingStatus = 0;
        // Set only when an APPC error is decoded. Quit and error paths leave the loop with break
        // instead.
        boolean done = false;

        //
        // load the CAC database driver using reflection
        //
        try
        {
            driver = Class.forName("com.ibm.cac.jdbc.Driver");

            if (driver==null)
            {
                System.out.println("Error could not load the driver ");
                System.exit(1);
            }

        }
        //
        // catch the exceptions thrown by Class.forName
        //
        catch (Exception e)
        {
            // A missing driver class arrives here as an exception. Returning ends main before any
            // connection is attempted.
            System.out.println("No class found " + e.toString());
            return;
        }


        //
        // obtain a database connection based on the supplied subsystem name
        //
        try
        {
            // With only a subsystem name, info stays null and the connection is requested without
            // credentials.
            Properties info = null;
            if (args.length > 1)
            {
               info = new Properties();
               info.put("user",args[1]);
               info.put("password",args[2]);
            }
            // The URL is the fixed prefix plus the first argument, so a subsystem name SUB1 gives
            // jdbc:cac:SUB1.
            conn = DriverManager.getConnection("jdbc:cac:" + args[0],info);
        }
        catch (SQLException e)
        {
            System.out.println("Error Connecting " + e.toString());
            System.exit(1);
        }

        //
        // prepare a call abstract to invoke the stored procedure IMSCMD_OP
        // to process an IMS command
        //
        try
        {
            // The 22 placeholders are laid out as follows: 1 is the message count (INOUT), 2 is
            // the command (IN), and 3 to 22 are ten message and status pairs (OUT).
            stm = conn.prepareCall("CALL SYSCAC.IMSCMD_OP(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        }
        catch (SQLException e)
        {
            System.out.println("Error preparing stored procedure " + e.toString());
            System.exit(1);
        }

        //
        // prompt for an IMS command and call the stored procedure
        //
        LineNumberReader reader = new LineNumberReader(new BufferedReader(new InputStreamReader(System.in)));
        try
        {
            while (!done)
            {
                System.out.println("Enter an IMS command or quit");
                // At end of input readLine returns null, and the exception raised by the length
                // check is caught by the outer handler, which ends the loop.
                inputMessage = reader.readLine();
                if (inputMessage.length() == 0)
                {
                    continue;
                }
                // Only these two spellings quit, so QUIT falls through to the slash check and is
                // rejected as invalid.
                if ((inputMessage.startsWith("Quit"))||(inputMessage.startsWith("quit")))
                {
                    break;
                }
                // Any non-empty line that does not begin with a slash is rejected without calling
                // the procedure.
                if (inputMessage.charAt(0)!='/')
                {
                    System.out.println("Invalid IMS command, try again");
                    continue;
                }


                //
                // bind input and output parameters to the stored procedure
                // numberofmessages is an INOUT parameter, the command is IN,
                // all other parms OUT.
                //
                try
                {
                    int numberOfMessages = 1;
                    // Registering parameter 1 as an output before setting it makes it INOUT, and
                    // the value 1 is sent on every call.
                    stm.registerOutParameter(1, java.sql.Types.INTEGER);
                    stm.setInt(1,numberOfMessages);
                    stm.setString(2,inputMessage);
                    // From here the odd indices 3 to 21 are VARCHAR messages and the even indices
                    // 4 to 22 are their INTEGER statuses.
                    stm.registerOutParameter(3, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(4, java.sql.Types.INTEGER);
                    stm.registerOutParameter(5, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(6, java.sql.Types.INTEGER);
                    stm.registerOutParameter(7, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(8, java.sql.Types.INTEGER);
                    stm.registerOutParameter(9, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(10, java.sql.Types.INTEGER);
                    stm.registerOutParameter(11, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(12, java.sql.Types.INTEGER);
                    stm.registerOutParameter(13, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(14, java.sql.Types.INTEGER);
                    stm.registerOutParameter(15, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(16, java.sql.Types.INTEGER);
                    stm.registerOutParameter(17, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(18, java.sql.Types.INTEGER);
                    stm.registerOutParameter(19, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(20, java.sql.Types.INTEGER);
                    stm.registerOutParameter(21, java.sql.Types.VARCHAR);
                    stm.registerOutParameter(22, java.sql.Types.INTEGER);
                }
                catch (SQLException e)
                {
                    System.out.println("Error binding parameters " + e.toString());
                    // break leaves the command loop, so the statement and connection are still
                    // closed below.
                    break;
                }


                //
                // execute the stored procedure.
                //
                try
                {
                    stm.execute();
                }
                catch (SQLException e)
                {
                    System.out.println("Error executing stored procedure " + e.toString());
                    break;
                }


                //
                // retrieve the messages and their processing statuses
                //
                try
                {
                     // Read after execute, so this is the count the procedure returned, not the 1
                     // that was sent.
                     int numberOfMessages = stm.getInt(1);

                     System.out.println("Number of messages is " + numberOfMessages);

                     // Reads pairs (3,4), (5,6) up to (21,22): ten message and status pairs, each
                     // message at an odd index and its status at the next even one.
                     for (int i=3;i<23;i+=2)
                     {
                       outputMessage = stm.getString(i);
                       // Called directly after getString, because the next getInt would overwrite
                       // what wasNull reports.
                       outputMessageNull = stm.wasNull();
                       processingStatus = stm.getInt(i+1);
                       boolean processingStatusNull = stm.wasNull();

                       // A null status reads as 0, so the APPC branch is skipped and the message
                       // is still printed below.
                       if (processingStatusNull)
                       {
                           System.out.println("Processing status " + (i+1) + " is null");
                       }
                       else if (processingStatus==3)
                       {
                           String appcReturnCode = "";
                           String appcServiceName = "";
                           String appcReasonCode = "";
                           String appcErrorReturnCode = "";
                           String appcErrorReasonCode = "";
                           String appcMessage = "";

                           // Reuses the loop counter as a parse offset. This is harmless only
                           // because break follows. Because i+=8 runs before i+8, each field after
                           // the first takes the next 8 characters: 0-8, 8-16, 16-24, 24-32,
                           // 32-40, then the rest.
                           i=0;
                           // Needs at least 40 characters. A shorter message throws
                           // StringIndexOutOfBoundsException, which only the outer catch handles,
                           // ending the session.
                           appcReturnCode = outputMessage.substring(i, i+8);
                           appcServiceName = outputMessage.substring(i+=8, i+8);
                           appcReasonCode = outputMessage.substring(i+=8, i+8);
                           appcErrorReturnCode = outputMessage.substring(i+=8, i+8);
                           appcErrorReasonCode = outputMessage.substring(i+=8, i+8);
                           appcMessage = outputMessage.substring(i+=8);

                           System.out.println("APPC/MVS Error Reported");
                           System.out.println("\tReturn Code\t" + appcReturnCode);
                           System.out.println("\tServiceName\t" + appcServiceName);
                           System.out.println("\tReason Code\t" + appcReasonCode);
                           System.out.println("\tError Return Code "+ appcErrorReturnCode);
                           System.out.println("\tError Reason Code "+ appcErrorReasonCode);
                           System.out.println("\tMessage Text\t"+ appcMessage);
                           // done stops the command loop, and break skips the remaining pairs of
                           // this call.
                           done = true;
                           break;
                       }

                       if (outputMessageNull)
                       {
                           // Here i is the parameter index of the message, for example 5 for the
                           // second pair.
                           System.out.println("Output message " + i + " is null");
                       }
                       else
                       {
                           // trim drops leading and trailing blanks from the VARCHAR value before
                           // printing.
                           System.out.println(outputMessage.trim());
                       }
                     }
                }
                catch (SQLException e)
                {
                    System.out.println("Error retrieving output parameters " + e.toString());
                    break;
                }


                //
                // clear the parameters
                //
                try
                {
                    // Unbinds the values of this command. The next iteration binds every parameter
                    // again.
                    stm.clearParameters();
                }
                catch (SQLException e)
                {
                    System.out.println("Error clearing parameters " + e.toString());
                    // Exiting here skips closing the statement and connection.
                    System.exit(1);
                }
            }
        }
        catch (Exception x)
        {
            // Catches the null-input case and any other runtime failure in the loop. Afterward
            // execution continues to the close steps.
            System.out.println("Error io exception " + x.toString());
        }


        //
        // close the prepared statement
        //
        try
        {
           // The statement is closed before its connection.
           stm.close();
        }
        catch (SQLException e)
        {
            System.out.println("Error closing statements " + e.toString());
            System.exit(1);
        }


        //
        // disconnect
        //
        try
        {
            conn.close();
        }
        catch (SQLException e)
        {
            System.out.println("Error Disconnecting " + e.toString());
            System.exit(1);
        }
     }
 }
