// Stand-in for the camera device: two cameras (0 back, 1 front) with the parameter lists a
// driver reports, on top of Robolectric's ShadowCamera. Not the real hardware.
package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
	static final String BACK = "preview-size=1280x720;preview-size-values=1920x1080,1280x720,640x480;"
			+ "preferred-preview-size-for-video=1280x720;preview-format=yuv420sp;preview-format-values=yuv420sp,yuv420p;"
			+ "preview-frame-rate=30;preview-frame-rate-values=15,24,30;preview-fps-range=15000,30000;"
			+ "preview-fps-range-values=(15000,30000),(30000,30000);picture-size=1600x1200;"
			+ "picture-size-values=2048x1536,1600x1200,1280x960,640x480;picture-format=jpeg;picture-format-values=jpeg;"
			+ "jpeg-quality=90;jpeg-thumbnail-width=320;jpeg-thumbnail-height=240;jpeg-thumbnail-quality=75;"
			+ "video-size=1920x1080;video-size-values=1920x1080,1280x720,640x480;zoom=0;max-zoom=30;zoom-supported=true;"
			+ "smooth-zoom-supported=false;flash-mode=off;flash-mode-values=off,auto,on,torch;focus-mode=auto;"
			+ "focus-mode-values=auto,macro,infinity,continuous-picture,continuous-video;max-num-focus-areas=1;"
			+ "max-num-metering-areas=1;whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight;"
			+ "scene-mode=auto;scene-mode-values=auto,night,portrait,landscape,sports;effect=none;"
			+ "effect-values=none,mono,negative,sepia;antibanding=auto;antibanding-values=off,50hz,60hz,auto;"
			+ "exposure-compensation=0;max-exposure-compensation=6;min-exposure-compensation=-6;exposure-compensation-step=0.5;"
			+ "focal-length=4.2;horizontal-view-angle=62;vertical-view-angle=48;video-snapshot-supported=true";
	static final String FRONT = "preview-size=640x480;preview-size-values=640x480,320x240;preview-format=yuv420sp;"
			+ "preview-format-values=yuv420sp;preview-frame-rate=30;preview-frame-rate-values=15,30;"
			+ "preview-fps-range=15000,30000;preview-fps-range-values=(15000,30000);picture-size=1280x960;"
			+ "picture-size-values=1280x960,640x480;picture-format=jpeg;picture-format-values=jpeg;jpeg-quality=85;"
			+ "focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0;max-num-metering-areas=0;zoom-supported=false;"
			+ "whitebalance=auto;whitebalance-values=auto,daylight;effect=none;effect-values=none,mono;"
			+ "exposure-compensation=0;max-exposure-compensation=3;min-exposure-compensation=-3;exposure-compensation-step=1";

	@RealObject private Camera realCamera;
	private Camera.Parameters parameters;

	@Implementation
	protected static int getNumberOfCameras() {
		// Always two cameras here, whatever the device; Android returns the device's real count.
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
		info.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Facing and orientation are fixed by id alone; a real device reports its own values.
		info.orientation = cameraId == 0 ? 90 : 270;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		// Ids other than 0 and 1 throw, matching the two cameras reported above.
		if (cameraId < 0 || cameraId > 1)
			throw new RuntimeException("Fail to connect to camera service");
		Camera camera = ShadowCamera.open(cameraId);
		// every open starts from the driver's own values
		((StandInCamera) Shadow.extract(camera)).parameters = newParameters(camera, cameraId == 0 ? BACK : FRONT);
		return camera;
	}

	private static Camera.Parameters newParameters(Camera camera, String flattened) {
		Camera.Parameters p = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
		p.unflatten(flattened);
		return p;
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		// ShadowCamera.open asks for them before open(int) above sets them
		if (parameters == null)
			parameters = newParameters(realCamera, getLastOpenedCameraId() == 0 ? BACK : FRONT);
		// the driver hands out a copy, as a real one does
		return newParameters(realCamera, parameters.flatten());
	}

	@Implementation
	protected void setParameters(Camera.Parameters params) {
		// a driver refuses a word where it holds a number, and keeps all it had
		for (String row : params.flatten().split(";")) {
			String[] kv = row.split("=", 2);
			String held = parameters.get(kv[0]);
			// This stub refuses only a non-number given where a number was held; a real driver
			// applies its own rules.
			if (held != null && held.matches("-?[0-9.]+") && !(kv.length > 1 && kv[1].matches("-?[0-9.]+")))
				throw new RuntimeException("setParameters failed");
		}
		parameters.unflatten(params.flatten());
	}

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback cb) {
		super.autoFocus(cb);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// Focus always reports success here, posted to the main looper.
				if (hasRequestedAutoFocus())
					invokeAutoFocusCallback(true, realCamera);
			}
		});
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview,
			final Camera.PictureCallback jpeg) {
		// The raw and postview callbacks are never called; the JPEG is a flat-coloured image of
		// the picture size, not a photo.
		Camera.Size size = parameters.getPictureSize();
		Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), out);
		final byte[] data = out.toByteArray();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (shutter != null)
					shutter.onShutter();
				if (jpeg != null)
					jpeg.onPictureTaken(data, realCamera);
			}
		});
	}
}
