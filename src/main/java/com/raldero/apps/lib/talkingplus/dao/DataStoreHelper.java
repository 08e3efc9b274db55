/*
 * Stores a blocklist of phone numbers and text tags in a local SQLite database, saves app settings
 * in private shared preferences, and reads candidate numbers from the device's SMS inbox, call log
 * or contacts. Each database method gets a connection from one open helper, runs a single
 * statement or query, and closes the database in a finally block, so no connection stays open
 * between calls. Numbers pass through Util.removeSpecialChars when inserted and when checked. Tags
 * are lowercased on insert, and incoming text is lowercased before matching, so both sides compare
 * in the same form. Database and provider errors are caught and dropped, so callers get -1, false,
 * nothing, or a partial list.
 */
package com.raldero.apps.lib.talkingplus.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.raldero.apps.lib.talkingplus.model.Contact;
import com.raldero.apps.lib.talkingplus.model.Settings;
import com.raldero.apps.lib.talkingplus.util.Constants;
import com.raldero.apps.lib.talkingplus.util.LogUtil;
import com.raldero.apps.lib.talkingplus.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * An instance owns one open helper bound to the context passed in. The settings methods are static
 * and need no instance.
 */
public class DataStoreHelper
{
	    private static final String DATABASE_NAME = "talkingplus_client.db";
	    /**
	     * Raising this number makes onUpgrade drop both tables and recreate them, which erases
	     * every saved blocked number and tag.
	     */
	    private static final int DATABASE_VERSION = 1;
	    private static String BLOCK_CONTACTS_TABLE = "block_contact_table";
	    private static String BLOCK_TEXT_TABLE = "block_text_table";
		private static final String LOG_TAG 		   = "DataStoreHelper";
	    
	    /**
	     * Stored by the constructor. getPhoneContacts takes its own context parameter, which
	     * shadows this field inside that method.
	     */
	    Context context=null;
	    
	    /*Constants*/
	    public static final String CONTACT_NAME="CONTACT_NAME";
		public static final String CONTACT_TYPE="CONTACT_TYPE";
		public static final String CONTACT_NUMBER="CONTACT_NUMBER";
	    /**
	     * The order matters: getSavedContacts and isContactBlocked read columns by index, so
	     * number is 0, name is 1 and type is 2.
	     */
	    public static final String[] BLOCK_CONTACTS_TABLE_COLUMNS = {CONTACT_NUMBER,CONTACT_NAME,CONTACT_TYPE};
	    public static final String TEXT_TAG="TEXT_TAG";
	    public static final String[] BLOCK_TEXT_TABLE_COLUMNS = {TEXT_TAG};
	    
	    /*Scripts*/
	    private static final String CREATE_TABLE_BLOCK_CONTACTS = 
			"CREATE TABLE  "+BLOCK_CONTACTS_TABLE+" ( "+CONTACT_NUMBER+" TEXT, "+CONTACT_NAME+" TEXT , "+
			CONTACT_TYPE+" TEXT)" ;
	    
	    /**
	     * The three placeholders are bound in column order by insertBlockNumber.
	     */
	    private static final String INSERT_TABLE_BLOCK_CONTACTS= 
	    	"INSERT into "+BLOCK_CONTACTS_TABLE+" ("+CONTACT_NUMBER+","+CONTACT_NAME+","+CONTACT_TYPE+") values (?,?,?)";
	    
	    /**
	     * Removes every row whose number equals the bound value, including duplicate rows.
	     */
	    private static final String DELETE_TABLE_BLOCK_CONTACTS= 
	    	"DELETE from "+BLOCK_CONTACTS_TABLE+" WHERE "+CONTACT_NUMBER+"=?";
	    
	     
	    private static final String CREATE_TABLE_BLOCK_TEXT = 
			"CREATE TABLE  "+BLOCK_TEXT_TABLE+" ( "+TEXT_TAG+" TEXT)" ;
		    
		private static final String INSERT_TABLE_BLOCK_TEXT= 
			"INSERT into "+BLOCK_TEXT_TABLE+" ("+TEXT_TAG+") values (?)";
		    
		/**
		 * Uses plain equality, so the bound tag must match the stored lowercase form exactly.
		 */
		private static final String DELETE_TABLE_BLOCK_TEXT= 
			"DELETE from "+BLOCK_TEXT_TABLE+" WHERE "+TEXT_TAG+"=?";
	    
	    
	    
