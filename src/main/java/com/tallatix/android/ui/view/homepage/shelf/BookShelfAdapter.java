/*
 * Feeds a RecyclerView with the shelf's entries: books, local files, folders, an ad, a new-folder
 * tile and a feedback tile, all kept in one LinkedList. setItems replaces the list, can add an ad
 * at the top and the new-folder and feedback tiles at the end, then refreshes. Each entry's
 * getType value chooses both the holder created in onCreateViewHolder and the bind method run in
 * onBindViewHolder. Binding reads edit mode, the selected books and the ranking map from the
 * presenter. The height of the first measured item is cached and later used with columnCount to
 * compute the feedback tile's top padding.
 */
package com.tallatix.android.ui.view.homepage.shelf;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.model.BookAdInfo;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.BookNewFolderInfo;
import com.tallatix.android.model.BookShelfFolderInfo;
import com.tallatix.android.model.BookShelfItemInfo;
import com.tallatix.android.model.EpubFileModel;
import com.tallatix.android.model.FeedBackInfo;
import com.tallatix.android.model.json.SyncBookInfo;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.homepage.adapter.holder.BookCheckViewHolder;
import com.tallatix.android.ui.view.homepage.adapter.holder.BookViewHolder;
import com.tallatix.android.ui.view.homepage.adapter.holder.FeedbackViewHolder;
import com.tallatix.android.ui.view.homepage.adapter.holder.FolderViewHolder;
import com.tallatix.android.ui.view.homepage.adapter.holder.SimpleItemViewHolder;
import com.tallatix.android.ui.view.homepage.adapter.holder.TextItemViewHolder;
import com.tallatix.android.ui.view.homepage.presenter.BookshelfPresenter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 书架适配器
 */
