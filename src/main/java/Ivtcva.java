import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

//
// ivtcva
//
// This java program calls the stored procedure IVTCV_OP_ATOMIC for the
// transaction TCVA. It passes a DISPLAY input message and an END input
// message, each built from contiguous fixed width character string
// fields. The output messages are then split back into java fields
// and displayed.
//
// ivtcva takes 3 parameters:
//    Parameter 1 is the subsystem name used in the connection URL
//    Parameter 2 is the database user name
//    Parameter 3 is the password
// If no user and password are provided the connection is made
// without them.
//
// ivtcva also accepts an optional 4th parameter:
//    Parameter 4 specifies how many times to loop and call the stored
//                procedure.  When looping more than once, each loop
//                displays a sequence number.
//
public class Ivtcva {

   /**
    * args[3], when exactly four arguments are given, sets the repeat count; a non-numeric value
    * throws NumberFormatException before any connection is made.
    */
   public static void main(String args[])
   {

      Object driver = null;
      Connection conn = null;
      CallableStatement stm = null;

//
// all fields are declared as strings even those that are numeric
//
      String fldFiller    = "  ";
      // Each blank string's length is the field's fixed width: command 8, names and extension 10,
      // zip 7, message 40, segment 4.
      String fldCommand   = "        ";
      String fldLastName  = "          ";
      String fldFirstName = "          ";
      String fldExtension = "          ";
      String fldZipCode   = "       ";
      String fldMessage   = "                                        ";
      String fldSegment   = "    ";

      String inputMessage    = "";
      String endInputMessage = "";
      String outputMessage   = "";

      String endOutputMessage   = "";
      int processingStatus      = 0;
      int endProcessingStatus   = 0;

      int executes = 1;
      int count;
      if (args.length==4) {
          executes = Integer.parseInt(args[3]);
      }

//
// load the CAC database driver using reflection
//
      try
      {
         // Loading the class lets the driver register itself with DriverManager before
         // getConnection is called.
         driver = Class.forName("com.ibm.cac.jdbc.Driver");

         if (driver==null)
         {
            System.out.println("Error could not load the driver ");
            System.exit(1);
         }

      }
//
// catch the exceptions thrown by Class.forName
//
      catch (Exception e)
      {
         System.out.println ("No class found " + e.toString());
         return;
      }
//
// obtain a database connection based on the supplied subsystem name
//
      try
      {
         Properties info = null;
         // A null Properties means the connection is requested without user and password.
         if (args.length > 1)
         {
            info = new Properties();
            info.put("user",args[1]);
            info.put("password",args[2]);
         }
         conn = DriverManager.getConnection("jdbc:cac:" + args[0],info);
      }
      catch (SQLException e)
      {
         System.out.println ("Error Connecting " + e.toString());
         System.exit(1);
      }
//
// prepare a call abstract to invoke the stored procedure
// IVTCV_OP_ATOMIC
//
      try
      {
        // Parameters 1 and 2 are the DISPLAY and END input messages; 3 to 6 are their output
        // message and status pairs.
        stm = conn.prepareCall("CALL SYSCAC.IVTCV_OP_ATOMIC(?,?,?,?,?,?);");
      }
      catch (SQLException e)
      {
         System.out.println ("Error preparing stored procedure " + e.toString());
         System.exit(1);
      }
//
// loop and call the stored procedure
//

      for (count = 1;count <= executes;count++) {

//
// Prepare the parameters for the stored procedure call.
// The input parms include both the DISPLAY and END commands
// and their respective input message segments.
//
         try
         {
            fldCommand = "DISPLAY ";
            // Literals are padded to the field width, so the concatenated message keeps its fixed
            // offsets.
            fldLastName = "LAST1     ";

            // 2 + 8 + 10 + 10 + 10 + 7 = 47 characters; the field order is the layout the
            // transaction expects.
            inputMessage =  fldFiller+
                            fldCommand+
                            fldLastName+
                            fldFirstName+
                            fldExtension+
                            fldZipCode;

            fldCommand = "END     ";

            // The END message is only filler and command: 2 + 8 = 10 characters.
            endInputMessage =  fldFiller+fldCommand;

            stm.setString(1,inputMessage);
            stm.setString(2,endInputMessage);
            stm.registerOutParameter(3, java.sql.Types.VARCHAR);
            stm.registerOutParameter(4, java.sql.Types.INTEGER);
            stm.registerOutParameter(5, java.sql.Types.VARCHAR);
            stm.registerOutParameter(6, java.sql.Types.INTEGER);
         }
         catch (SQLException e)
         {
            System.out.println ("Error binding parameters " + e.toString());
            break;
         }

//
// Perform the stored procedure call
//
         try
         {
           stm.execute();
         }
         catch (SQLException e)
         {
            System.out.println ("Error executing stored procedure " + e.toString());
            break;
         }

//
// retrieve the output message and processing status
//
         try
         {
           outputMessage = stm.getString(3);
           processingStatus = stm.getInt(4);

           endOutputMessage = stm.getString(5);
           endProcessingStatus = stm.getInt(6);
         }
         catch (SQLException e)
         {
           System.out.println ("Error retrieving output parameters " + e.toString());
           break;
         }
         int i;
         // Status 3 marks an APPC/MVS error; the message then holds five 8-character fields and
         // free text from offset 40.
         if (processingStatus==3)  // check for APPC error
         {
             String appcReturnCode = "";
             String appcServiceName = "";
             String appcReasonCode = "";
             String appcErrorReturnCode = "";
             String appcErrorReasonCode = "";
             String appcMessage = "";

             i=0;
             appcReturnCode = outputMessage.substring(i, i+8);
             appcServiceName = outputMessage.substring(i+=8, i+8);
             appcReasonCode = outputMessage.substring(i+=8, i+8);
             appcErrorReturnCode = outputMessage.substring(i+=8, i+8);
             appcErrorReasonCode = outputMessage.substring(i+=8, i+8);
             appcMessage = outputMessage.substring(i+=8);

             System.out.println("APPC/MVS Error Reported");
             System.out.println("\tReturn Code\t" + appcReturnCode);
             System.out.println("\tServiceName\t" + appcServiceName);
             System.out.println("\tReason Code\t" + appcReasonCode);
             System.out.println("\tError Return Code " + appcErrorReturnCode);
             System.out.println("\tError Reason Code " + appcErrorReasonCode);
             System.out.println("\tMessage Text\t"+ appcMessage);
             break;
          }
          else
          {

//
// parse and display the output message
//
             i=0;
             // Output layout: message 0-40, command 40-48, last name 48-58, first name 58-68,
             // extension 68-78, zip 78-85, segment 85-89. A reply shorter than 89 characters
             // throws StringIndexOutOfBoundsException.
             fldMessage   = outputMessage.substring(i, 40);
             i += 40;
             fldCommand   = outputMessage.substring(i, i+8);
             i += 8;
             fldLastName  = outputMessage.substring(i, i+10);
             i += 10;
             fldFirstName = outputMessage.substring(i, i+10);
             i += 10;
             fldExtension = outputMessage.substring(i, i+10);
             i += 10;
             fldZipCode   = outputMessage.substring(i, i+7);
             i += 7;
             fldSegment   = outputMessage.substring(i, i+4);
             // Details are printed only for a single run; repeated runs print just the sequence
             // number, so the output stays short.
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
             // The END reply is parsed with the same 89-character layout unless it reports an APPC
             // error.
             if (endProcessingStatus != 3) {
                i=0;
                fldMessage   = endOutputMessage.substring(i, 40);
                i += 40;
                fldCommand   = endOutputMessage.substring(i, i+8);
                i += 8;
                fldLastName  = endOutputMessage.substring(i, i+10);
                i += 10;
                fldFirstName = endOutputMessage.substring(i, i+10);
                i += 10;
                fldExtension = endOutputMessage.substring(i, i+10);
                i += 10;
                fldZipCode   = endOutputMessage.substring(i, i+7);
                i += 7;
                fldSegment   = endOutputMessage.substring(i, i+4);
                if (executes == 1) {
                    System.out.println("Processing Status is " + endProcessingStatus);
                    System.out.println("Message:    <" + fldMessage   + ">");
                    System.out.println("Command:    <" + fldCommand   + ">");
                    System.out.println("Last Name:  <" + fldLastName  + ">");
                    System.out.println("First Name: <" + fldFirstName + ">");
                    System.out.println("Extension:  <" + fldExtension + ">");
                    System.out.println("Zip Code:   <" + fldZipCode   + ">");
                    System.out.println("Segment:    <" + fldSegment   + ">");
                } else System.out.print(count + " ");
             }
             else {
                String appcReturnCode = "";
                String appcServiceName = "";
                String appcReasonCode = "";
                String appcErrorReturnCode = "";
                String appcErrorReasonCode = "";
                String appcMessage = "";

                i=0;
                appcReturnCode = endOutputMessage.substring(i, i+8);
                appcServiceName = endOutputMessage.substring(i+=8, i+8);
                appcReasonCode = endOutputMessage.substring(i+=8, i+8);
                appcErrorReturnCode = endOutputMessage.substring(i+=8, i+8);
                appcErrorReasonCode = endOutputMessage.substring(i+=8, i+8);
                appcMessage = endOutputMessage.substring(i+=8);

                System.out.println("APPC/MVS Error Reported");
                System.out.println("\tReturn Code\t" + appcReturnCode);
                System.out.println("\tServiceName\t" + appcServiceName);
                System.out.println("\tReason Code\t" + appcReasonCode);
                System.out.println("\tError Return Code " + appcErrorReturnCode);
                System.out.println("\tError Reason Code " + appcErrorReasonCode);
                System.out.println("\tMessage Text\t"+ appcMessage);
                // An APPC error on either message stops the repeat loop; the statement and
                // connection are still closed below.
                break;
             }
          }
         
//
// clear the parameters
//
          try
          {
            // Clearing the bindings between repeats keeps a value from one call out of the next.
            stm.clearParameters();
          }
          catch (SQLException e)
          {
            System.out.println ("Error clearing parameters " + e.toString());
            System.exit(1);
          }
      }

//
// close the prepared statement
//
      try
      {
         stm.close();
      }
      catch (SQLException e)
      {
         System.out.println ("Error closing statement " + e.toString());
         System.exit(1);
      }

//
// disconnect
//
      try
      {
         conn.close();
      }
      catch (SQLException e)
      {
         System.out.println ("Error Disconnecting " + e.toString());
         System.exit(1);
      }
   }
}
