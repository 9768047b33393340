/*
 * Draws a horizontal slider on a canvas and maps the thumb's position linearly onto a min–max
 * value range. The track runs from x=50 to width−50 at y=110, with five ticks and min/max labels.
 * Touch events update movingx, onDraw turns it into slipValue, and the listener is notified on
 * every draw. setOnSlipActionListener sets the range and must be called before setPosition, which
 * converts a value back into a thumb offset.
 */
package com.dramevik.lawcase.snapo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ScreenSlipView extends View{

	/**
	 * This is the display width from WindowManager, not the view's measured width, so the track
	 * geometry assumes the view spans the screen.
	 */
	private int width;
	private Paint painCri,painCri2,paintLine,paintText;
	private float[] fts;
	/**
	 * movingx is the thumb offset along the track (0 to width−100). startX is the touch x minus
	 * that offset, and movingOld is the thumb's absolute x.
	 */
	private float movingx = 0,startX = 0,movingOld=0;
	/**
	 * The 2–6 defaults apply only until setOnSlipActionListener supplies a range.
	 */
	private float max=6,min = 2;
	private float slipValue;
	private OnSlipActionListener onSlipActionListener;
	
	public ScreenSlipView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public ScreenSlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScreenSlipView(Context context) {
		super(context);
		initView();
	}
	
	@Override
	public boolean callOnClick() {
		return super.callOnClick();
	}
	
	public void initView() {
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// A quarter of the track's length. For example, a width of 1080 gives a unit of 245 and
		// ticks at x = 50, 295, 540, 785 and 1030.
		int unit = (width-100)/4;
		// 刻度线的端点坐标：横线及五条竖直刻度
		fts = new float[]{50,100,50,120,50,110,width-50,110,
				50+unit,100,50+unit,120,50+unit*2,100,50+unit*2,120,
				50+unit*3,100,50+unit*3,120,width-50,100,width-50,120};
		//初始化线的属性
		paintLine = new Paint();
		paintLine.setColor(0xff888888);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setStrokeWidth(3);
		paintText = new Paint();
		paintText.setColor(Color.GRAY);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setStrokeWidth(3);
		paintText.setTextSize(26);
		painCri = new Paint();//白色实心圆点
		painCri.setColor(Color.WHITE);
		painCri.setStyle(Paint.Style.FILL);
		painCri.setStrokeWidth(3);
		painCri.setAntiAlias(true);
		painCri2 = new Paint();//灰色圆点边框
		painCri2.setColor(Color.GRAY);
		painCri2.setStyle(Paint.Style.STROKE);
		painCri2.setStrokeWidth(3);
		painCri2.setAntiAlias(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// movingx is the thumb's offset from the left end. A drag keeps it on the track, and it is
		// clamped here too, so the thumb never leaves the track.
		movingOld = movingx+50;
		if(movingOld<50){
			movingOld = 50;
		}
		if(movingOld>width-50){
			movingOld = width-50;
		}
		canvas.drawLines(fts, paintLine);
		canvas.drawText(getShowText(min), 40, 75, paintText);
		canvas.drawText(getShowText(max), width-65, 75, paintText);
		canvas.drawCircle(movingOld, 110, 20, painCri);
		canvas.drawCircle(movingOld, 110, 20, painCri2);
		// A linear map from the clamped thumb x to the value. With width 1080 and a 3.5–14 range,
		// x=540 gives (490/980)·10.5+3.5 = 8.75.
		slipValue = (float)(movingOld-50)/(float)(width-100)*(max-min)+min;
		if(onSlipActionListener!=null){
			onSlipActionListener.changeListener(slipValue);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// The offset is measured from the adjusted startX and clamped to the track length, so
			// dragging past either end pins the thumb.
			movingx = Math.max(0, Math.min(event.getX()-startX, width-100));
			invalidate();
			break;
		case MotionEvent.ACTION_DOWN:
			// A press anywhere on the view starts a drag. Subtracting the current offset makes the
			// thumb move relative to where it already sits: with the thumb at 200 and a touch at
			// 500, startX becomes 300, so a move to 520 gives 220.
			startX = event.getX();
			if(movingx!=0){
				startX = startX-movingx;
			}
			break;
		}
		
		// Returning true keeps the view receiving the ACTION_MOVE events that follow the press.
		return true;
	}	
	
	public void setOnSlipActionListener(float min,float max,OnSlipActionListener onSlipActionListener) {
		this.max = max;
		this.min = min;
		this.onSlipActionListener = onSlipActionListener;
	}
	
	public void setPosition(float position){
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The inverse of onDraw's mapping. With width 1080 and a 3.5–14 range, a position of 8.75
		// gives an offset of 490. Values outside the range give an offset off the track, which
		// onDraw clamps only when drawing.
		movingx= (float)(width-100)*((position-min)/(max-min));
		invalidate();
	}
	
	/**
	 * Drops a trailing ".0", so 14.0 is shown as "14" while 3.5 stays "3.5".
	 */
	public String getShowText(float value){
		String text = String.valueOf(value);
		if(text.endsWith(".0")){
			return String.valueOf((int)value);
		}
		return String.valueOf(value);
	}
	
	public interface OnSlipActionListener{
		/**
		 * Receives the unrounded slider value from each onDraw.
		 */
		void changeListener(float s);
	}

}
