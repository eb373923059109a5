/*
 * Shows the photos and videos from the folder set in preferences as full-screen pages that slide
 * sideways, lets the user drag the current picture vertically to delete it, and pinch to zoom into
 * it. The items come from mediaList, and background threads started by updateThumbnails and add
 * fill each Item's BitmapTag through getBmp, then call postInvalidate so onDraw picks the
 * thumbnails up. The field mode steers drawing, touch handling and scrolling: 1 pages
 * horizontally, where scrollX divided by width selects an item, 2 drags the current thumbnail
 * vertically, and 3 zooms using sf, sX, sY and an optional full-resolution bitmap. The newest
 * item's thumbnail is cropped to a square and handed to OnThumbnailCreatingListener.
 */
package by.obvovik.CameraAPI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.SimpleOnScaleGestureListener;
import android.view.View;
import android.widget.OverScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryView extends View {
	
	/**
	 * Ordered oldest to newest; item i is drawn at horizontal content offset i * width, so the
	 * scroll position alone decides which item is on screen.
	 */
	private ArrayList<Item> items;
	
	private ScaleGestureDetector sgd;
	private GestureDetector gd;
	
	/**
	 * Icon drawn centered over video pages in mode 1.
	 */
	private Bitmap video;
	/**
	 * Set by each mode 1 draw to the selected item's thumbnail; modes 2 and 3 draw and measure
	 * with it, so a drag or zoom relies on a prior mode 1 draw.
	 */
	private BitmapTag currentBitmap;
	/**
	 * Full-resolution image loaded when zooming starts; null until loaded, and while null the
	 * thumbnail is stretched in its place.
	 */
	private Bitmap currentOriginalBitmap;
	private OverScroller scroller;
	
	private Paint bitmapPaint;
	private Paint textPaint;
	
	/**
	 * Multiplying by red keeps only the red channel, so a picture dragged past the delete
	 * threshold is drawn in red.
	 */
	private LightingColorFilter deleteFilter = new LightingColorFilter(Color.RED, 1);
	
	/**
	 * Text baseline that vertically centers one line of text, computed in the constructor.
	 */
	private int loadingTextPosition;
	private String textLoadingString;
	private String textErrorString;
	private String textEmptyString;
	private String textLocationString;
	
	private OnThumbnailCreatingListener onThumbnailCreatingListener;
	
	private RectF videoRect;
	private RectF originalBitmapRect = new RectF(0,0,0,0);
	
	/**
	 * Screen size given to the constructor rather than measured; every page, fit and clamp uses
	 * these.
	 */
	private int height, width, videoSize;
	
	/**
	 * Zoom state for mode 3: sf is displayed pixels per original pixel, sX and sY are the wanted
	 * scroll kept as floats so clamping rounds only once.
	 */
	private float sf = 1, sX = 0, sY = 0;
	private int currentPosition;
	/**
	 * 1 paging, 2 vertical drag, 3 zoom.
	 */
	private int mode = 1;
	
	public GalleryView(Context context, int w, int h) {
		super(context);
		
		sgd = new ScaleGestureDetector(context, new ScaleListener());
		gd = new GestureDetector(context, new GestureListener());
		scroller = new OverScroller(context);

		video = BitmapFactory.decodeResource(getResources(), R.drawable.gallery);
		
		bitmapPaint =  new Paint();
		bitmapPaint.setFilterBitmap(true);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size));
		textPaint.setTextAlign(Align.CENTER); 
		
		textLoadingString = context.getString(R.string.gallery_loading);
		textErrorString = context.getString(R.string.gallery_error);
		textEmptyString = context.getString(R.string.gallery_empty);
		textLocationString = context.getString(R.string.gallery_location);
		
		width = w;
		height = h;
		
		videoSize = getResources().getDimensionPixelSize(R.dimen.interface_button_src_size);
		videoRect = new RectF(0, 0, videoSize, videoSize);

		// Example: ascent -30, descent 10, height 1000 gives (1000 - 40) / 2 + 30 = 510, so the 40
		// pixel text box spans 480 to 520.
		loadingTextPosition = (int) ((height - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent());
		// Builds the item list and scrolls to the newest item before the view is attached.
		updateThumbnails();
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Each time the view is shown it opens at the newest item without animation.
		if(items.size() > 0) {
			setSelected(items.size() - 1, false);	
		}
		
		super.onAttachedToWindow();
		if(((CameraActivity)getContext()).preferences.get("pref_gallery_acceleration").value.equals("true")) {
			setLayerType(LAYER_TYPE_HARDWARE, null);
		} else {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDetachedFromWindow () {
		if(items.size() > 0) {
			// Leaving zoom restores sf to the thumbnail scale and drops the full-resolution bitmap
			// so the next attach starts cleanly in mode 1.
			if(mode == 3) {sf = currentBitmap.scaleFactor; currentOriginalBitmap = null;}
			mode = 1;
			setSelected(items.size() - 1, false);
		}
		if(!scroller.isFinished()) {scroller.abortAnimation();}
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		
		try {
		
		if(items.size() == 0) {
			canvas.drawText(textEmptyString, width / 2, loadingTextPosition, textPaint);
		} else if(mode == 1) {
			// Only the selected page and its two neighbours are drawn; content coordinates plus
			// the scroll offset put them on screen.
			int j = getSelected();
			currentBitmap = items.get(j).thumbnail;
			
			for(int i = j - 1; i <= j + 1; i++) {
				if(i < 0 || i >= items.size()) {continue;}
				
				BitmapTag bmp = items.get(i).thumbnail;
				if(bmp != null) {
					canvas.drawBitmap(bmp.bitmap, items.get(i).x + i * width, items.get(i).y, bitmapPaint);
					if(items.get(i).type == 2) {
						// Centers the video icon inside page i.
						videoRect.offsetTo(i * width + width / 2 - videoSize / 2, height / 2 - videoSize / 2);
						canvas.drawBitmap(video, null, videoRect, bitmapPaint);
					}
				} else {
					// Thumbnail not created yet, so the loading text is drawn in that page.
					canvas.drawText(textLoadingString, width * i + width / 2, loadingTextPosition, textPaint);
				}	
			}
		} else if(mode == 2) {
			int pos = getSelected();
			
			// Past half the height the red filter previews deletion; onTouchEvent uses the same
			// threshold on release.
			if(Math.abs(getScrollY()) > height / 2) {
				bitmapPaint.setColorFilter(deleteFilter);
			}
			
			canvas.drawBitmap(currentBitmap.bitmap, items.get(pos).x + pos * width, items.get(pos).y, bitmapPaint);
			
			// Cleared so later draws are not tinted.
			bitmapPaint.setColorFilter(null);
		} else if(mode == 3) {
			// The destination rectangle is built from the original dimensions times sf, so the
			// thumbnail and the full image appear at the same size.
			originalBitmapRect.set(0, 0, currentBitmap.width * sf, currentBitmap.height * sf);
			canvas.drawBitmap(currentOriginalBitmap != null ? currentOriginalBitmap : currentBitmap.bitmap, null, originalBitmapRect, bitmapPaint);
		}
		
		} catch(Exception e) {
			// Any exception while drawing replaces the content with the error text on the black
			// background drawn before the try.
			canvas.drawText(textErrorString, width / 2, loadingTextPosition, textPaint);	
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent me) {
		// With no items every touch is consumed and ignored.
		if(items.size() == 0) { return true;}
		
		// Detectors run first so mode changes made in onScroll and onScale are seen by the release
		// handling below.
		gd.onTouchEvent(me);
		sgd.onTouchEvent(me);
		
		if(me.getAction() == MotionEvent.ACTION_DOWN) {
			if(!scroller.isFinished()) {
				// A new touch stops a running fling so the finger takes over.
				scroller.abortAnimation();
			}
		} else if(me.getAction() == MotionEvent.ACTION_UP) {
	    	if(mode == 1 && scroller.isFinished()) {
	    		// A drag released without a fling snaps to the nearest page; a running fling is
	    		// snapped in computeScroll when it ends.
	    		setSelected(getSelected(), true);
	    	} else if(mode == 2) {
	    		mode = 1;

	    		// Released past half the height: delete, asking first only when pref_dialog is
	    		// "true".
	    		if(Math.abs(getScrollY()) > height / 2) {
	    			if(((CameraActivity)getContext()).preferences.get("pref_dialog").value.equals("true")) {
	    				deleteDialog();
	    			} else {
	    				delete();
	    			}
		    	}
	    		
	    		// The vertical offset is reset whether or not the item was deleted.
	    		scrollTo(getScrollX(), 0);
	    	}
		}
	    
        return true;
    }

	private void updateThumbnails() {
		items = new ArrayList<Item>();

		// Sorted oldest first, so the newest file is last and becomes the initial selection.
		final ArrayList<MediaItem> mi = mediaList();
		
		for(int i = 0; i < mi.size(); i++) {
			items.add(new Item(mi.get(i).path, mi.get(i).type));
		}
		// The thread keeps these items by position in mi, whatever is added or deleted meanwhile.
		final ArrayList<Item> list = new ArrayList<Item>(items);
		setSelected(items.size() - 1, false);
		
		new Thread(new Runnable() { public void run() {
		try {
			
		// Works from newest to oldest; before each step it first makes the thumbnail of whatever
		// page is currently selected, so the page being viewed loads early.
		for(int i = mi.size() - 1; i >= 0; i--) {
			// Gives -1 when the selected item was added after the snapshot was taken.
			int cur = list.indexOf(items.get(getSelected()));
			if(cur != -1 && list.get(cur).thumbnail == null) {
				createThumbnail(mi.get(cur), list.get(cur));
			}
			
			createThumbnail(mi.get(i), list.get(i));
		}
		
		} catch(Exception | OutOfMemoryError e) {}
		}	}).start();
	}
	/**
	 * Creates the thumbnail once per item and centers it in the page; example: an 810 wide bitmap
	 * on a 1080 wide screen gets x = 135.
	 */
	private void createThumbnail(MediaItem mi, Item item) {
		if(item.thumbnail == null) {
			BitmapTag bmp = getBmp(mi);
			if(bmp != null) {
				item.thumb(bmp, (width - bmp.bitmap.getWidth()) / 2, (height - bmp.bitmap.getHeight()) / 2);
				// Only the newest item's thumbnail goes to the listener.
				if(item == items.get(items.size() - 1)) {
					updateThumbnail(bmp.bitmap);
				}
			}
			// Invalidates even on failure so the page is redrawn.
			postInvalidate();
		}
	}
	/**
	 * Appends a newly saved file as the last page without moving the selection; its thumbnail is
	 * made on a background thread.
	 */
	void add(String path, int type) {
		final Item item = new Item(path, type);
		items.add(item);
		// No date is needed since this list is not sorted.
		final MediaItem mi = new MediaItem(path, null, type);
		
		new Thread(new Runnable() { public void run() {
		try {
			BitmapTag bmp = getBmp(mi);
			if(bmp != null) {
				// The new item is appended last, so its thumbnail also becomes the listener's
				// thumbnail while it is still the newest.
				item.thumb(bmp, (width - bmp.bitmap.getWidth()) / 2, (height - bmp.bitmap.getHeight()) / 2);
				if(item == items.get(items.size() - 1)) {
					updateThumbnail(item.thumbnail.bitmap);
				}
			}
			postInvalidate();
		} catch (Exception | OutOfMemoryError e) {}
		}	}).start();
	}

	/**
	 * Confirmation dialog: OK deletes the selected item, Cancel only closes.
	 */
	private void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        
        DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface di, int id) {
                delete();
        }};

        DialogInterface.OnClickListener neutral = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int id) {
                di.cancel();
        }};
    
        Dialog dialog = builder.setTitle(getContext().getString(R.string.dialog_delete)).setMessage(getContext().getString(R.string.dialog_confirm)).setPositiveButton(getContext().getString(android.R.string.ok), positive).setNeutralButton(getContext().getString(android.R.string.cancel), neutral).create();

        dialog.show();
	}
	/**
	 * Deletes the selected file, removes its item and its media store entry, and fixes up the
	 * selection and listener.
	 */
	private void delete() {
		int pos = getSelected();
		String path = items.get(pos).path;
		try {
			File f = new File(path);
			// The result of the file deletion is not checked; the item is removed from the list
			// either way.
			f.delete();	
		} catch(Exception e) {}
		items.remove(pos);
		
		// Rescans the deleted path and, when the scanner reports a uri for it, deletes that row
		// through the content resolver.
		MediaScannerConnection.scanFile(getContext().getApplicationContext(), new String[]{path}, null, new OnScanCompletedListener() { @Override
        public void onScanCompleted(String path, Uri uri) {
        	if(uri != null) {
            getContext().getContentResolver().delete(uri, null, null);
        	}
        }
		});
		
		// If the last page was removed, select the new last one and send its thumbnail to the
		// listener; otherwise the scroll stays and the next newer item moves into place.
		if(pos > items.size() - 1 && items.size() > 0) {
			setSelected(items.size() - 1, false);
			try {
			updateThumbnail(items.get(items.size() - 1).thumbnail.bitmap);
			} catch(Exception e) {}
		} else if(items.size() == 0 && onThumbnailCreatingListener != null) {
			onThumbnailCreatingListener.onThumbnailCreating(null);
		}

		invalidate();
	}

	/**
	 * Crops the center square of a thumbnail and scales it to the button size; example: 1080x720
	 * with size 96 gives sf 96/720, crop starts at x 180, and the 720x720 square becomes 96x96.
	 */
	private void updateThumbnail(Bitmap thumbnail) {
		try {
		int size = getResources().getDimensionPixelSize(R.dimen.interface_button_src_size);
		int ow = thumbnail.getWidth();
		int oh = thumbnail.getHeight();
		float sf = (float) size / (float) Math.min(ow, oh);
		Matrix m = new Matrix();
		m.postScale(sf, sf);
		boolean land = ow > oh;
		Bitmap bmp = Bitmap.createBitmap(thumbnail, land ? Math.abs(ow - oh) / 2 : 0, !land ? Math.abs(ow - oh) / 2 : 0, Math.min(ow, oh), Math.min(ow, oh), m, true);
		if(onThumbnailCreatingListener != null)  {onThumbnailCreatingListener.onThumbnailCreating(bmp);}
		} catch (Exception | OutOfMemoryError e) {}
	}
	/**
	 * Lists jpg, 3gp and mp4 files in the preferred folder; any exception, such as a missing
	 * folder, yields an empty list.
	 */
	private ArrayList<MediaItem> mediaList() {
		ArrayList<MediaItem> list = null;
		
		try {
		list = new ArrayList<MediaItem>();
		
		String folder = ((CameraActivity)getContext()).preferences.get("pref_folder").value;
		
		File folderF = new File(folder);
		File[] files = folderF.listFiles();
		
		// With the "today" setting only files modified today are kept.
		boolean today = ((CameraActivity)getContext()).preferences.get("pref_gallery").value.equals("today");
		
		for(int i = 0; i < files.length; i++) {
			if((files[i].getPath().endsWith(".jpg") || files[i].getPath().endsWith(".3gp") || files[i].getPath().endsWith(".mp4")) && (!today || DateUtils.isToday(files[i].lastModified()))) {
				// Type 1 is a jpg photo, type 2 a video; the date is lastModified as a string.
				list.add(new MediaItem(files[i].getAbsolutePath(), files[i].lastModified() + "", files[i].getPath().endsWith(".jpg") ? 1 : 2));
			}
		}
		// Dates are compared as text, which matches numeric order only while the millisecond
		// strings have equal length.
		Collections.sort(list, new Comparator<MediaItem>() { @Override
		public int compare(MediaItem mi1, MediaItem mi2) {
	          return (mi1.date.compareToIgnoreCase(mi2.date));}
		});
		
		} catch(Exception e) {list = new ArrayList<MediaItem>();}
		
		return list;
	}
	
	/**
	 * Makes a thumbnail that fits the screen while keeping the aspect ratio, or a blue error page
	 * when decoding throws; returns null on OutOfMemoryError.
	 */
	private BitmapTag getBmp(MediaItem mi) {
		BitmapTag bmp = null;
		
		try {
			
		if(mi.type == 1) {
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			// A bounds-only decode reads the original size without allocating pixels.
			bfo.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(mi.path, bfo);
			
			int originalWidth = bfo.outWidth;
			int originalHeight = bfo.outHeight;

			// Example: 4000x3000 on 1080x1920 gives max(3, 1) = 3, so the decode is already near
			// screen size before exact scaling.
			bfo.inSampleSize = Math.max(originalWidth / width, originalHeight / height);
			bfo.inJustDecodeBounds = false; 
		
			Bitmap result = BitmapFactory.decodeFile(mi.path, bfo);
			
			float sf;
			// A picture narrower than the screen is fitted by height, otherwise by width; example:
			// 2000x1500 on 1080x1920 gives sf 1.85 and a 1080x810 thumbnail.
			if((float) result.getWidth() / (float) result.getHeight() < (float) width / (float) height) {
				sf = (float)result.getHeight() / (float)height; 
			} else {
				sf = (float) result.getWidth() / (float)width; 
			}
			result = Bitmap.createScaledBitmap(result, (int)(result.getWidth() / sf), (int)(result.getHeight() / sf), true);
			
			// scaleFactor is thumbnail width over original width, the zoom at which the original
			// appears the same size as the thumbnail.
			bmp = new BitmapTag(result, (float) result.getWidth() / (float) originalWidth, originalWidth, originalHeight);
		} else if(mi.type == 2) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(mi.path);
			// Uses a representative frame of the video as its picture.
			Bitmap result = retriever.getFrameAtTime();
			retriever.release();
			
			int originalWidth = result.getWidth();
			int originalHeight = result.getHeight();
			
			float sf;
			if((float) originalWidth / (float) originalHeight < (float) width / (float) height) {
				sf = (float)originalHeight / (float)height; 
			} else {
				sf = (float) originalWidth / (float)width; 
			}
			result = Bitmap.createScaledBitmap(result, (int)(originalWidth / sf), (int)(originalHeight / sf), true);
			
			bmp = new BitmapTag(result, (float) result.getWidth() / (float) originalWidth, originalWidth, originalHeight);
		} else {
			bmp = null;
		}

		} catch(Exception e) {
			try {
			
			bmp = null;
			
			// Placeholder thumbnail describing why the file could not be loaded
			Bitmap b= Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas c = new Canvas(b);
			c.drawColor(Color.BLUE);

			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size));
			
			StaticLayout staticLayout = new StaticLayout("A problem has been detected in creating thumbnail at " + mi.path + ". Probably this file is corrupted or is not a media file.\n\nMessage from system: " + e.getLocalizedMessage() + "\n\nTechnical information:\n" + Log.getStackTraceString(e), textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
			staticLayout.draw(c);
			
			// The error page is screen-sized with scaleFactor 1, so zooming treats it as its own
			// original.
			bmp = new BitmapTag(b, 1, width, height);
			
			} catch(Exception ex) {}
		} catch(OutOfMemoryError e) {bmp = null;}
		
		return bmp;
	}
	
	/**
	 * Builds the info text for the selected item only when paging has settled exactly on a page;
	 * returns null otherwise and "Unknown" on any exception.
	 */
	String getInfo() {
		String text = null;
		
        try {
		float n = (float) getScrollX() / width;
		if(mode == 1 && n == getSelected()) {
			Item item = items.get(getSelected());
			
			String position = (getSelected() + 1) + "/" + items.size();
			File file = new File(item.path);
			String name = file.getName();
			// Original dimensions kept in BitmapTag, not the thumbnail's.
			String size = item.thumbnail.width + "x" + item.thumbnail.height;
			double l = file.length();
			String length;
			// Example: 1572864 bytes is over 1024 * 1024, giving "1.50  Mb".
			if(l > 1024 * 1024) { l = l / (1024 * 1024); length = String.format("%.2f  Mb", l);} 
			else if(l <= 1024 * 1024 && l > 1024) { l = l / 1024; length = String.format("%.2f  kb", l); }
			else length  = String.format("%.2f  b", l);
			
			ExifInterface exif = new ExifInterface(item.path);
			String location = null;
			float latlong[] = new float[2];
			// Location comes from EXIF GPS data; videos without it fall back to the location
			// metadata string.
			if(exif != null && exif.getLatLong(latlong)) {
				try {
					location = textLocationString + ":" + "\n-latitude=" + exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) + " " + latlong[0] + "\n-longitude=" + exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) + " " + latlong[1] + "\n-altitude=" + exif.getAltitude(0) + "\n-data=" + exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
				} catch(Exception e) {}
			} else if (item.type == 2) {
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(item.path);
					String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
					retriever.release();
					if(s != null) {
						location = textLocationString + " (latitude+longitude):" + "\n" + s;	
					}
					} catch(Exception e) {}
			}
			
			text = position + "\n" + name + "\n" + size + "\n" + length + (location != null ? ("\n" + location) : "");
		}
        } catch(Exception e) {return "Unknown";}
		return text;
	}
	
	@Override
	public void computeScroll() {
		// Runs during drawing while a fling or snap animation is active.
		if (scroller.computeScrollOffset()) {
			if(mode == 1) {
				int oldX = getScrollX();
				
				int x = scroller.getCurrX();
				scrollTo(x, 0);
				
				if (oldX != getScrollX()) {
	                onScrollChanged(getScrollX(), 0, oldX, 0);
	            }
				
				// A fling can stop between pages, so on reaching its end the view snaps to the
				// nearest page.
				if(scroller.getFinalX() == getScrollX()) {
					scroller.abortAnimation();
					setSelected(getSelected(), true);
				}
				
				postInvalidate();
			} else if(mode == 3) {
				int oldX = getScrollX(), oldY = getScrollY();
				
				int x = scroller.getCurrX(), y = scroller.getCurrY();
				scrollTo(x, y);
				
				if (oldX != getScrollX() || oldY != getScrollY()) {
					onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);
	            }
				
				postInvalidate();
			}
		}
	}
	
	/**
	 * Clamps the scroll: in mode 1 to the first through last page, in mode 3 to the zoomed image's
	 * edges.
	 */
	private void computeOverscroll() {
		if(mode == 1) {
			if(getScrollX() < 0) {scrollTo(0, 0);}
			else if(getScrollX() > (items.size() - 1) * width) {scrollTo((items.size() - 1) * width, 0);}
		} else if(mode == 3) {
			if(sX < 0) {sX = 0;}
			else if(sX > currentBitmap.width * sf - width) {sX = currentBitmap.width * sf - width;}
			
			if(sY < 0) {sY = 0;}
			else if(sY > currentBitmap.height * sf - height) {sY = currentBitmap.height * sf - height;}
			
			// An image smaller than the screen is centered by a negative scroll; example: 540 wide
			// on 1080 gives sX = -270.
			if(currentBitmap.width * sf < width) {sX = (currentBitmap.width * sf - width) / 2;}
			if(currentBitmap.height * sf < height) {sY = (currentBitmap.height * sf - height) / 2;}
			
			scrollTo(Math.round(sX), Math.round(sY));
		}
	}

	private int getSelected() {
		// Nearest page; example: scroll 1700 with width 1080 gives 1.57, rounded to page 2.
		return Math.round((float) getScrollX() / width);
	}
	private void setSelected(int pos, boolean anim) {
		if(anim && getScrollX() != width * pos) {
			// Animated snaps last 300 ms and are advanced by computeScroll.
			scroller.startScroll(getScrollX(), 0, width * pos - getScrollX(), 0, 300);
			invalidate();
		} else {
			scrollTo(width * pos, 0);
		}
	}
	
	private class GestureListener extends SimpleOnGestureListener {
		@Override public boolean onSingleTapUp(MotionEvent e) {
			// A tap on a settled video page opens it in a viewer app.
			if(mode == 1 && items.get(getSelected()).type == 2 && (float) getScrollX() / width == getSelected()) {
				Intent view = new Intent(Intent.ACTION_VIEW);
				File videoFile = new File(items.get(getSelected()).path);
				view.setDataAndType(Uri.fromFile(videoFile), "video/*");
				
				getContext().startActivity(view);
				return true;
			}
			return false;
		}
		@Override public boolean onScroll(MotionEvent me1, MotionEvent me2, float dX, float dY) {
			// The drag direction is chosen only while resting exactly on a page with no vertical
			// offset; a vertical drag also needs a thumbnail to show.
			if(getScrollY() == 0 && (float) getScrollX() / width == getSelected() && mode != 3) {
				if(Math.abs(dY) > Math.abs(dX) && items.get(getSelected()).thumbnail != null) {
					mode = 2;
				} else {
					mode = 1;
				}
			}
			
			if(mode == 1) {
				scrollBy((int)dX, 0);
			} else if(mode == 2) {
				scrollBy(0, (int)dY);
			} else if(mode == 3) {
				scrollBy((int)dX, (int)dY);
				// Stored so zoom and clamping continue from the current pan.
				sX = getScrollX();
				sY = getScrollY();
			}
		
			computeOverscroll();
        	
			return true;
		}
		
		@Override public boolean onFling(MotionEvent me1, MotionEvent me2, float vX, float vY) {
			
			if(mode == 1) {
				// Fling range covers page 0 through the last page.
				scroller.fling(getScrollX(), 0, -(int)vX, 0, 0, (items.size() - 1) * width, 0, 0);
			} else if(mode == 3) {
				// The bounds match computeOverscroll: zero to the far edge, or the negative
				// centering offset when the image is smaller than the screen.
				scroller.fling(getScrollX(), getScrollY(), -(int)vX, -(int)vY, 
						Math.min(0, -(int) ((width - currentBitmap.width * sf) / 2)), 
						Math.max((int) (currentBitmap.width * sf - width), -(int) ((width - currentBitmap.width * sf) / 2)),
						Math.min(0, -(int) ((height - currentBitmap.height * sf) / 2)),
						Math.max((int) (currentBitmap.height * sf - height), -(int) ((height - currentBitmap.height * sf) / 2)));
			}
			
			invalidate();
			return true;
		}
	}
	
	private class ScaleListener extends SimpleOnScaleGestureListener {
		@Override public boolean onScale(ScaleGestureDetector sgd) {
			
			// The first pinch in mode 1 or 2 enters zoom.
			if(mode == 1 || mode == 2) {
				if(currentBitmap == null) return false;
				
				mode = 3; currentPosition = getSelected(); currentOriginalBitmap = null;
	
				// Starting at the thumbnail scale keeps the first zoomed frame identical to the
				// thumbnail.
				sf = currentBitmap.scaleFactor;
				final Item item = items.get(currentPosition);
				// Negative offsets put the image drawn at the origin where the thumbnail was on
				// screen.
				scrollTo(-item.x, -item.y);
				
				// Load the full-resolution image in the background
				new Thread(new Runnable() { public void run() {		
				try {
					
				Bitmap b = null;
				if(item.type == 1) {
					BitmapFactory.Options o = new BitmapFactory.Options();
					// Decodes without density scaling so the bitmap has the file's own pixel size.
					o.inScaled = false;
					b = BitmapFactory.decodeFile(item.path, o);
				} else if (item.type == 2) {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(item.path);
					b = retriever.getFrameAtTime();
					retriever.release();
				}
				// Kept only while this item is still the one zoomed into.
				if(mode == 3 && items.get(currentPosition) == item) {
					currentOriginalBitmap = b;
				}
				
				postInvalidate();
				
				} catch(Exception | OutOfMemoryError e) {}
				}	}).start();
			} else if(mode == 3) {
				float msf = sgd.getScaleFactor();
				float fX = sgd.getFocusX(), fY = sgd.getFocusY();
			    // Zoom is capped at five times the original size.
			    if(sf * msf <= 5) {
				    sf = sf * msf;
				    
				    // Keeps the content under the fingers fixed; example: scroll 100, focus 500,
				    // msf 1.2 gives (600 * 1.2) - 500 = 220.
				    sX = ((float) getScrollX() + fX) * msf - fX;
				    sY = ((float) getScrollY() + fY) * msf - fY;
				    
				    computeOverscroll();
			    }
			} else {
				return false;
			}
			
			invalidate();
			
	        return true;
	    }
		
		@Override public void onScaleEnd(ScaleGestureDetector sgd) {
		    // Zooming out below the fit scale leaves zoom and returns to the page zoomed into.
		    if(mode == 3 && sf < currentBitmap.scaleFactor) {
		    	sf = currentBitmap.scaleFactor;
		    	currentOriginalBitmap = null;
		    	mode = 1;
				setSelected(currentPosition, false);
			}
		}
	}
	
	public void setOnThumbnailCreatingListener(OnThumbnailCreatingListener listener) {
		this.onThumbnailCreatingListener = listener;
	}
	
	/**
	 * File entry from mediaList; date is used only for sorting.
	 */
	private class MediaItem {
		String path;
		String date;
		int type;

        public MediaItem(String path, String date, int type) {
            this.path = path;
            this.date = date;
            this.type = type;
        }
	}
	/**
	 * One page: its file, type, and the thumbnail with the x, y offset that centers it in the
	 * page.
	 */
	private class Item {
		String path;
		int type;
		
		BitmapTag thumbnail;
		
		int x, y;
		
        public Item(String path, int type) {
            this.path = path;
            this.type = type;
        }
        
        void thumb(BitmapTag thumbnail, int x, int y) {
        	this.thumbnail = thumbnail;
        	this.x = x;
        	this.y = y;
        }
	}
	
	/**
	 * Thumbnail plus the original image size and the thumbnail-to-original ratio used by zoom.
	 */
	private class BitmapTag {
		Bitmap bitmap;
		float scaleFactor;
		int width, height;
		
		public BitmapTag(Bitmap bitmap, float scaleFactor, int originalWidth, int originalHeight) {
			this.bitmap = bitmap;
            this.scaleFactor = scaleFactor;
            this.width = originalWidth;
            this.height = originalHeight;
        }
	}

	/**
	 * Receives the square button image for the newest item, or null when the gallery becomes
	 * empty.
	 */
	public interface OnThumbnailCreatingListener {
        public void onThumbnailCreating(Bitmap thumbnail);
    }
}
