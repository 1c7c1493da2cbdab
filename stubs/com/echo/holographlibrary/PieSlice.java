// Stand-in for the graph library's pie slice: a value and its colour.
package com.echo.holographlibrary;

public class PieSlice {

    private int color;
    private float value;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
