/*
 * Runs a start/end conversation through a stored procedure over JDBC, reading each response from a
 * result set rather than from output parameters. main parses the data source, optional user and
 * password, and repeat count from its arguments, then loads the driver class and connects. It
 * prepares one four-parameter call reused by every iteration. Each iteration calls with state 1 to
 * start, takes the conversation id from parameter 4, reads result set rows of status and message,
 * closes the rows and clears the parameters, then calls with state 3 and that id to end it. A row
 * with status 3 is printed in an error layout and stops the loop, after which the statement and
 * connection are closed.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
* This Java programming example runs a conversational transaction
* through the stored procedure 'SYSCAC.IVTCVM_RS_INTER'.
* This example uses result sets
* and consists of:
*  - reading the data source name from the first argument
*  - reading the optional userid and password from the next arguments
*  - reading the optional number of executions from the fourth argument
*  - loading the driver com.ibm.cac.jdbc.Driver
*  - preparing the stored procedure 'SYSCAC.IVTCVM_RS_INTER'
*  - setting up input parameters
*      conversation-status
*      number-of-messages
*      message-blocks
*  - registering output parameters
*      number-of-messages
*      conversation-id
*  - waiting for the stored procedure to complete
*  - retrieving the output parameters
*      number-of-messages
*      conversation-id
*  - retrieving result set-1
*       output-message-blocks
*       processing-status
*  - closing result set-1
*  - clearing parameters
*  - setting up input parameters
*      conversation-status
*      number-of-messages
*      message-blocks
*      conversation-id
*  - registering output parameters
*      number-of-messages
*  - waiting for the stored procedure to complete
*  - retrieving the output parameters
*      number-of-messages
*  - retrieving result set-2
*      output-message-blocks
*      processing-status
*  - closing result set-2
*  - closing statement
*  - disconnecting
*/

