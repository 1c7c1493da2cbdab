// Stand-in for the spark button library's builder.
package com.varunest.sparkbutton;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class SparkButtonBuilder {

    public final Context context;
    public int activeImage;
    public int inactiveImage;
    public int imageSize;
    public int primaryColor;
    public int secondaryColor;

    public SparkButtonBuilder(Context context) {
        this.context = context;
    }

    public SparkButtonBuilder setActiveImage(int resId) {
        activeImage = resId;
        return this;
    }

    public SparkButtonBuilder setInactiveImage(int resId) {
        inactiveImage = resId;
        return this;
    }

    public SparkButtonBuilder setImageSizePx(int px) {
        imageSize = px;
        return this;
    }

    public SparkButtonBuilder setPrimaryColor(int color) {
        primaryColor = color;
        return this;
    }

    public SparkButtonBuilder setSecondaryColor(int color) {
        secondaryColor = color;
        return this;
    }

    /**
     * The button built here plays a plain grow-and-back pulse, not the library's expanding circle
     * and dot burst.
     */
    public SparkButton build() {
        SparkButton button = new SparkButton(context);
        button.activeImage = ContextCompat.getDrawable(context, activeImage);
        button.inactiveImage = ContextCompat.getDrawable(context, inactiveImage);
        button.imageSize = imageSize;
        button.primaryColor = primaryColor;
        button.secondaryColor = secondaryColor;
        return button;
    }
}
