package com.tallatix.android.ui.view.reader.page;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Holds every argument for AdvertPageBlock.applyTextColors so that call can run later as a Runnable,
 * with values fixed when this object is built.
 */
public final class AdvertPageUpdateRunnable implements Runnable {

        public AdvertPageUpdateRunnable(AdvertPageBlock block, Drawable drawable, TextView view, Resources resources, int resId, TextView view2, int i, TextView view3, int i2) {
            this.block = block;
            this.drawable = drawable;
            this.view = view;
            this.resources = resources;
            this.numberA = resId;
            // Parameter names shift here: view2 is stored in view1 and view3 in view2, keeping
            // constructor order.
            this.view1 = view2;
            this.numberB = i;
            this.view2 = view3;
            this.numberC = i2;
        }

        private final AdvertPageBlock block;

        private final Drawable drawable;

        private final TextView view;

        private final Resources resources;

        private final int numberA;

        private final TextView view1;

        private final int numberB;

        private final TextView view2;

        private final int numberC;

        @Override
        public final void run() {
            // Arguments go in exactly the constructor's order.
            block.applyTextColors(drawable, view, resources, numberA, view1, numberB, view2, numberC);
        }

    }
