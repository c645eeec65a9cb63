/**********************************************************/
/*  Program Name:  Ivtnor                                 */
/*                                                        */
/*  Environment:   JAVA application                       */
/*                                                        */
/*                                                        */
/*  Parameters:                                           */
/*      Connect URL                                       */
/*                (example  /CAC/IVP/CID)                 */
/*      Userid -- optional                                */
/*      Password -- optional - cannot have Userid only    */
/*      Number of iterations (optional, defaults to 1)    */
/*      Note:  When the number of iterations is           */
/*              greater than 1, only the iteration        */
/*              count is printed.  If you increase        */
/*              the number of iterations, the             */
/*              number of times result sets are           */
/*              created increases.                        */
/*      Syntax                                            */
/*      for three parameters:                             */
/*         Ivtnor URL Userid Password                     */
/*      for four parameters:                              */
/*         Ivtnor URL Userid Password (1...)              */
/*      Note:  Userid only is not allowed                 */
/*                                                        */
/*  Description:                                          */
/*   This example runs the CAC stored procedure           */
/*   SYSCAC.IVTNO_RS, passing it the IVT Client Display   */
/*   command, and prints the returned messages.           */
/**********************************************************/

public class Ivtnor {
    /**
     * Arguments: args[0] completes the jdbc:cac: URL, args[1] and args[2] are the user and
     * password, and a fourth argument sets the iteration count. Each pass binds the same DISPLAY
     * request for LAST1 to one prepared statement, executes it and splits every returned row into
     * fields. Any JDBC failure prints a message and exits with status 1, so the close steps are
     * reached only on success or on a status-3 break.
     */
    public static void main(String args[]) {
        Object driver = null;

        java.sql.Connection conn = null;

        java.sql.CallableStatement stm = null;
        java.sql.ResultSet rs = null;

        // Blank widths of the outgoing fields are 2, 8, 10, 10, 10 and 7; fldMessage and
        // fldSegment are filled only from replies.
        String fldFiller = "  ";
        String fldCommand = "        ";
        String fldLastName = "          ";
        String fldFirstName = "          ";
        String fldExtension = "          ";
        String fldZipCode = "       ";
        String fldMessage = "                                        ";
        String fldSegment = "    ";

        String inputMessage = "";
        String outputMessage = "";

        // processingStatus holds the status of the last row read and decides whether the iteration
        // loop stops.
        int processingStatus = 0;
        int executes = 1;

        // Only exactly four arguments set the count; a non-numeric value throws
        // NumberFormatException before connecting, and zero or less runs no pass but still closes
        // the statement and connection.
        if (args.length == 4) {
            executes = Integer.parseInt(args[3]);
        }

        try {
            // Loading the driver class by name lets DriverManager resolve the jdbc:cac: URL below.
            driver = Class.forName("com.ibm.cac.jdbc.Driver");
            if (driver == null) {
                System.out.println("Error could not load the driver ");
                System.exit(1);
            }
        } catch (Exception e) {
            System.out.println("No class found " + e.toString());
            return;
        }

        try {
            java.util.Properties info = null;

            // Credentials are attached only when a second argument is present; with just the URL,
            // info stays null.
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

        try {
            // The prepare message prints only in single-iteration mode, so multi-iteration output
            // stays limited to the counts.
            if (executes == 1) System.out.println("Perparing: CALL SYSCAC.IVTNO_RS(?);");
            stm = conn.prepareCall("CALL SYSCAC.IVTNO_RS(?);");
        } catch (java.sql.SQLException e) {
            System.out.println("Error preparing stored procedure " + e.toString());
            System.exit(1);
        }

        for (int count=1; count <= executes; count++) {
            try {
                // Only command and last name are reset on each pass; first name, extension and zip
                // carry the values from the last reply row of the previous pass. First pass
                // example: 2 blanks + "DISPLAY " + "LAST1     " + 27 blanks = 47 characters.
                fldCommand = "DISPLAY ";
                fldLastName = "LAST1     ";

                inputMessage = fldFiller + fldCommand + fldLastName +
                               fldFirstName + fldExtension + fldZipCode;

                // The procedure takes only the input message; no count or output parameter is
                // bound.
                stm.setString(1, inputMessage);
            } catch (java.sql.SQLException e) {
                System.out.println("Error binding parameters " + e.toString());
                System.exit(1);
            }

            try {
                stm.execute();
            } catch (java.sql.SQLException e) {
                System.out.println("Error executing stored procedure " + e.toString());
                System.exit(1);
            }

            try {
                rs = stm.getResultSet();

                // Each row overwrites the fields, so after the loop they hold the last row's
                // values, which the next pass reuses.
                while ( rs.next() ) {
                    processingStatus = rs.getInt(1);
                    outputMessage = rs.getString(2);

                    if (processingStatus == 3) // The returned message is a c-pipe error
                    {
                        String appcReturnCode = "";
                        String appcServiceName = "";
                        String appcReasonCode = "";
                        String appcErrorReturnCode = "";
                        String appcErrorReasonCode = "";
                        String appcMessage = "";

                        int i=0;

                        // Error rows hold five 8-character codes at offsets 0, 8, 16, 24 and 32
                        // and free text from offset 40 on; the break stops reading rows at the
                        // first one.
                        appcReturnCode = outputMessage.substring(i, (i+8));
                        i+=8;
                        appcServiceName = outputMessage.substring(i, (i+8));
                        i+=8;
                        appcReasonCode = outputMessage.substring(i, (i+8));
                        i+=8;
                        appcErrorReturnCode = outputMessage.substring(i, (i+8));
                        i+=8;
                        appcErrorReasonCode = outputMessage.substring(i, (i+8));
                        i+=8;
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
                    else
                    {
                        int i = 0;

                        // Normal rows are cut at fixed offsets: message 0-40, command 40-48, last
                        // name 48-58, first name 58-68, extension 68-78, zip 78-85 and segment
                        // 85-89. A row shorter than 89 characters makes substring throw
                        // StringIndexOutOfBoundsException, which the SQLException handler does not
                        // catch.
                        fldMessage = outputMessage.substring(i, (i+40));
                        i+=40;
                        fldCommand = outputMessage.substring(i, (i+8));
                        i+=8;
                        fldLastName = outputMessage.substring(i, (i+10));
                        i+=10;
                        fldFirstName = outputMessage.substring(i, (i+10));
                        i+=10;
                        fldExtension = outputMessage.substring(i, (i+10));
                        i+=10;
                        fldZipCode = outputMessage.substring(i, (i+7));
                        i+=7;
                        fldSegment = outputMessage.substring(i, (i+4));




                        // Details print only when one iteration was requested.
                        if (executes == 1) {

                            System.out.println("Processing Status is " + processingStatus);
                            System.out.println("Message:    <" + fldMessage + ">");
                            System.out.println("Command:    <" + fldCommand + ">");
                            System.out.println("Last Name:  <" + fldLastName + ">");
                            System.out.println("First Name: <" + fldFirstName + ">");
                            System.out.println("Extension:  <" + fldExtension + ">");
                            System.out.println("Zip Code:   <" + fldZipCode + ">");
                            System.out.println("Segment:    <" + fldSegment + ">");
                        }
                    }

                }
            } catch (java.sql.SQLException e) {
                System.out.println("Error retrieving result set " + e.toString());
                System.exit(1);
            }

            try {
                // The count is printed before the close, one per pass on a single line.
                if (executes != 1) {
                    System.out.print(count + " ");
                }

                rs.close();
            } catch (java.sql.SQLException e) {
                System.out.println("Error closing result set " + e.toString());
                System.exit(1);
            }

            try {
                // Clearing the bound value lets the next pass bind its new request.
                stm.clearParameters();
            } catch (java.sql.SQLException e) {
                System.out.println("Error clearing parameters " + e.toString());
                System.exit(1);
            }

            // This check comes after the close and clear, so a status-3 pass still closes its
            // result set before the loop ends.
            if (processingStatus==3) break;
        } // end for count=

        try {
            // The one statement is closed once, after all passes have run.
            stm.close();
        } catch (java.sql.SQLException e) {
            System.out.println("Error closing statement " + e.toString());
            System.exit(1);
        }

        try {
            conn.close();
        } catch (java.sql.SQLException e) {
            System.out.println("Error Disconnecting " + e.toString());
            System.exit(1);
        }
    } // end of main
}
