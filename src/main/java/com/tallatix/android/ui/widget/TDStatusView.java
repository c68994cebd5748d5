/*
 * Shows one page state inside a frame: either the loading layout, or the message layout with an
 * image, text and an optional retry button. setStatus stores the code that click dispatch later
 * reports, then showStatus maps that code to visibility. The success state hides the whole frame
 * and leaves its inner layouts as they were. Because of that, each later loading or message state
 * sets both inner layouts again.
 */
package com.tallatix.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;

/**
 * 页面状态视图：加载中、加载失败（可点击重试）、空数据、书籍下架；成功时隐藏。
 * 点击重试按钮或点击视图本身都会回调 {@link OnStatusClickListener}，带上当前状态。
 */
public class TDStatusView extends FrameLayout {

    /**
     * 加载成功，视图隐藏
     */
    private static final int STATUS_SUCCESS = 8;
    /**
     * 加载失败，可重试
     */
    private static final int STATUS_ERROR = 32;
    private static final int STATUS_LOADING = 48;
    private static final int STATUS_EMPTY = 64;
    /**
     * 书籍已下架
     */
    private static final int STATUS_OFFLINE = 80;

    private View loadingLayout;
    private View messageLayout;
    private ImageView messageImage;
    private TextView messageText;
    private TextView retryButton;

    /**
     * Matches the visibility set in the constructor, so clicks that come before any setStatus call
     * report 48.
     */
    private int status = STATUS_LOADING;
    private OnStatusClickListener statusClickListener;

    public TDStatusView(Context context) {
        this(context, null);
    }

    public TDStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is attached to this frame, so its children become children of this view. The
        // ids looked up below must exist in view_td_status.
        LayoutInflater.from(context).inflate(R.layout.view_td_status, this, true);
        loadingLayout = findViewById(R.id.td_status_loading_layout);
        messageLayout = findViewById(R.id.td_status_message_layout);
        messageImage = findViewById(R.id.td_status_image);
        messageText = findViewById(R.id.td_status_text);
        retryButton = findViewById(R.id.td_status_button);
        // A background is supplied only when none came from XML, so setBackgroundAlpha normally
        // has a drawable to fade.
        if (getBackground() == null) {
            setBackgroundResource(R.color.td_status_background);
        }
        retryButton.setOnClickListener(v -> dispatchClick(true));
        // Setting a click listener also makes the frame clickable, so taps on the status area are
        // consumed by this view.
        setOnClickListener(v -> dispatchClick(false));
        // 初始为加载中，是否显示由布局决定
        loadingLayout.setVisibility(VISIBLE);
        messageLayout.setVisibility(GONE);
    }

    /**
     * The status sent is the last value passed to setStatus, even one the switch does not
     * recognise. Clicks are dropped when no listener is set.
     */
    private void dispatchClick(boolean isButton) {
        if (statusClickListener != null) {
            statusClickListener.onStatusClick(status, isButton);
        }
    }

    /**
     * 切换状态：8 隐藏，32 失败，48 加载中，64 空数据，80 书籍下架；其他值只记录不改变显示
     */
    public void setStatus(int status) {
        this.status = status;
        showStatus(status);
    }

    private void showStatus(int status) {
        switch (status) {
            case STATUS_SUCCESS:
                // Only the frame is hidden here. Showing it again happens in the loading branch or
                // in showMessage.
                setVisibility(GONE);
                break;
            case STATUS_LOADING:
                setVisibility(VISIBLE);
                loadingLayout.setVisibility(VISIBLE);
                messageLayout.setVisibility(GONE);
                break;
            case STATUS_ERROR:
                // Only the error state shows the retry button. The offline state reuses the empty
                // image with a different text.
                showMessage(R.drawable.td_status_error, R.string.td_status_error, true);
                break;
            case STATUS_EMPTY:
                showMessage(R.drawable.td_status_empty, R.string.td_status_empty, false);
                break;
            case STATUS_OFFLINE:
                showMessage(R.drawable.td_status_empty, R.string.td_status_offline, false);
                break;
            default:
                break;
        }
    }

    private void showMessage(int imageRes, int textRes, boolean showButton) {
        // Makes the frame visible again after a success state hid it.
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        messageLayout.setVisibility(VISIBLE);
        messageImage.setImageResource(imageRes);
        messageText.setText(textRes);
        retryButton.setVisibility(showButton ? VISIBLE : GONE);
    }

    /**
     * 背景透明度，0（全透明）~ 255（不透明）
     */
    public void setBackgroundAlpha(int alpha) {
        Drawable background = getBackground();
        if (background != null) {
            // mutate() keeps the alpha change from reaching other drawables that share state
            // loaded from the same resource. The clamp maps 300 to 255 and -5 to 0. With no
            // background nothing happens.
            background.mutate().setAlpha(Math.max(0, Math.min(255, alpha)));
            invalidate();
        }
    }

    public void setOnStatusClickListener(OnStatusClickListener listener) {
        this.statusClickListener = listener;
    }

    public interface OnStatusClickListener {
        /**
         * @param status   点击时的状态，32 为失败（调用方据此重试）
         * @param isButton 点击的是重试按钮（否则是视图本身）
         */
        void onStatusClick(int status, boolean isButton);
    }
}
