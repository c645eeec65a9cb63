/*
 * Runs a command-line client that connects through a JDBC driver, optionally with user and
 * password, and prepares a four-parameter stored-procedure call once. It executes the call one
 * time, or as many times as a fourth argument gives. Each pass binds two in/out counts and two
 * fixed-width input messages, executes, and reads the counts. Replies then come back as result-set
 * rows, each holding a status and a message. Each row is parsed either as an error layout (status
 * 3) or as the normal field layout, and a row with status 3 ends both the row loop and the pass
 * loop. Every SQL failure prints the error and exits the process.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class Ivtcvamr {
    public static void main ( String args[] )
    {
        Class classVal;
        Connection con = null;
        CallableStatement call = null;
        // Holds the current pass's result set, which is closed near the end of each pass.
        ResultSet  rs = null;

        //Initialize variables with spaces for corresponding field lengths
        String fldFiller    = "  ";
        String fldCommand   = "        ";
        String fldLastName  = "          ";
        String fldFirstName = "          ";
        String fldExtension = "          ";
        String fldZipCode   = "       ";
        String fldMessage   = "                                        ";
        String fldSegment   = "    ";
        String inputMessage = "";
        String endInputMessage = "";
        String outputMessage = "";
        int processingStatus = 0;
        // Defaults to one pass. A value of 1 also selects the full field dump, while other values
        // print only pass numbers.
        int executes = 1;

        // Only exactly four arguments set the repeat count. A non-numeric value throws
        // NumberFormatException before connecting.
        if (args.length == 4) {
           executes = Integer.parseInt(args[3]);
        }

        try { // Load the JDBC driver
           classVal = Class.forName("com.ibm.cac.jdbc.Driver");
           // Class.forName throws rather than returning null on failure, so a load failure lands
           // in the catch, which returns from main.
           if (classVal == null)
           {
              System.out.println("Error could not load the driver ");
              System.exit(1);
           }
        } catch (Exception x){
              System.out.println("No class found " + x.toString());
              return ;
        }

        /****************************************************************
        * Connect to the data source, optionally with user and password.
        ****************************************************************/
        try {
              // Stays null when only the data source name is given.
              Properties props = null;

              // With more than one argument, args[1] and args[2] are sent as user and password.
              if (args.length > 1) {
                 props = new Properties();
                 props.put("user", args[1]);
                 props.put("password", args[2]);
              }
              con = DriverManager.getConnection("jdbc:cac:" + args[0], props);
        } catch (SQLException e) {
              System.out.println("Error Connecting " + e.toString());
              System.exit(1);
        }

        /******************************************************************
        /*    SQLid  Prepare the CALL statement
        ******************************************************************/
        try {
            // The four markers are two counts and two input messages. There is no parameter for a
            // reply message, because replies come back as rows.
            call = con.prepareCall("CALL SYSCAC.IVTCVM_RS_ATOMIC(?,?,?,?);");
        } catch (SQLException e) {
            System.out.println("Error preparing stored procedure " + e.toString());
            System.exit(1);
        }

        for ( int count = 1; count <= executes; count++ )
        {

        /******************************************************************
        /*    SQLbind  bind the input and output parameters for the
        /*    call statement.
        ******************************************************************/
            try {

                // First Input Message
                    int numberOfMessages1       = 1;
                // Last Input Message
                    int numberOfMessages2       = 1;
                // First Input Message
                    fldCommand   = "DISPLAY ";
                    fldLastName  = "LAST1     ";
                    // Builds the same 47-character DISPLAY message: 2 filler, 8 command, 10 last
                    // name "LAST1     ", then blank fields of 10, 10 and 7.
                    inputMessage =  fldFiller + fldCommand + fldLastName + 
                                    fldFirstName + fldExtension + fldZipCode;
                // Last Input Message
                    fldCommand   = "END     ";
                    // Built after fldCommand becomes "END     ", giving 10 characters, while
                    // inputMessage keeps DISPLAY.
                    endInputMessage =  fldFiller + fldCommand;

                    // Clears the parameters before binding, as well as at the end of each pass, so
                    // even the first pass starts with no leftover bindings.
                    call.clearParameters();
                    // Parameters 1 and 2 are registered as outputs and given input 1, so they act
                    // as in/out counts.
                    call.registerOutParameter(1,java.sql.Types.INTEGER);
                    call.setInt(1,numberOfMessages1);
                    // Out parameter Number of Messages-2
                    call.registerOutParameter(2,java.sql.Types.INTEGER);
                    call.setInt(2,numberOfMessages2);
                    // In parameter Message input
                    call.setString(3,inputMessage);
                    // In parameter Message input
                    call.setString(4,endInputMessage);

             } catch (SQLException e) {
                   System.out.println("Error binding parameters " + e.toString());
                   System.exit(1);
             }

        /******************************************************************
        /*    SQLexec
        ******************************************************************/
                try {
                   call.execute();
                } catch (SQLException e) {
                   System.out.println("Error executing stored procedure " + e.toString());
                   System.exit(1);
                }

        /******************************************************************
        /*    SQLfetch
        ******************************************************************/
                try {
                   // The counts are read from the output parameters before the result set is
                   // fetched.
                   int numberOfMessages1      = call.getInt(1);
                   int numberOfMessages2      = call.getInt(2);

                   // Both counts are printed only in a single run.
                   if (executes == 1) {
                      System.out.println("Number of messages1 is " + numberOfMessages1);
                      System.out.println("Number of messages2 is " + numberOfMessages2);
                   }

                   // The rows returned by the procedure are read one at a time with next until
                   // they run out or a status-3 row stops the loop.
                   rs = call.getResultSet() ;

                   while (rs.next()) {
                        // Column 1 carries the row's status and column 2 its fixed-width message.
                        processingStatus = rs.getInt (1) ;
                        outputMessage    = rs.getString (2) ;

                        // On a status-3 row, the error layout is read: five 8-character codes at
                        // offsets 0-39 and text from 40. The break leaves only the row loop, and
                        // processingStatus stays 3 for the check after the try.
                        if (processingStatus == 3 ) {
                           String appcReturnCode="";
                           String appcServiceName ="";
                           String appcReasonCode="";
                           String appcErrorReturnCode="";
                           String appcErrorReasonCode="";
                           String appcMessage="";
                           int index=0;
                           // APPC Return Code
                           appcReturnCode = outputMessage.substring( index, index+8 );
                           index += 8 ;

                           appcServiceName = outputMessage.substring( index, index+8 );
                           index += 8 ;

                           appcReasonCode = outputMessage.substring( index, index+8 );
                           index += 8 ;

                           appcErrorReturnCode = outputMessage.substring( index, index+8 );
                           index += 8 ;

                           appcErrorReasonCode = outputMessage.substring( index, index+8 );
                           index += 8 ;

                           appcMessage = outputMessage.substring( index );

                           System.out.println("APPC/MVS Error Reported");
                           System.out.println("\tReturn Code\t" + appcReturnCode );
                           System.out.println("\tServiceName\t" + appcServiceName);
                           System.out.println("\tReason Code\t" + appcReasonCode);
                           System.out.println("\tError Return Code " + appcErrorReturnCode);
                           System.out.println("\tError Reason Code " + appcErrorReasonCode);
                           System.out.println("\tMessage Text\t" + appcMessage);
                           break;
                        } else {

                            // Parse Output Fields from Character to string
			                int index=0;
                            // Normal row layout: message 0-39, command 40-47, last name 48-57,
                            // first name 58-67, extension 68-77, zip code 78-84, segment 85-88. A
                            // row shorter than 89 characters throws
                            // StringIndexOutOfBoundsException.
                            fldMessage   = outputMessage.substring( index, index+40 );
                            index += 40 ;
                            fldCommand   = outputMessage.substring( index, index+8 );
                            index += 8 ;
                            fldLastName  = outputMessage.substring( index, index+10 );
                            index += 10 ;
                            fldFirstName = outputMessage.substring( index, index+10 );
                            index += 10 ;
                            fldExtension = outputMessage.substring( index, index+10 );
                            index += 10 ;
                            fldZipCode   = outputMessage.substring( index, index+7 );
                            index += 7 ;
                            fldSegment   = outputMessage.substring( index, index+4 );

                            // Prints each row's fields only in a single run. In a repeat run, each
                            // parsed row is overwritten by the next.
                            if (executes == 1) {
                               System.out.println("Processing Status is " + processingStatus);
                               System.out.println("Message:    <" + fldMessage   + ">");
                               System.out.println("Command:    <" + fldCommand   + ">");
                               System.out.println("Last Name:  <" + fldLastName  + ">");
                               System.out.println("First Name: <" + fldFirstName + ">");
                               System.out.println("Extension:  <" + fldExtension + ">");
                               System.out.println("Zip Code:   <" + fldZipCode   + ">");
                               System.out.println("Segment:    <" + fldSegment   + ">");
                           }
                       }
                   }
                } catch (SQLException e) {
                   System.out.println("Error retrieving result set " + e.toString());
                   System.exit(1);
                }

                // processingStatus holds the status of the last row read. Because the row loop
                // breaks on 3, any status-3 row ends all passes. With no rows, it keeps the
                // previous pass's value, which starts at 0.
                if (processingStatus == 3 ) break;

        /******************************************************************
        /*    SQLfree
        ******************************************************************/
                try {
                  // The pass number is printed before the result set is closed. For example, three
                  // passes print "1 2 3 ".
                  if (executes != 1) System.out.print(count + " ");
                  rs.close();
                } catch (SQLException e) {
                    System.out.println("Error closing result set " + e.toString());
                    System.exit(1);
                }

        /******************************************************************
        /*    SQLclear the statement parameters for the next call
        ******************************************************************/
                try {
                    // Resets the bindings so the next pass starts empty.
                    call.clearParameters();
                } catch (SQLException e) {
                    System.out.println("Error clearing parameters " + e.toString()) ;
                    System.exit(1);
                }
        }
        /******************************************************************
        /*    SQLfree
        ******************************************************************/
        try {
           // Closes the statement after the loop ends normally or through the status-3 break.
           call.close();
        } catch (SQLException e) {
            System.out.println("Error closing statement " + e.toString());
            System.exit(1);
        }
        /****************************************************************
        * Disconnect
        ****************************************************************/
        try {
            // The connection is closed last, after its statement.
            con.close();
        } catch (SQLException e) {
            System.out.println("Error Disconnecting " + e.toString());
            System.exit(1);
        }
    }
}
