package by.obvovik.CameraAPI;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
	@Test
	public void listsTheEightManagementItems() {
		ManageActivity a = Start.manage();
		assertEquals(8, a.getListAdapter().getCount());
		assertEquals(a.getString(R.string.manage_item_flatten1), ((android.widget.TextView) a.getListAdapter().getView(7, null, a.getListView()).findViewById(android.R.id.text1)).getText().toString());
	}
}
