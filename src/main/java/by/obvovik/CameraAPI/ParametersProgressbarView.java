/*
 * Draws a slider for one integer parameter above a checkbox row labelled with the add_progressbar
 * string, and onTouchEvent drives both. Dragging outside the checkbox row moves the slider in
 * steps between min and max and sends each new value to the interface layout. A touch that starts
 * in the checkbox row toggles added on release and reports it through previewProgressbar. When the
 * pref_with_values preference is "true", a margin above the slider holds the current value, drawn
 * over the knob. percent, the knob's place from 0 to 1, is kept in step with current.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class ParametersProgressbarView extends View {
  private boolean added = false, pressed = false, withValue = false;
  private int width, height, itemHeight, padding, checkSize, valueHeight, progressbarSize;
  private int margin, itemTextPosition, progressbarStroke, current, min, max, step;
  private Paint textPaint, bitmapPaint, scrollbarPaint, backgroundPaint;
  private Bitmap checkOn, checkOff, progressbar;
  private Rect checkRect, progressbarRect;
  private float percent;
  private String key, addString;

  public ParametersProgressbarView(Context context, String keyName, int current, int min, int max,
      int step, boolean added) {
    super(context);
    itemHeight = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_item_height);
    padding = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_padding);
    checkSize = getResources().getDimensionPixelSize(R.dimen.parameters_check_size);
    progressbarSize = getResources().getDimensionPixelSize(R.dimen.parameters_progressbar_size);
    progressbarStroke = getResources().getDimensionPixelSize(R.dimen.parameters_progressbar_stroke);
    // Requires the context to be a CameraActivity whose preferences hold pref_with_values.
    withValue = ((CameraActivity) context).preferences.get("pref_with_values").value.equals("true");
    checkRect = new Rect(0, 0, checkSize, checkSize);
    progressbarRect = new Rect(0, 0, progressbarSize, progressbarSize);
    checkOn = BitmapFactory.decodeResource(getResources(), R.drawable.check_on);
    checkOff = BitmapFactory.decodeResource(getResources(), R.drawable.check_off);
    progressbar = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar);
    valueHeight = getResources().getDimensionPixelSize(R.dimen.text_size);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(Color.BLACK);
    textPaint.setTextSize(valueHeight);
    // Room for the value text above the slider: padding plus the text size, or nothing.
    margin = withValue ? padding + valueHeight : 0;
    bitmapPaint = new Paint();
    bitmapPaint.setFilterBitmap(true);
    scrollbarPaint = new Paint();
    backgroundPaint = new Paint();
    backgroundPaint.setColor(0x5f000000);
    // Baseline that centers text vertically in one row.
    itemTextPosition = (int) ((itemHeight - (textPaint.descent() - textPaint.ascent())) / 2 -
      textPaint.ascent());
    addString = context.getString(R.string.add_progressbar);
    key = keyName;
    this.current = current;
    this.min = min;
    this.max = max;
    this.step = step;
    this.added = added;
    // With min 0, max 100 and current 25, this is 0.25.
    percent = (float) (this.current - this.min) / (this.max - this.min);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    width = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_width);
    // One row for the slider and one for the checkbox, both below the margin.
    height = margin + itemHeight * 2;
    setMeasuredDimension(width, height);
    int cnt;
    // Leaves room for the left padding, the check, the gap after it and a right padding. The
    // label is cut from the whole string each time.
    String s = getContext().getString(R.string.add_progressbar);
    cnt = textPaint.breakText(s, true, width - padding * 3 - checkSize, null);
    addString = cnt > 1 && s.length() > cnt ? s.substring(0, cnt - 1) + "..." : s;
  }

  @Override protected void onDraw(Canvas canvas) {
    scrollbarPaint.setColor(0x5f000000);
    // Grey track from progressbarSize to width - progressbarSize, centered vertically in the
    // slider row.
    canvas.drawRect(progressbarSize, (itemHeight - progressbarStroke) / 2 + margin,
      width - progressbarSize, (itemHeight - progressbarStroke) / 2 + progressbarStroke + margin,
      scrollbarPaint);
    scrollbarPaint.setColor(0xff00cdff);
    // Filled length: a track 260 pixels wide at 0.5 gives 130.
    float progressWidth = (width - progressbarSize * 2) * percent;
    canvas.drawRect(progressbarSize, (itemHeight - progressbarStroke) / 2 + margin,
      progressbarSize + progressWidth, (itemHeight - progressbarStroke) / 2 + progressbarStroke +
      margin, scrollbarPaint);
    // Centers the knob bitmap on the end of the fill by moving it back half its size.
    progressbarRect.offsetTo(progressbarSize + (int) progressWidth - progressbarSize / 2,
      (itemHeight - progressbarSize) / 2 + margin);
    canvas.drawBitmap(progressbar, null, progressbarRect, bitmapPaint);
    if (withValue) {
      String str = String.valueOf(current);
      int tw = (int) textPaint.measureText(str);
      // Centers the value over the knob with its top at padding, since the baseline sits -ascent
      // below that.
      canvas.drawText(str, progressbarSize + (int) progressWidth - tw / 2, padding + (-textPaint.ascent()), textPaint);
    }
    // Darkens the checkbox row while it is held.
    if (pressed)
      canvas.drawRect(0, margin + itemHeight, width, margin + itemHeight * 2, backgroundPaint);
    checkRect.offsetTo(padding, margin + itemHeight + (itemHeight - checkSize) / 2);
    canvas.drawBitmap(added ? checkOn : checkOff, null, checkRect, bitmapPaint);
    canvas.drawText(addString, padding * 2 + checkSize, margin + itemHeight + itemTextPosition, textPaint);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Only a down in the checkbox row marks it pressed. A down on the slider changes nothing
      // until the finger moves.
      if (y > margin + itemHeight)
        pressed = true;
    }
    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (!pressed) {
        // Stops the parent from taking the drag as a scroll until the next down.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Clamps x to the track so that percent stays within 0 to 1.
        if (x < progressbarSize)
          x = progressbarSize;
        else if (x > width - progressbarSize)
          x = width - progressbarSize;
        float percent = (float) (x - progressbarSize) / (width - progressbarSize * 2);
        int cnt = (max - min) / step;
        // Snaps to a whole step. With min 0, max 100, step 10 and progressbarSize 20 on a width of
        // 300, x 150 gives percent 0.5, cnt 10 and a value of 50.
        int newCurrent = (int) (Math.round(cnt * percent) * step + min);
        if (newCurrent < min)
          newCurrent = min;
        else if (newCurrent > max)
          newCurrent = max;
        // Sends only real changes, so a drag within one step does not repeat the same value.
        if (newCurrent != current) {
          current = newCurrent;
          this.percent = (float) (current - min) / (max - min);
          getInterfaceLayout().parametersAction(2, 0, key, Integer.toString(current), false);
        }
      }
    }
    else if (event.getAction() == MotionEvent.ACTION_UP) {
      if (pressed) {
        // Toggled on release, not on down. ACTION_CANCEL clears pressed without toggling.
        added = !added;
        getInterfaceLayout().previewProgressbar(added, key, true);
      }
      pressed = false;
    }
    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
      pressed = false;
    // Every event redraws, including ones that changed nothing.
    invalidate();
    return true;
  }

  private InterfaceLayout getInterfaceLayout() {
    // Requires the parent to be a ParametersLayout.
    return ((ParametersLayout) getParent()).getInterfaceLayout();
  }
}
