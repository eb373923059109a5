/*
 * Round shutter button that is tapped to shoot and dragged vertically to switch between photo and
 * video mode; it also shows a countdown as a growing sector. greenBlue 255 paints it white for
 * photo and 0 red for video, and during a drag the colour fades between the two with distance.
 * motionEventMode is 0 when idle, 1 while pressed (a click on release) and 2 while dragging.
 * startTimer sweeps degree from -360 to 0 over the interval and, on a natural finish, calls the
 * tick listener and stopTimer(true), which animates the sector back over half a second.
 */
package by.obvovik.CameraAPI;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

public class ShutterButton extends InterfaceButton {	
	private Paint shutterPaint;		
	private int downY;
	private OnChangeModeListener changeModeListener;
	private OnTickListener tickListener;
	private float degree = 360;
	private int greenBlue = 255;
	private int motionEventMode = 0;
	private boolean isVideo = false;
	boolean isTimer = false;
	boolean canChangeMode = true;
	private RectF srcf;	
	private ValueAnimator timer;
	
	public ShutterButton(Context context) {
		super(context);		
		rectSize = getResources().getDimensionPixelSize(R.dimen.shutter_button_size);
		rect = new Rect(0, 0, rectSize, rectSize);
		srcSize = getResources().getDimensionPixelSize(R.dimen.shutter_button_src_size);
		// Centres an srcSize square inside the rectSize square.
		srcf = new RectF((rectSize - srcSize) / 2, (rectSize - srcSize) / 2, (rectSize - srcSize) / 2 + srcSize, (rectSize - srcSize) / 2 + srcSize);
		shutterPaint = new Paint();
		shutterPaint.setAntiAlias(true);
		// Alpha-only mask of the disc, drawn under the button in onDraw with shadowPaint.
		shadow = Bitmap.createBitmap(rectSize, rectSize, Bitmap.Config.ALPHA_8);
		Canvas shadowCanvas = new Canvas(shadow);
		shutterPaint.setColor(Color.BLACK);
		shadowCanvas.drawOval(srcf, shutterPaint);
	}	
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(shadow, null, rect, shadowPaint);
		shutterPaint.setColor(Color.rgb(255, greenBlue, greenBlue));	
		// The press tint is used only while mode 1 is held.
		if(motionEventMode == 1)
			shutterPaint.setColorFilter(pressFilter);
		// Sector starting at the top and sweeping degree; 360 draws the whole disc.
		canvas.drawArc(srcf, 270, degree, true, shutterPaint);
		shutterPaint.setColorFilter(null);	
	}
	public boolean onTouchEvent(MotionEvent event) {
		if(getAlpha() < 1) 
			return false;
		int 	x = (int) event.getX(),
				y = (int) event.getY();		
		if(event.getAction() == MotionEvent.ACTION_DOWN){	
			downY = y;			
			motionEventMode = 1;			
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(canChangeMode){
				// Once the drag passes the touch slop it stays in mode 2 until release, even when
				// the finger moves back.
				if(Math.abs(y - downY) > ViewConfiguration.getTouchSlop() || motionEventMode == 2){
					motionEventMode = 2;					
					int distance = Math.abs(y - downY);
					if(distance > rectSize) distance = rectSize;
					// E.g. rectSize 100 and distance 40: video gives 102, fading toward white;
					// photo gives 153, fading toward red.
					if(isVideo) greenBlue = (int) (255f / rectSize * distance);
					else greenBlue = 255 - (int) (255f / rectSize * distance);								
				}
				else
					if(x < 0 || x > rectSize)
						motionEventMode = 0;
			}else{
				// With mode change disabled, leaving the button cancels the press.
				if(!rect.contains(x, y))
					motionEventMode = 0;
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){			
			if(motionEventMode == 1){	
				performClick();
			}
			else if(motionEventMode == 2){				
				// A drag of at least half the button height toggles the mode; a shorter one snaps
				// back.
				if(Math.abs(y - downY) >= rectSize / 2){				
					isVideo = !isVideo;
					if(changeModeListener != null)
						changeModeListener.onChangeMode(isVideo);
				}
			}
			// Restores the colour of the current mode after any release.
			motionEventMode = 0;
			if(!isVideo) 
				greenBlue = 255;
			else greenBlue = 0;
		}
		else if(event.getAction() == MotionEvent.ACTION_CANCEL){
			motionEventMode = 0;
			if(!isVideo) 
				greenBlue = 255;
			else greenBlue = 0;
		}
		invalidate();
		return true;
	}
	public void setMode(boolean videoMode){
		isVideo = videoMode;		
		greenBlue = isVideo ? 0 : 255;
		invalidate();
	}
	public void startTimer(int interval){
		// A refill still running is cancelled first.
		if(timer != null)
			timer.cancel();
		// degree runs -360 to 0 over the interval.
		timer = ValueAnimator.ofFloat(-360.0f, 0);
		timer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				degree = (Float) animation.getAnimatedValue();
				ShutterButton.this.invalidate();
			}
		});
		timer.addListener(new Animator.AnimatorListener() {
			
			public void onAnimationStart(Animator animation) {}
			
			public void onAnimationRepeat(Animator animation) {}
			
			public void onAnimationEnd(Animator animation) {
				// Ticks only on a natural finish. cancel() runs onAnimationCancel first, which
				// nulls timer. The refill that stopTimer starts stays in timer.
				if(tickListener != null && isTimer && timer != null){
					tickListener.onTick();	
					stopTimer(true);
				}				
				isTimer = false;
				if(timer == animation)
					timer = null;
			}
			
			public void onAnimationCancel(Animator animation) {
				isTimer = false;
				timer = null;				
			}
		});
		// interval is in seconds.
		timer.setDuration(interval * 1000);
		timer.setInterpolator(new LinearInterpolator());
		timer.start();	
		// Set after start; onAnimationEnd ticks only while it is still true.
		isTimer = true;
	}
	public void stopTimer(boolean ok){	
		isTimer = false;
		if(timer != null){
			// cancel runs onAnimationCancel and then onAnimationEnd; neither ticks, since isTimer
			// is already false.
			timer.cancel();
			timer = null;
		}
		// ok grows the sector from nothing to the full disc; otherwise it runs from the current
		// degree to -360.
		timer = ok ?
				ValueAnimator.ofFloat(0.0f, 360)
				: ValueAnimator.ofFloat(degree, -360.0f);
		timer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {			
			public void onAnimationUpdate(ValueAnimator animation) {
				degree = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		timer.setDuration(500);
		timer.setInterpolator(new LinearInterpolator());
		timer.start();
	}
	public void setOnChangeModeListener(OnChangeModeListener listener){
		changeModeListener = listener;
	}
	public void setOnTickListener(OnTickListener listener){
		tickListener = listener;
	}
	public interface OnChangeModeListener{
		void onChangeMode(boolean isVideo);
	}
	public interface OnTickListener{
		void onTick();
	}
}
