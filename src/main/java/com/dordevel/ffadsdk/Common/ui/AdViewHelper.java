/*
 * Wraps an ad listener in a new AdContainerView built for the given container, binds it with the
 * flag true, and appends that view as a child of the same container.
 */
package com.dordevel.ffadsdk.Common.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dordevel.ffadsdk.ad.view.AdContainerView;
import com.dordevel.ffadsdk.ad.listener.AdListenerHolder;

public class AdViewHelper {
    
    public static void addAdView(@NonNull Context context, @NonNull ViewGroup container, @NonNull AdListenerHolder.AdListener adListener) {
        AdContainerView adContainerView = new AdContainerView(context, container);
        adContainerView.bind(adListener, true);
        container.addView(adContainerView);
    }
}
