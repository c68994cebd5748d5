/*
 * RecyclerView adapter for the check-in calendar. Each DailySignModel row shows a date label, its
 * reward, a signed mark when state is 1, a gift icon chosen by its gift state, and a multiplier
 * badge for members. After a successful check-in, updateGiftIconState finds today's row by
 * comparing date strings, updates that model in place and rebinds only that row. setMember and
 * setMultiple change settings that every row uses, so they rebind everything.
 */
package com.tallatix.android.ui.view.user.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.json.result.DailySignModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到日历（七列）：每天的日期、奖励、是否已签到与礼包图标；会员显示奖励倍数
 */
public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.DayHolder> {

    /**
     * The caller's list is stored without copying, and a null list becomes an empty one, so
     * changes made through updateGiftIconState are seen by the caller too.
     */
    private final List<DailySignModel> mDays;
    /**
     * 页面的签到状态：0 可签到，1 今日已签到，2 其他，-1 未取到
     */
    private int mSignState;
    private boolean mMember;
    /**
     * Shown as "x2" by default; an empty string hides the badge even for members.
     */
    private String mMultiple = "2";

    public CheckInAdapter(List<DailySignModel> days, int signState) {
        mDays = days != null ? days : new ArrayList<DailySignModel>();
        mSignState = signState;
    }

    public void setMember(boolean member) {
        mMember = member;
        notifyDataSetChanged();
    }

    public void setMultiple(String multiple) {
        mMultiple = multiple;
        notifyDataSetChanged();
    }

    /**
     * 今天签到成功后更新当天的礼包图标，并把当天标为已签到
     */
    public void updateGiftIconState(int giftIconState) {
        // Returns without changes when today's row cannot be identified.
        int today = findTodayPosition();
        if (today < 0) {
            return;
        }
        DailySignModel day = mDays.get(today);
        // State 1 is what onBindViewHolder treats as signed.
        day.setState(1);
        day.setGiftIconState(giftIconState);
        mSignState = 1;
        // Only today's row is rebound, not the whole list.
        notifyItemChanged(today);
    }

    /**
     * 日期与今天相同的一项；没有日期信息时取第一项
     */
    private int findTodayPosition() {
        if (mDays.isEmpty()) {
            return -1;
        }
        // Matched by exact string equality, so day.getDate() must use the same format as
        // CommonUtils.getTodayDate().
        String today = CommonUtils.getTodayDate();
        boolean hasDate = false;
        for (int i = 0; i < mDays.size(); i++) {
            DailySignModel day = mDays.get(i);
            if (day != null && TextUtils.equals(today, day.getDate())) {
                return i;
            }
            if (day != null && !TextUtils.isEmpty(day.getDate())) {
                hasDate = true;
            }
        }
        // For example, if every date is empty the first row counts as today (0); if some row has a
        // date but none matches today, -1 is returned and nothing is updated.
        return hasDate ? -1 : 0;
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkin_day, parent, false);
        return new DayHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        DailySignModel day = mDays.get(position);
        // A null entry is skipped, so a recycled holder keeps whatever it showed before.
        if (day == null) {
            return;
        }
        holder.dateText.setText(formatDate(day.getDate(), position));
        holder.rewardText.setText(day.getReward());
        boolean signed = day.getState() == 1;
        holder.itemView.setSelected(signed);
        holder.signedIcon.setVisibility(signed ? View.VISIBLE : View.INVISIBLE);
        // Any gift state other than the two constants hides the icon.
        switch (day.getGiftIconState()) {
            case DailySignModel.GIFT_ICON_CLOSED:
                holder.giftIcon.setVisibility(View.VISIBLE);
                holder.giftIcon.setImageResource(R.drawable.check_in_gift_closed);
                break;
            case DailySignModel.GIFT_ICON_OPENED:
                holder.giftIcon.setVisibility(View.VISIBLE);
                holder.giftIcon.setImageResource(R.drawable.check_in_gift_opened);
                break;
            default:
                holder.giftIcon.setVisibility(View.GONE);
                break;
        }
        if (mMember && !TextUtils.isEmpty(mMultiple)) {
            holder.multipleText.setVisibility(View.VISIBLE);
            holder.multipleText.setText("x" + mMultiple);
        } else {
            holder.multipleText.setVisibility(View.GONE);
        }
    }

    /**
     * yyyy-MM-dd 显示为 M.d；没有日期时显示第几天
     */
    private static String formatDate(String date, int position) {
        if (date != null) {
            // Month and day are read as numbers, so the parts 07 and 05 give "7.5". A string that
            // does not have exactly three parts, or has non-numeric parts, falls back to the day
            // number, for example position 2 gives "第3天".
            String[] parts = date.split("-");
            if (parts.length == 3) {
                try {
                    return Integer.parseInt(parts[1]) + "." + Integer.parseInt(parts[2]);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return "第" + (position + 1) + "天";
    }

    @Override
    public int getItemCount() {
        return mDays.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView rewardText;
        final TextView multipleText;
        final ImageView signedIcon;
        final ImageView giftIcon;

        DayHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.check_in_day_date);
            rewardText = itemView.findViewById(R.id.check_in_day_reward);
            multipleText = itemView.findViewById(R.id.check_in_day_multiple);
            signedIcon = itemView.findViewById(R.id.check_in_day_signed);
            giftIcon = itemView.findViewById(R.id.check_in_day_gift);
        }
    }
}
