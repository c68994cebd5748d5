/*
 * Shows book search results in a RecyclerView where each item carries its own row type: a tip row
 * with the result count, a match-book row with add and open buttons, or a plain book row. setBooks
 * and addBooks fill the shared books list and redraw every row. onCreateViewHolder picks a layout
 * by type, and onBindViewHolder fills it from the same list position. searchType and keyword only
 * affect rows bound after they are set, so callers set them before loading books. Row clicks are
 * logged through EventTracker and passed to the SearchResultListener with the position and its
 * book.
 */
package com.tallatix.android.ui.view.search.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.log.behavior.modules.SearchBookBehavior;
import com.tallatix.android.model.json.result.BookResult;
import com.tallatix.android.ui.view.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values compared with each item's getViewType(); they select the layout in onCreateViewHolder
     * and the bind path in onBindViewHolder.
     */
    public static final int TYPE_BOOK = 0;
    public static final int TYPE_TIP = 1;
    public static final int TYPE_MATCH_BOOK = 2;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list for every row type, tip rows included, so positions index it directly and
     * getItemCount counts tips too.
     */
    private ArrayList<BookResult.SearchBookInfo> books = new ArrayList<>();
    private SearchResultListener listener;
    /**
     * Read at bind time to choose highlighting and hidden tags, and read again on clicks to build
     * the tracked behavior names; setting it does not redraw rows.
     */
    private int searchType;
    /**
     * Text to color in names or authors; null or empty means no highlighting.
     */
    private String keyword;

    /**
     * The context is kept for Glide, text appearance styles and opening the reader, which casts it
     * to BaseActivity.
     */
    public SearchResultAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the list; null or an empty list leaves it empty, and the full redraw rebinds every
     * row with the current searchType and keyword.
     */
    public void setBooks(List<BookResult.SearchBookInfo> books) {
        this.books.clear();
        if (books != null && !books.isEmpty()) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends more results after the existing rows; null adds nothing, but the list is still
     * redrawn.
     */
    public void addBooks(List<BookResult.SearchBookInfo> books) {
        if(books != null){
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes tip rows as well as books.
     */
    public void clearBooks() {
        books.clear();
        notifyDataSetChanged();
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        // Each item decides its own row type, so tip rows live in the same list as books.
        BookResult.SearchBookInfo searchBookInfo = books.get(position);
        return searchBookInfo.getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than tip or match book falls back to the plain book layout.
        switch (viewType){
            case TYPE_TIP:
                return new TipViewHolder(inflater.inflate(R.layout.item_search_result_tip,parent,false));
            case TYPE_MATCH_BOOK:
                return new MatchBookViewHolder(inflater.inflate(R.layout.item_search_match_book,parent,false));
            case TYPE_BOOK:
            default:
                return new BookViewHolder(inflater.inflate(R.layout.item_search_book,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookResult.SearchBookInfo searchBookInfo = books.get(position);
        // Switching on the holder's type rather than the item's keeps each cast matched to the
        // holder that onCreateViewHolder built.
        switch (holder.getItemViewType()){
            case TYPE_TIP:
                TipViewHolder tipViewHolder = (TipViewHolder) holder;
                tipViewHolder.reset();
                bindTip(tipViewHolder,searchBookInfo);
                break;
            case TYPE_MATCH_BOOK:
                MatchBookViewHolder matchBookViewHolder = (MatchBookViewHolder) holder;
                // Listeners are attached again on every bind because recycled holders move to new
                // positions; the listener field is captured here, so setListener must come before
                // rows bind.
                matchBookViewHolder.bindClickListeners(position, listener);
                bindMatchBook(matchBookViewHolder,searchBookInfo);
                break;
            case TYPE_BOOK:
                BookViewHolder bookViewHolder = (BookViewHolder) holder;
                bookViewHolder.bindClickListeners(position, listener);
                bindBook(bookViewHolder,searchBookInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Tag visibility first follows whether each tag text is empty, and only then does the search
     * type force some tags hidden, so the forced hide is not overwritten. Every visibility is set
     * again on each bind because holders are recycled and keep the state of their last row.
     */
    private void bindMatchBook(MatchBookViewHolder matchBookViewHolder, BookResult.SearchBookInfo searchBookInfo) {
        // The placeholder cover shows while the real cover loads.
        Glide.with(context)
                .load(searchBookInfo.getPicUrl())
                .placeholder(R.drawable.default_book_cover)
                .into(matchBookViewHolder.coverView);
        matchBookViewHolder.descriptionView.setText(searchBookInfo.getDescription());
        String bookTag1 = searchBookInfo.getCategoryName();
        String bookTag2 = searchBookInfo.getCategoryNextName();
        String bookTag3 = searchBookInfo.getCountOfChars();
        String bookTag4 = searchBookInfo.getPop();

        matchBookViewHolder.tag1View.setText(bookTag1);
        matchBookViewHolder.tag2View.setText(bookTag2);
        matchBookViewHolder.tag3View.setText(bookTag3);
        matchBookViewHolder.tag4View.setText(bookTag4);
        matchBookViewHolder.tag1View.setVisibility(TextUtils.isEmpty(bookTag1) ? View.GONE : View.VISIBLE);
        matchBookViewHolder.tag2View.setVisibility(TextUtils.isEmpty(bookTag2) ? View.GONE : View.VISIBLE);
        matchBookViewHolder.tag3View.setVisibility(TextUtils.isEmpty(bookTag3) ? View.GONE : View.VISIBLE);
        matchBookViewHolder.tag4View.setVisibility(TextUtils.isEmpty(bookTag4) ? View.GONE : View.VISIBLE);
        // the search type decides which texts are highlighted and which tags are hidden
        if(searchType == 1){
            // Type 1 highlights the author only and hides the fourth tag.
            matchBookViewHolder.nameView.setText(searchBookInfo.getName());
            matchBookViewHolder.authorView.setText(highlightKeyword(searchBookInfo.getAuthor(),keyword));
            matchBookViewHolder.tag4View.setVisibility(View.GONE);
        }
        else if(searchType == 2){
            // Types 2 and 5 bind the same way: plain name and author with the first two tags
            // hidden.
            matchBookViewHolder.nameView.setText(searchBookInfo.getName());
            matchBookViewHolder.authorView.setText(searchBookInfo.getAuthor());
            matchBookViewHolder.tag1View.setVisibility(View.GONE);
            matchBookViewHolder.tag2View.setVisibility(View.GONE);
        }
        else if(searchType == 5){
            matchBookViewHolder.nameView.setText(searchBookInfo.getName());
            matchBookViewHolder.authorView.setText(searchBookInfo.getAuthor());
            matchBookViewHolder.tag1View.setVisibility(View.GONE);
            matchBookViewHolder.tag2View.setVisibility(View.GONE);
        }
        else if(searchType == 3){
            // Type 3 highlights the keyword in both name and author.
            matchBookViewHolder.nameView.setText(highlightKeyword(searchBookInfo.getName(), keyword));
            matchBookViewHolder.authorView.setText(highlightKeyword(searchBookInfo.getAuthor(),keyword));
            matchBookViewHolder.tag4View.setVisibility(View.GONE);
        }
        else {
            // Any other type shows plain text and hides the fourth tag, as types 1 and 3 do.
            matchBookViewHolder.nameView.setText(searchBookInfo.getName());
            matchBookViewHolder.authorView.setText(searchBookInfo.getAuthor());
            matchBookViewHolder.tag4View.setVisibility(View.GONE);
        }
    }

    /**
     * Same binding as bindMatchBook, plus a row background that is transparent for the item
     * flagged as the first normal one and white for all others.
     */
    private void bindBook(BookViewHolder bookViewHolder, BookResult.SearchBookInfo searchBookInfo) {
        bookViewHolder.itemView.setBackgroundResource(searchBookInfo.isFirstNormalItem() ? R.color.transparent : R.color.comm_white);
        Glide.with(context)
                .load(searchBookInfo.getPicUrl())
                .placeholder(R.drawable.default_book_cover)
                .into(bookViewHolder.coverView);
        bookViewHolder.descriptionView.setText(searchBookInfo.getDescription());
        String bookTag1 = searchBookInfo.getCategoryName();
        String bookTag2 = searchBookInfo.getCategoryNextName();
        String bookTag3 = searchBookInfo.getCountOfChars();
        String bookTag4 = searchBookInfo.getPop();

        bookViewHolder.tag1View.setText(bookTag1);
        bookViewHolder.tag2View.setText(bookTag2);
        bookViewHolder.tag3View.setText(bookTag3);
        bookViewHolder.tag4View.setText(bookTag4);
        bookViewHolder.tag1View.setVisibility(TextUtils.isEmpty(bookTag1) ? View.GONE:View.VISIBLE);
        bookViewHolder.tag2View.setVisibility(TextUtils.isEmpty(bookTag2) ? View.GONE:View.VISIBLE);
        bookViewHolder.tag3View.setVisibility(TextUtils.isEmpty(bookTag3) ? View.GONE:View.VISIBLE);
        bookViewHolder.tag4View.setVisibility(TextUtils.isEmpty(bookTag4) ? View.GONE:View.VISIBLE);

        // the search type decides which texts are highlighted and which tags are hidden
        if(searchType == 1){
            // These branches match those in bindMatchBook case for case.
            bookViewHolder.nameView.setText(searchBookInfo.getName());
            bookViewHolder.authorView.setText(highlightKeyword(searchBookInfo.getAuthor(),keyword));
            bookViewHolder.tag4View.setVisibility(View.GONE);
        }
        else if(searchType == 2){
            bookViewHolder.nameView.setText(searchBookInfo.getName());
            bookViewHolder.authorView.setText(searchBookInfo.getAuthor());
            bookViewHolder.tag1View.setVisibility(View.GONE);
            bookViewHolder.tag2View.setVisibility(View.GONE);
        }
        else if(searchType == 5){
            bookViewHolder.nameView.setText(searchBookInfo.getName());
            bookViewHolder.authorView.setText(searchBookInfo.getAuthor());
            bookViewHolder.tag1View.setVisibility(View.GONE);
            bookViewHolder.tag2View.setVisibility(View.GONE);
        }
        else if(searchType == 3){
            bookViewHolder.nameView.setText(highlightKeyword(searchBookInfo.getName(), keyword));
            bookViewHolder.authorView.setText(highlightKeyword(searchBookInfo.getAuthor(),keyword));
            bookViewHolder.tag4View.setVisibility(View.GONE);
        }
        else {
            bookViewHolder.nameView.setText(searchBookInfo.getName());
            bookViewHolder.authorView.setText(searchBookInfo.getAuthor());
            bookViewHolder.tag4View.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the count message and styles only the count digits. With zero results, the trending
     * tip shows only when the list holds rows besides this tip: for example, a getItemCount() of 3
     * shows it and a count of 1 hides it. Any nonzero count always hides it.
     */
    private void bindTip(TipViewHolder tipViewHolder, BookResult.SearchBookInfo searchBookInfo) {
        String tip;
        int matchCount = searchBookInfo.getResultCount();
        String matchCountStr = String.valueOf(matchCount);
        if(matchCount == 0){
            tip = String.format(Locale.CHINA,"亲~很遗憾!搜索到%d条结果",matchCount);
            if(getItemCount() > 1){
                tipViewHolder.trendingTipView.setVisibility(View.VISIBLE);
            }else{
                tipViewHolder.trendingTipView.setVisibility(View.GONE);
            }
        }else{
            tip = String.format(Locale.CHINA,"亲~太好啦!搜索到%d条结果",matchCount);
            tipViewHolder.trendingTipView.setVisibility(View.GONE);
        }
        // The format text holds no ASCII digits, so the first match is the count itself; for 12
        // results the span starts there and covers the two characters of "12".
        int start = tip.indexOf(matchCountStr);
        SpannableString spannableString = new SpannableString(tip);
        spannableString.setSpan(new TextAppearanceSpan(context, R.style.style_searchresult),start,start + matchCountStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipViewHolder.tipView.setText(spannableString);
    }

    /**
     * Colors every occurrence of keyword in content and returns the styled text. Advancing by one
     * instead of by the keyword length also catches overlapping matches: keyword "aa" in "aaa"
     * gets spans starting at 0 and 1. A null or empty keyword skips the loop and returns the text
     * unstyled.
     */
    private SpannableString highlightKeyword(String content, String keyword) {
        SpannableString result = new SpannableString(content);
        if (!TextUtils.isEmpty(keyword)) {
            int contentIndex = 0;
            while ((contentIndex = content.indexOf(keyword, contentIndex)) != -1) {
                result.setSpan(new ForegroundColorSpan(0xFF007AFF),contentIndex,contentIndex+keyword.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentIndex++;
            }
        }
        return result;
    }

    /**
     * Reaches only rows bound after this call, since each bind captures the listener.
     */
    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Holds the views of a plain book row. A click on the background opens the book and a click on
     * the add icon adds it; both look up the book in books at click time, using the index from the
     * last bind.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View backgroundView;
        private ImageView coverView;
        private TextView nameView;
        private TextView authorView;
        private TextView descriptionView;
        private ImageView addView;
        private int position;
        private TextView tag1View;
        private TextView tag2View;
        private TextView tag3View;
        private TextView tag4View;

        BookViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.backgroundView = itemView.findViewById(R.id.item_background);
            this.coverView = itemView.findViewById(R.id.book_cover);
            this.nameView = itemView.findViewById(R.id.book_name);
            this.authorView = itemView.findViewById(R.id.book_author);
            this.descriptionView = itemView.findViewById(R.id.book_description);
            this.addView = itemView.findViewById(R.id.icon_add_book_2);
            this.tag1View = itemView.findViewById(R.id.book_tag1);
            this.tag2View = itemView.findViewById(R.id.book_tag2);
            this.tag3View = itemView.findViewById(R.id.book_tag3);
            this.tag4View = itemView.findViewById(R.id.book_tag4);
        }

        public void bindClickListeners(int index , SearchResultListener listener) {
            this.position = index;
            backgroundView.setOnClickListener(v -> onBookClick(listener,index,v));
            addView.setOnClickListener(v -> onAddClick(listener,index,v));
        }

        /**
         * Logs a click event and a behavior named from searchType with the match flag false, then
         * hands the book to the listener.
         */
        private void onBookClick(SearchResultListener listener, int index, View v) {
            EventTracker.trackEvent("SearchResults_ClickBook");
            EventTracker.trackBehavior(SearchBookBehavior.INSTANCE.getRankingBehaviorName(searchType, false, 2));
            listener.onBookClick(index, books.get(index));
        }

        /**
         * Logs only the behavior, not a separate event, before passing the book on.
         */
        private void onAddClick(SearchResultListener listener, int index, View v) {
            EventTracker.trackBehavior(SearchBookBehavior.INSTANCE.getRankingBehaviorName(searchType, false, 1));
            listener.onAddClick(index, books.get(index));
        }
    }


    /**
     * Holds a match-book row, which has an open button beside the add button; its behavior names
     * are built with the match flag true.
     */
    private class MatchBookViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private View backgroundView;
        private ImageView coverView;
        private TextView nameView;
        private TextView authorView;
        private TextView descriptionView;
        private Button addButton;
        private Button openButton;
        private int position;
        private TextView tag1View;
        private TextView tag2View;
        private TextView tag3View;
        private TextView tag4View;

        MatchBookViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.backgroundView = itemView.findViewById(R.id.item_background);
            this.coverView = itemView.findViewById(R.id.book_cover);
            this.nameView = itemView.findViewById(R.id.book_name);
            this.authorView = itemView.findViewById(R.id.book_author);
            this.descriptionView = itemView.findViewById(R.id.book_description);
            this.addButton = itemView.findViewById(R.id.add_book);
            this.openButton = itemView.findViewById(R.id.open_book);
            this.tag1View = itemView.findViewById(R.id.book_tag1);
            this.tag2View = itemView.findViewById(R.id.book_tag2);
            this.tag3View = itemView.findViewById(R.id.book_tag3);
            this.tag4View = itemView.findViewById(R.id.book_tag4);
        }

        public void bindClickListeners(int index, SearchResultListener listener) {
            this.position = index;
            backgroundView.setOnClickListener(v -> onBookClick(listener,index,v));
            addButton.setOnClickListener(v -> onAddClick(listener,index,v));
            openButton.setOnClickListener(v -> onReadClick(index,v));
        }

        /**
         * Unlike the plain row, a body click here is not logged.
         */
        private void onBookClick(SearchResultListener listener, int index, View v) {
            listener.onBookClick(index, books.get(index));
        }

        private void onAddClick(SearchResultListener listener, int index, View v) {
            EventTracker.trackEvent("SearchResults_AddtoBookshelf");
            EventTracker.trackBehavior(SearchBookBehavior.INSTANCE.getRankingBehaviorName(searchType, true, 1));
            listener.onAddClick(index, books.get(index));
        }
        /**
         * Opens the reader directly instead of going through the listener; context must be a
         * BaseActivity or the cast throws.
         */
        private void onReadClick(int index, View v) {
            EventTracker.trackEvent("SearchResults_ReadingBook");
            EventTracker.trackBehavior(SearchBookBehavior.INSTANCE.getRankingBehaviorName(searchType, true, 3));
            DialogHelper.openBookReader((BaseActivity) context,books.get(index).getBookId());
        }
    }
    /**
     * Holds the result-count text and the trending tip that bindTip shows or hides.
     */
    private class TipViewHolder extends RecyclerView.ViewHolder{
        private TextView tipView;
        private TextView trendingTipView;

        TipViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tipView = itemView.findViewById(R.id.tip);
            this.trendingTipView = itemView.findViewById(R.id.trending_tip);
        }

        public void reset() {

        }
    }

    /**
     * Receives the row position and its book for body clicks and add clicks on both book row
     * types.
     */
    public interface SearchResultListener{
        void onBookClick(int position, BookResult.SearchBookInfo book);
        void onAddClick(int position, BookResult.SearchBookInfo book);
    }
}
