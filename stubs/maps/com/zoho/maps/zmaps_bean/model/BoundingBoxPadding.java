// Stand-in for the map SDK's fit padding in pixels (left, right, top, bottom): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class BoundingBoxPadding {

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    /** The same padding on all four sides. */
    public BoundingBoxPadding(int padding) {
        this(padding, padding, padding, padding);
    }

    public BoundingBoxPadding(int paddingLeft, int paddingRight, int paddingTop, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
    }
}
