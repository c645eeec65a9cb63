/*
 * Runs a command-line client that connects through a JDBC driver to the data source named by the
 * first argument and prepares one eight-parameter stored-procedure call. It executes that call
 * once, or as many times as a fourth argument gives. Each pass builds two fixed-width input
 * messages, a DISPLAY request and then an END request, and binds them with two in/out counts. It
 * then executes the call, reads back two reply strings and two statuses, and slices each reply
 * into fields by character offset. A status of 3 on either reply switches to an error layout and
 * ends the loop. After the loop the statement is closed first, then the connection.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Ivtcvam {
    public static void main ( String args[] )
    {
        // Holds the result of Class.forName, which loads the driver class so that DriverManager
        // can find it for the connection URL below.
        Class classVal;
        Connection con = null;
        CallableStatement call = null;

        //Initialize variables with spaces for corresponding field lengths
        String fldFiller    = "  ";
        // The blank strings match the field widths used to build the input message, so the first
        // name, extension and zip code go out as blank fields of full width.
        String fldCommand   = "        ";
        String fldLastName  = "          ";
        String fldFirstName = "          ";
        String fldExtension = "          ";
        String fldZipCode   = "       ";
        String fldMessage   = "                                        ";
        String fldSegment   = "    ";
        String inputMessage = "";
        String endInputMessage = "";
        // These take the two reply strings from parameters 5 and 7, while the two status ints
        // below take parameters 6 and 8.
        String outputMessage = "";
        String endOutputMessage = "";
        int processingStatus = 0;
        int endProcessingStatus = 0;
        // Defaults to one pass. The same value also picks the output style: with 1, every field is
        // printed, and otherwise only the pass number is printed.
        int executes = 1;

        // The repeat count is set only when exactly four arguments are given. A non-numeric value
        // makes Integer.parseInt throw NumberFormatException here, before any connection is made.
        if (args.length == 4) {
           executes = Integer.parseInt(args[3]);
        }

        try { // Load the JDBC driver
           // Class.forName either returns the class or throws, so a load failure lands in the
           // catch below, which returns from main instead of exiting.
           classVal = Class.forName("com.ibm.cac.jdbc.Driver");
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
              // Stays null when only the data source name is given, so the connection is requested
              // without user or password.
              Properties props = null;

              // With more than one argument, args[1] is sent as the user and args[2] as the
              // password.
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
            // Prepared once, outside the loop, and reused on every pass. Its eight markers map in
            // order to two counts, two input messages, and two reply/status pairs.
            call = con.prepareCall("CALL SYSCAC.IVTCVM_OP_ATOMIC(?,?,?,?,?,?,?,?);");
        } catch (SQLException e) {
            System.out.println("Error preparing stored procedure " + e.toString());
            System.exit(1);
        }

        // A repeat count of zero or less skips the loop and goes straight to closing the statement
        // and connection.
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
                // Builds a 47-character message: 2 filler, 8 command "DISPLAY ", 10 last name
                // "LAST1     ", then three blank fields of 10, 10 and 7.
                inputMessage =  fldFiller + fldCommand + fldLastName +
                                fldFirstName + fldExtension + fldZipCode;
            // Last Input Message
                fldCommand   = "END     ";
                // This is built after fldCommand is overwritten with "END     ", so it is 2+8 = 10
                // characters. The already-built inputMessage still holds DISPLAY.
                endInputMessage =  fldFiller + fldCommand;

                // Parameters 1 and 2 are both registered as outputs and given the input value 1,
                // so each acts as an in/out count.
                call.registerOutParameter(1,java.sql.Types.INTEGER);
                call.setInt(1,numberOfMessages1);
                // Out parameter Number of Messages-2
                call.registerOutParameter(2,java.sql.Types.INTEGER);
                call.setInt(2,numberOfMessages2);
                // In parameter Message input
                call.setString(3,inputMessage);
                // In parameter Message input
                call.setString(4,endInputMessage);
                // Out Parameter Message output
                call.registerOutParameter(5,java.sql.Types.VARCHAR);
                // Out parameter Status - 1
                call.registerOutParameter(6,java.sql.Types.INTEGER);
                // Out Parameter Message output
                call.registerOutParameter(7,java.sql.Types.VARCHAR);
                // Out parameter Status - 2
                call.registerOutParameter(8,java.sql.Types.INTEGER);
             } catch (SQLException e) {
                   // A binding failure leaves the loop with break, so the statement and connection
                   // are still closed below. A prepare failure, by contrast, exits at once.
                   System.out.println("Error binding parameters " + e.toString());
                   break;
             }

        /******************************************************************
        /*    SQLexec
        ******************************************************************/
                try {
                   call.execute();
                } catch (SQLException e) {
                   System.out.println("Error executing stored procedure " + e.toString());
                   break;
                }

        /******************************************************************
        /*    SQLfetch
        ******************************************************************/
        int numberOfMessages1;
        // Both counts are assigned only in the try below. Because its catch breaks out of the
        // loop, the compiler treats them as assigned in the printing code that follows.
        int numberOfMessages2;

                try {
                   numberOfMessages1      = call.getInt(1);
                   numberOfMessages2      = call.getInt(2);
                    outputMessage          = call.getString(5);
                   processingStatus       = call.getInt(6) ;
                   endOutputMessage       = call.getString(7);
                   endProcessingStatus    = call.getInt(8) ;
                } catch (SQLException e) {
                   System.out.println("Error retrieving output parameters " + e.toString());
                   break;
                }

        /******************************************************************
        /*    Print Results
        ******************************************************************/
                int index;

            // When the first reply has status 3, it is read as an error layout. The break after
            // printing ends the loop without examining the END reply.
            if (processingStatus == 3) {
                 String appcReturnCode="";
                 String appcServiceName ="";
                 String appcReasonCode="";
                 String appcErrorReturnCode="";
                 String appcErrorReasonCode="";
                 String appcMessage="";

              // APPC Return Code
                  index=0 ;
                  // The error layout is five 8-character codes at offsets 0, 8, 16, 24 and 32,
                  // with free text from offset 40. A reply shorter than 40 characters throws
                  // StringIndexOutOfBoundsException, which nothing here catches.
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

                  // Takes everything from offset 40 to the end of the reply, so the text length
                  // varies.
                  appcMessage = outputMessage.substring( index );

                  System.out.println("APPC/MVS Error Reported");
                  System.out.println("\tReturn Code\t" + appcReturnCode );
                  System.out.println("\tServiceName\t" + appcServiceName);
                  System.out.println("\tReason Code\t" + appcReasonCode);
                  System.out.println("\tError Return Code " + appcErrorReturnCode);
                  System.out.println("\tError Reason Code " + appcErrorReasonCode);
                  System.out.println("\tMessage Text\t" + appcMessage);
                  break;
              }

            // Parse Output Fields from Character to string

			  index=0 ;
              // Normal layout: message 0-39, command 40-47, last name 48-57, first name 58-67,
              // extension 68-77, zip code 78-84, segment 85-88. The reply must be at least 89
              // characters long.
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

              // Prints the first reply's fields only in a single run. In a repeat run, the parsed
              // values are overwritten by the END reply and never printed.
              if (executes == 1) {
                 System.out.println("Number of Messages 1 is " + numberOfMessages1);
                 System.out.println("Processing Status is    " + processingStatus);
                 System.out.println("Message:    <" + fldMessage   + ">");
                 System.out.println("Command:    <" + fldCommand   + ">");
                 System.out.println("Last Name:  <" + fldLastName  + ">");
                 System.out.println("First Name: <" + fldFirstName + ">");
                 System.out.println("Extension:  <" + fldExtension + ">");
                 System.out.println("Zip Code:   <" + fldZipCode   + ">");
                 System.out.println("Segment:    <" + fldSegment   + ">");
              }

            // The END reply is parsed with the same 89-character layout only when its own status
            // is not 3.
            if (endProcessingStatus != 3) {

            // Parse Output Fields from Character to string
			  index=0 ;
              fldMessage   = endOutputMessage.substring( index, index+40 );
              index += 40 ;
              fldCommand   = endOutputMessage.substring( index, index+8 );
              index += 8 ;
              fldLastName  = endOutputMessage.substring( index, index+10 );
              index += 10 ;
              fldFirstName = endOutputMessage.substring( index, index+10 );
              index += 10 ;
              fldExtension = endOutputMessage.substring( index, index+10 );
              index += 10 ;
              fldZipCode   = endOutputMessage.substring( index, index+7 );
              index += 7 ;
              fldSegment   = endOutputMessage.substring( index, index+4 );

              if (executes == 1) {
                 System.out.println("Number of Messages is " + numberOfMessages2);
                 System.out.println("Processing Status is  " + endProcessingStatus);
                 System.out.println("Message:    <" + fldMessage   + ">");
                 System.out.println("Command:    <" + fldCommand   + ">");
                 System.out.println("Last Name:  <" + fldLastName  + ">");
                 System.out.println("First Name: <" + fldFirstName + ">");
                 System.out.println("Extension:  <" + fldExtension + ">");
                 System.out.println("Zip Code:   <" + fldZipCode   + ">");
                 System.out.println("Segment:    <" + fldSegment   + ">");

              } else {
                 // In a repeat run, each pass whose END reply parses normally prints its number,
                 // giving output such as "1 2 3 ".
                 System.out.print(count + " ");
              }
              } else {
                 // When the END reply has status 3, it gets the same five-code error layout, and
                 // the loop ends after printing.
                 String appcReturnCode="";
                 String appcServiceName ="";
                 String appcReasonCode="";
                 String appcErrorReturnCode="";
                 String appcErrorReasonCode="";
                 String appcMessage="";

              // APPC Return Code
                  index=0 ;
                  appcReturnCode = endOutputMessage.substring( index, index+8 );
                  index += 8 ;

                  appcServiceName = endOutputMessage.substring( index, index+8 );
                  index += 8 ;

                  appcReasonCode = endOutputMessage.substring( index, index+8 );
                  index += 8 ;

                  appcErrorReturnCode = endOutputMessage.substring( index, index+8 );
                  index += 8 ;

                  appcErrorReasonCode = endOutputMessage.substring( index, index+8 );
                  index += 8 ;

                  appcMessage = endOutputMessage.substring( index );

                  System.out.println("APPC/MVS Error Reported");
                  System.out.println("\tReturn Code\t" + appcReturnCode );
                  System.out.println("\tServiceName\t" + appcServiceName);
                  System.out.println("\tReason Code\t" + appcReasonCode);
                  System.out.println("\tError Return Code " + appcErrorReturnCode);
                  System.out.println("\tError Reason Code " + appcErrorReasonCode);
                  System.out.println("\tMessage Text\t" + appcMessage);
                  break;
            }


        /******************************************************************
        /*    SQLclear the statement parameters for the next call
        ******************************************************************/
                try {
                    // Clears the bound values so the next pass binds from scratch. A failure here
                    // exits the process without closing the statement or connection.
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
           // Reached when the loop completes or after any break. The statement is closed before
           // the connection that created it.
           call.close();
        } catch (SQLException e) {
            System.out.println("Error closing statement " + e.toString());
            System.exit(1);
        }
        /****************************************************************
        * Disconnect
        ****************************************************************/
        try {
            // The connection is closed last, after the statement.
            con.close();
        } catch (SQLException e) {
            System.out.println("Error Disconnecting " + e.toString());
            System.exit(1);
        }
    }
}
