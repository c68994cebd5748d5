package com.tallatix.android.ui.view.books;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.database.ormlite.cache.ReadingHistoryDao;
import com.tallatix.android.common.database.ormlite.table.ReadingHistoryModel;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DialogHelper;
import com.tallatix.android.common.util.KeyboardUtil;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.json.result.CommentAddData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.CommentApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.widget.TDToolbarView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Description 发表评论的页面
 */
@Route(path = "/activity/publish_comment")
public class AddCommentActivity extends BaseActivity {
    public static final String BOOK_ID_EXTRA = "bookId";
    public String chapterId;
    @Autowired
    public int type;
    @Autowired
    public String bookId;
    private EditText titleEdit;
    private EditText contentEdit;
    private TDToolbarView toolbar;
    private TextView titleHint;
    private TextView contentHint;
    private ReadingHistoryDao historyDao;
    private int maxTitleLength = 20, maxContentLength = 5000;
    private boolean touchMoved;
    private int submitType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ARouter.getInstance().inject(this);

        setContentView(R.layout.activity_add_comment);
        initViews();


        if (getIntent() != null) {
            if (1 != type) {
                type = getIntent().getIntExtra("type", 0);
            }

            if (TextUtils.isEmpty(bookId)) {
                bookId = getIntent().getStringExtra(BOOK_ID_EXTRA);
            }
        }
        if (!TextUtils.isEmpty(bookId)) {
            loadChapterId(bookId);
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    titleHint.setVisibility(View.GONE);
                    contentHint.setVisibility(View.GONE);
                } else {
                    titleHint.setVisibility(View.VISIBLE);
                    contentHint.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(titleEdit.getText())) {
                    if (s.length() >= 5) {
                        toolbar.setMenuEnabled(true);
                    } else {
                        toolbar.setMenuEnabled(false);
                    }
                } else {
                    if (s.length() >= 50) {
                        toolbar.setMenuEnabled(true);
                    } else {
                        toolbar.setMenuEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxContentLength) {
                    s.delete(maxContentLength, s.length());
                    CommonUtils.showToast("已达字数上限", false);
                }
            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(titleEdit.getText())) {
                    if (contentEdit.getText().toString().length() >= 5) {
                        toolbar.setMenuEnabled(true);
                    } else {
                        toolbar.setMenuEnabled(false);
                    }
                } else {
                    if (contentEdit.getText().toString().length() >= 50) {
                        toolbar.setMenuEnabled(true);
                    } else {
                        toolbar.setMenuEnabled(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > maxTitleLength) {
                    s.delete(maxTitleLength, s.length());
                    CommonUtils.showToast("标题字数已达上限", false);
                }
            }
        });
    }

    private void initViews() {
        historyDao = new ReadingHistoryDao();
        toolbar = (TDToolbarView) findViewById(R.id.toolbar);
        titleHint = (TextView) findViewById(R.id.hint);
        contentHint = (TextView) findViewById(R.id.hint2);
        contentEdit = (EditText) findViewById(R.id.add_comment_content);
        titleEdit = (EditText) findViewById(R.id.add_comment_title);
        titleEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                titleEdit.setFocusableInTouchMode(true);
                return false;
            }
        });
        toolbar.setMenuEnabled(false);
        toolbar.setToolbarListener(this);
    }

    @Override
    public void onClickCombo(View v) {
        super.onClickCombo(v);
        switch (v.getId()) {
            case R.id.toolbar_menu:
                submitComment();
                break;
        }
    }

    @Override
    public void onClickBack(View v) {
        if (2 == type) {
            EventTracker.trackEvent("EndPage_writebookreview_back");
        } else {
            EventTracker.trackEvent("Bookreview_writebookreview_back");
        }

        if (contentEdit.getText().toString().trim().equals("") && titleEdit.getText().toString().trim().equals("")) {
            finish();
        } else {
            DialogHelper.showExitEditDialog(this);
        }
    }

    private void loadChapterId(final String bookId) {
        ReadingHistoryModel readingHistoryModel = historyDao.findByBookId(bookId);
        if (readingHistoryModel != null) {
            chapterId = readingHistoryModel.getBookChapterId();
            if (chapterId == null) {
                chapterId = "";
            }
        } else {
            final int bookStatus = queryBookStatus(bookId);
            if (bookStatus == 1) {
                List<BookInfo> shelfBooks = ShelfManager.getInstance().getBooks();
                for (int i = 0; i < shelfBooks.size(); i++) {
                    if (shelfBooks.get(i).getBookId().equals(bookId)) {
                        chapterId = shelfBooks.get(i).getChapterInfo().getChapterId();
                        break;
                    }
                }
            } else if (bookStatus == -1) {
                chapterId = "";
            }
        }
    }

    public int queryBookStatus(String bookId) {
        int status = -1;
        try {
            status = ShelfManager.getInstance().getBookIndex(bookId);
        } catch (Exception e) {
            // treated as not on the shelf
        }
        return (status != -1) ? 1 : -1;
    }

    private void submitComment() {
        if (0 == type) {//读者评论
            chapterId = "";
        }

        if (type == 2) {
            submitType = 1;
        }
        ApiClient.getInstance().create(CommentApi.class).addComment(bookId, chapterId, stripUnsupportedChars(trimSpaces(titleEdit.getText().toString())), stripUnsupportedChars(trimSpaces(contentEdit.getText().toString())), submitType)
                .compose(RxSchedulers.applySchedulers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<CommentAddData>(this) {
                    @Override
                    protected void onSuccess(CommentAddData data) {
                        if (type == 2) {
                            EventTracker.trackEvent("EndPage_writebookreview_submit");
                        } else {
                            EventTracker.trackEvent("Bookreview_writebookreview_submit");
                        }

                        EventTracker.trackGlobalEvent("writebookreview_submit");

                        CommonUtils.showToast("发表成功", false);
                        EventBus.getDefault().post("event_pop_browser_refresh");
                        EventBus.getDefault().post("event_refresh_bookendpage_with_sendcomment");
                        KeyboardUtil.hideSoftInput(AddCommentActivity.this);
                        AddCommentActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e, String msg, int code, CommentAddData data) {
                        super.onError(e, msg, code, data);
                        if (code == 142 && data != null) {
                            contentEdit.setText(data.getDiscordContent());
                            contentEdit.setSelection(data.getDiscordContent().length());
                            if (!TextUtils.isEmpty(data.getDiscordTitle())) {
                                titleEdit.setText(data.getDiscordTitle());
                                titleEdit.setSelection(data.getDiscordTitle().length());
                            }
                        }
                        if (CommonUtils.getNetworkInfo().isConnectToNetwork()) {
                            if (!TextUtils.isEmpty(msg)) {
                                if (msg.contains("禁言")) {//禁言状态
                                    DialogHelper.showBannedDialog(AddCommentActivity.this);
                                } else if (msg.contains("绑定")) {
                                    DialogHelper.showBindPhoneDialog(AddCommentActivity.this);
                                } else if (msg.contains("等级")) {//用户等级不够
                                    DialogHelper.showLevelUpDialog(AddCommentActivity.this);
                                } else if (msg.contains("内容不能为空")) {
                                    titleEdit.setText("");
                                    contentEdit.setText("");
                                    CommonUtils.showToast(msg, false);
                                } else {
                                    CommonUtils.showToast(msg, false);
                                }
                            } else {
                                CommonUtils.showToast(getString(R.string.error_reload), false);
                            }
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (2 == type) {//书末页评论
                EventTracker.trackEvent("EndPage_writebookreview_back");
            } else {
                EventTracker.trackEvent("Bookreview_writebookreview_back");
            }

            if (contentEdit.getText().toString().trim().equals("") && titleEdit.getText().toString().trim().equals("")) {
                return super.onKeyDown(keyCode, event);
            } else {
                DialogHelper.showExitEditDialog(this);
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public static String trimSpaces(String StringIn) {

        if (StringIn == null || "".equals(StringIn)) {
            return "";
        }
        StringIn = StringIn.replaceAll("^[ \u3000\n|\\s]*", "");//将空格全角半角通辑删除
        StringIn = StringIn.replaceAll("[\u3000\n|\\s]*$", "");

        return StringIn;
    }

    public String stripUnsupportedChars(String stringIn) {
        String output = "";
        if (stringIn != null) {
            Pattern mPattern
                    = Pattern.compile("[^\\u0000-\\uFFFF]");
            Matcher emoticonsMather = mPattern.matcher(stringIn);

            output = emoticonsMather.replaceAll("");

        }

        return output;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchMoved = false;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchMoved = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && !touchMoved) {
            if (isTouchBelowEditors(getCurrentFocus(), event)) {
                KeyboardUtil.hideKeyboard(contentEdit);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isTouchBelowEditors(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int hideY = toolbar.getHeight() + titleEdit.getHeight() + 100;
            if (event.getY() > hideY) {
                return true;
            }
        }
        return false;
    }
}
