/*
 * Draws the camera's on-screen controls as a FrameLayout over the preview: fixed buttons for
 * cameras, gallery, shutter and parameters, plus a left-hand column of user-placed shortcut
 * buttons whose names live in parametersButtonsArray and are saved to per-camera preferences.
 * Touches pass through onInterceptTouchEvent and onTouchEvent, which route them to shortcut
 * drag-and-drop, dismissing an open parameters panel, tap-to-focus or two-finger zoom.
 * dispatchDraw then paints the matching overlay: focus indicator, drop cells or zoom bar. Open
 * parameter panels form a stack in activeParametersLayout with index 0 on top; openParameters
 * pushes and closeParameters pops, and each swap runs a short close animation before the next
 * panel appears. Panels and shortcut clicks stay inert until setGeneratedParameters supplies
 * parametersMap.
 */
package by.obvovik.CameraAPI;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**Interface class
 */
public class InterfaceLayout extends FrameLayout implements OnClickListener, OnLongClickListener
{
//other
private Matrix focusIndicatorMatrix = new Matrix();

//Shortcuts
private int cellSize;
/**
 * Vertical gap in pixels between shortcut cells, sized so that cellCount cells and cellCount-1
 * gaps fill the short screen side; a cell's top edge is (cellSize + cellStep) * index.
 */
private int cellStep;
/**
 * Parameter name held by each shortcut cell, or null when the cell is empty; it has one slot fewer
 * than the cells that fit, leaving the bottom slot where the parameters button sits.
 */
private String[] parametersButtonsArray;

//Parameters
HashMap<String, ParameterItem> parametersMap;
/**
 * Keys of parametersMap sorted case-insensitively by setGeneratedParameters; this is the list the
 * main parameters panel shows.
 */
private String[] parametersArray;
/**
 * Stack of open parameter panels: index 0 is the visible one, and lower entries stay attached but
 * set to GONE until closeParameters uncovers them.
 */
ArrayList<ParametersLayout> activeParametersLayout = new ArrayList<ParametersLayout>();
/**
 * Parameter name to bundled drawable id for shortcut icons; it is empty while icons are turned
 * off.
 */
private HashMap<String, Integer> iconsMap = new HashMap<String, Integer>();

//Focus indicator
private Bitmap focusIndicator;
private Paint focusIndicatorPaint;
private ValueAnimator focusAnimation;
/**
 * Progress of the focus indicator animation, running 0 to 1 and back; -1 means the indicator is
 * not drawn at all.
 */
private float focusIndicatorAnimation = -1;
private int focusIndicatorSize;

//Zoom
float zoomPercent = 0;
/**
 * Finger spread and zoom level captured on the first two-finger move, so later moves change zoom
 * relative to that starting point.
 */
private float zoomStartDistance;
private float zoomStartPercent;
/**
 * Width of the zoom bar in pixels, and also the extra finger spread that maps to a full 0-to-1
 * change in zoom.
 */
private int zoomIndicatorWidth;
private Paint zoomIndicatorPaint;

//Flags
private boolean isEnable = true;
/**
 * True from a touch-down until the press turns into a zoom or ends; only a press still in this
 * state sets focus on release.
 */
private boolean isClick = false;
private boolean isZoom = false;
/**
 * Set while the gallery view is attached; closeGallery clears it only after the close animation
 * has finished.
 */
boolean isGalleryOpen = false;

//Drag-n-drop
boolean isDrag = false;
private Paint candidateRectPaint;
private Paint cellRectPaint;
/**
 * Picture of the item being dragged, drawn centred under the finger; stopDrag recycles it.
 */
private Bitmap dragBitmap;
/**
 * Parameter name carried by the current drag; on drop it fills a cell or is used to look up help
 * text.
 */
private String dragBitmapTag;

//other
private Paint bitmapPaint;
/**
 * Long and short screen sides in pixels respectively, independent of the current orientation.
 */
int width;
int height;
private int progressbarStroke;
private int interfaceButtonTextSize;
private String iconpackPath;
private String[] iconpack;
/**
 * Last touch position in screen coordinates, shared by the drag, drop, focus and hit-test code.
 */
int rawX;
int rawY;

//Views
InterfaceButton camerasButton;
private InterfaceButton galleryButton;
GalleryView galleryView;
ShutterButton shutterButton;
private InterfaceButton parametersButton;
private PreviewProgressbarView previewProgressbarView;
private Chronometer recordingTime;

/**Constructor. Creates all UI elements, view, animation.
 * 
 * @param context
 */
public InterfaceLayout(Context context)
{
super(context);

DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
int w = displaymetrics.widthPixels;
int h = displaymetrics.heightPixels;

// Orders the sides so width is always the longer one, which gives the same cell grid in either
// orientation.
if (w > h)
  {
  width = w;
  height = h;
  }
  else
  {
  width = h;
  height = w;
  }

//Load dimensions for interface
cellSize = getResources().getDimensionPixelSize(R.dimen.interface_button_size);
// Example: with a 720 px short side and 96 px cells, 7 cells fit, and the 48 px left over split
// into 6 gaps gives cellStep 8.
int cellCount = height / cellSize;
cellStep = Math.round((height-cellSize*(float)cellCount)/(cellCount-1));

focusIndicatorSize = getResources().getDimensionPixelSize(R.dimen.focus_indicator_size);
zoomIndicatorWidth = getResources().getDimensionPixelSize(R.dimen.zoom_indicator_width);
progressbarStroke = getResources().getDimensionPixelSize(R.dimen.parameters_progressbar_stroke);
// Text size is fitted to the icon width once here and reused by every generated text icon.
interfaceButtonTextSize = calculateTextSize();

//Parameters and animations
parametersButtonsArray = new String[cellCount - 1];

focusIndicator = BitmapFactory.decodeResource(getResources(), R.drawable.focus_indicator);

candidateRectPaint = new Paint();
cellRectPaint = new Paint();
cellRectPaint.setColor(0xFF5F5F5F);
cellRectPaint.setStyle(Paint.Style.STROKE);

bitmapPaint = new Paint();
bitmapPaint.setFilterBitmap(true);

focusIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
focusIndicatorPaint.setStyle(Paint.Style.STROKE);
focusIndicatorPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.focus_indicator_stroke));
focusIndicatorPaint.setColor(Color.WHITE);

zoomIndicatorPaint = new Paint();

