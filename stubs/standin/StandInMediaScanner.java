// Stand-in for the system media scanner: each scanned path that exists gets a media store Uri,
// one that doesn't gets null, and the listener hears of each on the main looper.
package standin;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class StandInMediaScanner extends ShadowMediaScannerConnection {
	private static long nextId = 1;

	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			final MediaScannerConnection.OnScanCompletedListener callback) {
		ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
		for (final String path : paths) {
			final Uri uri = new File(path).exists() ? ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), nextId++) : null;
			if (callback != null)
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						callback.onScanCompleted(path, uri);
					}
				});
		}
	}
}
