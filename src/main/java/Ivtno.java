import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

// The function of this program is to send a message to the IVTCV application,
//    get the response from that program and display it.
//    This is done with the SYSCAC.IVTNO_OP stored procedure.
//    This program requires a minimum of 1 parameter to run (Data Source Name, Userid, Password, 
//    		# of Times).  If you are not performing a performance test, execution
//			parameter 4 (#Times) is not required.
//       
//  This program issues one CALL Statement on each loop.

//1. The IVTNO CallableStatement is prepared once, before the loop.  

//2. Next, the various string input parameters are bound and the output parameters
//		are registered on this prepared statement.

//3. The CALL is executed returning the output message and a processing status.

//	If a successfull result is returned, the text message is parsed and displayed.           
//	If the processing status is 3, the APPC/MVS error is displayed and the loop ends.

//4. Finally, the statement is closed and the connection is disconnected.
        
//This class just contains a main method
public class Ivtno 
{
	/**
	 * Issues one CALL to SYSCAC.IVTNO_OP per loop, with no conversation state between calls.
	 * Argument handling is the same as in the other programs: exactly two arguments throws when
	 * args[2] is read.
	 */
	public static void main(String args[]) 
	{
		// *************
		//  Declare Connection, CallableStatement, Input and Output Variables 
		// *************
		Object						DriverClass;   
		
		java.sql.Connection			dbconn1      = null;
		java.sql.CallableStatement  dbstmt1      = null;
												   
		java.lang.String			Filler         = "  ";         //input message filler
		java.lang.String			Command        = "        ";   //IVTNO input,output parm field 
		java.lang.String			LastName       = "          ";  //IVTNO input,output parm field
		java.lang.String			FirstName      = "          ";  //IVTNO input,output parm field
		java.lang.String			Extension      = "          ";  //IVTNO input,output parm field
		java.lang.String			ZipCode        = "       ";    //IVTNO input,output parm field
		java.lang.String			UserData       = "                                        ";  //IVTNO output parm field
		java.lang.String			Segment        = "    ";         //IVTNO output parm field
		   
		java.lang.String			inputvalue   = "";   //IVTNO  input parm 
		java.lang.String			outputvalue  = "";    //IVTNO  output parm                                                                                                                      

		int							ProcessingStatus = 0;
		int							j         =  0;      //current loop iteration
		int							loops     =  1;      //# loops to perform
																	

 		// ************
		// Test Harness
		// ************
		// Set Loop Count for Performance Test if provided
		if (args.length == 4) 
		{
			// Only read when exactly four arguments are given. A non-numeric count throws
			// NumberFormatException, and a count below 1 runs no calls.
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
			
			if (args.length>1) 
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
		// Create IVTNO Statement
		// ****************
		try 
		{
			// The echo of the prepared text is suppressed during a multi-iteration run so that the
			// output stays limited to iteration numbers.
			if (loops == 1)
			{
				System.out.println("Preparing: CALL SYSCAC.IVTNO_OP(?,?,?);");				
			}
			dbstmt1 = dbconn1.prepareCall("CALL SYSCAC.IVTNO_OP(?,?,?);");			
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error preparing stored procedure " + ex.toString());
			System.exit(1);
		}
   		
	/* **************      
	*  Call IVTNO Stored Procedure   
	* ************** */  
		j = 1;
    	// j is advanced only on the success path, so every other path must break to avoid looping
    	// forever.
    	while (j<=loops) 
    	{
	   	/* *****************************************      
		*  Bind STMT Parms    
		* ***************************************** */  
			try
			{
				//IVTNO input parameter
				inputvalue = Filler;
				Command    = "DISPLAY ";
				LastName   = "LAST1     ";
				// Builds the same 47-character fixed-width message: 2 + 8 + 10 + 10 + 10 + 7. The
				// later three fields carry over values unpacked by the previous iteration.
				inputvalue = inputvalue + Command 
										+ LastName
										+ FirstName   
										+ Extension   
										+ ZipCode; 						  	  
				//IVTNO input parameter																				
				dbstmt1.setString(1,inputvalue);
				//IVTNO output parameter   
				dbstmt1.registerOutParameter(2,Types.VARCHAR);
				//IVTNO output parameter
				dbstmt1.registerOutParameter(3,Types.INTEGER);
			} 
			catch (SQLException ex) 
			{
				System.out.println("Error binding parameters " + ex.toString());
				// Binding, execute and retrieve failures break out to close the statement and
				// connection, unlike the exit(1) used elsewhere.
				break;
			}
		/* **************      
		*  Execute IVTNO Stored Procedure  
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
		/* ***************
		*  Retrieve IVTNO output parameters and store in variables
		* ***************  */
			try 
			{
				// Reads the message and the status at indexes 2 and 3, where they were registered.
				outputvalue       = dbstmt1.getString (2);
				ProcessingStatus  = dbstmt1.getInt(3);    
			}  	 	
			catch (SQLException ex) 
			{
        		 System.out.println ("Error retrieving output parameters " + ex.toString());
        		break;
			}			
		/* ***************
		*  Handle IVTNO return
		* ***************  */
			if (ProcessingStatus != 3) 
			{
				//processing status is good
				//retrieve buffer parameter unpack it
				int offset;
				offset = 0;        		   
				// The success layout totals 89 characters (40 + 8 + 10 + 10 + 10 + 7 + 4). A
				// shorter string throws an unchecked StringIndexOutOfBoundsException that nothing
				// catches.
				UserData       = outputvalue.substring(offset,offset + 40);
				offset         = offset + 40;
				Command        = outputvalue.substring(offset,offset + 8);
				offset         = offset + 8;
				LastName       = outputvalue.substring(offset,offset + 10);
				offset         = offset + 10;
				FirstName      = outputvalue.substring(offset,offset + 10);
				offset         = offset + 10;               
				Extension      = outputvalue.substring(offset,offset + 10);
				offset         = offset + 10;
				ZipCode        = outputvalue.substring(offset,offset + 7);
				offset         = offset + 7; 
				Segment        = outputvalue.substring(offset,offset + 4);
				if (loops == 1)
				{ 									
					System.out.println("Processing Status is " + ProcessingStatus);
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
				*  Clear Parameters for Loop
				* ***************  */
				try 
				{
					// Clearing parameters drops the output registrations, which is why they are
					// registered again at the top of every pass.
					dbstmt1.clearParameters();
				} 
				catch (SQLException ex) 
				{
					System.out.println("Error clearing parameters " + ex.toString());
					System.exit(1);
				}
				j = j + 1;
			}
			else
			{
				//processing status is bad (APPC/MVS error)
				//retrieve buffer parameter unpack it
			  	String ReturnCode     = "";       //Proc Buffer
			  	String ServiceName    = "";       //Proc Buffer
			  	String ReasonCode     = "";       //Proc Buffer
			   	String ErrorReturn    = "";       //Proc Buffer
			   	String ErrorReason    = "";       //Proc Buffer
			  	String ErrorData       = "";       //Proc Buffer
			    
			   	int offset         = 0;
				// The error layout is five 8-character fields, then text from offset 40 to the
				// end.
				ReturnCode         = outputvalue.substring(offset,offset + 8);
				offset             = offset + 8;
				ServiceName        = outputvalue.substring(offset,offset + 8);
				offset             = offset + 8;
				ReasonCode         = outputvalue.substring(offset,offset + 8);
				offset             = offset + 8;  
				ErrorReturn        = outputvalue.substring(offset,offset + 8);
				offset             = offset + 8;  
				ErrorReason        = outputvalue.substring(offset,offset + 8);
				offset             = offset + 8;  
				ErrorData           = outputvalue.substring(offset);

				System.out.println("APPC/MVS Error Reported");
				System.out.println("\tReturn Code\t"  + ReturnCode);
				System.out.println("\tServiceName\t"  + ServiceName);
				System.out.println("\tReason Code\t"  + ReasonCode);
				System.out.println("\tError Return Code " + ErrorReturn);
				System.out.println("\tError Reason Code " + ErrorReason);
				System.out.println("\tMessage Text\t"    + ErrorData);
				// An APPC/MVS error ends the loop without advancing j, and the statement and
				// connection are then closed.
				break;   
			}
		}			
				
		/* ************************************************ 
		*  Close the Statement 
		* ************************************************ */ 

		try 
		{
			dbstmt1.close();
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error closing statement " + ex.toString());
			System.exit(1);
		}		
    
		/* ************************************************ 
		*   Disconnect 
		************************************************* */   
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
