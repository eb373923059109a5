/*
 * Shows eight fixed management actions and runs the tapped one: wiping the app's data directory,
 * opening a preference editor for camera 0, camera 1 or general settings, importing or exporting
 * those three preference files, or starting the camera activity with a generateflatten action. The
 * list position selects the action, so the order of the list.add calls must match the branches in
 * onListItemClick. Export writes each of Camera0pref, Camera1pref and Pref as a single
 * key=value;... line to a file of the same name at the external storage root, and import reads
 * those files back through set.
 */
package by.obvovik.CameraAPI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

/**
 * Activity settings.
 */
public class ManageActivity extends ListActivity {
	private ArrayList<ManageListItem> list = new ArrayList<ManageListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		list.add(new ManageListItem(getString(R.string.manage_item_deleteall), getString(R.string.manage_item_deleteall_summary)));
		list.add(new ManageListItem(getString(R.string.manage_item_cam0), getString(R.string.manage_item_cam0_summary)));
		list.add(new ManageListItem(getString(R.string.manage_item_cam1), getString(R.string.manage_item_cam1_summary)));
		list.add(new ManageListItem(getString(R.string.manage_item_pref), getString(R.string.manage_item_pref_summary)));
		list.add(new ManageListItem(getString(R.string.manage_item_import), getString(R.string.manage_item_import_summary)));
		list.add(new ManageListItem(getString(R.string.manage_item_export), getString(R.string.manage_item_export_summary)));
		list.add(new ManageListItem(getString(R.string.manage_item_flatten0), getString(R.string.manage_item_flatten0_summary)));
		list.add(new ManageListItem(getString(R.string.manage_item_flatten1), getString(R.string.manage_item_flatten1_summary)));
		
