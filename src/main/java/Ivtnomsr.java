/*
 * Carries fixed-width messages to a remote transaction through three CAC stored procedures over
 * one JDBC connection, all inside main. With option U, one UPDATE for LAST1 goes through
 * SYSCAC.IVTNOM_RS and the program exits. Otherwise each iteration runs three calls in order. A
 * DISPLAY of LAST1 goes through IVTNOM_RS. An UPDATE goes through IVTNOM_RS_SYNCPT, which hands
 * back a conversation ID. SYSCAC.SYNCPT_RS then receives that ID and a commit or abort action.
 * Fields parsed from each reply feed the next request, and processingStatus is shared by all three
 * phases, so a status of 3 in any of them ends the loop before the statements and the connection
 * are closed.
 */
import java.sql.Types;

/******************************************************/
/*  Program Name:  Ivtnomsr                           */
/*                                                    */
/*  Environment:   JAVA application                   */
/*                                                    */
/*  Parameters:                                       */
/*      Connect URL                                   */
/*                (example  /cac/ivp/CID)             */
/*      Userid                                        */
/*      Password -- cannot have Userid only           */
/*      Option (U, C, or A)                           */
/*                U -- Reset LAST1 and exit           */
/*                C -- Update and Commit              */
/*                A -- Update and then Abort          */
/*                     (any value other than U or C)  */
/*      Number of Iterations -- optional (defaults    */
/*             to 1)                                  */
/*      Note:  When the number of iterations is       */
/*             greater than 1, only the iteration     */
/*             count is printed.  If you increase     */
/*             the number of iterations, the          */
/*             number of times result sets are        */
/*             created increases.                     */
/*                                                    */
/*  Description:                                      */
/*   This example runs the CAC stored procedure       */
/*   SYSCAC.IVTNOM_RS, passing it the IVT Client      */
/*   Display command, then SYSCAC.IVTNOM_RS_SYNCPT    */
/*   with an Update command.  SYSCAC.SYNCPT_RS then   */
/*   commits or aborts the update depending on the    */
/*   option selected.                                 */
/******************************************************/




