/*
 * Base for the fixed-width parameter lists: it measures itself as one itemHeight row per entry of
 * list and draws row highlights, one- or two-line text and separators for subclasses. Touch-down
 * stores the row under the finger and calls postLongPressAction; release calls pressAction if a
 * row is still pressed; both hooks are empty here. When attached it calls updateValues if the
 * activity's "pref_with_values" preference equals "true". list must be set before the view is
 * measured.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ParametersView extends View{
	/**
	 * pressed is -1 while no row is held.
	 */
	protected int width, height,
		pressed = -1,
		itemHeight = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_item_height),	
		padding = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_padding),
		itemTextPosition, itemText1Position, itemText2Position;
	protected Paint backgroundPaint;
	protected Paint textPaint;
	protected Paint secondaryTextPaint;
	String[] list, values;
	
	public ParametersView(Context context) {
		super(context);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size));
		secondaryTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		secondaryTextPaint.setColor(0x5F000000);
		secondaryTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.secondary_text_size));
		float twoLineHeight = textPaint.descent() - textPaint.ascent() + secondaryTextPaint.descent() - secondaryTextPaint.ascent(); 
		// Baseline that centres one line in a row; ascent is negative, so subtracting it adds its
		// height. E.g. itemHeight 48, ascent -15, descent 5: (48 - 20) / 2 + 15 = 29.
		itemTextPosition = (int)((itemHeight - (textPaint.descent() - textPaint.ascent())) / 2 - textPaint.ascent());
		itemText1Position = (int)((itemHeight - twoLineHeight) / 2 - textPaint.ascent());
		// The second baseline lies below the first by the first line's descent plus the secondary
		// line's ascent height.
		itemText2Position = (int)((itemHeight - twoLineHeight) / 2 - textPaint.ascent() + textPaint.descent() - secondaryTextPaint.ascent());
		backgroundPaint = new Paint();			
		backgroundPaint.setColor(0x5F000000);		
	}
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// The context must be a CameraActivity holding a "pref_with_values" entry.
		if(((CameraActivity) getContext()).preferences.get("pref_with_values").value.equals("true"))
			updateValues();
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_width);		
		height = list.length * itemHeight;		
		setMeasuredDimension(width, height);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// Integer division gives the row, e.g. y 100 with itemHeight 48 gives row 2.
			pressed = (int) event.getY() / itemHeight;

			postLongPressAction();
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){							
			// pressed stays -1 after a cancel, so no action fires then.
			if(pressed != -1)
				pressAction();
			pressed = -1;
			cancelLongPress();						
		}		
		else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			pressed = -1;
			cancelLongPress();						
		}
		// Redraws on every event so the highlight follows the press.
		invalidate();
		return true;
	}
	protected void pressAction(){}
	protected void postLongPressAction(){}
	void updateValues(){}
	void clearValues(){
		values = null;
		invalidate();
	}
	protected void drawPressedRect(Canvas canvas, int i){
		if(pressed == i)
			canvas.drawRect(0, itemHeight * i, width, itemHeight * i + itemHeight, backgroundPaint);
	}
	protected void drawText(Canvas canvas, int i, String text, int rightPadding){		
		canvas.drawText(cutString(text, rightPadding, textPaint), padding, itemHeight * i + itemTextPosition, textPaint);
		canvas.drawLine(0, itemHeight * i + itemHeight, width, itemHeight * i + itemHeight, backgroundPaint);
	}
	protected void drawTwoLineText(Canvas canvas, int i, String key, String value, int rightPadding){
		canvas.drawText(cutString(key, rightPadding, textPaint), padding, itemHeight * i + itemText1Position, textPaint);
		canvas.drawText(cutString(value, rightPadding, secondaryTextPaint), padding, itemHeight * i + itemText2Position, secondaryTextPaint);
		canvas.drawLine(0, itemHeight * i + itemHeight, width, itemHeight * i + itemHeight, backgroundPaint);
	}
	protected String cutString(String str, int rightPadding, Paint paint){
		// breakText counts how many leading characters fit in rightPadding pixels.
		int i = paint.breakText(str, true, rightPadding, null);
		if(str.contains("fi")) i++;
		// When the text does not fit and more than one character does, one more character is
		// dropped for the ellipsis, e.g. 10 fitting of 25 gives 9 characters plus "...".
		if(i > 1 && str.length() > i)
			return str.substring(0, i - 1) + "...";
		else
			return str;
	}
	protected InterfaceLayout getInterfaceLayout(){
		// Requires the parent to be a ParametersLayout.
		return ((ParametersLayout) getParent()).getInterfaceLayout();
	}
}
