/*
 * Lets the reader choose a reading font. A list header offers the system font, and a
 * FontListAdapter lists fonts fetched by SettingFontPresenter, with the list kept in FontManager,
 * which holds this activity only through a weak reference. The starting selection comes from the
 * stored font index, where -1 means the system font. The listener callbacks useFont and
 * updateFontSelection store a choice and move the highlight. loadFontList asks the presenter when
 * online and otherwise falls back to cached rows or the status view. On pause, if the screen was
 * opened from the reader and the index changed, the reader reapplies its settings and redraws.
 */
package com.tallatix.android.ui.view.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.toutouyuedu.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.FileDownloader;
import com.tallatix.android.common.font.FontManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.common.util.CacheKeyUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.json.SettingFontListBean;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.booklist.contract.BookListView;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.setting.adapter.FontListAdapter;
import com.tallatix.android.ui.view.setting.font.SettingFontPresenter;
import com.tallatix.android.ui.widget.ProgressButton;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.ptr.TDRefreshLayout;
import com.tallatix.android.ui.widget.ptr.api.RefreshEvent;
import com.tallatix.android.ui.widget.ptr.listener.RefreshLayoutListener;

import java.lang.ref.WeakReference;

public class BookSettingFontActivity extends BaseActivity
        implements View.OnClickListener, BookListView, FontListAdapter.OnFontActionListener, TDStatusView.OnStatusClickListener,
        RefreshLayoutListener {
    private View headerView;
    private View maskView;
    private ProgressButton actionButton;
    private TDStatusView statusView;
    private FontListAdapter fontAdapter;
    private ListView fontListView;
    private SettingFontPresenter fontPresenter;
    private ConfirmDialog refreshDialog;
    private TDRefreshLayout refreshLayout;
    private BookActivity bookActivity;
    /**
     * Index read at creation; onPause compares it with fontIndex to decide whether the reader must
     * redraw.
     */
    private int originalFontIndex;
    /**
     * -1 stands for the system font, both when read in initData and when set by
     * updateFontSelection.
     */
    private int fontIndex = -1;
    private boolean isDayModel;
    /**
     * When true, bookActivity is not read for night mode, and onPause skips redrawing the reader.
     */
    private boolean isFromMyBookActivity;
    private boolean isDefaultFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_setting_font);
        // FileDownloader is set up with this context, and FontManager gets only a weak reference
        // to this activity, which detach in onDestroy releases again.
        FileDownloader.setup(this);
        FontManager.getInstance().attach(new WeakReference<BookSettingFontActivity>(this));
        // initData must run first, because initViews reads fontIndex and isDefaultFont, which it
        // sets.
        initData();
        initViews();
    }

    private void initData() {
        bookActivity = BookActivity.getInstance();
        isFromMyBookActivity = getIntent().getBooleanExtra("isFromMyBookActivity", false);
        // With the flag set, the day mode comes from the intent; otherwise the live reader's night
        // mode is read, so bookActivity must exist in that case.
        if (isFromMyBookActivity) {
            isDayModel = getIntent().getBooleanExtra("isDayModel", false);
        } else {
            isDayModel = !bookActivity.getBookSettings().isNightMode();
        }
        // isDefaultFont is then true exactly when the parsed index is -1.
        fontIndex = CacheKeyUtils.parseFontIndex(PreferenceUtils.getFontIndex());
        originalFontIndex = fontIndex;
        isDefaultFont = fontIndex == -1;
    }

    private void initViews() {
        maskView = findViewById(R.id.mask);
        statusView = findViewById(R.id.status_view);
        fontListView = findViewById(R.id.font_list_view);
        refreshLayout = findViewById(R.id.pull_to_refresh_layout);
        fontPresenter = new SettingFontPresenter(this);
        fontAdapter = new FontListAdapter(this);
        fontAdapter.setSelectedIndex(fontIndex);
        initHeaderView();
        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set.
        fontListView.setAdapter(fontAdapter);
        refreshLayout.setOnRefreshListener(this);
        statusView.setOnStatusClickListener(this);
        fontAdapter.setOnFontActionListener(this);
        // The status view starts in state 48; loadFontList(false) then fetches without the
        // retry-dialog path.
        statusView.setStatus(48);
        loadFontList(false);
    }

    private void initHeaderView() {
        headerView = View.inflate(this, R.layout.item_setting_font, null);
        ImageView taskImage = headerView.findViewById(R.id.task_image);
        actionButton = headerView.findViewById(R.id.task_action_btn);
        // The first argument carries the same flag as the label: "使用中" when the system font is
        // current, "使用" otherwise.
        actionButton.setStatus(isDefaultFont, isDefaultFont ? "使用中" : "使用");
        // Glide decodes the preview drawable as a bitmap, but the raw SimpleTarget delivers an
        // Object, so it is cast back to Bitmap before it reaches the ImageView.
        com.bumptech.glide.Glide.with(this).asBitmap().load(R.drawable.system_font_version2).into(new SimpleTarget() {
            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                setBitmap((Bitmap) resource, transition);
            }

            public void setBitmap(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                taskImage.setImageBitmap(bitmap);
            }
        });
        fontListView.addHeaderView(headerView);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the button shows loading; otherwise the system font is
                // stored under key "default" and the selection moves to -1.
                if (!actionButton.isLoading()) {
                    useFont("default", getString(R.string.system_font));
                    updateFontSelection(true, -1);
                }
            }
        });
    }

    /**
     * Posted to the UI thread so it can be called from any thread; the adapter is checked again
     * inside the Runnable because onDestroy may null it before the post runs.
     */
    public void refreshFontList() {
        if (fontAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fontAdapter != null) {
                        fontAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Online, the presenter answers later through onLoadSuccess or onLoadError, which end the
     * refresh. Offline, cached rows stay visible (a pull-to-refresh also opens the retry dialog),
     * an empty adapter shows status 32, and the refresh is ended here directly.
     */
    private void loadFontList(boolean fromRefresh) {
        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            fontPresenter.loadFontList(this);
        } else {
            if (fontAdapter.getCount() > 0) {
                statusView.setVisibility(View.GONE);
                if (fromRefresh) {
                    showRefreshDialog();
                }
            } else {
                statusView.setStatus(32);
            }

            refreshLayout.finishRefresh();
        }
    }

    /**
     * The dialog is built once and reused, and its buttons are set again on every show. Retry
     * waits 500 ms after dismiss and does nothing if the activity was destroyed meanwhile, since
     * fontAdapter is then null.
     */
    private void showRefreshDialog() {
        if (refreshDialog == null) {
            refreshDialog = new ConfirmDialog(this);
        }
        refreshDialog.setPositiveButton("刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDialog.dismiss();
                statusView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (fontAdapter != null) {
                            loadFontList(true);
                        }
                    }
                }, 500);
            }
        });
        refreshDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDialog.dismiss();
            }
        });
        refreshDialog.setTitle("提示");
        refreshDialog.setMessage("网络异常，请检查网络后刷新");
        refreshDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The redraw happens only when opened from the reader and the index moved; for example,
        // original 2 and current -1 triggers it, while 2 and 2 does not.
        if (!isFromMyBookActivity) {
            if (originalFontIndex != fontIndex) {
                bookActivity.applyReaderSettings();
                bookActivity.refreshPageView(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // FontManager is detached first, and fontAdapter is then nulled, which the posted
        // Runnables check before touching it.
        FontManager.getInstance().detach();
        fontAdapter.release();
        fontAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is sent after super.onBackPressed has already started finishing the activity.
        EventTracker.trackEvent("reader_menu_type_changetype_return");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onLoadError(Object object) {
        refreshLayout.finishRefresh();
    }

    @Override
    public void onLoadSuccess(Object object) {
        refreshLayout.finishRefresh();
        // Other result types are ignored, though the spinner is still stopped. The list is stored
        // in FontManager rather than in the adapter, so refreshFontList only asks the adapter to
        // redraw.
        if (object instanceof SettingFontListBean) {
            SettingFontListBean bean = (SettingFontListBean) object;
            FontManager.getInstance().setFontList(bean.getFontList());
            refreshFontList();
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFontLoadFailed(int errorCode) {
        refreshLayout.finishRefresh();
        // A failure keeps any cached rows on screen and shows status 32 only when there is nothing
        // to show.
        if (fontAdapter != null && fontAdapter.getCount() > 0) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setStatus(32);
        }
    }

    @Override
    public void onStatusClick(int actionType, boolean isButtonClick) {
        // Only status 32 acts: it retries when online and shows a toast otherwise.
        if (actionType == 32) {
            if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                loadFontList(false);
            } else {
                CommonUtils.showToast("网络异常，请检查网络！", false);
            }
        }
    }

    @Override
    public void useFont(String key, String path) {
        // Stores the key and path only; the highlight is moved separately through
        // updateFontSelection, as the header button does.
        PreferenceUtils.setFontName(key);
        PreferenceUtils.setFontPath(path);
        CommonUtils.showToast("字体切换成功", false);
        EventTracker.trackEvent("reader_menu_type_changetype_use");
    }

    @Override
    public void updateFontSelection(boolean isDefaultFont, int actionTag) {
        // actionTag is the row index to highlight and is ignored for the system font. Choosing a
        // list font sets the header button to full progress with label "使用", so it no longer reads
        // as selected.
        if (isDefaultFont) {
            fontAdapter.setSelectedIndex(fontIndex = -1);
            actionButton.setStatus(true, "使用中");
        } else {
            fontAdapter.setSelectedIndex(fontIndex = actionTag);
            actionButton.setProgress(100);
            actionButton.setStatus(false, "使用");
        }

        refreshFontList();
    }

    @Override
    public void onRefresh(@NonNull RefreshEvent event) {
        // true lets an offline refresh with cached rows open the retry dialog.
        loadFontList(true);
    }
}
