/*
 * A RecyclerView that shows tags through a TagAdapter and a TagLayoutManager, both created in
 * initView. Its height is capped at mMaxLines rows of ITEM_HEIGHT plus vertical padding, and
 * setMaxLines also passes the limit to the layout manager. Tag changes go to the adapter, whose
 * full data-set notifications reach TagDataObserver, which reports the new item count to an
 * optional listener.
 */
package com.tallatix.android.ui.widget.taglist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.google.android.flexbox.FlexboxItemDecoration;
import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.List;

public class TDTagView extends RecyclerView {

    public static final int DEFAULT_MAX_LINES = 3;
    /**
     * 44 dp converted to pixels once, when the class is initialised; the height cap in onMeasure
     * uses it as the height of one row.
     */
    public static final int ITEM_HEIGHT = DensityUtil.dp2px(44.0F);

    private Context mContext;
    private TagAdapter mAdapter;
    private TagLayoutManager mLayoutManager;
    private OnItemCountListener mItemCountListener;

    private int mMaxLines = DEFAULT_MAX_LINES;
    private TagDataObserver mDataObserver = new TagDataObserver();

    public TDTagView(@NonNull Context context) {
        this(context, null);
    }

    public TDTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        mAdapter = new TagAdapter(mContext);
        mLayoutManager = new TagLayoutManager(mContext);
        // Flex settings are passed as raw int values of the flexbox constants and must be set
        // before the manager is attached below.
        mLayoutManager.setFlexWrap(1);
        mLayoutManager.setFlexDirection(0);
        mLayoutManager.setAlignItems(0);
        mLayoutManager.setJustifyContent(0);

        FlexboxItemDecoration itemDecoration = new FlexboxItemDecoration(mContext);
        itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.book_order_vip));

        setLayoutManager(mLayoutManager);

        setAdapter(mAdapter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Ignores the parent's height spec and allows at most mMaxLines rows: with 3 lines,
        // ITEM_HEIGHT of 132 px and padding of 10 px top and bottom, the cap is 3*132+20 = 416 px,
        // and fewer rows measure shorter.
        int size = mMaxLines * ITEM_HEIGHT + getPaddingTop() + getPaddingBottom();
        int mode = MeasureSpec.AT_MOST;
        int newHeightSpec = MeasureSpec.makeMeasureSpec(size, mode);
        super.onMeasure(widthSpec, newHeightSpec);
    }

    public void addTag(Tag tag) {
        mAdapter.addTag(tag);
    }

    public void setTags(List<Tag> tags) {
        mAdapter.setTags(tags);
    }

    public void clear() {
        mAdapter.clear();
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        // The layout manager uses this count to decide which lines' items may stretch, and
        // requestLayout then re-runs onMeasure with the new height cap.
        mLayoutManager.setMaxCount(maxLines);
        requestLayout();
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    public void setOnTagClickListener(TagAdapter.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    public void setOnItemCountListener(@NonNull OnItemCountListener listener) {
        mItemCountListener = listener;
        // Registering also attaches the observer, so a second call without unregisterDataObserver
        // in between registers the same observer again, which RecyclerView's observable rejects
        // with an exception.
        mAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public void unregisterDataObserver() {
        mAdapter.unregisterAdapterDataObserver(mDataObserver);
    }

    public class TagDataObserver extends AdapterDataObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            if (mItemCountListener != null) {
                int count = mAdapter.getItemCount();
                mItemCountListener.onChanged(count);
            }
        }
    }

    public interface OnItemCountListener {
        void onChanged(int count);
    }

}
