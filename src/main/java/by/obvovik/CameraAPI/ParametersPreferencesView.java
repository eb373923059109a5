/*
 * Lists the activity's preferences, drawing type 1 entries as checkboxes and the others with their
 * value as a second line. A tap either flips a checkbox between "true" and "false" or hands the
 * entry and its value to the interface layout.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ParametersPreferencesView extends ParametersView {
  private int checkSize = getResources().getDimensionPixelSize(R.dimen.parameters_check_size);
  private Bitmap checkOn, checkOff;
  private Paint bitmapPaint;
  private Rect checkRect;

  public ParametersPreferencesView(Context context) {
    super(context);
    checkOn = BitmapFactory.decodeResource(getResources(), R.drawable.check_on);
    checkOff = BitmapFactory.decodeResource(getResources(), R.drawable.check_off);
    bitmapPaint = new Paint();
    bitmapPaint.setFilterBitmap(true);
    checkRect = new Rect(0, 0, checkSize, checkSize);
    // Row order follows the key order of the activity's preferences map.
    list = ((CameraActivity) context).preferences.keySet().toArray(new String[] {});
  }

  @Override protected void onDraw(Canvas canvas) {
    for (int i = 0; i < list.length; i++) {
      drawPressedRect(canvas, i);
      String str = list[i];
      int w = width - padding * 2;
      PreferenceItem p = getPreference(str);
      str = p.localizedName;
      if (p.type == 1) {
        // Places the check against the right padding, centered in row i. With width 300, padding
        // 16, checkSize 24 and itemHeight 48, row 2 gets x 260 and y 108.
        checkRect.offsetTo(width - padding - checkSize,
          i * itemHeight + (itemHeight - checkSize) / 2);
        canvas.drawBitmap(p.value.equals("true") ? checkOn : checkOff,
          null, checkRect, bitmapPaint);
        // The text width shrinks by the check and a gap, so a label does not run under it.
        w = w - checkSize - padding;
      }
      if (values != null && values[i] != null)
        drawTwoLineText(canvas, i, str, values[i], w);
      else
        drawText(canvas, i, str, w);
    }
  }

  @Override protected void pressAction() {
    PreferenceItem p = getPreference(list[pressed]);
    // Checkbox rows send the opposite of the current value.
    if (p.type == 1) {
      getInterfaceLayout().parametersAction(2, 1, list[pressed],
        p.value.equals("true") ? "false" : "true", false);
    }
    else {
      getInterfaceLayout().parametersAction(1, 1, list[pressed], p.value, false);
    }
  }

  @Override void updateValues() {
    new Thread(new Runnable() {
      public void run() {
        try {
          values = new String[list.length];
          for (int i = 0; i < list.length; i++) {
            PreferenceItem pi = getPreference(list[i]);
            // Checkbox rows keep a null value and are drawn on one line.
            if (pi.type != 1)
              values[i] = pi.value;
          }
          postInvalidate();
        } catch (Exception e) {}
      }
    }).start();
  }

  /**
   * Looked up by key on each call, so the current entry in the activity's map is read on every
   * draw and press.
   */
  private PreferenceItem getPreference(String name) {
    return ((CameraActivity) getContext()).preferences.get(name);
  }
}
