/*
 * Lists every entry of one preference file, chosen by the intent action cam0, cam1 or pref, and
 * lets the user edit, delete, add or clear entries through dialogs. The keys are copied once into
 * prefKey, which backs the adapter, and each row's value is looked up in prefMap. Every change
 * commits to the file and reloads prefMap, while prefKey is updated by hand. setDialog's numeric
 * id names the dialog: 20 clears all, 21 adds, 22 edits the tapped row, and 23 deletes it.
 * listPosition carries the tapped row from the click to the OK handler.
 */
package by.obvovik.CameraAPI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

/**
 * Activity settings list.
 */
public class ManageListActivity extends ListActivity implements AdapterView.OnItemLongClickListener {
	private EditText key = null;
	private EditText value = null;
	private SharedPreferences pref;
	private Map<String, ?> prefMap;
	private ArrayList<String> prefKey = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private int listPosition = 0;
	private boolean addEnable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String action = getIntent().getAction();
		if ("cam0".equals(action)) {
			setTitle(R.string.manage_item_cam0);
			pref = getSharedPreferences("Camera0pref", MODE_PRIVATE);
		} else if ("cam1".equals(action)) {
			setTitle(R.string.manage_item_cam1);
			pref = getSharedPreferences("Camera1pref", MODE_PRIVATE);
		} else if ("pref".equals(action)) {
			setTitle(R.string.manage_item_pref);
			pref = getSharedPreferences("Pref", MODE_PRIVATE);
			// The general Pref file cannot get new keys, so the options menu leaves out Add.
			addEnable = false;
		} else {
			finish();
		}

		prefMap = pref.getAll();
		if (prefMap.isEmpty()) {
			Toast.makeText(this, getString(R.string.manage_empty), Toast.LENGTH_SHORT).show();
			finish();
		}

		// Rows follow the map's iteration order. No sorting is done.
		for (String key : prefMap.keySet()) {
			prefKey.add(key);
		}

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_2, android.R.id.text1, prefKey) {
			@Override
			public View getView(int position, View cv, ViewGroup parent) {
				View view = super.getView(position, cv, parent);
			
				final String key = prefKey.get(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(key);
				((TextView) view.findViewById(android.R.id.text2)).setText(prefMap.get(key).toString());
				
				return view;
			}
		};

		this.setListAdapter(adapter);
		this.getListView().setOnItemLongClickListener(this);
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		super.onListItemClick(lv, v, position, id);

		listPosition = position;
		// A tap opens the edit dialog for that row's value.
		setDialog(22);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		listPosition = position;

		// Returning true consumes the long press, so it opens only the delete dialog.
		setDialog(23);
		
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (addEnable) {
			// Item ids 90 and 91 are matched in onOptionsItemSelected and become dialogs 21 and
			// 20.
			menu.add(Menu.NONE, 90, 1, R.string.menu_add);
		}
		menu.add(Menu.NONE, 91, 2, R.string.menu_deleteall);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == 90) {
			setDialog(21);
		} else if (id == 91) {
			setDialog(20);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void setDialog(final int id) {
		final Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (id == 20) {
			builder.setTitle(getString(R.string.menu_deleteall));
			builder.setMessage(getString(R.string.dialog_confirm));
		} else if (id == 21) {
			builder.setTitle(getString(R.string.menu_add));

			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			// The EditTexts are kept in fields so the OK handler can read them. Each new dialog
			// replaces them.
			key = new EditText(this);
			key.setHint("key");
			ll.addView(key);
			value = new EditText(this);
			value.setHint("value");
			ll.addView(value);
			builder.setView(ll);
		} else if (id == 22) {
			final String key = prefKey.get(listPosition);
			
			builder.setTitle(key);
			value = new EditText(this);
			// The field starts with the current value, shown as text whatever its stored type.
			value.setText(prefMap.get(key).toString());
			value.setHint("value");
			builder.setView(value);
		} else if (id == 23) {
			builder.setTitle(getString(R.string.dialog_delete));
			builder.setMessage(getString(R.string.dialog_confirm));
		}

		DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				if (id == 20) {
					pref.edit().clear().commit();
					// After the file is cleared, the screen closes because no rows are left.
					finish();
				} else if (id == 21) {
					// Both fields must be non-empty. An existing key is overwritten in the file
					// and keeps its one row.
					if (key.getText().toString().length() > 0 && value.getText().toString().length() > 0) {
						SharedPreferences.Editor editor = pref.edit();
						editor.putString(key.getText().toString(), value.getText().toString());
						editor.commit();
						prefMap = pref.getAll();

						if (!prefKey.contains(key.getText().toString()))
							prefKey.add(key.getText().toString());
						adapter.notifyDataSetChanged();
					}
				} else if (id == 22) {
					// An empty value is ignored, but the dialog still closes.
					if (value.getText().toString().length() > 0) {
						SharedPreferences.Editor editor = pref.edit();
						// The value is written as a string, even if the key held another type
						// before.
						editor.putString(prefKey.get(listPosition), value.getText().toString());
						editor.commit();
						prefMap = pref.getAll();

						adapter.notifyDataSetChanged();
					}
				} else if (id == 23) {
					SharedPreferences.Editor editor = pref.edit();
					editor.remove(prefKey.get(listPosition));
					editor.commit();
					prefMap = pref.getAll();

					// Removes by key rather than by index. Keys are unique, so this is the tapped
					// row.
					prefKey.remove(prefKey.get(listPosition));
					adapter.notifyDataSetChanged();
				}

				// Closes the dialog whether or not anything changed.
				di.cancel();
			}
		};

		DialogInterface.OnClickListener neutral = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int i) {
				di.cancel();
			}
		};

		builder.setPositiveButton(getString(android.R.string.ok), positive);
		builder.setNeutralButton(getString(android.R.string.cancel), neutral);

		dialog = builder.create();
		dialog.show();
	}
}
