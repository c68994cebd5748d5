/*
 * Records how much of an area is exposed, a visible rectangle and a list of occlusion rectangles,
 * and renders them as JSON-like text in toString.
 */
package com.sigmob.sdk.base.models;

import android.graphics.Rect;

import java.util.List;

public class ExposureChange {
    float exposedPercentage;
    Rect visibleRectangle;
    List occlusionRectangles;

    public ExposureChange(float exposedPercentage, Rect visibleRectangle, List occlusionRectangles) {
        this.exposedPercentage = exposedPercentage;
        this.visibleRectangle = visibleRectangle;
        this.occlusionRectangles = occlusionRectangles;
    }

    @Override
    public String toString() {
        // Uses "=" between keys and values, and takes x and y from the rect's left and top. For
        // example, Rect(10,20,110,70) gives x=10, y=20, width=100, height=50. visibleRectangle
        // must be non-null here.
        return "\"exposureChange\"={"+
                "\"exposedPercentage\"=" + exposedPercentage +
                ", \"visibleRectangle\"={"+
                "\"x\"="+ this.visibleRectangle.left+
                ",\"y\"="+ this.visibleRectangle.top +
                ",\"width\"="+ this.visibleRectangle.width() +
                ",\"height\"="+ this.visibleRectangle.height() +
                "}, \"occlusionRectangles\"=[]"+
                '}';
    }
}
