/*
 * Runs a two-step conversation through a stored procedure over JDBC, once or a given number of
 * times, and prints the fixed-width fields of each response. main reads the data source, optional
 * user and password, and an optional repeat count from its arguments, then loads the driver class
 * and connects. It prepares one six-parameter call that every iteration reuses. Each iteration
 * starts the conversation with state 1 and a 47-character request, keeps the conversation id the
 * procedure returns, clears the parameters, then ends the conversation with state 3 and that id. A
 * processing status of 3 switches parsing to an error layout and stops the loop, after which the
 * statement and connection are closed.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
* This Java programming example runs a conversational transaction
* through the stored procedure 'SYSCAC.IVTCVM_OP_INTER'.
* This example uses Input Output Messages
* and consists of:
*  - reading the data source name from the first argument
*  - reading the optional userid and password from the next arguments
*  - reading the optional number of executions from the fourth argument
*  - loading the driver com.ibm.cac.jdbc.Driver
*  - preparing the stored procedure 'SYSCAC.IVTCVM_OP_INTER'
*  - setting up input parameters
*      conversation-status
*      number-of-messages
*      message-blocks
*  - registering output parameters
*      number-of-messages
*      conversation-id
*      output-message-blocks
*      processing-status
*  - waiting for the stored procedure to complete
*  - retrieving the output parameters
*      number-of-messages
*      conversation-id
*      output-message-blocks
*      processing-status
*  - clearing parameters
*  - setting up input parameters
*      conversation-status
*      number-of-messages
*      message-blocks
*      conversation-id
*  - registering output parameters
*      number-of-messages
*      output-message-blocks
*      processing-status
*  - waiting for the stored procedure to complete
*  - retrieving the output parameters
*      number-of-messages
*      output-message-blocks
*      processing-status
*  - closing statement
*  - disconnecting
*/

