/*
 * Wraps a SQLite database reached through DatabaseHelper with lookups and writes over the block,
 * contacts and block_log tables. createDatabase and then open prepare it. open stores a readable
 * handle in database, which isBlocked, isContact, getBlockLog and getIds all read, so those calls
 * need open to have run first. Each write method instead asks dbHelper for a writable handle at
 * call time. The query methods log SQL errors and return false or the list built so far rather
 * than throwing.
 */
package com.renlerel.calllock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class BlockDbAdapter {
	
	private final Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	
	public BlockDbAdapter(Context context) 
	{
		this.context = context;
		dbHelper = new DatabaseHelper(this.context);
		
	}
	
	public BlockDbAdapter createDatabase() throws SQLException 
	{
		try 
	    {
	    		dbHelper.createDatabase();	
	    	}
	    	catch (IOException mIOException) 
	    	{
	    		Log.e("DataAdapter", mIOException.toString()+  "  UnableToCreateDatabase");
	    		// The IOException is logged and rethrown as an Error, which an ordinary catch of
	    		// Exception does not stop.
	    		throw new Error("UnableToCreateDatabase");
	    	}
	    	return this;
	}
	
	public void removeBlock(String id)
	{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// The id is bound to the placeholder, so only the block_log row with exactly that id is
		// deleted, and an unknown id deletes nothing.
		db.delete("block_log","id= ?", new String[] {id});
	}
		
	public BlockDbAdapter open() throws SQLException 
	{
		try 
	    	{
	    		// Runs the helper's openDatabase, closes the helper, then takes a readable handle
	    		// from it; the handle kept in database comes from this last call.
	    		dbHelper.openDatabase();
	    		dbHelper.close();
	    		database = dbHelper.getReadableDatabase();
	    	}
	    	catch (SQLException mSQLException) 
	    	{
	    		Log.e("DataAdapter", "open >>"+ mSQLException.toString());
	    		throw mSQLException;
	    	}
	    	return this;
	}
	
	public void close()
	{
		dbHelper.close();
	}
	
	public boolean isBlocked(String id)
	{
		String Query;
		try{
			Query = "SELECT id FROM block where id=?";
			Log.d("","sql="+Query);
			// The id is bound rather than joined into the SQL text, so any characters in it are
			// matched literally.
			Cursor cursor = database.rawQuery(Query, new String[] {id});
			Log.d("","cursor size="+cursor.getCount());
				if(cursor != null)
				{
					// One matching row is enough for true, and the cursor is closed before either
					// return.
					if(cursor.moveToNext())
					{
						cursor.close();
						return true;
					}
					cursor.close();
				}
			
		    	}
		catch (SQLException mSQLException) 
		    	{
		    		// An SQL error is logged and the method falls through to false, the same
		    		// answer as no match.
		    		Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString());
		    					    	}
		return false;
	}
	/**
	 * Same check as isBlocked, made against the contacts table.
	 */
	public boolean isContact(String id)
	{
		String Query;
		try{
			Query = "SELECT id FROM contacts where id=?";
			Log.d("","sql="+Query);
			Cursor cursor = database.rawQuery(Query, new String[] {id});
			Log.d("","cursor size="+cursor.getCount());
				if(cursor != null)
				{
					if(cursor.moveToNext())
					{
						cursor.close();
						return true;
					}
					cursor.close();
				}
			
		    	}
		catch (SQLException mSQLException) 
		    	{
		    		Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString());
		    					    	}
		return false;
	}
	
	public ArrayList<BlockedContact> getBlockLog() 
	{
		ArrayList<BlockedContact> log=new ArrayList<BlockedContact>();
		String Query;
		try 
	    	{
			// Columns are read by position, so block_log's column order fixes the mapping: 0
			// id, 1 contact id, 2 name, 3 phone, 4 time.
			Query="SELECT * FROM block_log order by id asc";
				Log.d("","sql="+Query);
				Cursor cursor = database.rawQuery(Query, null);
				Log.d("","cursor size="+cursor.getCount());
					if(cursor != null)
					{
						while(cursor.moveToNext())
						{
							BlockedContact item=new BlockedContact();
							item.setId(cursor.getString(0));
							item.setContactId(cursor.getString(1));
							item.setName(cursor.getString(2));
							item.setPhone(cursor.getString(3));
							item.setTime(cursor.getString(4));
							log.add(item);
						}
						cursor.close();
					}
				
			    	}
			catch (SQLException mSQLException) 
			    	{
			    		Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString());
			    					    	}
	    	return log;
	}
	
	public void clearTable(String table)
	{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// A null where clause removes every row of the named table.
		db.delete(table,null, null);
	}
	
	public void insertContact(ContactItem contact,String table)
	{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		// Only id and phone are stored, so the contact's name and checked flag are not kept.
		contentValues.put("id", contact.getId());
		contentValues.put("phone",contact.getNumber());
		db.insert(table, null, contentValues);
	}
	
public ArrayList<String> getIds(String table) 
{
	ArrayList<String> log=new ArrayList<String>();
	String Query;
	try 
    	{
		// The table name is joined into the SQL text because SQLite placeholders can only stand
		// for values, not table names.
		Query="SELECT id FROM "+table;
			Log.d("","sql="+Query);
			Cursor cursor = database.rawQuery(Query, null);
			Log.d("","cursor size="+cursor.getCount());
				if(cursor != null)
				{
					while(cursor.moveToNext())
					{
						
						// There is no ORDER BY, so ids come back in whatever order SQLite returns
						// them.
						log.add(cursor.getString(0));
					}
					cursor.close();
				}
			
		    	}
		catch (SQLException mSQLException) 
		    	{
		    		Log.e("DataAdapter", "getTestData >>"+ mSQLException.toString());
		    					    	}
    	return log;
}
	
	public void insertBlockLog(BlockedContact contact)
	{
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		ContentValues contentValues=new ContentValues();
		// The contact id goes into column cid, which getBlockLog reads back as the second column.
		contentValues.put("cid", contact.getContactId());
		contentValues.put("phone", contact.getPhone());
		contentValues.put("name",contact.getName());
		contentValues.put("time",contact.getTime());
		db.insert("block_log", null, contentValues);
	}
}
