import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * Command-line sample that calls the IVTNOM_RS stored procedure with a DISPLAY request and prints
 * the fixed-width fields of each result set row. Arguments are the data source name, then optional
 * user and password, then an optional repeat count.
 */
public class Ivtnomr
{
  public static void main(String[] args)
  {
    Object driver = null;
    Connection conn = null;
    CallableStatement stmnt = null;
    java.sql.ResultSet rs = null;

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
    int stat = 0;
    int executes = 1;

    // A repeat count is read only when exactly four arguments are given. A non-numeric count
    // throws NumberFormatException, which nothing here catches.
    if (args.length == 4)
    {
      executes = Integer.parseInt(args[3]);
    }

    try
    {
      // ---- Load the driver
      // ---- If the driver is not on the Java library path, you need
      // ---- to add it when you execute the sample program (probably
      // ---- via the -classpath  java option).   Check for a class
      // ---- not found error from this call and be sure to add the
      // ---- correct .zip or .jar file.

      driver=Class.forName("com.ibm.cac.jdbc.Driver");

      if (driver == null)
      {
        System.out.println("Error could not load the driver ");
        System.exit(1);
      }
    }   // end try
    catch (Exception e)
    {
      System.out.println("No class found " + e.toString());
      return;
    }   // end catch

    try
    {
      Properties prop = null;
      // Any second argument means a third is also expected. Two arguments make args[2] throw
      // ArrayIndexOutOfBoundsException before a connection is tried.
      if (args.length > 1)
      {
        prop = new Properties();
        prop.put("user",args[1]);
        prop.put("password",args[2]);
      }

      // With no arguments this throws ArrayIndexOutOfBoundsException. It is not an SQLException,
      // so the catch below does not handle it.
      conn = DriverManager.getConnection("jdbc:cac:"+args[0], prop);

    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error Connecting " + e.toString());
      System.exit(1);
    }   // end catch

    // ---- Prepare the stored procedure call
    try
    {
      stmnt = conn.prepareCall("CALL SYSCAC.IVTNOM_RS(?,?);");
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error preparing stored procedure " + e.toString());
      System.exit(1);
    }   // end catch

    // ---- Set the parameters and execute the stored procedure 
    // ---- the specified number of times.
    for (int loopCt = 1; loopCt <= executes; loopCt++)
    {
      // ---- Prepare the procedure input parameters.
      try
      {
        int NumberMessages = 1;
        fldCommand = "DISPLAY ";
        fldLastName = "LAST1     ";
        // The input message is the concatenation of fixed-width fields: 2 + 8 + 10 + 10 + 10 + 7 =
        // 47 characters. Each field keeps its width only because the literals are padded with
        // blanks.
        inputMessage = fldFiller + fldCommand + fldLastName +
                       fldFirstName + fldExtension + fldZipCode;

        // Parameter 1 is both input and output. It is registered as an INTEGER out parameter and
        // then given the input value 1.
        stmnt.registerOutParameter(1, Types.INTEGER);
        stmnt.setInt(1, NumberMessages);
        stmnt.setString(2, inputMessage );
      }
      catch (SQLException e)
      {
        System.out.println("Error binding parameters " + e.toString());
        System.exit(1);
      }

      // ---- Fire the Procedure
      try
      {
        stmnt.execute();
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error executing stored procedure " + e.toString());
        System.exit(1);
      }   // end catch

      // ---- Retrieve the first (and only) result set from the procedure
      try
      {
        // The out parameter can be read before the result set is walked because the statement has
        // already executed.
        int NumberMessages = stmnt.getInt(1);
        int i = 0;
        rs = stmnt.getResultSet();

        while (rs.next())
        {
          stat = rs.getInt(1);
          outputMessage = rs.getString(2);

          // Status 3 means the row holds an error layout instead of the display layout: five
          // 8-character fields followed by free text. Processing of further rows stops here, and
          // the check at the bottom of the loop also ends the repeats.
          if (stat == 3)
          {
            String appcReturnCode = "";
            String appcServiceName = "";
            String appcReasonCode = "";
            String appcErrorReturnCode = "";
            String appcErrorReasonCode = "";
            String appcMessage = "";

            i = 0;
            appcReturnCode = outputMessage.substring(i,i+8);
            i += 8;
            appcServiceName = outputMessage.substring(i,i+8);
            i += 8;
            appcReasonCode = outputMessage.substring(i,i+8);
            i += 8;
            appcErrorReturnCode = outputMessage.substring(i,i+8);
            i += 8;
            appcErrorReasonCode = outputMessage.substring(i,i+8);
            i += 8;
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

          // ---- Parse output fields and display
          i = 0;
          fldMessage = outputMessage.substring(i,i+40);
          i += 40;
          fldCommand = outputMessage.substring(i,i+8);
          i += 8;
          fldLastName = outputMessage.substring(i,i+10);
          i += 10;
          fldFirstName = outputMessage.substring(i,i+10);
          i += 10;
          fldExtension = outputMessage.substring(i,i+10);
          i += 10;
          fldZipCode = outputMessage.substring(i,i+7);
          i += 7;
          fldSegment = outputMessage.substring(i,i+4);

          // Details are printed only for a single run. Repeated runs print only a counter per
          // iteration.
          if (executes == 1)
          {
            // ---- Display the results of the single execution.
            System.out.println("Number of Messages is " + NumberMessages);
            System.out.println("Processing Status is  " + stat);
            System.out.println("Message:    <" + fldMessage + ">");
            System.out.println("Command:    <" + fldCommand + ">");
            System.out.println("Last Name:  <" + fldLastName + ">");
            System.out.println("First Name: <" + fldFirstName + ">");
            System.out.println("Extension:  <" + fldExtension + ">" );
            System.out.println("Zip Code:   <" + fldZipCode + ">" );
            System.out.println("Segment:    <" + fldSegment + ">" );
          }
        }    // end while (rs)
      }      // end try (retrieve result set)
      catch (SQLException e)
      {
        System.out.println("Error retrieving result set " + e.toString());
        System.exit(1);
      }

      try
      {
        // ---- Indicate that we executed successfully

        if (executes != 1)
        {
          System.out.print(loopCt + " ");
        }
        // rs stays null if getResultSet returned null and the loop above threw. That path has
        // already exited, so rs is set here.
        rs.close();
      }
      catch (SQLException e)
      {
        System.out.println("Error closing result set " + e.toString());
        System.exit(1);
      }

      // ---- Set up parameters for the next iteration
      try
      {
        // Clearing the bound values keeps one iteration's inputs from carrying into the next. They
        // are all set again at the top of the loop.
        stmnt.clearParameters();          // Parameter setup for the next one.
      }   // end try
      catch (SQLException e)
      {
        System.out.println("Error clearing parameters " + e.toString());
        System.exit(1);
      }   // end catch

      // stat still holds the value from the last row read, so a status-3 row ends all remaining
      // repeats.
      if (stat == 3) break;           // get out on error
    }     // end for (stmnt)

    // ---- We're done, free up all the resources
    try
    {
      stmnt.close();
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error closing statement " + e.toString());
      System.exit(1);
    }   // end catch

    // ---- Disconnect from our database
    try
    {
      conn.close();
    }   // end try
    catch (SQLException e)
    {
      System.out.println("Error Disconnecting " + e.toString());
      System.exit(1);
    }   // end catch
  }   // end main
}     // end Ivtnomr
