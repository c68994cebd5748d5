package com.tallatix.android;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part: a device hands getRunningServices back as an ArrayList (LoadingActivity casts
 * it so); Robolectric's own list is another kind.
 */
@Implements(ActivityManager.class)
public class DeviceActivityManagerShadow extends ShadowActivityManager {

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        return new ArrayList<>(super.getRunningServices(maxNum));
    }
}