//Create objects of interface
iconpackPath = ((CameraActivity)context).preferences.get("pref_iconpack").value;

// The icon pack is a directory listed once here; getIcon matches file names against this list and
// joins them to iconpackPath by concatenation. If listing throws, iconpack stays null and getIcon
// returns null for every name.
if (iconpackPath != null && !iconpackPath.equals(""))
  {
  try
    {
    File f = new File(iconpackPath);
    iconpack = f.list();
    }
    catch (Exception e){}
  }

//Cameras button
camerasButton = new InterfaceButton(context);     
FrameLayout.LayoutParams camerasButtonParameters = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.interface_button_size),
                                                                                getResources().getDimensionPixelSize(R.dimen.interface_button_size),
                                                                                Gravity.RIGHT | Gravity.TOP);

//Gallery button
galleryButton = new InterfaceButton(context);
// With the built-in gallery the click opens it; otherwise the newest file in the save folder is
// scanned into the media store and handed to any app that views its content URI.
galleryButton.setOnClickListener
(
 new OnClickListener()
 {
  @Override
  public void onClick(View view)
    {
    if (galleryView != null)
      {
      openGallery();
      }
      else
	    {
	    try
	      {
        final String folder = ((CameraActivity)getContext()).preferences.get("pref_folder").value;
	      final File f = new File(folder);
	      final String[] files = f.list();
	      
	      if (files != null && files.length > 0)
		      {
	         // The path is joined by plain concatenation, so the folder preference must end with a
	         // separator. It takes the newest file, since File.list order is not defined.
	         int newest = files.length - 1;
	         for (int i = 0; i < files.length; i++)
	            if (new File(folder + files[i]).lastModified() > new File(folder + files[newest]).lastModified()) newest = i;
	         // The scan completes asynchronously; the viewer is started from the callback only
	         // when a content URI came back, otherwise an error toast is shown.
	         MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{folder + files[newest]}, null,
		                                      new OnScanCompletedListener()
          		                            {
          		                            @Override
          		                            public void onScanCompleted(String path, final Uri uri)
          		                              {
          		                              if (uri != null)
          	                                  {
          	                                  Intent i = new Intent(Intent.ACTION_VIEW);
                                              i.setData(uri);
                                              getContext().startActivity(i);
          	                                  }
          	                                  else
          	                                  {
          	                                  Toast.makeText(getContext(), getContext().getString(R.string.gallery_error), Toast.LENGTH_SHORT).show();
          	                                  }
          		                              }
          		                            }
		                                     );
		      }
		      else
		      {
		      Toast.makeText(getContext(), getContext().getString(R.string.gallery_empty), Toast.LENGTH_SHORT).show();
		      }
	      }
	      catch (Exception e)
	      {
	      e.printStackTrace();
	      Toast.makeText(getContext(), getContext().getString(R.string.gallery_error), Toast.LENGTH_SHORT).show();
	      }
	    }
    }
 }
);
FrameLayout.LayoutParams galleryButtonParameters = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.interface_button_size),
                                                                                 getResources().getDimensionPixelSize(R.dimen.interface_button_size),
                                                                                 Gravity.BOTTOM | Gravity.RIGHT);

//Shutter button
shutterButton = new ShutterButton(context);
FrameLayout.LayoutParams shutterButtonParameters = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.shutter_button_size),
                                                                                 getResources().getDimensionPixelSize(R.dimen.shutter_button_size),
                                                                                 Gravity.CENTER_VERTICAL | Gravity.RIGHT);

//Parameters button
parametersButton = new InterfaceButton(context);
// A matching icon-pack file takes precedence over the bundled drawable; getIcon returns null when
// packs are off or the file is missing.
Bitmap icon = getIcon("parameters");
parametersButton.setButtonBitmap(icon != null ? icon : BitmapFactory.decodeResource(getResources(), R.drawable.parameters));
parametersButton.tagString = "parameters";
parametersButton.setOnClickListener(this);

FrameLayout.LayoutParams parametersButtonParameters = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.interface_button_size),
                                                                                    getResources().getDimensionPixelSize(R.dimen.interface_button_size),
                                                                                    Gravity.BOTTOM | Gravity.LEFT);

//Gallery view and click listener, added and removed from main layout
if (!((CameraActivity)context).preferences.get("pref_gallery").value.equals("false"))
  {
  // The gallery view is built only when pref_gallery is anything but "false"; otherwise
  // galleryView stays null and the button falls back to the external viewer path above.
  galleryView = new GalleryView(context, width, height);
  // Each new thumbnail becomes the gallery button image, and a null thumbnail closes the gallery.
  galleryView.setOnThumbnailCreatingListener
  (
   new GalleryView.OnThumbnailCreatingListener() 
   {
   @Override
   public void onThumbnailCreating(Bitmap bmp)
     {
     galleryButton.setButtonBitmap(bmp);
     if (bmp == null) closeGallery();
     }
   }
  );
  }
  else
  {
  // Without the built-in gallery the button shows a fixed icon rather than a thumbnail.
  icon = getIcon("gallery");
  galleryButton.setButtonBitmap(icon != null ? icon : BitmapFactory.decodeResource(getResources(), R.drawable.gallery));
  }

//Previw progressbar
previewProgressbarView = new PreviewProgressbarView(context);
FrameLayout.LayoutParams previewProgressbarViewParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                          FrameLayout.LayoutParams.MATCH_PARENT,
                                                                                          Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

//Recording time textview
recordingTime = new Chronometer(context);
recordingTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size));
recordingTime.setTextColor(Color.RED);
FrameLayout.LayoutParams recordingTimeParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                                                                Gravity.LEFT | Gravity.TOP);
// Layout params are set on the chronometer itself because setRecordingMode later adds it with a
// plain addView that carries no params.
recordingTime.setLayoutParams(recordingTimeParameters);

//Add views in layout
addView(camerasButton, camerasButtonParameters);
addView(galleryButton, galleryButtonParameters);
addView(shutterButton, shutterButtonParameters);
addView(parametersButton, parametersButtonParameters);
// Views added later draw above earlier ones, so shortcut buttons, panels and the gallery added
// afterwards appear over these controls.
addView(previewProgressbarView, previewProgressbarViewParameters);

//Load icons map
setIconsMap(((CameraActivity)context).preferences.get("pref_icons").value.equals("true"));
}

/**
 * Draws the focus indicator beneath the child views, then after the children draws either the drag
 * overlay or the zoom bar on top of them.
 */
