/*
 * Shows the push notification settings and stores each switch as a boolean in PreferenceUtils
 * under a fixed key, with the PreferenceUtils defaults used when a key is absent. onCreate binds
 * the views and listeners first. setToggleStatus then draws each switch from its stored value and
 * hides the sections that depend on a switch that is off. Each toggle click reads the stored
 * value, flips it, redraws the image, writes it back and logs an EventTracker event. The radio
 * group keeps three per-slot keys, so one is true and two are false after a user pick. A back
 * press hands the stored master switch to the Umeng PushAgent and then runs
 * BuyBookHelper.onActivityExit.
 */
package com.tallatix.android.ui.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

/**
 * Acts as the one click listener and the one checked-change listener for its own views, so every
 * toggle and every time slot is handled by dispatching on the view id.
 */
public class PushSettingActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ImageButton pushOnOffIv;
    private ImageButton bookShelfReminderIv;
    private RadioGroup bookShelfUpdateReminderTime;
    private RadioButton bookShelfUpdateTime_8_10;
    private RadioButton bookShelfUpdateTime_12_14;
    private RadioButton bookShelfUpdateTime_18_20;
    private ImageButton activityReminderIv;
    /**
     * Shown or hidden only by the master push switch, both in setToggleStatus and in the master
     * switch's click case.
     */
    private View pushServiceAll;
    /**
     * This blank divider and divider4 are hidden and shown together with the time-slot radio group
     * whenever the bookshelf update reminder switch changes.
     */
    private View dividerBlank;
    private ImageView divider4;

    private ImageButton checkinReminderIv;
    private ImageButton taquanDueReminderIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_activity);
        // initView must run after setContentView so findViewById finds the layout's views, and
        // before setToggleStatus, which dereferences the fields it fills.
        initView();
        setToggleStatus();
    }

    private void initView() {
        pushOnOffIv = (ImageButton) findViewById(R.id.push_on_off_iv);
        pushOnOffIv.setOnClickListener(this);
        bookShelfReminderIv = (ImageButton) findViewById(R.id.bookshelf_update_reminder_iv);
        bookShelfReminderIv.setOnClickListener(this);
        bookShelfUpdateReminderTime = (RadioGroup) findViewById(R.id.bookshelf_update_reminder_time);
        // The group listener is attached before setToggleStatus runs, so buttons checked while the
        // screen is first drawn already reach onCheckedChanged.
        bookShelfUpdateReminderTime.setOnCheckedChangeListener(this);
        bookShelfUpdateTime_8_10 = (RadioButton) findViewById(R.id.bookshelf_update_time_8_10);
        bookShelfUpdateTime_12_14 = (RadioButton) findViewById(R.id.bookshelf_update_time_12_14);
        bookShelfUpdateTime_18_20 = (RadioButton) findViewById(R.id.bookshelf_update_time_18_20);
        activityReminderIv = (ImageButton) findViewById(R.id.activity_reminder_iv);
        activityReminderIv.setOnClickListener(this);
        pushServiceAll = findViewById(R.id.push_service_all);
        dividerBlank = findViewById(R.id.divider_blank);
        divider4 = findViewById(R.id.divider4);

        checkinReminderIv = findViewById(R.id.checkin_reminder_iv);
        checkinReminderIv.setOnClickListener(this);

        taquanDueReminderIv = findViewById(R.id.taquan_due_reminder_iv);
        taquanDueReminderIv.setOnClickListener(this);
    }

    private void setToggleStatus() {
        // Uses the same default constant as the click handler, so the drawn state and the state a
        // first click flips from agree even when the key was never written.
        boolean ispushOnButton = PreferenceUtils.getBoolean("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT);
        setToggleImage(pushOnOffIv, ispushOnButton);
        // Only hides the container; when push is on, the container keeps the visibility the layout
        // gives it.
        if (!ispushOnButton)
            pushServiceAll.setVisibility(View.GONE);
        boolean isBookShelfReminderOn = PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey",
                PreferenceUtils.PUSH_BOOKSHELF_UPDATE_DEFAULT);
        setToggleImage(bookShelfReminderIv, isBookShelfReminderOn);
        // While the reminder is off the slot radios are not read; their stored values are applied
        // only once the section is shown.
        if (!isBookShelfReminderOn) {
            bookShelfUpdateReminderTime.setVisibility(View.GONE);
            dividerBlank.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
        } else {
            initTimeRadioStatus();
        }

        boolean isActivityReminderOn = PreferenceUtils.getBoolean("isPushActivityOnKey",
                PreferenceUtils.PUSH_ACTIVITY_DEFAULT);
        setToggleImage(activityReminderIv, isActivityReminderOn);

        boolean isCheckinReminderOn = PreferenceUtils.getBoolean("isPushCheckInOnKey",
                PreferenceUtils.PUSH_CHECKIN_DEFAULT);
        setToggleImage(checkinReminderIv, isCheckinReminderOn);

        boolean isTaQuanDueReminderOn = PreferenceUtils.getBoolean("isPushTaQuanDueOnKey",
                PreferenceUtils.PUSH_TAQUAN_DUE_DEFAULT);
        setToggleImage(taquanDueReminderIv, isTaQuanDueReminderOn);
    }

    @Override
    public void onClick(View v) {
        // Every toggle case follows the same order: read the stored value, draw the flipped image,
        // store the flipped value, then log and adjust visibility, so image and preference end in
        // agreement after each click.
        switch (v.getId()) {
            case R.id.push_on_off_iv: {
                boolean ispushOnButton = PreferenceUtils
                        .getBoolean("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT);
                setToggleImage(pushOnOffIv, !ispushOnButton);
                PreferenceUtils.putBoolean("isPushOnKey", !ispushOnButton);
                // Branches on the old value. Example: stored true draws the off image, stores
                // false, logs the close event and hides the container. The sub-switch preferences
                // are untouched, so they reappear unchanged when push is turned back on.
                if (!ispushOnButton) {
                    EventTracker.onEvent("setting_pushset_OpenPush");
                    pushServiceAll.setVisibility(View.VISIBLE);
                } else {
                    EventTracker.onEvent("setting_pushset_ClosePush");
                    pushServiceAll.setVisibility(View.GONE);
                }
            }
            break;
            case R.id.bookshelf_update_reminder_iv: {
                boolean isEnable = PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey",
                        PreferenceUtils.PUSH_BOOKSHELF_UPDATE_DEFAULT);
                setToggleImage(bookShelfReminderIv, !isEnable);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey", !isEnable);
                // Turning the reminder on re-reads the slot keys, so the radios show the stored
                // choice rather than whatever they held before they were hidden.
                if (!isEnable) {
                    EventTracker.onEvent("setting_pushset_OpenRemindUpdate");
                    bookShelfUpdateReminderTime.setVisibility(View.VISIBLE);
                    dividerBlank.setVisibility(View.VISIBLE);
                    divider4.setVisibility(View.VISIBLE);
                    initTimeRadioStatus();
                } else {
                    EventTracker.onEvent("setting_pushset_CloseRemindUpdate");
                    bookShelfUpdateReminderTime.setVisibility(View.GONE);
                    dividerBlank.setVisibility(View.GONE);
                    divider4.setVisibility(View.GONE);
                }
            }
            break;
            // The activity, check-in and taquan cases only flip, store and log; they have no
            // dependent views to show or hide.
            case R.id.activity_reminder_iv: {
                boolean isEnable = PreferenceUtils.getBoolean("isPushActivityOnKey",
                        PreferenceUtils.PUSH_ACTIVITY_DEFAULT);
                setToggleImage(activityReminderIv, !isEnable);
                PreferenceUtils.putBoolean("isPushActivityOnKey", !isEnable);
                if (!isEnable) {
                    EventTracker.onEvent("setting_pushset_OpenRemindEvent");
                } else {
                    EventTracker.onEvent("setting_pushset_CloseRemindEvent");
                }
            }
            break;
            case R.id.checkin_reminder_iv: {
                boolean isEnable = PreferenceUtils.getBoolean("isPushCheckInOnKey",
                        PreferenceUtils.PUSH_CHECKIN_DEFAULT);
                setToggleImage(checkinReminderIv, !isEnable);
                PreferenceUtils.putBoolean("isPushCheckInOnKey", !isEnable);
                if (!isEnable) {
                    EventTracker.onEvent("setting_pushset_OpenSignin");
                } else {
                    EventTracker.onEvent("setting_pushset_CloseSignin");
                }
            }
            break;
            case R.id.taquan_due_reminder_iv: {
                boolean isEnable = PreferenceUtils.getBoolean("isPushTaQuanDueOnKey",
                        PreferenceUtils.PUSH_TAQUAN_DUE_DEFAULT);
                setToggleImage(taquanDueReminderIv, !isEnable);
                PreferenceUtils.putBoolean("isPushTaQuanDueOnKey", !isEnable);
                if (!isEnable) {
                    EventTracker.onEvent("setting_pushset_Opentaquan");
                } else {
                    EventTracker.onEvent("setting_pushset_Closetaquan");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Skips a null button silently; otherwise it picks the on or off drawable, so the switch state
     * is shown only through the image and not through any checked flag.
     */
    private void setToggleImage(ImageButton imageButton, boolean isOn) {
        if (null != imageButton) {
            if (isOn) {
                imageButton.setImageResource(R.drawable.btn_toggle_on);
            } else {
                imageButton.setImageResource(R.drawable.btn_toggle_off);
            }
        }
    }

    /**
     * Sets the first argument checked and the other two unchecked, so the argument order decides
     * which slot stays selected.
     */
    private void setRadioButtonChecked(RadioButton must, RadioButton unhas1, RadioButton unhas2) {
        must.setChecked(true);
        unhas1.setChecked(false);
        unhas2.setChecked(false);
    }

    /**
     * Copies the three stored slot flags onto the radios in order. A button that becomes checked
     * here fires onCheckedChanged through the group listener attached in initView, which rewrites
     * all three slot keys to match that button.
     */
    private void initTimeRadioStatus() {
        boolean flag = PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey_8_10",
                PreferenceUtils.PUSH_BOOKSHELF_UPDATE_8_10_DEFAULT);
        bookShelfUpdateTime_8_10.setChecked(flag);
        flag = PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey_12_14",
                PreferenceUtils.PUSH_BOOKSHELF_UPDATE_12_14_DEFAULT);
        bookShelfUpdateTime_12_14.setChecked(flag);
        flag = PreferenceUtils.getBoolean("isPushBookShelfUpdateOnKey_18_20",
                PreferenceUtils.PUSH_BOOKSHELF_UPDATE_18_20_DEFAULT);
        bookShelfUpdateTime_18_20.setChecked(flag);
    }

    @Override
    public void onBackPressed() {
        // The master flag is read from preferences after the parent back handling, so every master
        // toggle made on this screen reaches PushAgent once, here, and not on each click.
        super.onBackPressed();
        boolean isPush = PreferenceUtils.getBoolean("isPushOnKey", PreferenceUtils.PUSH_ON_DEFAULT);
        if (isPush) {
            // A stored true enables PushAgent and false disables it; both calls use the
            // application-wide ApplicationData instance rather than this activity.
            PushAgent.getInstance(ApplicationData.instance).enable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String arg0, String arg1) {
                }
            });
        } else {
            PushAgent.getInstance(ApplicationData.instance).disable(new IUmengCallback() {

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String arg0, String arg1) {
                }
            });
        }
        // Runs after the push state has been handed over, as the last step of leaving the screen.
        new BuyBookHelper().onActivityExit(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case marks its slot true and the other two false in both the radios and the
        // preferences. For example, picking 12_14 stores false, true, false for 8_10, 12_14,
        // 18_20. An id outside the three slots changes nothing.
        switch (checkedId) {
            case R.id.bookshelf_update_time_8_10:
                setRadioButtonChecked(bookShelfUpdateTime_8_10, bookShelfUpdateTime_12_14,
                        bookShelfUpdateTime_18_20);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_8_10", true);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_12_14", false);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_18_20", false);
                break;
            case R.id.bookshelf_update_time_12_14:
                setRadioButtonChecked(bookShelfUpdateTime_12_14, bookShelfUpdateTime_8_10,
                        bookShelfUpdateTime_18_20);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_8_10", false);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_12_14", true);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_18_20", false);
                break;

            case R.id.bookshelf_update_time_18_20:
                setRadioButtonChecked(bookShelfUpdateTime_18_20, bookShelfUpdateTime_8_10,
                        bookShelfUpdateTime_12_14);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_8_10", false);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_12_14", false);
                PreferenceUtils.putBoolean("isPushBookShelfUpdateOnKey_18_20", true);
                break;
        }
    }
}
