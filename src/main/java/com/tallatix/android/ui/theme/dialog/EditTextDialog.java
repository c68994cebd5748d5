/*
 * Shows a text-input dialog whose views are bound in onCreate, with a clear icon that is visible
 * only while the field holds text. The constructor calls show() itself, and Dialog.show() runs
 * onCreate on first display, so the views exist as soon as the object is built. Callers wire the
 * confirm and cancel buttons through the getters, and may show the progress bar while work runs.
 * While the bar is visible, dismiss refuses to close and shows a toast instead.
 */
package com.tallatix.android.ui.theme.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;

public class EditTextDialog extends TransparentBaseDialog {

    private Button confirmButton;
    private Button cancelButton;
    private EditText editText;
    private TextView titleView, introView;
    private ImageView clearIcon;
    private ProgressBar progressBar;

    public EditTextDialog(Context context) {
        super(context, R.style.TANUNCStyle);
        setCanceledOnTouchOutside(false);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edittext_layout);
        // The title id is resolved from a different R class than the other views in this layout.
        titleView = (TextView) findViewById(com.dordevel.ffadsdk.R.id.dialog_title);
        introView = (TextView) findViewById(R.id.dialog_tv_introduction);
        editText = (EditText) findViewById(R.id.dialog_edit_layout_tv_content);
        confirmButton = (Button) findViewById(R.id.dialog_layout_btn_certain);
        cancelButton = (Button) findViewById(R.id.dialog_layout_btn_cancel);
        clearIcon = (ImageView) findViewById(R.id.iv_delete);
        progressBar = (ProgressBar) findViewById(R.id.progressView);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon's visibility is re-evaluated on every edit. For example, typing "a"
                // shows it, and deleting that character hides it again.
                if (TextUtils.isEmpty(editText.getText())) {
                    clearIcon.setVisibility(View.GONE);
                } else {
                    clearIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the clear icon. Focus and
                // the cursor then return to the start of the field.
                editText.setText("");
                editText.requestFocus();
                editText.setSelection(0);
            }
        });
        // The intro text is the gift_tip string formatted with the app_name string.
        introView.setText(getContext().getString(R.string.gift_tip, getContext().getString(com.qq.e.R.string.app_name)));
    }

    /**
     * A color of 0 keeps the title's current text color, because only non-zero values are applied.
     */
    public void setTitleText(String title, int color) {
        titleView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(title);
        }

        if (color != 0) {
            titleView.setTextColor(color);
        }
    }

    public void setEditHint(int sourceId) {
        if (editText != null) {
            editText.setHint(sourceId);
        }
    }

    /**
     * Takes one of the View visibility constants, such as View.GONE, and applies it to the
     * introduction text.
     */
    public void setIntroVisibility(int vis) {
        introView.setVisibility(vis);
    }

    /**
     * Returns the raw text without trimming, and returns null only if the edit field was never
     * bound.
     */
    public String getInputText() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }


    /**
     * The getters fall back to findViewById when their field is still null. Because the
     * constructor shows the dialog, the fields are normally already set by onCreate.
     */
    public EditText getEditText() {
        if (editText == null) {
            editText = (EditText) findViewById(R.id.dialog_edit_layout_tv_content);
        }
        return editText;
    }

    public ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.progressView);
        }
        return progressBar;
    }

    public Button getConfirmButton() {
        if (confirmButton == null) {
            confirmButton = (Button) findViewById(R.id.dialog_layout_btn_certain);
        }
        return confirmButton;
    }

    public Button getCancelButton() {
        if (cancelButton == null) {
            cancelButton = (Button) findViewById(R.id.dialog_layout_btn_cancel);
        }
        return cancelButton;
    }

    @Override
    public void dismiss() {
        // Callers must hide the progress bar before dismiss() can close the dialog. Back presses
        // and programmatic dismissals hit the same guard while it is visible.
        if (progressBar.getVisibility() == View.VISIBLE) {
            CommonUtils.showToast(R.string.gift_dialog_tochange_loading, false);
        } else {
            super.dismiss();
        }
    }
}
