/*
 * Bottom sheet for voting on a book. onCreate binds the book header, wires the 1, 2 and 5 choice
 * buttons, and starts loadVotes, which fills votesInfo from getVoteEntrance. showVotes shows
 * either a loading state or that data. submitVote checks the loaded balance and sends
 * submitVoting. On success it updates the local counts, notifies the listener and dismisses. While
 * a request is in flight, the voting flag and the disabled submit button block a second submit.
 * The optional status bar flag is applied in onStart, on every show.
 */
package com.tallatix.android.ui.theme.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.bumptech.glide.Glide;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.model.json.VotesInfo;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.UserVoteApi;
import com.tallatix.android.ui.view.base.BaseActivity;

/**
 * 给书投银票的底部弹窗：打开时加载用户剩余票数与本书月票数，选择 1/2/5 张后投出。
 * 加载完成回调 onVoteCountUpdated(用户剩余, 本书本月)，投票成功回调 onUserVoteChanged(投出张数)。
 */
public class VoteDialog extends TransparentBaseDialog {

    /**
     * NUM_IDS and NUMS are parallel arrays: the button at index i stands for the count NUMS[i].
     * Both must keep the same length and order.
     */
    private static final int[] NUM_IDS = {R.id.vote_num_1, R.id.vote_num_2, R.id.vote_num_5};
    private static final int[] NUMS = {1, 2, 5};

    private final BaseActivity activity;
    private final String bookId;
    private final String chapterId;
    private final String bookName;
    private final String bookCover;
    private final boolean isEndPage;
    private VoteListener voteListener;
    /**
     * Boxed so that null can mean "never set". In that case onStart leaves the window flags alone.
     */
    private Boolean statusBarEnabled;

    /**
     * Null until the first successful load. submitVote treats null as "not loaded" and starts a
     * load instead of voting.
     */
    private VotesInfo votesInfo;
    /**
     * Starts at one vote, the first entry of NUMS.
     */
    private int selectedNum = NUMS[0];
    /**
     * True from sending the submit request until its success or error callback runs.
     */
    private boolean voting;

    private TextView monthView;
    private TextView rankView;
    private TextView userLeftView;
    private TextView submitView;
    private View progressView;

    public interface VoteListener {
        /**
         * 投票成功，voteChanged 为投出的张数
         */
        void onUserVoteChanged(int voteChanged);

        /**
         * 票数加载完成
         *
         * @param leftVoteCount 用户剩余票数
         * @param bookMonthNum  本书本月票数
         */
        void onVoteCountUpdated(int leftVoteCount, int bookMonthNum);
    }

    public VoteDialog(BaseActivity activity, String bookId, String chapterId, String bookName, String bookCover, boolean isEndPage) {
        super(activity, R.style.TANCStyle);
        this.activity = activity;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.bookName = bookName;
        this.bookCover = bookCover;
        this.isEndPage = isEndPage;
    }

    public void setVoteListener(VoteListener listener) {
        this.voteListener = listener;
    }

