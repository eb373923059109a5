/*
 * Robolectric tests of ManageActivity's eight-item list and the ManageListActivity screens it
 * opens. The items delete the app's data, list and edit a preference store, import or export
 * stores as files at the storage root, and start the camera with a dump action. Stores are seeded
 * with Start.pref and read with Start.store. Dialogs are confirmed with their positive button, and
 * queued work is run after each click.
 */
package by.obvovik.CameraAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
	private static File root(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/**
	 * Clicks a list row and runs the queued work so that dialogs and toasts have appeared.
	 */
	private static void click(ListView list, int position) {
		shadowOf(list).performItemClick(position);
		Start.settle();
	}

	/**
	 * Confirms the newest alert dialog and runs what it queued.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
	}

	/** The screen that the manage list's item opens, started from the intent it sends. */
	private static ManageListActivity open(ManageActivity a, int position) {
		// Robolectric only records the started intent, so the screen is built from that captured
		// intent.
		click(a.getListView(), position);
		Intent sent = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(ManageListActivity.class, sent).setup().get();
	}

	@Test
	public void listsTheEightManagementItems() {
		ManageActivity a = Start.manage();
		assertEquals(8, a.getListAdapter().getCount());
		// Row 7 is the item that dumps camera 1's parameters.
		TextView title = a.getListAdapter().getView(7, null, a.getListView()).findViewById(android.R.id.text1);
		assertEquals(a.getString(R.string.manage_item_flatten1), title.getText().toString());
	}

	@Test
	public void deleteAllRemovesTheAppsDataButLibThenExits() throws Exception {
		ManageActivity a = Start.manage();
		// The app's data folder is the parent of its cache folder; lib is created to check that it
		// survives.
		File data = new File(a.getCacheDir().getParent());
		new File(data, "lib").mkdirs();
		new File(a.getFilesDir(), "x").createNewFile();
		Start.store("Pref").edit().putString("pref_timer", "5").commit();
		final int[] exit = { -1 };
		// A security manager catches System.exit: every other permission check passes, while exit
		// records its status and throws so the test keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			click(a.getListView(), 0);
			ok();
		} finally {
			// Removed in finally, so a failure cannot leave exits blocked for later tests.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		// The exit status is 0, and only lib is left in the data folder.
		assertArrayEquals(new String[] { "lib" }, data.list());
	}

	@Test
	public void storedSettingsAreListedEditedDeletedAndAdded() {
		Start.pref("Camera0pref", "flash-mode", "torch", "effect", "mono");
		ManageListActivity list = open(Start.manage(), 1);
		assertEquals(2, list.getListAdapter().getCount());
		// The row order of the two keys is not fixed, so the effect row is found by its name.
		int effect = list.getListAdapter().getItem(0).equals("effect") ? 0 : 1;
		TextView value = list.getListAdapter().getView(effect, null, list.getListView()).findViewById(android.R.id.text2);
		assertEquals("mono", value.getText().toString());

		// Clicking a row opens an edit box for its value, and confirming writes the new value to
		// the store.
		click(list.getListView(), effect);
		EditText edit = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		edit.setText("sepia");
		ok();
		assertEquals("sepia", Start.store("Camera0pref").getString("effect", null));

		// A long click on the other row, followed by confirming, removes flash-mode.
		list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 1 - effect, 0);
		ok();
		assertFalse(Start.store("Camera0pref").contains("flash-mode"));
		assertEquals(1, list.getListAdapter().getCount());

		// Menu item 90 asks for a key and a value in two edit boxes and adds them to the store.
		shadowOf(list).clickMenuItem(90);
		LinearLayout fields = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) fields.getChildAt(0)).setText("zoom");
		((EditText) fields.getChildAt(1)).setText("10");
		ok();
		assertEquals("10", Start.store("Camera0pref").getString("zoom", null));
		assertEquals(2, list.getListAdapter().getCount());

		// A key the store already holds keeps its one row, which shows the new value.
		shadowOf(list).clickMenuItem(90);
		fields = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((EditText) fields.getChildAt(0)).setText("effect");
		((EditText) fields.getChildAt(1)).setText("auto");
		ok();
		assertEquals(2, list.getListAdapter().getCount());
		value = list.getListAdapter().getView(0, null, list.getListView()).findViewById(android.R.id.text2);
		assertEquals("auto", value.getText().toString());
		// Deleting row 0 leaves zoom, with its value 10, in the only row.
		list.getListView().getOnItemLongClickListener().onItemLongClick(list.getListView(), null, 0, 0);
		ok();
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("zoom", list.getListAdapter().getItem(0));
		value = list.getListAdapter().getView(0, null, list.getListView()).findViewById(android.R.id.text2);
		assertEquals("10", value.getText().toString());

		// Menu item 91 clears the store after confirmation and closes the screen.
		shadowOf(list).clickMenuItem(91);
		ok();
		assertTrue(Start.store("Camera0pref").getAll().isEmpty());
		assertTrue(list.isFinishing());
	}

	@Test
	public void anEmptyStoreClosesAndGeneralPreferencesCannotBeAddedTo() {
		ManageActivity a = Start.manage();
		// Item 2 with an empty store shows a toast and closes. Item 3, once Pref holds a value,
		// stays open and offers clearing (91) but not adding (90).
		ManageListActivity list = open(a, 2);
		assertEquals(a.getString(R.string.manage_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(list.isFinishing());

		Start.pref("Pref", "pref_timer", "5");
		list = open(a, 3);
		assertFalse(list.isFinishing());
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(90));
		assertNotNull(menu.findItem(91));
	}

	@Test
	public void exportWritesEachNonEmptyStoreAtTheStorageRoot() throws Exception {
		Start.pref("Camera0pref", "flash-mode", "torch");
		Start.pref("Pref", "pref_timer", "5");
		ManageActivity a = Start.manage();
		// Item 5 writes each store that holds values to a file named after it, as key=value; the
		// empty Camera1pref gets no file.
		click(a.getListView(), 5);
		assertEquals("flash-mode=torch", new String(Files.readAllBytes(root("Camera0pref").toPath())));
		assertEquals("pref_timer=5", new String(Files.readAllBytes(root("Pref").toPath())));
		assertFalse(root("Camera1pref").exists());
		assertEquals(a.getString(R.string.manage_exported), ShadowToast.getTextOfLatestToast());

		// a file that can't be written is told
		root("Pref").delete();
		// Replacing the file with a folder of the same name makes the write fail.
		root("Pref").mkdir();
		click(a.getListView(), 5);
		assertEquals(a.getString(R.string.manage_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importReadsTheFilesBackValuesWithEqualsSignsIncluded() throws Exception {
		ManageActivity a = Start.manage();
		// Item 4 with no files to read shows the empty toast.
		click(a.getListView(), 4);
		assertEquals(a.getString(R.string.manage_empty), ShadowToast.getTextOfLatestToast());

		FileOutputStream out = new FileOutputStream(root("Camera1pref"));
		// Entries are split on ';' and each entry at its first '=', so vendor-key gets a=b.
		out.write("effect=mono;vendor-key=a=b".getBytes());
		out.close();
		click(a.getListView(), 4);
		assertEquals("mono", Start.store("Camera1pref").getString("effect", null));
		assertEquals("a=b", Start.store("Camera1pref").getString("vendor-key", null));
		assertEquals(a.getString(R.string.manage_imported), ShadowToast.getTextOfLatestToast());

		// an entry without "=" is passed over
		out = new FileOutputStream(root("Pref"));
		out.write("pref_timer=7;pref_dialog".getBytes());
		out.close();
		click(a.getListView(), 4);
		// The valid entry before the bad one is still imported.
		assertEquals("7", Start.store("Pref").getString("pref_timer", null));
		assertFalse(Start.store("Pref").contains("pref_dialog"));
	}

	@Test
	public void dumpItemsStartTheCameraThatWritesFlatten1() throws Exception {
		ManageActivity a = Start.manage();
		// Item 7 sends the generateflatten1 action; starting the camera with that intent writes
		// camera 1's parameters, whose focus-mode is fixed, to flatten1.txt.
		click(a.getListView(), 7);
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals("generateflatten1", sent.getAction());
		Start.camera(sent);
		String dump = new String(Files.readAllBytes(root("flatten1.txt").toPath()));
		assertTrue(dump.contains("focus-mode=fixed"));
	}
}