public class Ivtnomsr{
   /**
    * Arguments: args[0] is appended to "jdbc:cac:", args[1] and args[2] are the user and password,
    * args[3] is the option and is read on every run, and a fifth argument sets the iteration
    * count. A JDBC failure before the loop exits with status 1. Inside the loop, a bind or execute
    * failure breaks out to the close steps, while a result-set failure exits.
    */
   public static void main(String args[]) {

   Object driver = null;

   java.sql.Connection      conn = null;
   java.sql.CallableStatement stm = null;
   java.sql.CallableStatement stmU = null;
   java.sql.CallableStatement stmS = null;
   java.sql.ResultSet       rs = null;

   // Blank widths of the outgoing fields are 2, 8, 10, 10, 10 and 7, which gives the 47-character
   // request layout; fldMessage (40) and fldSegment (4) are only ever filled from replies.
   String fldFiller = "  ";
   String fldCommand = "        ";
   String fldLastName = "          ";
   String fldFirstName = "          ";
   String fldExtension = "          ";
   String fldZipCode = "       ";
   String fldMessage = "                                        ";
   String fldSegment = "    ";

   // conversationID carries the value returned by the update call into the sync-point call of the
   // same iteration.
   String inputMessage = "";
   String conversationID = "";
   String outputMessage = "";
   // Set only from the sync-point reply, by wasNull right after the message column is read.
   boolean outputMessageNull = false;

   // processingStatus keeps the status of the last row read; if a result set returns no rows, the
   // value from the previous phase stands and still drives the break checks.
   int processingStatus = 0;
   int  executes = 1;

   // Only exactly five arguments set the count; a non-numeric value throws NumberFormatException
   // before any connection is made, and zero or a negative count skips the loop but still reaches
   // the close steps.
   if (args.length == 5)
   {
      executes = Integer.parseInt(args[4]);

   }
   try
   {
      // Loading the driver class by name lets DriverManager resolve the jdbc:cac: URL used below.
      driver = Class.forName("com.ibm.cac.jdbc.Driver");
        if (driver == null)
        {
           System.out.println("Error could not load the driver ");
           System.exit(1);
        }
   }
   catch(Exception e)
   {
       System.out.println("No class found " + e.toString());
       return;
   }

   try
   {
      java.util.Properties info = null;

      // Credentials are attached only when a second argument is present; with just the URL, info
      // stays null.
      if (args.length > 1)
      {
         info = new java.util.Properties();

         info.put("user",args[1]);
         info.put("password",args[2]);
      }

      conn = java.sql.DriverManager.getConnection("jdbc:cac:" + args[0],info);
   }
   catch (java.sql.SQLException e)
   {
      System.out.println("Error Connecting " + e.toString());
      System.exit(1);
   }

   try
   {
      // The same prepared statement serves the U option and the display phase of every loop pass.
      stm = conn.prepareCall("CALL SYSCAC.IVTNOM_RS(?,?);");
   }
   catch (java.sql.SQLException e)
   {
      System.out.println("Error preparing retreval stored procedure " + e.toString());
      System.exit(1);
   }

   // Only "U" or "u" selects this path; it exits with status 0 straight after execute, without
   // reading a result set, preparing the other two procedures or closing anything.
   if (args[3].equals("U") || args[3].equals("u"))
   {
      fldCommand   = "UPDATE  ";
      fldLastName  = "LAST1     ";
      fldFirstName = "FIRST1    ";

      fldExtension = "8-111-1111";
      fldZipCode   = "D01/R01";
      try

      {
         int numberOfMessages = 1;

         stm.setInt(1,numberOfMessages);

         // Worked layout: 2 blanks + "UPDATE  " (8) + "LAST1     " (10) + "FIRST1    " (10) + a
         // 10-character extension + "D01/R01" (7) = 47 characters.
         inputMessage = fldFiller + fldCommand + fldLastName +
         fldFirstName + fldExtension + fldZipCode;

         stm.setString(2,inputMessage);
         stm.execute();

 }
      catch(java.sql.SQLException e)
      {
         System.out.println("Error resetting LAST1 " + e.toString());
         System.exit(1);
      }
      System.exit(0);
   }


   try
   {
      // Parameter 3 is in-out: blanks go in and the conversation ID comes back.
      stmU = conn.prepareCall("CALL SYSCAC.IVTNOM_RS_SYNCPT(?,?,?);");
   }
   catch (java.sql.SQLException e)
   {
      System.out.println("Error preparing update stored procedure " + e.toString());
      System.exit(1);
   }

   try
   {
      stmS = conn.prepareCall("CALL SYSCAC.SYNCPT_RS(?,?);");
   }
   catch (java.sql.SQLException e)
   {
      System.out.println("Error preparing sync-point stored procedure " + e.toString());
      System.exit(1);
   }

   // The order inside each pass matters because the update sends the last name parsed from the
   // display reply, and the sync-point needs the conversation ID returned by the update.
   for(int count = 1; count <= executes; count++)
    {
      try
      {
         int numberOfMessages = 1;



         // Command and last name are reset on every pass because reply parsing overwrites them;
         // first name, extension and zip are not reset, so from the second pass on they carry the
         // values from the last reply row of the previous pass.
         fldCommand = "DISPLAY ";
         fldLastName = "LAST1     ";

         inputMessage = fldFiller + fldCommand + fldLastName +
         fldFirstName + fldExtension + fldZipCode;

         // Registering parameter 1 as an output lets the procedure's message count be read with
         // getInt after execute.
         stm.registerOutParameter(1,Types.INTEGER);
         stm.setInt(1,numberOfMessages);

         stm.setString(2,inputMessage);
      }
      catch(java.sql.SQLException e)
      {
         System.out.println("Error binding retrieval parameters " + e.toString());
         break;
      }

    try
    {
      stm.execute();
    }
    catch (java.sql.SQLException e)
    {
      System.out.println("Error executing retrieval stored procedure " + e.toString());
      break;
    }

       int numberOfMessages;
    try

       {

      // The count is read before the rows and is only printed; it does not limit the row loop.
      numberOfMessages = stm.getInt(1);

      rs = stm.getResultSet();

      while ( rs.next() )
      {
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

      // Error rows hold five 8-character codes at offsets 0, 8, 16, 24 and 32 and free text from
      // offset 40 on; the break below stops reading rows at the first error row.
      appcReturnCode = outputMessage.substring(i,(i+8));
      i+=8;
      appcServiceName = outputMessage.substring(i,(i+8));
      i+=8;
      appcReasonCode = outputMessage.substring(i,(i+8));
      i+=8;
      appcErrorReturnCode = outputMessage.substring(i,(i+8));
      i+=8;
      appcErrorReasonCode = outputMessage.substring(i,(i+8));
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

             // Normal rows are cut at fixed offsets: message 0-40, command 40-48, last name 48-58,
             // first name 58-68, extension 68-78, zip 78-85 and segment 85-89, so a row needs at
             // least 89 characters. A shorter row makes substring throw
             // StringIndexOutOfBoundsException, which the SQLException handler does not catch.
             fldMessage =  outputMessage.substring(i,(i+40));
             i+=40;
             fldCommand =  outputMessage.substring(i,(i+8));
             i+=8;
             fldLastName =  outputMessage.substring(i,(i+10));
             i+=10;
             fldFirstName =  outputMessage.substring(i,(i+10));
             i+=10;
             fldExtension =  outputMessage.substring(i,(i+10));
             i+=10;
             fldZipCode =  outputMessage.substring(i,(i+7));
             i+=7;
             fldSegment =  outputMessage.substring(i,(i+4));

             // Details print only for a single iteration; multi-iteration runs print just the pass
             // count after each sync-point.
             if (executes == 1)

             {
                    System.out.println("Processing Status is  " + processingStatus);
                    System.out.println("Number of Messages is " + numberOfMessages);
                    System.out.println("Message:    <" + fldMessage + ">");
                    System.out.println("Command:    <" + fldCommand + ">");
                    System.out.println("Last Name:  <" + fldLastName + ">");
                    System.out.println("First Name: <" + fldFirstName + ">");
                    System.out.println("Extension:  <" + fldExtension + ">");
                    System.out.println("Zip Code:   <" + fldZipCode + ">");
                    System.out.println("Segment:    <" + fldSegment + ">");
             }
             }

      }   // end while  (for retrieval)
    }
    catch (java.sql.SQLException e)
    {
      System.out.println("Error retrieving retieval result set " + e.toString());
      System.exit(1);
    }



       // The break in the row loop leaves only the while; this check carries a status of 3 out of
       // the for loop so the update and sync-point phases are not run.
       if (processingStatus == 3) break; // done with error loop


       try
       {
         // rs is reassigned in each phase, so each result set is closed before the next call
         // replaces it.
         rs.close();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error closing retrevial result set " + e.toString());
          System.exit(1);
       }

       try
       {
         // Clearing the bound values lets the next pass bind fresh ones.
         stm.clearParameters();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error clearing retrieval parameters " + e.toString());
          System.exit(1);
       }

       try
       {
      numberOfMessages = 1;


      fldCommand = "UPDATE  ";

      java.util.Date date = new java.util.Date();

      // The request is filler + "UPDATE  " + the 10-character last name left by the display reply
      // + Date.toString() from index 4, which drops the three-letter weekday and its space so the
      // text starts with the month.
      inputMessage = fldFiller + fldCommand + fldLastName +
      date.toString().substring(4);

      // Sixteen blanks are the input half of in-out parameter 3; after execute, getString(3) reads
      // the value the procedure returned.
      conversationID = "                ";

      stmU.registerOutParameter(1,Types.INTEGER);
      stmU.setInt(1,numberOfMessages);

      stmU.setString(2,inputMessage);
      stmU.registerOutParameter(3,Types.CHAR);
      stmU.setString(3,conversationID);

       }
       catch(java.sql.SQLException e)
       {
          System.out.println("Error binding update parameters " + e.toString());
          break;
       }

       try
       {
        stmU.execute();

       }
       catch (java.sql.SQLException e)
       {
       System.out.println("Error executing update stored procedure " + e.toString());
       break;
       }

       try
       {

      numberOfMessages = stmU.getInt(1);
      // This conversation ID is the one the sync-point call later receives as its second
      // parameter.
      conversationID = stmU.getString(3);


      rs = stmU.getResultSet();

      while ( rs.next() )
      {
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

      appcReturnCode = outputMessage.substring(i,(i+8));
      i+=8;
      appcServiceName = outputMessage.substring(i,(i+8));
      i+=8;
      appcReasonCode = outputMessage.substring(i,(i+8));
      i+=8;
      appcErrorReturnCode = outputMessage.substring(i,(i+8));
      i+=8;
      appcErrorReasonCode = outputMessage.substring(i,(i+8));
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

             // Update replies share the display reply layout, so the same 89-character minimum
             // applies and the fields end up holding the last row's values.
             fldMessage =  outputMessage.substring(i,(i+40));
             i+=40;
             fldCommand =  outputMessage.substring(i,(i+8));
             i+=8;
             fldLastName =  outputMessage.substring(i,(i+10));
             i+=10;
             fldFirstName =  outputMessage.substring(i,(i+10));
             i+=10;
             fldExtension =  outputMessage.substring(i,(i+10));
             i+=10;
             fldZipCode =  outputMessage.substring(i,(i+7));
             i+=7;
             fldSegment =  outputMessage.substring(i,(i+4));

             if (executes == 1)

             {
                    System.out.println("Processing Status is  " + processingStatus);
                    System.out.println("Number of Messages is " + numberOfMessages);
                    System.out.println("Message:    <" + fldMessage + ">");
                    System.out.println("Command:    <" + fldCommand + ">");
                    System.out.println("Last Name:  <" + fldLastName + ">");
                    System.out.println("First Name: <" + fldFirstName + ">");
                    System.out.println("Extension:  <" + fldExtension + ">");
                    System.out.println("Zip Code:   <" + fldZipCode + ">");
                    System.out.println("Segment:    <" + fldSegment + ">");
             }
             }

      }   // end while  (for update)
    }
    catch (java.sql.SQLException e)
    {
      System.out.println("Error retrieving update result set " + e.toString());
      System.exit(1);
    }




