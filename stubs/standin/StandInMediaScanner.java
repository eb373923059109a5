// Stand-in for the system media scanner: each scanned path that exists goes into the media store,
// whose Uri the listener gets on the main looper; a path that doesn't exist gets null.
package standin;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class StandInMediaScanner extends ShadowMediaScannerConnection {
	private static ContentValues row(String path) {
		ContentValues row = new ContentValues();
		String name = new File(path).getName();
		// The row's type comes only from the file's extension; the given mimeTypes are not used
		// for it.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()));
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.MIME_TYPE, type != null ? type : "application/octet-stream");
		return row;
	}

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			final MediaScannerConnection.OnScanCompletedListener callback) {
		ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
		for (final String path : paths) {
			final Uri uri = new File(path).exists() ? context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row(path)) : null;
			if (callback != null)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.onScanCompleted(path, uri);
					}
				});
		}
	}
}