@Override
protected void dispatchDraw(Canvas canvas)
{
if (focusIndicatorAnimation >= 0) drawFocusIndicator(canvas);

super.dispatchDraw(canvas);

if (isDrag)
  {
  // Row of the shortcut column under the finger; e.g. with 96 px cells and 8 px gaps, rawY 250
  // gives 250 / 104 = row 2.
  int cell = rawY / (cellSize + cellStep);
  
  //Draw cells for drag-n-drop
  for (int i = 0; i < parametersButtonsArray.length; i++)
     if (parametersButtonsArray[i] == null) canvas.drawRect(0, (cellSize + cellStep) * i, cellSize, (cellSize + cellStep) * i + cellSize, cellRectPaint);
  
  // Outline of the top strip between the left column and the cameras button; dropping a shortcut
  // there shows its help text instead of placing it.
  canvas.drawRect(cellSize + cellStep, 0, width - cellSize - cellStep, cellSize, cellRectPaint);
  
  candidateRectPaint.setColor(0x5F00CDFF);
  
  // Highlights the target with the same tests stopDrag uses, so the highlight matches where a
  // release will land.
  if (cell < parametersButtonsArray.length && parametersButtonsArray[cell] == null && rawX < cellSize)
    {
    canvas.drawRect(0, (cellSize + cellStep) * cell, cellSize, (cellSize + cellStep) * cell + cellSize, candidateRectPaint);
    }
    else if (cell == 0 && rawX > cellSize + cellStep && rawX < width - cellSize - cellStep)
    {
    //Help text
    candidateRectPaint.setColor(0x5F000000);
    canvas.drawRect(cellSize+cellStep, 0, width - cellSize - cellStep, cellSize, candidateRectPaint);
    }
    
  //Draw drag bitmap
  canvas.drawBitmap(dragBitmap, rawX - dragBitmap.getWidth() / 2, rawY - dragBitmap.getHeight() / 2, bitmapPaint);
  }
  else if (isZoom)
  {
  drawZoomIndicator(canvas);
  }
}

/**
 * Sees every touch before the children: records the position, stops any running focus fade, and
 * takes over the whole gesture only while a drag is active so the dragged item can pass over other
 * buttons.
 */
@Override
public boolean onInterceptTouchEvent(MotionEvent me)
{
rawX = (int) me.getRawX();
rawY = (int) me.getRawY();

//Disable auto hide focus indicator
if (focusAnimation != null)
  {
  focusAnimation.cancel();
  focusAnimation = null;
  focusIndicatorAnimation = -1;
  }

return isDrag;
}

/**
 * Handles touches no child consumed, in priority order: an active drag, then dismissing the open
 * panel, then focus and zoom once the activity reports it is ready; returning true keeps the rest
 * of the gesture coming here.
 */
@Override
public boolean onTouchEvent(MotionEvent me)
{
rawX = (int) me.getRawX();
rawY = (int) me.getRawY();

if (isDrag)
  {  
  // Release ends the drag and places or explains the item; every event repaints the dragged
  // picture at the new position.
  if (me.getAction() == MotionEvent.ACTION_UP) stopDrag();
  
  invalidate();
  }
  else if (activeParametersLayout.size() > 0) //Dismiss options
  {
  // Only the down event closes a panel, so one tap pops one level of the stack.
  if (me.getAction() == MotionEvent.ACTION_DOWN) closeParameters();
  }
  else if (((CameraActivity)getContext()).isReady)
  {
  //Focus indicator
  if (me.getAction() == MotionEvent.ACTION_DOWN)
    {
    isClick = true;
    
    if (((CameraActivity)getContext()).focusSupported())
      {
      // Starting at 0 shows the indicator at full size under the finger right away; release then
      // either animates or hides it.
      focusIndicatorAnimation = 0;
      }
    }
    else if (me.getAction() == MotionEvent.ACTION_MOVE && me.getPointerCount() > 1) //Zoom
    {
    // The move is consumed without zooming when the camera has no zoom.
    if (!((CameraActivity)getContext()).zoomSupported()) return true;
    
    float dx = Math.abs(me.getX(0) - me.getX(1));
    float dy = Math.abs(me.getY(0) - me.getY(1));
    
    float distance = (float) Math.sqrt(Math.pow(dx,2) + Math.pow(dy,2));
    
    // The first two-finger move converts the press into a zoom: the pending focus is dropped and
    // the starting spread and level are captured.
    if (isClick)
      {
      isClick = false;
      focusIndicatorAnimation = -1;
      
      isZoom = true;
      
      zoomStartDistance = distance;
      zoomStartPercent = zoomPercent;
      }
    
    // Example: with a 400 px bar, starting at 0.25 and spreading the fingers 100 px further gives
    // 0.25 + 100 / 400 = 0.5; the result is then clamped to 0..1.
    float scale = (distance - zoomStartDistance) / zoomIndicatorWidth;
    zoomPercent = zoomStartPercent + scale;
    
    if (zoomPercent < 0) {zoomPercent = 0;}
    else if (zoomPercent > 1) {zoomPercent = 1;}
    
    ((CameraActivity)getContext()).setZoom(zoomPercent);
    }
    else if (me.getAction() == MotionEvent.ACTION_UP)
    {
    // Focus is requested only for a plain tap; if the press became a zoom or setFocus returns
    // false, the indicator is hidden.
    if (isClick && ((CameraActivity)getContext()).setFocus(rawX, rawY))
      {
      setFocusIndicator(true);
      }
      else
      {
	    focusIndicatorAnimation = -1;
      }
    
    isClick = false;
    isZoom = false;   
    }
  
  invalidate();
  }
  
return true;
}

//Click and long click listeners
@Override
public void onClick(View view)
{
//Get parameter name from InterfaceButton
String parameter = ((InterfaceButton)view).tagString;

//Open parameter
if (parametersMap != null) openParameters(parameter, 0);
}

/**
 * Within this class only shortcut buttons register this listener, so a long press lifts a shortcut
 * out of its cell and starts dragging it.
 */
@Override
public boolean onLongClick(View view)
{
InterfaceButton but = (InterfaceButton) view;
performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

startDrag(but, but.tagString);

return true;
}

/**Add parameter button to layout
 * 
 * @param parameter name
 * @param cell index shortcut
 */
