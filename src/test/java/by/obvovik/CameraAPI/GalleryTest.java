/*
 * Robolectric tests of the in-app gallery opened from the gallery button. Helpers write
 * solid-colour JPEGs or empty video files into DCIM/Camera under external storage, with ages set
 * through their modification times. The tests open the gallery and drive it with swipes, pinches,
 * taps and the Menu key. Results are read from the toast that Menu shows, from the gallery view's
 * private fields and from the colour at the centre of the gallery button's icon.
 */
package by.obvovik.CameraAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
	}
	/**
	 * Taken once at class load, so every file's age is measured from the same instant.
	 */
	private static final long NOW = System.currentTimeMillis();

	/**
	 * Writes an 800x600 JPEG filled with one colour, then back-dates it by age milliseconds;
	 * larger ages make older files.
	 */
	private static File photo(String name, int colour, long age) throws Exception {
		File f = new File(folder(), name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		f.setLastModified(NOW - age);
		return f;
	}

	/**
	 * An empty file stands for the video, and the retriever shadow is given a blue frame for its
	 * path at time -1.
	 */
	private static File video(String name, long age) throws Exception {
		File f = new File(folder(), name);
		f.getParentFile().mkdirs();
		new FileOutputStream(f).close();
		f.setLastModified(NOW - age);
		Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF0000FF);
		ShadowMediaMetadataRetriever.addFrame(f.getPath(), -1, frame);
		return f;
	}

	private static View galleryButton(CameraActivity a) {
		return ReflectionHelpers.getField(Start.ui(a), "galleryButton");
	}

	private static int iconColour(CameraActivity a) {
		Bitmap b = ReflectionHelpers.getField(galleryButton(a), "buttonBitmap");
		// OR-ing 0x0F0F0F sets the low four bits of each colour channel, so JPEG noise near 0 or
		// 255 is ignored; 0xFF00FF00 and 0xFF03FC01 both give 0xFF0FFF0F. A missing icon gives 0.
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0x0F0F0F;
	}

	private static CameraActivity openGallery() {
		CameraActivity a = Start.camera(null);
		Start.tap(a, galleryButton(a));
		Start.frames(a, 200);
		return a;
	}

	private static String info(CameraActivity a) {
		// In the gallery, Menu shows a toast of the current item's details, starting with
		// position/count and the file name.
		Start.key(a, KeyEvent.KEYCODE_MENU);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger drawn across the screen, held still before it is lifted, or with fling lifted on the move. */
	private static void swipe(CameraActivity a, int dx, int dy, boolean fling) {
		// Starts at (235, 100), moves 20 px in the swipe's direction, then moves to the end point.
		// Without fling it waits 300 ms and repeats the last point, so the finger is still when
		// lifted.
		int x = 235 + dx, y = 100 + dy;
		Start.finger(a, MotionEvent.ACTION_DOWN, 235, 100);
		Start.idleFor(20);
		Start.finger(a, MotionEvent.ACTION_MOVE, 235 + Integer.signum(dx) * 20, 100 + Integer.signum(dy) * 20);
		Start.idleFor(20);
		Start.finger(a, MotionEvent.ACTION_MOVE, x, y);
		Start.idleFor(fling ? 20 : 300);
		if (!fling)
			Start.finger(a, MotionEvent.ACTION_MOVE, x, y);
		Start.finger(a, MotionEvent.ACTION_UP, x, y);
		Start.frames(a, 1000);
	}

	private static void swipe(CameraActivity a, int dx, int dy) {
		swipe(a, dx, dy, false);
	}

	@Test
	public void galleryButtonShowsTheNewestAndOpensOnItThenPagesToOlderOnes() throws Exception {
		photo("old.jpg", 0xFFFF0000, 20000);
		photo("new.jpg", 0xFF00FF00, 10000);
		CameraActivity a = openGallery();
		// The button shows the newest photo in green, and the gallery opens on it as position 2 of
		// 2.
		assertEquals(0xFF0FFF0F, iconColour(a));
		assertTrue(Start.ui(a).isGalleryOpen);
		assertTrue(info(a).startsWith("2/2\nnew.jpg"));
		// A 300 px drag to the right pages to the older photo. A held 100 px drag to the left is
		// too short and stays put, while the same distance flung pages forward.
		swipe(a, 300, 0);
		assertTrue(info(a).startsWith("1/2\nold.jpg"));
		swipe(a, -100, 0);
		assertTrue(info(a).startsWith("1/2\nold.jpg"));
		swipe(a, -100, 0, true);
		assertTrue(info(a).startsWith("2/2\nnew.jpg"));
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.frames(a, 200);
		assertFalse(Start.ui(a).isGalleryOpen);
		assertFalse(a.isFinishing());

		// two captures in a row each get their own thumbnail, and the button the newest
		GalleryView g = Start.ui(a).galleryView;
		// Two photos added one after the other must each get their own thumbnail: the third item's
		// centre is blue, and the button shows the red fourth photo.
		g.add(photo("third.jpg", 0xFF0000FF, 0).getPath(), 1);
		g.add(photo("fourth.jpg", 0xFFFF0000, 0).getPath(), 1);
		Start.settle();
		Object third = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(g, "items")).get(2), "thumbnail");
		Bitmap b = ReflectionHelpers.getField(third, "bitmap");
		assertEquals(0xFF0F0FFF, b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0x0F0F0F);
		assertEquals(0xFFFF0F0F, iconColour(a));
	}

	@Test
	public void todayShowsOnlyTodaysMediaAndABrokenPhotoGetsAnErrorPage() throws Exception {
		// Two days old, so the today filter leaves it out. The three-byte broken.jpg is from today
		// but is not a valid image, and notes.txt is not media, which leaves one item.
		photo("yesterday.jpg", 0xFFFF0000, 2 * 24 * 3600 * 1000L);
		new FileOutputStream(new File(folder(), "broken.jpg")).write(new byte[] { 1, 2, 3 });
		new FileOutputStream(new File(folder(), "notes.txt")).close();
		Start.pref("Pref", "pref_gallery", "today");
		CameraActivity a = openGallery();
		List<?> items = ReflectionHelpers.getField(Start.ui(a).galleryView, "items");
		assertEquals(1, items.size());
		// the error page is drawn on blue
		assertEquals(0xFF0F0FFF, iconColour(a));
	}

	@Test
	public void pinchZoomsAtFullResolutionAndBackBelowFitReturnsToPaging() throws Exception {
		photo("one.jpg", 0xFF00FF00, 10000);
		CameraActivity a = openGallery();
		GalleryView g = Start.ui(a).galleryView;
		// Spreading the fingers switches to mode 3 and loads the full 800-pixel original at a
		// scale above 0.5.
		Start.pinch(a, false, 100, 100, 200, 300);
		Start.settle();
		assertEquals(3, (int) ReflectionHelpers.<Integer>getField(g, "mode"));
		assertEquals(800, ((Bitmap) ReflectionHelpers.getField(g, "currentOriginalBitmap")).getWidth());
		assertTrue(ReflectionHelpers.<Float>getField(g, "sf") > 0.5f);
		// Closing the fingers back below the fitted size returns to mode 1 and drops the original
		// bitmap.
		Start.pinch(a, true, 400, 400, 300, 200, 180);
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(g, "mode"));
		assertNull(ReflectionHelpers.getField(g, "currentOriginalBitmap"));
	}

	@Test
	public void infoTellsPositionNameSizeLengthAndLocation() throws Exception {
		File f = photo("gps.jpg", 0xFF00FF00, 10000);
		ExifInterface exif = new ExifInterface(f.getPath());
		// Degrees, minutes and seconds are written as rationals: 53° 54' is 53.9, and 27° 33' 36"
		// is 27 + 0.55 + 0.01 = 27.56.
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "53/1,54/1,0/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "27/1,33/1,36/1");
		exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
		exif.saveAttributes();
		CameraActivity a = openGallery();
		String info = info(a);
		// The info lists position, name and pixel size, then the file size in kb, then the
		// location.
		assertTrue(info, info.startsWith("1/1\ngps.jpg\n800x600\n"));
		assertTrue(info, info.contains(" kb\n" + a.getString(R.string.gallery_location) + ":\n-latitude=N 53.9\n-longitude=E 27.56"));
	}

	@Test
	public void dragDownPastHalfDeletesAfterConfirmationAndTheButtonFollows() throws Exception {
		File old = photo("old.jpg", 0xFFFF0000, 20000);
		File last = photo("new.jpg", 0xFF00FF00, 10000);
		CameraActivity a = openGallery();
		// A 100 px downward drag asks nothing. A 200 px drag opens the confirmation dialog, and
		// confirming deletes the newest photo, which leaves old.jpg and a red button.
		swipe(a, 0, 100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		swipe(a, 0, 200);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		assertFalse(last.exists());
		assertTrue(info(a).startsWith("1/1\nold.jpg"));
		assertEquals(0xFFFF0F0F, iconColour(a));

		// With the dialog preference off, a 200 px upward drag deletes the last photo at once; the
		// empty gallery closes and the button loses its icon, so iconColour gives 0.
		a.setPreference("pref_dialog", "false");
		swipe(a, 0, -200);
		assertFalse(old.exists());
		assertEquals(0, iconColour(a));
		assertFalse(Start.ui(a).isGalleryOpen);
	}

	@Test
	public void tapOnAVideoPlaysIt() throws Exception {
		File v = video("clip.mp4", 10000);
		CameraActivity a = openGallery();
		Start.touch(a, 235, 160, 235, 160);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(v), play.getData());
		assertEquals("video/*", play.getType());
	}

	@Test
	public void withTheGalleryOffTheButtonOpensTheNewestFileInTheViewer() throws Exception {
		// With the gallery off the button still draws an icon, and a tap on an empty folder only
		// shows a toast.
		Start.pref("Pref", "pref_gallery", "false");
		CameraActivity a = Start.camera(null);
		assertNotNull(ReflectionHelpers.getField(galleryButton(a), "buttonBitmap"));
		Start.tap(a, galleryButton(a));
		assertEquals(a.getString(R.string.gallery_empty), ShadowToast.getTextOfLatestToast());

		// whatever order the folder lists them in
		for (String name : new String[] { "alpha.jpg", "old.jpg", "zeta.jpg", "mid.jpg", "new.jpg" })
			photo(name, 0xFFFF0000, name.equals("zeta.jpg") ? 10000 : 20000);
		// zeta.jpg has the latest modification time, so it is the file sent to the viewer; it is
		// identified through the content resolver's display name.
		Start.tap(a, galleryButton(a));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Cursor row = a.getContentResolver().query(view.getData(), null, null, null, null);
		row.moveToFirst();
		assertEquals("zeta.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
	}

	@Test
	public void galleryOffWithAFolderMissingItsSeparatorShowsTheError() throws Exception {
		photo("new.jpg", 0xFF00FF00, 10000);
		// The folder path here has no trailing separator; the tap then starts no activity and
		// shows the error toast.
		Start.pref("Pref", "pref_gallery", "false", "pref_folder", folder().getPath());
		CameraActivity a = Start.camera(null);
		Start.tap(a, galleryButton(a));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.gallery_error), ShadowToast.getTextOfLatestToast());
	}
}
