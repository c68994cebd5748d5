/*
 * Shows search suggestions as a RecyclerView list of tags, each with a type badge and its name
 * with the keyword highlighted. setTags replaces the backing list and redraws. Binding fills a
 * single layout from the tag at that position. Clicks hand the index and the tag to the registered
 * TagAdapter.OnItemClickListener. keyword and the listener are read at bind time, so both should
 * be set before tags are loaded.
 */
package com.tallatix.android.ui.view.search.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.ui.widget.taglist.TagAdapter;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.LinkedList;
import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list; the positions given to bind and to clicks index into it directly.
     */
    private LinkedList<Tag> tags = new LinkedList<>();
    private TagAdapter.OnItemClickListener tagListener;
    /**
     * Text to color in each tag name; null or empty turns highlighting off, and setting it does
     * not redraw rows.
     */
    private String keyword;

    public SearchTagAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Null or empty input leaves the list empty.
     */
    public void setTags(List<Tag> tags) {
        this.tags.clear();
        if (tags != null && !tags.isEmpty()) {
            this.tags.addAll(tags);
        }
        notifyDataSetChanged();
    }

    public void clearTags() {
        this.tags.clear();
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout; bindTag changes the icon and the type badge.
        return new TagViewHolder(inflater.inflate(R.layout.item_search_tip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Tag tag = tags.get(position);
        TagViewHolder tagViewHolder = (TagViewHolder) holder;
        tagViewHolder.bindClickListener(position, tagListener);
        bindTag(tagViewHolder, tag);
    }

    /**
     * Tag type 1 gets the author icon and badge. Types 5 and 2 share the tip icon, each with its
     * own badge color and label. Any other type hides the badge. A new drawable with 5dp rounded
     * corners is made on each bind, so rows never share one background.
     */
    private void bindTag(TagViewHolder tagViewHolder, Tag tag) {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setCornerRadius(CommonUtils.dpToPx(5.0F));
        if (tag.getType() == 1) {
            tagViewHolder.iconView.setImageResource(R.drawable.icon_search_author);
            tagViewHolder.typeView.setText("作者");
            tagViewHolder.typeView.setVisibility(View.VISIBLE);
            gradient.setColor(0xFFFEA738);
            tagViewHolder.typeView.setBackground(gradient);

        } else if (tag.getType() == 5) {
            tagViewHolder.iconView.setImageResource(R.drawable.icon_search_tip);
            gradient.setColor(0xFFFF6160);
            tagViewHolder.typeView.setBackground(gradient);
            tagViewHolder.typeView.setText("分类");
            tagViewHolder.typeView.setVisibility(View.VISIBLE);

        } else if (tag.getType() == 2){
            tagViewHolder.iconView.setImageResource(R.drawable.icon_search_tip);
            gradient.setColor(0xFF99C938);
            tagViewHolder.typeView.setBackgroundDrawable(gradient);
            tagViewHolder.typeView.setText("标签");
            tagViewHolder.typeView.setVisibility(View.VISIBLE);

        } else {
            tagViewHolder.iconView.setImageResource(R.drawable.icon_tip_search);
            tagViewHolder.typeView.setVisibility(View.GONE);
        }

        // Highlights the same way as SearchResultAdapter.highlightKeyword: the search restarts one
        // past each match, so "aa" in "aaa" colors from index 0 and from index 1.
        String text = tag.getName();
        SpannableString result = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            int contentIndex = 0;
            while ((contentIndex = text.indexOf(keyword, contentIndex)) != -1) {
                result.setSpan(new ForegroundColorSpan(0xFF007AFF),contentIndex,contentIndex+keyword.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentIndex++;
            }
        }
        tagViewHolder.textView.setText(result);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView textView;
        private TextView typeView;
        private int position;

        public TagViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.iconView = itemView.findViewById(R.id.icon_type);
            this.textView = itemView.findViewById(R.id.text_tip);
            this.typeView = itemView.findViewById(R.id.text_type);
        }

        /**
         * Captures the listener passed in at bind time, so setTagListener must be called before
         * rows bind for clicks to reach it.
         */
        public void bindClickListener(int index, TagAdapter.OnItemClickListener listener){
            this.position = index;
            itemView.setOnClickListener((view) -> {
                onTagClick(listener,index,view);
            });
        }

        /**
         * The tag is read from tags at click time, using the index from the last bind.
         */
        private void onTagClick(TagAdapter.OnItemClickListener listener, int index, View v){
            listener.onItemClick(index, tags.get(index));
        }
    }

    public void setTagListener(TagAdapter.OnItemClickListener listener){
        this.tagListener = listener;
    }

    public interface OnTagClickListener{
        void onTagClick(int index, Tag tag);
    }
}
