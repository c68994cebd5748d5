/*
 * A dialog that lists the permissions the hosting screen still lacks and lets the user cancel or
 * continue. onCreate first picks request codes and a source from the activity's type, then builds
 * the views. The subtitle and the numbered rows both read that state, so initPermissionCodes must
 * run before initViews. Confirm hands off to the listener from setConfirmListener or, with none,
 * opens the app settings screen; both buttons dismiss.
 */
package com.tallatix.android.component.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.component.permission.model.PermissionItem;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.setting.BookSettingActivity;
import com.tallatix.android.ui.view.user.UserProfileActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.PermissionUtils;

public class PermissionDialog extends TransparentBaseDialog {

    private static final int SOURCE_LOADING = 1;
    private static final int SOURCE_PROFILE = 2;
    private static final int SOURCE_SETTING = 3;

    private ViewGroup contentLayout;
    private Button cancelButton;
    private Button confirmButton;
    private TextView subTitleView;

    private Activity activity;
    private DialogInterface.OnClickListener confirmListener;
    /**
     * Request codes for the host screen. It stays empty when the activity is none of the three
     * known types, which leaves the content area blank.
     */
    private List<Integer> permissionCodes = new ArrayList<>();
    /**
     * One of the SOURCE constants, or 0 for an unknown activity type. It decides the subtitle text
     * and whether cancel finishes the activity.
     */
    private int source;

    public PermissionDialog(Context context) {
        super(context, R.style.TANUNCStyle);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_permission);
        initPermissionCodes();
        initViews();
    }

    private void initPermissionCodes() {
        if (activity instanceof LoadingActivity) {
            source = SOURCE_LOADING;
            permissionCodes.add(PermissionConfig.REQUEST_STORAGE);
            permissionCodes.add(PermissionConfig.REQUEST_PHONE_STATE);
        } else if (activity instanceof UserProfileActivity) {
            source = SOURCE_PROFILE;
            permissionCodes.add(PermissionConfig.REQUEST_CAMERA);
        } else if (activity instanceof BookSettingActivity) {
            source = SOURCE_SETTING;
            permissionCodes.add(PermissionConfig.REQUEST_WRITE_SETTINGS);
        }
    }

    private void initViews() {
        subTitleView = findViewById(R.id.sub_title);
        contentLayout = findViewById(R.id.layout_content);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);
        setSubTitle();
        addPermissionRows();

        cancelButton.setOnClickListener(this::onCancelClicked);
        confirmButton.setOnClickListener(this::onConfirmClicked);
    }

    private void onCancelClicked(View view) {
        handleCancel();
    }

    private void onConfirmClicked(View view) {
        handleConfirm();
    }

    private void setSubTitle() {
        String subText;
        // Only the loading screen puts the app name into the subtitle; every other source fills
        // the same format with a generic phrase.
        if (source == SOURCE_LOADING) {
            subText = activity.getString(R.string.permission_sub_title, activity.getString(R.string.app_name));
        } else {
            subText = activity.getString(R.string.permission_sub_title, "此功能");
        }
        subTitleView.setText(subText);
    }

    private void addPermissionRows() {
        contentLayout.removeAllViews();
        int index = 0;
        for (int i = 0; i < permissionCodes.size(); i++) {
            PermissionItem permissionItem = PermissionConfig.PERMISSIONS.get(permissionCodes.get(i));
            // Granted permissions are skipped and do not advance index, so the numbering has no
            // gaps. For example, with storage granted and phone state missing on the loading
            // screen, only one pair of rows appears, numbered 1.
            if (PermissionUtils.hasSelfPermissions(activity, new String[]{permissionItem.getPermission()})) {
                continue;
            }
            index++;
            String itemName = index + "." + permissionItem.getName();
            addRow(itemName, false);
            String itemDescription = permissionItem.getDescription();
            // Each missing permission adds two rows: its numbered name, then its description in
            // the tip colour.
            addRow(itemDescription, true);
        }
    }

    /**
     * Returns this for chaining. A null listener makes confirm open the app settings screen
     * instead.
     */
    public PermissionDialog setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    private void addRow(String content, boolean isItemDescription) {
        TextView textView = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every row is 14sp text with a 4dp bottom gap; only the colour differs between names and
        // descriptions.
        layoutParams.bottomMargin = CommonUtils.dpToPx(4.0F);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int colorStr = isItemDescription ? R.color.comm_text_tip_color : R.color.comm_text_h1_color;
        textView.setTextColor(ContextCompat.getColor(activity, colorStr));
        textView.setLayoutParams(layoutParams);
        textView.setText(content);
        contentLayout.addView(textView);
    }

    private void handleCancel() {
        // On the loading screen, cancelling also finishes the activity. On the book setting screen
        // it posts a string event on EventBus. Both cases still end in dismiss.
        if (source == SOURCE_LOADING) {
            activity.finish();
        }
        if (activity instanceof BookSettingActivity) {
            EventBus.getDefault().post("event_booksetting_savescreenontime");
        }
        dismiss();
    }

    private void handleConfirm() {
        if (this.confirmListener != null) {
            this.confirmListener.onClick(this, 0);
        } else {
            PermissionHelper.openAppSettings(activity);
        }
        dismiss();
    }
}
