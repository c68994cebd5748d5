/*
 * Binds a list of video rewards to RecyclerView items arranged in rows of ITEMS_PER_ROW. Each
 * item's label, gift icon, background, dot and connecting lines come from its own viewed and
 * received flags and those of the item before it. Callers pick the next reward with
 * getFirstUnviewedReward and update flags by id through markViewed and markReceived, each of which
 * refreshes the whole list. The list is held by reference, so changes made through getRewards
 * appear on the next bind, and item clicks go by position to an optional listener.
 */
package com.tallatix.android.component.ad.reward.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
public class RewardVideoAdapter extends RecyclerView.Adapter<RewardVideoAdapter.RewardViewHolder> {

    /**
     * Row width; updateLineVisibility uses it so that no connector is drawn across a row break.
     */
    public static final int ITEMS_PER_ROW = 6;

    private Context context;
    private OnItemClickListener listener;
    // 视频领取状态列表
    private List<TaskData.Reward> rewards;

    public RewardVideoAdapter(List<TaskData.Reward> rewards, Context context) {
        this.rewards = rewards;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<TaskData.Reward> getRewards() {
        return rewards;
    }

    // 是否还有未看过的视频
    public boolean isAllViewed() {
        // Returns true when at least one reward is not yet viewed, and false when all are viewed
        // or the list is null or empty.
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
     * Linear scan in list order; returns null when every reward is viewed or there is no list.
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

    public void markReceived(TaskData.Reward reward) {
        if (rewards != null) {
            for (TaskData.Reward item : rewards) {
                // Matches by id and flags only the first match; notifyDataSetChanged runs even
                // when no id matched.
                if (item.getId() == reward.getId()) {
                    item.setReceiveState(true);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    public void markViewed(TaskData.Reward result) {
        if (rewards != null) {
            for (TaskData.Reward item : rewards) {
                if (item.getId() == result.getId()) {
                    // Same id matching as markReceived, but sets the viewed flag.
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

    public RewardViewHolder inflateItem(ViewGroup parent, int viewType) {
        // Inflated with the parent but attachToRoot false, so the RecyclerView's layout params
        // apply and the holder is attached later.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_task_rewardvideo, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RewardViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final RewardViewHolder holder, final int position) {
        // preReward is null at position 0; every helper that reads it tests position == 0 before
        // doing so.
        TaskData.Reward reward = rewards.get(position);
        TaskData.Reward preReward = position > 0 ? rewards.get(position - 1) : null;
        if (reward != null) {
            // The click reports the position captured when this item was bound.
            holder.itemView.setOnClickListener(view -> notifyItemClick(position, view));
            updateRewardText(holder, position, reward, preReward);
            updateGiftBackground(holder, position, reward, preReward);
            updateMemberIcon(holder, position, reward, preReward);
            updateLineLeftColor(holder, position, reward, preReward);
            updateLineRightColor(holder, reward);
            updateLineVisibility(holder, position);
            updatePointBackground(holder, position, reward, preReward);
        }
    }

    private void notifyItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    private void updateLineVisibility(RewardViewHolder holder, int position) {
        // With 6 per row, position 6 starts a row and hides its left line, and position 5 ends one
        // because (5+1) % 6 == 0, so it hides its right line; the last item also hides its right
        // line.
        holder.lineLeft.setVisibility((position != 0 && position % ITEMS_PER_ROW != 0)
                ? View.VISIBLE : View.INVISIBLE);
        holder.lineRight.setVisibility(((position + 1) % ITEMS_PER_ROW != 0 && position != this.getItemCount() - 1) ?
                View.VISIBLE : View.INVISIBLE);
    }

    private void updateLineRightColor(RewardViewHolder holder, TaskData.Reward reward) {
        // The right line's colour follows only this item's viewed flag.
        int color = reward.isViewState()
                ? ContextCompat.getColor(context, R.color.reward_line_select_color)
                : ContextCompat.getColor(context, R.color.reward_line_un_select_color);
        holder.lineRight.setBackgroundColor(color);
    }

    private void updatePointBackground(RewardViewHolder holder, int position, TaskData.Reward reward, TaskData.Reward preReward) {
        // The dot is on for the first item, a viewed item, or an item right after a viewed one;
        // the position test comes first, so a null preReward is never read.
        boolean isOn = position == 0 || reward.isViewState() || preReward.isViewState();
        Drawable pointBg = isOn
                ? ContextCompat.getDrawable(context, R.drawable.shape_task_rewardvideo_point_on)
                : ContextCompat.getDrawable(context, R.drawable.shape_task_rewardvideo_point_off);
        holder.pointView.setBackground(pointBg);
    }

    private void updateLineLeftColor(RewardViewHolder holder, int position, TaskData.Reward reward, TaskData.Reward preReward) {
        int color;
        boolean lineState = reward.isViewState();
        // The left line is selected when this item or the one before it is viewed; the first item
        // has no predecessor and uses only its own flag.
        if (position == 0) {
            color = lineState
                    ? ContextCompat.getColor(context, R.color.reward_line_select_color)
                    : ContextCompat.getColor(context, R.color.reward_line_un_select_color);
        } else {
            color = !lineState && !preReward.isViewState()
                    ? ContextCompat.getColor(context, R.color.reward_line_un_select_color)
                    : ContextCompat.getColor(context, R.color.reward_line_select_color);
        }
        holder.lineLeft.setBackgroundColor(color);
    }

    private void updateMemberIcon(RewardViewHolder holder, int position, TaskData.Reward reward, TaskData.Reward preReward) {
        boolean isMember = reward.isReceiveMember();
        boolean isReceived = reward.isReceiveState();
        boolean isViewed = reward.isViewState();
        int resId;
        // Member rewards: received gives state3, viewed but not received gives state2, and an
        // unviewed item after a viewed one gets state_cur, otherwise state1. At position 0 only
        // the received flag changes the default state2.
        if (isMember) {
            resId = R.drawable.img_reward_member_gift_state2;
            if (position == 0) {
                resId = isReceived ? R.drawable.img_reward_member_gift_state3 : resId;
            } else {
                if (isReceived) {
                    resId = R.drawable.img_reward_member_gift_state3;
                } else if (isViewed) {
                    resId = R.drawable.img_reward_member_gift_state2;
                } else {
                    resId = preReward.isViewState()
                            ? R.drawable.img_reward_member_gift_state_cur
                            : R.drawable.img_reward_member_gift_state1;
                }
            }
        } else {
            // Other rewards: viewed gives state3, unviewed after a viewed item gives state2,
            // otherwise state1. At position 0 the icon is state2 unless the item is viewed.
            resId = R.drawable.img_reward_member_state2;
            if (position == 0) {
                resId = isViewed ? R.drawable.img_reward_member_state3 : resId;
            } else {
                if (isViewed) {
                    resId = R.drawable.img_reward_member_state3;
                } else if (preReward.isViewState()) {
                    resId = R.drawable.img_reward_member_state2;
                } else {
                    resId = R.drawable.img_reward_member_state1;
                }
            }
        }
        holder.giftImage.setImageResource(resId);

    }

    private void updateGiftBackground(RewardViewHolder holder, int position, TaskData.Reward reward, TaskData.Reward preReward) {
        // The bg_on shape is used only for an unviewed first item or an unviewed item whose
        // predecessor is viewed; every other case uses bg_def.
        boolean isOn = reward.isViewState();
        int resId = R.drawable.shape_video_gift_bg_on;
        if (position == 0) {
            resId = isOn ? R.drawable.shape_video_gift_bg_def : resId;
        } else {
            resId = isOn || !preReward.isViewState() ? R.drawable.shape_video_gift_bg_def : resId;
        }
        holder.giftBackground.setImageResource(resId);
    }

    private void updateRewardText(RewardViewHolder holder, int position, TaskData.Reward reward, TaskData.Reward preReward) {
        boolean isMember = reward.isReceiveMember();
        boolean isGiftOn = reward.isReceiveState();
        boolean isLineOn = reward.isViewState();
        int resId;
        // Only member rewards show the label. Received uses state3; otherwise the label is state1
        // when locked (not the first item and not viewed) and state2 when not. Non-members use
        // INVISIBLE, so the layout keeps the label's space.
        if (isMember) {
            holder.rewardText.setVisibility(View.VISIBLE);
            if (isGiftOn) {
                resId = R.drawable.icon_reward_member_receive_state3;
            } else {
                boolean isLocked = position != 0 && !isLineOn;
                resId = isLocked
                        ? R.drawable.icon_reward_member_receive_state1
                        : R.drawable.icon_reward_member_receive_state2;
            }
            holder.rewardText.setBackgroundResource(resId);
        } else {
            holder.rewardText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindItem, which assumes a non-null list, is never
        // called.
        return rewards == null ? 0 : rewards.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the six item views found once per inflated layout, so binding does not search the
     * layout again.
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {
        // 奖励数量
        TextView rewardText;
        // 礼物图片
        ImageView giftImage;
        // 礼物背景
        ImageView giftBackground;
        // 左分割线
        View lineLeft;
        // 右分割线
        View lineRight;
        // 圆点
        View pointView;

        public RewardViewHolder(View view) {
            super(view);
            rewardText = (TextView) view.findViewById(R.id.tv_reward);
            giftImage = (ImageView) view.findViewById(R.id.iv_gift);
            giftBackground = (ImageView) view.findViewById(R.id.iv_gift_bg);
            lineLeft = view.findViewById(R.id.v_line_left);
            lineRight = view.findViewById(R.id.v_line_right);
            pointView = view.findViewById(R.id.view_point);
        }
    }
}
