package telsadex;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Utility class taking care of encapsulating and mapping 
 * the complexity of the midlet record stores.
 */
 
class SaveStore
{
	/**
	 * Source for new blank records, so an appended record may be at most 32 bytes.
	 */
	private final static byte[] blankRecord=new byte[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0, 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * Held open only within a single operation; closeStore sets it back to null.
	 */
	private static RecordStore store=null;
	/**
	 * Set only by init and never cleared.
	 */
	public static boolean needsReset=false;
	private static int[] lengths=null;

	/**
	 * Constructor
	 */
	 
	public SaveStore(int initSize)
	{
		try
		{
			init(initSize);
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Initializes the store
	 * flags a reset when fewer records than expected are present.
	 * @param entries the expected amount of records
	 * @throws RecordStoreException
	 */
	 
	private final static void init(int entries) throws RecordStoreException
	{
		try
		{
			if (store==null)
			{
				openStore();			
			}
			
			// Record ids start at 1 and are assigned in append order, so a store with fewer
			// records than expected is treated as needing a full reset.
			if(store.getNumRecords()<entries)
			{
				needsReset=true;
			}
			closeStore();
		}
		catch(RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens the record store
	 */
	 
	private static void openStore()
	{
		if(store==null)
		{
			try
			{
				store=RecordStore.openRecordStore("regPG",true);
			}
		
			catch(RecordStoreFullException e)
			{
				e.printStackTrace();
			}
		
			catch(RecordStoreNotFoundException e)
			{
				e.printStackTrace();
			}
		
			catch(RecordStoreException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes the record store
	 */
	 
	private static void closeStore()
	{
		if(store!=null)
		{
			try
			{	
				store.closeRecordStore();
			}
			
			catch(RecordStoreNotOpenException e)
			{
				e.printStackTrace();
			}
			catch(RecordStoreException e)
			{
				e.printStackTrace();
			}
			
			store=null;
		}
	}

	/**
	 * Adds a blank record to the store
	 * @param id the record kind; ids from 2 on get three bytes per entry
	 * @param length the length to assign to the record
	 */
	 
	public static void appendRecord(byte id, byte length)
	{
		if(store==null)
		{
			openStore();
		}

		try
		{
			// Ids below 2 get length bytes, others three bytes per entry to match saveInts. The
			// recordIds used at startup are all below 2.
			if(id<2)
				store.addRecord(blankRecord, 0, length);
			else
				store.addRecord(blankRecord, 0, 3*length);
		}

		catch(RecordStoreNotOpenException e){e.printStackTrace();}
		catch(RecordStoreFullException e){e.printStackTrace();}
		catch(RecordStoreException e){e.printStackTrace();}
		
		closeStore();
		store=null;
	}
	
	/**
	 * Saves an array of boolean flags to the store
	 * @param index the index of the record to save the flags to
	 * @param flags the array of on/off values to save
	 */
	 
	public static void saveFlags(byte index, boolean[] flags)
	{
		int length=flags.length;
		byte[] flagBytes=new byte[length];
		
		for(int n=0; n<length; ++n)
		{
			// One byte per flag. loadFlags reads only 1 as true.
			if(flags[n])
				flagBytes[n]=1;
			else
				flagBytes[n]=0;
		}
		try
		{
			openStore();
			// Replaces the whole record, so its size becomes flags.length.
			store.setRecord(index, flagBytes, 0, length);
			closeStore();
		}

		catch(RecordStoreNotOpenException e){e.printStackTrace();}
		catch(InvalidRecordIDException e){e.printStackTrace();}
		catch(RecordStoreFullException e){e.printStackTrace();}
		catch(RecordStoreException e){e.printStackTrace();}
	}
	 
	/**
	 * Saves an array of byte values to the store
	 * @param index the index of the record to save the data to
	 * @param data the array of data to save
	 */
	 
	public static void saveBytes(byte index, byte[] data)
	{
		int length=data.length;

		try 
		{
			openStore();
			store.setRecord(index, data, 0, length);
			closeStore();
		}

		catch(RecordStoreNotOpenException e){e.printStackTrace();}
		catch(InvalidRecordIDException e){e.printStackTrace();}
		catch(RecordStoreFullException e){e.printStackTrace();}
		catch(RecordStoreException e){e.printStackTrace();}
	}

	/**
	 * Saves an array of integer values to the store, three bytes per value
	 * @param index the index of the record to save the data to
	 * @param data the array of data to save
	 */
	 
	public static void saveInts(byte index, int[] data)
	{
		int length=data.length;
		lengths=new int[length];
		// Each value gets a three-byte slot holding its decimal text: 7 becomes '7',0,0, -5
		// becomes '-','5',0, and 1234 keeps only '1','2','3'.
		byte[] bData=new byte[3*length];
		byte[] bElem;

		for(int n=0; n<length; ++n)
		{
			bElem=intToBytes(data[n]);
			int count=0;

			for(int m=n*3; m<(n+1)*3; ++m)
			{
				// Reached only when the text is shorter than three bytes, so lengths[n] is 2 for
				// 42 but stays 0 for 123.
				if(count>=bElem.length)
				{
					System.out.println();
					lengths[n]=bElem.length;
					break;
				}

				System.out.print(",elem = "+bElem[count]);
				bData[m]=bElem[count++];
			}
		}

		try 
		{
			openStore();
			store.setRecord(index, bData, 0, bData.length);
			closeStore();
		}

		catch(RecordStoreNotOpenException e){e.printStackTrace();}
		catch(InvalidRecordIDException e){e.printStackTrace();}
		catch(RecordStoreFullException e){e.printStackTrace();}
		catch(RecordStoreException e){e.printStackTrace();}
	}

	/*
	 * Converts an integer value to the bytes of its decimal text
	 * @param value the integer value to convert
	 */
	 
	private static byte[] intToBytes(int value)
	{
		String str=Integer.toString(value);
		byte[] bytes=str.getBytes();
		return bytes;
	}

	/**
	 * Loads an array of saved boolean flags
	 * @param index the record index
	 * @param length the number of flags to load
	 */
	 
	public static boolean[] loadFlags(int index, int length)
	{
		boolean[] flags=new boolean[length];
		// If the record can't be read, the flags stay false.
		try
		{
			openStore();
			byte[] fBytes=store.getRecord(index);
			for(int n=0; n<length; ++n)
			{
				if(fBytes[n]==1)
				{
					flags[n]=true;
				}
				else
				{
					flags[n]=false;
				}
			}
			closeStore();
		}

		catch(RecordStoreNotOpenException e)
		{e.printStackTrace();}

		catch(InvalidRecordIDException e)
		{e.printStackTrace();}

		catch(RecordStoreException e)
		{e.printStackTrace();}

		return flags;
	}
	 
	/**
	 * Loads a saved record as raw bytes
	 * @param index the record index
	 */
	 
	
	public static byte[] loadBytes(int index, int length)
	{
		// The whole record is returned regardless of length, or null if it can't be read.
		byte[] save=null;

		try
		{
			openStore();
			save=store.getRecord(index);
			closeStore();
		}

		catch(RecordStoreNotOpenException e){e.printStackTrace();}
		catch(InvalidRecordIDException e){e.printStackTrace();}
		catch(RecordStoreException e){e.printStackTrace();}

		return save;
	}
}
