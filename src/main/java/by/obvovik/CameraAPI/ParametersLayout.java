/*
 * Hosts one parameter list under a fixed title bar and scrolls it vertically with its own gesture
 * detector and fling animation. The constructor adds the single child and scrolls to -titleHeight,
 * so the child at y 0 first shows just below the title. Scroll then stays between -titleHeight and
 * childHeight - height. Touches are intercepted through the detector unless a child has asked
 * otherwise since the last down, and flings run in the scroller that computeScroll steps each
 * frame. dispatchDraw paints the child first, then a scrollbar and the title at the current scroll
 * offset, so those two stay put on screen.
 */
package by.obvovik.CameraAPI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.OverScroller;

public class ParametersLayout extends FrameLayout {
  private GestureDetector gd;
  private OverScroller scroller;
  private int width, height, titleHeight, childHeight, scrollbarWidth;
  private int scrollbarPadding, padding, titleStroke, titleTextPosition;
  private Paint titleTextPaint, titlePaint, scrollbarPaint;
  private String titleName;
  private boolean disallowIntercept = false;
  private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // Moves by the finger's delta, then computeOverscroll clamps back into range, so a drag
      // never overshoots.
      scrollBy(0, (int) distanceY);
      computeOverscroll();
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      // Velocity is negated because the scroll offset grows as content moves up. The bounds match
      // the drag range kept by computeOverscroll.
      scroller.fling(0, getScrollY(), 0, -(int) velocityY, 0, 0, -titleHeight, childHeight - height);
      invalidate();
      return true;
    }
  }

  public ParametersLayout(Context context, View child, String title) {
    super(context);
    gd = new GestureDetector(context, new GestureListener());
    scroller = new OverScroller(context);
    titleHeight = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_title_height);
    scrollbarWidth = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_scrollbar_width);
    scrollbarPadding = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_scrollbar_padding);
    padding = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_padding);
    titleStroke = getResources().getDimensionPixelSize(R.dimen.parameters_title_stroke);
    titleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    titleTextPaint.setColor(0xff00cdff);
    titleTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.title_text_size));
    // Baseline that centers the text in the title bar. With titleHeight 48, ascent -16 and descent
    // 4, (48 - 20) / 2 + 16 gives 30.
    titleTextPosition = (int) ((titleHeight - (titleTextPaint.descent() - titleTextPaint.ascent())) / 2 - titleTextPaint.ascent());
    titlePaint = new Paint();
    scrollbarPaint = new Paint();
    scrollbarPaint.setColor(0x5f000000);
    titleName = title;
    addView(child);
    scrollTo(0, -titleHeight);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measures the child with both specs 0, which is UNSPECIFIED, so it reports its full height.
    getParametersView().measure(0, 0);
    childHeight = getParametersView().getMeasuredHeight();
    width = getResources().getDimensionPixelSize(R.dimen.parameters_list_view_width);
    // Height is the content plus the title, capped to the given height minus padding above and
    // below. This keeps childHeight - height at least -titleHeight, so the scroll range is never
    // inverted.
    height = Math.min(MeasureSpec.getSize(heightMeasureSpec) - padding * 2, childHeight + titleHeight);
    setMeasuredDimension(width, height);
    int cnt = titleTextPaint.breakText(titleName, true, width - padding, null);
    // A title containing "fi" is allowed one more character before it is cut.
    if (titleName.contains("fi"))
      cnt += 1;
    // Titles longer than what fits are cut to cnt - 1 characters plus "...". With cnt 10, a
    // 15-character title keeps 9 characters.
    if (cnt > 1 && titleName.length() > cnt)
      titleName = titleName.substring(0, cnt - 1) +  "...";
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    canvas.drawColor(Color.WHITE);
    super.dispatchDraw(canvas);
    // A scrollbar is drawn only when the content is taller than the area below the title.
    if (childHeight > height - titleHeight) {
      float h = height - titleHeight;
      float r = h - scrollbarPadding * 2;
      float ratio = r / childHeight;
      float left = width - scrollbarWidth - scrollbarPadding;
      // The thumb's offset is the scrolled amount scaled by ratio. Adding getScrollY() +
      // titleHeight places it in canvas coordinates, which shift with the scroll. With h 200,
      // scrollbarPadding 4 and childHeight 400, ratio is 0.48 and the thumb is 96 pixels long.
      float top = scrollbarPadding + (getScrollY() + titleHeight) * ratio + getScrollY() + titleHeight;
      float right = width - scrollbarPadding;
      float bottom = scrollbarPadding + (getScrollY() + titleHeight) * ratio + h * ratio +
        getScrollY() + titleHeight;
      canvas.drawRect(left, top, right, bottom, scrollbarPaint);
    }
    titlePaint.setColor(Color.WHITE);
    // The title is drawn after the children at getScrollY(), so it covers content scrolled under
    // it.
    canvas.drawRect(0, getScrollY(), width, getScrollY() + titleHeight, titlePaint);
    titlePaint.setColor(0xff00cdff);
    canvas.drawRect(0, getScrollY() + titleHeight - titleStroke, width, getScrollY() + titleHeight, titlePaint);
    canvas.drawText(titleName, padding / 2, getScrollY() + titleTextPosition, titleTextPaint);
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent event) {
    // While an animation runs on this layout, every touch is kept from the children.
    if (getAnimation() != null)
      return true;
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // A new gesture clears any earlier request from a child to stop interception.
      disallowIntercept = false;
      // A down during a fling stops it and takes the gesture, so the touch does not also reach a
      // child.
      if (!scroller.isFinished()) {
        scroller.abortAnimation();
        return true;
      }
      if (event.getY() <= titleHeight)
        return true;
    }
    // The detector returns true once it reports a scroll or fling, and from then on the rest of
    // the gesture comes to onTouchEvent.
    if (!disallowIntercept && gd.onTouchEvent(event))
      return true;
    return false;
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    gd.onTouchEvent(event);
    return true;
  }

  @Override public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    super.requestDisallowInterceptTouchEvent(disallowIntercept);
    // Remembered so that onInterceptTouchEvent stops feeding the detector, for example while a
    // progress bar is dragged.
    this.disallowIntercept = disallowIntercept;
  }

  @Override public void computeScroll() {
    if (scroller.computeScrollOffset()) {
      scrollTo(0, scroller.getCurrY());
      // Ends the fling once it reaches its final position.
      if (scroller.getFinalY() == getScrollY())
        scroller.abortAnimation();
      // Schedules another frame, which calls computeScroll again while the fling runs.
      postInvalidate();
    }
  }

  private void computeOverscroll() {
    if (getScrollY() < -titleHeight)
      scrollTo(0, -titleHeight);
    else if (getScrollY() > childHeight - height)
      scrollTo(0, childHeight - height);
  }

  InterfaceLayout getInterfaceLayout() {
    // The cast requires the parent to be an InterfaceLayout.
    return (InterfaceLayout) getParent();
  }
  
  View getParametersView() {
    return getChildAt(0);
  }
}
