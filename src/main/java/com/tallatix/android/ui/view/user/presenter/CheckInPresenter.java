/*
 * Keeps the check-in screen's last known sign state and calendar, and runs its dialogs and links
 * for the activity. setSignData stores what was loaded. updateSignedDay then marks today on the
 * matching day model object in place. The URL methods hand off to the activity's browser or to
 * UrlRouter.
 */
package com.tallatix.android.ui.view.user.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.router.UrlRouter;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.model.json.result.DailySignDialogModel;
import com.tallatix.android.model.json.result.DailySignModel;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.user.CheckInActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到页的对话框与跳转：签到规则、签到成功弹窗、会员页与运营位“更多”链接
 */
public class CheckInPresenter {

    private final CheckInActivity mActivity;
    private int mSignState = -1;
    private List<DailySignModel> mSignModels = new ArrayList<>();

    public CheckInPresenter(CheckInActivity activity) {
        mActivity = activity;
    }

    /**
     * 保存最近一次取到的签到状态与签到日历
     */
    public void setSignData(int signState, List<DailySignModel> signModels) {
        mSignState = signState;
        // A null calendar is stored as an empty list, so findToday can loop without a null check.
        mSignModels = signModels != null ? signModels : new ArrayList<DailySignModel>();
    }

    /**
     * 今天签到成功：当天标为已签到，未领取的礼包随签到领取；已记为签到过的不再改动
     */
    public void updateSignedDay(DailySignModel today) {
        // The update applies once: a repeat call, or data that was loaded already signed, changes
        // nothing.
        if (mSignState == CheckInActivity.STATE_SIGNED) {
            return;
        }
        // The state is set before the day lookup, so later calls are skipped even when no day
        // matches.
        mSignState = CheckInActivity.STATE_SIGNED;
        if (today == null) {
            // Without a passed day, the calendar entry whose date string exactly equals
            // CommonUtils.getTodayDate() is used.
            today = findToday();
        }
        if (today == null) {
            return;
        }
        today.setState(1);
        // Only a closed gift icon is switched to opened; every other icon state is left as it was.
        if (today.getGiftIconState() == DailySignModel.GIFT_ICON_CLOSED) {
            today.setGiftIconState(DailySignModel.GIFT_ICON_OPENED);
        }
    }

    private DailySignModel findToday() {
        String date = CommonUtils.getTodayDate();
        for (DailySignModel model : mSignModels) {
            // TextUtils.equals accepts a null on either side. If dates repeat, the first match
            // wins.
            if (model != null && TextUtils.equals(date, model.getDate())) {
                return model;
            }
        }
        return null;
    }

    public void showRules() {
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.setTitle(R.string.check_in_rules_title);
        dialog.setMessage(R.string.check_in_rules_content);
        dialog.setNegativeButtonVisible(false);
        dialog.setPositiveButton(R.string.check_in_rules_confirm, v -> dialog.dismiss());
    }

    /**
     * 非会员提示条：打开会员页，没有下发地址时用默认的会员页
     */
    public void openMemberPage(String url) {
        if (TextUtils.isEmpty(url)) {
            url = UrlPaths.getUserMembersUrl();
        }
        mActivity.openBrowser(url);
    }

    public void openMoreLink(String url) {
        // Null or empty links are ignored rather than routed.
        if (!TextUtils.isEmpty(url)) {
            UrlRouter.routeUrl(url, mActivity);
        }
    }

    public void showSignDialog(DailySignDialogModel model) {
        // No dialog is shown for missing data or while the activity is finishing, since showing a
        // dialog on a finishing activity can throw.
        if (model == null || mActivity.isFinishing()) {
            return;
        }
        final TransparentBaseDialog dialog = new TransparentBaseDialog(mActivity, R.style.TANUNCStyle);
        View view = View.inflate(mActivity, R.layout.dialog_check_in_success, null);
        TextView content = view.findViewById(R.id.check_in_success_content);
        TextView days = view.findViewById(R.id.check_in_success_days);
        TextView gift = view.findViewById(R.id.check_in_success_gift);
        // Falls back to the default success text when the server content is empty.
        content.setText(TextUtils.isEmpty(model.getContent()) ? mActivity.getString(R.string.check_in_success_default) : model.getContent());
        days.setText(mActivity.getString(R.string.check_in_success_days, model.getHavesignTimes()));
        // The gift line appears only for a positive day count; for example, 3 is formatted into
        // the gift string. A value of 0 or less hides the line.
        if (model.getOffsetGiftDay() > 0) {
            gift.setText(mActivity.getString(R.string.check_in_success_gift, model.getOffsetGiftDay()));
            gift.setVisibility(View.VISIBLE);
        } else {
            gift.setVisibility(View.GONE);
        }
        view.findViewById(R.id.check_in_success_close).setOnClickListener(v -> dialog.dismiss());
        dialog.setCustomView(view);
        dialog.show();
    }
}
