// Stand-in for the spark button library's view: draws its active image at the set size;
// playAnimation() plays a short pulse (inactive image on a coloured disc, growing, then back to the active image).
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SparkButton extends View {

    public Drawable activeImage;
    public Drawable inactiveImage;
    public int imageSize;
    public int primaryColor;
    public int secondaryColor;
    public boolean pulsing = false;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SparkButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        int half = imageSize / 2;
        if (pulsing) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(primaryColor);
            canvas.drawCircle(cx, cy, half, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(secondaryColor);
            canvas.drawCircle(cx, cy, half, paint);
        }
        Drawable image = pulsing ? inactiveImage : activeImage;
        image.setBounds(cx - half, cy - half, cx + half, cy + half);
        image.draw(canvas);
    }

    public void playAnimation() {
        pulsing = true;
        invalidate();
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(() -> {
            pulsing = false;
            invalidate();
            animate().scaleX(1f).scaleY(1f).setDuration(150);
        });
    }
}
