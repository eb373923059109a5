/*
 * Single-line text field for editing one parameter as text, always measured to the fixed width and
 * row height of the parameter lists. It reports an edit only when it leaves the window, and only
 * if the text differs from the starting value, through the interface layout of its
 * ParametersLayout parent.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class ParametersTextView extends EditText{	
	private String name, value;
	private int type;
	
	public ParametersTextView(Context context, String mName, String mValue, int mType){
		super(context);
		name = mName;	
		value = mValue;
		type = mType;
		setTextSize(18);
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// String.valueOf shows a null value as the text "null".
		setText(String.valueOf(mValue));
		setSingleLine();
	}
	
	/**
	 * The measure specs from the parent are ignored.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_width);
		int height = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_item_height);
		setMeasuredDimension(width, height);
	}
	protected void onDetachedFromWindow(){		
		setInputType(InputType.TYPE_NULL);
		// The parent must still be a ParametersLayout here; an unchanged text sends nothing.
		if(!getText().toString().equals(value))
			((ParametersLayout) getParent()).getInterfaceLayout().parametersAction(2, type, name, getText().toString(), false);
		super.onDetachedFromWindow();
	}
	
	public boolean onTouchEvent(MotionEvent event){
		// Keeps the parent from taking over the rest of this gesture, so the field receives every
		// following event.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(event);
	}
}