       // A status of 3 from the update leaves the loop before SYNCPT_RS is called for this
       // conversation ID.
       if (processingStatus == 3) break; // done with error loop



       try
       {
         rs.close();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error closing update result set " + e.toString());
          System.exit(1);
       }

       try
       {
         stmU.clearParameters();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error clearing update parameters " + e.toString());
          System.exit(1);
       }

       int syncpointAction;

       try
       {


      // Only "C" or "c" selects action 1; any other option value, including "A", selects action 2.
      if (args[3].equals("C") || args[3].equals("c"))
      {
        syncpointAction = 1;    // value causing program to commit it
      }
      else
      {
        syncpointAction = 2;    // value causing program to abort it
      }

      stmS.setInt(1,syncpointAction);



      // The ID returned by the update ties this commit or abort to that conversation.
      stmS.setString(2,conversationID);


       }
       catch(java.sql.SQLException e)
       {
          System.out.println("Error binding syncpoint parameters " + e.toString());
          break;
       }

       try
       {
        stmS.execute();


       }
       catch (java.sql.SQLException e)
       {
       System.out.println("Error executing syncpoint stored procedure " + e.toString());
       break;
       }

       try
       {


      rs = stmS.getResultSet();

      while ( rs.next() )
      {
             processingStatus = rs.getInt(1);
             outputMessage = rs.getString(2);
             // wasNull refers to the last column read, so it must come directly after
             // getString(2).
             outputMessageNull = rs.wasNull();

             if (processingStatus == 3) // The returned message is a c-pipe error


             {
               String appcReturnCode = "";
               String appcServiceName = "";
               String appcReasonCode = "";
               String appcErrorReturnCode = "";
               String appcErrorReasonCode = "";
               String appcMessage = "";

               int i=0;

               appcReturnCode = outputMessage.substring(i,(i+8));
               i+=8;
               appcServiceName = outputMessage.substring(i,(i+8));
               i+=8;
               appcReasonCode = outputMessage.substring(i,(i+8));
               i+=8;
               appcErrorReturnCode = outputMessage.substring(i,(i+8));
               i+=8;
               appcErrorReasonCode = outputMessage.substring(i,(i+8));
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
              // Sync-point replies are not split into fields; a non-error row's message is printed
              // whole.
              if (executes == 1)
              {
                System.out.println("Processing Status is " + processingStatus);

                if (outputMessageNull)
                {
                  System.out.println("Output message is null");
                }
                else
                {
                  System.out.println("Message:    <" + outputMessage + ">");
                }
              }
             }

      }   // end while  (for syncpoint)
    }
    catch (java.sql.SQLException e)
    {
      System.out.println("Error retrieving syncpoint result set " + e.toString());
      System.exit(1);
    }

       // A status of 3 from the sync-point ends the loop before the pass count is printed.
       if (processingStatus == 3) break; // done with error loop

       try
       {
         // In multi-iteration mode each completed pass prints its count, all on one line separated
         // by spaces.
         if (executes != 1)
         {
           System.out.print(count + " ");
         }

         rs.close();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error closing syncpoint result set " + e.toString());
          System.exit(1);
       }

       try
       {
         stmS.clearParameters();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error clearing syncpoint parameters " + e.toString());
          System.exit(1);
       }

    }  // end for count =


       // All three statements share one try; an exception on any of them skips the rest and exits
       // with status 1.
       try
       {
           stm.close();
           stmU.close();
           stmS.close();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error closing statements " + e.toString());
          System.exit(1);
       }


       try
       {
           // Reached after the loop finishes or after any break inside it; failures that call
           // System.exit never get here.
           conn.close();
       }
       catch (java.sql.SQLException e)
       {
          System.out.println("Error Disconnecting " + e.toString());
          System.exit(1);
       }

       } // end of main
}
