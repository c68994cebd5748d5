/*
 * Applies a caller-chosen status bar flag to the dialog window every time it starts, without
 * consulting reader settings. The window is added non-focusable and then made focusable again.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.view.WindowManager;

import com.tallatix.android.common.util.CommonUtils;

public class StatusBarFlagDialog extends TransparentBaseDialog {

    private boolean lightStatusBar;

    public StatusBarFlagDialog(Context context, int theme, boolean lightStatusBar) {
        super(context, theme);
        this.lightStatusBar = lightStatusBar;
    }

    @Override
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on each show, so the stored flag is reapplied every time the dialog
        // appears.
        CommonUtils.setStatusBarFlags(getWindow(), lightStatusBar);
    }
}
