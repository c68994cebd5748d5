/*
 * A bottom-anchored dialog that leaves the page behind it undimmed and passes seek bar events and
 * previous/next clicks to a single OnSeekListener. It also owns a popup that ignores touches and
 * shows a chapter name and percent centered over an anchor view. The listener can be set after
 * construction, and each callback checks it for null, so events before setSeekListener are
 * dropped. The popup is built on the first showPreview, and dismiss hides it before the dialog
 * closes.
 */
package com.tallatix.android.ui.view.reader.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.toutouyuedu.R;

/**
 * 阅读菜单的章节进度对话框：底部一条进度滑块（0..10000，即百分比的百分之一）和上一章、下一章；
 * 拖动时在阅读页中央显示目标章节名与百分比
 */
public class ChapterSeekDialog extends Dialog {

    /**
     * 滑块与按钮事件
     */
    public interface OnSeekListener {
        /** 开始拖动 */
        void onSeekTo(SeekBar seekBar);

        /** 松手 */
        void onSeekEnd(SeekBar seekBar);

        /**
         * Fires on every progress change, including setProgress calls from code, where fromUser is
         * false.
         */
        void onSeekChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onNextChapter();

        void onPreviousChapter();
    }

    private final Activity mActivity;
    private final SeekBar mSeekBar;
    private OnSeekListener mListener;
    private PopupWindow mPreview;
    private TextView mPreviewName;
    private TextView mPreviewPercent;

    public ChapterSeekDialog(Activity activity) {
        super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        mActivity = activity;
        setContentView(R.layout.reader_chapter_seek_dialog);
        // An outside touch dismisses through the overridden dismiss, so the preview is hidden too.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            // The transparent background, BOTTOM gravity and MATCH_PARENT width make the content a
            // full-width bar at the screen bottom; clearing FLAG_DIM_BEHIND keeps the reading page
            // at full brightness.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        mSeekBar = (SeekBar) findViewById(R.id.reader_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mListener != null) {
                    mListener.onSeekChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onSeekTo(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onSeekEnd(seekBar);
                }
            }
        });
        findViewById(R.id.reader_seek_previous).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPreviousChapter();
            }
        });
        findViewById(R.id.reader_seek_next).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onNextChapter();
            }
        });
    }

    public void setSeekListener(OnSeekListener listener) {
        mListener = listener;
    }

    /**
     * 目录为空时禁用滑块
     */
    public void setProgressEnabled(boolean enabled) {
        mSeekBar.setEnabled(enabled);
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    /**
     * 在 anchor 中央显示预览
     */
    public void showPreview(View anchor, String percent, String chapterName) {
        if (mPreview == null) {
            View content = View.inflate(mActivity, R.layout.reader_seek_preview, null);
            mPreviewName = (TextView) content.findViewById(R.id.reader_seek_preview_name);
            mPreviewPercent = (TextView) content.findViewById(R.id.reader_seek_preview_percent);
            // Not focusable and not touchable, so while the popup is up during a drag it does not
            // take touches away from the seek bar.
            mPreview = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            mPreview.setTouchable(false);
        }
        updatePreview(percent, chapterName);
        // The popup is shown only once; later calls while it is showing just refresh the text. A
        // detached anchor has no window token to attach the popup to, so nothing is shown then.
        if (!mPreview.isShowing() && anchor != null && anchor.getWindowToken() != null) {
            mPreview.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
    }

    public void updatePreview(String percent, String chapterName) {
        // Before the first showPreview the text views do not exist, so updates are ignored.
        if (mPreview == null) {
            return;
        }
        mPreviewPercent.setText(percent);
        mPreviewName.setText(chapterName);
    }

    public void hidePreview() {
        if (mPreview != null && mPreview.isShowing()) {
            mPreview.dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The popup lives in its own window, so it must be dismissed here or it would stay on
        // screen after the dialog closes.
        hidePreview();
        super.dismiss();
    }
}
