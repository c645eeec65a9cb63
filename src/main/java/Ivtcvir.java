import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

// The function of this program is to send a message to the IVTCV application,
//    	get the response from that program (IVTCV) and display it.
// This is accomplished by a conversation that is started and ended through the
//    	SYSCAC.IVTCV_RS_INTER stored procedure.
// This program requires a minimum of 1 parameter to run (Data Source Name, Userid, Password, # of Times).
//		The Userid and Password are passed as connection properties when more than one
//		parameter is given; the # of Times is only used when all 4 parameters are given.

// This example sends a DISPLAY command in the input message to the IVTCV program.
//		The response is read from the returned result set and holds the message, command,
//		name, extension, zip code and segment fields.  An END command is then sent to
//		end the conversation.

//1. The CALL is prepared once and the various string and number input parameters
//		are bound to this prepared statement on each loop.

//2. Multiple iterations of the program can be run consecutively as a performance test. 

//3. The CALL is executed returning the conversation id and a result set holding a processing
//		status and an output message.  If the status indicates success, the message is parsed
//		and displayed.  If the status is 3, the APPC/MVS error is displayed and the loop ends.

//4. Finally, the statement is closed and the connection is disconnected.

//This class just contains a main method
public class Ivtcvir
{
	/**
	 * Runs one start/end conversation pair per loop against SYSCAC.IVTCV_RS_INTER. args[0] is
	 * required; with two or three arguments args[1] and args[2] are both read, so exactly two
	 * arguments throws ArrayIndexOutOfBoundsException. Any failure after the driver loads exits
	 * with status 1.
	 */
	public static void main (String args[]) 
	{	 																		
	// *************
	//  Declare Connection, CallableStatement, Input and Output Variables 
	// *************
		Object				               DriverClass   = null;
                                            
		java.sql.Connection                dbconn1       = null;
		java.sql.CallableStatement         dbstmt1       = null;
		java.sql.ResultSet                 rs            = null; 
  
		java.lang.String                   Filler        = "  ";        //input message filler
                                                          
		java.lang.String                   Command       = "        ";  //IVTCV input,output parm field
		java.lang.String                   LastName      = "          ";  //IVTCV input,output parm field
		java.lang.String                   FirstName     = "          ";  //IVTCV input,output parm field
		java.lang.String                   Extension     = "          ";  //IVTCV input,output parm field
		java.lang.String                   ZipCode       = "       ";  //IVTCV input,output parm field
		java.lang.String                   UserData      = "                                        ";  //IVTCV  output 
		java.lang.String                   Segment       = "    ";  //IVTCV  output 
                                                            
		java.lang.String                   inputvalue    = "";                   //IVTCV_RS_INTER  input parm  
		java.lang.String                   conversationid= "";                   //IVTCV_RS_INTER  input parm,output parm
		java.lang.String                   outputvalue   = "";
		           
		int                                ConversationMode = 0;
		int                                ProcessingStatus = 0;

		int                   j         =  0;     //current loop iteration
		int                   loops     =  1;     //# loops to perform
                                            

	// ************
	// Test Harness
	// ************
		// Set Loop Count for Performance Test if provided
		if (args.length == 4) 
		{
			// Only read when exactly four arguments are given. A non-numeric value throws
			// NumberFormatException before the driver loads, and zero or a negative count skips
			// the loop entirely.
			loops = Integer.parseInt(args[3]);
		} 
  
												
	// *************
	//  Load Driver
	// *************
		try 
		{
			DriverClass=Class.forName("com.ibm.cac.jdbc.Driver");
			// Class.forName either returns a Class or throws, so this branch is not reached in
			// practice. A missing driver lands in the catch below, which returns without setting a
			// non-zero exit status.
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
			connProperties=null;
			// With only a data source name the properties stay null and the connection is made
			// without user or password.
			if (args.length>1) 
			{
				connProperties=new Properties();
				connProperties.put("user",args[1]);
				connProperties.put("password",args[2]);
			}
			// The data source name is appended directly to the jdbc:cac: prefix, so args[0] must
			// be the bare name with no prefix of its own.
			dbconn1=DriverManager.getConnection("jdbc:cac:"+args[0],connProperties);
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error Connecting " + ex.toString());
			System.exit(1);
		}
				   
	// ****************      
	// Define CALL Parms
	// ****************
		try 
		{
			// Prepared once and reused for both the start and the end call of every iteration,
			// which is why parameters are cleared after each execute.
			dbstmt1 = dbconn1.prepareCall("CALL SYSCAC.IVTCV_RS_INTER(?,?,?);");	
		} 
		catch (SQLException ex) 
		{
			System.out.println("Error preparing stored procedure " + ex.toString());
			System.exit(1);
		}

	
	/* **************      
	*  Call IVTCV_RS_INTER Stored Procedure   
	* ************** */  
		
		for (j=1; j<=loops; j++) 
		{    
	    	
	   	/* *****************************************      
		*  Bind CALL Parms    
		* ***************************************** */               	
			try 
			{  		
				//Conversation Mode:  Start a New Conversation
				inputvalue     = Filler;
				// Mode 1 starts a new conversation and mode 3, set later in the loop, ends it. The
				// conversation id returned by this call is what ties the END call to the same
				// conversation.
				ConversationMode = 1;
				Command        = "DISPLAY ";
				LastName       = "LAST1     ";
				// The padded fields build a fixed-width message: 2 filler + 8 command + 10 last
				// name + 10 first name + 10 extension + 7 zip = 47 characters. FirstName,
				// Extension and ZipCode still hold whatever the previous iteration unpacked, so
				// only the first pass sends all blanks.
				inputvalue = inputvalue + Command 
										+ LastName
										+ FirstName   
										+ Extension   
										+ ZipCode; 						  	  
					
				// Sixteen blanks go in for the start call. Parameter 3 is both bound and
				// registered as an output, so it acts as an in/out parameter.
				conversationid = "                ";
				
				dbstmt1.setInt(1,ConversationMode);
				dbstmt1.setString(2,inputvalue);
				// Registering parameter 3 as an output must happen on every loop, because
				// clearParameters at the end of each pass drops the registration.
				dbstmt1.registerOutParameter(3,Types.CHAR);
				dbstmt1.setString(3,conversationid);   
			} 
			catch (SQLException ex) 
			{
				System.out.println("Error binding parameters " + ex.toString());
				System.exit(1);
			}
	   	
	   	/* **************      
	    *  Execute IVTCV_RS_INTER Stored Procedure  
	    * **************  */  
			try 
			{
				dbstmt1.execute();
			} 
			catch (SQLException ex) 
			{
				System.out.println("Error executing stored procedure " + ex.toString());
				System.exit(1);
			}

		/* ***************
		 *  Retrieve Response
		 *     Display Response if only one loop is performed. 
		 *************** */
			try 
			{
				//retrieve conversation id
				conversationid   = dbstmt1.getString (3);  
					
				//retrieve result set
		        rs = dbstmt1.getResultSet(); 
		        
				// get the result 
				while (rs.next()) 
				{	            		   
    				//retrieve processing status from result set
					ProcessingStatus = rs.getInt(1);
		   	    	
					//retrieve output value from result set
					outputvalue = rs.getString(2);
		
					//unpack outputvalue parameter if there was no error
					if (ProcessingStatus != 3)
					{
						int offset;
						offset = 0;
						// The layout is 40 + 8 + 10 + 10 + 10 + 7 + 4 = 89 characters, and the
						// last substring needs at least offset 85 + 4. A shorter message throws
						// StringIndexOutOfBoundsException, which the SQLException handler does not
						// catch.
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
						
						// Field output is shown only for a single run; a multi-iteration
						// performance run prints just the iteration numbers.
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
					} 
					else 
					{
						/* ************  
						 * If APPC/MVS Error, Print Error on Console
						 ************ */        //Processing Status = 3                                      
						String ReturnCode     = "";
						String ServiceName    = "";
						String ReasonCode     = "";
						String ErrorReturn    = "";
						String ErrorReason    = "";
						String ErrorData       = "";
						    
						int offset;
						offset         = 0;
						// The error layout is five 8-character codes at offsets 0, 8, 16, 24 and
						// 32, followed by free text from offset 40 to the end. A message shorter
						// than 40 characters throws here.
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
						// This only leaves the while over result rows; the status check after the
						// catch is what ends the outer loop.
						break; 
					}
				}	
			}  
	  	 	catch (SQLException ex) 
    		{
			  	System.out.println("Error retrieving result set " + ex.toString());
    			System.exit(1);   
			}  
			// A status of 3 ends the whole run before the END command is sent, so the started
			// conversation is left open.
			if (ProcessingStatus == 3) 
			{
				break; 
			}
 
			try 
			{
				// The first result set is closed before the same statement is executed again for
				// the END call.
				rs.close();
			} 
			catch (SQLException ex) 
			{
				System.out.println("Error closing result set " + ex.toString());
				System.exit(1);
			}                                                                                 
			try 
			{
				dbstmt1.clearParameters();
			} 
			catch (SQLException ex) 
			{
				System.out.println("Error clearing parameters " + ex.toString());
				System.exit(1);
			}
                                                                                                            
		   /* ************************************************ 
			* Send END Command to End the Conversation 
			* ************************************************ */ 
	 
				//Conversation Mode:  End the Conversation 
			try 
			{
				// The END message is only 2 filler + 8 command = 10 characters; no name fields are
				// sent.
				ConversationMode       = 3;
				Command        = "END     ";
				inputvalue     = Filler;  
				inputvalue     = inputvalue + Command;

				dbstmt1.setInt(1,ConversationMode);
				dbstmt1.setString(2,inputvalue);
				dbstmt1.registerOutParameter(3,Types.CHAR);
				// The id echoed back here is whatever the start call returned, so the END applies
				// to the conversation this loop opened.
				dbstmt1.setString(3,conversationid);
			} 
			catch (SQLException ex) 
			{
	   			System.out.println("Error binding 'end' parameters " + ex.toString());
   				System.exit(1);
   			}
            //Execute End Conversation  
			try 
			{
				dbstmt1.execute();
			} 
			catch (SQLException ex) 
			{
				System.out.println("Error executing 'end' stored procedure " + ex.toString());
				System.exit(1);
			}

           /* ***************
			 *  Retrieve Response
			 *     Display Response if only one loop is performed. 
			 *************** */
				try 
				{
					// The END call's response uses the same success and error layouts as the start
					// call.
					rs = dbstmt1.getResultSet();
					while (rs.next()) 
					{	            		   
    				//retrieve processing status from result set
						ProcessingStatus = rs.getInt(1);
		   	    	
						//retrieve output value from result set
						outputvalue = rs.getString(2);
						
		            		if (ProcessingStatus != 3)
							{
								//unpack buffer parameter
								int offset;
								offset = 0;
								UserData       = outputvalue.substring(offset,offset+40);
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
									System.out.println("Processing Status is " + ProcessingStatus);
									System.out.println("Message:    <" + UserData + ">");
									System.out.println("Command:    <" + Command + ">");
									System.out.println("Last Name:  <" + LastName + ">");
									System.out.println("First Name: <" + FirstName + ">");
									System.out.println("Extension:  <" + Extension + ">");
									System.out.println("Zip Code:   <" + ZipCode + ">");
									System.out.println("Segment:    <" + Segment + ">");  
								}
							}
							else 
							{
								/* ************  
								 * If APPC/MVS Error, Print Error on Console
								 ************ */        //Processing Status = 3                                      
								String ReturnCode    = "";
								String ServiceName   = "";
								String ReasonCode    = "";
								String ErrorReturn   = "";
								String ErrorReason   = "";
								String ErrorData     = "";
								    
								int offset;
								offset         = 0;
								ReturnCode     = outputvalue.substring(offset,offset+ 8);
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
								break; 
							}
						}
				} 
				catch (SQLException ex) 
				{
					System.out.println("Error retrieving 'end' result set " + ex.toString());
					System.exit(1);
				}
				// An error on END also stops the loop, skipping the clearParameters and close
				// steps for the remaining iterations.
				if (ProcessingStatus == 3) 
				{
					break;  
				}
 
				try 
				{
					if (loops != 1)
					{
						// Progress indicator for a multi-iteration run; it prints only after both
						// calls of the iteration have succeeded.
						System.out.print(j + " ");
					}
					rs.close();
		    			}                                                             
		    	
				catch (SQLException ex) 
				{
					System.out.println("Error closing 'end' result set " + ex.toString());
					System.exit(1);
				}
				try 
				{
					dbstmt1.clearParameters();
				} 
				catch (SQLException ex) 
				{
					System.out.println("Error clearing 'end' parameters " + ex.toString());
					System.exit(1);
				}
			}           
	// ************
	//  Close Statement
	// ************
		try 
		{
			// This is reached after the loop ends normally or through a status 3 break, but not
			// after any exit(1).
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
