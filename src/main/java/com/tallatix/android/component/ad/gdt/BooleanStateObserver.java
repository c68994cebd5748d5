/*
 * An AdDataAdapter of Boolean built with a name; subclasses must supply onStateChanged.
 */
package com.tallatix.android.component.ad.gdt;

public abstract class BooleanStateObserver extends AdDataAdapter<Boolean> {

    public BooleanStateObserver(String name) {
        super(name);
    }

    public abstract void onStateChanged(boolean state);
}
