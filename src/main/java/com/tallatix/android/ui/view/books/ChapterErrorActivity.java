/*
 * Shows a form for reporting problems in one chapter of a book and sends the chosen problem types
 * to the server. onCreate reads the book and chapter names and ids from the intent, then finds the
 * views and wires each checkbox and the submit button to this activity. Every checkbox change
 * updates one shared set of selected tags and enables submit only while that set is non-empty.
 * Submit joins the set into a comma list and posts it. Success closes the screen, and failure
 * leaves it open with a toast.
 */
package com.tallatix.android.ui.view.books;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.ChapterErrorApi;
import com.tallatix.android.ui.view.base.BaseActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ChapterErrorActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private String bookName;
    private String bookId;
    private String chapterName;
    private String chapterId;
    private TextView bookNameView;
    private TextView chapterNameView;
    private CheckBox chapterTitleErrorBox;
    private CheckBox contentMissingBox;
    private CheckBox chapterRepeatBox;
    private CheckBox chapterOrderErrorBox;
    private CheckBox messyCodeBox;
    private CheckBox pornBox;
    private Button submitButton;
    /**
     * Holds the tag string of each checked box. Being a set, it stores a tag only once.
     */
    private Set<String> selectedErrors = new HashSet<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_error);
        // The extras are read before bindListeners, which writes bookName and chapterName into the
        // views.
        bookName = getIntent().getStringExtra("bookName");
        bookId = getIntent().getStringExtra("bookId");
        chapterName = getIntent().getStringExtra("chapterName");
        chapterId = getIntent().getStringExtra("chapterId");
        initViews();
        bindListeners();
    }

    private void initViews() {
        bookNameView = (TextView)findViewById(R.id.bookName);
        chapterNameView = (TextView)findViewById(R.id.chapterName);
        chapterTitleErrorBox = (CheckBox) findViewById(R.id.chapterTitle_error);
        contentMissingBox = (CheckBox) findViewById(R.id.content_missing);
        chapterRepeatBox = (CheckBox) findViewById(R.id.chapter_repeat);
        chapterOrderErrorBox = (CheckBox) findViewById(R.id.chapter_order_error);
        messyCodeBox = (CheckBox) findViewById(R.id.chapter_content_messy_code);
        pornBox = (CheckBox) findViewById(R.id.chapter_content_porn);
        submitButton = (Button) findViewById(R.id.chapter_error_submit);
    }

    private void bindListeners() {
        bookNameView.setText(bookName);
        chapterNameView.setText("章节:"+chapterName);
        chapterTitleErrorBox.setOnCheckedChangeListener(this);
        contentMissingBox.setOnCheckedChangeListener(this);
        chapterRepeatBox.setOnCheckedChangeListener(this);
        chapterOrderErrorBox.setOnCheckedChangeListener(this);
        messyCodeBox.setOnCheckedChangeListener(this);
        pornBox.setOnCheckedChangeListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Each checkbox must carry a tag, since toString is called on it directly.
        String v = compoundButton.getTag().toString();
        if(b){
            if(!selectedErrors.contains(v)){
                selectedErrors.add(v);
            }
        }else{
            if(selectedErrors.contains(v)){
                selectedErrors.remove(v);
            }
        }
        // Submit is enabled while at least one problem type is checked and disabled once the last
        // one is unchecked.
        if(selectedErrors.size()>0){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.chapter_error_submit){
            // HashSet gives no fixed iteration order, so checked tags "1" and "3" may be sent as
            // "1,3" or "3,1".
            StringBuffer ids = new StringBuffer("");
            Iterator<String> iterator = selectedErrors.iterator();
            while (iterator.hasNext()){
                String id = iterator.next();
                if(ids.length()>0){
                    ids.append(",");
                }
                ids.append(id);
            }
            // The request runs through schedulers that also show a loading message while it is
            // pending.
            ApiClient.getInstance().create(ChapterErrorApi.class).reportChapterError(bookId,chapterId,ids.toString())
                    .compose(RxSchedulers.applySchedulersWithLoading(this,"正在提交中"))
                    .subscribe(new ApiSubscriber<Object>(this) {
                // Left empty. The two-argument overload below handles success, so that it can show
                // the server's message.
                @Override
                protected void onSuccess(Object data) {

                }

                @Override
                public void onSuccess(Object data, String msg) {
                    // The parent handling runs first, then the server message is shown and the
                    // screen closes.
                    super.onSuccess(data, msg);
                    CommonUtils.showToast(msg,false);
                    finish();
                }

                @Override
                public void onError(Throwable e, String msg, int code, Object data) {
                    // After the parent handling, a fixed retry message is always shown and the
                    // screen stays open so the user can submit again.
                    super.onError(e, msg, code, data);
                    CommonUtils.showToast("提交失败，请稍后重试！", false);
                }
            });
        }
    }
}