    /**
     * 阅读页中按阅读器设置显示或隐藏状态栏；不调用时不改动窗口标志
     */
    public void setStatusBarEnabled(boolean enabled) {
        this.statusBarEnabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_vote_layout);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.BookShelf_bottom_DialogAnimation);

        ((TextView) findViewById(R.id.vote_book_name)).setText(bookName);
        ImageView coverView = (ImageView) findViewById(R.id.vote_book_cover);
        // The placeholder is set first, so a cover still shows when bookCover is empty and Glide
        // is skipped.
        coverView.setImageResource(R.drawable.td_dialog_cover_placeholder);
        if (!TextUtils.isEmpty(bookCover)) {
            Glide.with(activity).load(bookCover).placeholder(R.drawable.td_dialog_cover_placeholder).into(coverView);
        }
        monthView = (TextView) findViewById(R.id.vote_book_month);
        rankView = (TextView) findViewById(R.id.vote_book_rank);
        userLeftView = (TextView) findViewById(R.id.vote_user_left);
        submitView = (TextView) findViewById(R.id.vote_submit);
        progressView = findViewById(R.id.vote_progress);

        for (int i = 0; i < NUM_IDS.length; i++) {
            // Copied into a final local so each lambda captures its own count.
            final int num = NUMS[i];
            findViewById(NUM_IDS[i]).setOnClickListener(v -> selectNum(num));
        }
        findViewById(R.id.vote_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.vote_rule).setOnClickListener(v -> {
            // Closes the sheet before opening the rule page in the browser.
            dismiss();
            activity.openBrowser(UrlPaths.userVoteRulePath);
        });
        submitView.setOnClickListener(v -> submitVote());
        // Marks the default count as selected and shows the loading text before the request
        // starts.
        selectNum(selectedNum);
        showVotes();
        loadVotes();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (statusBarEnabled != null) {
            // Done in onStart rather than onCreate so the flags are reapplied each time the dialog
            // is shown.
            CommonUtils.setStatusBarFlags(getWindow(), statusBarEnabled);
        }
    }

    private void selectNum(int num) {
        selectedNum = num;
        for (int i = 0; i < NUM_IDS.length; i++) {
            findViewById(NUM_IDS[i]).setSelected(NUMS[i] == num);
        }
    }

    private void showVotes() {
        if (votesInfo == null) {
            monthView.setText(R.string.vote_loading);
            rankView.setText("");
            userLeftView.setText("");
            return;
        }
        monthView.setText(getContext().getString(R.string.vote_book_month, votesInfo.getBookMonthStringNum()));
        // The rank string is shown as received, with no format resource.
        rankView.setText(votesInfo.getBookRankNum());
        userLeftView.setText(getContext().getString(R.string.vote_user_left, votesInfo.getUserVoteNum()));
    }

    private void loadVotes() {
        progressView.setVisibility(View.VISIBLE);
        ApiClient.getInstance().create(UserVoteApi.class).getVoteEntrance(bookId)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<VotesInfo>(activity) {
                    @Override
                    protected void onSuccess(VotesInfo data) {
                        progressView.setVisibility(View.GONE);
                        // A null body only hides the spinner. votesInfo stays null, so the loading
                        // text remains and the next submit tap loads again.
                        if (data == null) {
                            return;
                        }
                        votesInfo = data;
                        showVotes();
                        if (voteListener != null) {
                            // The listener receives the user's remaining votes and the book's
                            // count for this month, for example (3, 120).
                            voteListener.onVoteCountUpdated(data.getUserVoteNum(), data.getBookMonthNum());
                        }
                    }

                    @Override
                    public void onError(String message, int code) {
                        // After the base handler, the spinner is hidden and the month line shows
                        // the failure text. votesInfo is left as it was.
                        super.onError(message, code);
                        progressView.setVisibility(View.GONE);
                        monthView.setText(R.string.vote_load_failed);
                    }
                });
    }

    private void submitVote() {
        if (voting) {
            return;
        }
        // Without loaded data there is no balance to check, so this tap retries the load. The user
        // must tap again to vote.
        if (votesInfo == null) {
            loadVotes();
            return;
        }
        int left = votesInfo.getUserVoteNum();
        // For example, with 3 votes left, choosing 5 shows the not-enough toast with 3. With 0
        // left, every choice is refused.
        if (left <= 0 || selectedNum > left) {
            CommonUtils.showToast(getContext().getString(R.string.vote_not_enough, left), false);
            return;
        }
        // Captured so the callbacks use the count that was sent, even if the user picks another
        // button while the request runs.
        final int num = selectedNum;
        voting = true;
        submitView.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        ApiClient.getInstance().create(UserVoteApi.class)
                .submitVoting(bookId, bookName, String.valueOf(num), chapterId, isEndPage ? "1" : "0")
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<Object>(activity) {
                    @Override
                    protected void onSuccess(Object data) {
                        voting = false;
                        progressView.setVisibility(View.GONE);
                        // The local counts are adjusted without reloading. For example, 3 left and
                        // 2 sent gives 1 left and adds 2 to the month count. Math.max stops the
                        // balance from going below zero.
                        votesInfo.setUserVoteNum(Math.max(0, votesInfo.getUserVoteNum() - num));
                        votesInfo.setBookMonthNum(votesInfo.getBookMonthNum() + num);
                        showVotes();
                        if (voteListener != null) {
                            voteListener.onUserVoteChanged(num);
                        }
                        CommonUtils.showToast(R.string.vote_success, false);
                        // Submit is not re-enabled on this path because the dialog is dismissed
                        // here.
                        dismiss();
                    }

                    @Override
                    public void onError(String message, int code) {
                        super.onError(message, code);
                        voting = false;
                        progressView.setVisibility(View.GONE);
                        // Only the error path re-enables submit. The balance is unchanged, so the
                        // user can try again.
                        submitView.setEnabled(true);
                    }
                });
    }
}
