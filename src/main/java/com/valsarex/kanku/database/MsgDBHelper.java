/*
 * Stores messages in table play_mg of kanku.db and reads them back as Msg pages or as unread
 * counts per type. insert opens a writable handle and closes that same handle. The query methods
 * and setRead open a handle but close() only the db field, which onCreate and del assign.
 * onUpgrade does nothing, so the schema created by onCreate stays as it is.
 */
package com.valsarex.kanku.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsarex.kanku.entity.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDBHelper extends SQLiteOpenHelper
{
	
	private static final String DB_NAME = "kanku.db" ;
	private static final String TBL_NAME = "play_mg" ;
	/**
	 * Assigned only in onCreate and del. The no-argument close() acts on this field, not on
	 * handles opened elsewhere.
	 */
	private SQLiteDatabase db ;
	
	/**
	 * _time is a text column, so sorting on it compares strings rather than numbers.
	 */
	private static final String CREATE_TBL = " create table  " + TBL_NAME + "(" +
			"_id integer primary key autoincrement," +
			"_type int," +
			"_content text," +
			"_time text," +
			"_read int)" ;
	
	public MsgDBHelper(Context context) 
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
	 * _id is left out so SQLite assigns it by autoincrement.
	 */
	public void insert( Msg msg )
	{
		ContentValues values = new ContentValues()	  ;
		values.put( "_content" , msg.getContent() ) ;
		values.put( "_time" , msg.getCreateTime() ) ;
		values.put( "_read" , msg.getRead() ) ;
		values.put( "_type" , msg.getType() ) ;
		
		insert( values )	;
	}

	public void insert(ContentValues values ) 
	{
		SQLiteDatabase db = getWritableDatabase()	;
		db.insert( TBL_NAME, null, values)	    ;
		close( db ) ;
	}
	
	
	/**
	 * isRead -1 drops the read filter. pageNo is passed to SQLite's "limit offset,count", so it is
	 * a row offset, not a page index: pageNo 20 with pageSize 10 returns rows 21 to 30.
	 */
	public List<Msg> queryMsg( int type , int isRead , int pageNo , int pageSize ) 
	{
		SQLiteDatabase db = getReadableDatabase() ;
		StringBuilder sb = new StringBuilder( "select * from " + TBL_NAME + " where " ) ;
		// type and isRead are ints, so concatenating them puts only digits and signs into the SQL.
		sb.append( "_type=" ).append( type ) ;
		if( isRead != -1 )
		{
			sb.append( " and _read=" ).append( isRead ).append( " " ) ;	
		}
		sb.append( " order by _time desc " ) ;
		sb.append( "limit " ).append( pageNo ).append( "," ).append( pageSize ) ;
	 
		Cursor cursor = db.rawQuery( sb.toString() , null )	;
	 
		List<Msg> list = new ArrayList<Msg>()	;
		while( cursor.moveToNext() )
		{
			Msg msg = new Msg()	;
			msg.setId( cursor.getInt( cursor.getColumnIndex( "_id" ) ) ) 	  ;
			msg.setType( cursor.getInt( cursor.getColumnIndex( "_type" ) ) ) 	  ;
			msg.setContent( cursor.getString( cursor.getColumnIndex( "_content" ) ) ) 	  ;
			msg.setCreateTime( cursor.getString( cursor.getColumnIndex( "_time" ) ) ) 	  ;
			msg.setRead(  cursor.getInt( cursor.getColumnIndex( "_read" ) ) ) 	  ;
			list.add( msg ) ;
		}	
		
		cursor.close() ;
		// Closes the db field, not the local handle opened at the start of this method.
		close() ;
		return list ;
	}
	
	
	/**
	 * Each map holds "type" and "count" for one type that has rows with _read=0. Types with no
	 * unread rows do not appear.
	 */
	public List<Map<String ,Object>> queryUnreadMsgByType() 
	{
		SQLiteDatabase db = getReadableDatabase() ;
		StringBuilder sb = new StringBuilder( "select _type,count(*) as count from " + TBL_NAME + " where " ) ;
		sb.append( "_read=0 group by _type") ;
		Cursor cursor = db.rawQuery( sb.toString() , null )	;
		List<Map<String ,Object>> list = new ArrayList<Map<String ,Object>>()	;
		while( cursor.moveToNext() )
		{
			Map<String ,Object>  map = new HashMap<String ,Object>() 	;
			map.put( "type" ,  cursor.getInt( cursor.getColumnIndex( "_type" ) ) ) ;
			map.put( "count" ,  cursor.getInt( cursor.getColumnIndex( "count" ) ) ) ;
			list.add( map ) ;
		}	
		
		cursor.close() ;
		close() ;
		return list ;
	}
	
	
	/**
	 * Opens the writable database when the field holds none or a closed one, and keeps it in the
	 * field. It is not closed here.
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
	 * Closes the given handle; a null handle is ignored.
	 */
	public void close(SQLiteDatabase db) 
	{
		if( db != null )
		{
			db.close() ;
		}	
		
	}

	/**
	 * Marks the one message with this id as read. The id is an int, so the concatenated SQL holds
	 * only a number.
	 */
	public void setRead( int id)
	{
		SQLiteDatabase db = getReadableDatabase() ;
		StringBuilder sb = new StringBuilder( "update " + TBL_NAME + " set _read=1 where _id=" + id  ) ;
		 
		db.execSQL( sb.toString() )	;
		
		close() ;
		
	}
}
