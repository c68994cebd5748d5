/*
 * Binds video reward entries to RecyclerView items that show a reward amount, a count and a gift
 * icon, with connecting lines coloured by viewed state. The list is treated as one chain: only the
 * first and last items hide a line, and each line's colour depends on this item or the next one.
 * markViewed and markReceived skip entries that are already flagged, and gift-image clicks go by
 * position to an optional listener.
 */
package com.tallatix.android.component.ad.reward.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.toutouyuedu.R;
import com.tallatix.android.model.json.result.TaskData;

import java.util.List;

/**
 * 奖励视频适配器
 */
public class RewardWenXueAdapter extends RecyclerView.Adapter<RewardWenXueAdapter.RewardViewHolder> {

    private Context context;

    private OnItemClickListener listener;

    // 视频领取状态列表
    private List<TaskData.Reward> rewards;

    public RewardWenXueAdapter(List<TaskData.Reward> rewards, Context context) {
        this.rewards = rewards;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<TaskData.Reward> getRewards() {
        return rewards;
    }

    /**
     * 判断是否还有未看过的视频广告
     */
    public boolean isAllViewed() {
        // Returns true when any reward is still unviewed, and false when all are viewed or the
        // list is empty or null.
        if (rewards != null) {
            for (TaskData.Reward item : rewards) {
                if (!item.isViewState()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取第一个未看的视频
     */
    public TaskData.Reward getFirstUnviewedReward() {
        if (rewards != null) {
            for (TaskData.Reward reward : rewards) {
                if (!reward.isViewState()) {
                    return reward;
                }
            }
        }
        return null;
    }

    /**
     * 标记已领状态
     */
    public void markReceived(TaskData.Reward reward) {
        if (rewards != null) {
            for (TaskData.Reward item : rewards) {
                // Skips entries that are already received, so with duplicate ids each call flags
                // the next unreceived one; the list is refreshed either way.
                if (!item.isReceiveState() && item.getId() == reward.getId()) {
                    item.setReceiveState(true);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 标记已看
     */
    public void markViewed(TaskData.Reward result) {
        if (rewards != null) {
            for (TaskData.Reward item : rewards) {
                // Same rule for the viewed flag: with two entries of one id, the first call flags
                // the first entry and a second call flags the second.
                if (!item.isViewState() && item.getId() == result.getId()) {
                    item.setViewState(true);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItem(parent, viewType);
    }

    /**
     * 获取子视图
     */
    public RewardViewHolder inflateItem(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rewardvideo, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 显示子视图
     */
    public void bindItem(final RewardViewHolder holder, final int position) {
        TaskData.Reward data = rewards.get(position);
        // nextData is null for the last item, which leaves its right line unselected.
        TaskData.Reward nextData = position != getItemCount() - 1 ? rewards.get(position + 1) : null;
        if (data != null) {
            holder.rewardText.setText(data.getRewardNum());
            holder.rewardText.setBackgroundResource(data.isViewState() ? R.drawable.icon_reward_checked :
                    R.drawable.icon_reward_unchecked);
            holder.timesText.setText(data.getNumber());
            holder.rewardText.setTextColor(data.isViewState() ? ContextCompat.getColor(context, R.color.comm_text_h3_color)
                    : ContextCompat.getColor(context, R.color.reward_vedio_reward_color));
            // Unviewed gives gift_def, viewed but not received gives reward_cur, and viewed and
            // received gives reward_on.
            holder.giftImage.setImageResource(data.isViewState()
                    ? (data.isReceiveState() ? R.drawable.img_reward_on : R.drawable.img_reward_cur)
                    : R.drawable.img_gift_def);
            // Only the gift image is clickable, not the whole item.
            holder.giftImage.setOnClickListener(view -> notifyItemClick(position, view));
            // Lines are hidden only at the two ends of the list; there are no row breaks.
            holder.lineLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.lineRight.setVisibility(position != getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);
            // The left line follows this item's viewed flag and the right line follows the next
            // item's, so both halves of the link between items i and i+1 take item i+1's state.
            // Example: if item 1 is viewed and item 2 is not, item 0's right line and item 1's
            // left line are selected.
            holder.lineLeft
                    .setBackgroundColor(data.isViewState() ? ContextCompat.getColor(context, R.color.reward_line_select_color)
                            : ContextCompat.getColor(context, R.color.reward_line_un_select_color));
            holder.lineRight
                    .setBackgroundColor((nextData != null && nextData.isViewState())
                            ? ContextCompat.getColor(context, R.color.reward_line_select_color)
                            : ContextCompat.getColor(context, R.color.reward_line_un_select_color));
        }
    }

    /**
     * item点击事件通知
     */
    private void notifyItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    /**
     * 列表项信息的ViewHolder
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {
        // 奖励数量
        TextView rewardText;
        // 领取次数
        TextView timesText;
        // 礼物图片
        ImageView giftImage;
        // 左分割线
        View lineLeft;
        // 右分割线
        View lineRight;

        /**
         * Looks up the five item views once per inflated layout.
         */
        public RewardViewHolder(View view) {
            super(view);
            rewardText = (TextView) view.findViewById(R.id.tv_reward);
            timesText = (TextView) view.findViewById(R.id.tv_times);
            giftImage = (ImageView) view.findViewById(R.id.iv_gift);
            lineLeft = view.findViewById(R.id.v_line_left);
            lineRight = view.findViewById(R.id.v_line_right);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, which keeps bindItem from being called.
        return rewards == null ? 0 : rewards.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
}
