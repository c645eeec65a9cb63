/*
 * Runs an interactive console loop that sends IMS commands to the stored procedure
 * SYSCAC.IMSCMD_RS over a CAC JDBC connection. The procedure takes only a message count and the
 * command, and returns its replies as a result set. After the driver is loaded, a connection is
 * made with the subsystem name from the first argument, and the call is prepared once and reused.
 * Each accepted command is bound and executed, and its rows are printed in order; a row with
 * status 3 is decoded as an APPC/MVS error that ends the session. Each iteration closes its result
 * set and clears parameters.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class Imscmdr
{
    /**
     * Expects the subsystem name in args[0] and, optionally, user and password in args[1] and
     * args[2]. A setup failure prints a message and exits with status 1, except a missing driver
     * class, which returns.
     */
    public static void main (String args[])
    {
        Object driver = null;
        Connection conn = null;
        CallableStatement stm = null;
        ResultSet rs = null;
        String inputMessage  = "";
        String outputMessage = "";
        int  processingStatus = 0;
        // Set only by the APPC error branch. The loop's while test then ends the session after
        // cleanup.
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
            System.out.println("No class found " + e.toString());
            // Returning ends main before a connection is attempted.
            return;
        }


        //
        // obtain a database connection based on the supplied subsystem name
        //
        try
        {

            // Without extra arguments info stays null and no credentials are sent.
            Properties info = null;
            if (args.length > 1)
            {
               info = new Properties();
               info.put("user",args[1]);
               info.put("password",args[2]);
            }
            conn = DriverManager.getConnection("jdbc:cac:" + args[0],info);
        }
        catch (SQLException e)
        {
            System.out.println("Error Connecting " + e.toString());
            System.exit(1);
        }

        //
        // prepare a call abstract to invoke the stored procedure IMSCMD_RS
        // to execute an IMS command
        //
        try
        {
            // Only two placeholders are used: 1 is the INOUT message count and 2 is the command.
            // The replies come back as a result set instead of output parameters.
            stm = conn.prepareCall("CALL SYSCAC.IMSCMD_RS(?,?);");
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
                // A null line at end of input fails the length check, and the outer catch then
                // ends the loop.
                inputMessage = reader.readLine();
                if (inputMessage.length() == 0)
                {
                    continue;
                }
                // Only Quit and quit end the loop. Other casings fail the slash check below.
                if ((inputMessage.startsWith("Quit"))||(inputMessage.startsWith("quit")))
                {
                    break;
                }
                if (inputMessage.charAt(0)!='/')
                {
                    System.out.println("Invalid IMS command, try again");
                    continue;
                }


                //
                // bind input and output parameters to the stored procedure
                // numberofmessages is an INOUT parameter, the command is IN.
                //
                try
                {
                    int numberOfMessages = 1;

                    // Registering parameter 1 as an output before setting it makes it INOUT.
                    stm.registerOutParameter(1, java.sql.Types.INTEGER);
                    stm.setInt(1,numberOfMessages);
                    stm.setString(2,inputMessage);
                }
                catch (SQLException e)
                {
                    System.out.println("Error binding parameters " + e.toString());
                    // break skips to closing the statement and connection.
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
                // retrieve the returned result set
                //
                try
                {
                     // The count returned by the procedure is read from parameter 1 after execute.
                     int numberOfMessages = stm.getInt(1);

                     System.out.println("Number of messages is " + numberOfMessages);

                     // Each row holds the processing status in column 1 and the message text in
                     // column 2.
                     rs = stm.getResultSet();
                     while (rs.next())
                     {
                        processingStatus = rs.getInt(1);
                        outputMessage = rs.getString(2);

                        // The APPC text needs at least 40 characters. Because i+=8 runs before
                        // i+8, the fields split as 0-8, 8-16, 16-24, 24-32, 32-40, and the rest.
                        if (processingStatus==3)
                        {
                            String appcReturnCode = "";
                            String appcServiceName = "";
                            String appcReasonCode = "";
                            String appcErrorReturnCode = "";
                            String appcErrorReasonCode = "";
                            String appcMessage = "";

                            int i=0;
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
                            done = true;
                            // This break leaves only the row loop. The result set is still closed
                            // and the parameters cleared before done stops the command loop.
                            break;
                        }
                        else System.out.println(outputMessage);
                     } // end of while
                }
                catch (SQLException e)
                {
                    System.out.println("Error retrieving result set " + e.toString());
                    // A retrieval failure exits the process without closing the statement or
                    // connection.
                    System.exit(1);
                }


                //
                // close the result set
                //
                try
                {
                   // Each execute produces a new result set, so it is closed on every iteration
                   // before the next command.
                   rs.close();
                }
                catch (SQLException e)
                {
                    System.out.println("Error closing result set " + e.toString());
                    System.exit(1);
                }


                //
                // clear the parameters
                //
                try
                {
                    // Unbinds this command's values. The next pass binds both parameters again.
                    stm.clearParameters();
                }
                catch (SQLException e)
                {
                    System.out.println("Error clearing parameters " + e.toString());
                    System.exit(1);
                }
            }
        }
        catch (Exception x)
        {
            // Catches the null-input case and any runtime failure in the loop. The close steps
            // below still run.
            System.out.println("Error io exception " + x.toString());
        }


        //
        // close the prepared statement
        //
        try
        {
           // The statement is closed before the connection.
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
