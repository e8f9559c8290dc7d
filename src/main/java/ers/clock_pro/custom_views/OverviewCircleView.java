/*
 * Custom view that paints a filled pie wedge across its full bounds, sweeping angle degrees from
 * startAnglePoint. setAngle and setColor only store values, so callers must invalidate the view to
 * see a change.
 */
package ers.clock_pro.custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ers.clock_pro.R;

public class OverviewCircleView extends View {
    /**
     * Android measures arc angles from the 3 o'clock position, so -90 moves zero to 12 o'clock.
     */
    private int startAnglePoint = -90;
    public final Paint paint = new Paint();
    private float angle;

    public OverviewCircleView(Context context,AttributeSet attrs){
        super(context,attrs);

        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setColor(context.getResources().getColor(R.color.primaryColor));
        paint.setStyle(Paint.Style.FILL);

        this.angle = 0f;
    }

    // Draws a filled pie slice of the current angle, starting at startAnglePoint
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval fills the whole view, so a non-square view draws an elliptical wedge; useCenter
        // true closes the arc through the centre.
        canvas.drawArc(new RectF(0,0,getWidth(),getHeight()),startAnglePoint,angle,true,paint);
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setColor(int color){
        this.paint.setColor(color);
    }

    /**
     * pt is an offset from 12 o'clock, e.g. pt 90 gives 0, which is the 3 o'clock position.
     */
    public void setStartAnglePoint(int pt) {
        this.startAnglePoint = pt - 90;
    }
}
