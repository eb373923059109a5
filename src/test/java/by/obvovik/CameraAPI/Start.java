package by.obvovik.CameraAPI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app's entries as the launcher does and plays the window system's part, which
 * Robolectric leaves out: the preview's surface is handed to the activity.
 */
class Start {
	static Intent launcher(String activity) {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), "by.obvovik.CameraAPI." + activity);
	}

	static CameraActivity camera(Intent intent) {
		CameraActivity a = Robolectric.buildActivity(CameraActivity.class, intent != null ? intent : launcher("CameraActivity")).setup().get();
		surface(a);
		return a;
	}

	static ManageActivity manage() {
		return Robolectric.buildActivity(ManageActivity.class, launcher("ManageActivity")).setup().get();
	}

	/** The window system creates the preview's surface, and the camera opens. */
	static void surface(CameraActivity a) {
		View preview = root(a).getChildAt(0);
		if (preview instanceof SurfaceView)
			a.surfaceCreated(((SurfaceView) preview).getHolder());
		else
			a.onSurfaceTextureAvailable(null, preview.getWidth(), preview.getHeight());
		settle();
	}

	/** Waits for the app's worker threads, then runs what they posted to the main thread. */
	static void settle() {
		for (int i = 0; i < 100; i++) {
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().startsWith("Thread-") && t.isAlive()) {
					busy = true;
					try {
						t.join(10000);
					} catch (InterruptedException e) {
					}
				}
			shadowOf(Looper.getMainLooper()).idle();
			if (!busy)
				return;
		}
	}

	static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static InterfaceLayout ui(CameraActivity a) {
		return (InterfaceLayout) root(a).getChildAt(2);
	}

	static ViewGroup root(CameraActivity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void pref(String file, String... keysAndValues) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit();
		for (int i = 0; i < keysAndValues.length; i += 2)
			e.putString(keysAndValues[i], keysAndValues[i + 1]);
		e.commit();
	}

	static Camera device(CameraActivity a) {
		return ReflectionHelpers.getField(a, "camera");
	}

	/** The views of a class among the layout's children. */
	static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < group.getChildCount(); i++)
			if (type.isInstance(group.getChildAt(i)))
				list.add(type.cast(group.getChildAt(i)));
		return list;
	}
}