private void addParameterButton(String parameter, int cell)
{
// Icon choice, in order: icon-pack file, then bundled drawable from iconsMap, then a generated
// bitmap showing the name's first letters.
Bitmap bmp = getIcon(parameter);

if (bmp == null)
  {
  if (iconsMap.containsKey(parameter))
	  {
	  bmp = BitmapFactory.decodeResource(getResources(), iconsMap.get(parameter));
	  }
    else
    {
    int side = getResources().getDimensionPixelSize(R.dimen.interface_button_src_size);
    bmp = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
    
    Canvas canvas = new Canvas(bmp);
    
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextAlign(Align.CENTER);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextSize(interfaceButtonTextSize);
    
    // Names of up to three characters are drawn on one line, vertically centred by placing the
    // text box of height descent minus ascent in the middle of the square.
    if (parameter.length() <= 3)
      {
      //Draw 3 char
      canvas.drawText(parameter, side / 2, (side - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent(), textPaint);
      }
      else
      {
      //Draw 6 char
      canvas.drawText(parameter.substring(0, 3), side / 2, side / 2 - textPaint.descent(), textPaint);
              
      // Longer names split into two lines of at most three characters above and below the centre,
      // so "flash-mode" shows "fla" over "sh-".
      canvas.drawText((parameter.length() <= 6) ? parameter.substring(3, parameter.length()) : parameter.substring(3, 6), side / 2, side / 2 - textPaint.ascent(), textPaint);
      }
    }
  }

InterfaceButton but = new InterfaceButton(getContext());
FrameLayout.LayoutParams butPar = new FrameLayout.LayoutParams(cellSize, cellSize);
// The top margin places the button in row cell; e.g. row 2 with 96 px cells and 8 px gaps starts
// at 208 px.
butPar.setMargins(0, cellSize * cell + cellStep * cell, 0, 0);

but.tagString = parameter;
// tagInt lets startDrag clear the matching slot in parametersButtonsArray, and the "shortcut" view
// tag lets refreshInterface find and remove these buttons.
but.tagInt = cell;
but.setTag("shortcut");
but.setButtonBitmap(bmp);
but.setOnClickListener(this);
but.setOnLongClickListener(this);

addView(but, butPar);

// A button added while the interface is dimmed gets the same half alpha setEnable gave the others.
if (!isEnable) but.setAlpha(0.5f);
}

/**Add or remove progressbar to shortcut
 * 
 * @param add isAdd
 * @param parameter name
 * @param save?
 */
void previewProgressbar(boolean add, String parameter, boolean save)
{
// Only a parameter of type 2 gets a preview progressbar; other types and unknown names are
// ignored. The choice is saved per camera, and removal stores the text "null", which
// refreshInterface reads back as no progressbar.
if (add)
  {
  ParameterItem item = parametersMap.get(parameter);
  
  //Type 2 - progressbar parameter
  if (item != null && item.paramType == 2)
    {
    previewProgressbarView.add(parameter, item.paramCurrent, item.paramMin, item.paramMax, item.paramStep);
  
    if (save) ((CameraActivity)getContext()).savePreference(((CameraActivity)getContext()).cameraID == 0 ? "pref_progressbar_0" : "pref_progressbar_1", parameter);
    }
  }
  else
  {
  previewProgressbarView.remove();
  
  if (save) ((CameraActivity)getContext()).savePreference(((CameraActivity)getContext()).cameraID == 0 ? "pref_progressbar_0" : "pref_progressbar_1", "null");
  }
}

/**Start drag-n-drop function
 * 
 * @param view
 * @param tag
 */
void startDrag(InterfaceButton view, String tag)
{
// With a view, the shortcut's own drawing becomes the drag picture and its cell is freed, removed
// and saved at once, so it is gone unless dropped into a cell. Without a view the drag uses the
// generic parameters icon and the open panel is closed.
isDrag = true;

if (view != null)
  {
  // Sized from the button's layout params, which addParameterButton sets to cellSize square.
  dragBitmap = Bitmap.createBitmap(view.getLayoutParams().width, view.getLayoutParams().height, Bitmap.Config.ARGB_8888);
  Canvas canvas = new Canvas(dragBitmap);
  view.draw(canvas);
    
  parametersButtonsArray[view.tagInt] = null;
  removeView(view);
  saveShortcut();
  }
  else
  {
  dragBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.parameters),
                                         getResources().getDimensionPixelSize(R.dimen.interface_button_src_size),
                                         getResources().getDimensionPixelSize(R.dimen.interface_button_src_size), true);
  
  closeParameters();
  }

dragBitmapTag = tag;
}

/**Stop drag-n-drop
 */
private void stopDrag()
{
isDrag = false;
dragBitmap.recycle();
dragBitmap = null;

// The drop repeats dispatchDraw's tests: an empty cell in the left column receives the item, the
// top strip shows help, and anywhere else the item is simply discarded.
int cell = rawY / (cellSize + cellStep);

//Add in shortcuts
if (cell < parametersButtonsArray.length && parametersButtonsArray[cell] == null && rawX < cellSize)
  {  
  // The slot is filled before saving so saveShortcut writes the new name.
  parametersButtonsArray[cell] = dragBitmapTag;
  addParameterButton(dragBitmapTag, cell);
  saveShortcut();
  }
  else if (cell == 0 && rawX > cellSize+cellStep && rawX < width - cellSize - cellStep)
  {
  // The Handler is created on the touch-handling thread so the worker thread can post its toasts
  // back there.
  final Handler h = new Handler();
  final String key = dragBitmapTag;
  
  //Show toast with help
  new Thread(new Runnable()
  {
  public void run()
    {
    try
      {
      //Load help file
      InputStream is = getContext().getAssets().open("help.txt");
      byte[] buffer = new byte[is.available()];
      is.read(buffer);
      is.close();

      String help = new String(buffer);
      
      // Entries are located by the text "info_" followed by the parameter name and end at the next
      // semicolon.
      int first = help.indexOf("info_" + key);
      
      if (first < 0)
        {
        h.post(new Runnable()
        {
        @Override
        public void run()
          {
          Toast.makeText(getContext(), getContext().getString(R.string.help_error), Toast.LENGTH_SHORT).show();
          }
        });
        return;
        }
        
      int last = help.indexOf(";", first);
      // first + 5 skips only the "info_" prefix, so the toast starts with the parameter name;
      // "info_flash-mode text;" shows "flash-mode text".
      final String info = help.substring(first+5, last);
      
      h.post
      (
       new Runnable()
       {
       @Override
       public void run()
         {
         Toast.makeText(getContext(), info, Toast.LENGTH_LONG).show();
         }
       }
      );
      }
      catch(Exception e){}
      }
  }).start();
  }

// Cleared for every drop outcome, including drops that land nowhere.
dragBitmapTag = null;
}

