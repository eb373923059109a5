/*
 * Edits a manual video quality setting kept as ten comma-separated integers. Each row name maps to
 * the indices it uses in parameters and, for choice rows, to a list whose positions are stored in
 * place of text. The size row uses two indices, for width and height. setParameter writes one
 * row's new value, rejoins all ten and sends the string to the interface layout when it changed.
 * updateValues turns the integers back into the text each row shows.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Canvas;

import java.util.LinkedHashMap;

public class ParametersManualvideoqualityView extends ParametersView {
  /**
   * Insertion order sets the row order of list.
   */
  LinkedHashMap<String, ManualvideoqualityItem> manualvideoqualityMap = new LinkedHashMap<>();
  /**
   * Index 0 is file format, 1 frame rate, 2 and 3 width and height, 4 video bitrate, 5 video
   * codec, 6 to 8 audio bitrate, channels and sample rate, and 9 audio codec.
   */
  int[] parameters = new int[10];
  private String key;
  private String value;
  private String[] fileFormatArray, videoCodecArray, audioCodecArray;

  public ParametersManualvideoqualityView(Context context, String keyName, String valueString,
      String[] sizeArray) {
    super(context);
    key = keyName;
    value = valueString;
    // Fewer than ten entries leave the remaining slots at 0.
    String[] array = value.split(",");
    for (int i = 0; i < array.length; i++)
      parameters[i] = Integer.parseInt(array[i]);

    fileFormatArray = new String[]{
      "default", "3gp", "mp4"};
    videoCodecArray = new String[]{
      "default", "h263", "h264", "mpeg-4-sp", "vp8"};
    audioCodecArray = new String[]{
      "default", "amr-nb", "amr-wb", "aac", "he-aac", "aac-eld"};
    manualvideoqualityMap.put("Video file format",
      new ManualvideoqualityItem(new int[]{0}, fileFormatArray));
    manualvideoqualityMap.put("Video frame rate",
      new ManualvideoqualityItem(new int[]{1}, null));
    // The size row's choices come from the caller rather than a fixed list.
    manualvideoqualityMap.put("Video size",
      new ManualvideoqualityItem(new int[]{2, 3}, sizeArray));
    manualvideoqualityMap.put("Video bitrate",
      new ManualvideoqualityItem(new int[]{4}, null));
    manualvideoqualityMap.put("Video codec",
      new ManualvideoqualityItem(new int[]{5}, videoCodecArray));
    manualvideoqualityMap.put("Audio bitrate",
      new ManualvideoqualityItem(new int[]{6}, null));
    manualvideoqualityMap.put("Audio channels",
      new ManualvideoqualityItem(new int[]{7}, null));
    manualvideoqualityMap.put("Audio sample rate",
      new ManualvideoqualityItem(new int[]{8}, null));
    manualvideoqualityMap.put("Audio codec",
      new ManualvideoqualityItem(new int[]{9}, audioCodecArray));
    list = manualvideoqualityMap.keySet().toArray(new String[]{});
  }

  @Override protected void onDraw(Canvas canvas) {
    for (int i = 0; i < list.length; i++) {
      drawPressedRect(canvas, i);
      String str = list[i];
      int w = width - padding * 2;
      if (values != null && values[i] != null)
        drawTwoLineText(canvas, i, str, values[i], w);
      else
        drawText(canvas, i, str, w);
    }
  }

  @Override protected void pressAction() {
    getInterfaceLayout().parametersAction(1, 2, list[pressed], null, false);
  }

  void setParameter(String name, String newValue) {
    try {
      ManualvideoqualityItem item = manualvideoqualityMap.get(name);
      if (item.parametersArray.length == 1) {
        if (item.array != null) {
          // A name not found in the choice list is stored as -1.
          int pos = -1;
          for (int i = 0; i < item.array.length; i++)
            if (newValue.equals(item.array[i])) {
              pos = i;
              break;
            }
          parameters[item.parametersArray[0]] = pos;
        }
        else
          parameters[item.parametersArray[0]] = Integer.parseInt(newValue);
      }
      else {
        // size is given as "<width>x<height>"
        int end = newValue.indexOf("x");
        // "1280x720" gives 1280 at index 2 and 720 at index 3.
        parameters[2] = Integer.parseInt(newValue.substring(0, end));
        parameters[3] = Integer.parseInt(newValue.substring(end + 1));
      }
      StringBuilder sb = new StringBuilder();
      for (int i : parameters)
        sb.append(i).append(",");
      // Drops the trailing comma, so ten values are joined with nine commas.
      sb.deleteCharAt(sb.length() - 1);
      String joined = sb.toString();
      // Compares against the last value written, at first the string given at construction. When
      // it differs, video-quality is switched to manual before the joined value is written.
      if (!value.equals(joined)) {
        getInterfaceLayout().setParameterMap("video-quality", "manual");
        getInterfaceLayout().setParameterMap(key, joined);
        value = joined;
      }
    } catch (Exception e) {}
  }

  /**
   * Runs off the UI thread and shows the array once it is filled. An exception, such as a -1 index
   * into a choice array, is dropped and leaves later rows without values.
   */
  @Override void updateValues() {
    new Thread(new Runnable() {
      public void run() {
        String[] v = new String[list.length];
        try {
          for (int i = 0; i < list.length; i++) {
            ManualvideoqualityItem mi = manualvideoqualityMap.get(list[i]);
            int[] ii = mi.parametersArray;
            if (ii.length == 1) {
              if (mi.array != null)
                v[i] = mi.array[parameters[ii[0]]];
              else
                v[i] = String.valueOf(parameters[ii[0]]);
            }
            else
              v[i] = parameters[ii[0]] + "x" + parameters[ii[1]];
          }
        } catch (Exception e) {}
        values = v;
        postInvalidate();
      }
    }).start();
  }
}
