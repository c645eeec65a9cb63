/*
 * Runs a test transaction against a remote program through a JDBC driver for "jdbc:cac:" URLs,
 * passing fixed-width text messages in and out of stored procedures. Arguments are the URL suffix,
 * an optional user and password, a mode letter, and an optional execution count. Mode U or u sends
 * one UPDATE through IVTNO_OP to reset the LAST1 record and then exits. Any other mode loops: it
 * sends DISPLAY through IVTNO_OP, then UPDATE through IVTNO_OP_SYNCPT, which returns a
 * conversation ID, then passes that ID to SYNCPT_OP. A status of 3 from any call means the reply
 * holds an APPC/MVS error layout instead of record data.
 */
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

/**
 * Everything runs in main, and the three prepared calls share one connection in a fixed order:
 * IVTNO_OP first, then IVTNO_OP_SYNCPT, then SYNCPT_OP.
 */
public class Ivtnos {
    /**
     * Exits with 1 when setup, clearing parameters or closing fails, and with 3 when the reset
     * call reports status 3. A failure inside the loop only breaks out of it, so the statements
     * are still closed and the exit code stays normal.
     */
    public static void main(String[] args) {
        // These start as null so they exist across the separate try blocks. Each later use depends
        // on the earlier steps having succeeded, because every failed prepare or connect exits.
        Object driver = null;   
        Connection connection = null;
        CallableStatement statement = null;
        CallableStatement updateStatement = null;
        CallableStatement syncpointStatement = null;

        // The blank values set the fixed width of each input field: filler 2, command 8, last name
        // 10, first name 10, extension 10, zip code 7. A message built from them is therefore 47
        // characters. The same variables are overwritten by each parsed reply and reused in the
        // next message.
        String filler  = "  ";
        String command = "        ";
        String lastName = "          ";
        String firstName = "          ";
        String extension = "          ";
        String zipCode = "       ";
        String message = "                                        ";
        String segment = "    ";
        String inputMessage = "";
        String conversationID = "";
    
        // Holds each procedure's character output. It is parsed either as record data or, when the
        // status is 3, as the error layout.
        String outputMessage = "";
        // Set from wasNull after the sync-point output is read, so a SQL NULL can be told apart
        // from an empty reply.
        boolean outputMessageNull = false;
        int processingStatus = 0;

        // Defaults to one run. When it stays at 1, every reply is printed field by field. With a
        // larger count, only the iteration number is printed for each successful sync-point.
        int executes = 1;

        // The count is read only when exactly five arguments are given. A count of zero or less
        // skips the loop and goes straight to closing.
        if (args.length == 5) {
            executes = Integer.parseInt(args[4]);
        } // endif

        // Class.forName loads and initialises the driver class. This is how the driver becomes
        // visible to DriverManager for the "jdbc:cac:" URL.
        try {
            // Load the CAC Driver
            driver = Class.forName("com.ibm.cac.jdbc.Driver");
            if (driver == null) {
                System.out.println("Error could not load the driver ");
                System.exit(1);
            } // endif
        } catch (Exception e) {
            System.out.println("No class found " + e.toString());
            return;
        } 

        try {
            Properties info = null;

            // Credentials are attached only when more than one argument is given. Otherwise info
            // stays null and the connection is made from the URL alone, which is "jdbc:cac:"
            // followed by args[0].
            if (args.length > 1) {
                info = new Properties();
                info.put("user", args[1]);
                info.put("password", args[2]);
            } 

            // Get a Connection to the database
            connection = DriverManager.getConnection("jdbc:cac:" + args[0], info);
        } catch (SQLException e) {
            System.out.println("Error Connecting " + e.toString());
            System.exit(1);
        } 


        // IVTNO_OP takes the input message, returns the reply text as VARCHAR, and returns an
        // integer status. It is prepared before the mode check because both the reset path and the
        // loop use it.
        try {
            statement = connection.prepareCall("CALL SYSCAC.IVTNO_OP(?,?,?);");
        } catch (SQLException e) {
            System.out.println(
                    "Error preparing retrieval"
                    + " stored procedure "
                    + e.toString());
            System.exit(1);
        } 

        // The reset path leaves through System.exit. The two other procedures are never prepared
        // there, and the closing code at the end is never reached.
        if (args[3].equals("U") || args[3].equals("u")) {
        /***************************************************/
        /*                                                 */
        /*  Reset the LAST1 record to its original values  */
        /*                                                 */
        /***************************************************/
          command    = "UPDATE  ";
          lastName   = "LAST1     ";
          firstName  = "FIRST1    ";
          extension  = "8-111-1111";
          zipCode    = "D01/R01"   ;
          try {
            // Builds "  " + "UPDATE  " + "LAST1     " + "FIRST1    " + "8-111-1111" + "D01/R01",
            // which is 2+8+10+10+10+7 = 47 characters, matching the blank field widths declared
            // above.
            inputMessage = filler + command + lastName + firstName + extension + zipCode;
            statement.setString(1, inputMessage);
            statement.registerOutParameter(2, Types.VARCHAR);
            statement.registerOutParameter(3, Types.INTEGER);
            statement.execute();
            outputMessage = statement.getString(2);
            processingStatus = statement.getInt(3);

            // A status of 3 means the reply is five 8-character APPC fields followed by free
            // message text, not record data.
            if (processingStatus == 3) {
                String appcReturnCode = "";
                String appcServiceName = "";
                String appcReasonCode = "";
                String appcErrorReturnCode = "";
                String appcErrorReasonCode = "";
                String appcMessage = "";
                int offset = 0;

                // The fields start at offsets 0, 8, 16, 24 and 32, and the message text runs from
                // offset 40 to the end. The reply must therefore hold at least 40 characters, or
                // substring throws.
                appcReturnCode = outputMessage.substring(offset,offset+8);
                offset += 8;
    
                appcServiceName = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcReasonCode = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcErrorReturnCode = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcErrorReasonCode = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcMessage = outputMessage.substring(offset);

                System.out.println("APPC/MVS Error Reported"                                                );
                System.out.println("\tReturn Code\t"       + appcReturnCode                               );
                System.out.println("\tServiceName\t"       + appcServiceName                              );
                System.out.println("\tReason Code\t"       + appcReasonCode                               );
                System.out.println("\tError Return Code "  + appcErrorReturnCode                          );
                System.out.println("\tError Reason Code "  + appcErrorReasonCode                          );
                System.out.println("\tMessage Text\t"      + appcMessage                                  );

                // Exit code 3 lets a calling script tell an APPC error from a JDBC error, which
                // exits with 1.
                System.exit(3);
            } 
          } catch (SQLException e) {
            System.out.println("Error resetting LAST1 " + e.toString());
            System.exit(1);
          }

          // The reset path succeeded, so the process ends with 0 here without running the loop.
          System.exit(0);
        } // endif

        try {
            // IVTNO_OP_SYNCPT has four parameters: the input message, an in/out conversation ID,
            // the reply text and the status. The conversation ID it returns is what ties the next
            // sync-point call to this update.
            updateStatement = connection.prepareCall("CALL SYSCAC.IVTNO_OP_SYNCPT" + "(?,?,?,?);");
        } catch (SQLException e) {
            System.out.println(
                    "Error preparing update"
                    + " stored procedure "
                    + e.toString());
            System.exit(1);
        } // endtry


        try {
            // SYNCPT_OP takes an action code and the conversation ID. It returns text as
            // LONGVARCHAR plus a status.
            syncpointStatement =
                connection.prepareCall("CALL SYSCAC.SYNCPT_OP" + "(?,?,?,?);");
        } catch (SQLException e) {
            System.out.println(
                    "Error preparing sync-point"
                    + " stored procedure "
                    + e.toString());
            System.exit(1);
        } // endtry

  

/**************************************************/
/*                                                */
/*  Perform Normal Execution of IVTNO Transaction */
/*                                                */
/**************************************************/

        for (int count = 1; count <= executes ; count++) {
            // command and lastName are reset on every pass because the previous pass overwrote
            // them from a reply. firstName, extension and zipCode are not reset, so from the
            // second pass on they carry the values parsed from the last UPDATE reply.
            try {
                command  = "DISPLAY ";
                lastName = "LAST1     ";
                inputMessage = filler + command + lastName + firstName + extension + zipCode;
                statement.setString(1, inputMessage);
                statement.registerOutParameter(2, Types.VARCHAR);
                statement.registerOutParameter(3, Types.INTEGER);
            } catch (SQLException e) {
                System.out.println(
                        "Error binding retrieval parameters "
                        + e.toString());
                // Binding, executing and reading failures inside the loop break out rather than
                // exit, so the statements and the connection are still closed below.
                break;
            } // endtry

            try {
                statement.execute();
            } catch (SQLException e) {
                System.out.println(
                        "Error executing retrieval"
                        + " stored procedure "
                        + e.toString());
                break;
            } // endtry

            try {
               outputMessage = statement.getString(2);
               processingStatus = statement.getInt(3);
            } catch (SQLException e) {
                System.out.println(
                        "Error retrieving retrieval output parameters "
                        + e.toString());
                break;
            } // endtry

           // This is the same error layout as in the reset path. Here it ends the loop instead of
           // the process.
           if (processingStatus == 3) {
               String appcReturnCode = "";
               String appcServiceName = "";
               String appcReasonCode = "";
               String appcErrorReturnCode = "";
               String appcErrorReasonCode = "";
               String appcMessage = "";
               int offset = 0;

               appcReturnCode = outputMessage.substring(offset,offset+8);
               offset += 8;
    
               appcServiceName = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcReasonCode = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcErrorReturnCode = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcErrorReasonCode = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcMessage = outputMessage.substring(offset);

               System.out.println("APPC/MVS Error Reported"                                                );
               System.out.println("\tReturn Code\t"       + appcReturnCode                               );
               System.out.println("\tServiceName\t"       + appcServiceName                              );
               System.out.println("\tReason Code\t"       + appcReasonCode                               );
               System.out.println("\tError Return Code "  + appcErrorReturnCode                          );
               System.out.println("\tError Reason Code "  + appcErrorReasonCode                          );
               System.out.println("\tMessage Text\t"      + appcMessage                                  );

               break;
           } // endif

            // A record reply has this layout: message 40, command 8, last name 10, first name 10,
            // extension 10, zip code 7, segment 4. The fields start at offsets 0, 40, 48, 58, 68,
            // 78 and 85, so the reply must be at least 89 characters long.
            int retrieveOffset = 0;

            message = outputMessage.substring(retrieveOffset, retrieveOffset + 40);
            retrieveOffset += 40;

            command = outputMessage.substring(retrieveOffset, retrieveOffset + 8);
            retrieveOffset += 8;

            lastName = outputMessage.substring(retrieveOffset, retrieveOffset + 10);
            retrieveOffset +=10;

            firstName = outputMessage.substring(retrieveOffset, retrieveOffset + 10);
            retrieveOffset +=10;

            extension = outputMessage.substring(retrieveOffset, retrieveOffset + 10);
            retrieveOffset +=10;

            zipCode = outputMessage.substring(retrieveOffset, retrieveOffset + 7);
            retrieveOffset +=7;

            segment = outputMessage.substring(retrieveOffset, retrieveOffset + 4);

            // Printing every field is limited to a single run, which keeps repeated runs to a
            // short progress line.
            if (executes == 1)  {
               System.out.println("Processing Status is " + processingStatus);
               System.out.println("Message:    <" + message   + ">");
               System.out.println("Command:    <" + command   + ">");
               System.out.println("Last Name:  <" + lastName  + ">");
               System.out.println("First Name: <" + firstName + ">");
               System.out.println("Extension:  <" + extension + ">");
               System.out.println("Zip Code:   <" + zipCode   + ">");
               System.out.println("Segment:    <" + segment   + ">");
            }; // endif


            // Clear Parameters
            try {
                // Clearing here keeps the bindings from this pass from leaking into the next
                // DISPLAY call. A failure exits with 1 without closing anything.
                statement.clearParameters();
            } catch (SQLException e) {
                System.out.println(
                        "Error clearing retrieval "
                        + "parameters "
                        + e.toString());
                System.exit(1);
            } // endtry

  

            try {
                command = "UPDATE  ";
                Date date = new Date();

                // The last name comes from the DISPLAY reply. Date.toString has the form "EEE MMM
                // dd HH:mm:ss zzz yyyy", and substring(4) drops the weekday and its space. With a
                // three-letter zone that leaves 24 characters, making the message 2+8+10+24 = 44
                // characters rather than the fixed 47.
                inputMessage = filler + command + lastName + date.toString().substring(4);
                // Sixteen blanks are sent as the input half of the in/out parameter, and the
                // procedure fills in the real conversation ID.
                conversationID = "                ";

                updateStatement.setString(1, inputMessage);
                // Registering parameter 2 as an output and also setting it makes it an INOUT
                // parameter, so the blank ID goes in and the assigned ID comes back.
                updateStatement.registerOutParameter(2, Types.CHAR);
                updateStatement.setString(2, conversationID);
                updateStatement.registerOutParameter(3, Types.VARCHAR);
                updateStatement.registerOutParameter(4, Types.INTEGER);
            } catch (SQLException e) {
                System.out.println("Error binding update " + "parameters " + e.toString());
                break;
            } // endtry

            try {
               // Execute the procedure
               updateStatement.execute();
            } catch (SQLException e) {
               System.out.println("Error executing update"     +
                                  " stored procedure "           +
                                  e.toString());
               break;
            } // endtry

            try {
               // This conversation ID is the only value carried from the update call to the
               // sync-point call. It must be read before clearParameters runs.
               conversationID   = updateStatement.getString(2);
               outputMessage    = updateStatement.getString(3);
               processingStatus = updateStatement.getInt(4);

            } catch (SQLException e) {
               System.out.println("Error retrieving update output parameters " +
                                  e.toString());
               break;
            } // endtry

            // An APPC error on the update stops the loop before any sync-point is attempted.
            if (processingStatus == 3) {
                String appcReturnCode = "";
                String appcServiceName = "";
                String appcReasonCode = "";
                String appcErrorReturnCode = "";
                String appcErrorReasonCode = "";
                String appcMessage = "";
                int offset = 0;

                appcReturnCode = outputMessage.substring(offset,offset+8);
                offset += 8;
    
                appcServiceName = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcReasonCode = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcErrorReturnCode = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcErrorReasonCode = outputMessage.substring(offset,offset+8);
                offset += 8;

                appcMessage = outputMessage.substring(offset);

                System.out.println("APPC/MVS Error Reported"                                                );
                System.out.println("\tReturn Code\t"       + appcReturnCode                               );
                System.out.println("\tServiceName\t"       + appcServiceName                              );
                System.out.println("\tReason Code\t"       + appcReasonCode                               );
                System.out.println("\tError Return Code "  + appcErrorReturnCode                          );
                System.out.println("\tError Reason Code "  + appcErrorReasonCode                          );
                System.out.println("\tMessage Text\t"      + appcMessage                                  );

                break;
            } // endif

            // This offset belongs to the loop body. It is declared after the nested error blocks
            // that have their own offset, and the sync-point error branch below reuses it by
            // assignment.
            int offset = 0;
            // This parses the update reply with the same 89-character layout as the DISPLAY reply,
            // refreshing the fields that the next pass's DISPLAY message reuses.
            message = outputMessage.substring(offset, offset + 40);
            offset += 40;

            command = outputMessage.substring(offset, offset + 8);
            offset += 8;

            lastName = outputMessage.substring(offset, offset + 10);
            offset +=10;

            firstName = outputMessage.substring(offset, offset + 10);
            offset +=10;

            extension = outputMessage.substring(offset, offset + 10);
            offset +=10;

            zipCode = outputMessage.substring(offset, offset + 7);
            offset +=7;

            segment = outputMessage.substring(offset, offset + 4);

            if (executes == 1)  {
               System.out.println("Processing Status is " + processingStatus);
               System.out.println("Message:    <" + message   + ">");
               System.out.println("Command:    <" + command   + ">");
               System.out.println("Last Name:  <" + lastName  + ">");
               System.out.println("First Name: <" + firstName + ">");
               System.out.println("Extension:  <" + extension + ">");
               System.out.println("Zip Code:   <" + zipCode   + ">");
               System.out.println("Segment:    <" + segment   + ">");
            }; // endif

            // Clear Parameters
            try {
                // Update parameters are cleared only after the conversation ID has been copied
                // out. A failure here exits with 1.
                updateStatement.clearParameters();
            } catch (SQLException e) {
                System.out.println(
                        "Error clearing update "
                        + "parameters "
                        + e.toString());
                System.exit(1);
            } // endtry

            // Sync-point the changes

            try {
                int  action;

                // C or c selects action 1, and any other mode letter selects action 2. The reset
                // letter U or u never reaches this point.
                if (args[3].equals("C") || args[3].equals("c")) {
                    action = 1;
                }
                else {
                    action = 2;
                } // endif

                syncpointStatement.setInt(1, action);
                syncpointStatement.setString(2, conversationID);
                // The reply text is registered as LONGVARCHAR, so a long reply can come back
                // without the VARCHAR limit of the other calls.
                syncpointStatement.registerOutParameter(3, Types.LONGVARCHAR);
                syncpointStatement.registerOutParameter(4, Types.INTEGER);

           } catch (SQLException e) {
               System.out.println(
                       "Error binding syncpoint"
                       + " parameters "
                       + e.toString());
               break;
            } // endtry


            try {
               // Execute the procedure
               syncpointStatement.execute();
            } catch (SQLException e) {
               System.out.println(
                       "Error executing syncpoint"
                       + " stored procedure "
                       + e.toString());
               break;
            } // endtry

            try {
               outputMessage = syncpointStatement.getString(3);
               // wasNull reports on the most recent getter. It has to be called right after
               // getString(3) and before getInt(4), or it would describe the status column
               // instead.
               outputMessageNull = syncpointStatement.wasNull();
               processingStatus = syncpointStatement.getInt(4);
            } catch (SQLException e) {
               System.out.println(
                       "Error retrieving syncpoint"
                       + " output parameters "
                       + e.toString());
               break;
            } // endtry

           // Any status other than 3 counts as success. With several runs, each successful
           // iteration prints its count followed by a space, all on one line.
           if (processingStatus != 3) {
                if (executes == 1) {
                   System.out.println("Processing Status is " + processingStatus);

                   if (outputMessageNull) {
                      System.out.println("Output message is null");
                   }
                   else {
                       System.out.println("Output message       " + outputMessage);
                   } // endif
                }
                else {
                      System.out.print("" + count + " ");
                } // endif

                try {
                    // Parameters are cleared only on the success path. The error branch breaks, so
                    // there is no next pass that would need them cleared.
                    syncpointStatement.clearParameters();
                } catch (SQLException e) {
                    System.out.println(
                            "Error clearing syncpoint"
                            + " parameters "
                            + e.toString());
                    System.exit(1);
                } // endtry

           }
           else {
               String appcReturnCode = "";
               String appcServiceName = "";
               String appcReasonCode = "";
               String appcErrorReturnCode = "";
               String appcErrorReasonCode = "";
               String appcMessage = "";
               // Reuses the loop-level offset to split the sync-point reply into the same five
               // 8-character APPC fields and trailing text.
               offset = 0;

               appcReturnCode = outputMessage.substring(offset,offset+8);
               offset += 8;
    
               appcServiceName = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcReasonCode = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcErrorReturnCode = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcErrorReasonCode = outputMessage.substring(offset,offset+8);
               offset += 8;

               appcMessage = outputMessage.substring(offset);

               System.out.println("APPC/MVS Error Reported"                                                );
               System.out.println("\tReturn Code\t"       + appcReturnCode                               );
               System.out.println("\tServiceName\t"       + appcServiceName                              );
               System.out.println("\tReason Code\t"       + appcReasonCode                               );
               System.out.println("\tError Return Code "  + appcErrorReturnCode                          );
               System.out.println("\tError Reason Code "  + appcErrorReasonCode                          );
               System.out.println("\tMessage Text\t"      + appcMessage                                  );

               // An APPC error on the sync-point ends the loop. No further DISPLAY, UPDATE or
               // sync-point calls run.
               break;
           } // endif
        } // endfor

 // Close the statements

      try {
        // All three statements exist here, since every failed prepare exited earlier. The first
        // close that throws skips the rest and the connection close, and exits with 1.
        statement.close();
        updateStatement.close();
        syncpointStatement.close();

      } catch (SQLException e) {
         System.out.println("Error closing statements " + e.toString());
         System.exit(1);
      } // endtry

      try {
        // The connection is closed last, after its statements. A failure exits with 1.
        connection.close();
      } catch (SQLException e) {
         System.out.println("Error Disconnecting " + e.toString());
         System.exit(1);
      } // endtry

   } // end main()

} // end class Ivtnos
