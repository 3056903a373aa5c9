// Stand-in for the device's media provider, which the media scanner asks to add a file to the gallery:
// it records each file that it is asked to scan.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class MediaProvider extends ContentProvider
{
	private int mCount;

	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		Record.add("MediaScanner", method + " " + arg);
		Bundle out = new Bundle();
		out.putParcelable(android.content.Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (++mCount)));
		return out;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// query, insert, getType, delete and update give null or 0 here, where the device's media
		// provider serves and stores media rows.
		return null;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
