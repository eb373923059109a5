/*
 * Robolectric tests that work CameraActivity's parameters panel through simulated taps, drags,
 * long presses and key presses. After each step they check the camera's parameters, the
 * SharedPreferences files "Camera0pref" and "Pref", toasts and the shortcut buttons. The helpers
 * open the panel with the parameters button and find a row in a list from a fixed row height. When
 * a row falls outside the panel, they first drag the list until it shows, then tap or long-press
 * it. The panel at index 0 of activeParametersLayout is read as the one on top. Each gesture ends
 * in Start.settle, so worker threads and posted main-thread work finish before anything is
 * asserted.
 */
package by.obvovik.CameraAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParametersTest {
	/**
	 * Height in pixels that every row position below is derived from; each row's centre is half of
	 * this below its top.
	 */
	private static final int ROW = 48;

	private static View top(InterfaceLayout ui) {
		return ui.activeParametersLayout.get(0).getParametersView();
	}

	/**
	 * The parameters button is a private field of the layout, read by reflection and tapped at its
	 * centre.
	 */
	private static View openPanel(CameraActivity a) {
		Start.tap(a, (View) ReflectionHelpers.getField(Start.ui(a), "parametersButton"));
		Start.settle();
		return top(Start.ui(a));
	}

	/** Where row i of a panel's list is on the screen, after dragging the panel until it shows. */
	private static int[] row(CameraActivity a, View list, int i) {
		View panel = (View) list.getParent();
		int[] p = new int[2], xy = new int[2];
		panel.getLocationInWindow(p);
		list.getLocationInWindow(xy);
		// Centre of row i: for i = 3 it is the list's top plus 3 * 48 + 24 = 168 pixels.
		int y = xy[1] + i * ROW + ROW / 2;
		// middle is the centre of the part below a title row of one ROW; a panel at y 100 and 400
		// high gives 100 + (48 + 400) / 2 = 324.
		int bottom = p[1] + panel.getHeight(), middle = p[1] + (ROW + panel.getHeight()) / 2;
		// A row counts as visible only if its centre is at least half a row above the panel's
		// bottom and half a row below the title row; otherwise the list is dragged.
		if (y > bottom - ROW / 2 || y < p[1] + ROW + ROW / 2) {
			int x = p[0] + 100, move = y - middle, step = move > 0 ? -20 : 20;
			// The finger goes from middle by 20 pixels, then by move more, so row i ends near
			// middle: with y 600 and middle 324, move is 276 and the finger goes 324, 304, 28,
			// then lifts at 28.
			Start.touch(a, x, middle, x, middle + step, x, middle + step - move, x, middle + step - move);
			// a touch on the title stops the list where it is
			Start.touch(a, x, p[1] + 10, x, p[1] + 10);
			Start.settle();
			// The list has moved, so its location is read again before the row's centre is worked
			// out.
			list.getLocationInWindow(xy);
			y = xy[1] + i * ROW + ROW / 2;
		}
		// The x is 60 pixels in from the list's left edge, inside the row's text.
		return new int[] { xy[0] + 60, y };
	}

	private static void tapRow(CameraActivity a, View list, int i) {
		int[] xy = row(a, list, i);
		// Down and up at one point with no move between make a tap.
		Start.touch(a, xy[0], xy[1], xy[0], xy[1]);
		Start.settle();
	}

	private static void longPressRow(CameraActivity a, View list, int i) {
		int[] xy = row(a, list, i);
		// Only the down is sent; the finger stays pressed past the long-press timeout, and dropAt
		// later sends the move and the lift.
		Start.finger(a, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		Start.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
	}

	private static void dropAt(CameraActivity a, int x, int y) {
		Start.finger(a, MotionEvent.ACTION_MOVE, x, y);
		Start.finger(a, MotionEvent.ACTION_UP, x, y);
		Start.settle();
	}

	private static int iconColour(InterfaceButton b) {
		// The button's private bitmap is read by reflection, and its centre pixel is taken as the
		// icon's colour.
		Bitmap bmp = ReflectionHelpers.getField(b, "buttonBitmap");
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
	}

	@Test
	public void parametersButtonListsTheSortedParametersWithValuesThenPreferences() {
		// With pref_with_values on, the main list also carries each parameter's value in values,
		// in the same order as list.
		Start.pref("Pref", "pref_with_values", "true");
		CameraActivity a = Start.camera(null);
		ParametersMainView list = (ParametersMainView) openPanel(a);
		// Every entry but the last must already be in sorted order; the last is the "preferences"
		// row.
		String[] names = Arrays.copyOf(list.list, list.list.length - 1);
		String[] sorted = names.clone();
		Arrays.sort(sorted);
		assertArrayEquals(sorted, names);
		assertEquals("preferences", list.list[list.list.length - 1]);
		assertEquals("antibanding", list.list[0]);
		assertEquals("off", list.values[Arrays.asList(list.list).indexOf("flash-mode")]);
	}

	@Test
	public void choiceFromAListGoesToTheCameraAndItsStore() {
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		// In the back camera's sorted list, row 3 is flash-mode, as the radio's four choices below
		// confirm; row 3 of the radio is "torch".
		tapRow(a, openPanel(a), 3);
		ParametersRadioView radio = (ParametersRadioView) top(ui);
		assertArrayEquals(new String[] { "off", "auto", "on", "torch" }, radio.list);
		tapRow(a, radio, 3);
		assertEquals("torch", Start.device(a).getParameters().getFlashMode());
		assertEquals("torch", Start.store("Camera0pref").getString("flash-mode", null));
		// A size of 1 means the radio closed after the choice and only the main list is left.
		assertEquals(1, ui.activeParametersLayout.size());

		// kept open without pref_close_submenu, and not stored without pref_save
		a.setPreference("pref_close_submenu", "false");
		a.setPreference("pref_save", "false");
		// With both preferences off, "auto" reaches the camera, the store keeps "torch", and the
		// radio stays open above the main list.
		tapRow(a, top(ui), 3);
		tapRow(a, top(ui), 1);
		assertEquals("auto", Start.device(a).getParameters().getFlashMode());
		assertEquals("torch", Start.store("Camera0pref").getString("flash-mode", null));
		assertEquals(2, ui.activeParametersLayout.size());
	}

	@Test
	public void sliderSetsTheValueInStepsWithinItsBoundsAlsoOnThePreview() {
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		// Row 2 is exposure-compensation, which the back camera bounds at -6 and 6.
		tapRow(a, openPanel(a), 2);
		View slider = top(ui);
		int[] xy = new int[2];
		slider.getLocationInWindow(xy);
		int y = xy[1] + ROW / 2;
		// The drag starts with a 2-pixel move, then goes far right; the value stops at the
		// maximum, 6.
		Start.touch(a, xy[0] + 30, y, xy[0] + 32, y, xy[0] + 120, y, xy[0] + 216, y, xy[0] + 216, y);
		assertEquals("6", Start.device(a).getParameters().get("exposure-compensation"));
		Start.touch(a, xy[0] + 100, y, xy[0] + 102, y, xy[0] + 120 - 16, y, xy[0] + 120 - 16, y);
		assertEquals("-1", Start.device(a).getParameters().get("exposure-compensation"));
		// A drag well past the left edge stops at the minimum, -6, which also reaches the store.
		Start.touch(a, xy[0] + 100, y, xy[0] + 102, y, xy[0] - 50, y, xy[0] - 50, y);
		assertEquals("-6", Start.store("Camera0pref").getString("exposure-compensation", null));

		// the "add" check puts it on the preview
		Start.touch(a, xy[0] + 30, y + ROW, xy[0] + 30, y + ROW);
		assertEquals("exposure-compensation", Start.store("Pref").getString("pref_progressbar_0", null));
		// Two back presses close the slider and the main list, leaving the preview with its new
		// progress bar.
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.settle();
		PreviewProgressbarView bar = Start.children(ui, PreviewProgressbarView.class).get(0);
		bar.getLocationInWindow(xy);
		y = xy[1] + bar.getHeight() / 2;
		// A drag to the bar's middle gives 0, halfway between -6 and 6; a drag past its right edge
		// below gives 6.
		Start.touch(a, xy[0] + 30, y, xy[0] + bar.getWidth() / 2, y, xy[0] + bar.getWidth() / 2, y);
		assertEquals("0", Start.device(a).getParameters().get("exposure-compensation"));
		Start.touch(a, xy[0] + 30, y, xy[0] + bar.getWidth() + 40, y, xy[0] + bar.getWidth() + 40, y);
		assertEquals("6", Start.store("Camera0pref").getString("exposure-compensation", null));
	}

	@Test
	public void textParameterIsAppliedWhenItsPanelCloses() {
		// This preference adds the text parameters, such as focal-length, to the list.
		Start.pref("Pref", "pref_experimental_parameters", "true");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		ParametersMainView list = (ParametersMainView) openPanel(a);
		// a value the driver refuses is told and leaves the camera's own values for the next one
		tapRow(a, list, Arrays.asList(list.list).indexOf("horizontal-view-angle"));
		((EditText) top(ui)).setText("wide");
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.settle();
		assertEquals("horizontal-view-angle=wide (setParameters failed)", ShadowToast.getTextOfLatestToast());
		tapRow(a, list, Arrays.asList(list.list).indexOf("focal-length"));
		EditText text = (EditText) top(ui);
		// The next panel still shows the camera's own 4.2, so the refused change left nothing
		// behind.
		assertEquals("4.2", text.getText().toString());
		text.setText("5.5");
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.settle();
		assertEquals("5.5", Start.device(a).getParameters().get("focal-length"));
		assertEquals("5.5", Start.store("Camera0pref").getString("focal-length", null));
	}

	@Test
	public void manualVideoQualityValuesSwitchVideoQualityToManual() {
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		ParametersMainView list = (ParametersMainView) openPanel(a);
		tapRow(a, list, Arrays.asList(list.list).indexOf("manual-video-quality"));
		View manual = top(ui);
		// In the manual panel, row 2 picks the size, and choice 1 is 1280x720, as the stored
		// string shows; row 3 edits the fifth field, 12000000.
		tapRow(a, manual, 2);
		tapRow(a, top(ui), 1);
		assertEquals("manual", Start.store("Camera0pref").getString("video-quality", null));
		assertEquals("2,30,1280,720,12000000,2,128000,2,48000,3", Start.store("Camera0pref").getString("manual-video-quality", null));
		// The layout's parametersMap follows the stored change of video-quality to "manual".
		assertEquals("manual", ui.parametersMap.get("video-quality").paramValue);

		tapRow(a, manual, 3);
		((EditText) top(ui)).setText("4000000");
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.settle();
		// The new bit rate, 4000000, replaces the fifth field and reaches the camera.
		assertEquals("2,30,1280,720,4000000,2,128000,2,48000,3", Start.device(a).getParameters().get("manual-video-quality"));

		// changed back to where the panel started, it is stored back too
		tapRow(a, manual, 2);
		// Choice 0 brings back 1920x1080; with the bit rate set back to 12000000 as well, the
		// string is stored again.
		tapRow(a, top(ui), 0);
		tapRow(a, manual, 3);
		((EditText) top(ui)).setText("12000000");
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.settle();
		assertEquals("2,30,1920,1080,12000000,2,128000,2,48000,3", Start.store("Camera0pref").getString("manual-video-quality", null));
	}

	@Test
	public void preferencesAreToggledEditedAndSaved() {
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		ParametersMainView list = (ParametersMainView) openPanel(a);
		// The last row opens the preferences panel above the main list, so two panels are open.
		tapRow(a, list, list.list.length - 1);
		ParametersPreferencesView prefs = (ParametersPreferencesView) top(ui);
		assertEquals(2, ui.activeParametersLayout.size());
		assertEquals("pref_prefocusing", prefs.list[0]);

		tapRow(a, prefs, 0);
		// One tap on pref_prefocusing stores "false" and updates the activity's preferences map
		// too.
		assertEquals("false", Start.store("Pref").getString("pref_prefocusing", null));
		assertEquals("false", a.preferences.get("pref_prefocusing").value);
		tapRow(a, prefs, Arrays.asList(prefs.list).indexOf("pref_experimental_parameters"));
		// Toggling experimental parameters only shows a toast asking for a restart.
		assertEquals(a.getString(R.string.restart), ShadowToast.getTextOfLatestToast());
		tapRow(a, prefs, Arrays.asList(prefs.list).indexOf("pref_max_brightness"));
		// Turning on pref_max_brightness sets the window's brightness to full, 1.
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0);

		tapRow(a, prefs, Arrays.asList(prefs.list).indexOf("pref_gallery"));
		// pref_gallery opens a list whose choice 1 is stored as "today".
		tapRow(a, top(ui), 1);
		assertEquals("today", Start.store("Pref").getString("pref_gallery", null));

		tapRow(a, prefs, Arrays.asList(prefs.list).indexOf("pref_timer"));
		((EditText) top(ui)).setText("7");
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.settle();
		assertEquals("7", Start.store("Pref").getString("pref_timer", null));
		// Back closes only the timer's text panel; the preferences and the main list stay open.
		assertEquals(2, ui.activeParametersLayout.size());
	}

	@Test
	public void draggedParameterBecomesAShortcutThatOpensItAndCanBeDraggedAway() {
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		longPressRow(a, openPanel(a), 3);
		assertTrue(ui.isDrag);
		// Dropping at y 100 lands in cell 1 of the left column, since each cell is 64 pixels high
		// (100 / 64 = 1); all panels then close.
		dropAt(a, 20, 100);
		assertEquals(0, ui.activeParametersLayout.size());
		InterfaceButton button = Start.shortcut(ui, 1);
		assertEquals("flash-mode", button.tagString);
		assertEquals(0xFFFFB300, iconColour(button));
		// The stored row lists the four cells in order, with "null" for each empty one.
		assertEquals("null,flash-mode,null,null", Start.store("Pref").getString("pref_buttons_0", null));

		Start.tap(a, button);
		Start.settle();
		assertArrayEquals(new String[] { "off", "auto", "on", "torch" }, ((ParametersRadioView) top(ui)).list);
		Start.key(a, KeyEvent.KEYCODE_BACK);
		Start.settle();

		int[] xy = new int[2];
		button.getLocationInWindow(xy);
		Start.finger(a, MotionEvent.ACTION_DOWN, xy[0] + 30, xy[1] + 30);
		Start.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		// The shortcut is long-pressed and dropped away from the left column, at (235, 200), which
		// removes it and empties its cell in the store.
		dropAt(a, 235, 200);
		assertNull(Start.shortcut(ui, 1));
		assertEquals("null,null,null,null", Start.store("Pref").getString("pref_buttons_0", null));
	}

	@Test
	public void shortcutNeedsAFreeCellOfTheLeftColumnAndNamesAParameterWithoutIcon() {
		Start.pref("Pref", "pref_buttons_0", "flash-mode,null,null,null");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		longPressRow(a, openPanel(a), 0);
		// Cell 0 already holds flash-mode, so antibanding dropped there is not placed, and
		// flash-mode stays.
		dropAt(a, 20, 20);
		assertEquals("flash-mode", Start.shortcut(ui, 0).tagString);
		longPressRow(a, openPanel(a), 0);
		// (120, 150) is outside the left column, so this drop adds no shortcut.
		dropAt(a, 120, 150);
		longPressRow(a, openPanel(a), 0);
		// y 3 * 64 + 10 = 202 falls in cell 3, which is free.
		dropAt(a, 20, 3 * 64 + 10);
		assertEquals("antibanding", Start.shortcut(ui, 3).tagString);
		assertEquals("flash-mode,null,null,antibanding", Start.store("Pref").getString("pref_buttons_0", null));
		// drawn as text: white letters on a clear ground
		Bitmap bmp = ReflectionHelpers.getField(Start.shortcut(ui, 3), "buttonBitmap");
		// A corner pixel of 0 is fully transparent, the clear ground around the text.
		assertEquals(0, bmp.getPixel(0, 0));
	}

	@Test
	public void parameterDroppedOnTheTopStripShowsItsHelp() {
		Start.pref("Pref", "pref_experimental_parameters", "true");
		CameraActivity a = Start.camera(null);
		ParametersMainView list = (ParametersMainView) openPanel(a);
		longPressRow(a, list, Arrays.asList(list.list).indexOf("focus-mode"));
		// A drop on the top strip, at y 20, shows the parameter's help as a toast instead of
		// making a shortcut.
		dropAt(a, 235, 20);
		assertEquals("focus-mode: how the camera focuses for photos", ShadowToast.getTextOfLatestToast());
		list = (ParametersMainView) openPanel(a);
		longPressRow(a, list, Arrays.asList(list.list).indexOf("focal-length"));
		dropAt(a, 235, 20);
		// focal-length has no help text, so the error string is shown.
		assertEquals(a.getString(R.string.help_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void iconPackReplacesTheIcons() throws Exception {
		File pack = new File(Environment.getExternalStorageDirectory(), "pack");
		pack.mkdirs();
		// Two 8x8 icons are written: red for the parameters button and green for flash-mode.
		for (String name : new String[] { "parameters", "flash-mode" }) {
			Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			b.eraseColor(name.equals("parameters") ? 0xFFFF0000 : 0xFF00FF00);
			FileOutputStream out = new FileOutputStream(new File(pack, name + ".png"));
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// The pack path ends in a slash; cell 1 holds effect, which has no file in the pack.
		Start.pref("Pref", "pref_iconpack", pack.getPath() + "/", "pref_buttons_0", "flash-mode,effect,null,null");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);
		assertEquals(0xFFFF0000, iconColour((InterfaceButton) ReflectionHelpers.getField(ui, "parametersButton")));
		assertEquals(0xFF00FF00, iconColour(Start.shortcut(ui, 0)));
		// effect's icon does not come out green, so only files that exist in the pack replace
		// icons.
		assertFalse(0xFF00FF00 == iconColour(Start.shortcut(ui, 1)));
	}
}
