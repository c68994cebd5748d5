package com.tallatix.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    /** What DebugFragment saves when the custom address is confirmed. */
    private static void saveCustomAddress(boolean on, String address, String port) {
        // Writes the same three keys DebugFragment writes. Each call sets all three, so no value
        // is left over from an earlier step.
        SP.INSTANCE.setValue("debug_is_custom_address", on);
        SP.INSTANCE.setValue("debug_custom_address", address);
        SP.INSTANCE.setValue("debug_custom_address_port", port);
    }

    @Test
    public void apiAddressFollowsTheDebugAddressSettings() {
        assertEquals("http://127.0.0.1", CommonUtils.getBaseUrl());
        assertTrue(CommonUtils.shouldResolveHost());

        // switched on before an address is typed: the configured address stays
        SP.INSTANCE.setValue("debug_is_custom_address", true);
        assertEquals("http://127.0.0.1", CommonUtils.getBaseUrl());

        saveCustomAddress(true, " 127.0.0.1 ", "8080");
        assertEquals("http://127.0.0.1:8080", CommonUtils.getBaseUrl());
        assertEquals("127.0.0.1:8080", CommonUtils.getApiHost());
        assertEquals("http://127.0.0.1:8080/android/channel500/", CommonUtils.buildUrl("/android/channel500/"));
        // An absolute URL is returned unchanged, not prefixed with the base.
        assertEquals("https://cdn.example/a.png", CommonUtils.toFullUrl("https://cdn.example/a.png"));
        assertFalse(CommonUtils.shouldResolveHost());

        // a spinner entry with its own scheme and port; the spinner saves no port
        saveCustomAddress(true, "https://test.example:8443/ci/", "");
        assertEquals("https://test.example:8443", CommonUtils.getBaseUrl());

        saveCustomAddress(false, "", "");
        assertEquals("http://127.0.0.1", CommonUtils.getBaseUrl());
        assertTrue(CommonUtils.shouldResolveHost());
    }

    @Test
    public void virtualIpTakesThePlaceOfTheConfiguredHostOnlyWhenValid() {
        SP.INSTANCE.setValue("debug_is_user_vm_ip", true);
        // Only three parts, so it is rejected and the configured host is kept.
        SP.INSTANCE.setValue("debug_user_vm_ip", "10.0.2");
        assertEquals("http://127.0.0.1", CommonUtils.getBaseUrl());

        SP.INSTANCE.setValue("debug_user_vm_ip", "10.0.2.2");
        // A full four-part address becomes the host with an http scheme, and DNS resolution is
        // skipped.
        assertEquals("http://10.0.2.2", CommonUtils.getBaseUrl());
        assertFalse(CommonUtils.shouldResolveHost());

        SP.INSTANCE.setValue("debug_is_user_vm_ip", false);
        assertEquals("http://127.0.0.1", CommonUtils.getBaseUrl());
    }
}
