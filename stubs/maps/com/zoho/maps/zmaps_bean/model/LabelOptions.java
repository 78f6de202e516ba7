// Stand-in for the map SDK's marker label style (text, text colour, background colour): plain data; written from the app's callers.
package com.zoho.maps.zmaps_bean.model;

public class LabelOptions {

    private String text;
    private int textColor;
    private int bgColor;

    public LabelOptions(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }
}
