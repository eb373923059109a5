/*
 * Draws a vertical list of options, one row per entry of list, with a radio icon that is on only
 * for the entry equal to value, and reports a tapped row to the interface layout. ParametersView
 * does the sizing and the touch tracking and calls pressAction when a press is released, so this
 * class only supplies onDraw and pressAction.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ParametersRadioView extends ParametersView{
	private int radioSize = getResources().getDimensionPixelSize(R.dimen.parameters_radio_size);
	private Bitmap radioOn = BitmapFactory.decodeResource(getResources(), R.drawable.radio_on);
	private Bitmap radioOff = BitmapFactory.decodeResource(getResources(), R.drawable.radio_off);
	private Rect radioRect = new Rect(0, 0, radioSize, radioSize);
	private Paint bitmapPaint;		
	private int type;
	private String key, value;	
		
	public ParametersRadioView(Context context, String mKey, String[] items, String mValue, int mType) {
		super(context);		
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		key = mKey;
		list = items;
		value = mValue;
		type = mType;				
	}
	protected void onDraw(Canvas canvas) {
		for(int i = 0; i < list.length; i++){
			drawPressedRect(canvas, i);					
			
			String item = list[i];			
			// Centres the icon vertically in row i, e.g. itemHeight 48 and radioSize 24 put its
			// top at 48 * i + 12.
			radioRect.offsetTo(padding, itemHeight * i + (itemHeight - radioSize) / 2);
			canvas.drawBitmap((value.equals(item) ? radioOn : radioOff), null, radioRect, bitmapPaint);					
			// The text starts after padding, icon and a second padding, and a third padding is
			// kept free on the right, so cutString trims to the width left over.
			canvas.drawText(cutString(item, width - (padding * 3) - radioSize, textPaint), 
					padding * 2 + radioSize, itemHeight * i + itemTextPosition, textPaint);
			canvas.drawLine(0, itemHeight * i + itemHeight, width, itemHeight * i + itemHeight, backgroundPaint);
		}				
	}
	protected void pressAction(){
		// pressed is the row index that ParametersView set on touch-down; updating value here
		// moves the radio to that row on the redraw that follows.
		value = list[pressed];	
		getInterfaceLayout().parametersAction(2, type, key, value, true);		
	}
}
