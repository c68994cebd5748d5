/*
 * Keeps an ordered list of tags with no duplicates and binds each one to an inflated TagView,
 * setting its text and type. Duplicates are judged by Tag's equals and hashCode. Each change calls
 * notifyDataSetChanged, so every visible row is rebound and its click handler receives a fresh
 * position. Clicks are reported to one listener with the position and the tag.
 */
package com.tallatix.android.ui.widget.taglist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.ui.widget.taglist.model.Tag;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mListener;
    private LinkedList<Tag> mTags = new LinkedList<>();

    TagAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addTag(Tag tag) {
        if (!mTags.contains(tag)) {
            // New tags go to the front; a tag already present is ignored and triggers no
            // notification.
            mTags.add(0, tag);
            notifyDataSetChanged();
        }
    }

    public void setTags(List<Tag> tags) {
        // The list must not be null; duplicates keep their first position, so [a, b, a, c] becomes
        // [a, b, c].
        LinkedList<Tag> filterTags = deduplicate(tags);
        mTags.clear();
        mTags.addAll(filterTags);
        notifyDataSetChanged();
    }

    public void clear() {
        mTags.clear();
        notifyDataSetChanged();
    }

    private LinkedList<Tag> deduplicate(List<Tag> list) {
        // LinkedHashSet drops repeats while keeping insertion order; list.size() only sizes its
        // initial capacity.
        LinkedHashSet<Tag> set = new LinkedHashSet<>(list.size());
        set.addAll(list);
        return new LinkedList<>(set);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout root must be a TagView, because TagViewHolder casts the inflated view to that
        // type.
        View view = mInflater.inflate(R.layout.item_search_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Tag tag = mTags.get(position);
        TagViewHolder viewHolder = (TagViewHolder) holder;
        // The click handler captures this position when the row is bound, and it is only correct
        // because every change rebinds all rows.
        viewHolder.bind(position, mListener);
        bindTag(viewHolder, tag);
    }

    private void bindTag(TagViewHolder viewHolder, Tag tag) {
        viewHolder.mTagView.setTagText(tag.getSplitName());
        viewHolder.mTagView.setTagType(tag.getType());
    }

    @Override
    public int getItemCount() {
        return mTags.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {

        private TagView mTagView;
        private View mItemView;
        private int mPosition;

        TagViewHolder(View view) {
            super(view);
            mItemView = view;
            // Throws ClassCastException if the layout root is not a TagView.
            mTagView = (TagView) view;
        }

        public void bind(int position, OnItemClickListener listener) {
            mPosition = position;
            mItemView.setOnClickListener(v -> dispatchClick(listener, position, v));
        }

        private void dispatchClick(OnItemClickListener listener, int position, View v) {
            // A listener must be set before any tag is clicked, as it is called without a null
            // check; the tag is looked up again by the captured position.
            listener.onItemClick(position, mTags.get(position));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Tag tag);
    }

}
