/*
 * Scans external storage on an io thread for non-empty txt and epub files and adds the ones the
 * user checks to the shelf. scanFiles runs findBookFiles and collect in the background, and
 * showFiles then fills mFiles on the main thread; FileAdapter draws rows straight from that list.
 * Tapping a row toggles checked, but rows already on the shelf cannot be checked. updateAddButton
 * recomputes the button after each change and keeps it disabled while mScanning is true.
 * addCheckedFiles builds BookInfo objects, adds them through ShelfManager in the background, then
 * marks the rows as on the shelf and finishes.
 */
package com.tallatix.android.ui.view.search;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.search.file.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 本地导入：扫描存储中的 txt、epub 文件，勾选后加入书架。
 * FileInfo 的 selected 表示已在书架上，checked 表示本次勾选
 */
public class SearchActivity extends BaseActivity {

    /**
     * 扫描的最大目录深度（存储根目录为 0）
     */
    private static final int MAX_DEPTH = 8;

    private TextView mStatusView;
    private TextView mAddButton;
    private FileAdapter mAdapter;
    /**
     * Backs both the adapter and the click handler, so a list position indexes this list directly.
     */
    private final List<FileInfo> mFiles = new ArrayList<>();
    /**
     * True from scanFiles until showFiles or the scan error handler runs.
     */
    private boolean mScanning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_local);
        mStatusView = (TextView) findViewById(R.id.search_local_status);
        mAddButton = (TextView) findViewById(R.id.search_local_add);
        ListView listView = (ListView) findViewById(R.id.search_local_list);
        mAdapter = new FileAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileInfo info = mFiles.get(position);
                if (info.isSelected()) {
                    CommonUtils.showToast("《" + info.getTitle() + "》已在书架中", false);
                    return;
                }
                // Flipping checked and then rebinding the rows updates the checkbox; the button
                // label and enabled state follow from the new count.
                info.setChecked(!info.isChecked());
                mAdapter.notifyDataSetChanged();
                updateAddButton();
            }
        });
        findViewById(R.id.search_local_back).setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        // Nothing is checked yet, so the button starts disabled with its plain label.
        updateAddButton();
        scanFiles();
    }

    @Override
    public void onClickNoCombo(View v) {
        switch (v.getId()) {
            case R.id.search_local_back:
                finish();
                break;
            case R.id.search_local_add:
                addCheckedFiles();
                break;
            default:
                break;
        }
    }

    private void scanFiles() {
        mScanning = true;
        mStatusView.setText(R.string.search_local_scanning);
        final File root = Environment.getExternalStorageDirectory();
        // The directory walk runs on the io scheduler and the result comes back on the main
        // thread, because showFiles touches views. On failure the list keeps its previous contents
        // and only the status text changes.
        addDisposable(Observable.fromCallable(() -> findBookFiles(root))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showFiles, e -> {
                    mScanning = false;
                    mStatusView.setText(R.string.search_local_failed);
                }));
    }

    /**
     * 在工作线程中执行：找出根目录下（不含隐藏目录）的全部 txt、epub 文件，按文件名排序
     */
    private static List<FileInfo> findBookFiles(File root) {
        List<File> found = new ArrayList<>();
        collect(root, 0, found);
        // Case-insensitive name order, so "a.txt" sorts before "B.epub".
        Collections.sort(found, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<FileInfo> files = new ArrayList<>();
        ShelfManager shelf = ShelfManager.getInstance();
        for (File file : found) {
            String name = file.getName();
            // isBookFile guarantees a dot after the first character, so both substrings are valid.
            // Example: "Novel.Part1.TXT" gives type "txt" and title "Novel.Part1".
            int dot = name.lastIndexOf('.');
            FileInfo info = new FileInfo();
            info.setFileName(name);
            info.setFilePath(file.getAbsolutePath());
            info.setFileType(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            info.setTitle(name.substring(0, dot));
            BookInfo book = ShelfManager.createBookInfo(file);
            // A file counts as on the shelf when the shelf holds a book with the id that
            // createBookInfo derives from that file.
            info.setSelected(shelf.getBookIndex(book.getBookId()) != -1);
            files.add(info);
        }
        return files;
    }

    private static void collect(File dir, int depth, List<File> found) {
        // The root is depth 0, so directories down to depth 8 are listed; a subdirectory at depth
        // 9 returns here without being read.
        if (dir == null || depth > MAX_DEPTH) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles returns null for an unreadable directory or an I/O error; such a directory is
        // skipped and the scan goes on.
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            // Dot-prefixed entries are skipped, and for hidden directories so is their whole
            // subtree.
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, depth + 1, found);
            } else if (isBookFile(name) && child.length() > 0) {
                found.add(child);
            }
        }
    }

    private static boolean isBookFile(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        int dot = lower.lastIndexOf('.');
        // dot > 0 rejects names that are only an extension, such as ".txt"; "book.EPUB" passes
        // because the check runs on the lowercased name.
        return dot > 0 && (lower.endsWith(".txt") || lower.endsWith(".epub"));
    }

    private void showFiles(List<FileInfo> files) {
        mScanning = false;
        // The list is cleared and refilled rather than replaced, because the adapter and click
        // handler read this same field.
        mFiles.clear();
        mFiles.addAll(files);
        mAdapter.notifyDataSetChanged();
        if (files.isEmpty()) {
            mStatusView.setText(R.string.search_local_empty);
        } else {
            mStatusView.setText(getString(R.string.search_local_found, files.size()));
        }
        updateAddButton();
    }

    private List<FileInfo> getCheckedFiles() {
        List<FileInfo> checked = new ArrayList<>();
        for (FileInfo info : mFiles) {
            // A row already on the shelf is never counted, even if its checked flag is set.
            if (info.isChecked() && !info.isSelected()) {
                checked.add(info);
            }
        }
        return checked;
    }

    private void updateAddButton() {
        int count = getCheckedFiles().size();
        mAddButton.setEnabled(count > 0 && !mScanning);
        mAddButton.setText(count > 0 ? getString(R.string.search_local_add_count, count)
                : getString(R.string.search_local_add));
    }

    private void addCheckedFiles() {
        final List<FileInfo> checked = getCheckedFiles();
        if (checked.isEmpty()) {
            return;
        }
        // Blocks a second tap while the add is running; the error path turns the button back on
        // through updateAddButton.
        mAddButton.setEnabled(false);
        addDisposable(Observable.fromCallable(() -> {
            List<BookInfo> books = new ArrayList<>();
            for (FileInfo info : checked) {
                File file = new File(info.getFilePath());
                // A file deleted since the scan is skipped, so count is the number of books
                // actually passed to addBooks.
                if (file.isFile()) {
                    books.add(ShelfManager.createBookInfo(file));
                }
            }
            ShelfManager.getInstance().addBooks(books, "本地导入");
            return books.size();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    // Rows are marked as on the shelf before finish so the list stays consistent
                    // until the activity closes.
                    for (FileInfo info : checked) {
                        info.setChecked(false);
                        info.setSelected(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    updateAddButton();
                    CommonUtils.showToast(getString(R.string.search_local_added, count), false);
                    finish();
                }, e -> {
                    updateAddButton();
                    CommonUtils.showToast(R.string.bookshelf_import_failure, false);
                }));
    }

    private class FileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public FileInfo getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; they change whenever mFiles is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search_local_file, parent, false);
            }
            FileInfo info = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.file_name);
            TextView detail = (TextView) view.findViewById(R.id.file_info);
            CheckBox check = (CheckBox) view.findViewById(R.id.file_check);
            TextView onShelf = (TextView) view.findViewById(R.id.file_on_shelf);
            name.setText(info.getFileName());
            File file = new File(info.getFilePath());
            // The size is read from disk at each bind; File.length gives 0 for a missing file.
            // getParent can return null, which TextUtils.isEmpty also treats as empty and so shows
            // the size alone.
            String size = CacheUtil.formatFileSize(file.length());
            String dir = file.getParent();
            detail.setText(TextUtils.isEmpty(dir) ? size : size + "  " + dir);
            // Rows on the shelf show the on-shelf label in place of the checkbox.
            check.setVisibility(info.isSelected() ? View.GONE : View.VISIBLE);
            check.setChecked(info.isChecked());
            onShelf.setVisibility(info.isSelected() ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