/**Save shortcuts
 */
private void saveShortcut()
{
// Writes one entry per slot separated by commas, and StringBuilder.append turns an empty slot into
// the text "null"; e.g. slots flash-mode, empty, effect save "flash-mode,null,effect", and
// refreshInterface treats "null" as an empty cell.
StringBuilder sb = new StringBuilder();

for (String button : parametersButtonsArray) sb.append(button).append(",");

//Remove one coma
sb.deleteCharAt(sb.length() - 1);

//Save
((CameraActivity)getContext()).savePreference(((CameraActivity)getContext()).cameraID == 0 ? "pref_buttons_0" : "pref_buttons_1", sb.toString());
}

/**Set enable for all views, except shutterbutton
 */
void setEnable(boolean enable)
{
// isEnable is kept so shortcut buttons added later match; only visible InterfaceButton and
// PreviewProgressbarView children change, and only their alpha, so clicks still reach them.
isEnable = enable;

for(int i = 0; i < getChildCount(); i++)
   {
   View child = getChildAt(i);
   
   if (child.isShown() && (child instanceof InterfaceButton || child instanceof PreviewProgressbarView))
     {
     child.setAlpha(isEnable ? 1f : 0.5f);
     }
   }
}

/**Changehide view and show text timer when recoding or not
 */
void setRecordingMode(boolean isRecording)
{
// Hides every child except the ShutterButton while recording and makes all of them visible again
// when recording stops.
for(int i = 0; i < getChildCount(); i++)
   {
   View child = getChildAt(i);
   
   if (!(child instanceof ShutterButton)) child.setVisibility(isRecording ? View.GONE : View.VISIBLE);
   }

if (isRecording)
  {
  addView(recordingTime);
  // The base is reset at each start so the timer counts from zero.
  recordingTime.setBase(SystemClock.elapsedRealtime());
  recordingTime.start();
  }
  else
  {
  recordingTime.stop();
  removeView(recordingTime);
  }

// Shutter mode changes are blocked for as long as recording runs.
shutterButton.canChangeMode = !isRecording;
}

/**Update layout interface
 * 
 * @param buttonsArray shortcuts array
 * @param progressbar name
 * @param all?
 */
void refreshInterface(String[] buttonsArray, String progressbar, boolean all)
{
//Remove all shortcust from layout
for (int i = getChildCount() - 1; i >= 0; i--)
   {
   // Walks children from the end so removing one does not shift the indices still to be visited.
   View child = getChildAt(i);
   
   if (child.getTag() != null && child.getTag().equals("shortcut")) removeView(child);
   }
   
//Add buttons again
for (int i = 0; i < parametersButtonsArray.length && (buttonsArray == null || i < buttonsArray.length); i++)
   {
   // A null buttonsArray clears every slot; a shorter array stops the loop at its length and
   // leaves later slots untouched. Both null entries and the text "null" mean an empty cell.
   if (buttonsArray != null && buttonsArray[i] != null && !buttonsArray[i].equals("null"))
     {
     parametersButtonsArray[i] = buttonsArray[i];
     addParameterButton(parametersButtonsArray[i], i);
     }
     else
     {
     parametersButtonsArray[i] = null; 
     }
   }

// Only a full refresh touches the preview progressbar, and it passes save as false so the stored
// preference is not rewritten.
if (all)
  {
  if (progressbar != null && !progressbar.equals("null"))
    {
    previewProgressbar(true, progressbar, false);
    }
    else
    {
    previewProgressbar(false, null, false);
    }
  }
}

/**
 * Rebuilds shortcut buttons with the new icon set from the current slots; each slot is copied onto
 * itself before its button is recreated.
 */
void refreshInterface(boolean withIcons)
{
setIconsMap(withIcons);
refreshInterface(parametersButtonsArray, null, false);
}

/**Show or hide focus indicator
 * 
 * @param show?
 */
void setFocusIndicator(boolean show)
{
if (show)
  {
  // Runs 0 to 1 and back to 0 over two seconds, turning the indicator up to 45 degrees and
  // shrinking its circle; the final value 0 leaves it drawn until the next touch sets it to -1.
  focusAnimation = ValueAnimator.ofFloat(0, 1, 0);

  focusAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
   {
   @Override
   public void onAnimationUpdate(ValueAnimator va)
    {
    focusIndicatorAnimation = (Float) va.getAnimatedValue();
    
    invalidate();
    }
   }
  );
  focusAnimation.setDuration(2000);
  focusAnimation.start();
  }
  else
  {
  if (focusAnimation != null)
    {
    focusAnimation.cancel();
    focusAnimation = null;
    }
    
	focusIndicatorAnimation = -1.0f;
  }

invalidate();
}

/**Draw focus indicator
 * 
 * @param canvas
 */
private void drawFocusIndicator(Canvas canvas)
{
// Scales the bitmap to focusIndicatorSize, rotates it about its scaled centre, then moves that
// centre onto the touch point; the shared matrix is reset after drawing so the next frame starts
// clean.
float sf = (float)focusIndicatorSize / (float)focusIndicator.getWidth();
focusIndicatorMatrix.setScale(sf, sf);
focusIndicatorMatrix.postRotate(45 * focusIndicatorAnimation, focusIndicatorSize / 2, focusIndicatorSize / 2);
focusIndicatorMatrix.postTranslate(rawX - focusIndicatorSize / 2, rawY - focusIndicatorSize / 2);

canvas.drawBitmap(focusIndicator, focusIndicatorMatrix, bitmapPaint);
focusIndicatorMatrix.reset();

// Circle radius goes from 30% of the indicator size at progress 0 to 20% at 1; e.g. a 100 px
// indicator at 0.5 gives 30 - 5 = 25 px.
canvas.drawCircle(rawX, rawY, (focusIndicatorSize * 0.3f) - focusIndicatorAnimation * (focusIndicatorSize * 0.1f), focusIndicatorPaint);
}

/**Draw zoom progressbar
 * 
 * @param canvas
 */
