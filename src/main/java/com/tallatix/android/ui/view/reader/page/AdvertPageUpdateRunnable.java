/*
 * Stores a block, a drawable, a Resources object and three text views, each paired with an int,
 * then replays them in the same order as one applyTextColors call whenever run is invoked.
 */
package com.tallatix.android.ui.view.reader.page;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Holds every argument for AdvertPageBlock.applyTextColors so that call can run later as a Runnable,
 * with values fixed when this object is built.
 */
public final class AdvertPageUpdateRunnable implements Runnable {

        /**
         * Only stores references and checks nothing, so a null block surfaces as a
         * NullPointerException when run executes, not here.
         */
        public AdvertPageUpdateRunnable(AdvertPageBlock block, Drawable drawable, TextView wordTextView, Resources resources, int wordTextRes, TextView descView, int descRes, TextView titleTextView, int titleRes) {
            this.block = block;
            this.drawable = drawable;
            this.wordTextView = wordTextView;
            this.resources = resources;
            this.wordTextRes = wordTextRes;
            this.descView = descView;
            this.descRes = descRes;
            this.titleTextView = titleTextView;
            this.titleRes = titleRes;
        }

        private final AdvertPageBlock block;

        private final Drawable drawable;

        private final TextView wordTextView;

        private final Resources resources;

        private final int wordTextRes;

        private final TextView descView;

        private final int descRes;

        private final TextView titleTextView;

        private final int titleRes;

        @Override
        public final void run() {
            // Runs on whichever thread calls run, and since every field is final, each run repeats
            // the identical call.
            block.applyTextColors(drawable, wordTextView, resources, wordTextRes, descView, descRes, titleTextView, titleRes);
        }

    }
