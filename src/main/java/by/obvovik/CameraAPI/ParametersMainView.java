/*
 * Shows the main parameter list, whose last entry is the preferences item, with each row's current
 * value as a second line. Taps go to the interface layout. A long press on any other row starts a
 * drag of that parameter.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Canvas;
import android.view.HapticFeedbackConstants;
import android.view.ViewConfiguration;

public class ParametersMainView extends ParametersView {
  private Runnable longPress = new Runnable() {
    public void run() {
      // Runs after the long-press timeout unless cancelLongPress removed it first. The preferences
      // row is never dragged.
      if (pressed != -1 && !list[pressed].equals("preferences")) {
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        getInterfaceLayout().startDrag(null, list[pressed]);
      }
      pressed = -1;
    }
  };
  private String preferencesString;

  public ParametersMainView(Context context) {
    super(context);
    list = new String[] {"preferences"};
    preferencesString = context.getString(R.string.preferences);
  }

  @Override protected void onDraw(Canvas canvas) {
    for (int i = 0; i < list.length; i++) {
      drawPressedRect(canvas, i);
      String str = list[i];
      // The preferences key is shown by its localized label.
      if (str.equals("preferences"))
        str = preferencesString;
      int w = width - padding * 2;
      if (values != null && values[i] != null)
        drawTwoLineText(canvas, i, str, values[i], w);
      else
        drawText(canvas, i, str, w);
    }
  }

  @Override protected void pressAction() {
    getInterfaceLayout().parametersAction(1, 0, list[pressed], null, false);
  }

  @Override protected void postLongPressAction() {
    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
  }

  @Override public void cancelLongPress() {
    super.cancelLongPress();
    removeCallbacks(longPress);
  }

  void setArray(String[] array) {
    int l = array.length;
    // Puts the given names first, followed by the first entry of the current list. With the list
    // from the constructor, {"a", "b"} becomes {"a", "b", "preferences"}.
    String[] temp = new String[l + 1];
    System.arraycopy(array, 0, temp, 0, l);
    System.arraycopy(list, 0, temp, l, 1);
    list = temp;
    // Remeasures right away for the new row count.
    measure(0, 0);
  }

  /**
   * Fills a fresh array off the UI thread, then shows it and redraws with postInvalidate. Any
   * exception is dropped, leaving values partly filled. Type 2 items show paramCurrent, and the
   * others show paramValue.
   */
  @Override void updateValues() {
    new Thread(new Runnable() {
      public void run() {
        String[] v = new String[list.length];
        try {
          for (int i = 0; i < list.length; i++) {
            ParameterItem pi = getInterfaceLayout().parametersMap.get(list[i]);
            if (pi != null)
              v[i] = pi.paramType == 2 ?
                String.valueOf(pi.paramCurrent) : pi.paramValue;
          }
        } catch (Exception e) {}
        // Swapped in whole after the loop, rather than filled in place.
        values = v;
        postInvalidate();
      }
    }).start();
  }
}
