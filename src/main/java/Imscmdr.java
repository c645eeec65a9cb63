import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Interactive client that sends IMS commands through the stored procedure IMSCMD_RS; the messages
 * come back as a result set instead of output parameters.
 */
public class Imscmdr
{
    public static void main (String args[])
    {
        Object dx = null;
        Connection cx = null;
        CallableStatement stm = null;
        ResultSet rs = null;
        String inputMessage  = "";
        String outputMessage = "";
        int  processingStatus = 0;
        boolean done = false;

        //
        // load the CAC database driver using reflection
        //
        try
        {
            // Loading the class lets the driver register itself with DriverManager before
            // getConnection is called.
            dx = Class.forName("com.ibm.cac.jdbc.Driver");

            if (dx==null)
            {
                System.out.println("Error could not load the driver ");
                System.exit(1);
            }

        }
        //
        // catch the exceptions thrown by Class.forName
        //
        catch (Exception z)
        {
            System.out.println("No class found " + z.toString());
            return;
        }


        //
        // obtain a database connection based on the supplied subsystem name
        //
        try
        {

            Properties info = null;
            // A null Properties means the connection is requested without user and password.
            if (args.length > 1)
            {
               info = new Properties();
               info.put("user",args[1]);
               info.put("password",args[2]);
            }
            cx = DriverManager.getConnection("jdbc:cac:" + args[0],info);
        }
        catch (SQLException j)
        {
            System.out.println("Error Connecting " + j.toString());
            System.exit(1);
        }

        //
        // prepare a call abstract to invoke the stored procedure IMSCMD_RS
        // to execute an IMS command
        //
        try
        {
            // Only two parameters: 1 is the INOUT message count and 2 is the command text.
            stm = cx.prepareCall("CALL SYSCAC.IMSCMD_RS(?,?);");
        }
        catch (SQLException j)
        {
            System.out.println("Error preparing stored procedure " + j.toString());
            System.exit(1);
        }


        //
        // prompt for an IMS command and call the stored procedure
        //
        LineNumberReader bd = new LineNumberReader(new BufferedReader(new InputStreamReader(System.in)));
        try
        {
            while (!done)
            {
                System.out.println("Enter an IMS command or quit");
                // At end of input readLine returns null, so the length check throws; the outer
                // catch then ends the loop and the statement and connection are still closed.
                inputMessage = bd.readLine();
                if (inputMessage.length() == 0)
                {
                    continue;
                }
                // Only these two spellings end the session, and any line starting with them
                // counts.
                if ((inputMessage.startsWith("Quit"))||(inputMessage.startsWith("quit")))
                {
                    break;
                }
                // IMS commands begin with a slash, so anything else is rejected before a round
                // trip to the server.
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

                    // Parameter 1 is INOUT, so it is both registered for output and given an input
                    // value.
                    stm.registerOutParameter(1, java.sql.Types.INTEGER);
                    stm.setInt(1,numberOfMessages);
                    stm.setString(2,inputMessage);
                }
                catch (SQLException j)
                {
                    System.out.println("Error binding parameters " + j.toString());
                    break;
                }


                //
                // execute the stored procedure.
                //
                try
                {
                    stm.execute();
                }
                catch (SQLException j)
                {
                    System.out.println("Error executing stored procedure " + j.toString());
                    break;
                }


                //
                // retrieve the returned result set
                //
                try
                {
                     int numberOfMessages = stm.getInt(1);

                     System.out.println("Number of messages is " + numberOfMessages);

                     // Each row holds a processing status in column 1 and a message text in column
                     // 2.
                     rs = stm.getResultSet();
                     while (rs.next())
                     {
                        processingStatus = rs.getInt(1);
                        outputMessage = rs.getString(2);

                        // Status 3 marks an APPC/MVS error and ends the session after its fields
                        // are printed.
                        if (processingStatus==3)
                        {
                            String appcReturnCode = "";
                            String appcServiceName = "";
                            String appcReasonCode = "";
                            String appcErrorReturnCode = "";
                            String appcErrorReasonCode = "";
                            String appcMessage = "";

                            // Layout: five 8-character fields at offsets 0, 8, 16, 24 and 32, then
                            // text from offset 40. A message shorter than 40 characters throws
                            // StringIndexOutOfBoundsException.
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
                            break;
                        }
                        else System.out.println(outputMessage);
                     } // end of while
                }
                catch (SQLException j)
                {
                    System.out.println("Error retrieving result set " + j.toString());
                    System.exit(1);
                }


                //
                // close the result set
                //
                try
                {
                   // The result set is closed on every command, so its resources are not held
                   // until the statement closes.
                   rs.close();
                }
                catch (SQLException j)
                {
                    System.out.println("Error closing result set " + j.toString());
                    System.exit(1);
                }


                //
                // clear the parameters
                //
                try
                {
                    // Clearing the bindings keeps a value from this command out of the next call.
                    stm.clearParameters();
                }
                catch (SQLException j)
                {
                    System.out.println("Error clearing parameters " + j.toString());
                    System.exit(1);
                }
            }
        }
        catch (Exception x)
        {
            System.out.println("Error io exception " + x.toString());
        }


        //
        // close the prepared statement
        //
        try
        {
           stm.close();
        }
        catch (SQLException j)
        {
            System.out.println("Error closing statements " + j.toString());
            System.exit(1);
        }


        //
        // disconnect
        //
        try
        {
            cx.close();
        }
        catch (SQLException j)
        {
            System.out.println("Error Disconnecting " + j.toString());
            System.exit(1);
        }
     }
 }
