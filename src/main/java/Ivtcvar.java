/**Sample/verification program for the IVTCV_RS_ATOMIC stored procedure.
 *
 * Description:
 *   This sample Java program calls the stored procedure once per iteration,
 *   passing a DISPLAY input message and an END message, and reads the
 *   processing status and output message from the returned result set.
 * Usage:
 *   Ivtcvar <datasource> [<user> <password> [<count>]]
 */

public class Ivtcvar {

    /**
     * Runs the procedure executes times on one prepared call. Each time it binds a 47-character
     * DISPLAY request and a 10-character END request, then reads the rows of the returned result
     * set. Every failure prints a message and ends the JVM with status 1, except a failed driver
     * load, which returns. A row with status 3 stops all iterations.
     */
    public static void main(String[] args) {

        /* Set up JDBC handles
         */
        Object           driver = null;
        java.sql.Connection         conn = null;
        java.sql.CallableStatement  stm  = null;
        java.sql.ResultSet          rs   = null;

        /* Set up for message passing
         */
        String fldFiller    = "  ";
        String fldCommand   = "        ";
        String fldLastName  = "          ";
        String fldFirstName = "          ";
        String fldExtension = "          ";
        String fldZipCode   = "       ";
        // Forty blanks: the width of the message field read from each output row.
        String fldMessage   = "                                        ";
        String fldSegment   = "    ";
        String inputMessage  = "";
        String outputMessage = "";
        String endInputMessage = "";

        // Kept across rows and iterations. If a result set has no rows it keeps its previous
        // value, which is 0 before the first call.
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
            // With a null Properties the connection is requested without credentials. The user and
            // password are added only when more than one argument is given.
            java.util.Properties info = null;
            if (args.length > 1) {
                info = new java.util.Properties();
                info.put("user", args[1]);
                info.put("password", args[2]);
            }
            // The URL is the fixed prefix with the first argument, the data source, appended.
            conn = java.sql.DriverManager.getConnection("jdbc:cac:" + args[0], info);
        } catch (java.sql.SQLException e) {
            System.out.println("Error Connecting " + e.toString());
            System.exit(1);
        }
        /* Prepare the SQL statement (single atomic API call)
         */
        try {
            // Prepared once and reused for every iteration; only the two bound strings are set
            // again each time.
            stm = conn.prepareCall("CALL SYSCAC.IVTCV_RS_ATOMIC(?,?);");
        } catch (java.sql.SQLException e) {
                System.out.println("Error preparing stored procedure " + e.toString());
                System.exit(1);
        }
        for (count = 1; count <= executes; count++) {
            /* Prepare input messages (parameters 1 and 2)
             */
            try {
                fldCommand   = "DISPLAY ";
                fldLastName  = "LAST1     ";
                // The widths are 2+8+10+10+10+7, so the request is 47 characters with only the
                // command and last name filled in: "  DISPLAY LAST1     " followed by 27 blanks.
                inputMessage = fldFiller + fldCommand + fldLastName + fldFirstName + fldExtension + fldZipCode;
                // fldCommand is reused here, so the END request is only the 2-character filler
                // plus the 8-character command, 10 characters in all.
                fldCommand   = "END     ";
                endInputMessage = fldFiller + fldCommand;
                stm.setString(1,inputMessage);
                stm.setString(2,endInputMessage);
            } catch (java.sql.SQLException e) {
                System.out.println("Error binding parameters " + e.toString());
                System.exit(1);
            }
            /* Execute the stored procedure
             */
            try {
                stm.execute();
            } catch (java.sql.SQLException e) {
                System.out.println("Error executing stored procedure " + e.toString());
                System.exit(1);
            }
            /* Obtain result set and print results
             */
            try {
                // Column 1 of each row is the integer status and column 2 the fixed-layout message
                // parsed below.
                rs = stm.getResultSet();
                while (rs.next()) {
                    processingStatus = rs.getInt(1);
                    outputMessage = rs.getString(2);
                    // Status 3 means the message uses the error layout: five 8-character fields at
                    // offsets 0, 8, 16, 24 and 32, then free text from offset 40 to the end.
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
                        // Leaves the row loop; the status check after the loop then leaves the
                        // iteration loop too.
                        break;
                    }
                    /* Get the result message and display as needed
                     */
                    int i = 0;
                    // The normal layout is 40+8+10+10+10+7+4 = 89 characters, with the segment at
                    // offsets 85 to 88. A message shorter than 89 characters makes substring throw
                    // StringIndexOutOfBoundsException, which the SQLException handler does not
                    // catch.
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
                    // With a single execution each field is shown between angle brackets, so
                    // leading and trailing blanks stay visible. With several executions only the
                    // iteration numbers are printed.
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
            } catch (java.sql.SQLException e) {
                System.out.println("Error retrieving result set " + e.toString());
                System.exit(1);
            }
            // On an error status the iteration loop ends before the result set is closed and the
            // parameters are cleared. Control goes straight to closing the statement and
            // connection.
            if (processingStatus == 3) {
                break; /* application error */
            }
            /* Close result set and clear for next iteration
             */
            try {
                // For a run of several executions this prints one progress number per iteration on
                // a single line, e.g. "1 2 3 " for a count of 3.
                if (executes != 1)
                    System.out.print(count + " ");
                rs.close();
            } catch (java.sql.SQLException e) {
                System.out.println("Error closing the result set " + e.toString());
                System.exit(1);
            }
            /* Clear parameters
             */
            try {
                // Drops the bound values, so each iteration starts from empty bindings before the
                // same two parameters are set again.
                stm.clearParameters();
            } catch (java.sql.SQLException e) {
                System.out.println("Error clearing parameters " + e.toString());
                System.exit(1);
            }
        }

        /* Close statement
         */
        try {
            // The statement is closed before the connection it was prepared on.
            stm.close();
        } catch (java.sql.SQLException e) {
            System.out.println("Error closing statement " + e.toString());
            System.exit(1);
        }

        /* Disconnect
         */
        try {
            conn.close();
        } catch (java.sql.SQLException e) {
            System.out.println("Error Disconnecting " + e.toString());
            System.exit(1);
        }
    }
}
