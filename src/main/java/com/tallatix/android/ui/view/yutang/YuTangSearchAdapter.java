/*
 * Shows search results as list rows, each with a title and, when there is any, its content, and
 * colors every case-insensitive match of the current keyword. setKeyword only stores the trimmed
 * term. getView passes each text through highlight as rows are bound, so the caller must refresh
 * the list after changing the keyword. Each row keeps its TextViews in a ViewHolder stored in the
 * view's tag.
 */
package com.tallatix.android.ui.view.yutang;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;
import com.tallatix.android.model.json.result.YuTangSearchResult;

import java.util.List;
import java.util.Locale;

/**
 * 社区搜索结果：标题与摘要，搜索词高亮（不区分大小写）
 */
public class YuTangSearchAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<YuTangSearchResult.SearchResult> mResults;
    /**
     * Kept trimmed and never null; the empty string turns highlighting off.
     */
    private String mKeyword = "";

    public YuTangSearchAdapter(Context context, List<YuTangSearchResult.SearchResult> results) {
        mContext = context;
        mResults = results;
    }

    /**
     * 只记下高亮的词，调用方随后 notifyDataSetChanged
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword == null ? "" : keyword.trim();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return mResults == null ? 0 : mResults.size();
    }

    @Override
    public YuTangSearchResult.SearchResult getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its two TextViews; a recycled row reuses the
        // holder saved in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yutang_search, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.yutang_search_item_title);
            holder.content = convertView.findViewById(R.id.yutang_search_item_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YuTangSearchResult.SearchResult result = getItem(position);
        holder.title.setText(highlight(result.getTitle()));
        // Visibility is set on both branches because a recycled row may still be GONE from an
        // earlier result.
        if (TextUtils.isEmpty(result.getContent())) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(highlight(result.getContent()));
        }
        return convertView;
    }

    private CharSequence highlight(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(mKeyword)) {
            // Null becomes the empty string so setText never gets null; with no keyword the plain
            // string comes back unchanged.
            return text == null ? "" : text;
        }
        SpannableString spannable = new SpannableString(text);
        // Both sides are lowercased with Locale.ROOT so case is ignored the same way on every
        // device language. For example, keyword "ab" in "xAByaB" matches at 1..3 and at 4..6.
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKeyword = mKeyword.toLowerCase(Locale.ROOT);
        int color = ContextCompat.getColor(mContext, R.color.yutang_search_highlight);
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0) {
            int end = start + lowerKeyword.length();
            // Lowercasing can change a string's length, so an offset found in lowerText is used
            // only while it still fits inside the original text.
            if (end > text.length()) {
                break;
            }
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at end, so matches never overlap: "aa" in "aaa" is colored once,
            // at 0..2.
            start = lowerText.indexOf(lowerKeyword, end);
        }
        return spannable;
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
    }
}
