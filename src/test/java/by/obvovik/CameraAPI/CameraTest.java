package by.obvovik.CameraAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	@Test
	public void startAppliesStoredSettingsAndRestoresShortcuts() {
		Start.pref("Camera0pref", "flash-mode", "torch");
		Start.pref("Pref", "pref_buttons_0", "flash-mode,null,null,null", "pref_progressbar_0", "exposure-compensation");
		CameraActivity a = Start.camera(null);
		InterfaceLayout ui = Start.ui(a);

		assertTrue(a.isReady);
		assertEquals("torch", Start.device(a).getParameters().getFlashMode());
		assertEquals("torch", ui.parametersMap.get("flash-mode").paramValue);
		View preview = Start.root(a).getChildAt(0);
		assertEquals("1280x720", preview.getTag());
		assertEquals(ui.width, preview.getLayoutParams().width);
		assertEquals(Math.round(ui.width / (1280f / 720)), preview.getLayoutParams().height);

		List<InterfaceButton> buttons = Start.children(ui, InterfaceButton.class);
		InterfaceButton shortcut = null;
		for (InterfaceButton b : buttons)
			if ("shortcut".equals(b.getTag()))
				shortcut = b;
		assertEquals("flash-mode", shortcut.tagString);
		PreviewProgressbarView bar = Start.children(ui, PreviewProgressbarView.class).get(0);
		assertTrue(bar.added);
		assertEquals("exposure-compensation", bar.key);
		assertNotNull(ReflectionHelpers.getField(ui.camerasButton, "buttonBitmap"));
		assertNotNull(ui.shutterButton.getParent());
	}

	@Test
	public void textureViewfinderOpensTheCameraToo() {
		Start.pref("Pref", "pref_viewfinder", "TextureView");
		CameraActivity a = Start.camera(null);
		assertTrue(Start.root(a).getChildAt(0) instanceof TextureView);
		assertTrue(a.isReady);
		assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, Start.device(a).getParameters().getFocusMode());
	}
}
