/*
 * Extends the platform image view so that, while size adjustment is on and a drawable is set,
 * measuring keeps the drawable's aspect ratio. Any side whose measure spec is not EXACTLY is
 * recomputed from the other side's spec size. When adjustment is off, no drawable is set, or no
 * branch sets a size, the platform's own measuring runs. Out-of-memory errors during measuring and
 * drawing are printed instead of thrown.
 */
package com.EldeTec.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView{
	/**
	 * Turns the aspect-keeping measure on; true by default, and read and written only through the
	 * two accessors below.
	 */
	boolean bnAdjustViewSize = true;
	private final static boolean ISDEBUG = false;
	private final static String TAG = "ImageView";
	
	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageView(Context context) {
		super(context);
	}
	
	public boolean getAdjestViewSize(){return bnAdjustViewSize;}
	
	public void setAdjectViewSize(boolean bnAdjustViewSize){
		this.bnAdjustViewSize = bnAdjustViewSize;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try{
			if(bnAdjustViewSize && getDrawable()!=null){
				int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
				int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
				int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
				int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
				// A side may be resized only when the parent did not fix it exactly.
				boolean resizeWidth = widthSpecMode != MeasureSpec.EXACTLY;
				boolean resizeHeight = heightSpecMode != MeasureSpec.EXACTLY;
				boolean bnValidAdjust = false;
				
				Drawable dr = getDrawable();
				int w = dr.getMinimumWidth();
				int h = dr.getMinimumHeight();
				// Clamping a zero or negative minimum size to 1 keeps the divisions below from
				// dividing by zero.
				if(w <= 0)w = 1;
				if(h <= 0)h = 1;
				float desiredAspect = (float)w/(float)h;
				if(desiredAspect != 0.0f){
					if(resizeWidth && resizeHeight){
						int intUseWH = 0;
						// Example: a 200x100 drawable with both specs AT_MOST 300 gives newWidth
						// 600, which is over 300, so the width stays 300 and the height becomes
						// 150. An unspecified height, as in a list row, bounds nothing, so the width
						// is kept there too.
						int newWidth = (heightSpecSize*w)/h;
						int newHeight  = (widthSpecSize*h)/w;
						if(newWidth>widthSpecSize || heightSpecMode == MeasureSpec.UNSPECIFIED){
							intUseWH = 1; //use width = widthSpecSize
						}else if(newHeight>heightSpecSize){
							intUseWH = 0; //use height = heightSpecSize
						}
						
						// Example: a 100x200 drawable with both specs AT_MOST 300 gives newWidth
						// 150, which fits, and newHeight 600, which does not, so the height stays
						// 300 and the width becomes 150.
						if(intUseWH == 0){
							//default : use height = heightSpecSize
							setMeasuredDimension(newWidth, heightSpecSize);
							bnValidAdjust = true;
						}else{
							//use width = widthSpecSize
							setMeasuredDimension(widthSpecSize, newHeight);
							bnValidAdjust = true;
						}
					}else if(resizeHeight){
						//recalculate h by widthSpecSize
						int newHeight  = (widthSpecSize*h)/w;
						setMeasuredDimension(widthSpecSize, newHeight);
						bnValidAdjust = true;
					}else if(resizeWidth){
						//recalculate w by heightSpecSize
						int newWidth = (heightSpecSize*w)/h;
						setMeasuredDimension(newWidth, heightSpecSize);
						bnValidAdjust = true;
					}
				}
				// Both specs EXACTLY end up here: neither side may change, so the platform
				// measures as usual.
				if(!bnValidAdjust){
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			}else{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * An out-of-memory error while drawing is printed, and any other exception is dropped without
	 * output.
	 */
	protected void onDraw(Canvas canvas) {
		try{
			super.onDraw(canvas);
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (Exception e) {
		}
	};
}
