/*
 * Robolectric tests that drive CameraActivity through the Start helpers. Each test seeds the
 * preference stores with Start.pref, starts the activity, and sends taps, keys, touches or sensor
 * events. It then lets queued work run with Start.settle or Start.idleFor before checking the
 * results. Those checks cover the camera device's parameters, the views, the files in the save
 * folder and private fields read by reflection. Photos and videos are counted by listing the
 * folder named by pref_folder. The camera's applied parameters are read back from the device that
 * Start.device returns.
 */
package by.obvovik.CameraAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	/**
	 * Formatted once when the class loads; masks such as 'P'yyyy put the current year into file
	 * names, so expected names are built from this value.
	 */
	private static final String YEAR = new SimpleDateFormat("yyyy").format(new Date());

	/**
	 * Lists the files in the folder named by the pref_folder preference; File.list returns null
	 * when the folder does not exist yet, which is reported as no files.
	 */
	private static String[] saved(CameraActivity a) {
		String[] names = new File(a.preferences.get("pref_folder").value).list();
		return names != null ? names : new String[0];
	}

	/**
	 * Reads the parameters back from the camera device, so assertions see what reached the driver
	 * rather than what the interface shows.
	 */
	private static Camera.Parameters params(CameraActivity a) {
		return Start.device(a).getParameters();
	}

	@Test
	public void startAppliesStoredSettingsAndRestoresShortcuts() {
		// Stores a torch flash for camera 0, shortcut slot 0 set to flash-mode with the other
		// three slots empty, and an exposure progress bar for camera 0.
		Start.pref("Camera0pref", "flash-mode", "torch");
		Start.pref("Pref", "pref_buttons_0", "flash-mode,null,null,null", "pref_progressbar_0", "exposure-compensation");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);

		assertTrue(a.isReady);
		assertEquals("torch", params(a).getFlashMode());
		assertEquals("torch", ui.parametersMap.get("flash-mode").paramValue);
		View preview = Start.root(a).getChildAt(0);
		assertEquals("1280x720", preview.getTag());
		assertEquals(ui.width, preview.getLayoutParams().width);
		// The preview is the root's first child and is tagged with its size; its height follows
		// the 1280x720 ratio from the interface width, so a width of 720 gives round(720 / 1.777…)
		// = 405.
		assertEquals(Math.round(ui.width / (1280f / 720)), preview.getLayoutParams().height);
		assertEquals("flash-mode", Start.shortcut(ui, 0).tagString);
		PreviewProgressbarView bar = Start.children(ui, PreviewProgressbarView.class).get(0);
		assertTrue(bar.added);
		assertEquals("exposure-compensation", bar.key);
		// The cameras button has drawn its icon bitmap once the camera is open.
		assertNotNull(ReflectionHelpers.getField(ui.camerasButton, "buttonBitmap"));
	}

	@Test
	public void textureViewfinderOpensTheCameraToo() {
		// With the TextureView viewfinder the camera still opens and starts in auto focus.
		Start.pref("Pref", "pref_viewfinder", "TextureView");
		CameraActivity a = Start.camera(null);
		assertTrue(Start.root(a).getChildAt(0) instanceof TextureView);
		assertTrue(a.isReady);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, params(a).getFocusMode());
	}

	@Test
	public void shutterFocusesThenSavesARotatedPhotoWithItsThumbnail() {
		// The accelerometer is registered with the shadow sensor manager before the activity
		// starts, so the activity's listener receives the event sent below.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		// Turns vibration on and sets a two-part mask whose first part names photos: a quoted P,
		// then the year.
		Start.pref("Pref", "pref_vibrate", "true", "pref_name_mask", "'P'yyyy/'V'yyyy");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		// the phone held upright
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9.8f, 0 }).build());

		Start.tap(a, ui.shutterButton);
		Start.settle();
		// Exactly one file exists, named from the photo part of the mask: P, then the year, then
		// .jpg.
		assertArrayEquals(new String[] { "P" + YEAR + ".jpg" }, saved(a));
		// A non-zero focus time shows that the shutter ran autofocus before taking the picture.
		assertNotEquals(0L, (long) (Long) ReflectionHelpers.getField(a, "focusTimestamp"));
		// Gravity along the y axis means the phone is upright, which for the back camera gives a
		// picture rotation of 90.
		assertEquals(90, params(a).getInt("rotation"));
		// A 30 ms vibration marks the shot.
		assertEquals(30, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// The gallery button gets a thumbnail of the new photo.
		assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(ui, "galleryButton"), "buttonBitmap"));
	}

	@Test
	public void prefocusOnlyWhenTheLastFocusIsOlderThanFiveSeconds() throws Exception {
		Start.pref("Pref", "pref_name_mask", "HHmmss");
		CameraActivity a = Start.camera(null);
		Start.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		Start.settle();
		// This is the focus time of the first shot; the second shot, two seconds later, must reuse
		// it rather than focus again.
		long first = ReflectionHelpers.getField(a, "focusTimestamp");
		Start.idleFor(2000);
		Start.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		Start.settle();
		assertEquals(first, (long) (Long) ReflectionHelpers.getField(a, "focusTimestamp"));
		// A real sleep just past five seconds; after it, the third shot focuses again and stores a
		// later time.
		Thread.sleep(5100);
		Start.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		Start.settle();
		assertTrue((Long) ReflectionHelpers.getField(a, "focusTimestamp") > first);
	}

	/** Presses the shutter and lets the app run; Robolectric's clock moves on by the countdown and the arc's refill. */
	private static long shutterDelay(CameraActivity a) {
		long start = SystemClock.uptimeMillis();
		Start.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		Start.settle();
		return SystemClock.uptimeMillis() - start;
	}

	private static void pressShutter(CameraActivity a) {
		int[] xy = new int[2];
		InterfaceLayout ui = Start.ui(a);
		ui.shutterButton.getLocationInWindow(xy);
		// Sends a down and an up at the same point, 48 px into the button from its top-left
		// corner; the countdown is still running afterwards.
		Start.touch(a, xy[0] + 48, xy[1] + 48, xy[0] + 48, xy[1] + 48);
	}

	@Test
	public void selfTimerCountsDownThenShootsAndBackOrPauseCancelsIt() {
		// Sets a three-second timer with prefocusing off.
		Start.pref("Pref", "pref_timer", "3", "pref_prefocusing", "false");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		long delay = shutterDelay(a);
		// The shot takes three seconds of countdown plus less than one second for the rest.
		assertTrue(delay >= 3000 && delay < 4000);
		assertEquals(1, saved(a).length);
		// Removes the first photo, so the later count of zero proves that neither cancelled
		// countdown took a picture.
		new File(a.preferences.get("pref_folder").value, saved(a)[0]).delete();

		pressShutter(a);
		assertTrue(ui.shutterButton.isTimer);
		// Back cancels a running timer and is consumed, so the activity does not finish.
		Start.key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(ui.shutterButton.isTimer);
		assertFalse(a.isFinishing());
		pressShutter(a);
		// Pausing also stops the countdown; after the queued work runs, no photo exists and the
		// camera is ready again.
		Start.controller.pause();
		assertFalse(ui.shutterButton.isTimer);
		Start.settle();
		assertEquals(0, saved(a).length);
		assertTrue(a.isReady);
	}

	@Test
	public void timerIsClampedToSixtySecondsAndIgnoredWhenNotANumber() {
		// A timer of 90 is limited to 60 seconds, so the shot lands between 60000 and 61000 ms.
		Start.pref("Pref", "pref_timer", "90", "pref_prefocusing", "false");
		CameraActivity a = Start.camera(null);
		long delay = shutterDelay(a);
		assertTrue(delay >= 60000 && delay < 61000);
		// A negative value and a word both give no countdown, so the shot takes under a second.
		a.setPreference("pref_timer", "-5");
		assertTrue(shutterDelay(a) < 1000);
		a.setPreference("pref_timer", "soon");
		assertTrue(shutterDelay(a) < 1000);
	}

	@Test
	public void tapOnThePreviewFocusesMetersAndShootsThere() {
		// Spot exposure makes a tap set metering areas as well as focus areas, and touch
		// photography makes the tap take a picture.
		Start.pref("Pref", "pref_spot_exposure", "true", "pref_touch_photography", "true");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		Start.touch(a, ui.width / 2, ui.height / 2, ui.width / 2, ui.height / 2);
		assertNotNull(ReflectionHelpers.getField(ui, "focusAnimation"));
		Start.settle();
		Camera.Parameters p = params(a);
		// The screen centre maps to 0,0 in the camera's -1000..1000 area space, and the area spans
		// 300 units around it, giving -150..150 on both axes.
		assertEquals(new Rect(-150, -150, 150, 150), p.getFocusAreas().get(0).rect);
		assertEquals(new Rect(-150, -150, 150, 150), p.getMeteringAreas().get(0).rect);
		assertEquals(1, saved(a).length);
	}

	@Test
	public void focusAreaIsClampedInsideTheSensorAndNoPhotoWithoutTouchPhotography() {
		CameraActivity a = Start.camera(null);
		// A tap near the top-left corner would centre the area close to -1000,-1000; the area is
		// moved inside the range while keeping its 300-unit size, giving -1000..-700.
		Start.touch(a, 2, 2, 2, 2);
		Start.settle();
		Camera.Parameters p = params(a);
		assertEquals(new Rect(-1000, -1000, -700, -700), p.getFocusAreas().get(0).rect);
		// Without spot exposure no metering area is set, and without touch photography no file is
		// written.
		assertNull(p.getMeteringAreas());
		assertEquals(0, saved(a).length);
	}

	@Test
	public void pinchZoomsFromNoneToTheMaximumWithTheZoomBarDrawn() {
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		// Zoom follows the finger spread measured against the zoom bar's width: spreading by half
		// the bar gives 15, and spreading by three bars stops at 30.
		int bar = ui.getResources().getDimensionPixelSize(R.dimen.zoom_indicator_width);
		Start.pinch(a, false, 20, 20, 20, 20 + bar / 2);
		assertEquals(15, params(a).getZoom());
		// Draws the interface to a bitmap to check the zoom bar centred at the top; the pixel just
		// inside its left end and below the stroke width must have the bar's colour.
		Bitmap b = Bitmap.createBitmap(ui.width, ui.height, Bitmap.Config.ARGB_8888);
		ui.draw(new Canvas(b));
		int stroke = ui.getResources().getDimensionPixelSize(R.dimen.parameters_progressbar_stroke);
		assertEquals(0xFF00CDFF, b.getPixel((ui.width - bar) / 2 + 1, stroke + 1));
		Start.pinch(a, false, 20, 20, 20, 20 + bar * 3);
		assertEquals(30, params(a).getZoom());
	}

	@Test
	public void dragOnTheShutterSwitchesToVideoWhichRecordsUntilTheNextTap() {
		Start.pref("Pref", "pref_name_mask", "'P'yyyy/'V'yyyy");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		int[] xy = new int[2];
		ui.shutterButton.getLocationInWindow(xy);
		// Starts 10 px below the top of the shutter at its centre and moves down 60 px in two
		// steps, which makes a drag rather than a tap.
		int x = xy[0] + ui.shutterButton.getWidth() / 2, y = xy[1] + 10;
		Start.touch(a, x, y, x, y + 30, x, y + 60, x, y + 60);
		Start.settle();
		// The drag switches to video mode, and the camera gets the recording hint.
		assertTrue(ReflectionHelpers.<Boolean>getField(a, "isVideoMode"));
		assertEquals("true", params(a).get("recording-hint"));

		// The first tap in video mode starts the recorder. It writes to the mask's video part with
		// .mp4, 1920 wide with camcorder audio, and shows one chronometer.
		Start.tap(a, ui.shutterButton);
		Start.settle();
		MediaRecorder recorder = ReflectionHelpers.getField(a, "recorder");
		ShadowMediaRecorder r = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
		assertEquals(new File(a.preferences.get("pref_folder").value, "V" + YEAR + ".mp4").getPath(), r.getOutputPath());
		assertEquals(1920, r.getVideoWidth());
		assertEquals(MediaRecorder.AudioSource.CAMCORDER, r.getAudioSource());
		assertEquals(1, Start.children(ui, Chronometer.class).size());

		// The next tap stops, releases and drops the recorder, removes the chronometer and adds
		// the clip to the gallery's item list.
		Start.tap(a, ui.shutterButton);
		Start.settle();
		assertNull(ReflectionHelpers.getField(a, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
		assertEquals(0, Start.children(ui, Chronometer.class).size());
		List<?> items = ReflectionHelpers.getField(ui.galleryView, "items");
		assertEquals(1, items.size());

		// leaving the app stops and keeps the recording before the camera goes with the preview
		Start.tap(a, ui.shutterButton);
		Start.settle();
		// Picks up the third recording, started above, so that its release can be checked.
		r = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "recorder"));
		Start.controller.pause();
		// The surface loss is delivered by hand after the pause; the recording must be released
		// and still added to the gallery, giving two items.
		a.surfaceDestroyed(((SurfaceView) Start.root(a).getChildAt(0)).getHolder());
		Start.settle();
		assertNull(ReflectionHelpers.getField(a, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
		assertEquals(2, items.size());
	}

	@Test
	public void videoIntentRecordsWithTheTenManualValuesUnderAOnePartMask() {
		// Manual video quality is ten comma-separated numbers. The assertions check frame rate 15,
		// height 480, video bitrate 1000000, audio bitrate 12200, sampling rate 8000, and the H263
		// and AMR_NB encoders.
		Start.pref("Camera0pref", "video-quality", "manual", "manual-video-quality", "1,15,640,480,1000000,1,12200,1,8000,1");
		Start.pref("Pref", "pref_prefocusing", "false", "pref_name_mask", "'X'yyyy");
		// The video capture intent starts in video mode, so the first volume-up starts recording
		// without a tap on the shutter.
		CameraActivity a = Start.camera(new Intent("android.media.action.VIDEO_CAPTURE"));
		Start.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		ShadowMediaRecorder r = shadowOf((MediaRecorder) ReflectionHelpers.getField(a, "recorder"));
		// a mask of one part names videos too
		assertTrue(r.getOutputPath().endsWith("/X" + YEAR + ".3gp"));
		assertEquals(15, r.getVideoFrameRate());
		assertEquals(480, r.getVideoHeight());
		assertEquals(1000000, r.getVideoEncodingBitRate());
		assertEquals(MediaRecorder.VideoEncoder.H263, r.getVideoEncoder());
		assertEquals(12200, r.getAudioEncodingBitRate());
		assertEquals(8000, r.getAudioSamplingRate());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, r.getAudioEncoder());
		// Back stops and releases the recording and is consumed without finishing the activity.
		Start.key(a, KeyEvent.KEYCODE_BACK);
		assertNull(ReflectionHelpers.getField(a, "recorder"));
		assertFalse(a.isFinishing());

		// Volume down leaves video mode.
		Start.key(a, KeyEvent.KEYCODE_VOLUME_DOWN);
		Start.settle();
		assertFalse(ReflectionHelpers.<Boolean>getField(a, "isVideoMode"));
	}

	@Test
	public void camerasButtonTogglesCamerasWithTheirOwnParametersAndShortcuts() {
		// Shortcut slots are stored per camera as four comma-separated keys, with null for an
		// empty slot: flash-mode first for camera 0, effect second for camera 1.
		Start.pref("Pref", "pref_buttons_0", "flash-mode,null,null,null", "pref_buttons_1", "null,effect,null,null");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		// Switching to camera 1 loads that camera's own parameters: fixed focus, an lcd-flash-mode
		// entry, no flash-mode, and its own shortcut row.
		Start.tap(a, ui.camerasButton);
		Start.settle();
		assertEquals(1, a.cameraID);
		assertEquals("fixed", ui.parametersMap.get("focus-mode").paramValue);
		assertTrue(ui.parametersMap.containsKey("lcd-flash-mode"));
		assertFalse(ui.parametersMap.containsKey("flash-mode"));
		assertEquals("effect", Start.shortcut(ui, 1).tagString);
		// Switching back restores camera 0 and its flash-mode shortcut.
		Start.tap(a, ui.camerasButton);
		Start.settle();
		assertEquals(0, a.cameraID);
		assertEquals("flash-mode", Start.shortcut(ui, 0).tagString);
	}

	@Test
	public void frontCameraRotationIsMirrored() {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		CameraActivity a = Start.camera(null);
		Start.tap(a, Start.ui(a).camerasButton);
		Start.settle();
		// The same upright reading that gives 90 on the back camera gives 270 on the front camera.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 9.8f, 0 }).build());
		Start.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		Start.settle();
		assertEquals(270, params(a).getInt("rotation"));
	}

	@Test
	public void lcdFlashLightsTheScreenInItsColourAndHalvesThePreview() {
		// LCD flash is stored on for camera 1, with red as the screen colour.
		Start.pref("Camera1pref", "lcd-flash-mode", "on");
		Start.pref("Pref", "pref_lcd_color", "#ff0000");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		Start.tap(a, ui.camerasButton);
		Start.settle();
		View preview = Start.root(a).getChildAt(0);
		// On the front camera the root turns red, the window is forced to full brightness and the
		// preview shrinks to half width; with a height of 480, round(480 * 4 / 3) / 2 = 320.
		assertEquals(0xffff0000, ((ColorDrawable) Start.root(a).getBackground()).getColor());
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, a.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(Math.round(ui.height * 4 / 3f) / 2, preview.getLayoutParams().width);

		// Turning the mode off through the parameters panel restores a black background, the
		// default brightness and the full 4:3 width.
		ui.parametersAction(2, 0, "lcd-flash-mode", "off", false);
		Start.settle();
		assertEquals(0xff000000, ((ColorDrawable) Start.root(a).getBackground()).getColor());
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, a.getWindow().getAttributes().screenBrightness, 0);
		assertEquals(Math.round(ui.height * 4 / 3f), preview.getLayoutParams().width);
	}

	@Test
	public void locationFixGoesOntoThePhoto() {
		// Both location permissions are granted so that the activity can receive location updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Start.pref("Pref", "pref_location", "true");
		CameraActivity a = Start.camera(null);
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(53.9);
		fix.setLongitude(27.56);
		fix.setAltitude(220);
		fix.setTime(1700000000000L);
		// The simulated location is delivered and the queued work is run before the shot, so the
		// next picture carries it.
		shadowOf(lm).simulateLocation(fix);
		Start.settle();
		Start.key(a, KeyEvent.KEYCODE_VOLUME_UP);
		Start.settle();
		Camera.Parameters p = params(a);
		assertEquals("53.9", p.get("gps-latitude"));
		assertEquals("27.56", p.get("gps-longitude"));
		assertEquals("gps", p.get("gps-processing-method"));
		// The time is stored in seconds, so 1700000000000 ms becomes 1700000000; the provider name
		// gps becomes the processing method.
		assertEquals("1700000000", p.get("gps-timestamp"));
	}

	@Test
	public void silentShootingVibratesWhileShownAndRestoresTheRinger() {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Starting from normal ringing makes both the switch to vibrate and the return to normal
		// visible.
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Start.pref("Pref", "pref_silent", "true");
		Start.camera(null);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, am.getRingerMode());
		Start.controller.pause();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
	}

	@Test
	public void flattenActionDumpsTheDriversOwnParameters() throws Exception {
		Start.pref("Camera0pref", "flash-mode", "torch");
		// The generateflatten0 action writes camera 0's flattened parameters to flatten0.txt at
		// the storage root; flash-mode=off despite the stored torch shows the dump holds the
		// driver's values, not the stored ones.
		CameraActivity a = Start.camera(new Intent("generateflatten0"));
		String dump = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "flatten0.txt").toPath()));
		assertTrue(dump.contains("flash-mode=off"));
		assertTrue(dump.contains("picture-size-values=2048x1536,1600x1200,1280x960,640x480"));
		// A toast reports that the dump succeeded.
		assertEquals(a.getString(R.string.flatten_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuTogglesTheParametersPanelAndBackClosesItThenTheActivity() {
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		// Menu opens the panel at once; a second Menu closes it once 500 ms of animation have
		// passed.
		Start.key(a, KeyEvent.KEYCODE_MENU);
		assertEquals(1, ui.activeParametersLayout.size());
		Start.key(a, KeyEvent.KEYCODE_MENU);
		Start.idleFor(500);
		assertEquals(0, ui.activeParametersLayout.size());
		// With the panel open, the first Back closes it and the activity stays; only the next Back
		// finishes it.
		Start.key(a, KeyEvent.KEYCODE_MENU);
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.idleFor(500);
		assertEquals(0, ui.activeParametersLayout.size());
		assertFalse(a.isFinishing());
		Start.key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}
}
