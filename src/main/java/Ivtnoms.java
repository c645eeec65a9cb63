/*
 * Tests three stored procedures over a JDBC connection whose URL is "jdbc:cac:" plus the first
 * argument, with optional user and password taken from the second and third arguments. The fourth
 * argument picks the mode: U or u sends one UPDATE for the record LAST1 and exits. Any other value
 * runs a loop that displays LAST1, updates it with a timestamp, then commits (C or c) or rolls
 * back (any other letter) through a syncpoint call. The update hands back an identifier that the
 * syncpoint call takes as input, which ties each commit or rollback to its update. Requests and
 * replies are fixed-width strings, and a status of 3 switches a reply to an error layout and stops
 * the run.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

public class Ivtnoms
{
  public static void main(String[] args)
  {
    Object driver = null;
    Connection conn = null;
    CallableStatement stmnt = null;
    CallableStatement iStmnt = null;  // statement to perform update
    CallableStatement sStmnt = null;  // statement to perform syncpoint

    // Each field is blank-padded to its width (2, 8, 10, 10, 10 and 7), so any input message built
    // from them is 47 characters long.
    String fldFiller = "  ";
    String fldCommand = "        ";
    String fldLastName = "          ";
    String fldFirstName = "          ";
    String fldExtension = "          ";
    String fldZipCode = "       ";

    // These two fields exist only in replies: the message is the first 40 characters and the
    // segment the last 4, at offsets 85 to 89.
    String fldMessage = "                                        ";
    String fldSegment = "    ";

    String inputMessage = "";
    String cidIn = "";
    String outputMessage = "";
    // Set from wasNull after the syncpoint message is read, so a null message is reported as null
    // instead of being printed.
    boolean outNull = false;
    int stat = 0;
    // Stays 1 unless exactly five arguments are given; a value of 0 or less skips the loop but
    // still reaches the statement and connection cleanup.
    int executes = 1;

    if (args.length == 5)
    {
      executes = Integer.parseInt(args[4]);
    }

    try
    {
      // ---- Load the driver
      // ---- If the driver is not on the Java library path, you need
      // ---- to add it when you execute the sample program (probably
      // ---- via the -classpath  java option).   Check for a class 
      // ---- not found error from this call and be sure to add the
      // ---- correct .zip or .jar file.
      driver=Class.forName("com.ibm.cac.jdbc.Driver");

      if (driver == null)
      {
        System.out.println("Error could not load the driver ");
        System.exit(1);
      }
    }   // end try
    catch (Exception e)
    {
      // Any exception from the driver lookup, such as ClassNotFoundException when the driver jar
      // is not on the classpath, ends main here before a connection is attempted.
      System.out.println("No class found " + e.toString());
      return;
    }   // end catch

    // ---- Get database connection.  We do not prompt for user id and password.
    try
    {
      Properties prop = null;
      // Credentials are sent only when more than one argument is given; with just the URL argument
      // prop stays null.
      if (args.length > 1)
      {
        prop = new Properties();
        prop.put("user",args[1]);
        prop.put("password",args[2]);
      }

      conn = DriverManager.getConnection("jdbc:cac:"+args[0],prop);

    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error Connecting " + e.toString());
      System.exit(1);
    }   // end catch

    // ---- Prepare the stored procedure call
    try
    {
      // Prepared before the mode check because both the update-only path and the loop use it;
      // parameter 1 is the message count, 2 the request, 3 the reply and 4 the status.
      stmnt = conn.prepareCall("CALL SYSCAC.IVTNOM_OP(?,?,?,?);");
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error preparing retreval stored procedure " +
                          e.toString());
      System.exit(1);
    } 

    // ---- If doing update, do it by hand and we're done.
    if ((args[3].equals("U")) || (args[3].equals("u")))
    {
      // Update-only mode: fills every field so the record LAST1 is set to fixed values in a single
      // call.
      fldCommand = "UPDATE  ";
      fldLastName = "LAST1     ";
      fldFirstName = "FIRST1    ";
      fldExtension = "8-111-1111";
      fldZipCode = "D01/R01";

      try
      {
        int NumberMessages = 1;
        inputMessage = fldFiller + fldCommand + fldLastName + 
                       fldFirstName  + fldExtension  + fldZipCode ;

        // Registering parameter 1 as an output and also setting it makes it INOUT: 1 is sent and
        // the count returned by the procedure is read back after execute.
        stmnt.registerOutParameter( 1, Types.INTEGER);
        stmnt.setInt( 1, NumberMessages );
        stmnt.setString( 2, inputMessage );
        stmnt.registerOutParameter( 3, Types.VARCHAR);
        stmnt.registerOutParameter( 4, Types.INTEGER);
        stmnt.execute();

        NumberMessages = stmnt.getInt( 1 );
        outputMessage = stmnt.getString( 3 );
        stat = stmnt.getInt( 4 );

        // Status 0 prints the trimmed reply and status 3 prints the error fields; any other status
        // prints nothing before the exit below.
        if ( stat == 0 )
        {
          System.out.println("Message:(" + outputMessage.trim() + ")");
        }

        if ( stat == 3 )
        {
          String appcReturnCode = "";
          String appcServiceName = "";
          String appcReasonCode = "";
          String appcErrorReturnCode = "";
          String appcErrorReasonCode = "";
          String appcMessage = "";
          int i = 0;
          // Error layout: five 8-character fields at offsets 0, 8, 16, 24 and 32, then free text
          // from offset 40 to the end of the reply.
          appcReturnCode = outputMessage.substring(i,i+8);
          i += 8;
          appcServiceName = outputMessage.substring(i,i+8);
          i += 8;
          appcReasonCode = outputMessage.substring(i,i+8);
          i += 8;
          appcErrorReturnCode = outputMessage.substring(i,i+8);
          i += 8;
          appcErrorReasonCode = outputMessage.substring(i,i+8);
          i += 8;
          appcMessage = outputMessage.substring(i);

          System.out.println("APPC/MVS Error Reported");
          System.out.println("\tReturn Code\t" + appcReturnCode);
          System.out.println("\tServiceName\t" + appcServiceName);
          System.out.println("\tReason Code\t" + appcReasonCode);
          System.out.println("\tError Return Code " + appcErrorReturnCode);
          System.out.println("\tError Reason Code " + appcErrorReasonCode);
          System.out.println("\tMessage Text\t" + appcMessage);
        }  
      }
      catch (SQLException e)
      {
        System.out.println("Error resetting LAST1 " + e.toString());
        System.exit(1);
      }
      // Ends the program with status 0 right after the single update, so the update and syncpoint
      // statements below are never prepared in this mode.
      System.exit(0);
    }

    // ---- Prepare the stored procedure call
    try
    {
      // Parameters are the INOUT count, the request, an INOUT identifier, the reply and the
      // status; the identifier returned here is what the syncpoint call needs.
      iStmnt = conn.prepareCall("CALL SYSCAC.IVTNOM_OP_SYNCPT(?,?,?,?,?);");
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error preparing update stored procedure " + e.toString());
      System.exit(1);
    } 

    // ---- Prepare the stored procedure call
    try
    {
      // Parameters are the action code, the identifier from the update call, the reply message and
      // the status.
      sStmnt = conn.prepareCall("CALL SYSCAC.SYNCPT_OP(?,?,?,?);");
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error preparing sync-point stored procedure " + e.toString());
      System.exit(1);
    } 

    // ---- Set the parameters and execute the stored procedure
    // ---- the specified number of times.

    for (int loopCt =1; loopCt<=executes;loopCt++)
    {
      // ---- Prepare the procedure input parameters for retrieval
      try
      {
        // On the first pass the first name, extension and zip code are still blank; on later
        // passes they hold the 10, 10 and 7 characters parsed from the previous update reply, so
        // the request stays 47 characters.
        int NumberMessages = 1;
        fldCommand = "DISPLAY ";
        fldLastName = "LAST1     ";
        inputMessage = fldFiller + fldCommand + fldLastName +
                       fldFirstName + fldExtension + fldZipCode;

        // Registration is repeated on every pass, after clearParameters at the end of the previous
        // pass has run.
        stmnt.registerOutParameter( 1, Types.INTEGER);
        stmnt.setInt( 1, NumberMessages );
        stmnt.setString( 2, inputMessage );
        stmnt.registerOutParameter( 3, Types.VARCHAR);
        stmnt.registerOutParameter( 4, Types.INTEGER);
      }
      catch (SQLException e)
      {
        System.out.println("Error binding retrieval parameters " + e.toString());
        break;
      }

      // ---- Fire the Procedure
      try
      {
        stmnt.execute();
      }
      catch (SQLException e)
      {
        System.out.println("Error executing retrieval stored procedure " + e.toString());
        break;
      }

      // ---- Retrieve the first query result
      try
      {
        // Outputs are read from the same statement once execute returns; a failure here breaks out
        // of the loop to the cleanup code instead of exiting.
        int NumberMessages = stmnt.getInt( 1 );
        outputMessage = stmnt.getString( 3 );
        stat = stmnt.getInt( 4 );

        // Breaking here leaves the loop before the update, so nothing is changed on an error
        // reply.
        if ( stat == 3 )
        {
          String appcReturnCode = "";
          String appcServiceName = "";
          String appcReasonCode = "";
          String appcErrorReturnCode = "";
          String appcErrorReasonCode = "";
          String appcMessage = "";
          int i=0;

          appcReturnCode = outputMessage.substring(i,i+8);
          i += 8;
          appcServiceName = outputMessage.substring(i,i+8);
          i += 8;
          appcReasonCode = outputMessage.substring(i,i+8);
          i += 8;
          appcErrorReturnCode = outputMessage.substring(i,i+8);
          i += 8;
          appcErrorReasonCode = outputMessage.substring(i,i+8);
          i += 8;
          appcMessage = outputMessage.substring(i);

          System.out.println("APPC/MVS Error Reported");
          System.out.println("\tReturn Code\t" + appcReturnCode);
          System.out.println("\tServiceName\t" + appcServiceName);
          System.out.println("\tReason Code\t" + appcReasonCode);
          System.out.println("\tError Return Code " + appcErrorReturnCode);
          System.out.println("\tError Reason Code " + appcErrorReasonCode);
          System.out.println("\tMessage Text\t" + appcMessage);
          break;
        }

        // ---- Parse output message and display
        int offset = 0;
        // Reply layout: message 0 to 40, command 40 to 48, last name 48 to 58, first name 58 to
        // 68, extension 68 to 78, zip code 78 to 85 and segment 85 to 89; substring needs a reply
        // of at least 89 characters.
        fldMessage = outputMessage.substring(offset,offset+40);
        offset += 40;
        fldCommand = outputMessage.substring(offset,offset+8);
        offset += 8;
        fldLastName = outputMessage.substring(offset,offset+10);
        offset += 10;
        fldFirstName = outputMessage.substring(offset,offset+10);
        offset += 10;
        fldExtension = outputMessage.substring(offset,offset+10);
        offset += 10;
        fldZipCode = outputMessage.substring(offset,offset+7);
        offset += 7;
        fldSegment = outputMessage.substring(offset,offset+4);
            
        // Full detail is printed only for a single run; with more passes only the pass number is
        // printed after the syncpoint call.
        if (executes == 1)
        {
          System.out.println("Processing Status is  " + stat);
          System.out.println("Number of messages is " + NumberMessages);
          System.out.println("Message:    <" + fldMessage + ">");
          System.out.println("Command:    <" + fldCommand + ">");
          System.out.println("Last Name:  <" + fldLastName + ">");
          System.out.println("First Name: <" + fldFirstName + ">");
          System.out.println("Extension:  <" + fldExtension + ">" );
          System.out.println("Zip Code:   <" + fldZipCode + ">" );
          System.out.println("Segment:    <" + fldSegment + ">" );
        }
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error retrieving retrieval output parameters " + e.toString());
        break;
      }

      try
      {
        // Cleared only after all outputs have been read, so the next pass starts from fresh input
        // values.
        stmnt.clearParameters();
      }
      catch (SQLException e)
      { 
        System.out.println("Error clearing retrieval parameters " + e.toString());
        System.exit(1);
      }

      // ---- Prepare parameters for the update
      try
      {
        int NumberMessages = 1;
        // The last name kept here is the 10 characters just parsed from the DISPLAY reply, so the
        // update targets the record that the display returned.
        fldCommand = "UPDATE  ";
        java.util.Date DateTime = new java.util.Date();
        // Dropping the first four characters of Date.toString removes the weekday and its trailing
        // space, so the request ends with month, day, time, zone and year and changes on every
        // pass.
        inputMessage = fldFiller + fldCommand + fldLastName + 
                       DateTime.toString().substring(4);
        // Sixteen blanks are sent as the input half of the INOUT CHAR parameter 3; the procedure's
        // returned identifier replaces this value below.
        cidIn = "                ";

        iStmnt.registerOutParameter ( 1, Types.INTEGER);
        iStmnt.setInt( 1,  NumberMessages );
        iStmnt.setString( 2, inputMessage );
        iStmnt.registerOutParameter ( 3, Types.CHAR);
        iStmnt.setString( 3, cidIn );
        iStmnt.registerOutParameter ( 4, Types.VARCHAR);
        iStmnt.registerOutParameter ( 5, Types.INTEGER);
      }
      catch (SQLException e)
      {
        System.out.println("Error binding update parameters " + e.toString());
        break;
      }

      // ---- Do the update
      try
      {
        iStmnt.execute();
      }
      catch (SQLException e)
      {
        System.out.println("Error executing update stored procedure " + e.toString());
        break;
      }

      // ---- Retrieve update output parameters
      try
      {
        // cidIn now holds the identifier from the update, which the syncpoint call binds as its
        // second parameter.
        int NumberMessages = iStmnt.getInt( 1 );
        cidIn = iStmnt.getString( 3 );
        outputMessage = iStmnt.getString( 4 );
        stat = iStmnt.getInt( 5 );

        // Breaking on an error reply skips the syncpoint call, so this program neither commits nor
        // rolls back that update.
        if ( stat == 3 )
        {
          String appcReturnCode = "";
          String appcServiceName = "";
          String appcReasonCode = "";
          String appcErrorReturnCode = "";
          String appcErrorReasonCode = "";
          String appcMessage = "";
          int i =0;
          appcReturnCode = outputMessage.substring(i,i+8);
          i += 8;
          appcServiceName = outputMessage.substring(i,i+8);
          i += 8;
          appcReasonCode = outputMessage.substring(i,i+8);
          i += 8;
          appcErrorReturnCode = outputMessage.substring(i,i+8);
          i += 8;
          appcErrorReasonCode = outputMessage.substring(i,i+8);
          i += 8;
          appcMessage = outputMessage.substring(i);

          System.out.println("APPC/MVS Error Reported");
          System.out.println("\tReturn Code\t" + appcReturnCode);
          System.out.println("\tServiceName\t" + appcServiceName);
          System.out.println("\tReason Code\t" + appcReasonCode);
          System.out.println("\tError Return Code " + appcErrorReturnCode);
          System.out.println("\tError Reason Code " + appcErrorReasonCode);
          System.out.println("\tMessage Text\t" + appcMessage);
          break;
        }  

        // ---- Parse output message and display
        int offset = 0;
        // The update reply uses the same 89-character layout, and its values overwrite the fields
        // that the next pass puts into its DISPLAY request.
        fldMessage = outputMessage.substring(offset,offset+40);
        offset += 40;
        fldCommand = outputMessage.substring(offset,offset+8);
        offset += 8;
        fldLastName = outputMessage.substring(offset,offset+10);
        offset += 10;
        fldFirstName = outputMessage.substring(offset,offset+10);
        offset += 10;
        fldExtension = outputMessage.substring(offset,offset+10);
        offset += 10;
        fldZipCode = outputMessage.substring(offset,offset+7);
        offset += 7;
        fldSegment = outputMessage.substring(offset,offset+4);

        if (executes == 1)
        {
          System.out.println("Processing Status is  " + stat);
          System.out.println("Number of Messages is " + NumberMessages);
          System.out.println("Message:    <" + fldMessage + ">" );
          System.out.println("Command:    <" + fldCommand + ">" );
          System.out.println("Last Name:  <" + fldLastName + ">" );
          System.out.println("First Name: <" + fldFirstName + ">" );
          System.out.println("Extension:  <" + fldExtension + ">" );
          System.out.println("Zip Code:   <" + fldZipCode + ">" );
          System.out.println("Segment:    <" + fldSegment + ">" );
        }      
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error retrieving update output parameters " + e.toString());
        break;
      }   // end catch

      try
      {
        // A failure to clear exits with status 1 at once, unlike the binding and execute failures,
        // which break to the cleanup code.
        iStmnt.clearParameters();
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error clearing update parameters " + e.toString());
        System.exit(1);
      }   // end catch

      // ---- Prepare parameters for the syncpoint procedure
      try
      {
        int syncpt;
        // Only C or c commits; any other fourth argument rolls back, since U and u never reach
        // this loop.
        if ((args[3].equals("C")) || (args[3].equals("c")) )
           syncpt = 1;                          // 1 means "commit" 
        else
           syncpt = 2;                          // 2 means "rollback" 

        sStmnt.setInt( 1, syncpt );
        sStmnt.setString( 2, cidIn );
        // Parameter 3 is registered as LONGVARCHAR and parameter 4 as INTEGER, and neither is
        // given an input value.
        sStmnt.registerOutParameter( 3, Types.LONGVARCHAR);
        sStmnt.registerOutParameter( 4, Types.INTEGER);
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error binding syncpoint parameters " + e.toString());
        break;
      }   // end catch 

      // ---- Commit or roll back the update
      try
      {
        sStmnt.execute();
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error executing syncpoint stored procedure " + e.toString());
        break;
      }   // end catch

      // ---- Retrieve syncpoint output parameters
      try
      {
        // The reads below use the registered out parameters 3 and 4, the message and status.
        outputMessage = sStmnt.getString( 3 );
        // wasNull reports on the most recent get call, so it must come right after getString(3)
        // and before getInt(4) to describe the message.
        outNull = sStmnt.wasNull();
        stat = sStmnt.getInt( 4 );
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error retrieving syncpoint output parameters " + e.toString());
        break;
      }   // end catch

      // A status of 3 from the syncpoint call uses the same error layout and ends the loop after
      // printing it.
      if ( stat == 3 )
      {
        String appcReturnCode = "";
        String appcServiceName = "";
        String appcReasonCode = "";
        String appcErrorReturnCode = "";
        String appcErrorReasonCode = "";
        String appcMessage = "";
        int i = 0;
        appcReturnCode = outputMessage.substring(i,i+8);
        i += 8;
        appcServiceName = outputMessage.substring(i,i+8);
        i += 8;
        appcReasonCode = outputMessage.substring(i,i+8);
        i += 8;
        appcErrorReturnCode = outputMessage.substring(i,i+8);
        i += 8;
        appcErrorReasonCode = outputMessage.substring(i,i+8);
        i += 8;
        appcMessage = outputMessage.substring(i);

        System.out.println("APPC/MVS Error Reported");
        System.out.println("\tReturn Code\t" + appcReturnCode);
        System.out.println("\tServiceName\t" + appcServiceName);
        System.out.println("\tReason Code\t" + appcReasonCode);
        System.out.println("\tError Return Code " + appcErrorReturnCode);
        System.out.println("\tError Reason Code " + appcErrorReasonCode);
        System.out.println("\tMessage Text\t" + appcMessage);
        break;
      }

      // A single run prints the status and the message, or notes a null message; multiple runs
      // print only the pass number as progress.
      if (executes == 1)
      {
        System.out.println("Processing Status is " + stat);
        if (outNull)
        {
          System.out.println("Output message is null");
        }
        else
        {
          System.out.println("Output message       " + outputMessage);
        }
      }
      else
      {
        // ---- Indicate that we executed successfully
        System.out.print(loopCt + " ");
      }

      // ---- Clear the syncpoint parameters for the next iteration
      try
      {
        // Cleared last so every syncpoint input is bound again on the next pass; a failure here
        // exits with status 1.
        sStmnt.clearParameters();
      }
      catch (SQLException e)
      {
        System.out.println("Error clearing syncpoint parameters " + e.toString());
        System.exit(1);
      }
    }     // end for

    // ---- We're done, free up all the resources
    try
    {
      // Reached after the loop ends normally or through any break; all three statements were
      // prepared before the loop started.
      stmnt.close();
      iStmnt.close();
      sStmnt.close();
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error closing statements " + e.toString());
      System.exit(1);
    }   // end catch

    // ---- Disconnect from our database
    try
    {
      // The connection is closed only after its statements have been closed.
      conn.close();
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error Disconnecting " + e.toString());
      System.exit(1);
    }   // end catch
  }     // end main
}       // end Ivtnoms
