/*
 * Caches a string per URL in a file under the directory from DownloadUtils.getCacheDir, and
 * records when it was written in SystemSetDBHelper under the same generated name. save writes only
 * when external storage is mounted: it writes the file first, then stores the current time. get
 * checks that stored time before opening the file, so content older than one hour comes back as
 * "". Both methods derive the file name from url.hashCode(), which is the only link between a
 * saved file and its later lookup.
 */
package com.valsarex.kanku.data;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.valsarex.common.DownloadUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.database.SystemSetDBHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 采用文件保存
 * 
 *
 */
public class FileDataHelper
{
	private static final String TAG = "FileDataHelper";
	/**
	 * Cache lifetime in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour.
	 */
	private static int cacheTime  = 60 * 60 * 1000;
	public static void save( Context context ,String url , String content )
	{
		if( context == null ){ return; }
		FileOutputStream fso = null ;
// The label lets the mount check leave the try block early, so the finally still runs with fso
// left null.
RootBlk:
		try 
		{
			String sdcardState = Environment.getExternalStorageState() ;
			if( !sdcardState.equals( Environment.MEDIA_MOUNTED ) )
			{ 
				// Nothing is written and no timestamp is stored, so a later get for this url
				// returns "".
				break RootBlk; 
			}
			String fileName = getGenerateFileName( url ) ;
			String path = DownloadUtils.getCacheDir( context ) ;
			String externalFilesDir = Environment.getExternalStorageDirectory().getPath() ;
			fso = new FileOutputStream( path + "/" + fileName);
			// Encodes with the platform default charset; get decodes with new String, which uses
			// the same default.
			fso.write( content.getBytes() ) ;
			fso.flush() ;
			
			SystemSetDBHelper helper = new SystemSetDBHelper( context )	;
			// The timestamp is stored only after the write and flush succeed. If either throws
			// IOException, put is never reached and the entry stays unreadable through get.
			helper.put( fileName , String.valueOf( System.currentTimeMillis() ) )	;	
		} 
		catch (FileNotFoundException e)
		{
			Log.e( TAG , "save file error", e ) ;
		}catch( IOException e )
		{
			Log.e( TAG , "save file error", e ) ;
		}
		finally
		{
			try 
			{
				if( fso != null )
				{
					fso.close()	 ;
				}	
			} 
			catch (IOException e) 
			{
			 
			}
		}
		
	}
	
	/**
	 * Returns "" for a null context, a missing or blank timestamp, or an expired entry. Returns
	 * null if the file cannot be opened or read.
	 */
	public static String get( Context context, String url )
	{
		if( context == null ){ return "" ; }
		
		String fileName = getGenerateFileName( url ) ;
		SystemSetDBHelper dbHelper = new SystemSetDBHelper( context ) ;
		String value = dbHelper.get( fileName ) ;
		if( StringUtils.isBlank( value ) )
		{
			return "" ;
		}
		
		// The value is the millisecond string stored by save.
		long time = Long.valueOf( value )	;
		// Example: saved at 1,000,000 and read at 4,700,000 gives a difference of 3,700,000, which
		// exceeds 3,600,000, so the method returns "".
		if( ( System.currentTimeMillis() - time ) > cacheTime )
		{
			return "" ;
		}
		
		FileInputStream fs = null ;
		ByteArrayOutputStream bos = null ;
		String result = null	;
		try 
		{
			String path = DownloadUtils.getCacheDir( context ) ;
			fs = new FileInputStream( path + "/" + fileName) ;
			bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024]	;
			int len = 0	;
			// Copies the file in 1024-byte chunks until read returns -1 at end of file.
			while( ( len = fs.read( buffer ) ) != -1 )
			{
				bos.write( buffer , 0 , len )	;
			}
			
			result = new String( bos.toByteArray() )	;
		} 
		catch (FileNotFoundException e)
		{
			Log.e( TAG , "open file " + fileName + " error" , e )	;
		} catch (IOException e) 
		{
			Log.e( TAG , "read file " + fileName + " error" , e );
		}
		finally
		{
			if( bos != null ){ try { bos.close() ; } catch (IOException e) { } }
			if( fs != null )
			{ 
				try
				{
					fs.close() ;
				} 
				catch (IOException e) 
				{
				
				} 
			}
		}
		
		// Still null when an exception was caught above.
		return result ;
		
	}
	
	
	/**
	 * Two URLs with equal hash codes share one file and one timestamp. For example, "a" hashes to
	 * 97 and maps to the file "97". A null url throws NullPointerException.
	 */
	private static String getGenerateFileName( String url )
	{
		return String.valueOf( url.hashCode() ) 	;
	}
}
