/*
 * Runs a camera screen on the android.hardware.Camera API. It shows the preview in a SurfaceView
 * or a TextureView, takes JPEG photos, records video through MediaRecorder, and supplies the
 * interface with a menu of camera parameters. When the preview surface appears, startCamera opens
 * the selected camera on a worker thread. It applies the parameters saved for that camera, can
 * parse the flattened parameter string into ParameterItem entries, and starts the preview. The
 * isReady flag, changed through setReady, gates the shutter, mode and camera-switch input while
 * the camera opens or a capture runs. App settings live in the preferences map backed by the
 * "Pref" store, and camera parameters are saved per camera in "Camera0pref" or "Camera1pref".
 */
package by.obvovik.CameraAPI;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity is itself the callback for both preview kinds, for autofocus, for the shutter and
 * for the JPEG data, so each capture step comes back into methods of this class.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, TextureView.SurfaceTextureListener, Camera.PictureCallback, Camera.AutoFocusCallback, Camera.ShutterCallback {
	/**
	 * Null before the first open, after the preview surface is destroyed and after a failed open;
	 * startCamera releases any held instance before opening again.
	 */
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder recorder;
	private InterfaceLayout interfaceLayout;
	/**
	 * Path of the last file written. It is set only after a photo is saved or a recording has
	 * started, and stopRecording reads it to scan, list or delete the video.
	 */
	private String path;
	/**
	 * Besides showing the preview, the view's tag carries the camera's "preview-size" string, such
	 * as "640x480", which previewSize parses to scale this view.
	 */
	private View preview;
	private FrameLayout rootLayout;
	/**
	 * Working copy of the camera parameters: each change is made here and then pushed with
	 * camera.setParameters. It is null while startCamera is opening the camera, which makes
	 * focusSupported and zoomSupported return false.
	 */
	private Camera.Parameters paramCamera;
	private OrientationEventListener orientationListener;
	/**
	 * Ringer mode read in onResume and put back in onPause, after silent mode may have changed it.
	 */
	private int ringerMode;
	/**
	 * Every value is a string, so switches hold "true" or "false" and are tested with equals. Each
	 * lookup here assumes loadPreferences added the key; a missing key makes get return null and
	 * the following .value throw.
	 */
	LinkedHashMap<String, PreferenceItem> preferences = new LinkedHashMap<String, PreferenceItem>();
	private LinkedHashMap<String, Integer> camcorderProfileQuality = new LinkedHashMap<String, Integer>();
	/**
	 * Only 0 and 1 are used. The camera switch toggles between them, and the value picks the
	 * per-camera parameter store, the saved button layout and the front-camera mirroring of
	 * orientation.
	 */
	int cameraID = 0;
	/**
	 * Created with the pref_location switch. onResume and onPause resume and pause it, and
	 * setPreference starts or stops it when the switch changes.
	 */
	LocationManager location;
	/**
	 * One of 0, 90, 180 or 270. The orientation listener keeps it current, and it is used as the
	 * JPEG rotation and as the video orientation hint.
	 */
	private int orientation = 0;
	/**
	 * Time in milliseconds of the last successful autofocus; prefocusing is skipped while it is
	 * less than 5000 ms old.
	 */
	private long focusTimestamp = 0;
	private boolean isVideoMode = false;
	/**
	 * False while the camera opens or a photo is in progress; the shutter button, camera switch
	 * and volume keys do nothing until it is true again.
	 */
	boolean isReady = false;
	/**
	 * One-shot request from the intent: the next camera open writes its flattened parameters to a
	 * file and clears the flag.
	 */
	private boolean generateFlatten = false;
	/**
	 * Set when an autofocus was started for a capture, so onAutoFocus then takes the photo or
	 * starts recording. onAutoFocus clears it on every call, so a plain touch focus only focuses.
	 */
	private boolean afterFocus = false;
	/**
	 * Decided in shutter and read when the timer ticks, so a delayed photo still gets its focus
	 * pass right before capture.
	 */
	private boolean focusBeforeCapture = false;

	/**
	 * Builds the view tree in layer order: the preview at the bottom, a blank view above it and
	 * the interface on top. It then picks the start mode from the intent and wires the handlers.
	 * The camera is not opened here; that waits for the preview surface callback.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the window is shown, so it does not dim or lock during a long
		// recording or timer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// загружаем настройки приложения и получаем максимальную яркость
		loadPreferences();
		if (preferences.get("pref_max_brightness").value.equals("true"))
			brightness(true);

		// создаём корневой лэйаут
		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(Color.BLACK);

		// создаём вью для превью
		if (preferences.get("pref_viewfinder").value.equals("TextureView")) {
			preview = new TextureView(this);
			((TextureView) preview).setSurfaceTextureListener(this);
		} else {
			preview = new SurfaceView(this);
			surfaceHolder = ((SurfaceView) preview).getHolder();
			surfaceHolder.addCallback(this);
			// Camera preview needed push buffers on early platform versions; newer versions ignore
			// this call.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		preview.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// An empty tag is the "no size yet" state. previewSize finds no "x", its substring call
		// throws, and the silent catch leaves the view full screen until startCamera stores the
		// real size.
		preview.setTag("");
		rootLayout.addView(preview);

		// создаём вью для шторки
		View blackout = new View(this);
		blackout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.addView(blackout);

		// создаём лэйаут интерфейса
		interfaceLayout = new InterfaceLayout(this);
		interfaceLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.addView(interfaceLayout);

		setContentView(rootLayout);

		// определяем режим работы по действию интента
		String action = getIntent().getAction();
		// Intents without an action start in photo mode with camera 0.
		if (action != null) {
			if (action.equals("android.media.action.VIDEO_CAPTURE") || action.equals("android.media.action.VIDEO_CAMERA")) {
				isVideoMode = true;
				interfaceLayout.shutterButton.setMode(isVideoMode);
			} else if (action.equals("generateflatten0")) {
				cameraID = 0;
				generateFlatten = true;
			} else if (action.equals("generateflatten1")) {
				cameraID = 1;
				generateFlatten = true;
			}
		}

		// прописываем обработчики
		interfaceLayout.shutterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReady)
					shutter();
			}
		});

		interfaceLayout.shutterButton.setOnChangeModeListener(new ShutterButton.OnChangeModeListener() {

			@Override
			public void onChangeMode(boolean isVideo) {
				// Switching between photo and video reopens the camera without rebuilding the
				// parameter menu, because the recording hint and the focus mode depend on the
				// mode.
				if (isReady) {
					isVideoMode = isVideo;
					startCamera(false);
				}
			}
		});

		interfaceLayout.shutterButton.setOnTickListener(new ShutterButton.OnTickListener() {

			@Override
			public void onTick() {
				if (focusBeforeCapture)
					focusCenter();
				else
					takePicture();
			}
		});

		// The switch button gets an icon and a handler only when the device reports more than one
		// camera.
		if (Camera.getNumberOfCameras() > 1) {
			Bitmap icon = interfaceLayout.getIcon("cameras");
			interfaceLayout.camerasButton.setButtonBitmap(icon != null ? icon : BitmapFactory.decodeResource(getResources(), R.drawable.cameras));
			interfaceLayout.camerasButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isReady) {
						// The toggle rebuilds the menu through startCamera(true), since each
						// camera reports its own parameters.
						cameraID = cameraID == 0 ? 1 : 0;
						startCamera(true);
					}
				}
			});
		}

		// определение местоположения
		location = new LocationManager(this, preferences.get("pref_location").value.equals("true"));

		// слушатель ортентации устройства
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int o) {
				if (o != ORIENTATION_UNKNOWN) {
					// The device angle is rounded into four sectors, each shifted by 90 degrees.
					// Example: a reading of 100 falls in 45..134 and gives 180, and a reading of
					// 350 gives 90. Each known reading assigns a fresh value here, so the
					// mirroring below never applies twice.
					if (o >= 315 || o < 45)
						orientation = 90;
					else if (o >= 45 && o < 135)
						orientation = 180;
					else if (o >= 135 && o < 225)
						orientation = 270;
					else if (o >= 225 && o < 315)
						orientation = 0;
				}
				// For the front camera a new rotation is mirrored, so 90 becomes 270 and 180 stays
				// 180.
				if (cameraID == 1 && o != ORIENTATION_UNKNOWN)
					orientation = (-orientation + 360) % 360;
			}
		};

		// Keys are the names shown for video quality, and values are CamcorderProfile quality
		// constants. Insertion order sets the order of the list built in generateParameters.
		camcorderProfileQuality.put("high", CamcorderProfile.QUALITY_HIGH);
		// The first key, "high", is also what startRecording uses when the menu has no
		// video-quality entry.
		camcorderProfileQuality.put("2160p", CamcorderProfile.QUALITY_2160P);
		camcorderProfileQuality.put("1080p", CamcorderProfile.QUALITY_1080P);
		camcorderProfileQuality.put("720p", CamcorderProfile.QUALITY_720P);
		camcorderProfileQuality.put("480p", CamcorderProfile.QUALITY_480P);
		camcorderProfileQuality.put("cif", CamcorderProfile.QUALITY_CIF);
		camcorderProfileQuality.put("qvga", CamcorderProfile.QUALITY_QVGA);
		camcorderProfileQuality.put("qcif", CamcorderProfile.QUALITY_QCIF);
		camcorderProfileQuality.put("low", CamcorderProfile.QUALITY_LOW);
		// Keys are stored as the "video-quality" value and matched in startRecording exactly as
		// written. A stored name that is not a key here goes to the manual branch.
		camcorderProfileQuality.put("hidh-speed-high", CamcorderProfile.QUALITY_HIGH_SPEED_HIGH);
		camcorderProfileQuality.put("hidh-speed-2160p", CamcorderProfile.QUALITY_HIGH_SPEED_2160P);
		camcorderProfileQuality.put("hidh-speed-1080p", CamcorderProfile.QUALITY_HIGH_SPEED_1080P);
		camcorderProfileQuality.put("hidh-speed-720p", CamcorderProfile.QUALITY_HIGH_SPEED_720P);
		camcorderProfileQuality.put("hidh-speed-480p", CamcorderProfile.QUALITY_HIGH_SPEED_480P);
		camcorderProfileQuality.put("hidh-speed-low", CamcorderProfile.QUALITY_HIGH_SPEED_LOW);
		camcorderProfileQuality.put("time-lapse-high", CamcorderProfile.QUALITY_TIME_LAPSE_HIGH);
		camcorderProfileQuality.put("time-lapse-2160p", CamcorderProfile.QUALITY_TIME_LAPSE_2160P);
		camcorderProfileQuality.put("time-lapse-1080p", CamcorderProfile.QUALITY_TIME_LAPSE_1080P);
		camcorderProfileQuality.put("time-lapse-720p", CamcorderProfile.QUALITY_TIME_LAPSE_720P);
		camcorderProfileQuality.put("time-lapse-480p", CamcorderProfile.QUALITY_TIME_LAPSE_480P);
		camcorderProfileQuality.put("time-lapse-cif", CamcorderProfile.QUALITY_TIME_LAPSE_CIF);
		camcorderProfileQuality.put("time-lapse-qvga", CamcorderProfile.QUALITY_TIME_LAPSE_QVGA);
		camcorderProfileQuality.put("time-lapse-qcif", CamcorderProfile.QUALITY_TIME_LAPSE_QCIF);
		camcorderProfileQuality.put("time-lapse-low", CamcorderProfile.QUALITY_TIME_LAPSE_LOW);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Making the preview visible again lets its surface be created anew, which calls
		// startCamera; onPause may have hidden it to free the camera.
		preview.setVisibility(View.VISIBLE);
		location.resume();
		orientationListener.enable();
		AudioManager aMngr = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Read before any change so onPause can restore it. Silent switching happens only when the
		// phone is in normal mode.
		ringerMode = aMngr.getRingerMode();
		if (preferences.get("pref_silent").value.equals("true") && ringerMode == AudioManager.RINGER_MODE_NORMAL) {
			// Full silence is used only before Lollipop and only when vibration on capture is off;
			// in every other case the phone goes to vibrate mode.
			if (!preferences.get("pref_vibrate").value.equals("true") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				aMngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			else
				aMngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// останавливаем таймер, если включён
		if (interfaceLayout.shutterButton.isTimer) {
			interfaceLayout.shutterButton.stopTimer(false);
			// The timer was started by shutter after setReady(false), so the interface has to be
			// enabled again here.
			setReady(true);
		}
		// A recording is stopped and saved before the camera goes with the preview.
		if (recorder != null)
			stopRecording();
		// убериаем вью, а с ним и превью, чтобы камера освободилась и в случае "сохранить" передать её следующему приложению.
		if (preferences.get("pref_save").value.equals("true"))
			preview.setVisibility(View.GONE);
		// Location updates and orientation sensing stop while the screen is away and start again
		// in onResume.
		location.pause();
		orientationListener.disable();
		AudioManager aMngr = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Puts back the ringer mode read in onResume, whether or not silent mode changed it.
		aMngr.setRingerMode(ringerMode);
	}

	/**
	 * Acts on back, volume up, volume down and menu only when the key is released, but returns
	 * true for both press and release. These keys therefore never reach the system, and the volume
	 * keys do not change the volume. Other keys get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = true;
		// Back closes the topmost item first: the gallery, then an open parameter panel, then a
		// running recording, then a pending timer. Only when none of these is active does it
		// finish the activity.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (interfaceLayout.isGalleryOpen)
					interfaceLayout.closeGallery();
				else if (interfaceLayout.activeParametersLayout.size() > 0) {
					interfaceLayout.closeParameters();
				} else if (recorder != null)
					stopRecording();
				else if (interfaceLayout.shutterButton.isTimer) {
					interfaceLayout.shutterButton.stopTimer(false);
					setReady(true);
				} else
					finish();
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Volume up works as the shutter only when the camera is ready and no gallery,
				// parameter panel or drag is active.
				if (isReady && !interfaceLayout.isGalleryOpen && interfaceLayout.activeParametersLayout.size() == 0 && !interfaceLayout.isDrag) {
					shutter();
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Volume down flips between photo and video mode, but never during a recording,
				// because startCamera releases the camera.
				if (isReady && !interfaceLayout.isGalleryOpen && interfaceLayout.activeParametersLayout.size() == 0 && !interfaceLayout.isDrag && recorder == null) {
					isVideoMode = !isVideoMode;
					interfaceLayout.shutterButton.setMode(isVideoMode);
					startCamera(false);
				}
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// In the gallery, menu shows information about the current item. Otherwise it opens
			// the top-level "parameters" panel, or closes one that is open.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (interfaceLayout.isGalleryOpen) {
					String info = interfaceLayout.galleryView.getInfo();
					if (info != null)
						showToast(info, null);
				} else if (isReady && interfaceLayout.activeParametersLayout.size() == 0)
					interfaceLayout.openParameters("parameters", 0);
				else if (isReady && interfaceLayout.activeParametersLayout.size() > 0)
					interfaceLayout.closeParameters();
			}
		} else
			res = super.dispatchKeyEvent(event);
		return res;
	}

	//
	// SurfaceView callbacks
	//

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// parametersMap is null only before the first open, so the menu is built then. Later
		// surfaces, such as after onResume, reuse the existing menu.
		startCamera(interfaceLayout.parametersMap == null);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released whenever its surface goes away, so another application can use it
		// while this one is hidden.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	//
	// TextureView callbacks
	//

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		startCamera(interfaceLayout.parametersMap == null);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Returning true lets the TextureView release its SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	//
	// included by developer methods
	//

	/**
	 * функция открытия камеры с загрузкой и генерацией параметров
	 * */
	private void startCamera(final boolean settings) {
		// Input is disabled and paramCamera cleared before the worker starts, so the gated
		// handlers, focusSupported and zoomSupported stay idle until the camera is open. The focus
		// indicator and zoom are reset to match a freshly opened camera.
		setReady(false);
		paramCamera = null;
		interfaceLayout.setFocusIndicator(false);
		interfaceLayout.zoomPercent = 0.0f;

		// открытие камеры выполняем в отдельном потоке
		new Thread(new Runnable() {
			public void run() {
				// освобождаем камеру
				if (camera != null) {
					// The held camera must be released before Camera.open can hand it out again.
					camera.release();
					camera = null;
				}

				try {
					// открываем камеру
					camera = Camera.open(cameraID);

					// The order below matters. Saved values go into paramCamera before the flatten
					// for the menu is taken, so the menu shows them. The focus mode is then read
					// from parametersMap, which must already exist.
					paramCamera = camera.getParameters();

					// генерируем плоскую строку параметров
					if (generateFlatten) {
						// Cleared before writing, so the dump happens once per intent even if the
						// camera is reopened.
						generateFlatten = false;
						generateFlatten(paramCamera.flatten());
					}

					// уведомляем драйвер о режиме работы камеры
					paramCamera.setRecordingHint(isVideoMode);

					// загружаем предустановленные параметры
					setParameters();

					// генерируем параметры
					if (settings)
						generateParameters(paramCamera.flatten());

					// устанавливаем режим фокусировки для фото или видео
					if (isVideoMode) {
						// Video mode takes its focus mode from the separate focus-mode-video entry
						// and photo mode from focus-mode. Both come from the menu, so a call with
						// settings false relies on a menu built earlier.
						paramCamera.setFocusMode(interfaceLayout.parametersMap.get("focus-mode-video").paramValue);
						// уставливаем размер превью такой же как видео
						String v = paramCamera.get("preferred-preview-size-for-video");
						// A camera that reports a preferred preview size for video gets it as its
						// preview size, so the preview matches the recording; other cameras keep
						// their current size.
						if (v != null)
							paramCamera.set("preview-size", v);
					} else {
						paramCamera.setFocusMode(interfaceLayout.parametersMap.get("focus-mode").paramValue);
					}

					// вносим внесённые изменения в камеру
					camera.setParameters(paramCamera);

					// открываем превью
					if (surfaceHolder != null)
						camera.setPreviewDisplay(surfaceHolder);
					else
						camera.setPreviewTexture(((TextureView) preview).getSurfaceTexture());
					// The preview runs from here on; the tag stored next is what previewSize,
					// called through lcdFlash, scales the view by.
					camera.startPreview();

					// используем тэг для хранения размера превью, по которому потом масштабируется вьюха
					preview.setTag(paramCamera.get("preview-size"));

					// задаем яркость лчд монитора (или нет)
					runOnUiThread(new Runnable() {
						public void run() {
							// Runs on the UI thread because lcdFlash changes the views, the window
							// brightness and the layout.
							String lcdFlashMode = paramCamera.get("lcd-flash-mode");
							lcdFlash(lcdFlashMode != null && lcdFlashMode.equals("on"));
						}
					});

					// начинаем работу, если все служебные окна закрыты
					if (!interfaceLayout.isGalleryOpen && interfaceLayout.activeParametersLayout.size() == 0)
						setReady(true);
					else
						isReady = true;

					// загружаем последние настройки интерфейса для текущей камеры
					if (settings) {
						// Restores the interface layout saved for this camera: a comma-separated
						// button list and a progress bar setting. Both are optional, and null is
						// passed for anything never saved.
						runOnUiThread(new Runnable() {
							public void run() {
								SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
								String[] buttonsArray = null;
								String progressbar = null;
								if (cameraID == 0) {
									if (pref.contains("pref_buttons_0"))
										buttonsArray = pref.getString("pref_buttons_0", null).split(",");
									progressbar = pref.getString("pref_progressbar_0", null);
								} else {
									if (pref.contains("pref_buttons_1"))
										buttonsArray = pref.getString("pref_buttons_1", null).split(",");
									progressbar = pref.getString("pref_progressbar_1", null);
								}
								interfaceLayout.refreshInterface(buttonsArray, progressbar, true);
							}
						});
					}
				} catch (Exception e) {
					// освобождаем камеру в случае ошибки
					if (camera != null) {
						// A failed open leaves no half-open camera behind. isReady is never set
						// back, so input stays disabled.
						camera.release();
						camera = null;
					}
					showToast(getString(R.string.camera_error), e);
				}
			}
		}).start();
	}

	/**
	 * Does nothing; it exists so the activity can be passed as the shutter callback to
	 * takePicture.
	 */
	public void onShutter() {
	}

	/**
	 * функция по связке кнопки затвора с функциями создания фото или видео с учётом предварительной фокусировки
	 * */
	private void shutter() {
		// Prefocusing focuses only when the last successful focus is more than 5000 ms old and the
		// current focus mode can focus. Example: a focus 3000 ms ago means the shot is taken at
		// once; a focus 6000 ms ago means focusCenter runs first and onAutoFocus finishes the
		// capture.
		boolean prefocusing = preferences.get("pref_prefocusing").value.equals("true");
		if (isVideoMode) {
			if (recorder == null) {
				// In video mode a press either starts recording, after a center focus when one is
				// due, or stops the running recording.
				if (prefocusing && System.currentTimeMillis() - focusTimestamp > 5000 && focusSupported()) {
					setReady(false);
					focusCenter();
				} else
					startRecording();
			} else
				stopRecording();
		} else {
			// A photo capture keeps input disabled until onPictureTaken calls setReady(true).
			setReady(false);
			focusBeforeCapture = (prefocusing && System.currentTimeMillis() - focusTimestamp > 5000 && focusSupported());
			// задержки перед съёмкой (если указана)
			int timerDelay = 0;
			try {
				// The delay is clamped to 0..60 seconds. A value such as "90" becomes 60, and text
				// that is not a number leaves 0, so the photo is taken at once.
				timerDelay = Integer.parseInt(preferences.get("pref_timer").value);
				if (timerDelay < 0)
					timerDelay = 0;
				else if (timerDelay > 60)
					timerDelay = 60;
			} catch (Exception e) { }
			// With a delay, the shutter button's timer later calls onTick, which makes the same
			// choice between focusing and shooting.
			if (timerDelay > 0)
				interfaceLayout.shutterButton.startTimer(timerDelay);
			else if (focusBeforeCapture)
				focusCenter();
			else
				takePicture();
		}
	}

	/**
	 * фокусировка по центру
	 * */
	private void focusCenter() {
		// Null areas hand focus and metering back to the driver's defaults, and any pending focus
		// is cancelled so the new one starts from scratch.
		paramCamera.setFocusAreas(null);
		paramCamera.setMeteringAreas(null);
		camera.cancelAutoFocus();
		camera.setParameters(paramCamera);
		// The indicator is drawn at the middle of the interface, matching the default central
		// focus area.
		interfaceLayout.rawX = interfaceLayout.width / 2;
		interfaceLayout.rawY = interfaceLayout.height / 2;
		interfaceLayout.setFocusIndicator(true);
		camera.autoFocus(this);
		// Marks this focus as part of a capture, so onAutoFocus takes the photo or starts
		// recording.
		afterFocus = true;
	}

	/**
	 * автофокус
	 * */
	public void onAutoFocus(boolean focused, Camera cam) {
		// The indicator is hidden whatever the result. A failed focus still goes on to the capture
		// below.
		interfaceLayout.setFocusIndicator(false);
		if (focused) {
			// фиксируем время фокусировки для дальнейшего цикла съёмок
			focusTimestamp = System.currentTimeMillis();
			// Vibration here only confirms a plain touch focus. A focus made for a capture
			// vibrates later, when the photo is saved or the recording starts.
			if (!afterFocus)
				vibrate();
		}
		// происходит, если в конфиге поставлена постфокусировка (при предварительной фокусировке мы не нажимаем на кнопку и afterFocus == false)
		// или если в конфиге поставлена фокусировка от тача
		if (afterFocus && (preferences.get("pref_prefocusing").value.equals("true") || preferences.get("pref_touch_photography").value.equals("true")) && recorder == null) {
			if (isVideoMode) {
				setReady(true);
				startRecording();
			} else
				takePicture();
		}
		// Cleared on every callback, so the next focus is a plain one unless it is marked again.
		afterFocus = false;
	}

	/**
	 * создание фото
	 * */
	private void takePicture() {
		// The rotation goes into the JPEG only when orientation saving is on; 0 leaves the image
		// as the sensor delivered it.
		paramCamera.setRotation(preferences.get("pref_save_orientation").value.equals("true") ? orientation : 0);
		if (preferences.get("pref_location").value.equals("true") && location.getCurrentLocation() != null) {
			try {
				Location loc = location.getCurrentLocation();
				paramCamera.setGpsAltitude(loc.getAltitude());
				paramCamera.setGpsLatitude(loc.getLatitude());
				paramCamera.setGpsLongitude(loc.getLongitude());
				paramCamera.setGpsProcessingMethod(loc.getProvider());
				// Location time is in milliseconds and the GPS timestamp is in seconds, so 1500000
				// ms becomes 1500.
				paramCamera.setGpsTimestamp(loc.getTime() / 1000);
			} catch (Exception e) {
				// Any failure removes all GPS fields, so a partly filled or earlier location is
				// not written.
				paramCamera.removeGpsData();
			}
		} else
			paramCamera.removeGpsData();
		camera.setParameters(paramCamera);
		// The activity receives the shutter callback and the JPEG data; raw and postview data are
		// not requested.
		camera.takePicture(this, null, null, this);
	}

	/**
	 * коллбек об окончании создания фото
	 * */
	public void onPictureTaken(byte[] data, Camera cam) {
		// An empty path tells the catch block that no file name was made yet, so it deletes
		// nothing.
		String tempPath = "";
		String folder = preferences.get("pref_folder").value;

		try {
			// getPath appends the name directly to the folder, so the folder value needs its
			// trailing separator. The defaults and the choices built in setPreference all end with
			// one.
			tempPath = getPath(false, folder, ".jpg");
			File saveDir = new File(folder);
			if (!saveDir.exists())
				saveDir.mkdirs();

			// try-with-resources closes the stream even when the write fails, so the catch can
			// delete the broken file.
			try (FileOutputStream os = new FileOutputStream(tempPath)) {
				os.write(data);
			}

			// сообщаем об обновлении базы данных
			MediaScannerConnection.scanFile(getApplicationContext(), new String[] { tempPath }, null, null);

			// добавляем в галерею
			if (interfaceLayout.galleryView != null)
				interfaceLayout.galleryView.add(tempPath, 1);

			vibrate();

			// path changes only after every step succeeded. Photos are added to the gallery with
			// 1, while stopRecording adds videos with 2.
			path = tempPath;
		} catch (Exception e) {
			showToast(getString(R.string.photo_error), e);

			// удаляем файл если он есть, но поломан
			if (tempPath.length() > 0) {
				File f = new File(tempPath);
				if (f.exists())
					f.delete();
			}
		}
		// Input is enabled again whether or not saving succeeded. The preview, which takePicture
		// stopped, is restarted next.
		setReady(true);

		// возобновляем превью
		cam.startPreview();
	}

	/**
	 * запуск записи видео
	 * */
	public void startRecording() {
		// The steps follow MediaRecorder's required order: unlock and attach the camera, set the
		// sources, set the profile or the output format and encoders, then the output file,
		// prepare and start. A failure anywhere releases the recorder and takes the camera back.
		String tempPath = "";
		String folder = preferences.get("pref_folder").value;

		try {
			recorder = new MediaRecorder();

			// unlock lets MediaRecorder use the camera; reconnect, in stopRecording or in the
			// catch, takes it back.
			camera.unlock();

			recorder.setCamera(camera);

			// Only a SurfaceView holder is passed; with a TextureView no preview display is set on
			// the recorder.
			if (surfaceHolder != null)
				recorder.setPreviewDisplay(surfaceHolder.getSurface());

			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			ParameterItem qi = interfaceLayout.parametersMap.get("video-quality");
			// A menu without a video-quality entry records with the "high" profile.
			String q = qi != null ? qi.paramValue : "high";
			int format;

			// автоматическая/обычная настройка
			if (camcorderProfileQuality.containsKey(q)) {
				// Map values are CamcorderProfile constants, so a stored name such as "720p" turns
				// into that profile for this camera.
				int quality = camcorderProfileQuality.get(q);

				// Quality codes are CamcorderProfile constants. The time-lapse ones, which get no
				// audio source, run from QUALITY_TIME_LAPSE_LOW up to the high-speed ones.
				boolean timeLapse = quality >= CamcorderProfile.QUALITY_TIME_LAPSE_LOW && quality < CamcorderProfile.QUALITY_HIGH_SPEED_LOW;
				if (!timeLapse)
					recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

				// задаём настройки
				CamcorderProfile profile = CamcorderProfile.get(cameraID, quality);
				// setProfile sets the output format, encoders, size and rates in one call, so this
				// branch sets none of them separately.
				recorder.setProfile(profile);

				// частота кадров для замедленной съёмки
				if (timeLapse)
					recorder.setCaptureRate(5);

				// The profile's file format later picks the file extension.
				format = profile.fileFormat;
			} else { // ручная настройка
				// Any name not in the profile map, including "manual", uses ten comma-separated
				// integers in this order: output format, frame rate, width, height, video bit
				// rate, video encoder, audio bit rate, channels, sample rate and audio encoder.
				// Example: third and fourth fields of 1280 and 720 record at 1280x720. A missing
				// or non-numeric field throws into the catch.
				String mq = interfaceLayout.parametersMap.get("manual-video-quality").paramValue;
				String[] array;
				if (mq != null)
					array = mq.split(",");
				else
					array = defaultVideoParameters();

				recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				// The output format must be set after the sources and before the encoders, and
				// this order keeps that.
				recorder.setOutputFormat(Integer.parseInt(array[0]));
				format = Integer.parseInt(array[0]);
				recorder.setVideoFrameRate(Integer.parseInt(array[1]));
				recorder.setVideoSize(Integer.parseInt(array[2]), Integer.parseInt(array[3]));
				recorder.setVideoEncodingBitRate(Integer.parseInt(array[4]));
				recorder.setVideoEncoder(Integer.parseInt(array[5]));
				recorder.setAudioEncodingBitRate(Integer.parseInt(array[6]));
				recorder.setAudioChannels(Integer.parseInt(array[7]));
				recorder.setAudioSamplingRate(Integer.parseInt(array[8]));
				recorder.setAudioEncoder(Integer.parseInt(array[9]));
			}

			// поворот видео, если надо
			if (preferences.get("pref_save_orientation").value.equals("true"))
				recorder.setOrientationHint(orientation);

			// задаём координаты видео
			if (preferences.get("pref_location").value.equals("true") && location.getCurrentLocation() != null) {
				try {
					Location loc = location.getCurrentLocation();
					recorder.setLocation((float) loc.getLatitude(), (float) loc.getLongitude());
				} catch (Exception e) { }
			}

			// сам файл
			File saveDir = new File(folder);
			if (!saveDir.exists())
				saveDir.mkdirs();
			// The 3GPP format gets the .3gp extension; every other format gets .mp4.
			tempPath = getPath(true, folder, (format == MediaRecorder.OutputFormat.THREE_GPP ? ".3gp" : ".mp4"));
			recorder.setOutputFile(tempPath);

			// стартуем
			recorder.prepare();
			// prepare must succeed before start. Either call can throw, and the catch then deletes
			// the file just named.
			recorder.start();

			// переключаем интерфейс в режим видео
			interfaceLayout.setRecordingMode(true);

			vibrate();

			// path is set only once recording runs, so stopRecording works on this file.
			path = tempPath;
		} catch (Exception e) {
			// After the toast, the catch deletes the broken file, releases the recorder, takes the
			// camera back and leaves recording mode; path keeps its earlier value.
			showToast(getString(R.string.video_error), e);

			// удаляем файл если он есть, но поломан
			if (tempPath.length() > 0) {
				File f = new File(tempPath);
				if (f.exists())
					f.delete();
			}
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			try {
				// A failing reconnect is ignored so the interface still leaves recording mode.
				camera.reconnect();
			} catch (Exception e1) {
			}
			interfaceLayout.setRecordingMode(false);
		}
	}

	/**
	 * остановка записи видео
	 * */
	public void stopRecording() {
		try {
			// stop throws when too little was recorded. The catch then releases the recorder,
			// deletes its broken file and still resets the camera lock and the interface.
			recorder.stop();
			// The recorder is released before reconnect, which takes back the camera the recorder
			// held.
			recorder.release();
			recorder = null;
			camera.reconnect();

			// переключаем интерфейс из режима видео
			interfaceLayout.setRecordingMode(false);

			// сообщаем об обновлении базы данных
			MediaScannerConnection.scanFile(getApplicationContext(), new String[] { path }, null, null);

			// добавляем миниатюру в галерею
			if (interfaceLayout.galleryView != null)
				interfaceLayout.galleryView.add(path, 2);

			vibrate();
		} catch (Exception e) {
			showToast(getString(R.string.stop_error), e);

			// The file is treated as broken and deleted only when a recorder still existed; path
			// is the file named in startRecording.
			if (recorder != null) {
				recorder.release();
				new File(path).delete();
			}
			// recorder is cleared in both branches, which returns the back key, the volume-down
			// key and the focus callbacks to their non-recording behavior.
			recorder = null;
			try {
				camera.reconnect();
			} catch (Exception e1) {
			}

			// переключаем интерфейс из режима видео
			interfaceLayout.setRecordingMode(false);
		}
	}

	/**
	 * генерация пути файла в зависимости от формата имени
	 * */
	private String getPath(boolean isVideo, String folder, String type) {
		// The name mask holds the photo pattern and the video pattern separated by "/"; a mask
		// without "/" serves both. Each pattern is a SimpleDateFormat pattern, so quoted text
		// stays literal and the rest becomes the current time. Example: the mask "'IMG'
		// HHmmss/'VID' HHmmss" names a video folder + "VID " + six time digits + ".mp4".
		String[] maskArray = preferences.get("pref_name_mask").value.split("/");
		// The folder and extension are joined into the format string, and the formatted time fills
		// its single %s.
		return String.format(folder + "%s" + type,
				new SimpleDateFormat(maskArray.length > 1 ? (isVideo ? maskArray[1] : maskArray[0]) : maskArray[0]).format(new Date()));
	}

	/**
	 * переключение интерфейса в режим ожидания
	 * */
	private void setReady(final boolean ready) {
		// The flag changes at once on the calling thread. The interface update is posted to the UI
		// thread and reads isReady when it runs, so after two quick calls the interface shows the
		// latest value.
		isReady = ready;
		runOnUiThread(new Runnable() {
			public void run() {
				interfaceLayout.setEnable(isReady);
			}
		});
	}

	/**
	 * вывод сообщения на экран
	 * */
	private void showToast(final String text, final Exception e) {
		// Toasts are posted to the UI thread so the worker thread in startCamera can report
		// errors; an exception's message is added in parentheses.
		runOnUiThread(new Runnable() {
			public void run() {
				String s = e != null ? " (" + e.getMessage() + ")" : "";
				Toast.makeText(CameraActivity.this, text + s, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * проверка поддержки фокусировки
	 * */
	boolean focusSupported() {
		// Only the auto, continuous-picture, continuous-video and macro modes count as focusable,
		// so other modes turn touch focus and prefocusing off. The result is also false while the
		// camera is opening.
		return (paramCamera != null && (paramCamera.getFocusMode().equals("auto") || paramCamera.getFocusMode().equals("continuous-picture")
				|| paramCamera.getFocusMode().equals("continuous-video") || paramCamera.getFocusMode().equals("macro")));
	}

	/**
	 * проверка поддержки зума
	 * */
	boolean zoomSupported() {
		// Zoom is reported as unsupported while paramCamera is null.
		return (paramCamera != null && paramCamera.isZoomSupported());
	}

	/**
	 * фокусировка при помощи касания тача и вызов авто-фото или авто-видео, в зависимости с каким режимом перешли
	 * */
	boolean setFocus(int rawX, int rawY) {
		// Returns true when a focus run was started, and false when the current mode cannot focus
		// or a call threw.
		try {
			if (focusSupported()) {
				// A camera that offers no focus areas still focuses, just without the touched
				// area.
				if (paramCamera.getMaxNumFocusAreas() > 0) {
					int pw = preview.getLayoutParams().width;
					int ph = preview.getLayoutParams().height;
					int sw = interfaceLayout.width;
					int sh = interfaceLayout.height;
					// Focus areas use coordinates from -1000 to 1000 across the preview, while
					// touches come in screen pixels. The formula reduces to 2000 * (raw - screen /
					// 2) / preview size, measured from the screen center where the preview sits.
					// Example: screen width 1080, preview width 540 and a touch at 810 give 2000 *
					// 270 / 540 = 1000.
					int x = (int) (((float) rawX) / sw * 2000.0f * ((float) sw / pw) - 1000.0f * ((float) sw / pw));
					int y = (int) (((float) rawY) / sh * 2000.0f * ((float) sh / ph) - 1000.0f * ((float) sh / ph));
					// Clamping to ±850 keeps the square built below, which reaches 150 either side
					// of the point, inside the ±1000 limits. The 1000 from the example becomes
					// 850, giving a square from 700 to 1000.
					x = Math.max(-850, Math.min(x, 850));
					y = Math.max(-850, Math.min(y, 850));
					Rect rect = new Rect(x - 150, y - 150, x + 150, y + 150);
					ArrayList<Camera.Area> list = new ArrayList<Camera.Area>();
					// A single area with weight 1000, the top of the allowed 1..1000 weight range.
					list.add(new Camera.Area(rect, 1000));
					paramCamera.setFocusAreas(list);
					if (preferences.get("pref_spot_exposure").value.equals("true") && paramCamera.getMaxNumMeteringAreas() > 0)
						paramCamera.setMeteringAreas(list);
					camera.setParameters(paramCamera);
				}
				// With touch photography on and no recording running, the touch acts as the
				// shutter: input is disabled and onAutoFocus takes the photo or starts the video.
				if (preferences.get("pref_touch_photography").value.equals("true") && recorder == null) {
					afterFocus = true;
					setReady(false);
				}
				camera.autoFocus(this);
				return true;
			}
		} catch (Exception e) {
			showToast(getString(R.string.focus_error), e);
		}
		return false;
	}

	/**
	 * установка зума
	 * */
	boolean setZoom(float percent) {
		try {
			if (zoomSupported()) {
				// percent is a fraction from 0 to 1 of the camera's maximum zoom step. Example: a
				// maximum of 60 with 0.5 gives step 30, and 0.33 gives 19.8, rounded to 20.
				paramCamera.setZoom(Math.round(paramCamera.getMaxZoom() * percent));
				camera.setParameters(paramCamera);
				return true;
			}
		} catch (Exception e) {
			showToast(getString(R.string.zoom_error), e);
		}
		return false;
	}

	/**
	 * вычисление размера превью так, чтобы оно помещалось в экран с сохранением пропорций
	 * */
	private void previewSize() {
		// Example: an interface of 1920x1080 (aspect about 1.78) with the tag "640x480" (aspect
		// about 1.33). The preview is narrower, so the height stays 1080 and the width becomes
		// round(1080 * 1.333) = 1440. Any parse or layout failure is swallowed and the old size
		// stays.
		try {
			if (preview.getTag() != null) {
				String s = (String) preview.getTag();
				// The tag has the form "WxH". An empty tag has no "x", so the substring call
				// throws into the silent catch.
				int i = s.indexOf("x");
				int w = Integer.parseInt(s.substring(0, i));
				int h = Integer.parseInt(s.substring(i + 1));
				float screenAspect = (float) interfaceLayout.width / interfaceLayout.height;
				float sizeAspect = (float) w / h;
				ViewGroup.LayoutParams lp = preview.getLayoutParams();
				if (sizeAspect > screenAspect) {
					lp.width = interfaceLayout.width;
					lp.height = Math.round(interfaceLayout.width / sizeAspect);
				} else {
					lp.width = Math.round(interfaceLayout.height * sizeAspect);
					lp.height = interfaceLayout.height;
				}

				// При включённой LCD вспышке размер превью уменьшаем в 2 раза.
				String lcdFlashMode = paramCamera.get("lcd-flash-mode");
				if (lcdFlashMode != null && lcdFlashMode.equals("on")) {
					lp.width = (lp.width / 2);
					lp.height = (lp.height / 2);
				}

				preview.setLayoutParams(lp);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * парсинг параметров и их возможных значений
	 * для разных параметров могут быть дополнительные настройки
	 * */
	private void generateParameters(String flattened) {
		// The camera's flattened string is made of "key=value" pairs separated by ";". All pairs
		// are first collected into tempMap, then each key becomes at most one menu entry, while
		// companion keys are read only as attributes of their base key.
		HashMap<String, ParameterItem> parametersMap = new HashMap<String, ParameterItem>();
		HashMap<String, String> tempMap = new HashMap<String, String>();
		try {
			String[] rows = flattened.split(";");
			for (String row : rows) {
				// Rows without "=" are skipped. A value may itself contain "=", because only the
				// first one splits the row.
				int end = row.indexOf("=");
				if (end != -1)
					tempMap.put(row.substring(0, end), row.substring(end + 1));
			}
		} catch (Exception e) {
		}
		// Each key runs in its own try, so one malformed value drops only that entry.
		for (String key : tempMap.keySet()) {
			try {
				String s, value = tempMap.get(key);
				// Keys naming value lists, limits or steps only describe other keys and get no
				// entry of their own.
				if (!key.contains("-values") && !key.contains("min-") && !key.contains("max-") && !key.contains("-step")) {
					// Keys containing "video-size" or "supported" are skipped; video sizes reach
					// the menu only through manual-video-quality below.
					if (key.contains("video-size") || key.contains("supported"))
						continue;
					if (key.contains("-quality")) { // параметры с quality генерируются по единому шаблону настроек
						// Every "-quality" key becomes a 0..100 slider with step 1, whatever
						// limits the camera reports. video-quality and manual-video-quality also
						// match here, but the code after the loop replaces those entries.
						parametersMap.put(key, new ParameterItem(key, value, "0", "100", "1"));
						continue;
					}
					if (key.contains("luma-adaptation")) { // для luma-adaptation берётся диапазон brightness
						if (tempMap.containsKey("min-brightness") && tempMap.containsKey("max-brightness") && tempMap.containsKey("brightness-step")) {
							// If any of the brightness limits is missing, the key falls through to
							// the ordinary handling below instead of being dropped.
							parametersMap.put(key, new ParameterItem(key, value, tempMap.get("min-brightness"), tempMap.get("max-brightness"),
									tempMap.get("brightness-step")));
							continue;
						}
					} else if (key.contains("skinToneEnhancement")) { // для skinToneEnhancement берётся диапазон sce-factor
						if (tempMap.containsKey("min-sce-factor") && tempMap.containsKey("max-sce-factor") && tempMap.containsKey("sce-factor-step")) {
							parametersMap.put(key, new ParameterItem(key, value, tempMap.get("min-sce-factor"), tempMap.get("max-sce-factor"),
								tempMap.get("sce-factor-step")));
							continue;
						}
					}
					// обычные параметры
					if (tempMap.containsKey(key + "-values")) { // если список значений
						// An empty list produces no entry.
						s = tempMap.get(key + "-values");
						if (s.length() > 0) {
							if (key.contains("-range")) {
								// Ranges come as pairs in parentheses.
								// "(15000,15000),(15000,30000)" becomes "15000,15000;15000,30000"
								// and splits into two choices that keep their inner commas.
								s = s.replace("),(", ";").replace("(", "").replace(")", "");
								parametersMap.put(key, new ParameterItem(key, s.split(";"), value));
							} else {
								// Plain lists split at commas, such as "auto,macro,infinity" into
								// three choices.
								parametersMap.put(key, new ParameterItem(key, s.split(","), value));
							}
						}
					} else if (tempMap.containsKey("min-" + key) && tempMap.containsKey("max-" + key)) { // если диапазон значений
						String sMin = tempMap.get("min-" + key);
						String sMax = tempMap.get("max-" + key);
						if (tempMap.containsKey(key + "-step"))
							s = tempMap.get(key + "-step");
						else
							s = "1";
						// A key with both min- and max- companions becomes a slider; without a
						// -step companion its step is "1".
						parametersMap.put(key, new ParameterItem(key, value, sMin, sMax, s));
					} else if (preferences.get("pref_experimental_parameters").value.equals("true")) { // показывать ли дополнительные параметры
						parametersMap.put(key, new ParameterItem(key, value));
					}
				}
			} catch (Exception e) {
			}
		}

		// качество видео
		try {
			// Builds the video quality choices from the profile names this camera supports, in the
			// map's insertion order, and always ends with "manual". Example: support for high,
			// 1080p, 720p and low gives "high,1080p,720p,low,manual".
			StringBuilder sb = new StringBuilder();
			for (String q : camcorderProfileQuality.keySet()) { // проходим по всем настройкам
				// оставляем только поддерживаемые камерой профили
				if (CamcorderProfile.hasProfile(cameraID, camcorderProfileQuality.get(q)))
					sb.append(q).append(",");
			}
			sb.append("manual");
			// A saved choice reaches tempMap because setParameters writes it into paramCamera
			// before the flatten is taken; without one, "high" is selected.
			String s = tempMap.containsKey("video-quality") ? tempMap.get("video-quality") : "high";
			parametersMap.put("video-quality", new ParameterItem("video-quality", sb.toString().split(","), s));
		} catch (Exception e) {
		}

		// ручное качество видео
		try {
			// Without a saved manual value, the ten defaults of the high profile are used. The
			// size list comes from the video sizes, or from the preview sizes if the camera lists
			// none. If neither exists, split on null throws and no entry is made.
			String s = tempMap.containsKey("manual-video-quality") ? tempMap.get("manual-video-quality") : defaultVideoParametersString();
			String vsv = tempMap.get("video-size-values");
			if (vsv == null)
				vsv = tempMap.get("preview-size-values");
			parametersMap.put("manual-video-quality", new ParameterItem("manual-video-quality", s, vsv.split(",")));
		} catch (Exception e) {
		}

		// LCD вспышка для второй камеры
		if (cameraID == 1) {
			try {
				// Only camera 1 gets the LCD flash choice, offered as on or off with off as the
				// default.
				String s = tempMap.containsKey("lcd-flash-mode") ? tempMap.get("lcd-flash-mode") : "off";
				parametersMap.put("lcd-flash-mode", new ParameterItem("lcd-flash-mode", new String[] {"on", "off"}, s));
			} catch (Exception e) {
			}
		}

		// режим фокусировки для видео
		try {
			// The video focus mode offers the same choices as focus-mode and defaults to its
			// current value. Without a focus-mode entry, the get returns null, the field access
			// throws and no entry is made.
			String s = tempMap.containsKey("focus-mode-video") ? tempMap.get("focus-mode-video") : tempMap.get("focus-mode");
			parametersMap.put("focus-mode-video", new ParameterItem("focus-mode-video", parametersMap.get("focus-mode").paramValues, s));
		} catch (Exception e) {
		}

		// The finished map replaces the interface's parameters; startCamera reads the focus modes
		// from it right after.
		interfaceLayout.setGeneratedParameters(parametersMap);
	}

	/**
	 * установка предпочтений параметров камеры, прописанных в настройках интерфейса
	 * */
	private void setParameters() {
		// Every pair saved for the current camera is written into paramCamera as a string, and
		// camera.setParameters in startCamera then applies them. The first exception ends the
		// loop, and the remaining pairs are not applied.
		try {
			SharedPreferences pref = getParametersPreferences();
			Map<String, ?> map = pref.getAll();
			for (Map.Entry<String, ?> entry : map.entrySet())
				paramCamera.set(entry.getKey(), entry.getValue().toString());
		} catch (Exception e) {
		}
	}

	/**
	 * получение предпочтений параметров текущей используемой камеры
	 * */
	private SharedPreferences getParametersPreferences() {
		// Picks the store for the current camera, so camera 0 and camera 1 keep separate values
		// under the same keys.
		return cameraID == 0 ? getSharedPreferences("Camera0pref", MODE_PRIVATE) : getSharedPreferences("Camera1pref", MODE_PRIVATE);
	}

	/**
	 * установка параметра
	 * */
	void setParameter(String parameter, String value) {
		// Nothing happens while paramCamera is null during a camera open. Otherwise the value goes
		// into paramCamera, focus areas and zoom are reset, everything is pushed with one
		// setParameters call, and then side effects run and the pair is saved.
		try {
			if (paramCamera != null) {
				// focus-mode в видео устанавливаем только через focus-mode-video
				if (!parameter.equals("focus-mode") || !isVideoMode)
					paramCamera.set(parameter, value);

				// после изменения параметров гасим индикатор и сбрасываем зум
				if (focusSupported()) {
					// Touched areas are dropped and a running focus is cancelled, since the new
					// value may change how focus works.
					paramCamera.setFocusAreas(null);
					paramCamera.setMeteringAreas(null);
					camera.cancelAutoFocus();
				}
				interfaceLayout.setFocusIndicator(false);
				// Zoom returns to 0 both in paramCamera and in the interface's own record of it.
				interfaceLayout.zoomPercent = 0.0f;
				if (zoomSupported())
					paramCamera.setZoom(0);

				// In video mode the focus-mode-video choice becomes the live focus mode; in photo
				// mode it is only saved for later.
				if (parameter.equals("focus-mode-video") && isVideoMode)
					paramCamera.setFocusMode(value);

				camera.setParameters(paramCamera);

				// пересчитываем размер превью после установки параметров
				if (parameter.equals("preview-size")) {
					// The new size goes into the tag first, since previewSize reads the tag.
					preview.setTag(value);
					previewSize();
				}

				// в случае, если включаем или выключаем LCD вспышку, то яркость меняем на полную, цвет фона меняется и размер превью меняется тоже
				if (parameter.equals("lcd-flash-mode"))
					lcdFlash(value.equals("on"));

				// записываем в хранилище, если требуется сохранение
				if (preferences.get("pref_save").value.equals("true")) {
					// commit writes synchronously. At the next open of this camera, setParameters
					// applies the stored pair again, including custom keys such as video-quality.
					SharedPreferences pref = getParametersPreferences();
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(parameter, value);
					editor.commit();
				}
			}
		} catch (Exception e) {
			// A refused value is told, and the camera's own parameters replace the refused set.
			showToast(parameter + "=" + value, e);
			// If getParameters also throws, paramCamera keeps its current contents.
			try {
				paramCamera = camera.getParameters();
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * установка предпочтений приложения, так что-бы можно было извне поменять через другие вьюхи в интерфейсе
	 * */
	void setPreference(String key, String value) {
		// для папки предварительно определяем внутреннее/внешнее расположение
		if (key.equals("pref_folder")) {
			// The two named storage choices become absolute folder paths that end in "/", as
			// getPath needs; any other text is kept as typed.
			if (value.equals("SD card")) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) // для SDK > 18 пишем в папку приложения на SD карте
					value = System.getenv("SECONDARY_STORAGE") + "/Android/data/by.obvovik.CameraAPI/files/";
				else
					value = System.getenv("SECONDARY_STORAGE") + "/DCIM/Camera/";
			} else if (value.equals("Internal storage"))
				value = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
		}

		// заносим параметр в мапу параметров
		preferences.get(key).value = value;

		// сохраняем в хранилище
		savePreference(key, value);

		// The key must be one added in loadPreferences, since the lookup above has no fallback.
		// The value is saved first; these keys only get a restart notice, with no change to the
		// running screen.
		if (key.equals("pref_silent") || key.equals("pref_gallery") || key.equals("pref_folder") || key.equals("pref_iconpack") || key.equals("pref_experimental_parameters")
				|| key.equals("pref_viewfinder"))
			showToast(getString(R.string.restart), null);
		else if (key.equals("pref_icons")) // обновляем интерфейс
			interfaceLayout.refreshInterface(value.equals("true"));
		else if (key.equals("pref_max_brightness")) {// устанавливаем яркость, если лчд фонарик не включён
			// While the LCD flash is on, the screen stays at full brightness, so this setting is
			// applied only with the flash off.
			String lcdFlashMode = paramCamera.get("lcd-flash-mode");
			if (lcdFlashMode == null || !lcdFlashMode.equals("on"))
				brightness(value.equals("true"));
		} else if (key.equals("pref_lcd_color")) {// устанавливаем или меняем цвет лчд фонарика, если он включён
			String lcdFlashMode = paramCamera.get("lcd-flash-mode");
			if (lcdFlashMode != null && lcdFlashMode.equals("on")) {
				// A color string that Color.parseColor rejects falls back to white, as in
				// lcdFlash.
				int color = Color.WHITE;
				try {
					color = Color.parseColor(preferences.get("pref_lcd_color").value);
				} catch (Exception e) { }
				rootLayout.setBackgroundColor(color);
			}
		} else if (key.equals("pref_with_values")) { // показываем или прячем значения, если меню параметров открыто
			// Only the first open parameter panel is updated.
			if (interfaceLayout.activeParametersLayout.size() > 0) {
				if (value.equals("true"))
					((ParametersView) interfaceLayout.activeParametersLayout.get(0).getParametersView()).updateValues();
				else
					((ParametersView) interfaceLayout.activeParametersLayout.get(0).getParametersView()).clearValues();
			}
		} else if (key.equals("pref_location")) { // включаем или выключем определение местоположения
			// Turning location on starts and then resumes the location manager; turning it off
			// pauses and then stops it, in the reverse order.
			if (value.equals("true")) {
				location.start(this);
				location.resume();
			} else {
				location.pause();
				location.stop();
			}
		}
	}

	/**
	 * загрузка предпочтений приложения из хранилища, если их нет, то формируем дефолтные
	 * */
	private void loadPreferences() {
		// Each entry takes the stored string or the given default. Entries built with 1 all
		// default to "true" or "false", those built with 2 carry a list of choices, and those
		// built with 3 hold free text. The LinkedHashMap keeps insertion order.
		SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
		preferences.put("pref_prefocusing", new PreferenceItem(1, getString(R.string.pref_prefocusing), pref.getString("pref_prefocusing", "true"), null));
		preferences.put("pref_touch_photography", new PreferenceItem(1, getString(R.string.pref_touch_photography), pref.getString("pref_touch_photography", "false"), null));
		preferences.put("pref_spot_exposure", new PreferenceItem(1, getString(R.string.pref_spot_exposure), pref.getString("pref_spot_exposure", "false"), null));
		// The timer value stays text here; shutter parses and clamps it.
		preferences.put("pref_timer", new PreferenceItem(3, getString(R.string.pref_timer), pref.getString("pref_timer", "0"), null));
		preferences.put("pref_save", new PreferenceItem(1, getString(R.string.pref_save), pref.getString("pref_save", "true"), null));
		preferences.put("pref_with_values", new PreferenceItem(1, getString(R.string.pref_with_values), pref.getString("pref_with_values", "false"), null));
		preferences.put("pref_experimental_parameters",
				new PreferenceItem(1, getString(R.string.pref_experimental_parameters), pref.getString("pref_experimental_parameters", "false"), null));
		preferences.put("pref_location", new PreferenceItem(1, getString(R.string.pref_location), pref.getString("pref_location", "false"), null));
		preferences.put("pref_save_orientation", new PreferenceItem(1, getString(R.string.pref_save_orientation), pref.getString("pref_save_orientation", "true"), null));
		// With SECONDARY_STORAGE set, the folder is a choice between the two storages; otherwise
		// it is a free path. Both default to DCIM/Camera on external storage.
		if (System.getenv("SECONDARY_STORAGE") != null) { // определяем, есть ли внешняя расширяемая память. если нет, то предлагаем задать путь руками
			preferences.put("pref_folder", new PreferenceItem(2, getString(R.string.pref_folder),
					pref.getString("pref_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"), new String[] { "Internal storage", "SD card" }));
			// The return value is unused; the call creates the app's folder on external storage.
			getExternalFilesDir(null); // кроме того, создаём папку приложения на внешней памяти
		} else
			preferences.put("pref_folder", new PreferenceItem(3, getString(R.string.pref_folder),
				pref.getString("pref_folder", Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"), null));
		// The default mask is a photo pattern and a video pattern joined by "/". Each is a quoted
		// localized label followed by day, month, year and hour, minute, second digits.
		preferences.put("pref_name_mask", new PreferenceItem(3, getString(R.string.pref_name_mask),
				pref.getString("pref_name_mask", "'" + getString(R.string.photo_name) + "' ddMMyyyy HHmmss/'" + getString(R.string.video_name) + "' ddMMyyyy HHmmss"), null));
		preferences.put("pref_silent", new PreferenceItem(1, getString(R.string.pref_silent), pref.getString("pref_silent", "false"), null));
		preferences.put("pref_vibrate", new PreferenceItem(1, getString(R.string.pref_vibrate), pref.getString("pref_vibrate", "false"), null));
		// The gallery setting takes "true", "today" or "false".
		preferences.put("pref_gallery", new PreferenceItem(2, getString(R.string.pref_gallery), pref.getString("pref_gallery", "true"), new String[] { "true", "today", "false" }));
		preferences.put("pref_gallery_acceleration", new PreferenceItem(1, getString(R.string.pref_gallery_acceleration), pref.getString("pref_gallery_acceleration", "false"), null));
		preferences.put("pref_icons", new PreferenceItem(1, getString(R.string.pref_icons), pref.getString("pref_icons", "true"), null));
		preferences.put("pref_iconpack", new PreferenceItem(3, getString(R.string.pref_iconpack), pref.getString("pref_iconpack", ""), null));
		preferences.put("pref_viewfinder", new PreferenceItem(2, getString(R.string.pref_viewfinder), pref.getString("pref_viewfinder", "SurfaceView"),
				new String[] { "SurfaceView", "TextureView" }));
		preferences.put("pref_max_brightness", new PreferenceItem(1, getString(R.string.pref_max_brightness), pref.getString("pref_max_brightness", "false"), null));
		preferences.put("pref_close_submenu", new PreferenceItem(1, getString(R.string.pref_close_submenu), pref.getString("pref_close_submenu", "true"), null));
		preferences.put("pref_lcd_color", new PreferenceItem(3, getString(R.string.pref_lcd_color), pref.getString("pref_lcd_color", "#ffffff"), null));
		preferences.put("pref_dialog", new PreferenceItem(1, getString(R.string.pref_dialog), pref.getString("pref_dialog", "true"), null));
	}

	/**
	 * сохранение предпочтения в хранилище
	 * */
	void savePreference(String key, String value) {
		// commit writes to storage before returning, so the value survives even if the process
		// ends right afterward.
		SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * вибро при съёмке, если нужно
	 * */
	private void vibrate() {
		if (preferences.get("pref_vibrate").value.equals("true")) {
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// A 30 ms pulse, given only when vibration on capture is enabled.
			v.vibrate(30);
		}
	}

	/**
	 * управление лчд фонариком
	 * */
	private void lcdFlash(boolean on) {
		// previewSize runs first and reads lcd-flash-mode from paramCamera, so the preview shrinks
		// to half size with the flash on and returns to full size with it off.
		previewSize();
		int color = Color.WHITE;

		try {
			color = Color.parseColor(preferences.get("pref_lcd_color").value);
		} catch (Exception e) { }

		// With the flash on, the background takes the chosen color, which shows around the halved
		// preview.
		rootLayout.setBackgroundColor(!on ? Color.BLACK : color);

		// When maximum brightness is enabled, the window already stays at full brightness, so the
		// flash leaves brightness alone in both directions.
		if (on && !preferences.get("pref_max_brightness").value.equals("true"))
			brightness(true);
		else if (!on && !preferences.get("pref_max_brightness").value.equals("true"))
			brightness(false);
	}

	/**
	 * установка яркости
	 * */
	private void brightness(boolean full) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_FULL forces full brightness for this window only, and
		// BRIGHTNESS_OVERRIDE_NONE hands control back to the system setting.
		lp.screenBrightness = full ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(lp);
	}

	/**
	 * запись плоской строки параметров камеры в файл
	 * */
	private void generateFlatten(String text) {
		try {
			// Writes to flatten0.txt or flatten1.txt at the root of external storage, replacing
			// any earlier content. Errors are ignored, and a toast appears only on success.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/flatten" + (cameraID == 0 ? "0" : "1") + ".txt");
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(text.getBytes());
			}
			showToast(getString(R.string.flatten_ok), null);
		} catch (Exception e) {
		}
	}

	/**
	 * параметры видео по умолчанию
	 * */
	private String[] defaultVideoParameters() {
		// The array order matches the manual quality parsing in startRecording.
		CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		// CamcorderProfile.get without a camera id uses the first back camera, so these defaults
		// come from its high profile whichever camera is active.
		return new String[] { profile.fileFormat + "", profile.videoFrameRate + "", profile.videoFrameWidth + "", profile.videoFrameHeight + "", profile.videoBitRate + "",
				profile.videoCodec + "", profile.audioBitRate + "", profile.audioChannels + "", profile.audioSampleRate + "", profile.audioCodec + "" };
	}

	/**
	 * Joins the ten defaults with commas into the same form that startRecording splits for manual
	 * quality.
	 */
	private String defaultVideoParametersString() {
		String[] ss = defaultVideoParameters();
		StringBuilder sb = new StringBuilder();
		for (String s : ss)
			sb.append(s).append(",");
		// Drops the trailing comma. The array always has ten fields, so the builder is never empty
		// here.
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}
}
