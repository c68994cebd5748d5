/*
 * Stand-in for the closed ByteDance Pangle SDK: com.bytedance.sdk.openadsdk.TTAdDislike. Only the
 * nested callback this project implements.
 */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
