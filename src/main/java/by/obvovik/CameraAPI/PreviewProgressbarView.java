/*
 * Horizontal slider for an integer setting from min to max in steps of step; it draws nothing and
 * ignores touches until add gives it a key and a range, and remove hides it again. Dragging snaps
 * to the nearest step and, when the value changes, sends it as text to the parent
 * InterfaceLayout's parametersAction. update moves the thumb for a value changed elsewhere.
 * percent, the thumb's fraction of the track, is recomputed each time current changes.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class PreviewProgressbarView extends View{
	boolean added = false;
	private int width = getResources().getDimensionPixelSize(R.dimen.progressbar_width),
			height = getResources().getDimensionPixelSize(R.dimen.progressbar_height),
			progressbarSize = getResources().getDimensionPixelSize(R.dimen.parameters_progressbar_size),
			progressbarStroke = getResources().getDimensionPixelSize(R.dimen.parameters_progressbar_stroke),
			current, min, max, step;		
	private Rect progressbarRect = new Rect(0, 0, progressbarSize, progressbarSize);
	private Bitmap progressbar = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar);		
	private Paint scrollbarPaint, bitmapPaint;
	private float percent;
	String key;
	public PreviewProgressbarView(Context context){
		super(context);
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		scrollbarPaint = new Paint();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}
	@Override
	protected void onDraw(Canvas canvas) {		
		if(added){
			scrollbarPaint.setColor(0x5F000000);
			// The grey track runs from half a thumb in on each side, progressbarStroke high and
			// centred vertically.
			canvas.drawRect(progressbarSize / 2, (height - progressbarStroke) / 2, width - progressbarSize / 2, 
					(height - progressbarStroke) / 2 + progressbarStroke, scrollbarPaint);		
			scrollbarPaint.setColor(0xFF00CDFF);
			// Filled length, e.g. width 400, thumb 40 and percent 0.5 give 180.
			float w = (width - progressbarSize) * percent;
			canvas.drawRect(progressbarSize / 2, (height - progressbarStroke) / 2, progressbarSize / 2 + w, 
					(height - progressbarStroke) / 2 + progressbarStroke, scrollbarPaint);		
			// The left edge works out to w, which centres the thumb on the end of the fill.
			progressbarRect.offsetTo(progressbarSize / 2 + (int) w - progressbarSize / 2, (height - progressbarSize) / 2);
			canvas.drawBitmap(progressbar, null, progressbarRect, bitmapPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Also ignores touches while the view is faded below full alpha.
		if(!added || getAlpha() < 1)
			return false;
		int x = (int)event.getX();
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			getParent().requestDisallowInterceptTouchEvent(true);				
			if(x < progressbarSize)
				x = progressbarSize;
			else if(x > width - progressbarSize)
				x = width - progressbarSize;
			
			int newCurrent,
				itemCount = (max - min) / step;
			
			float per = (float) (x - progressbarSize) / (width - progressbarSize * 2);			
			// E.g. min -10, max 10, step 2 give 10 steps; per 0.33 rounds to 3, giving 3 * 2 - 10
			// = -4.
			newCurrent = Math.round(itemCount * per) * step + min;	
			if(newCurrent < min)
				newCurrent = min;
			else if(newCurrent > max)
				newCurrent = max;
			// Only an actual change is reported and redrawn.
			if(newCurrent != current){
				current = newCurrent;
				percent = (float) (current - min) / (max - min);
				getInterfaceLayout().parametersAction(2, 0, key, Integer.toString(current), false);
				invalidate();				
			}			
		}				
		return true;
	}
	void add(String mKey, int mCur, int mMin, int mMax, int mStep){
		key = mKey;
		current = mCur;
		min = mMin;
		max = mMax;
		step = mStep;
		// With max equal to min this float division yields NaN or infinity.
		percent = (float) (current - min) / (max - min);
		added = true;
		invalidate();
	}
	void remove(){
		added = false;
		key = null;
		invalidate();
	}
	void update(int cur){
		if(added){
			current = cur;
			percent = (float) (current - min) / (max - min);
			invalidate();
		}
	}
	private InterfaceLayout getInterfaceLayout(){
		// The parent must be an InterfaceLayout.
		return (InterfaceLayout) getParent();
	}
}