public class Ivtcvimr
{
         /**
          * args[0] names the data source. With more than one argument, args[1] and args[2] are the
          * user and password; with exactly four arguments, args[3] is the repeat count. Every SQL
          * failure here exits with status 1 at once, so the statement and connection are closed
          * only when the loop ends normally or stops on status 3.
          */
         public static void main (String[] args)
         {
                  Connection connection   = null;
                  CallableStatement statement  = null;
                  // Holds the result set of the current call; it is replaced after each execute
                  // and closed before the parameters are cleared.
                  ResultSet rs = null;
                  // Bound as parameter 1: 1 on the starting call, 3 on the ending call.
                  int conversationState = 0;
                  // Parameter 2 is in-out, so after each call this holds the count the procedure
                  // returned.
                  int numberOfMessages = 0;
                  // Request Message
                  String fldFiller = "  ";
                  // Request fields are fixed-width and space-padded; with the 2-character filler
                  // they concatenate to a 47-character request: 2 + 8 + 10 + 10 + 10 + 7.
                  String fldCommand = "        ";
                  String fldLastName = "          ";
                  String fldFirstName = "          ";
                  String fldExtension = "          ";
                  String fldZipCode = "       ";
                  // Response Message
                  String fldMessage = "                                        ";
                  // Response offsets: message 0 to 40, command 40 to 48, last name 48 to 58, first
                  // name 58 to 68, extension 68 to 78, zip code 78 to 85, and segment 85 to 89.
                  String fldSegment = "    ";

                  String inputMessage = "";
                  // Set to 16 spaces before each starting call, then to the id returned in
                  // parameter 4, which the ending call sends back.
                  String conversationID = "";
                  String outputMessage = "";
                  // Taken from column 1 of the last row read. If a result set has no rows, it
                  // keeps its previous value, starting at 0, and that value still decides whether
                  // the loop stops after the set.
                  int processingStatus = 0;
                  // Repeat count; it also chooses between full field output (when it is 1) and a
                  // running count of finished passes (for any other value).
                  int executes = 1;

                  if (args.length == 4)
                  {
                           // A non-numeric fourth argument makes parseInt throw
                           // NumberFormatException before the driver is loaded; a count of 0 or
                           // less skips the loop entirely.
                           executes = Integer.parseInt(args[3]);
                  }

                  Object driver = null;

                  try
                  {
                           // Loading the class runs its static initialiser, the usual way a JDBC
                           // driver registers itself with DriverManager before getConnection.
                           driver =  Class.forName( "com.ibm.cac.jdbc.Driver" );

                           if (driver == null)
                           {
                                    System.out.println( "Error could not load the driver " );
                                    System.exit( 1 );
                           }
                  }
                  catch ( Exception ex )
                  {
                           System.out.println( "No class found " + ex.toString());
                           // Returning here ends the process with status 0, unlike the status 1
                           // exits used later.
                           return;
                  }

                  try
                  {
                           Properties properties = null;
                           // With only the data source argument, properties stays null and no user
                           // or password properties are supplied.
                           if (args.length > 1)
                           {
                                    properties = new Properties();

                                    // userid
                                    properties.put( "user", args[1] );
                                    // password
                                    properties.put( "password", args[2] );
                           }
                           // connect to the data source.
                           // syntax: jdbc:cac:database-identifier
                           connection = DriverManager.getConnection( "jdbc:cac:" + args[0], properties );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error Connecting " + sqle.toString());
                           System.exit( 1 );
                  }

                  try
                  {
                           // Four markers: state, message count, request and conversation id.
                           // Response data comes back as a result set, so no markers exist for it.
                           // Prepared once and reused for both calls of every pass.
                           statement = connection.prepareCall( "CALL SYSCAC.IVTCVM_RS_INTER(?,?,?,?);" );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error preparing stored procedure " + sqle.toString());
                           System.exit( 1 );
                  }


                  // Each pass runs one complete conversation; only a status of 3 breaks out early,
                  // and other failures end the process.
                  for (int count=1; count<=executes; count++)
                  {
                  // Start the conversation.
                  try
                  {
                           // Command and last name are reset each pass because parsing overwrites
                           // them. First name, extension and zip code are not, so from the second
                           // pass the request carries values parsed from the previous response.
                           conversationState = 1;  // start conversation.
                           numberOfMessages = 1;
                           fldCommand = "DISPLAY "; // input message
                           fldLastName = "LAST1     ";  // last name

                           // Sixteen spaces go in for a new conversation; parameter 4 is
                           // registered as CHAR output so the new id comes back in the same slot.
                           conversationID = "                ";
                           inputMessage = fldFiller + fldCommand + fldLastName +
                                          fldFirstName + fldExtension +
                                          fldZipCode;

                           // bind parameters
                           statement.setInt( 1, conversationState );
                           // Setting parameter 2 after registering it makes it in-out: 1 goes in
                           // and the procedure's count comes out.
                           statement.registerOutParameter( 2, Types.INTEGER );
                           statement.setInt( 2, numberOfMessages );
                           statement.setString( 3, inputMessage );
                           statement.registerOutParameter( 4, Types.CHAR );
                           statement.setString( 4, conversationID );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error binding parameters " + sqle.toString());
                           System.exit( 1 );
                  }

                  // execute the stored procedure
                  try
                  {
                           // Output parameters can only be read after execute, and the response
                           // rows become available through getResultSet.
                           statement.execute();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error executing stored procedure " + sqle.toString());
                           System.exit( 1 );
                  }

                  try
                  {
                           // retrieve output parameters
                           numberOfMessages = statement.getInt( 2 );
                           // Kept for the ending call's parameter 4.
                           conversationID = statement.getString( 4 );

                           // retrieve result set-1
                           rs = statement.getResultSet();
                           // getResultSet returns the current result of the last execute. Rows are
                           // read in order, each with the processing status in column 1 and the
                           // message text in column 2.
                           while (rs.next())
                           {
                                    processingStatus = rs.getInt(1);
                                    outputMessage = rs.getString(2);

                                    // Status 3 means the row holds the error layout instead of the
                                    // normal response.
                                    if ( processingStatus != 3 )
                                    {
                                             // display output from result set-1
                                             int position = 0;
                                             // Each substring call reads from position and
                                             // advances it by the width, for example 0 to 40 and
                                             // then 40 to 48. A message shorter than the next end
                                             // index makes substring throw
                                             // StringIndexOutOfBoundsException.
                                             fldMessage = outputMessage.substring(position, position+=40);
                                             fldCommand = outputMessage.substring(position, position+=8);
                                             fldLastName = outputMessage.substring(position, position+=10);
                                             fldFirstName = outputMessage.substring(position, position+=10);
                                             fldExtension = outputMessage.substring(position, position+=10);
                                             fldZipCode = outputMessage.substring(position, position+=7);
                                             // The last field uses position+4 without assigning
                                             // it, since nothing follows.
                                             fldSegment = outputMessage.substring(position, position+4);

                                             // For several executions, the starting response is
                                             // parsed but not printed.
                                             if(executes == 1){
                                                  System.out.println( "Number of Messages is " + numberOfMessages);
                                                  System.out.println( "Processing Status is  " + processingStatus);
                                                  System.out.println( "Message:    <" + fldMessage + ">" );
                                                  System.out.println( "Command:    <" + fldCommand + ">" );
                                                  System.out.println( "Last Name:  <" + fldLastName + ">" );
                                                  System.out.println( "First Name: <" + fldFirstName + ">" );
                                                  System.out.println( "Extension:  <" + fldExtension + ">" );
                                                  System.out.println( "Zip Code:   <" + fldZipCode + ">" );
                                                  System.out.println( "Segment:    <" + fldSegment + ">" );
                                             }
                                    }
                                    else
                                    {
                                             // APPC/MVS error output
                                             String appcReturnCode = "";
                                             String appcServiceName = "";
                                             String appcReasonCode = "";
                                             String appcErrorReturnCode = "";
                                             String appcErrorReasonCode = "";
                                             String appcMessage = "";
                                             int position = 0;
                                             // Error layout: five 8-character codes at offsets 0,
                                             // 8, 16, 24 and 32, then the message text from offset
                                             // 40 to the end.
                                             appcReturnCode = outputMessage.substring(position, position+=8);
                                             appcServiceName = outputMessage.substring(position, position+=8);
                                             appcReasonCode = outputMessage.substring(position, position+=8 );
                                             appcErrorReturnCode = outputMessage.substring(position, position+=8 );
                                             appcErrorReasonCode = outputMessage.substring(position, position+=8 );
                                             appcMessage = outputMessage.substring(position);

                                             System.out.println( "APPC/MVS Error Reported");
                                             System.out.println( "\tReturn Code\t" + appcReturnCode );
                                             System.out.println( "\tServiceName\t" + appcServiceName );
                                             System.out.println( "\tReason Code\t" + appcReasonCode );
                                             System.out.println( "\tError Return Code " + appcErrorReturnCode );
                                             System.out.println( "\tError Reason Code " + appcErrorReasonCode );
                                             System.out.println( "\tMessage Text\t" + appcMessage );
                                             // This break leaves only the row loop; the status
                                             // check after the try block is what stops the outer
                                             // loop.
                                             break;
                                    }
                           }
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error retrieving result set " + sqle.toString());
                           System.exit( 1 );
                  }

                  // Stopping here skips the ending call and goes straight to closing the
                  // statement; in JDBC, closing a statement also closes its current result set.
                  if ( processingStatus == 3 ) break;


                  // close result set-1
                  try
                  {
                           // The first result set is closed before the parameters are cleared and
                           // the statement is executed again.
                           rs.close();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error closing result set " + sqle.toString());
                           System.exit( 1 );
                  }

                  try
                  {
                           statement.clearParameters();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error clearing parameters " + sqle.toString());
                           System.exit( 1 );
                  }

                  // Execute second message to end conversation...
                  try
                  {
                           // State 3 ends the conversation whose id came from the starting call.
                           conversationState = 3;  // end conversation.
                           numberOfMessages = 1;
                           fldCommand = "END     "; // input message
                           // The ending request is only the filler and the 8-character command, 10
                           // characters in total.
                           inputMessage = fldFiller + fldCommand;

                           // bind parameters
                           statement.setInt( 1, conversationState );
                           // Parameter 2 is registered again after clearParameters. Parameter 4 is
                           // only set, so the id is sent in but not returned on this call.
                           statement.registerOutParameter( 2, Types.INTEGER );
                           statement.setInt( 2, numberOfMessages );
                           statement.setString( 3, inputMessage );
                           statement.setString( 4, conversationID );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error binding 'end' parameters " + sqle.toString());
                           System.exit( 1 );
                  }

                  // execute the stored procedure
                  try
                  {
                           statement.execute();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error executing 'end' stored procedure " + sqle.toString());
                           System.exit( 1 );
                  }

                  try
                  {
                           // retrieve output parameters
                           numberOfMessages = statement.getInt( 2 );

                           // retrieve result set-2
                           rs = statement.getResultSet();
                           // The ending call's rows are read the same way, and processingStatus
                           // again ends up as the status of the last row read.
                           while (rs.next())
                           {
                                    processingStatus = rs.getInt(1);
                                    outputMessage = rs.getString(2);
                                    if ( processingStatus != 3 )
                                    {
                                             // display output from result set-2
                                             int position = 0;
                                             // Same fixed offsets as the starting response, ending
                                             // at character 89.
                                             fldMessage = outputMessage.substring(position, position+=40 );
                                             fldCommand = outputMessage.substring(position, position+=8 );
                                             fldLastName = outputMessage.substring(position, position+=10);
                                             fldFirstName = outputMessage.substring(position, position+=10 );
                                             fldExtension = outputMessage.substring(position, position+=10 );
                                             fldZipCode = outputMessage.substring(position, position+=7 );
                                             fldSegment = outputMessage.substring(position, position+4 );

                                             if(executes == 1)
                                             {
                                                  System.out.println( "Number of Messages is " + numberOfMessages);
                                                  System.out.println( "Processing Status is  " + processingStatus);
                                                  System.out.println( "Message:    <" + fldMessage + ">" );
                                                  System.out.println( "Command:    <" + fldCommand + ">" );
                                                  System.out.println( "Last Name:  <" + fldLastName + ">" );
                                                  System.out.println( "First Name: <" + fldFirstName + ">" );
                                                  System.out.println( "Extension:  <" + fldExtension + ">" );
                                                  System.out.println( "Zip Code:   <" + fldZipCode + ">" );
                                                  System.out.println( "Segment:    <" + fldSegment + ">" );
                                             }
                                    }
                                    else
                                    {
                                             // APPC/MVS error output
                                             String appcReturnCode = "";
                                             String appcServiceName = "";
                                             String appcReasonCode = "";
                                             String appcErrorReturnCode = "";
                                             String appcErrorReasonCode = "";
                                             String appcMessage = "";
                                             int position = 0;
                                             appcReturnCode = outputMessage.substring(position, position+=8);
                                             appcServiceName = outputMessage.substring(position, position+=8);
                                             appcReasonCode = outputMessage.substring(position, position+=8 );
                                             appcErrorReturnCode = outputMessage.substring(position, position+=8 );
                                             appcErrorReasonCode = outputMessage.substring(position, position+=8 );
                                             appcMessage = outputMessage.substring(position);

                                             System.out.println( "APPC/MVS Error Reported");
                                             System.out.println( "\tReturn Code\t" + appcReturnCode );
                                             System.out.println( "\tServiceName\t" + appcServiceName );
                                             System.out.println( "\tReason Code\t" + appcReasonCode );
                                             System.out.println( "\tError Return Code " + appcErrorReturnCode );
                                             System.out.println( "\tError Reason Code " + appcErrorReasonCode );
                                             System.out.println( "\tMessage Text\t" + appcMessage );
                                             // Leaves only the row loop; the check after the try
                                             // block ends the outer loop.
                                             break;
                                    }
                           }
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error retrieving 'end' result set " + sqle.toString());
                           System.exit( 1 );
                  }

                  // A status of 3 from the ending call stops further passes; otherwise the pass is
                  // counted and its result set closed.
                  if ( processingStatus == 3 ) break;

                  try
                  {
                           // Pass numbers are printed only in repeated mode, for example "1 2 3 "
                           // for three passes, and only after the ending call succeeded.
                           if (executes != 1)
                           {
                                    System.out.print( count + " " );
                           }

                           // close result set-2
                           rs.close();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error closing 'end' result set " + sqle.toString());
                           System.exit( 1 );
                  }

                  try
                  {
                           // Leaves the statement ready for the next pass, which binds every
                           // parameter again.
                           statement.clearParameters();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error clearing 'end' parameters " + sqle.toString());
                           System.exit( 1 );
                  }
                  }  // end main loop

                  try
                  {
                           // Reached when the loop finishes or stops on status 3; a failure
                           // closing the statement exits before the connection is closed.
                           statement.close();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error closing statement " + sqle.toString());
                           System.exit( 1 );
                  }
                  try
                  {
                           connection.close();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error Disconnecting " + sqle.toString());
                           System.exit( 1 );
                  }
         }
}
