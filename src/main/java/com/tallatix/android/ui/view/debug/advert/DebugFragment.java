/*
 * Debug screen for pointing the app at another server, setting a virtual IP, clearing data with a
 * restart, and opening the debug list in one of three modes. Choices persist in SP under debug_*
 * keys: the custom-address and virtual-IP toggles write their flag as soon as they flip, while the
 * address, port and IP are written only when their button passes validation. onViewCreated finds
 * the views, wires the listeners and then calls loadSavedSettings to restore the saved state.
 * Saving or resetting the address clears caches, stores the values, and exits the app through
 * AppExitUtils two seconds later.
 */
package com.tallatix.android.ui.view.debug.advert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.Observable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.AppExitUtils;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CleanUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.config.ApiParams;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.debug.DebugConfig;
import com.tallatix.android.ui.widget.TDCheckableImageView;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * 调试界面
 */
public class DebugFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound in onViewCreated; every handler below relies on these being set.
     */
    private Button clearRestartButton, resetAddressButton, debugListButton, changeIpButton, deviceInfoButton, advertInfoButton;
    private EditText ipEdit, portEdit, changeIpEdit;
    private TDCheckableImageView toggleCustomAddress, toggleInputAddress, toggleChangeIp;
    private Spinner addressSpinner;
    private View addressLayout, changeAddressView;

    public static Fragment newInstance() {
        return new DebugFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_debug, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clearRestartButton = view.findViewById(R.id.clear_and_restart);
        resetAddressButton = view.findViewById(R.id.reset_address);
        debugListButton = view.findViewById(R.id.open_debug_list);
        deviceInfoButton = view.findViewById(R.id.show_device_info);
        changeIpButton = view.findViewById(R.id.change_ip);
        advertInfoButton = view.findViewById(R.id.advert_info);

        ipEdit = view.findViewById(R.id.ip);
        changeIpEdit = view.findViewById(R.id.edit_change_ip);
        portEdit = view.findViewById(R.id.port);
        toggleCustomAddress = view.findViewById(R.id.toggle_change_address);
        toggleChangeIp = view.findViewById(R.id.toggle_change_ip);

        toggleInputAddress = view.findViewById(R.id.toggle_is_input_address);

        addressSpinner = view.findViewById(R.id.select_address);
        addressLayout = view.findViewById(R.id.layout_change_address);

        changeAddressView = view.findViewById(R.id.change_address);

        //设置ArrayAdapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.ips, R.layout.item_debug_spinner_input);
        // The closed spinner uses item_debug_spinner_input, while the open drop-down list uses
        // item_debug_spinner.
        adapter.setDropDownViewResource(R.layout.item_debug_spinner);
        addressSpinner.setAdapter(adapter);

        //为Spinner设置监听
        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Selection changes do nothing here; resetAddress reads the current choice through
            // getSelectedItem when its button is pressed.
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        resetAddressButton.setOnClickListener(this);
        clearRestartButton.setOnClickListener(this);
        debugListButton.setOnClickListener(this);
        changeIpButton.setOnClickListener(this);
        deviceInfoButton.setOnClickListener(this);
        advertInfoButton.setOnClickListener(this);


        // Flipping this toggle saves the flag at once and shows or hides the whole address
        // section; the address itself is saved later by resetAddress.
        toggleCustomAddress.setOnCheckedChangeListener(new TDCheckableImageView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull View view, boolean checked) {
                SP.INSTANCE.setValue("debug_is_custom_address", checked);
                addressLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        });

        // Chooses between picking a domain from the spinner and typing an IP and port; its own
        // state is not saved.
        toggleInputAddress.setOnCheckedChangeListener((checkableView, checked) -> {
            onCustomAddressToggled(checkableView, checked);
        });

        toggleChangeIp.setOnCheckedChangeListener((checkableView, checked) -> {
            onUserVmIpToggled(checkableView, checked);
        });

        loadSavedSettings();
    }


    /**
     * Checked shows the spinner and hides the change_address view; unchecked does the reverse, so
     * only one way of entering an address is visible.
     */
    private void onCustomAddressToggled(View toggle, boolean isChecked) {
        addressSpinner.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        changeAddressView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves only the on/off flag and shows or hides the IP field; the IP value itself is stored by
     * changeIp.
     */
    private void onUserVmIpToggled(View toggle, boolean isChecked) {
        SP.INSTANCE.setValue("debug_is_user_vm_ip", isChecked);
        changeIpEdit.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Debug list modes passed on: 1 for device info, 2 for the open_debug_list button, 3 for
        // advert info.
        switch (view.getId()) {
            case R.id.clear_and_restart:
                clearAndRestart();
                break;
            case R.id.reset_address:
                resetAddress();
                break;
            case R.id.open_debug_list:
                openDebugList(2);
                break;
            case R.id.change_ip:
                changeIp();
                break;
            case R.id.show_device_info:
                openDebugList(1);
                break;
            case R.id.advert_info:
                openDebugList(3);
            default:
                break;
        }
    }

    private void openDebugList(int type) {
        // Navigates through ARouter to /activity/debug_list, passing the mode as the int extra
        // "type" and using the given enter and exit animations.
        ARouter.getInstance().build("/activity/debug_list").withInt("type", type).withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left).navigation(activity);
    }

    private void loadSavedSettings() {
        //读取已保存的调试设置
        boolean isCustomAddress = SP.INSTANCE.getBooleanValue("debug_is_custom_address");
        String customAddress = SP.INSTANCE.getStringValue("debug_custom_address");
        String customAddressPort = SP.INSTANCE.getStringValue("debug_custom_address_port");
        if (isCustomAddress && !TextUtils.isEmpty(customAddress)) {
            toggleCustomAddress.setChecked(true);
            if (DebugConfig.isValidIp(customAddress)) {
                ipEdit.setText(customAddress);
                portEdit.setText(customAddressPort);
            } else {
                toggleInputAddress.setChecked(true);
                selectSpinnerItem(addressSpinner, customAddress);
            }
        }

        boolean isUserVmIp = SP.INSTANCE.getBooleanValue("debug_is_user_vm_ip");
        // The virtual IP field follows the saved flag; the stored IP is not loaded back into it.
        changeIpEdit.setVisibility(isUserVmIp ? View.VISIBLE : View.GONE);
        toggleChangeIp.setChecked(isUserVmIp, true);
    }

    /**
     * Linear search over the adapter by each item's toString: the first exact match is selected
     * and the method returns, and a value not found leaves the current selection untouched.
     */
    public void selectSpinnerItem(Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int k = adapter.getCount();
        for (int i = 0; i < k; i++) {
            if (value.equals(adapter.getItem(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    private void clearAndRestart() {
        // Unlike the address changes, this exits right after clearing, with no delay.
        clearCaches();
        AppExitUtils.exitApp(true);
    }

    private void resetAddress() {
        if (toggleCustomAddress.isChecked()) {
            // Domain mode takes the spinner selection and leaves the port empty; IP mode reads
            // both fields trimmed, with empty fields becoming empty strings.
            String address = "";
            String port = "";
            if (toggleInputAddress.isChecked()) {
                address = addressSpinner.getSelectedItem().toString();
            } else {
                address = TextUtils.isEmpty(ipEdit.getText()) ? "" : ipEdit.getText().toString().trim();
                port = TextUtils.isEmpty(portEdit.getText()) ? "" : portEdit.getText().toString().trim();
            }
            // Checks run in order: an empty IP, then an IP failing DebugConfig.isValidIp, both
            // only in IP mode, then an empty domain in domain mode. The first failure shows a
            // toast and returns before anything is cleared or saved; a domain is never checked
            // with isValidIp.
            if (TextUtils.isEmpty(address) && !toggleInputAddress.isChecked()) {
                CommonUtils.showToast("请输入IP", false);
                return;
            } else if (!DebugConfig.isValidIp(address) && !toggleInputAddress.isChecked()) {
                CommonUtils.showToast("请输入合法IP", false);
                return;
            } else if (toggleInputAddress.isChecked() && TextUtils.isEmpty(address)) {
                CommonUtils.showToast("请选择域名", false);
                return;
            }

            // Caches are cleared before the new values are written, so the writes come last.
            clearCaches();
            SP.INSTANCE.setValue("debug_is_custom_address", toggleCustomAddress.isChecked());
            SP.INSTANCE.setValue("debug_custom_address", address);
            SP.INSTANCE.setValue("debug_custom_address_port", port);

            // Disabling the button keeps a second tap from starting another restart timer during
            // the wait.
            resetAddressButton.setEnabled(false);
            resetAddressButton.setText("修改中,请稍等...");

            // Observable.timer emits once after two seconds, and the subscriber then exits the app
            // with AppExitUtils.exitApp(true).
            Observable.timer(2L, TimeUnit.SECONDS).subscribe(DebugFragment::restartAfterCustomAddress);
        } else {
            // Turning the custom address off clears the saved flag, address and port, then
            // restarts in the same delayed way.
            clearCaches();
            SP.INSTANCE.setValue("debug_is_custom_address", false);
            SP.INSTANCE.setValue("debug_custom_address", "");
            SP.INSTANCE.setValue("debug_custom_address_port", "");

            resetAddressButton.setEnabled(false);
            resetAddressButton.setText("修改中,请稍等...");

            Observable.timer(2L, TimeUnit.SECONDS).subscribe(DebugFragment::restartAfterReset);
        }
    }

    /**
     * The Long is the timer's tick value and is ignored.
     */
    private static void restartAfterCustomAddress(Long aLong) throws Exception {
        AppExitUtils.exitApp(true);
    }

    private static void restartAfterReset(Long aLong) throws Exception {
        AppExitUtils.exitApp(true);
    }

    private void changeIp() {
        if (toggleChangeIp.isChecked()) {
            // The IP is taken as typed, without trimming, and must be non-empty and pass
            // DebugConfig.isValidIp before debug_user_vm_ip is saved and the host activity closes.
            String ip = changeIpEdit.getText().toString();
            if (TextUtils.isEmpty(ip)) {
                CommonUtils.showToast("请输入IP", false);
                return;
            } else if (!DebugConfig.isValidIp(ip)) {
                CommonUtils.showToast("请输入合法IP", false);
                return;
            }
            SP.INSTANCE.setValue("debug_user_vm_ip", ip);
            CommonUtils.showToast("修改成功", false);
            activity.finish();
        } else {
            // Saving a virtual IP needs the toggle on; otherwise only a toast is shown.
            CommonUtils.showToast("请开启虚拟IP开关", false);
        }
    }


    private void clearCaches() {
        // Files under the temp root path are removed only when ChapterFileUtils returns a
        // non-empty path; cleanCache and cleanData run either way.
        String imagePath = ChapterFileUtils.getFilePath(ApiParams.getTempRootPath());
        if (!TextUtils.isEmpty(imagePath)) {
            CleanUtils.cleanFile(new File(imagePath));
        }
        CleanUtils.cleanCache();
        CleanUtils.cleanData();
    }
}