public class BookShelfAdapter<T extends BookShelfItemInfo> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 书架全部数据
    private LinkedList<T> items = new LinkedList<>();
    private TDMainActivity activity;
    /**
     * Supplies edit mode, the selected books and the ranking map keyed by book id, all read on
     * every bind.
     */
    private BookshelfPresenter presenter;

    /**
     * Zero means not measured yet; it is set once from the first bound item and then shared by
     * every item type.
     */
    private int itemHeight;
    /**
     * Zero until setColumnCount is called; the feedback padding then falls back to 3 * itemHeight.
     */
    private int columnCount;
    private LayoutInflater inflater;
    /**
     * May still be null when binding starts; it is handed to each holder's bind as it is.
     */
    private ItemActionListener listener;

    public BookShelfAdapter(TDMainActivity activity, BookshelfPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<T> items) {
        setItems(items, false);
    }

    public void setItems(List<T> items, boolean appendNewFolder) {
        setItems(items, false, appendNewFolder, false);
    }

    public void setItems(List<T> items, boolean appendNewFolder, boolean appendFeedback) {
        setItems(items, false, appendNewFolder, appendFeedback);
    }

    /**
     * Extras are added in this order, so with both flags set the list ends with the new-folder
     * tile and then the feedback tile. A null list is treated as empty, so only the extras remain.
     */
    public void setItems(List<T> items, boolean insertAd, boolean appendNewFolder, boolean appendFeedback) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items.clear();
        }
        if (insertAd) {
            // With null data this adds the default ad, unless the first entry is already an ad.
            insertAdAtTop(null);
        }
        if (appendNewFolder) {
            appendNewFolder();
        }
        if (appendFeedback) {
            appendFeedback();
        }
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Updates the ad already at the top with data's contents or pushes data in as a new first
     * entry, then redraws everything.
     */
    private void insertAdAndRefresh(BookAdInfo data) {
        insertAdAtTop(data);
        notifyDataSetChanged();
    }

    private void insertAdAtTop(BookAdInfo data) {
        // An empty list, or a first entry that is not an ad, gets a new ad at the front. An
        // existing ad is only overwritten when data is non-null.
        if (!items.isEmpty()) {
            BookShelfItemInfo item = items.get(0);
            if (item instanceof BookAdInfo) {
                if (data != null) {
                    BookAdInfo.copyAdInfo((BookAdInfo) item, data);
                }
            } else {
                if (data != null) {
                    // The cast to T is unchecked and erased, so it succeeds at runtime; later code
                    // only tells entries apart through getType and instanceof.
                    items.addFirst((T) data);
                } else {
                    items.addFirst((T) BookAdInfo.getDefaultAdInfo());
                }
            }
        } else {
            items.addFirst((T) BookAdInfo.getDefaultAdInfo());
        }
    }

    private void appendNewFolder() {
        // Only checks the last entry, which guards against a second tile when this runs twice on
        // the same list.
        if (items.isEmpty() || !(items.getLast() instanceof BookNewFolderInfo)) {
            items.addLast((T) BookNewFolderInfo.getDefaultItem());
        }
    }

    private void appendFeedback() {
        if (items.isEmpty() || !(items.getLast() instanceof FeedBackInfo)) {
            items.addLast((T) FeedBackInfo.getDefaultItem());
        }
    }

    public boolean isLastPosition(int position) {
        return position == items.size() - 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type code drives both switches below, so the codes 2, 3, 5, 6 and 7 must line up in
        // both; any other code gets a BookViewHolder and is cast to BookInfo.
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 5:
                return new BookCheckViewHolder(inflater.inflate(R.layout.item_main_native_book, parent, false));
            case 2:
                return new FolderViewHolder(inflater.inflate(R.layout.item_main_folder, parent, false));
            case 6:
                return new SimpleItemViewHolder(inflater.inflate(R.layout.item_main_add_new_folder, parent, false));
            case 7:
                return new FeedbackViewHolder(inflater.inflate(R.layout.item_main_feedback, parent, false));
            case 3:
                return new TextItemViewHolder(inflater.inflate(R.layout.item_main_ad, parent, false));
        }
        // Fallback for every other type code, which is expected to be a plain online book.
        return new BookViewHolder(inflater.inflate(R.layout.item_main_book, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookShelfItemInfo entity = items.get(position);
        // Placing default first does not change matching, because Java checks every case label
        // before falling back to default.
        switch (holder.getItemViewType()) {
            default:
                BookViewHolder bookViewHolder = (BookViewHolder) holder;
                BookInfo bookEntity = (BookInfo) entity;
                bookViewHolder.bind(position, listener);
                bindBook(bookViewHolder, bookEntity);
                break;
            case 5:
                BookCheckViewHolder nBookViewHolder = (BookCheckViewHolder) holder;
                BookInfo nBookEntity = (BookInfo) entity;
                nBookViewHolder.bind(position, listener);
                bindNativeBook(nBookViewHolder, nBookEntity);
                break;
            case 2:
                FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
                BookShelfFolderInfo folderEntity = (BookShelfFolderInfo) entity;
                folderViewHolder.bind(position, listener);
                bindFolder(folderViewHolder, folderEntity);
                break;
            case 6:
                SimpleItemViewHolder simpleItemViewHolder = (SimpleItemViewHolder) holder;
                BookNewFolderInfo newFolderInfo = (BookNewFolderInfo) entity;
                simpleItemViewHolder.bind(position, listener);
                bindNewFolder(simpleItemViewHolder, newFolderInfo);
                break;
            case 3:
                // The ad holder is not given the listener or the position, unlike every other case
                // here.
                TextItemViewHolder adViewHolder = (TextItemViewHolder) holder;
                BookAdInfo bookAdInfo = (BookAdInfo) entity;
                bindAd(adViewHolder, bookAdInfo);
                break;
            case 7:
                FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder) holder;
                FeedBackInfo feedBackInfo = (FeedBackInfo) entity;
                feedbackViewHolder.bind(position, listener);
                bindFeedback(feedbackViewHolder, feedBackInfo);
                break;
        }
    }

    // 本地文件
    private void bindNativeBook(BookCheckViewHolder viewHolder, BookInfo bookInfo) {
        String bookPath = bookInfo.getBookPath();
        measureItemHeight(viewHolder.itemView);
        viewHolder.name.setText(bookInfo.getBookName());
        // Local files load through EpubFileModel, and the placeholder and error image are picked
        // from the file extension by getCoverResId.
        Glide.with(activity).load(new EpubFileModel(bookPath)).fitCenter().placeholder(getCoverResId(bookPath)).error(getCoverResId(bookPath)).into(viewHolder.cover);
        // INVISIBLE keeps the checkbox's space, so the layout does not shift when edit mode shows
        // it.
        viewHolder.checkBox.setVisibility(View.INVISIBLE);
        // 查看书架编辑状态
        if (presenter.isEditMode()) {
            // Recycled holders keep their old check state, so it is cleared before the selection
            // list is consulted.
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            final List<BookInfo> checkItems = presenter.getSelectedBooks();
            if (checkItems != null && checkItems.size() > 0) {
                // Selection is decided by List.contains, which relies on BookInfo's equals.
                viewHolder.checkBox.setChecked(checkItems.contains(bookInfo));
            }
        }
    }

    // 图书处理
    private void bindBook(BookViewHolder viewHolder, BookInfo bookInfo) {
        String bookId = bookInfo.getBookId();
        viewHolder.name.setText(bookInfo.getBookName());
        measureItemHeight(viewHolder.itemView);
        Glide.with(activity).load(bookInfo.getBookCoverPicUrl()).centerCrop()
                .error(R.drawable.bookshelf_bookcover_def).placeholder(R.drawable.bookshelf_bookcover_def).into(viewHolder.cover);
        viewHolder.updateLabel.setVisibility(isUpdated(bookInfo) ? View.VISIBLE : View.GONE);
        viewHolder.checkBox.setVisibility(View.INVISIBLE);
        // 排行榜
        if (presenter.getSyncBookInfos().containsKey(bookId)) {
            viewHolder.rankingLayout.setVisibility(View.VISIBLE);
            viewHolder.rankingLabel.setText(((SyncBookInfo) presenter.getSyncBookInfos().get(bookId)).getRanking());
        } else {
            viewHolder.rankingLayout.setVisibility(View.GONE);
        }

        if (presenter.isEditMode()) {
            viewHolder.checkBox.setChecked(false);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            final List<BookInfo> checkItems = presenter.getSelectedBooks();
            if (checkItems != null && checkItems.size() > 0) {
                viewHolder.checkBox.setChecked(checkItems.contains(bookInfo));
            }
        }
        // A missing chapter info counts as 0 chapters read. Example: 120 total chapters with
        // chapter number 20 shows "100章未读", and 1200 total with 100 read shows "999+章未读". A
        // chapter number of 0 or no unread chapters leaves the label transparent and empty.
        int chapterNum = bookInfo.getChapterInfo() == null ? 0 : bookInfo.getChapterInfo().getChapterNum();
        int unreadChapter = bookInfo.getChapterTotalSize() - chapterNum;
        if (chapterNum == 0 || unreadChapter == 0) {                       //未开始阅读或没有未读章节, 则标签显示透明
            viewHolder.updateLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            viewHolder.unreadChapter.setText("");
        } else {
            viewHolder.updateLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
            if (unreadChapter > 999) {
                viewHolder.unreadChapter.setText("999+章未读");
            } else {
                viewHolder.unreadChapter.setText(unreadChapter + "章未读");
            }
        }
    }

    // 文件夹
    private static final int FOLDER_ITEM_COUNT = 4;
    private void bindFolder(FolderViewHolder viewHolder, BookShelfFolderInfo folderInfo) {
        final List<BookInfo> books = folderInfo.getBookInfos();
        measureItemHeight(viewHolder.itemView);
        // Fills exactly four cover slots, which assumes folderLayout has at least four ImageView
        // children. With two books, slots 0 and 1 show covers and slots 2 and 3 are hidden.
        for (int i = 0; i < FOLDER_ITEM_COUNT; i++) {
            final ImageView cover = (ImageView) viewHolder.folderLayout.getChildAt(i);
            String bookLocalPath = null;
            String bookCoverUrl = null;
            boolean isLocal = false;
            if (i < books.size()) {
                final BookInfo book = books.get(i);
                bookLocalPath = book.getBookPath();
                bookCoverUrl = book.getBookCoverPicUrl();
                isLocal = book.isNativeBook();
                cover.setVisibility(View.VISIBLE);
            } else {
                cover.setVisibility(View.INVISIBLE);
            }
            // Empty slots keep isLocal false, so they fall through to the remote branch.
            if (isLocal) {
                Glide.with(activity).load(new EpubFileModel(bookLocalPath)).fitCenter().placeholder(getCoverResId(bookLocalPath)).error(getCoverResId(bookLocalPath)).into(cover);
            } else {
                Glide.with(activity).load(bookCoverUrl).centerCrop()
                        .error(R.drawable.bookshelf_bookcover_def).placeholder(R.drawable.bookshelf_bookcover_def).into(cover);
            }
        }

        boolean isShowUpdate = false;
        // Scans every book in the folder, not only the four shown, and stops at the first one that
        // has an update.
        for (int i = 0; i < books.size(); i++) {
            BookInfo book = books.get(i);
            if (isUpdated(book)) {
                isShowUpdate = true;
                break;
            }
        }
        viewHolder.hasUpdate.setVisibility(isShowUpdate ? View.VISIBLE : View.INVISIBLE);
        viewHolder.folderName.setText(folderInfo.getFolderName());
    }

    // 广告
    private void bindAd(TextItemViewHolder viewHolder, BookAdInfo adInfo) {
        String desc = adInfo.getName();
        viewHolder.name.setText(desc);
        measureItemHeight(viewHolder.itemView);
    }

    // 新建文件夹
    private void bindNewFolder(SimpleItemViewHolder viewHolder, BookNewFolderInfo data) {

    }

    // 反馈
    private void bindFeedback(FeedbackViewHolder viewHolder, FeedBackInfo data) {
        // Counts the rows above the feedback tile, assuming 3 per row and leaving out the tile
        // itself. Example: 8 entries give ceil(7 / 3) = 3 rows.
        double lines = Math.ceil((double) (getItemCount() - 1) / 3);
        String text = activity.getString(R.string.book_shelf_feedback);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.feedbackText.setText(builder);
        // The base is columnCount itself when it is set, otherwise 3 * itemHeight. From it the
        // code subtracts each row's height and spacing, plus three fixed dimensions. Example:
        // columnCount 0, itemHeight 300 and 2 rows give 900 - 600 - 2 * book_list_space - the
        // fixed dimensions.
        double paddingTop = (columnCount == 0 ? 3 * itemHeight
                : columnCount) - lines * itemHeight - lines * activity.getResources().getDimension(R.dimen.book_list_space)
                - activity.getResources().getDimension(R.dimen.check_in_image_margin_bottom)
                - activity.getResources().getDimension(R.dimen.bookshelf_top_padding)
                - activity.getResources().getDimension(R.dimen.check_in_image_height);
        // A negative result is clamped to 0, so once the rows fill the space the tile sits right
        // below them with no padding.
        viewHolder.rootView.setPadding(0, Math.max(0, (int) paddingTop), 0, 0);
    }

    // 是否更新了
    private boolean isUpdated(BookInfo book) {
        // When online, the answer comes from the in-memory update map. When offline, it comes from
        // a boolean preference keyed by the book id, which defaults to false.
        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            final Map<String, Boolean> list = ApplicationData.getUpdateWarnInfo().isUpdateList;
            return list != null && !list.isEmpty() && list.containsKey(book.getBookId())
                    && list.get(book.getBookId());
        } else {
            Log.v("Update", "bookid=" + book.getBookId() + " isUpdate=" + PreferenceUtils.getBoolean(book.getBookId(), false));
            return PreferenceUtils.getBoolean(book.getBookId(), false);
        }
    }

    private void measureItemHeight(View view) {
        if (itemHeight == 0) {
            // Passing 0, 0 means UNSPECIFIED for both dimensions, so the height is the view's
            // natural height. Only the first call measures anything.
            view.measure(0, 0);
            itemHeight = view.getMeasuredHeight();
        }
    }

    /**
     * The extension check ignores case. A null, empty or unrecognized path gets the generic cover.
     */
    private int getCoverResId(String localBookPath) {
        if (!TextUtils.isEmpty(localBookPath)) {
            if (localBookPath.toLowerCase().endsWith(".txt")) {
                return R.drawable.cover_default_txt;
            } else if (localBookPath.toLowerCase().endsWith(".epub")) {
                return R.drawable.cover_default_epub;
            }
        }
        return R.drawable.bookshelf_bookcover_def;
    }

    /**
     * Refreshes every item so the feedback padding is recomputed with the new value.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        notifyDataSetChanged();
    }

    public boolean isEpubPath(String bookPath) {
        return !TextUtils.isEmpty(bookPath) && bookPath.toLowerCase().endsWith(".epub");
    }

    /**
     * Each callback receives the adapter position that was passed to the holder's bind.
     */
    public interface ItemActionListener {
        void onBookClick(int position);

        void onBookLongClick(int position);

        void onRankingClick(int position);

        void onFolderClick(int position);

        void onFolderLongClick(int position);

        void onFeedbackClick(int position);

        void onSimpleClick(int position);

        void onTextClick(int position);
    }
}
