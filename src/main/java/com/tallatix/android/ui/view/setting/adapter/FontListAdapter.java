/*
 * Backs the font list on the reading settings page with FontManager's font list. Each row's button
 * state comes from three things: the per-font download progress map, whether the font's file
 * exists on disk, and the selected font id. A single shared FileDownloadListener updates the
 * progress map and triggers a redraw on every download event. Clicks on a button either start a
 * download or hand the chosen font to the OnFontActionListener. release must be called when the
 * page closes; after that, late download callbacks still update state but no longer touch the UI.
 */
package com.tallatix.android.ui.view.setting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tallatix.android.common.database.ormlite.cache.SettingFontDao;
import com.tallatix.android.common.database.ormlite.table.SettingFontModel;
import com.tallatix.android.common.font.FontManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.ui.widget.ProgressButton;

import java.io.File;
import java.util.List;

/**
 * 可下载的阅读字体列表（数据来自 FontManager）。
 * 未下载的免费字体点按钮下载，下载中显示进度；已下载的点“使用”切换，选中的显示“使用中”。
 * 付费字体不提供下载
 */
public class FontListAdapter extends BaseAdapter {

    /**
     * 字体操作回调，由字体设置页实现
     */
    public interface OnFontActionListener {

        /**
         * 选用字体：key 为字体键（"default" 或 哈希名#id），path 为字体文件路径（系统字体为名称）
         */
        void useFont(String key, String path);

        /**
         * 更新选中项：isDefaultFont 为 true 时选中系统字体，否则选中 id 为 actionTag 的字体
         */
        void updateFontSelection(boolean isDefaultFont, int actionTag);
    }

    private final Context mContext;
    private OnFontActionListener mListener;
    /**
     * 选中的字体 id，-1 为系统字体
     */
    private int mSelectedIndex = -1;
    /**
     * 下载中的字体 id 到进度（0~100）
     */
    private final SparseIntArray mProgress = new SparseIntArray();
    /**
     * Once set by release, download callbacks still update the progress map and font paths but no
     * longer redraw or show toasts.
     */
    private boolean mReleased;

