/*
 * Edits the reading channel and the liked categories. Picking a channel rebuilds a tag for each of
 * its categories from ReadingPreferenceManager. Tapping a tag toggles the selected flag on the
 * shared CategoryItem. Saving stores the channel, and stores the categories only when at least one
 * is ticked. It then posts string events that ask other screens to upload the preference and to
 * refresh the store, category and ranking pages.
 */
package com.tallatix.android.ui.view.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.google.android.flexbox.FlexboxLayout;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.user.model.CategoryItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读偏好设置：选男生(0)/女生(3)/出版(5)，再选喜欢的分类（基因）。
 * 保存后写入本地偏好，由主页上传（event_register_success_upload_readingprefandage），并刷新书城、分类、排行
 */
@Route(path = "/activity/read_like")
public class ReadLikeActivity extends BaseActivity {

    private static final int READ_LIKE_MALE = 0;
    private static final int READ_LIKE_FEMALE = 3;
    private static final int READ_LIKE_PUBLISH = 5;

    private TextView mMaleView;
    private TextView mFemaleView;
    private TextView mPublishView;
    private FlexboxLayout mGeneLayout;

    private int mReadLike;
    /**
     * Holds the same CategoryItem objects as the tags currently shown, so toggles made on tags are
     * what save reads.
     */
    private final List<CategoryItem> mCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_like);
        mMaleView = findViewById(R.id.read_like_male);
        mFemaleView = findViewById(R.id.read_like_female);
        mPublishView = findViewById(R.id.read_like_publish);
        mGeneLayout = findViewById(R.id.read_like_gene_layout);
        mMaleView.setOnClickListener(this);
        mFemaleView.setOnClickListener(this);
        mPublishView.setOnClickListener(this);
        findViewById(R.id.read_like_save).setOnClickListener(this);

        mReadLike = ReadingPreferenceManager.getInstance().getReadLike();
        // The first display keeps the saved categories ticked. A later channel switch passes false
        // and starts with nothing ticked.
        selectReadLike(mReadLike, true);
    }

    /**
     * 切换频道并列出该频道的分类；keepSaved 时勾上已保存的分类
     */
    private void selectReadLike(int readLike, boolean keepSaved) {
        mReadLike = readLike;
        mMaleView.setSelected(readLike == READ_LIKE_MALE);
        mFemaleView.setSelected(readLike == READ_LIKE_FEMALE);
        mPublishView.setSelected(readLike == READ_LIKE_PUBLISH);

        ReadingPreferenceManager manager = ReadingPreferenceManager.getInstance();
        List<CategoryItem> categories;
        switch (readLike) {
            case READ_LIKE_FEMALE:
                categories = manager.getFemaleCategories();
                break;
            case READ_LIKE_PUBLISH:
                categories = manager.getGeneralCategories();
                break;
            case READ_LIKE_MALE:
            default:
                categories = manager.getMaleCategories();
                break;
        }
        // Saved ids are strings, so each numeric id is compared as text; for example, id 12
        // matches "12".
        List<String> savedIds = keepSaved ? manager.getSavedGeneIds() : null;
        mCategories.clear();
        mGeneLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final CategoryItem category : categories) {
            // Every category's flag is reset here, which discards ticks left on these objects from
            // an earlier visit to the channel.
            category.selected = savedIds != null && savedIds.contains(String.valueOf(category.id));
            final TextView tag = (TextView) inflater.inflate(R.layout.item_read_like_gene, mGeneLayout, false);
            tag.setText(category.name);
            tag.setSelected(category.selected);
            // The toggle changes the model and the tag together, so both stay in step.
            tag.setOnClickListener(v -> {
                category.selected = !category.selected;
                tag.setSelected(category.selected);
            });
            mCategories.add(category);
            mGeneLayout.addView(tag);
        }
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.read_like_male:
                // Tapping the current channel is ignored, so ticks made in it are not wiped by a
                // rebuild.
                if (mReadLike != READ_LIKE_MALE) {
                    selectReadLike(READ_LIKE_MALE, false);
                }
                break;
            case R.id.read_like_female:
                if (mReadLike != READ_LIKE_FEMALE) {
                    selectReadLike(READ_LIKE_FEMALE, false);
                }
                break;
            case R.id.read_like_publish:
                if (mReadLike != READ_LIKE_PUBLISH) {
                    selectReadLike(READ_LIKE_PUBLISH, false);
                }
                break;
            case R.id.read_like_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 没有勾选分类时只保存频道，保留原来的分类
     */
    private void save() {
        ReadingPreferenceManager manager = ReadingPreferenceManager.getInstance();
        // The channel is always saved, even when no category is ticked.
        manager.saveReadLike(mReadLike);
        boolean anySelected = false;
        for (CategoryItem category : mCategories) {
            if (category.selected) {
                anySelected = true;
                break;
            }
        }
        // Only with at least one tick is the whole list saved, unticked items included. With no
        // ticks, the previously saved categories stay as they were.
        if (anySelected) {
            manager.saveGene(mCategories);
        }
        EventTracker.onEvent("setting_readLike_save");
        // The events are posted after both saves, so listeners that read the preference see the
        // new values.
        EventBus.getDefault().post("event_register_success_upload_readingprefandage");
        EventBus.getDefault().post("event_update_bookstore");
        EventBus.getDefault().post("event_refresh_category");
        EventBus.getDefault().post("event_refresh_ranking");
        finish();
    }
}
