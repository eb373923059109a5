package by.obvovik.CameraAPI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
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

	static ActivityController<CameraActivity> controller;

	static CameraActivity camera(Intent intent) {
		// the phone's clock shows the real date
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		controller = Robolectric.buildActivity(CameraActivity.class, intent != null ? intent : launcher("CameraActivity")).setup();
		surface(controller.get());
		return controller.get();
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
		SharedPreferences.Editor e = store(file).edit();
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

	private static long downTime;

	/** One event of a finger on the screen. */
	static void finger(Activity a, int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** A finger touching the screen at (x, y), moving through the following points and lifted. */
	static void touch(Activity a, int... points) {
		for (int i = 0; i < points.length; i += 2)
			finger(a, i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
	}

	static void tap(Activity a, View v) {
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		touch(a, xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2, xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/** The screen's frames for the given time: what scrolls and flings in draw moves on. */
	static void frames(Activity a, int ms) {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(b));
		}
		settle();
	}

	/** Two fingers put down around the screen's centre, spread to each distance and, with lift, lifted. */
	static void pinch(Activity a, boolean lift, int... spreads) {
		View root = a.getWindow().getDecorView();
		int cx = root.getWidth() / 2, cy = root.getHeight() / 2, n = spreads.length - 1;
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		pp[0].id = 0;
		pp[1].id = 1;
		for (int i = 0; i <= n + (lift ? 2 : 0); i++) {
			int spread = spreads[Math.min(i, n)];
			MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			pc[0].x = cx - spread / 2;
			pc[1].x = cx + spread / 2;
			pc[0].y = pc[1].y = cy;
			int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
					: i <= n ? MotionEvent.ACTION_MOVE : i == n + 1 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_UP;
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, i == 0 || i == n + 2 ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	static SharedPreferences store(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The shortcut button in a cell of the left column, or null. */
	static InterfaceButton shortcut(InterfaceLayout ui, int cell) {
		for (InterfaceButton b : children(ui, InterfaceButton.class))
			if ("shortcut".equals(b.getTag()) && b.tagInt == cell)
				return b;
		return null;
	}
}
