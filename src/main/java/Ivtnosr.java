/*
 * Runs a command-line exercise of three stored procedures reached over a JDBC connection, all
 * exchanging fixed-width text messages. In the normal mode each pass of the loop first displays
 * the record for LAST1, then sends an UPDATE built from the returned last name plus the current
 * time, then issues a sync-point request that commits or backs out under the conversation ID the
 * update handed back. In mode U it sends one fixed UPDATE message through the retrieval call and
 * exits. The fld* strings are shared by all three steps and across passes, so values parsed from
 * one reply feed the next request. A processing status of 3 in any reply is read as an APPC/MVS
 * error block, printed, and ends the loop.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

public class Ivtnosr
{
   /**
    * Reads args[0] as the text after jdbc:cac: in the URL, args[1] and args[2] as user and
    * password, args[3] as the mode letter, and an optional args[4] as a repeat count; args[3] is
    * read whether or not it was given, so four arguments are needed to get past the mode test.
    */
   public static void main ( String[] args )
   {

   Object        driver;
   Connection    connection     = null ;
   CallableStatement retrieveStatement = null;
   CallableStatement updateStatement   = null;
   CallableStatement syncpointStatement= null;
   ResultSet     resultSet
                 = null;
   // These space-padded defaults fix the request widths: filler 2, command 8, last name 10, first
   // name 10, extension 10, zip code 7, so a request built from them is 47 characters; any
   // replacement value must keep its width or every later field shifts.
   String        fldFiller      = "  ";
   String        fldCommand     = "        ";
   String        fldLastName    = "          ";
   String        fldFirstName   = "          ";
   String        fldExtension   = "          ";
   String        fldZipCode     = "       ";
   // fldMessage (40 characters) and fldSegment (4) are only filled from replies and are never part
   // of a request.
   String        fldMessage     = "                                        ";
   String        fldSegment     = "    ";
   String        inputMessage   = "";
   // Filled from output parameter 2 of the update call and bound unchanged into the sync-point
   // call, which ties the commit or backout to that update.
   String        conversationID = "";
   String        outputMessage  = "";
   // Set from ResultSet.wasNull after column 2 of a sync-point row is read; only that step checks
   // for a null reply.
   boolean       outputMessageNull 
                                = false;
   // Holds the status of the last row read from any reply and is tested after each result loop; if
   // a result set has no rows, the value from the previous step stands, starting at 0.
   int           processingStatus
                                = 0;
   // One pass by default; above 1, the per-field printouts are suppressed and only pass numbers
   // are printed.
   int           executes       = 1;
   int           count;

      // A fifth argument enables repeated processing
      if (args.length == 5)
      {
         // parseInt runs outside any try, so a non-numeric fifth argument throws
         // NumberFormatException before the connection is made; zero or a negative count skips the
         // loop and goes straight to closing.
         executes = Integer.parseInt(args[4]);
      }

      // Class.forName loads the driver class so it can register with DriverManager before
      // getConnection is called.
      try {  
         // Load the JDBC driver
         driver = Class.forName( "com.ibm.cac.jdbc.Driver");
         if ( driver == null )
         {
            System.out.println( "Error could not load the driver " );
            System.exit(1);
         }
      }
      catch (Exception e)
      {
         System.out.println( "No class found " + e.toString() );
         return;
      }

      try
      {
         // With a single argument no Properties object is built and null is passed to
         // getConnection.
         Properties info = null;

         // Any second argument makes args[2] required too, since user and password are read
         // together.
         if (args.length > 1)
         {
            info = new Properties();
            info.put("user", args[1]);
            info.put("password", args[2]);
         }

         // Connect to the server
         connection = DriverManager.getConnection(
            "jdbc:cac:" + args[0], info
         );
      }
      catch (java.sql.SQLException e )
      {
         System.out.println( "Error Connecting " + e.toString() );
         // Exiting here guarantees connection is non-null for every later step.
         System.exit(1);
      }

      // Prepared before the mode test because both the U reset and the normal loop use this call.
      try
      {
         // Create a prepared call for use by the retrieval stored procedure
         retrieveStatement = connection.prepareCall(
                                           "CALL SYSCAC.IVTNO_RS(?);");
      }
      catch (java.sql.SQLException e )
      {
         System.out.println( "Error preparing retrieval stored procedure "
                             + e.toString() );
         System.exit(1);
      }

      // Mode U is a one-shot reset: it reuses the retrieval call instead of the update call, sends
      // a fixed 47-character UPDATE for LAST1, and exits with status 0 without preparing the other
      // two calls or entering the loop.
      if (args[3].equals("U") || args[3].equals("u"))
      {
         fldCommand     = "UPDATE  ";
         fldLastName    = "LAST1     ";
         fldFirstName   = "FIRST1    ";
         fldExtension   = "8-111-1111";
         // D01/R01 is exactly 7 characters, matching the zip code width.
         fldZipCode     = "D01/R01";
      
         try
         {
            // Build and bind a message to reverse the values in the last record
            inputMessage = fldFiller + fldCommand   + fldLastName +
                           fldFirstName + fldExtension + fldZipCode;
      
            retrieveStatement.setString(1,inputMessage);

            retrieveStatement.execute();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error resetting LAST1 "
                                + e.toString() );
            System.exit(1);
         }
         // Exits here, so the close calls at the end of main are not reached in this mode.
         System.exit(0);
      }

      // Only prepared in the normal mode, together with the sync-point call below.
      try
      {
         // Create a prepared call for use by the update stored procedure
         updateStatement = connection.prepareCall(
                                           "CALL SYSCAC.IVTNO_RS_SYNCPT(?,?);");
      }
      catch (java.sql.SQLException e )
      {
         System.out.println( "Error preparing update stored procedure "
                             + e.toString() );
         System.exit(1);
      }

      try
      {
         // Create a prepared call for use by the sync-point stored procedure
         syncpointStatement = connection.prepareCall(
                                           "CALL SYSCAC.SYNCPT_RS(?,?);");
      }
      catch (java.sql.SQLException e )
      {
         System.out.println( "Error preparing sync-point stored procedure "
                             + e.toString() );
         System.exit(1);
      }
      
      // Each pass runs display, update, sync-point in that order: the update needs the last name
      // from the display reply, and the sync-point needs the conversation ID from the update. Bind
      // and execute failures break out so the statements and connection are still closed, while
      // failures reading, closing or clearing results call System.exit(1) at once.
      for (count = 1; count <= executes; count++)
      {
         try
         {
            // Build and bind a message to retrieve searched for last record
            fldCommand     = "DISPLAY ";
            // Only command and last name are reset; first name, extension and zip code keep
            // whatever the previous reply held, so on a second pass they come from the last update
            // reply rather than the blank defaults.
            fldLastName    = "LAST1     ";

            inputMessage = fldFiller + fldCommand   + fldLastName +
                           fldFirstName + fldExtension + fldZipCode;
      
            retrieveStatement.setString(1,inputMessage);
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error binding retrieval parameters "
                                + e.toString() );
            break;
         }
      
         try
         {
            // Execute the stored procedure
            retrieveStatement.execute();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error executing retrieval stored procedure "
                                + e.toString() );
            break;
         }
      
         try
         {
            resultSet = retrieveStatement.getResultSet();
            
            int i;
      
            // Every row overwrites the fld* fields, so after the loop they hold the last row's
            // values; a status-3 row stops reading further rows.
            while (resultSet.next()) {
               processingStatus = resultSet.getInt(1);
               outputMessage    = resultSet.getString(2);
               // A reply other than status 3 is a record image: 40-character message, command at
               // offset 40, last name at 48, first name at 58, extension at 68, zip code at 78 and
               // segment from 85 to 89. A reply shorter than 89 characters makes substring throw
               // StringIndexOutOfBoundsException, which the SQLException handler does not catch.
               if (processingStatus != 3)
               {
                  i = 0;
      
                  fldMessage = outputMessage.substring(i, i + 40);
                  i += 40;
                  fldCommand = outputMessage.substring(i, i + 8);
                  i += 8;
                  fldLastName  = outputMessage.substring(i, i + 10);
                  i += 10;
                  fldFirstName = outputMessage.substring(i, i + 10);
                  i += 10;
                  fldExtension = outputMessage.substring(i, i + 10);
                  i += 10;
                  fldZipCode   = outputMessage.substring(i, i + 7);
                  i += 7;
                  fldSegment = outputMessage.substring(i, i + 4);
      
                  // Details are printed only for a single pass; multi-pass runs print pass numbers
                  // instead.
                  if ( executes == 1 )
                  {
                     System.out.println("Processing Status is "
                                        + processingStatus);
      
                     System.out.println("Message:    <" + fldMessage   + ">");
                     System.out.println("Command:    <" + fldCommand   + ">");
                     System.out.println("Last Name:  <" + fldLastName  + ">");
                     System.out.println("First Name: <" + fldFirstName + ">");
                     System.out.println("Extension:  <" + fldExtension + ">");
                     System.out.println("Zip Code:   <" + fldZipCode   + ">");
                     System.out.println("Segment:    <" + fldSegment   + ">");
                  }
               }
               else
               {
                  // Status-3 replies hold five 8-character APPC/MVS codes at offsets 0, 8, 16, 24
                  // and 32, with free message text from offset 40 to the end, so the reply must be
                  // at least 40 characters long.
                  String appcReturnCode       = "";
                  String appcServiceName      = "";
                  String appcReasonCode       = "";
                  String appcErrorReturnCode  = "";
                  String appcErrorReasonCode  = "";
                  String appcMessage          = "";

                  i = 0;
      
                  appcReturnCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcServiceName = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcReasonCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcErrorReturnCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcErrorReasonCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcMessage = outputMessage.substring(i);
                  System.out.println("APPC/MVS Error Reported");
                  System.out.println("\tReturn Code\t"      + appcReturnCode);
                  System.out.println("\tServiceName\t"      + appcServiceName);
                  System.out.println("\tReason Code\t"      + appcReasonCode);
                  System.out.println("\tError Return Code " + appcErrorReturnCode);
                  System.out.println("\tError Reason Code " + appcErrorReasonCode);
                  System.out.println("\tMessage Text\t"     + appcMessage);
                  // Leaves the row loop; the status test after the catch then ends the pass loop
                  // as well.
                  break;
               }
            }
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error retrieving retrieval result set "
                                + e.toString() );
            System.exit(1);
         }
      
         // Tested outside the row loop so a status-3 error stops all remaining passes, skipping
         // the close and clearParameters below and going straight to final cleanup.
         if ( processingStatus == 3 )
         {
            break;
         }
      
         try
         {
            resultSet.close();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error closing retrieval result set "
                                + e.toString() );
            System.exit(1);
         }
      
         try
         {
            // Clearing the bound value lets the same prepared call be rebound on the next pass.
            retrieveStatement.clearParameters();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error clearing retrieval parameters "
                                + e.toString() );
            System.exit(1);
         }
      
         try
         {
            // Build and bind a message to update last record
            fldCommand     = "UPDATE  ";

            Date date = new Date();
            // The update request keeps the last name from the display reply and appends
            // Date.toString() minus its first four characters, which drops the weekday and the
            // space so the text starts with the month; that text fills the positions after the
            // last name where first name, extension and zip code would be.
            inputMessage = fldFiller + fldCommand   + fldLastName +
                           date.toString().substring(4);

            // Registering parameter 2 as CHAR and also binding a 16-space value makes it an in/out
            // parameter; its returned value is read after execute.
            conversationID = "                ";
            updateStatement.setString(1,inputMessage);
            updateStatement.registerOutParameter(2,Types.CHAR);
            updateStatement.setString(2,conversationID);
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error binding update parameters "
                                + e.toString() );
            break;
         }
      
         try
         {
            // Execute the stored procedure
            updateStatement.execute();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error executing update stored procedure "
                                + e.toString() );
            break;
         }
      
         try
         {
            // The conversation ID is read from index 2, where it was registered and bound. The
            // value taken here is what gets passed to the sync-point call.
            conversationID = updateStatement.getString(2);
            resultSet      = updateStatement.getResultSet();
      
            int i;
      
            // Parsed with the same record layout as the display reply, overwriting the fld* fields
            // again.
            while (resultSet.next()) {
               processingStatus = resultSet.getInt(1);
               outputMessage    = resultSet.getString(2);
               if (processingStatus != 3)
               {
                  i = 0;
               
                  fldMessage = outputMessage.substring(i, i + 40);
                  i += 40;
                  fldCommand = outputMessage.substring(i, i + 8);
                  i += 8;
                  fldLastName  = outputMessage.substring(i, i + 10);
                  i += 10;
                  fldFirstName = outputMessage.substring(i, i + 10);
                  i += 10;
                  fldExtension = outputMessage.substring(i, i + 10);
                  i += 10;
                  fldZipCode   = outputMessage.substring(i, i + 7);
                  i += 7;
                  fldSegment = outputMessage.substring(i, i + 4);
                  
                  if ( executes == 1 )
                  {
                     System.out.println("Processing Status is "
                                        + processingStatus);
               
                     System.out.println("Message:    <" + fldMessage   + ">");
                     System.out.println("Command:    <" + fldCommand   + ">");
                     System.out.println("Last Name:  <" + fldLastName  + ">");
                     System.out.println("First Name: <" + fldFirstName + ">");
                     System.out.println("Extension:  <" + fldExtension + ">");
                     System.out.println("Zip Code:   <" + fldZipCode   + ">");
                     System.out.println("Segment:    <" + fldSegment   + ">");
                  }
               }
               else
               {
                  String appcReturnCode       = "";
                  String appcServiceName      = "";
                  String appcReasonCode       = "";
                  String appcErrorReturnCode  = "";
                  String appcErrorReasonCode  = "";
                  String appcMessage          = "";

                  i = 0;
      
                  appcReturnCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcServiceName = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcReasonCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcErrorReturnCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcErrorReasonCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcMessage = outputMessage.substring(i);
                  System.out.println("APPC/MVS Error Reported");
                  System.out.println("\tReturn Code\t"      + appcReturnCode);
                  System.out.println("\tServiceName\t"      + appcServiceName);
                  System.out.println("\tReason Code\t"      + appcReasonCode);
                  System.out.println("\tError Return Code " + appcErrorReturnCode);
                  System.out.println("\tError Reason Code " + appcErrorReasonCode);
                  System.out.println("\tMessage Text\t"     + appcMessage);
                  break;
               }
            }
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error retrieving update result set "
                                + e.toString() );
            System.exit(1);
         }
      
         if ( processingStatus == 3 )
         {
            break;
         }
      
         try
         {
            resultSet.close();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error closing update result set "
                                + e.toString() );
            System.exit(1);
         }
      
         try
         {
            updateStatement.clearParameters();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error clearing update parameters "
                                + e.toString() );
            System.exit(1);
         }
      
         try
         {
            // Build and bind a syncpoint request
            int commitBackout;
            
            // Only C or c commits (value 1); any other mode letter sends 2, since U has already
            // exited by now.
            if (args[3].equals("C") || args[3].equals("c"))
            {
               commitBackout = 1;
            }
            else
            {
               commitBackout = 2;
            }
            
            syncpointStatement.setInt(1,commitBackout);
            // conversationID must come from this pass's update call; it is reset to spaces before
            // each update is bound.
            syncpointStatement.setString(2,conversationID);
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error binding syncpoint parameters "
                                + e.toString() );
            break;
         }
      
         try
         {
            // Execute the stored procedure
            syncpointStatement.execute();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error executing syncpoint stored procedure "
                                + e.toString() );
            break;
         }
      
         try
         {
            resultSet = syncpointStatement.getResultSet();
      
            int i;
      
            while (resultSet.next()) {
               processingStatus = resultSet.getInt(1);
               outputMessage    = resultSet.getString(2);
                    // wasNull reports only on the most recently read column, so it must directly
                    // follow getString(2).
                    outputMessageNull
                                = resultSet.wasNull();
               // Sync-point rows are not sliced into fields; only the status and the whole message
               // are printed.
               if (processingStatus != 3)
               {
                  if ( executes == 1 )
                  {
                     System.out.println("Processing Status is "
                                        + processingStatus);
               
                     if ( outputMessageNull )
                     {
                        System.out.println("Output message is null");
                     }
                     else
                     {
                        System.out.println("Message:    <" + outputMessage  + ">");
                     }
                  }
               }
               else
               {
                  String appcReturnCode       = "";
                  String appcServiceName      = "";
                  String appcReasonCode       = "";
                  String appcErrorReturnCode  = "";
                  String appcErrorReasonCode  = "";
                  String appcMessage          = "";

                  i = 0;
      
                  // Same APPC/MVS error layout as the other two steps; outputMessageNull is tested
                  // only on the non-error path.
                  appcReturnCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcServiceName = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcReasonCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcErrorReturnCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcErrorReasonCode = outputMessage.substring(i, i + 8);
                  i += 8;
                  appcMessage = outputMessage.substring(i);
                  System.out.println("APPC/MVS Error Reported");
                  System.out.println("\tReturn Code\t"      + appcReturnCode);
                  System.out.println("\tServiceName\t"      + appcServiceName);
                  System.out.println("\tReason Code\t"      + appcReasonCode);
                  System.out.println("\tError Return Code " + appcErrorReturnCode);
                  System.out.println("\tError Reason Code " + appcErrorReasonCode);
                  System.out.println("\tMessage Text\t"     + appcMessage);
                  break;
               }
            }
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error retrieving syncpoint result set "
                                + e.toString() );
            System.exit(1);
         }
      
         if ( processingStatus == 3 )
         {
            break;
         }
      
         try
         {
            // Pass numbers go on one line separated by spaces, one per completed sync-point, and
            // no newline is written after the last.
            if ( executes != 1 )
            {
               System.out.print(count + " ");
            }

            resultSet.close();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error closing syncpoint result set "
                                + e.toString() );
            System.exit(1);
         }
      
         try
         {
            syncpointStatement.clearParameters();
         }
         catch (java.sql.SQLException e )
         {
            System.out.println( "Error clearing syncpoint parameters "
                                + e.toString() );
            System.exit(1);
         }
      } // for loop

      try
      {
         // Reached whether the loop ran to its count or broke early; all three calls are prepared
         // by now, since mode U and any preparation failure exit before the loop.
         retrieveStatement.close();
         updateStatement.close();
         syncpointStatement.close();
      }
      catch (java.sql.SQLException e )
      {
         System.out.println( "Error closing statements "
                             + e.toString() );
         System.exit(1);
      }

      // The connection is closed only after its statements are closed.
      try
      {
         // Release the connection
         connection.close();
      }
      catch (java.sql.SQLException e )
      {
         System.out.println( "Error Disconnecting " + e.toString() );
         System.exit(1);
      }

      return;
   }

}