	    /**
	     * Built in the constructor. The database file is opened, and created on first use, only
	     * when getWritableDatabase or getReadableDatabase is called.
	     */
	    private SQLiteOpenHelper dbHelper;

	    //constructor
	    public DataStoreHelper(Context context) {
	       this.context=context;
	       this.dbHelper = new DBClientOpenHelper(context);
	    }

	    private static class DBClientOpenHelper extends SQLiteOpenHelper {
	        public DBClientOpenHelper(Context context) {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        }
	        @Override
	        public void onCreate(SQLiteDatabase db) {
	         // Runs only when the database file does not exist yet, and creates both tables.
	         db.execSQL(CREATE_TABLE_BLOCK_CONTACTS);
	         db.execSQL(CREATE_TABLE_BLOCK_TEXT);
	        }
	          
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            // All stored rows are discarded on any version change; no data is migrated.
	            db.execSQL("DROP TABLE IF EXISTS "+BLOCK_CONTACTS_TABLE);
	            db.execSQL("DROP TABLE IF EXISTS "+BLOCK_TEXT_TABLE);
	            onCreate(db);
	        }
	    }
	    
	    /**
	     * Writes every Settings field under its key in one editor. The keys must match those read
	     * in getSettings, or a saved value is never read back.
	     */
	    public static void setSettings(Context cont,Settings set)
		{
			SharedPreferences prefs=cont.getSharedPreferences(Constants.SHARED_PREFERENCES,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=prefs.edit();
			editor.putFloat(Constants.SPEECH_RATE,set.getSpeechRate());
			editor.putFloat(Constants.SPEECH_PITCH,set.getSpeechPitch());
			editor.putString(Constants.LANGUAGE_SELECTION,set.getLanguage());
			editor.putString(Constants.FROM_TIME_STRING,set.getFromTime());
			editor.putString(Constants.TO_TIME_STRING,set.getToTime());
			editor.putBoolean(Constants.SMS_PROCESSING_DEACTIVATE,set.isSmsProcessingDeactivate());
			editor.putBoolean(Constants.SMS_DO_NOT_READ_LOUD,set.isSmsDoNotReadLoud());
			editor.putBoolean(Constants.READ_CONTACT_NAME_ONLY,set.isSmsReadContactNameOnly());
			editor.putBoolean(Constants.DO_NOT_DISTURB_BETWEEN,set.isDoNotDisturbBetween());
			editor.putString(Constants.UNIQUE_KEY,set.getUniqueKey());
			// This literal key must stay identical to the one read in getSettings.
			editor.putBoolean("EULA_KEY_TALKINGPLUS",set.isEul());
			editor.putBoolean(Constants.GLOBAL_PROCESSING_DEACTIVATE,set.isGlobalProcessingDeactivate());
			editor.putBoolean(Constants.CALLERID_PROCESSING_DEACTIVATE,set.isCallerIDProcessingDeactivate());
			editor.putInt(Constants.SMS_REPEAT_COUNT,set.getSmsRepeatCount());
			editor.putInt(Constants.CALLER_ID_REPEAT_COUNT,set.getCallerIDRepeatCount());
			editor.putBoolean(Constants.CALLERID_READ_KNOWN_CONTACTS_ONLY,set.isCallerIDReadOnlyKnownContacts());
			editor.putBoolean(Constants.I_LIKE_ADS,set.isILikeAds());
			editor.putLong(Constants.LAST_POPUP_AD_DISPLAY_TIME,set.getLastPopUpAdDisplayTime());
			editor.putInt(Constants.AD_DISPLAY_COUNT,set.getAdDisplayCount());
			LogUtil.debug(LOG_TAG, "\n Saving Settings:"+set.toString());
			// commit writes to disk synchronously on the calling thread; its boolean result is
			// ignored.
			editor.commit();
		}
		/**
		 * Each default comes from a freshly built Settings, so any key never saved keeps the
		 * Settings class's own initial value.
		 */
		public static Settings getSettings(Context cont)
		{
			SharedPreferences settings = cont.getSharedPreferences(Constants.SHARED_PREFERENCES,Context.MODE_PRIVATE);
			Settings set=new Settings();
			set.setSpeechRate(settings.getFloat(Constants.SPEECH_RATE,set.getSpeechRate()));
			set.setSpeechPitch(settings.getFloat(Constants.SPEECH_PITCH,set.getSpeechPitch()));
			set.setLanguage(settings.getString(Constants.LANGUAGE_SELECTION,set.getLanguage()));
			set.setFromTime(settings.getString(Constants.FROM_TIME_STRING,set.getFromTime()));
			set.setToTime(settings.getString(Constants.TO_TIME_STRING,set.getToTime()));
			set.setSmsProcessingDeactivate(settings.getBoolean(Constants.SMS_PROCESSING_DEACTIVATE,set.isSmsProcessingDeactivate()));
			set.setSmsDoNotReadLoud(settings.getBoolean(Constants.SMS_DO_NOT_READ_LOUD,set.isSmsDoNotReadLoud()));
			set.setSmsReadContactNameOnly(settings.getBoolean(Constants.READ_CONTACT_NAME_ONLY,set.isSmsReadContactNameOnly()));
			set.setDoNotDisturbBetween(settings.getBoolean(Constants.DO_NOT_DISTURB_BETWEEN,set.isDoNotDisturbBetween()));
			// The default argument is evaluated on every call, so a new UUID is generated even
			// when a key is stored. Until setSettings saves one, each call returns a different
			// key.
			set.setUniqueKey(settings.getString(Constants.UNIQUE_KEY,generateUniqueKey()));
			set.setEul(settings.getBoolean("EULA_KEY_TALKINGPLUS",set.isEul()));
			set.setCallerIDProcessingDeactivate(settings.getBoolean(Constants.CALLERID_PROCESSING_DEACTIVATE,set.isCallerIDProcessingDeactivate()));
			set.setGlobalProcessingDeactivate(settings.getBoolean(Constants.GLOBAL_PROCESSING_DEACTIVATE,set.isGlobalProcessingDeactivate()));
			set.setSmsRepeatCount(settings.getInt(Constants.SMS_REPEAT_COUNT,set.getSmsRepeatCount()));
			set.setCallerIDRepeatCount(settings.getInt(Constants.CALLER_ID_REPEAT_COUNT,set.getCallerIDRepeatCount()));
			set.setCallerIDReadOnlyKnownContacts(settings.getBoolean(Constants.CALLERID_READ_KNOWN_CONTACTS_ONLY,set.isCallerIDReadOnlyKnownContacts()));
			set.setILikeAds(settings.getBoolean(Constants.I_LIKE_ADS,set.isILikeAds()));
			set.setLastPopUpAdDisplayTime(settings.getLong(Constants.LAST_POPUP_AD_DISPLAY_TIME,set.getLastPopUpAdDisplayTime()));
			set.setAdDisplayCount(settings.getInt(Constants.AD_DISPLAY_COUNT,set.getAdDisplayCount()));

			LogUtil.debug(LOG_TAG, "\n Reading Settings:"+set.toString());
			return set;
			
		}
		/**
		 * Returns a random version-4 UUID in its 36-character hyphenated text form.
		 */
		private static String generateUniqueKey() {
			UUID uuid = UUID.randomUUID();
			return uuid.toString();
		}

	    
	    
	    /**
	     * Returns the new row id from executeInsert, or -1 if compiling, binding or inserting
	     * throws.
	     */
	    public long insertBlockNumber(Contact contact)
	    {
	    	long response=-1;
	    	
	    	SQLiteDatabase db=dbHelper.getWritableDatabase();
	    	try
	    	{
	    		SQLiteStatement stmt=db.compileStatement(INSERT_TABLE_BLOCK_CONTACTS);
	    		stmt.bindString(1,Util.removeSpecialChars( contact.getNumber()));
	    		// bindString does not accept null, so a missing name or type is stored as an empty
	    		// string.
	    		stmt.bindString(2,contact.getName()==null?"":contact.getName());
	    		stmt.bindString(3,contact.getType()==null?"":contact.getType());
	    		response=stmt.executeInsert();
	    	}
	    	catch(Exception e)
	    	{
	    		response=-1;
	    	}
	    	finally
	    	{
	    		// The database is closed after every call, so the next call reopens it through the
	    		// helper.
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    	return response;
	    }
	    
	    /**
	     * A null or all-whitespace tag returns -1 without opening the database. Otherwise the tag
	     * is lowercased but not trimmed; for example, "Promo " is stored as "promo " with its
	     * trailing space.
	     */
	    public long insertBlockText(String tag)
	    {
	    	long response=-1;
	    	if(tag==null || tag.trim().length() == 0)
	    	{
	    		return response;
	    	}
	    	else
	    	{
	    		// Lowercasing here matches isTagBlocked, which lowercases the incoming text before
	    		// comparing.
	    		tag = tag.toLowerCase();
	    	}
	    	
	    	SQLiteDatabase db=dbHelper.getWritableDatabase();
	    	try
	    	{
	    		SQLiteStatement stmt=db.compileStatement(INSERT_TABLE_BLOCK_TEXT);
	    		stmt.bindString(1,tag);
	    		response=stmt.executeInsert();
	    	}
	    	catch(Exception e)
	    	{
	    		response=-1;
	    	}
	    	finally
	    	{
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    	return response;
	    }
	    
	   
	    
	    /**
	     * Binds the number exactly as given, so the caller must pass the form stored by
	     * insertBlockNumber (after removeSpecialChars) for any row to match. Failures are
	     * swallowed and nothing is returned.
	     */
	    public void deleteBlockNumber(String number)
	    {
	    	SQLiteDatabase db=dbHelper.getWritableDatabase();
	    	try
	    	{
	    		SQLiteStatement stmt=db.compileStatement(DELETE_TABLE_BLOCK_CONTACTS);
	    		stmt.bindString(1,number);
	    		stmt.execute();
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
	    	finally
	    	{
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    }
	    /**
	     * Binds the tag as given. Because stored tags are lowercase, a mixed-case argument matches
	     * no row. Errors are swallowed.
	     */
	    public void deleteBlockText(String tag)
	    {
	    	SQLiteDatabase db=dbHelper.getWritableDatabase();
	    	try
	    	{
	    		SQLiteStatement stmt=db.compileStatement(DELETE_TABLE_BLOCK_TEXT);
	    		stmt.bindString(1,tag);
	    		stmt.execute();
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
	    	finally
	    	{
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    }
	    
	    /**
	     * Returns a raw list of Contact objects in table order, with a null name or type turned
	     * into an empty string. If anything throws, the list holds only the rows read before the
	     * error.
	     */
	    public List getSavedContacts()
	    {
	    	List aBlockedContacts = new ArrayList();
	    	SQLiteDatabase db=null; 
	    	try
	    	{
	    		// Opening happens inside the try, so a failure to open the database yields an
	    		// empty list instead of an exception.
	    		db=dbHelper.getReadableDatabase();
	    		Cursor cur=db.query(BLOCK_CONTACTS_TABLE,BLOCK_CONTACTS_TABLE_COLUMNS,null,null,null,null,null);
		    	while(cur.moveToNext()){
		    		Contact contact=new Contact();
		    		contact.setNumber(cur.getString(0));
		    		contact.setName(cur.getString(1)==null?"":cur.getString(1));
		    		contact.setType(cur.getString(2)==null?"":cur.getString(2));
		    		aBlockedContacts.add(contact);
		    	}

	    		if (cur != null && !cur.isClosed()){
	    		        cur.close();                     // close the cursor
	    		}
	    		
	    		
	    	}catch(Throwable t)
	    	{
	    		//do nothing
	    	}
	    	finally
	    	{
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    	return aBlockedContacts;
	    }
	    
	    /**
	     * Returns false for null. Otherwise the number is normalized the same way as on insert,
	     * and the method returns true on the first row whose number is equal.
	     */
	    public boolean isContactBlocked(String num)
	    {
	    	boolean ok=false;
	    	if(num==null)
	    	{
	    		return false;
	    	}
	    	String processedNum=null;
	    	LogUtil.debug(LOG_TAG, "\n isContactBlocked:"+num);
	    	processedNum=Util.removeSpecialChars(num);
	    	LogUtil.debug(LOG_TAG, "\nAfter remove special chars :"+processedNum);


	    	SQLiteDatabase db=null; 
	    	try
	    	{
	    		db=dbHelper.getReadableDatabase();
	    		// The WHERE clause already filters on equality. The loop re-checks the value and
	    		// stops at the first match.
	    		Cursor cur=db.query(BLOCK_CONTACTS_TABLE,BLOCK_CONTACTS_TABLE_COLUMNS,
	    				BLOCK_CONTACTS_TABLE_COLUMNS[0]+"=?",new String[]{processedNum},null,null,null);
		    	while(cur.moveToNext()){
		    		String numDb=cur.getString(0);
		    		LogUtil.debug(LOG_TAG, "\n Num:"+numDb);
		    		if(processedNum!=null && processedNum.equals(numDb))
		    		{
		    			ok=true;
		    			break;
		    		}
		    	}

	    		if (cur != null && !cur.isClosed()){
	    		        cur.close();                     // close the cursor
	    		}
	    		
	    		
	    	}catch(Throwable t)
	    	{
	    		//do nothing
	    	}
	    	finally
	    	{
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    	return ok;
	    }
	    
	    /**
	     * Wraps each stored tag in a Contact with only its tag set, in table order. An error
	     * leaves the rows read so far.
	     */
	    public List getSavedTags()
	    {
	    	List aBlockedContacts = new ArrayList();
	    	SQLiteDatabase db=dbHelper.getReadableDatabase();
	    	try
	    	{
	    		Cursor cur=db.query(BLOCK_TEXT_TABLE,BLOCK_TEXT_TABLE_COLUMNS,null,null,null,null,null);
		    	while(cur.moveToNext()){
		    		Contact contact=new Contact();
		    		contact.setTag(cur.getString(0));
		    		aBlockedContacts.add(contact);
		    	}
	    		
	    		if (cur != null && !cur.isClosed()){
	    		        cur.close();                     // close the cursor
	    		}
	    		
	    	}catch(Throwable t)
	    	{
	    		//do nothing
	    	}
	    	finally
	    	{
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    	return aBlockedContacts;
	    }
	    /**
	     * Lowercases the text, then returns true if any stored tag appears with a single space on
	     * each side, or if the whole text equals the tag. For example, the tag "promo" matches
	     * "get promo now". It does not match "promo now" or "buy promo", because the tag there
	     * lacks a space on one side and the text is not the tag alone.
	     */
	    public boolean isTagBlocked(String smsText)
	    {
	    	boolean ok=false;
	    	smsText = smsText.toLowerCase();
	    	LogUtil.debug(LOG_TAG, "\n isTagBlocked:"+smsText);


	    	SQLiteDatabase db=null; 
	    	try
	    	{
	    		db=dbHelper.getReadableDatabase();
	    		Cursor cur=db.query(BLOCK_TEXT_TABLE,BLOCK_TEXT_TABLE_COLUMNS,null,null,null,null,null);
		    	while(cur.moveToNext()){
		    		String tag=cur.getString(0);
		    		LogUtil.debug(LOG_TAG, "\n Tag:"+tag);
		    		// Already lowercased above, so this is non-null whenever the loop runs.
		    		if(smsText!=null )
		    		{
		    			if(smsText.contains(" "+tag+" ")){
		    				ok=true;
		    				break;
		    			}
		    			else if (smsText.equalsIgnoreCase(tag)){
		    				ok=true;
		    				break;
		    			}
		    		}
		    	}
	    		
	    		if (cur != null && !cur.isClosed()){
	    		        cur.close();                     // close the cursor
	    		}
	    		
	    	}catch(Throwable t)
	    	{
	    		//do nothing
	    	}
	    	finally
	    	{
	    		if(db!=null && db.isOpen())
	    			db.close();
	    	}
	    	return ok;
	    }

	    /**
	     * Chooses the data source by comparing the tab against three constants. A null or unknown
	     * tab returns an empty list. Each branch skips repeated numbers, and any throwable stops
	     * that branch and keeps the contacts gathered so far.
	     */
	    public List getPhoneContacts(String currentSelectionTab,Context context)
	    {
	    	List contacts=new ArrayList();
	    	if(currentSelectionTab==null)
	    	{
	    		return contacts;
	    	}
	    	
	    	if (currentSelectionTab.equals(Constants.TAB_CONTACTS_SMS))
	    	{
	    		// Holds numbers already added. Rows arrive newest first, so each number keeps its
	    		// most recent occurrence and later repeats are skipped. List.contains is a linear
	    		// scan, so the cost grows with the square of the row count.
	    		List uniqueNums=new ArrayList();
	    		try {
	    		// Queries the SMS inbox content URI, newest first. The person column is read but
	    		// not used; the name comes from Util.getContactName instead.
	    		Uri SMS_INBOX = Uri.parse("content://sms");
				    Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(SMS_INBOX,"inbox"),
				            new String[] { "thread_id", "address", "person", "date"}, null, null, "date DESC");
				     while(cursor.moveToNext() ){
				        String name = cursor.getString(cursor.getColumnIndex("person"));
				        String phone = cursor.getString(cursor.getColumnIndex("address"));
				        // Duplicate checks compare the address after parseSMSAddress, not the raw
				        // address.
				        phone = Util.parseSMSAddress(phone);
				        Contact contact=new Contact();
				        if(!uniqueNums.contains(phone))
				        {
				        	uniqueNums.add(phone);
				        }
				        else
				        {
				        	continue;
				        }
				        String contactName = Util.getContactName(phone,context);
				        // If no name is found, the Contact keeps its default name and only the
				        // number is set.
				        if(contactName!=null)
				        	contact.setName(contactName);
				        contact.setNumber(phone);
				        contacts.add(contact);
				     }
		    		if (cursor != null && !cursor.isClosed()){
		    		        cursor.close();                 
		    				}
					
				  } catch (Throwable e) {
				       //do nothing
				  }
			}
	    	else if (currentSelectionTab.equals(Constants.TAB_CONTACTS_CALL_LOGS))
	    	{
	    		
	    		List uniqueNums=new ArrayList();
	    		try {
				  // Queries every call log column, newest first. The name and numbertype values
				  // come from those call log rows, not from the contacts provider.
				  Cursor cursor = context.getContentResolver().query(
						  											CallLog.Calls.CONTENT_URI, null, null,
						  											null, CallLog.Calls.DATE + " DESC");
				  							
				     while(cursor.moveToNext() ){
				        String phone = cursor.getString(cursor.getColumnIndex("number"));
				        // As in the SMS branch, duplicates are detected on the parsed number.
				        phone = Util.parseSMSAddress(phone);
				        if(!uniqueNums.contains(phone))
				        {
					        uniqueNums.add(phone);
				        }
				        else
				        {
				        	continue;
				        }
				        String name = cursor.getString(cursor.getColumnIndex("name"));
					    int type=cursor.getInt(cursor.getColumnIndex("numbertype"));
				        Contact contact=new Contact();
				        contact.setName(name);
				        contact.setNumber(phone);
				        // The integer phone type is turned into a Contact type value by
				        // Util.getContactType.
				        contact.setType(Util.getContactType(type));
				        contacts.add(contact);
				     }
		    		if (cursor != null && !cursor.isClosed()){
		    		        cursor.close();                     // close the cursor
		    				}
					
				  } catch (Throwable e) {
				        //do nothing
				  }
	    			
	    	}
	    	else if (currentSelectionTab.equals(Constants.TAB_CONTACTS_NAMES))
	    	{
	    		List uniqueNums=new ArrayList();
	    		try{
				  // Walks contacts sorted by display name. For each contact with a phone number, a
				  // second query fetches its phone rows by contact id.
				  Cursor cur = context.getContentResolver().query(
						  ContactsContract.Contacts.CONTENT_URI, null, null,null,
						  ContactsContract.Contacts.DISPLAY_NAME);
				  while(cur.moveToNext() ){
					  String cursorId=null;
					  String cursorhasPhoneNumber=null;
					  String cursorContactName=null;
					  	int cursorIdIndex=cur.getColumnIndex(ContactsContract.Contacts._ID);
					  	int cursorhasPhoneNumberIndex=cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
					  	int cursorContactNameIndex=cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
					  	cursorId = cur.getString(cursorIdIndex);
					    cursorhasPhoneNumber = cur.getString(cursorhasPhoneNumberIndex);
					    // HAS_PHONE_NUMBER is read as a string and parsed. A value of 0 or null
					    // skips the contact without querying phones.
					    if(cursorhasPhoneNumber!=null && Integer.parseInt(cursorhasPhoneNumber)>0 )
					    {
					        cursorContactName = cur.getString(cursorContactNameIndex);
					        Cursor pCur = context.getContentResolver().query(
					        		ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					                null, 
					                ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+cursorId, 
					                null, 
					                null);
					           while (pCur.moveToNext()) 
					           {
					        	    String name=cursorContactName;
					        	    String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					        	    // This branch compares the phone strings as stored, without
					        	    // parsing, so the same number written in two formats is added
					        	    // twice.
					        	    if(!uniqueNums.contains(phone))
					        	    {
						        	    uniqueNums.add(phone);
					        	    }
					        	    else
					        	    {
					        	    	continue;
					        	    }
								    int type=pCur.getInt(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
							        Contact contact=new Contact();
							        contact.setName(name);
							        contact.setNumber(phone);
							        contact.setType(Util.getContactType(type));
							        contacts.add(contact);
					           }
					           
					           if (pCur != null && !pCur.isClosed()){
								        pCur.close();                   
								  }
					    }
				     
			  }  
	    	 
	    	  if (cur != null && !cur.isClosed()){
				        cur.close();                    
				}
	    		
	    		}
			  catch(Throwable t)
			  {
				  //do nothing
			  }
	    	}
	    	// Rows read before any error are still returned, so a failure midway yields a partial
	    	// list.
	    	return contacts;
	    }
	    
	  
}
