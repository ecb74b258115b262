package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BirthdayStore
{

	public static String savedName;
    public static RecordStore mainStore;
    
    public static RecordStore keysStore;

    // Writes the default name and last input as the first record
    private static void writeDefaults()
    {  

    	// The serial is made here, once, and record 1 keeps it as lastInput.
    	Layout.generateSerial();
		savedName = AppConstants.graphName;
		License.expired = !AppConstants.menuName.equals(savedName);
		
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream dout= new DataOutputStream(bo);
        try
        {
        	byte data []= null;
        	try
            {
        		dout.writeUTF(AppConstants.graphName);
        		dout.writeUTF(AppConstants.lastInput);
	            data = bo.toByteArray();
	            dout.close();
        	}
        	catch(IOException e)
            {
        		// Turning the stream failure into a RecordStoreException lets one handler close
        		// the store for both kinds of failure.
        		throw new RecordStoreException();//HACK: Use the same exception handler
            }
        	// On an empty store this becomes record 1, the id that readDefaults and saveName rely
        	// on.
        	mainStore.addRecord(data, 0, data.length);
		}
		catch(RecordStoreException e)
		{
			closeMainStore();
		}
    }
    
    private static void readDefaults()
    {
        try
        {
            // Open the record store in read-write mode. Create it if necessary.
            mainStore = RecordStore.openRecordStore(AxisBuilder.joinSymbols(), true);
            if(mainStore.getNumRecords() == 0)
            {
            	writeDefaults();
            }
            else
            {
	    		// Record 1 holds the name followed by the last input, in the order writeDefaults
	    		// writes them.
	    		byte data[]= mainStore.getRecord(1);
	    		if(data != null )
	    		{
	    			try
	    			{
	    				ByteArrayInputStream bi = new ByteArrayInputStream(data);
						DataInputStream din= new DataInputStream(bi);
						savedName = din.readUTF();
						License.expired = !AppConstants.menuName.equals(savedName);
						AppConstants.lastInput = din.readUTF();
						din.close();
					}
	    			catch(IOException e)
	    			{
	    				
	    			}

	    		}

        	}
        }
        catch(RecordStoreException e)
        {

        }
       
    }
    
   private static void closeMainStore()
    {
    	if(mainStore != null)
    	{

           // Close the record store
           try 
           {
               mainStore.closeRecordStore();
           } 
           catch (RecordStoreException ignore) {}
           mainStore = null;
       }
    }
    
   public static void saveName( String name )
   {
	   try
       {
   		byte[] data = null;
        try
        {
	   	ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    	DataOutputStream dout= new DataOutputStream(bo);
	    	dout.writeUTF(name);
	    	dout.writeUTF(AppConstants.lastInput);
	        data = bo.toByteArray();
	        dout.close();
        }
        catch(IOException e)
        {
        	throw new RecordStoreException();//HACK: Use the same exception handler
        }
        // With no open store, readDefaults opens it and creates record 1 if missing, so setRecord
        // has a target; it is closed again afterwards.
        if(mainStore == null)
        {
        	readDefaults();
        	mainStore.setRecord(1,data, 0, data.length);
        	closeMainStore();
        }
        else
        {
        	mainStore.setRecord(1,data, 0, data.length);
        }
       }
       catch(RecordStoreException e)
       {
       }
       // The name is kept in memory even when writing it to the store failed.
       savedName = name;
       License.expired = !AppConstants.menuName.equals(savedName);
   }
 
   public static String getSavedName()
   {
	   // Reopening each time makes the returned name reflect the store, then the store is closed
	   // so it is not left open.
	   readDefaults();
	   closeMainStore();
	   return savedName;
   }

    private static void writeKeyRecords()
    {
    	  // Create an in-memory byte array so that
        // a record can be created and inserted into
        // the record store.
        try
        {
	    	byte data []= null;
	    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
	    	DataOutputStream dout= new DataOutputStream(bo);
	    	// The entry list is rebuilt to match exactly what is written into the empty key store,
	    	// one record per pair.
	    	BirthdayData.entries = new Vector();
	    	for(int x=0;x<BirthdayData.defaultKeys.length;x++)
			{
	    		dout.writeInt(BirthdayData.actions[x]);
	    		dout.writeInt(BirthdayData.defaultKeys[x]);
	    		dout.flush();
	    		data = bo.toByteArray();
	    		keysStore.addRecord(data, 0, data.length);
	    		BirthdayData.entries.addElement(new BirthdayEntry(BirthdayData.actions[x],BirthdayData.defaultKeys[x]));
	    		// The buffer is reset so every record holds only its own two ints, eight bytes in
	    		// all.
	    		bo.reset();
	   	    }
	    	bo.close();
	    	dout.close();
	    }
	    catch(Exception e)
	    {
	    	System.out.println("Exception : " +e.getMessage());
	    }
    }

     // Opens the key store and deletes all of its records
     private static void clearKeyRecords()
     {
         try
         {
         	keysStore = RecordStore.openRecordStore("KeysDataN",true);
         	// Clean out the record store
  	        RecordEnumeration e = keysStore.enumerateRecords(null,null, false);
 	        while(e.hasNextElement()) 
 	        {
 	            int id = e.nextRecordId();
                        keysStore.deleteRecord(id);
                }
         }
         catch(Throwable e)
         {

         }
     }
     
     public static void resetKeyStore()
     {
     	clearKeyRecords();
     	// Because the store was just emptied, this rewrites it from the current in-memory entries.
     	openKeyStore();
     }
     
     // Called by the static resetKeyStore method
     private static void openKeyStore()
     {
         try
         {
         	// Open the record store in read-write mode. Create it if necessary.
             keysStore = RecordStore.openRecordStore("KeysDataN",true);
         	if(keysStore.getNumRecords() == 0)
         	{
         		writeKeyRecordsFromList();
         	}
         }
         catch(RecordStoreException e)
         {

         }
      }
    
     private static void writeKeyRecordsFromList()
     {
     	  // Create an in-memory byte array so that
         // a record can be created and inserted into
         // the record store.
         try
         {
 	    	byte data []= null;
 	    	ByteArrayOutputStream bo = new ByteArrayOutputStream();
 	    	DataOutputStream dout= new DataOutputStream(bo);
 	    	// Records are written in list order with the same two-int layout searchKeyRecords
 	    	// reads back.
 	    	for(int x=0;x<BirthdayData.entries.size();x++)
 			{
 	    		dout.writeInt(((BirthdayEntry)BirthdayData.entries.elementAt(x)).action);
 	    		dout.writeInt(((BirthdayEntry)BirthdayData.entries.elementAt(x)).keyCode);
 	    		dout.flush();
 	    		data = bo.toByteArray();
 	    		keysStore.addRecord(data, 0, data.length);
 	    		bo.reset();
 	   	    }
 	    	bo.close();
 	    	dout.close();
 	    }
 	    catch(Exception e)
 	    {
 	    	System.out.println("Exception : " +e.getMessage());
 	    }
     }
     
	 public static void loadKeyRecords()
	  {
	      try
	      {
	      	// Open the record store in read-write mode. Create it if necessary.
	          keysStore = RecordStore.openRecordStore("KeysDataN",true);
	      	if(keysStore.getNumRecords() == 0)
	      	{
	      		writeKeyRecords();
	      	}
	      	else
	      	{
	      		// Passing null filter and comparator loads every record in the store's own order,
	      		// which may differ from insertion order.
	      		searchKeyRecords(null, null);
	      	}
	      }
	      catch(RecordStoreException e)
	      {

	      }
	   }
	 
	  private static void searchKeyRecords(RecordFilter filter,RecordComparator comparator)
	  {
		   try 
           {    
	        // Get an enumeration of the records in 
	        // the database, don't ask for the records
	        // to be kept up to date.
	        RecordEnumeration en = keysStore.enumerateRecords(filter, comparator, false);
                // The list is replaced before reading, so a failure part way leaves only the
                // entries read so far.
                BirthdayData.entries = new Vector();    

	        // Iterate through the records and load each
                // one into the vector, as BirthdayEntry objects
	        while (en.hasNextElement())
	        {
                        // Get the record and create a byte
                        // input stream to read in 
                        // the primitive values that comprise
                        // a BirthdayEntry object.
                        byte[] data = en.nextRecord();
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
	                DataInputStream dis = new DataInputStream(bais);
	    	              
	                // All the dis.readXXX() methods must _exactly_ match
	                // the calls to dout.writeXXX within writeKeyRecords()
	                int action = dis.readInt();
	                int keyCode = dis.readInt();
	                BirthdayData.entries.addElement(new BirthdayEntry(action,keyCode));
	         }
           }
           catch (Exception e)
           {
                        System.out.print("Error in BirthdayDB.searchAndDisplayRecords -> ");
                        System.out.println("Exception : " +e.getMessage());
           }     	
	  }
     
}
