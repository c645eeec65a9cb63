/**Sample/verification program for the IVTCV_OP_INTER stored procedure.
 *
 * Description:
 *   This sample Java program runs a conversation with the stored procedure:
 *   an initial call with a DISPLAY input message, followed by an END call
 *   using the returned conversation ID. Results are read from the output
 *   parameters.
 * Usage:
 *   Ivtcvi <datasource> [<user> <password> [<count>]]
 */

public class Ivtcvi {

    /**
     * Each iteration is one two-step conversation on a single prepared call. A first call in state
     * 1 sends the DISPLAY request and gets back a conversation ID, then a call in state 3 sends
     * END with that ID. Inside the loop, failures while binding, executing or reading outputs
     * print a message and break, so the statement and connection are still closed afterwards.
     * There, only a failed clearParameters exits the JVM with status 1.
     */
    public static void main(String[] args) {

        /* Set up JDBC handles
         */
        Object           driver = null;
        java.sql.Connection         conn = null;
        java.sql.CallableStatement  stm  = null;

        /* Set up for message passing
         */
        String fldFiller    = "  ";
        String fldCommand   = "        ";
        String fldLastName  = "          ";
        String fldFirstName = "          ";
        String fldExtension = "          ";
        String fldZipCode   = "       ";
        String fldMessage   = "                                        ";
        String fldSegment   = "    ";
        String inputMessage  = "";
        // Holds the conversation ID from the first call of an iteration to its END call.
        String conversationID = "";
        String outputMessage = "";

        // Holds the status from whichever call ran last in the iteration.
        int processingStatus = 0;
        int executes = 1;

        /* Command line parameter "executes" indicates how many times to
         * invoke the stored procedure.
         */
        if (args.length == 4) {
            // Read only when all four arguments are given. A non-numeric count throws
            // NumberFormatException, which nothing here catches.
            executes = Integer.parseInt(args[3]);
        }
        int count;

        /* Load the JDBC driver
         */
        try {
                driver = Class.forName("com.ibm.cac.jdbc.Driver");
            if (driver == null) {
                System.out.println("Error could not load the driver ");
                System.exit(1);
            }
        } catch (Exception e) {
            System.out.println("No class found " + e.toString());
            return;
        }
        /* Connect to the data source
         */
        try {
            // Credentials are added only when more than one argument is given; otherwise a null
            // Properties is passed.
            java.util.Properties info = null;
            if (args.length > 1) {
                info = new java.util.Properties();
                info.put("user", args[1]);
                info.put("password", args[2]);
            }
            conn = java.sql.DriverManager.getConnection("jdbc:cac:" + args[0], info);
        } catch (java.sql.SQLException e) {
            System.out.println("Error Connecting " + e.toString());
            System.exit(1);
        }
        /* Prepare the SQL statement (several calls at a time)
         */
        try {
            // The five markers are bound and read below: state in, request in, conversation ID in
            // and out, reply out, and status out.
            stm = conn.prepareCall("CALL SYSCAC.IVTCV_OP_INTER(?,?,?,?,?);");
        } catch (java.sql.SQLException e) {
                System.out.println("Error preparing stored procedure " + e.toString());
                System.exit(1);
        }
        /* Use internal states to define mode (initial = 1)
         */
        count=1;
        // The counter advances only after a full conversation, so any break leaves the loop with
        // count unchanged.
        while (count <= executes) {
                // Reset to 1 in every iteration, so each iteration opens a new conversation rather
                // than continuing the previous one.
                int conversationState = 1; // initial
                            /* Prepare input message (parameter 2)
                         */
            try {
                fldCommand   = "DISPLAY ";
                fldLastName  = "LAST1     ";
                // The widths 2+8+10+10+10+7 give a 47-character request with only the command and
                // last name filled in.
                inputMessage = fldFiller + fldCommand + fldLastName + fldFirstName + fldExtension + fldZipCode;
                // Sixteen blanks, so the first call sends a blank ID; the ID returned in parameter
                // 3 is the one passed to the END call.
                conversationID = "                ";
                stm.setInt(1,conversationState);
                stm.setString(2,inputMessage);
                             // Parameter 3 is registered as a CHAR output and also given an input
                             // value, so the same slot carries the ID in and out.
                             stm.registerOutParameter(3,java.sql.Types.CHAR);
                stm.setString(3,conversationID);
                             stm.registerOutParameter(4,java.sql.Types.VARCHAR);
                             stm.registerOutParameter(5,java.sql.Types.INTEGER);
            } catch (java.sql.SQLException e) {
                System.out.println("Error binding parameters " + e.toString());
                break;
            }
            try {
                stm.execute();
            } catch (java.sql.SQLException e) {
                System.out.println("Error executing stored procedure " + e.toString());
                break;
            }
            try {
                // Reads the registered outputs 3 to 5: the ID, the reply and the status.
                conversationID = stm.getString(3);
                outputMessage = stm.getString(4);
                processingStatus = stm.getInt(5);
            } catch (java.sql.SQLException e) {
                System.out.println("Error retrieving output parameters " + e.toString());
                break;
            }
                // Status 3 means the reply uses the error layout: five 8-character fields at
                // offsets 0, 8, 16, 24 and 32, then free text from offset 40. The loop then ends
                // without sending END.
                if (processingStatus == 3) {
                String appcReturnCode = "";
                String appcServiceName = "";
                String appcReasonCode = "";
                String appcErrorReturnCode = "";
                String appcErrorReasonCode = "";
                String appcMessage = "";
                int i = 0;
                /* Split the APPC/MVS error fields out of the message */
                            appcReturnCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcServiceName = outputMessage.substring(i,i+8);
                i=i+8;
                appcReasonCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcErrorReturnCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcErrorReasonCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcMessage = outputMessage.substring(i);
                System.out.println("APPC/MVS Error Reported");
                System.out.println("\tReturn Code\t"+appcReturnCode);
                System.out.println("\tServiceName\t"+appcServiceName);
                System.out.println("\tReason Code\t"+appcReasonCode);
                System.out.println("\tError Return Code "+appcErrorReturnCode);
                System.out.println("\tError Reason Code "+appcErrorReasonCode);
                System.out.println("\tMessage Text\t"+appcMessage);
                // Leaves the while loop with count not advanced; closing the statement and
                // connection comes next.
                break;
                }
            /* Get the result message and display as needed
             */
            int i = 0;
            // The normal reply layout is 40+8+10+10+10+7+4 = 89 characters, with the segment at
            // offsets 85 to 88. A shorter reply makes substring throw
            // StringIndexOutOfBoundsException, which nothing here catches.
            fldMessage   = outputMessage.substring(i,i+40);
            i=i+40;
            fldCommand   = outputMessage.substring(i,i+8);
            i=i+8;
            fldLastName  = outputMessage.substring(i,i+10);
            i=i+10;
            fldFirstName = outputMessage.substring(i,i+10);
            i=i+10;
            fldExtension = outputMessage.substring(i,i+10);
            i=i+10;
            fldZipCode   = outputMessage.substring(i,i+7);
            i=i+7;
            fldSegment   = outputMessage.substring(i,i+4);
            // Fields are printed only for a single execution, with angle brackets so the blank
            // padding stays visible.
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
            /* Clear parameters before the 'END' call
             */
            try {
                // Removes the first call's bindings, so the END call below binds all five
                // parameters again, including the output registrations.
                stm.clearParameters();
            } catch (java.sql.SQLException e) {
                System.out.println("Error clearing parameters " + e.toString());
                System.exit(1);
            }
            /* Use internal state to finish the conversation (conversation 'end' = 3)
             */
            try {
                // State 3 ends the conversation that the state-1 call opened in this iteration.
                conversationState = 3; // end
                fldCommand = "END     ";
                // The END request is only the 2-character filler plus the 8-character command, 10
                // characters in all.
                inputMessage = fldFiller + fldCommand;
                stm.setInt(1,conversationState); // note conversationID is unchanged
                stm.setString(2,inputMessage);
                             stm.registerOutParameter(3,java.sql.Types.CHAR);
                // Passes back the ID read from parameter 3 after the first call, which ties the
                // END call to the same conversation.
                stm.setString(3,conversationID);
                             stm.registerOutParameter(4,java.sql.Types.VARCHAR);
                             stm.registerOutParameter(5,java.sql.Types.INTEGER);
            } catch (java.sql.SQLException e) {
                System.out.println("Error binding 'END' parameters " + e.toString());
                break;
            }
            try {
                stm.execute();
            } catch (java.sql.SQLException e) {
                System.out.println("Error executing 'END' stored procedure " + e.toString());
                break;
            }
            try {
                // Parameter 3 is not read back here, so conversationID keeps the value from the
                // first call.
                outputMessage = stm.getString(4);
                processingStatus = stm.getInt(5);
            } catch (java.sql.SQLException e) {
                System.out.println("Error retrieving 'END' output parameters " + e.toString());
                break;
            }
            // Same error layout as after the first call, but here END has already been sent when
            // the loop breaks.
            if (processingStatus == 3) {
                String appcReturnCode = "";
                String appcServiceName = "";
                String appcReasonCode = "";
                String appcErrorReturnCode = "";
                String appcErrorReasonCode = "";
                String appcMessage = "";
                // Reuses the offset variable declared for the first reply, starting again at 0.
                i = 0;
                /* Split the APPC/MVS error fields out of the message */
                            appcReturnCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcServiceName = outputMessage.substring(i,i+8);
                i=i+8;
                appcReasonCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcErrorReturnCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcErrorReasonCode = outputMessage.substring(i,i+8);
                i=i+8;
                appcMessage = outputMessage.substring(i);
                System.out.println("APPC/MVS Error Reported");
                System.out.println("\tReturn Code\t"+appcReturnCode);
                System.out.println("\tServiceName\t"+appcServiceName);
                System.out.println("\tReason Code\t"+appcReasonCode);
                System.out.println("\tError Return Code "+appcErrorReturnCode);
                System.out.println("\tError Reason Code "+appcErrorReasonCode);
                System.out.println("\tMessage Text\t"+appcMessage);
                break;
            }
            /* Get the result message and display as needed
             */
            i = 0;
            // Parses the END reply with the same 89-character layout as the first reply.
            fldMessage   = outputMessage.substring(i,i+40);
            i=i+40;
            fldCommand   = outputMessage.substring(i,i+8);
            i=i+8;
            fldLastName  = outputMessage.substring(i,i+10);
            i=i+10;
            fldFirstName = outputMessage.substring(i,i+10);
            i=i+10;
            fldExtension = outputMessage.substring(i,i+10);
            i=i+10;
            fldZipCode   = outputMessage.substring(i,i+7);
            i=i+7;
            fldSegment   = outputMessage.substring(i,i+4);
            // For a single execution the END reply's fields are printed as well. For several
            // executions only the iteration number is printed, e.g. "1 2 " for a count of 2.
            if (executes == 1) {
                                System.out.println("Processing Status is " + processingStatus);
                System.out.println("Message:    <" + fldMessage   + ">");
                System.out.println("Command:    <" + fldCommand   + ">");
                System.out.println("Last Name:  <" + fldLastName  + ">");
                System.out.println("First Name: <" + fldFirstName + ">");
                System.out.println("Extension:  <" + fldExtension + ">");
                System.out.println("Zip Code:   <" + fldZipCode   + ">");
                System.out.println("Segment:    <" + fldSegment   + ">");
            } else {
                System.out.print(count + " ");
            }
            /* Clear parameters for next iteration
             */
            try {
                // Clears the END call's bindings before the next iteration binds state 1 again.
                stm.clearParameters();
            } catch (java.sql.SQLException e) {
                System.out.println("Error clearing parameters " + e.toString());
                System.exit(1);
            }
                // Reached only when both calls and both parses succeed, which makes count the
                // number of completed conversations plus one.
                count++;
        }

        /* Close statement
         */
        try {
            // Reached after normal completion and after any break, so the statement is closed on
            // both paths.
            stm.close();
        } catch (java.sql.SQLException e) {
            System.out.println("Error closing statement " + e.toString());
            System.exit(1);
        }

        /* Disconnect
         */
        try {
            // Closed after the statement, as the last step of the program.
            conn.close();
        } catch (java.sql.SQLException e) {
            System.out.println("Error Disconnecting " + e.toString());
            System.exit(1);
        }
    }
}