		// simple_list_item_2 supplies text1 and text2. super.getView fills text1 from toString,
		// and getView then overwrites both lines with the item's title and summary.
		ArrayAdapter<ManageListItem> adapter = new ArrayAdapter<ManageListItem>(this, android.R.layout.simple_list_item_2, android.R.id.text1, list)
		{
			@Override
			public View getView (int position, View cv, ViewGroup parent)
			{
				ManageListItem item = getItem(position);
				
				View view = super.getView(position, cv, parent);
				((TextView)view.findViewById(android.R.id.text1)).setText(item.title);
				((TextView)view.findViewById(android.R.id.text2)).setText(item.summary);
		        
				return view;
		    }
		};

		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);

		if (position == 0) {
			final Dialog dialog;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int id) {
					try {
						File cache = getCacheDir();
						// The cache directory's parent is the app's data directory. Everything in
						// it except the "lib" entry is deleted.
						File appDir = new File(cache.getParent());
				    	if (appDir.exists()) {
				    		String[] children = appDir.list();
				    		for (String s : children) {
				    			if (!s.equals("lib")) {
				    				deleteDir(new File(appDir, s));
				    			}
				    		}
				    	}
						// Ends the process once the files are gone. An exception thrown before
						// this point shows the error toast instead.
						System.exit(0);
					}
					catch (Exception e) {
						Toast.makeText(ManageActivity.this, getString(R.string.manage_error), Toast.LENGTH_SHORT).show();
					}
				}
			};

			DialogInterface.OnClickListener neutral = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int id) {
					di.cancel();
				}
			};

			builder.setTitle(getString(R.string.manage_item_deleteall));
			builder.setMessage(getString(R.string.dialog_confirm));
			builder.setPositiveButton(getString(android.R.string.ok), positive);
			builder.setNeutralButton(getString(android.R.string.cancel), neutral);

			dialog = builder.create();
			dialog.show();
		} else if (position == 1) {
			startActivityAction("cam0");
		} else if (position == 2) {
			// The second-camera items do nothing when the device has only one camera.
			if (Camera.getNumberOfCameras() > 1) {
				startActivityAction("cam1");
			}
		} else if (position == 3) {
			startActivityAction("pref");
		} else if (position == 4) {
			importSettings();
		} else if (position == 5) {
			exportSettings();
		} else if (position == 6) {
			startCameraAction("generateflatten0");
		} else if (position == 7 && Camera.getNumberOfCameras() > 1) {
			startCameraAction("generateflatten1");
		}
	}

	private boolean deleteDir (File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				// Children are deleted before their directory, because File.delete fails on a
				// non-empty directory. The first failure stops the walk and leaves the remaining
				// entries in place.
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	private class ManageListItem {
		String title;
		String summary;

		public ManageListItem(String t, String s) {
			title = t;
			summary = s;
		}
	}
	
	private void startActivityAction (String action){
		Intent i = new Intent(this, ManageListActivity.class);
		i.setAction(action);
		startActivity(i);
	}

	private void startCameraAction (String action){
		Intent i = new Intent(this, CameraActivity.class);
		i.setAction(action);
		startActivity(i);
	}
	
	private void importSettings() {
		boolean r = false;
		
		String c0p = read("Camera0pref");
		if (c0p != null) {
			set(c0p, "Camera0pref");
			r = true;
		}
		
		String c1p = read("Camera1pref");
		if (c1p != null) {
			set(c1p, "Camera1pref");
			r = true;
		}
		
		String p = read("Pref");
		if (p != null) {
			set(p, "Pref");
			r = true;
		}
		
		if (r) {
			Toast.makeText(this, getString(R.string.manage_imported), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.manage_empty), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void exportSettings () {
		boolean r = write("Camera0pref");
		// write runs before && r, so all three files are attempted even after an earlier failure.
		// Reversing the operands would skip the later writes.
		r = write("Camera1pref") && r;
		r = write("Pref") && r;
		
		Toast.makeText(this, getString(r ? R.string.manage_exported : R.string.manage_error), Toast.LENGTH_SHORT).show();
	}

	private void set(String data, String pref) {
		// The format is key=value entries joined by ';'. Each entry splits at its first '=', so a
		// value may contain '=', but neither keys nor values may contain ';'. An entry without '='
		// is skipped.
		String[] ss = data.split(";");
		
		// Every value is stored with putString, so an exported boolean or number comes back as
		// text.
		SharedPreferences.Editor editor = getSharedPreferences(pref, MODE_PRIVATE).edit();
		for (String s : ss) {
			int end = s.indexOf("=");
			if (end != -1)
				editor.putString(s.substring(0, end), s.substring(end + 1));
		}
		editor.commit();
	}
	
	/**
	 * An empty preference file is not exported, so an earlier exported file of that name stays as
	 * it is. Returns false only when writing failed.
	 */
	private boolean write (String spref) {
		SharedPreferences pref = getSharedPreferences(spref, MODE_PRIVATE);
		Map<String, ?> prefMap = pref.getAll();
		if (!prefMap.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String key : prefMap.keySet()) {
				sb.append(key).append("=");
				// toString turns every value into text. For example, {a=1, b=true} becomes
				// "a=1;b=true;" here and "a=1;b=true" after the trailing separator is removed. Key
				// order follows the map's iteration order.
				sb.append(prefMap.get(key).toString()).append(";");
			}
			// The map is non-empty, so at least one ';' exists to remove.
			sb.deleteCharAt(sb.length() - 1);
			return write(sb.toString(), spref);
		}
		return true;
	}
	
	private boolean write (String data, String path) {
		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path);
			// createNewFile does nothing when the file exists, and the stream then overwrites it
			// from the start.
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				// getBytes uses the platform default charset, and read decodes with the same
				// default.
				fos.write(data.getBytes());
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private String read (String path) {
		try {
			StringBuffer data = new StringBuffer("");
			FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			// readLine drops line breaks and lines are joined without a separator. Export writes a
			// single line, so its files read back unchanged.
			String s = br.readLine();
			while (s != null) {
				data.append(s);
				s = br.readLine();
			}
			isr.close();
			
			return data.toString();
		}
		catch (Exception e) {
		}
		
		// Any failure, including a missing file, gives null, which importSettings treats as
		// nothing to import.
		return null;
	}
}