public class Ivtcvim
{
         /**
          * Expects args[0] as the data source identifier. With more than one argument, args[1] and
          * args[2] are used as user and password. With exactly four arguments, args[3] is the
          * repeat count. Load, connect, prepare and clear failures exit with status 1. A bind,
          * execute or retrieve failure inside the loop only leaves the loop, so the close steps
          * after it still run.
          */
         public static void main (String[] args)
         {
                  Connection connection   = null;
                  CallableStatement statement  = null;
                  // Passed as parameter 1; the loop sets it to 1 for the starting call and 3 for
                  // the ending call.
                  int conversationState = 0;
                  // Parameter 2 is bound as input and also registered as output, so after each
                  // call this holds the count the procedure returned.
                  int numberOfMessages = 0;
                  // Request Message
                  String fldFiller = "  ";
                  // Request fields are space-padded to fixed widths (command 8, names and
                  // extension 10, zip code 7) and concatenated after the 2-character filler,
                  // giving a 47-character request: 2 + 8 + 10 + 10 + 10 + 7.
                  String fldCommand = "        ";
                  String fldLastName = "          ";
                  String fldFirstName = "          ";
                  String fldExtension = "          ";
                  String fldZipCode = "       ";
                  // Response Message
                  String fldMessage = "                                        ";
                  // The response is read at fixed offsets: message 0 to 40, command 40 to 48, last
                  // name 48 to 58, first name 58 to 68, extension 68 to 78, zip code 78 to 85, and
                  // this 4-character segment 85 to 89.
                  String fldSegment = "    ";

                  String inputMessage = "";
                  // Set to 16 spaces before each starting call, then to the id returned in
                  // parameter 4. The ending call sends that id back, so both calls belong to the
                  // same conversation.
                  String conversationID = "";
                  String outputMessage = "";
                  int processingStatus = 0;
                  // Number of start/end pairs to run; it stays 1 unless a fourth argument is
                  // given, and it also decides whether full field output or only a running count
                  // is printed.
                  int executes = 1;

                  if (args.length == 4)
                  {
                           // parseInt throws NumberFormatException on a non-numeric value before
                           // the driver is loaded; a value of 0 or less skips the loop, so the
                           // program only connects and disconnects.
                           executes = Integer.parseInt(args[3]);
                  }

                  Object driver = null;

                  try
                  {
                           // Loading the class by name runs its static initialiser, which is the
                           // usual way a JDBC driver registers itself with DriverManager before
                           // getConnection is called.
                           driver =  Class.forName( "com.ibm.cac.jdbc.Driver" );

                           if (driver == null)
                           {
                                    System.out.println( "Error could not load the driver ");
                                    System.exit( 1 );
                           }
                  }
                  catch ( Exception ex )
                  {
                           // Returning from main ends the process with status 0, unlike the status
                           // 1 exits used by later failures.
                           System.out.println( "No class found " + ex.toString());
                           return;
                  }

                  try
                  {
                           Properties properties = null;
                           // Credentials are supplied only when a second argument exists; with a
                           // single argument, properties stays null and the connection is
                           // requested without user or password properties.
                           if (args.length > 1)
                           {
                                    properties = new Properties();

                                    // userid
                                    properties.put( "user", args[1] );
                                    // password
                                    properties.put( "password", args[2] );
                           }

                           // connect to the data source.
                           // syntax jdbc:cac:database-identifier

                           connection = DriverManager.getConnection( "jdbc:cac:" + args[0], properties );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error Connecting " + sqle.toString());
                           System.exit( 1 );
                  }

                  try
                  {
                           // Prepared once outside the loop and reused for both calls of every
                           // iteration; the six markers are state, message count, request,
                           // conversation id, response and processing status, in that order.
                           statement = connection.prepareCall( "CALL SYSCAC.IVTCVM_OP_INTER(?,?,?,?,?,?);" );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error preparing stored procedure " + sqle.toString());
                           System.exit( 1 );
                  }


                  // Each pass runs one full conversation; a break anywhere in the body leaves the
                  // loop but still reaches the close steps after it.
                  for (int count=1; count<=executes; count++)
                  {
                  // Start the conversation.

                  try
                  {
                           // Command and last name are reset on each pass because the response
                           // parsing overwrites them. fldFirstName, fldExtension and fldZipCode
                           // are not reset, so from the second pass the request carries the values
                           // parsed from the previous ending response.
                           conversationState = 1;  // start conversation.
                           numberOfMessages = 1;
                           fldCommand = "DISPLAY "; // input message
                           fldLastName = "LAST1     ";  // last name

                           // Sixteen spaces go in as the id of a new conversation. Parameter 4 is
                           // both set and registered as CHAR output, so the procedure can return
                           // the new id in the same slot.
                           conversationID = "                ";
                           inputMessage = fldFiller + fldCommand + fldLastName +
                                          fldFirstName + fldExtension +
                                          fldZipCode;
                           // bind parameters

                           statement.setInt( 1, conversationState );
                           // Registering parameter 2 and then setting it makes it an in-out
                           // parameter: the request count goes in and the procedure's count comes
                           // back.
                           statement.registerOutParameter( 2, Types.INTEGER );
                           statement.setInt( 2, numberOfMessages );
                           statement.setString( 3, inputMessage );
                           statement.registerOutParameter( 4, Types.CHAR );
                           statement.setString( 4, conversationID );
                           // Parameters 5 and 6 are output only; they must be registered before
                           // execute for getString(5) and getInt(6) to be readable afterwards.
                           statement.registerOutParameter( 5, Types.VARCHAR );
                           statement.registerOutParameter( 6, Types.INTEGER );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error binding parameters " + sqle.toString());
                           break;
                  }

                  // execute the stored procedure
                  try
                  {
                           statement.execute();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error executing stored procedure " + sqle.toString());
                           break;
                  }

                  try
                  {
                           // retrieve output parameters
                           numberOfMessages = statement.getInt( 2 );
                           // Saved so the ending call can pass the same id back in parameter 4.
                           conversationID = statement.getString( 4 );
                           outputMessage = statement.getString( 5 );
                           processingStatus = statement.getInt( 6 );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error retrieving output parameters " + sqle.toString());
                           break;
                  }

                  // Status 3 selects the error layout; any other value is treated as a normal
                  // response and parsed at the fixed offsets.
                  if ( processingStatus != 3)
                  {
                           // display output
                           int position = 0;
                           // Each substring call reads from position and then advances it by the
                           // field width. For example, the first call returns characters 0 to 40
                           // and leaves position at 40. A response shorter than the next end index
                           // makes substring throw StringIndexOutOfBoundsException.
                           fldMessage = outputMessage.substring(position, position+=40 );
                           fldCommand = outputMessage.substring(position, position+=8 );
                           fldLastName = outputMessage.substring(position, position+=10);
                           fldFirstName = outputMessage.substring(position, position+=10 );
                           fldExtension = outputMessage.substring(position, position+=10 );
                           fldZipCode = outputMessage.substring(position, position+=7 );
                           // The segment uses position+4 without assigning it, since no field
                           // follows; it reads characters 85 to 89.
                           fldSegment = outputMessage.substring(position, position+4 );

                            // With several executions, the starting response is parsed but not
                            // printed.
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
                           // The error layout is five 8-character codes at offsets 0, 8, 16, 24
                           // and 32, followed by free message text from offset 40 to the end.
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
                           // Leaving the loop here skips the ending call, so no state 3 call is
                           // made for this conversation and the program goes straight to closing
                           // the statement.
                           break;
                  }


                  try
                  {
                           // Drops the values bound for the starting call before the ending call
                           // binds its own; a failure here exits with status 1 without closing the
                           // statement or connection.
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
                           // State 3 ends the conversation whose id came back from the starting
                           // call.
                           conversationState = 3;  // end conversation.
                           numberOfMessages = 1;
                           fldCommand = "END     "; // input message
                           // The ending request is only the filler and the 8-character command, 10
                           // characters in all, not the 47-character layout.
                           inputMessage = fldFiller + fldCommand;

                           // bind parameters
                           statement.setInt( 1, conversationState );
                           // Output registrations are repeated because clearParameters preceded
                           // this. Parameter 4 is only set, not registered, so on this call the id
                           // is sent in and not read back.
                           statement.registerOutParameter( 2, Types.INTEGER );
                           statement.setInt( 2, numberOfMessages );
                           statement.setString( 3, inputMessage );
                           statement.setString( 4, conversationID );
                           statement.registerOutParameter( 5, Types.VARCHAR );
                           statement.registerOutParameter( 6, Types.INTEGER );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error binding 'end' parameters " + sqle.toString());
                           break;
                  }

                  // execute the stored procedure
                  try
                  {
                           statement.execute();
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error executing 'end' stored procedure " + sqle.toString());
                           break;
                  }

                  try
                  {
                           // retrieve output parameters
                           numberOfMessages = statement.getInt( 2 );
                           // Parameter 4 is not read here, so conversationID keeps the value from
                           // the starting call.
                           outputMessage = statement.getString( 5 );
                           processingStatus = statement.getInt( 6 );
                  }
                  catch ( SQLException sqle )
                  {
                           System.out.println( "Error retrieving 'end' output parameters " + sqle.toString());
                           break;
                  }

                  if ( processingStatus != 3)
                  {
                           // display output
                           int position = 0;
                           fldMessage = outputMessage.substring(position, position+=40 );
                           fldCommand = outputMessage.substring(position, position+=8 );
                           fldLastName = outputMessage.substring(position, position+=10);
                           fldFirstName = outputMessage.substring(position, position+=10 );
                           fldExtension = outputMessage.substring(position, position+=10 );
                           fldZipCode = outputMessage.substring(position, position+=7 );
                           fldSegment = outputMessage.substring(position, position+4 );

                            // With one execution the ending response is printed in full; otherwise
                            // only the pass number is printed on a single line, for example "1 2 3
                            // " for three passes.
                            if(executes == 1){
                                 System.out.println( "Number of messages is " + numberOfMessages);
                                 System.out.println( "Processing Status is  " + processingStatus);
                                 System.out.println( "Message:    <" + fldMessage + ">" );
                                 System.out.println( "Command:    <" + fldCommand + ">" );
                                 System.out.println( "Last Name:  <" + fldLastName + ">" );
                                 System.out.println( "First Name: <" + fldFirstName + ">" );
                                 System.out.println( "Extension:  <" + fldExtension + ">" );
                                 System.out.println( "Zip Code:   <" + fldZipCode + ">" );
                                 System.out.println( "Segment:    <" + fldSegment + ">" );
                            }
                            else
                            {
                                 System.out.print( count + " " );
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
                           // An error on the ending call also stops the loop, so no further
                           // conversations are started.
                           break;
                  }

                  try
                  {
                           // Leaves the statement unbound for the next pass, which binds all
                           // parameters again from the top.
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
                           // Reached after the loop finishes or after any break out of it. Each
                           // close failure exits with status 1, and a failure closing the
                           // statement skips closing the connection.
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