private void drawZoomIndicator(Canvas canvas)
{
// Centres the bar on the long side, one stroke tall and one stroke below the top: a translucent
// track, then a filled part zoomPercent of its width, e.g. 0.5 on a 400 px bar fills 200 px.
int left = (width - zoomIndicatorWidth) / 2;

zoomIndicatorPaint.setColor(0x5F000000);
canvas.drawRect(left, progressbarStroke, left + zoomIndicatorWidth, progressbarStroke*2, zoomIndicatorPaint);

zoomIndicatorPaint.setColor(0xFF00CDFF);
float w = zoomIndicatorWidth * zoomPercent;
canvas.drawRect(left, progressbarStroke, left + w, progressbarStroke*2, zoomIndicatorPaint);
}

/**Open gallery view
 */
void openGallery()
{
if (galleryView != null)
  {
  // Dims the other controls and adds the gallery on top with the open animation; closeGallery
  // reverses each step.
  isGalleryOpen = true;
  
  setEnable(false);
  addView(galleryView);
  
  galleryView.startAnimation(openAnimation());
  }
}

/**Close gallery view
 */
void closeGallery()
{
if (galleryView != null)
  {
  // The gallery is removed only after the close animation ends, in a posted runnable so the
  // removal runs after the animation callback returns rather than during drawing.
  Animation a = closeAnimation();
  a.setAnimationListener(new Animation.AnimationListener()
   {
   @Override
   public void onAnimationStart(Animation animation){}

   @Override
   public void onAnimationRepeat(Animation animation){}

   @Override
   public void onAnimationEnd(Animation animation)
     {
     post
	   (
       new Runnable()
       {
	     @Override
	     public void run()
	       {
         galleryView.clearAnimation();

         isGalleryOpen = false;
         
         setEnable(true);
         removeView(galleryView);
	       }
	     }
     );
     }
   }
  );

  galleryView.startAnimation(a);
  }
}

/**Open parameters view
 * 
 * @param key item name
 * @param type item type (if paremeters - 0, if preferences - 1, if manulvideoquality - 2)
 */
