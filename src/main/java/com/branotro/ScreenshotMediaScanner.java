/*
 * Connects to the media scanner as soon as it is constructed, scans the given file as a PNG once
 * connected, and disconnects when that scan completes, so a new screenshot appears in the gallery.
 * The scan runs asynchronously, after the constructor returns.
 */
package com.branotro;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;

class ScreenshotMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	final Runnable outer;
	private MediaScannerConnection m_MediaScannerConnection;
	private String m_FileName;
	
	public ScreenshotMediaScanner(Runnable outer, String fileName)
	{
		this.outer = outer;
		
		m_FileName = fileName;
		m_MediaScannerConnection = new MediaScannerConnection(Application.getInstance().getApplicationContext(), this);
		m_MediaScannerConnection.connect();
	}

	@Override
	public void onMediaScannerConnected()
	{
		String mimeTypePng = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
		m_MediaScannerConnection.scanFile(m_FileName, mimeTypePng);	
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		m_MediaScannerConnection.disconnect();
	}
}
