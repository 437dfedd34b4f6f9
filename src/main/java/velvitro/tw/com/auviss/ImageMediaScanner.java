/*
 * Registers one image file with the Android media scanner. The constructor connects, the connected
 * callback asks for a scan as image/jpeg, and the completion callback disconnects.
 */
package velvitro.tw.com.auviss;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class ImageMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient
{
	/** Instance Variable */
	private MediaScannerConnection m_media_scanner;
	private File m_file;
	
	public ImageMediaScanner(Context context, File file)
	{
		m_file = file;
		m_media_scanner = new MediaScannerConnection(context, this);
		m_media_scanner.connect();
	}
	
	/** MediaScannerConnectionClient callbacks */
	@Override
	public void onMediaScannerConnected()
	{
		m_media_scanner.scanFile(m_file.getAbsolutePath(), "image/jpeg");
	}

	@Override
	public void onScanCompleted(String path, Uri uri)
	{
		m_media_scanner.disconnect();
	}
}