void openParameters(String key, int type)
{
// Nothing opens until setGeneratedParameters has supplied parametersMap.
if (parametersMap != null)
  {
  if (type == 0)
    {
    // Key "parameters" starts a new stack with the sorted list of all parameter names; any other
    // key opens the editor for that one parameter.
    if (key.equals("parameters"))
      {
      //Open parameters main view
      if (parametersArray != null)
        {
        setEnable(false);
        
        ParametersMainView  parametersMainView = new ParametersMainView(getContext());
        parametersMainView.setArray(parametersArray);
        ParametersLayout parametersLayout = new ParametersLayout(getContext(), parametersMainView, getContext().getString(R.string.parameters));
              
        addView(parametersLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
	                                                             FrameLayout.LayoutParams.MATCH_PARENT,
		                                                           Gravity.CENTER));
        parametersLayout.startAnimation(openAnimation());
        activeParametersLayout.add(0, parametersLayout);
        }
      }
      else if (key.equals("preferences"))
      {
      //Open preferences view
      if (activeParametersLayout.size() == 0) return;
      
      // Preferences open only on top of an existing panel, because the swap below hides the panel
      // that ends up at index 1.
      ParametersPreferencesView parametersPreferencesView = new ParametersPreferencesView(getContext());
      final ParametersLayout parametersLayout = new ParametersLayout(getContext(), parametersPreferencesView, getContext().getString(R.string.preferences));
      // Pushing first moves the old top to index 1; when the close animation ends it is hidden and
      // the new panel is added and animated in.
      activeParametersLayout.add(0, parametersLayout);

      Animation a = closeAnimation();
      a.setAnimationListener(new Animation.AnimationListener()
            {
        	  @Override
        	  public void onAnimationStart(Animation animation){}

        	  @Override
        	  public void onAnimationRepeat(Animation animation){}

        	  @Override
        	  public void onAnimationEnd(Animation animation)
        	    {
        	    post
        	    (
        	     new Runnable()
        	     { 
        	     @Override
        	     public void run()
        	       {
        	       activeParametersLayout.get(1).clearAnimation();
        	       activeParametersLayout.get(1).setVisibility(View.GONE);
        	       
        	       addView(parametersLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        	       parametersLayout.startAnimation(openAnimation());
        	       }
        	     }
        	    );
        	    }
        	  }
      );
      activeParametersLayout.get(1).startAnimation(a);
      }
      else
      {
      //Open item view
	    ParameterItem parameter = parametersMap.get(key);
	
	    if (parameter != null)
	      {
        View view = null;
        
        //Types: 1 - radiobutton, 2 - progressbar, 3 - manual video quality, 4 - edittext
        if (parameter.paramType == 1)
          {
          view = new ParametersRadioView(getContext(), parameter.paramKey, parameter.paramValues, parameter.paramValue, type);
          }
          else if (parameter.paramType == 2)
          {
          // The last argument tells the editor whether this parameter is the one currently shown
          // in the preview progressbar.
          view = new ParametersProgressbarView(getContext(), parameter.paramKey, parameter.paramCurrent, parameter.paramMin, parameter.paramMax,
                                               parameter.paramStep, (previewProgressbarView.key != null && previewProgressbarView.key.equals(parameter.paramKey)));
          }
          else if (parameter.paramType == 3)
          {
          view = new ParametersManualvideoqualityView(getContext(), parameter.paramKey, parameter.paramValue, parameter.paramValues);
          }
          else if (parameter.paramType == 4)
          {
          view = new ParametersTextView(getContext(), parameter.paramKey, parameter.paramValue, 0);
          }

        final ParametersLayout parametersSecondaryLayout = new ParametersLayout(getContext(), view, parameter.paramKey);
        activeParametersLayout.add(0, parametersSecondaryLayout);

        // Opened from a panel, the editor swaps in through the close animation; opened from a
        // shortcut with no panel, it dims the interface and appears directly.
        if (activeParametersLayout.size() > 1)
          {
          Animation a = closeAnimation();
          a.setAnimationListener(new Animation.AnimationListener()
                {
                   @Override
                   public void onAnimationStart(Animation animation){}

                   @Override
                   public void onAnimationRepeat(Animation animation){}

                   @Override
                   public void onAnimationEnd(Animation animation)
                     {
                     post
                     (
                      new Runnable()
                      {
                      @Override
                      public void run()
                        {
                        activeParametersLayout.get(1).clearAnimation();
                        activeParametersLayout.get(1).setVisibility(View.GONE);
                        
                        addView(parametersSecondaryLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                        parametersSecondaryLayout.startAnimation(openAnimation());
                       }
                     }
                    );
                    }
                  }
          );
          activeParametersLayout.get(1).startAnimation(a);
          }
          else
          {
          setEnable(false);
        
          addView(parametersSecondaryLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
          parametersSecondaryLayout.startAnimation(openAnimation());
          }
	      }
      }
    }
    else if (type == 1)
    {
    // Type 1 builds a preference editor from a PreferenceItem: type 2 preferences as radio
    // choices, type 3 as text; like the preferences list, it expects a panel already at index 1.
    PreferenceItem p = ((CameraActivity)getContext()).preferences.get(key);

    if (p != null)
      {
      View view = null;
      
      //Types: 2 - list, 3 - edittext
      if (p.type == 2)
        {
        view = new ParametersRadioView(getContext(), key, p.values, p.value, type);
        }
        else if (p.type == 3)
        {
        view = new ParametersTextView(getContext(), key, p.value, type);
        }
              
      final ParametersLayout parametersSecondaryLayout = new ParametersLayout(getContext(), view, p.localizedName);
      activeParametersLayout.add(0, parametersSecondaryLayout);
  
      Animation a = closeAnimation();
      a.setAnimationListener(new Animation.AnimationListener()
                {
                @Override
                public void onAnimationStart(Animation animation){}

                @Override
                public void onAnimationRepeat(Animation animation){}

                @Override
                public void onAnimationEnd(Animation animation)
                  {
                  post
                  (
                   new Runnable()
                   {
                   @Override
                   public void run()
                     {
                     activeParametersLayout.get(1).clearAnimation();
                     activeParametersLayout.get(1).setVisibility(View.GONE);
                        
                     addView(parametersSecondaryLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                     parametersSecondaryLayout.startAnimation(openAnimation());
                     }
                    }
                   );
                  }
                }
          );
      activeParametersLayout.get(1).startAnimation(a);
      }
    }
    else if (type == 2)
    {
    // Type 2 edits one field of the manual video quality editor, which must be the top panel; the
    // field's current value is read from that editor's parameters array.
    ParametersManualvideoqualityView v = (ParametersManualvideoqualityView)activeParametersLayout.get(0).getParametersView();
    ManualvideoqualityItem item = v.manualvideoqualityMap.get(key);

    View view;

    if (item.array != null)
      {
      String str;
          
      // Two indices form a size pair shown as "WxH", e.g. 1280 and 720 give "1280x720"; one index
      // picks an entry of item.array, and without an array the raw number is edited as text.
      if (item.parametersArray.length > 1)
        {
        str = v.parameters[item.parametersArray[0]] + "x" + v.parameters[item.parametersArray[1]];
        }
        else
        {
        str =  item.array[v.parameters[item.parametersArray[0]]];
        }
          
      view = new ParametersRadioView(getContext(), key, item.array, str, type);
      }
      else
      {
      view = new ParametersTextView(getContext(), key, "" + v.parameters[item.parametersArray[0]], type);
      }
          
    final ParametersLayout parametersSecondaryLayout = new ParametersLayout(getContext(), view, key);
    activeParametersLayout.add(0, parametersSecondaryLayout);

    Animation a = closeAnimation();
    a.setAnimationListener(new Animation.AnimationListener()
      {
      @Override
      public void onAnimationStart(Animation animation){}

      @Override
      public void onAnimationRepeat(Animation animation){}

      @Override
      public void onAnimationEnd(Animation animation)
        {
        post
        (
         new Runnable()
         {
         @Override
         public void run()
           {
           activeParametersLayout.get(1).clearAnimation();
           activeParametersLayout.get(1).setVisibility(View.GONE);
                        
           addView(parametersSecondaryLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
           parametersSecondaryLayout.startAnimation(openAnimation());
           }
         }
        );
        }
      }
     );
     activeParametersLayout.get(1).startAnimation(a);
     }
  }
}

/**Close parameters view
 */
void closeParameters()
{
// With more than one panel, the top one is animated out and removed and the one beneath is shown
// again; with one panel the interface is re-enabled and the stack cleared. Both changes run in a
// posted runnable after the close animation.
if (activeParametersLayout.size() > 1)
  {
  Animation a = closeAnimation();
  a.setAnimationListener(new Animation.AnimationListener()
    {
    @Override
    public void onAnimationStart(Animation animation){}

    @Override
    public void onAnimationRepeat(Animation animation){}

    @Override
    public void onAnimationEnd(Animation animation)
      {
      post
	  (
      new Runnable()
      { 
      @Override
      public void run()
        {
        activeParametersLayout.get(0).clearAnimation();
			
        removeView(activeParametersLayout.remove(0));
			
        activeParametersLayout.get(0).setVisibility(View.VISIBLE);
        activeParametersLayout.get(0).startAnimation(openAnimation());
        
        // The uncovered list refreshes or clears the values shown beside its names, following
        // pref_with_values.
        if (activeParametersLayout.get(0).getParametersView() instanceof ParametersView)
          {
          if (((CameraActivity)getContext()).preferences.get("pref_with_values").value.equals("true"))
            {
            ((ParametersView)activeParametersLayout.get(0).getParametersView()).updateValues();
            }
            else
            {
            ((ParametersView)activeParametersLayout.get(0).getParametersView()).clearValues();
            }
          }
        }
      }
      );
     }
   }
  );

  activeParametersLayout.get(0).startAnimation(a);
  }
  else
  {
  Animation a = closeAnimation();
  a.setAnimationListener(new Animation.AnimationListener()
               {
               @Override
               public void onAnimationStart(Animation animation){}

               @Override
               public void onAnimationRepeat(Animation animation){}

               @Override
               public void onAnimationEnd(Animation animation)
                 {
                 post
                 (
                  new Runnable()
                  { 
                  @Override
                  public void run()
                    {
                    activeParametersLayout.get(0).clearAnimation();
              
                    setEnable(true);
                    removeView(activeParametersLayout.get(0));
            
                    activeParametersLayout.clear();
                    }
                  }
                   );
                  }
                }
  );

  activeParametersLayout.get(0).startAnimation(a);
  }
}

/**Open animation
 */
private Animation openAnimation()
{
// Grows from 90% to full size about the view centre while fading in over 120 ms; closeAnimation is
// the exact reverse, so panel swaps keep the same timing.
AnimationSet set = new AnimationSet(false);

ScaleAnimation scale = new ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
AlphaAnimation alpha = new AlphaAnimation(0f, 1f);

set.addAnimation(scale);
set.addAnimation(alpha);

set.setDuration(120);

return set;
}

/**Close animation
 */
private Animation closeAnimation()
{
AnimationSet set = new AnimationSet(false);

ScaleAnimation scale = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
AlphaAnimation alpha = new AlphaAnimation(1f, 0f);

set.addAnimation(scale);
set.addAnimation(alpha);

set.setDuration(120);

return set;
}

/**Load icon for parameter from iconpack, from file. Icons have .png extension and names of icons - name of parameters (for example flash-mode.png)
 * 
 * @param Name of icon
 * @return bitmap or null
 */
Bitmap getIcon(String name)
{
try
  {
  // Returns null at once when no pack was listed or icons are off, so callers fall back to bundled
  // drawables.
  if (iconpack == null || iconpackPath == null || iconpackPath.equals("") || !((CameraActivity)getContext()).preferences.get("pref_icons").value.equals("true")) return null;
  
  String path = null;
  
  // Matches the exact file name from the constructor's listing; the full path is plain
  // concatenation, so iconpackPath needs a trailing separator.
  for (String s : iconpack)
	 if (s.equals(name + ".png"))
    {
	  path = iconpackPath + name + ".png";
        
	  break;
	  }
    if (path != null)
    {
	  BitmapFactory.Options bfo = new BitmapFactory.Options();
	  bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
	  
	  return BitmapFactory.decodeFile(path, bfo);
	  }
  }
  catch (Exception e){}

return null;
}

/**Fill map with resource ids of icons for parameters, or clear it.
 * 
 * @param icons?
 */
private void setIconsMap(boolean icons)
{
// Filling and clearing the same map lets refreshInterface(boolean) switch icon sets at runtime;
// names with no entry get generated text icons.
if (icons)
  {
  iconsMap.put("effect", R.drawable.icon_effects);
  iconsMap.put("exposure-compensation", R.drawable.icon_exposure);
  iconsMap.put("flash-mode", R.drawable.icon_flash);
  iconsMap.put("focus-mode", R.drawable.icon_focus);
  iconsMap.put("picture-size", R.drawable.icon_picturesize);
  iconsMap.put("scene-mode", R.drawable.icon_scene);
  iconsMap.put("video-quality", R.drawable.icon_videoquality);
  iconsMap.put("whitebalance", R.drawable.icon_whitebalance);
  iconsMap.put("manual-video-quality", R.drawable.icon_videoquality);
  iconsMap.put("lcd-flash-mode", R.drawable.icon_flash);
  }
  else
  {
  iconsMap.clear();
  }
}

/**Calculate text size for shortcut button
 * 
 * @return text size (px)
 */
private int calculateTextSize()
{
Paint p = new Paint();
Rect r = new Rect();
// Raises the size one step at a time from 10 until "www" is at least as wide as the icon, then
// returns that size; e.g. if size 30 first reaches it, i becomes 31 and 30 is returned.
int i = 10;
int w = getResources().getDimensionPixelSize(R.dimen.interface_button_src_size);
boolean b = true;

while (b)
{
p.setTextSize(i);
p.getTextBounds("www", 0, 3, r);

i++;

if (r.width() >= w) b = false;
}

return i - 1;
}

/**Distribute the received parameters
 * 
 * @param parameters map received
 */
void setGeneratedParameters(HashMap<String, ParameterItem> map)
{
// Keeps the given map itself and its keys sorted case-insensitively, so "Zoom", "effect" and
// "flash-mode" list as effect, flash-mode, Zoom.
parametersMap = map;
String[] names = parametersMap.keySet().toArray(new String[0]);
  
Arrays.sort
(
names, new Comparator<String>()
   {
   @Override
   public int compare(String s1, String s2)
     {
     return s1.compareToIgnoreCase(s2);
     }
   }
 );
  
parametersArray = names;
}

void setParameterMap(String key, String value)
{
// Unknown keys are ignored. Types 1, 3 and 4 store the text, type 2 stores an integer and moves
// the preview progressbar when it shows this key, and the activity is told after the map is
// updated.
if (parametersMap.containsKey(key))
  {
  ParameterItem par = parametersMap.get(key);
	
  if (par.paramType == 1 ||
      par.paramType == 3 ||
      par.paramType == 4
     )
    {
    par.paramValue = value;
    }
    else if (par.paramType == 2)
	{
	// For type 2 the value must be a decimal integer; Integer.parseInt throws
	// NumberFormatException otherwise.
	int v = Integer.parseInt(value);

	if (previewProgressbarView.added && previewProgressbarView.key.equals(key)) previewProgressbarView.update(v);
	    
	par.paramCurrent = v;
	}

  parametersMap.put(key, par);
  ((CameraActivity)getContext()).setParameter(key, value);
  }
}

/**Set the produced action options (clicking, long click, changing values)
 * 
 * @param action - if open - 1, else - 2
 * @param type - if parameters - 0, if preferences - 1, if manulvideoquality 2
 * @param name of item
 * @param value of item
 * @param is close submenu?
 */
void parametersAction(int action, int type, String key, String value, boolean close)
{
// Action 1 opens an item and action 2 applies a value; any other action does nothing.
if (action == 1)
  {
  openParameters(key, type);
  }
  else if (action == 2)
  {
  // The panel is closed only when the caller asks and pref_close_submenu is "true"; its removal
  // waits for the animation, so the value below is applied first.
  if (close && ((CameraActivity)getContext()).preferences.get("pref_close_submenu").value.equals("true")) closeParameters();
  
  if (type == 0)
    {
    setParameterMap(key, value);
    }
    else if (type == 1)
    {
    ((CameraActivity)getContext()).setPreference(key, value);
    }
    else if (type == 2)
    {
    // Searching from the top of the stack, the value goes to the first panel holding the manual
    // video quality editor.
    for (int i = 0; i < activeParametersLayout.size(); i++)
	   if (activeParametersLayout.get(i).getParametersView() instanceof ParametersManualvideoqualityView)
	     {
	     ((ParametersManualvideoqualityView)activeParametersLayout.get(i).getParametersView()).setParameter(key, value);
	     break;
	     }
    }  
  }
}
}
