/*
 * Keeps playback progress per resource in table play_history of play_history.db. Callers insert
 * rows, look one up by resourceId, update its position and time, or list the four most recent.
 * Most methods open a handle and then call close(), which closes only the db field set by onCreate
 * or del. onUpgrade is empty, so the schema created by onCreate stays as it is.
 */
package com.valsarex.kanku.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsarex.kanku.entity.PlayHistory;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryDBHelper extends SQLiteOpenHelper
{
	
	/**
	 * A file of its own: SystemSetDBHelper's zq.db is created with its table alone.
	 */
	private static final String DB_NAME = "play_history.db" ;
	private static final String TBL_NAME = "play_history" ;
	private SQLiteDatabase db ;
	
	/**
	 * resourceId has no unique constraint, so several rows may share one value.
	 */
	private static final String CREATE_TBL = " create table  " + TBL_NAME + "(" +
			"_id integer primary key autoincrement," +
			"resourceId text," +
			"name text," +
			"position int," +
			"length int," +
			"createTime text)" ;
	
	public PlayHistoryDBHelper(Context context) 
	{
		super(context, DB_NAME, null, 2 );
	 
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		this.db = db ;
		db.execSQL(  CREATE_TBL ) ;

	}

	/**
	 * The ContentValues keys must match the column names in CREATE_TBL.
	 */
	public void insert(ContentValues values ) 
	{
		getWritableDatabase().insert( TBL_NAME, null, values)	    ;
		close() ;
	}
	
	
	/**
	 * Returns null when no row matches, and only the first matching row otherwise. Unlike
	 * queryTop4, this method does not copy length.
	 */
	public PlayHistory queryByResourceId( String resourceId)
	{
		SQLiteDatabase db = getReadableDatabase() ;
	 
		// String.valueOf turns a null resourceId into the literal "null", so it never searches for
		// a null value.
		Cursor cursor = db.rawQuery( "select * from " + TBL_NAME + " where resourceId=?" , new String[]{ String.valueOf( resourceId ) } )	;
	 
		PlayHistory playHistory = null	;
		if( cursor.moveToNext() )
		{
			playHistory = new PlayHistory()	;
			playHistory.setResourceId( cursor.getString( cursor.getColumnIndex( "resourceId" ) ) ) 	  ;
			playHistory.setName( cursor.getString( cursor.getColumnIndex( "name" ) ) ) 	  ;
			playHistory.setPosition( cursor.getInt( cursor.getColumnIndex( "position" ) ) ) 	  ;
			playHistory.setCreateTime( cursor.getString(  cursor.getColumnIndex( "createTime" ) ) ) 	  ;
		}
		
		cursor.close() ;
		close() ;
		
		return playHistory ;
	}
	
	
	/**
	 * Returns true whenever execSQL does not throw, even if no row matched; name and length are
	 * left unchanged. Returns false if an exception is thrown.
	 */
	public Boolean updatePlayHistory( PlayHistory playHistory)
	{
		SQLiteDatabase db = getWritableDatabase() ;
		String sql = "update " + TBL_NAME + " set " +
				"position=? ," +
				"createTime=? where resourceId=?" ;
		
		Boolean result = false ;
		try
		{
			db.execSQL( sql , new Object[]{playHistory.getPosition() ,playHistory.getCreateTime() , playHistory.getResourceId() } )	;
			// Runs only if execSQL succeeded; the exception path skips close().
			close() ;
			result = true ;
			
		}
		catch( Exception e )
		{
			result = false	;
		}
		
		return result ;
	}
	
	
	/**
	 * Keeps the writable handle in the db field, so the next close() call closes it.
	 */
	public void del( int id )
	{
		if( db == null || !db.isOpen() )
		{
			db = getWritableDatabase()	;
		}
		db.delete( TBL_NAME , "_id=?" , new String[]{ String.valueOf(id) } ) 	; 
	}
	
	
	@Override
	public void close() 
	{
		if( db != null )
		{
			db.close() ;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}

	
	/**
	 * createTime is text, so "desc" orders by string comparison. The result holds at most four
	 * rows, may be empty and is never null.
	 */
	public List<PlayHistory> queryTop4( )
	{
		SQLiteDatabase db = getReadableDatabase() ;
		Cursor cursor = db.rawQuery( "select * from " + TBL_NAME  + " order by createTime desc limit 4" , null )	;
	 
		List<PlayHistory> list = null	;
		if( cursor != null )
		{
			list = new ArrayList<PlayHistory>()	;
			while( cursor.moveToNext() )
			{
				PlayHistory playHistory = new PlayHistory()	;
				playHistory.setResourceId( cursor.getString( cursor.getColumnIndex( "resourceId" ) ) ) 	  ;
				playHistory.setName( cursor.getString( cursor.getColumnIndex( "name" ) ) ) 	  ;
				playHistory.setPosition( cursor.getInt( cursor.getColumnIndex( "position" ) ) ) 	  ;
				playHistory.setLength( cursor.getInt( cursor.getColumnIndex( "length" ) ) ) 	  ;
				playHistory.setCreateTime( cursor.getString(  cursor.getColumnIndex( "createTime" ) ) ) 	  ;
			
				list.add( playHistory ) ;
			}	
			cursor.close() ;
			close() ;
		}
		else
		{
			list = new ArrayList<PlayHistory>() ;
		}
		
		return list ;
		
	}
}