    /**
     * One listener instance is shared by every download started here, so release can pause them
     * all by passing this listener. Each task's tag holds its SettingFontModel.
     */
    private final FileDownloadListener mDownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            updateProgress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            updateProgress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            SettingFontModel font = (SettingFontModel) task.getTag();
            // Removing the progress entry makes getView fall back to the file check, so the row
            // becomes "使用".
            mProgress.delete(font.getFontId());
            font.setPath(task.getTargetFilePath());
            if (!mReleased) {
                CommonUtils.showToast("“" + font.getName() + "”下载完成", false);
                notifyDataSetChanged();
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            SettingFontModel font = (SettingFontModel) task.getTag();
            // With the entry removed and the file not yet complete at its path, isDownloaded fails
            // and a free font shows "下载" again, so the user can restart it.
            mProgress.delete(font.getFontId());
            if (!mReleased) {
                notifyDataSetChanged();
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            SettingFontModel font = (SettingFontModel) task.getTag();
            mProgress.delete(font.getFontId());
            if (!mReleased) {
                CommonUtils.showToast("字体下载失败，请重试", false);
                notifyDataSetChanged();
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    public FontListAdapter(Context context) {
        mContext = context;
    }

    public void setOnFontActionListener(OnFontActionListener listener) {
        mListener = listener;
    }

    /**
     * Pass a font id, or -1 for the system font; the list is redrawn so the "使用中" label moves to
     * the new font.
     */
    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * 页面关闭时调用：暂停本列表发起的下载，不再回调
     */
    public void release() {
        mReleased = true;
        mListener = null;
        FileDownloader.getImpl().pause(mDownloadListener);
    }

    /**
     * The list is read from FontManager on every call, so count, items and ids always match its
     * current contents.
     */
    private List<SettingFontModel> fonts() {
        return FontManager.getInstance().getFontList();
    }

    @Override
    public int getCount() {
        return fonts().size();
    }

    @Override
    public SettingFontModel getItem(int position) {
        return fonts().get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getFontId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_setting_font, parent, false);
        }
        final SettingFontModel font = getItem(position);
        ImageView image = convertView.findViewById(R.id.task_image);
        final ProgressButton button = convertView.findViewById(R.id.task_action_btn);
        Glide.with(mContext).load(font.getImage()).into(image);
        image.setContentDescription(font.getName());

        // A value of -1 means the font is not downloading. Any stored value, including 0, puts the
        // row in progress mode.
        int progress = mProgress.get(font.getFontId(), -1);
        if (progress >= 0) {
            // Shown progress is clamped to 1 to 99. For example, a fresh download stored as 0
            // shows 1, and a reported 100 shows 99 until completed resets the row.
            button.setProgress(Math.max(1, Math.min(99, progress)));
        } else if (isDownloaded(font)) {
            boolean inUse = font.getFontId() == mSelectedIndex;
            button.setStatus(inUse, inUse ? "使用中" : "使用");
        } else if (font.isFree()) {
            button.setStatus(false, "下载");
        } else {
            button.setStatus(false, "付费");
        }
        button.setOnClickListener(v -> onActionClick(font, button));
        return convertView;
    }

    private static boolean isDownloaded(SettingFontModel font) {
        // A stored path is not enough, because startDownload sets the path before the file exists.
        // The font counts as downloaded only when a regular file is actually present at that path.
        return !TextUtils.isEmpty(font.getPath()) && new File(font.getPath()).isFile();
    }

    private void onActionClick(SettingFontModel font, ProgressButton button) {
        // Clicks are ignored while the button is loading or the font is downloading, which
        // prevents starting the same download twice.
        if (button.isLoading() || mProgress.get(font.getFontId(), -1) >= 0) {
            return;
        }
        if (isDownloaded(font)) {
            // Tapping the font already in use does nothing. Tapping another downloaded font sends
            // its key and path, then asks the page to move the selection to this font's id.
            if (font.getFontId() == mSelectedIndex) {
                return;
            }
            if (mListener != null) {
                mListener.useFont(font.getHashFontName(), font.getPath());
                mListener.updateFontSelection(false, font.getFontId());
            }
        } else if (font.isFree()) {
            startDownload(font);
        } else {
            CommonUtils.showToast("该字体为付费字体，暂不能下载", false);
        }
    }

    /**
     * 下载到字体目录，文件名为字体 id；先记下下载任务，下载完成后文件才出现在目标路径
     */
    private void startDownload(SettingFontModel font) {
        // Without a network connection, or without a URL, nothing is saved and no progress entry
        // is created.
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            CommonUtils.showToast("网络异常，请检查网络！", false);
            return;
        }
        String url = font.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The target file is the font id plus ".ttf" inside the font directory; for example, id 12
        // gives 12.ttf.
        font.setPath(StoragePaths.getFontDir() + font.getFontId() + ".ttf");
        // The font record is saved with its new path before the download starts.
        new SettingFontDao().saveWithDownloadTask(font);
        // Seeding 0 switches the row to its progress display at once, before the first callback
        // arrives.
        mProgress.put(font.getFontId(), 0);
        notifyDataSetChanged();
        FileDownloader.getImpl().create(url)
                .setPath(font.getPath())
                .setTag(font)
                .setListener(mDownloadListener)
                .start();
    }

    private void updateProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        SettingFontModel font = (SettingFontModel) task.getTag();
        // Percentage is computed in long arithmetic so that large byte counts do not overflow int.
        // For example, 512000 of 1024000 bytes gives 50. When the total size is unknown (0 or
        // less), progress is 0.
        int progress = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
        mProgress.put(font.getFontId(), progress);
        if (!mReleased) {
            notifyDataSetChanged();
        }
    }
}
