/*
 * An image view that paints a grey cross inside a 25dp square, then draws its normal image content
 * on top.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

public class CloseIconView extends ImageView{

	public CloseIconView(Context context) {
		super(context);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int height = DensityUtil.dip2px(getContext(), 25);
		int width = DensityUtil.dip2px(getContext(), 25);
		int transColor = Color.parseColor("#B3ffffff");
	    Paint paint = new Paint();
	    paint.setColor(0xff999999);
	    paint.setStyle(Paint.Style.FILL);
	    paint.setStrokeWidth(2);
	    // Lines run from 1/5 to 4/5 of the 25dp square, not of the view's own size. At 2x density
	    // the square is 50 px, giving lines from 10,10 to 40,40 and from 40,10 to 10,40.
	    canvas.drawLine(width/5,height/5,width*4/5,height*4/5, paint);
	    canvas.drawLine(width*4/5,height/5,width/5,height*4/5, paint);
	    super.onDraw(canvas);
	}
	
	

	
}
