/*
 * Draws a square touch button: a scaled icon over a blurred copy of its alpha used as a shadow,
 * darkened while pressed, and turns touches into click and long-click callbacks. setButtonBitmap
 * must give it an icon first; with no icon, or while the view's alpha is below 1, touches are
 * refused. A down press arms a delayed long-press runnable. Moving outside rect, lifting or
 * cancelling disarms it, and a lift while still pressed fires performClick.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On-screen button class.
 */
public class InterfaceButton extends View {
	/**
	 * Pixel size interface buttons.
	 */
	protected int rectSize;

	/**
	 * Rectangle touch interface buttons.
	 */
	protected Rect rect;

	/**
	 * Pixel size icon buttons.
	 */
	protected int srcSize;
	/**
	 * Multiplies each RGB channel by 0x70 of 0xFF (about 44%) and adds 1 to blue, so the pressed
	 * icon is drawn clearly darker.
	 */
	protected LightingColorFilter pressFilter = new LightingColorFilter(0x707070, 1);

	private Paint bitmapPaint;
	private boolean isPressed = false;
	private Bitmap buttonBitmap;
	protected Paint shadowPaint;
	protected Bitmap shadow;
	int tagInt;
	String tagString;

	public InterfaceButton(Context context) {
		super(context);
		// BlurMaskFilter is not applied under hardware acceleration, so the shadow blur needs a
		// software layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		rectSize = getResources().getDimensionPixelSize(R.dimen.interface_button_size);
		// Local coordinates starting at 0,0 match what MotionEvent.getX and getY report, so the
		// move check can test against this rectangle directly.
		rect = new Rect(0, 0, rectSize, rectSize);
		srcSize = getResources().getDimensionPixelSize(R.dimen.interface_button_src_size);

		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		
		shadowPaint = new Paint();
		shadowPaint.setFilterBitmap(true);
		shadowPaint.setMaskFilter(new BlurMaskFilter(2.5f, BlurMaskFilter.Blur.SOLID));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(buttonBitmap != null) {
			// Both bitmaps are centred: with rectSize 48 and srcSize 32 the offset is (48 - 32) /
			// 2 = 8. The shadow is drawn first so the icon covers it and only the SOLID blur's
			// outer fringe shows.
			canvas.drawBitmap(shadow, (rectSize - srcSize) / 2, (rectSize - srcSize) / 2, shadowPaint);
			if (isPressed) {
				bitmapPaint.setColorFilter(pressFilter);
			}
			canvas.drawBitmap(buttonBitmap, (rectSize - srcSize) / 2, (rectSize - srcSize) / 2, bitmapPaint);
			// Resets the filter so a pressed look does not carry into the next unpressed draw.
			bitmapPaint.setColorFilter(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Returning false leaves the gesture unconsumed, so its later events do not reach this
		// view.
		if (buttonBitmap == null || getAlpha() < 1.0f) {
			return false;
		}

		int x = (int) me.getX();
		int y = (int) me.getY();

		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			isPressed = true;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
		} else if (me.getAction() == MotionEvent.ACTION_MOVE) {
			// Only ACTION_DOWN sets isPressed, so sliding back inside after leaving does not
			// re-press the button for this gesture.
			if (!rect.contains(x, y)) {
				isPressed = false;
				cancelLongPress();
			}
		} else if (me.getAction() == MotionEvent.ACTION_UP) {
			// A long press clears isPressed, so the lift that ends it does not also fire a click.
			if (isPressed) {
				performClick();
			}
			isPressed = false;
			cancelLongPress();
		} else if (me.getAction() == MotionEvent.ACTION_CANCEL) {
			isPressed = false;
			cancelLongPress();
		}
		
		// Redraws after each event so the pressed filter appears and clears.
		invalidate();
		
		return true;
	}

	private Runnable longPress = new Runnable() {
		@Override
		public void run() {
			isPressed = false;
			performLongClick();
		}
	};

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		// Also drops the pending long-press runnable, so a gesture that already ended cannot fire
		// it later.
		removeCallbacks(longPress);
	}

	/**
	 * Set icon button.
	 * 
	 * @param bmp
	 *            icon, if null the icon is not drawn.
	 */
	void setButtonBitmap(Bitmap bmp) {
		if (bmp != null) {
			// An icon that is not already a square of srcSize by srcSize is scaled to one.
			if (bmp.getWidth() != srcSize || bmp.getHeight() != srcSize) {
				buttonBitmap = Bitmap.createScaledBitmap(bmp, srcSize, srcSize, true);
			}
			else {
				buttonBitmap = bmp;
			}
			
			// The alpha-only copy is tinted by shadowPaint's colour and blurred when drawn.
			shadow = buttonBitmap.extractAlpha();
		}
		else {
			buttonBitmap = null;
			shadow = null;
		}

		// postInvalidate may be called from any thread, unlike invalidate.
		postInvalidate();
	}
}
