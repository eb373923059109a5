package by.obvovik.CameraAPI;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The start, not a test: `mvn -q test -Dtest=Launch` starts CameraActivity (or, with
 * -Dactivity=ManageActivity, ManageActivity) from its launcher intent, saves the window to
 * target/screen.png and prints the toasts shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		String name = System.getProperty("activity", "CameraActivity");
		Activity a = name.equals("ManageActivity") ? Start.manage() : Start.camera(null);
		File png = new File("target/screen.png");
		Start.screenshot(a, png);
		System.out.println(name + " started; window saved to " + png.getAbsolutePath());
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(t), "text"));
	}
}
