import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

// The function of this program is to send a message to the IVTCV application,
//    	get the response from that program and display it, parsing the
//		results into their fields.
// This is accomplished by passing a value of 1 (the number of messages) in parameter 1
//      of the SYSCAC.IVTNOM_OP stored procedure.
// This program requires a minimum of 1 parameter to run (Data Source Name, Userid, Password, 
//    	# of Times).  The # of Times is used for a performance test and it is not necessary
//      to specify it if you only want to run the program once.
 
//1. The IVTNOM CallableStatement is prepared once, before the loop.  

//2. Multiple iterations of the program can be run consecutively as a performance test. 

//3. Next, the various string and number input parameters are bound and the output
//		parameters are registered on this prepared statement.

//4. The CALL is executed returning the output message and a processing status.  
//		If the status indicates a successfull result, the output text message is split into the fields
//		and displayed.
//		If the status indicates an error was detected, the APPC/MVS error is displayed and the loop ends.

//5. Finally, the statement is closed and the connection is disconnected.

// This class just contains a main method
public class Ivtnom 
{
	/**
	 * Calls SYSCAC.IVTNOM_OP once per loop with a message count of 1. Argument rules match the
	 * other programs: exactly two arguments throws when args[2] is read.
	 */
	public static void main(String args[])
	{	 																		
		// *************
		//  Declare Connection, CallableStatement, Input and Output Variables 
		// *************
		Object				        DriverClass   = null;

		java.sql.Connection                 dbconn1       = null;
		java.sql.CallableStatement          dbstmt1       = null;

		java.lang.String                   Filler        = "  ";  //input message filler 
                                                          
		java.lang.String                   Command       = "        ";  //IVTNOM input,output parm field
		java.lang.String                   LastName      = "          ";  //IVTNOM input,output parm field
		java.lang.String                   FirstName     = "          ";  //IVTNOM input,output parm field
		java.lang.String                   Extension     = "          ";  //IVTNOM input,output parm field
		java.lang.String                   ZipCode       = "       ";  //IVTNOM input,output parm field
		java.lang.String                   UserData      = "                                        ";  //IVTNOM  output 
		java.lang.String                   Segment       = "    ";  //IVTNOM  output 
                                                            
		java.lang.String                   inputvalue    = "";                   //IVTNOM  input parm  
		java.lang.String                   outputvalue   = "";
			
		int              		   ProcessingStatus = 0;
		int				   j         =  0;     //current loop iteration
		int				   NumMessages = 0;    //number of messages
		int				   loops     =  1;     //# loops to perform
                                            

		// ************
		// Test Harness
		// ************
		// Set Loop Count for Performance Test if provided
		if (args.length == 4)
		{
			// Only read when exactly four arguments are given. A non-numeric value throws
			// NumberFormatException, and a count below 1 skips every call.
			loops = Integer.parseInt(args[3]);
		}                                               
		
		// *************
		//  Load Driver
		// *************
		try 
		{
			DriverClass=Class.forName("com.ibm.cac.jdbc.Driver");
			if (DriverClass==null) 
			{
				System.out.println("Error could not load the driver ");
				System.exit(1);
			}
		} 
		catch (Exception e) 
		{
			System.out.println("No class found " + e.toString());
			return;
		} 
   
		// **************  
		// Make Connection
		// **************
		try 
		{                                               
			Properties connProperties;
			connProperties = null;
			if (args.length > 1)
			{
				connProperties = new Properties();			
				connProperties.put("user",args[1]);
				connProperties.put("password",args[2]);	
			}		
			dbconn1=DriverManager.getConnection("jdbc:cac:"+args[0],connProperties);
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error Connecting " + ex.toString());
			System.exit(1);
		}	
		
		// ****************      
		// Define CALL Parm 
		// ****************
		try 
		{
			// This procedure takes four parameters: the count, the input message, and two outputs.
			dbstmt1 = dbconn1.prepareCall("CALL SYSCAC.IVTNOM_OP(?,?,?,?);");
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error preparing stored procedure " + ex.toString());
			System.exit(1);
		}

   		
	/* **************      
	*  Call Stored Procedure   
	* ************** */  
		
		for (j=1; j<=loops; j++) 
		{    
	   	/* *****************************************      
		*  Bind CALL Parms    
		* ***************************************** */              	
			try 
			{  		
				// The count is fixed at 1 here and is printed back unchanged in the single-run
				// display.
				NumMessages = 1;	   
				Command    = "DISPLAY ";
				LastName   = "LAST1     ";
				inputvalue = Filler;
				// The message is 47 characters built as 2 + 8 + 10 + 10 + 10 + 7. FirstName,
				// Extension and ZipCode carry over from the previous iteration's unpacked
				// response.
				inputvalue = inputvalue + Command 
										+ LastName
										+ FirstName   
										+ Extension   
										+ ZipCode; 						  	  
					
				dbstmt1.setInt(1,NumMessages);
				dbstmt1.setString(2,inputvalue);
				// Outputs are registered on indexes 3 and 4 every pass, since clearParameters
				// removes the registrations.
				dbstmt1.registerOutParameter(3,Types.VARCHAR);
				dbstmt1.registerOutParameter(4,Types.INTEGER);
				
			} 
			catch (SQLException ex) 
			{
				System.out.println("Error binding parameters " + ex.toString());
				break;
			}
	   	
		   	/* **************      
			*  Execute Input Stored Procedure  
			* **************  */  
			try 
			{
				dbstmt1.execute();
			} 
			catch (SQLException ex) 
			{
			   System.out.println("Error executing stored procedure " + ex.toString());
			   break;
			}
			   
		   	/* **************      
			*  Retrieve Input Stored Procedure Return Parms   
			* **************  */  
			try 
			{
				// Reads the registered output indexes 3 and 4.
				outputvalue       = dbstmt1.getString(3);
				ProcessingStatus  = dbstmt1.getInt(4);
			}  	 	
			catch (SQLException ex) 
			{
				System.out.println ("Error retrieving output parameters " + ex.toString());
				break;
			}			
				   
		/* ***************
		 *  Handle Results of Stored Procedure
		 ***************  */
			if (ProcessingStatus != 3)
			{
				// get the result 
            			//	unpack buffer parameter
				int offset;
				offset = 0;            		   
				// Needs at least 89 characters (40 + 8 + 10 + 10 + 10 + 7 + 4). A shorter value
				// throws StringIndexOutOfBoundsException, which is not caught.
				UserData       = outputvalue.substring(offset,offset+ 40);
				offset         = offset + 40;
				Command        = outputvalue.substring(offset,offset+ 8);
				offset         = offset + 8;
				LastName       = outputvalue.substring(offset,offset+10);
				offset         = offset + 10;
				FirstName      = outputvalue.substring(offset,offset+10);
				offset         = offset + 10;               
				Extension      = outputvalue.substring(offset,offset+10);
				offset         = offset + 10;
				ZipCode        = outputvalue.substring(offset,offset+ 7);
				offset         = offset + 7; 
				Segment        = outputvalue.substring(offset,offset+ 4);

				if (loops == 1)            		   			    	
				{   
					System.out.println("Number of Messages is " + NumMessages);
					System.out.println("Processing Status is  " + ProcessingStatus);
					System.out.println("Message:    <" + UserData + ">");
					System.out.println("Command:    <" + Command + ">");
					System.out.println("Last Name:  <" + LastName + ">");
					System.out.println("First Name: <" + FirstName + ">");
					System.out.println("Extension:  <" + Extension + ">");
					System.out.println("Zip Code:   <" + ZipCode + ">");
					System.out.println("Segment:    <" + Segment + ">");   
				} 
				else 
				{
					System.out.print(j + " ");
				}
				
				/* ***************
				*  Clear Parameters 
				* ***************  */
				try 
				{
					// A clear failure exits with status 1, whereas the earlier failures in the
					// loop break out and still close the resources.
					dbstmt1.clearParameters();
				} 
				catch (SQLException ex) 
				{
					System.out.println("Error clearing parameters " + ex.toString());
					System.exit(1);
				}
			} 
			else 
			{
				/* ************ 
				 * If APPC/MVS Error, Print Error on Console
				 ************* */                                     
				String ReturnCode     = "";
				String ServiceName    = "";
				String ReasonCode     = "";
				String ErrorReturn    = "";
				String ErrorReason    = "";
				String ErrorData       = "";
				    
				int offset;
				offset         = 0;
				// The error layout is five 8-character codes at offsets 0 to 32, then message text
				// from offset 40.
				ReturnCode     = outputvalue.substring(offset,offset + 8);
				offset         = offset + 8;
				ServiceName    = outputvalue.substring(offset,offset + 8);
				offset         = offset + 8;
				ReasonCode     = outputvalue.substring(offset,offset + 8);
				offset         = offset + 8;  
				ErrorReturn    = outputvalue.substring(offset,offset + 8);
				offset         = offset + 8;  
				ErrorReason    = outputvalue.substring(offset,offset + 8);
				offset         = offset + 8;  
				ErrorData       = outputvalue.substring(offset);
		
				System.out.println("APPC/MVS Error Reported");
				System.out.println("\tReturn Code\t"  + ReturnCode);
				System.out.println("\tServiceName\t"  + ServiceName);
				System.out.println("\tReason Code\t"  + ReasonCode);
				System.out.println("\tError Return Code " + ErrorReturn);
				System.out.println("\tError Reason Code " + ErrorReason);
				System.out.println("\tMessage Text\t"    + ErrorData);
				// A status of 3 stops all remaining iterations; the statement and connection are
				// still closed afterwards.
				break;                  
			}
		}
	
		// ************
		//  Close Statement
		// ************
		try 
		{
			dbstmt1.close();
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error closing statement " + ex.toString());
			System.exit(1);
		}
		
		// **************  
		// Disconnect 
		// **************
		try 
		{
			dbconn1.close();
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error Disconnecting " + ex.toString());
			System.exit(1);
		}               
	}
}
