/*
 * Provides a debug screen that opens a typed URL in the in-app browser with a chosen options bit
 * set. Companion.newInstance creates the fragment. open checks the URL, parses the options, and
 * then sends "tadu:" links through BrowserLauncher.open and all other links straight to the
 * activity's openBrowser.
 */
package com.tallatix.android.ui.view.debug.advert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.ui.view.base.BaseFragment;
import com.tallatix.android.ui.view.browser.BrowserLauncher;

/**
 * 调试列表"内部浏览器测试"页：输入网址（及浏览器选项位），在应用内浏览器中打开
 */
public class InternalBrowserFragmentFactory {

    private InternalBrowserFragmentFactory() {
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Each call returns a new fragment with no arguments.
         */
        public static Fragment newInstance() {
            return new InternalBrowserFragment();
        }
    }

    /**
     * 输入网址与选项位（十进制或 0x 开头的十六进制，留空为 0），点击打开
     */
    public static class InternalBrowserFragment extends BaseFragment {

        private EditText mUrlEdit;
        private EditText mOptionsEdit;

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_debug_internal_browser, container, false);
        }

        @Override
        public void initView() {
            mUrlEdit = (EditText) findView(R.id.debug_browser_url);
            mOptionsEdit = (EditText) findView(R.id.debug_browser_options);
            findView(R.id.debug_browser_open).setOnClickListener(v -> open());
        }

        private void open() {
            // The URL is trimmed, so input made only of spaces counts as empty and shows a toast.
            String url = mUrlEdit.getText().toString().trim();
            if (TextUtils.isEmpty(url)) {
                CommonUtils.showToast(getString(R.string.debug_browser_url_empty), false);
                return;
            }
            int options;
            try {
                // Integer.decode accepts decimal and "0x" hex, so "16" and "0x10" both give 16; a
                // blank field becomes 0, and text like "abc" shows the invalid-options toast.
                options = Integer.decode(mOptionsEdit.getText().toString().trim().isEmpty() ? "0" : mOptionsEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                CommonUtils.showToast(getString(R.string.debug_browser_options_invalid), false);
                return;
            }
            // Options are parsed before this branch, so a bad options value also blocks "tadu:"
            // links, even though those links ignore options.
            if (url.startsWith("tadu:")) {
                // A null callback means a "close" command finishes the hosting activity instead of
                // reporting back.
                BrowserLauncher.open(activity, url, null);
            } else {
                activity.openBrowser(url, options);
            }
        }
    }
}
