/*
 * Shows read-only device and app details in two grouped lists on a debug screen. onViewCreated
 * sets the header to the X-Client value from ClientInfo, creates each row through the group view
 * that will hold it, fills its detail text from DeviceUtil and ScreenUtils, and only then attaches
 * the rows as titled sections. The on-screen row order is the order of the addItemView calls, not
 * the order of creation. The app alias, version name and version code are fixed literals rather
 * than values read at runtime.
 */
package com.tallatix.android.ui.view.debug.advert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.DeviceUtil;
import com.tallatix.android.common.util.ScreenUtils;
import com.tallatix.android.network.header.ClientInfo;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.widget.groupview.TDGroupItemView;
import com.tallatix.android.ui.widget.groupview.TDGroupView;

/**
 * 调试界面
 */
public class DeviceInfoFragment extends BaseFragment {

    /**
     * Each group view receives one titled section built in onViewCreated.
     */
    private TDGroupView deviceGroup;
    private TDGroupView appGroup;
    private TextView versionText;

    public static Fragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_debug_device_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceGroup = view.findViewById(R.id.group_view_device);
        appGroup = view.findViewById(R.id.group_view_app);
        versionText = view.findViewById(R.id.text_xclient);
        versionText.setText(ClientInfo.getXClient());
        // Rows are created with Chinese labels and filled with values first; none of them is shown
        // until it is added to a section below.
        TDGroupItemView osVersion = deviceGroup.createItemView("系统版本号");
        osVersion.setDetailText(DeviceUtil.getOsVersion());
        TDGroupItemView vendor = deviceGroup.createItemView("设备厂商");
        vendor.setDetailText(DeviceUtil.getManufacturer());
        TDGroupItemView model = deviceGroup.createItemView("手机型号");
        model.setDetailText(DeviceUtil.getModel());
        TDGroupItemView imei = deviceGroup.createItemView("IMEI");
        imei.setDetailText(DeviceUtil.getImei());
        TDGroupItemView imsi = deviceGroup.createItemView("IMSI");
        imsi.setDetailText(DeviceUtil.getImsi());
        TDGroupItemView androidId = deviceGroup.createItemView("Android ID");
        androidId.setDetailText(DeviceUtil.getAndroidId());
        TDGroupItemView deviceId = deviceGroup.createItemView("Device ID");
        deviceId.setDetailText(DeviceUtil.getDeviceId());
        TDGroupItemView mac = deviceGroup.createItemView("MAC");
        mac.setDetailText(DeviceUtil.getMac());
        TDGroupItemView phoneNumber = deviceGroup.createItemView("手机号");
        phoneNumber.setDetailText(DeviceUtil.getPhoneNumber());
        TDGroupItemView resolution = deviceGroup.createItemView("分辨率");
        // Shown as width*height in ScreenUtils units, e.g. 1080*2340.
        resolution.setDetailText(ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        // These three values are written into the code and are not read from the installed
        // package.
        TDGroupItemView alias = appGroup.createItemView("应用别名");
        alias.setDetailText("toutou");
        TDGroupItemView versionName = appGroup.createItemView("应用版本名称");
        versionName.setDetailText("6.35");
        TDGroupItemView versionCode = appGroup.createItemView("应用版本号");
        versionCode.setDetailText(String.valueOf(1153));
        // The device section lists its ten rows in the order added here and is attached to
        // deviceGroup.
        TDGroupView.newSection(activity).setTitle("设备信息").addItemView(osVersion).addItemView(vendor).addItemView(model).addItemView(imei).addItemView(imsi).addItemView(androidId).addItemView(deviceId).addItemView(mac).addItemView(phoneNumber).addItemView(resolution).addTo(deviceGroup);
        // The app section holds the alias and both version rows and is attached to appGroup.
        TDGroupView.newSection(activity).setTitle("应用信息").addItemView(alias).addItemView(versionName).addItemView(versionCode).addTo(appGroup);

    }
}
