/*
 * Stores string key-value pairs in table system_set of zq.db. put first reads the key with
 * get(key, false), then inserts a new row or updates the existing one. get(key) opens a handle,
 * reads the first matching row and closes the handle. FileDataHelper uses this store to record
 * cache write times keyed by file name.
 */
package com.valsarex.kanku.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsarex.common.StringUtils;

/**
 * 系统数据设置
 * 
 *
 */
public class SystemSetDBHelper extends SQLiteOpenHelper
{

	public static final String PWD = "password" ;
	public static final String USER_NAME = "userName" ;
	public static final String MY_CHANNEL = "myChannel" ;
	private static final String DB_NAME = "zq.db" ;
	private static final String TBL_NAME = "system_set" ;
	private SQLiteDatabase db ;
	/**
	 * Filled lazily by getHelper; the constructor is public, so other instances can also exist.
	 */
	private static SystemSetDBHelper instance;
	
	
	/**
	 * key is not unique; put avoids duplicate rows by checking for the key before inserting.
	 */
	private static final String CREATE_TBL = " create table  " + TBL_NAME + "(" +
			"_id integer primary key autoincrement," +
			"key text," +
			"value text)" ;
	
	public SystemSetDBHelper(Context context) 
	{
		super(context, DB_NAME, null, 2 );
	}

	/**
	 * The first call's context builds the shared instance, and contexts passed to later calls are
	 * ignored.
	 */
	public static SystemSetDBHelper getHelper( Context context )
	{
		if( instance == null )
		{
			instance = new SystemSetDBHelper( context ) ;
		}
		return instance ;
	}
	
	@Override
	public void onCreate( SQLiteDatabase db )
	{
		this.db = db ;
		db.execSQL(  CREATE_TBL ) ;
	}
	
	
	public void insert( String key , String value )
	{
		ContentValues values = new ContentValues()	  ;
		values.put( "key" , key ) ;
		values.put( "value" , value ) ;
		insert( values )	;
	}

	public void insert(ContentValues values ) 
	{
		SQLiteDatabase db = getWritableDatabase()	;
		db.insert( TBL_NAME, null, values)	    ;
		close( db ) ;
	}
	
	
	public String get( String key ) 
	{
		return get( key , true );
	}
	
	/**
	 * Returns "" when no row matches or an exception is thrown. With isClose false the handle
	 * stays open so put can reuse it.
	 */
	public String get( String key , boolean isClose  ) 
	{
		String value = "" ;
		SQLiteDatabase db = null ;
		try
		{
			db = getReadableDatabase()	;
			Cursor cursor = db.rawQuery( "select * from " + TBL_NAME + " where key=?" , new String[]{ String.valueOf( key ) } )	;
			if( cursor.moveToNext() )
			{
				value = cursor.getString(  cursor.getColumnIndex( "value" ) )	;
				cursor.close() 	 ;
			}	
			if( !isClose ){ return value ; }
		}
		catch( Exception e )
		{
			e.printStackTrace() ;
			value = "" ;
		}
		finally
		{
			if( isClose )
			{
				close( db ) ;
			}
		}
		
		return value ;
	}
	
	
	/**
	 * A blank key returns false. A key whose stored value is blank counts as absent, so it takes
	 * the insert path.
	 */
	public Boolean put( String key  , String value )
	{
		if( StringUtils.isBlank( key ) )
		{
			return false ;
		}
		// Opened before get so the update branch can use it. In the insert branch, insert opens
		// and closes its own handle.
		SQLiteDatabase db = getWritableDatabase() ;
		String v = get( key , false )	;
		Boolean result = false ;
		if( StringUtils.isBlank( v ) )
		{
			insert( key , value ) ;
			result = true ;
		}
		else
		{
			String sql = "update " + TBL_NAME + " set " +
					"value=? where key=?" ;
			
			try
			{
				db.execSQL( sql , new Object[]{ value , key	 } )	;
				result = true ;
			}
			catch( Exception e )
			{
				result = false	;
			}
			finally
			{
				close(db ) ;
			}
		}
		
		return result ;
	}
	
	
	/**
	 * Removes every row with this key; exceptions are printed and then ignored.
	 */
	public void del( String key )
	{
		SQLiteDatabase db = null;
		try
		{
			db = getWritableDatabase()	;
			db.delete( TBL_NAME , "key=?" , new String[]{ key } ) 	; 
		}
		catch( Exception e )
		{
			e.printStackTrace() ;
		}
		finally
		{
			close( db ) ;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}

	/**
	 * A null handle is ignored, which covers del when getWritableDatabase throws before db is
	 * assigned.
	 */
	public void close(SQLiteDatabase db)
	{
		if( db != null )
		{
			db.close() ;
		}	
	}

}
