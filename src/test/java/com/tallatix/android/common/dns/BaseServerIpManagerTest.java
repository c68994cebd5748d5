package com.tallatix.android.common.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.tallatix.android.TestHost;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.SP;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.BaseResponse;
import com.tallatix.android.network.api.ApiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

/**
 * Host selection of the HTTP DNS managers: the resolver (the stand-in) names the host's addresses,
 * each is pinged in turn and the first that answers is used; none answering keeps the domain.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseServerIpManagerTest {

    private TestHost mHost;
    private String mHostName;
    private String mLive;
    private String mDead;

    @Before
    public void setUp() throws Exception {
        mHost = TestHost.start(RuntimeEnvironment.getApplication());
        // a fixed debug address turns DNS off (CommonUtils.shouldResolveHost): use the configured API domain
        SP.INSTANCE.setValue("debug_is_custom_address", false);
        mHostName = CommonUtils.getApiHost();
        mLive = mHost.baseUrl.substring("http://".length());
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            mDead = "127.0.0.1:" + socket.getLocalPort();
        }
        // the app has its API client before it resolves hosts
        ApiClient.getInstance();
    }

    @After
    public void tearDown() {
        for (BaseServerIpManager manager : new BaseServerIpManager[]{HttpDnsServerIpManager.getInstance(), DnspodServerIpManager.getInstance()}) {
            synchronized (manager) {
                manager.selectedHosts.clear();
                manager.hostIpLists.clear();
                manager.hostIpTimes.clear();
                manager.analysing = false;
            }
        }
        mHost.close();
    }

    @Test
    public void failingAddressIsDroppedAndTheNextOneUsed() throws Exception {
        mHost.server.setDnsRecords(mHostName, mDead, mLive);

        ApplicationData.instance.initHttpHosts();
        BaseServerIpManager dns = ApplicationData.instance.getApiSource();
        awaitSelected(dns, mLive);

        assertEquals(mLive, dns.resolveHost(mHostName));
        assertEquals("http://" + mLive + "/ci/ping", dns.rewriteUrl("http://" + mHostName + "/ci/ping"));
    }

    @Test
    public void apiRequestGoesToTheAddressHttpDnsPicked() throws Exception {
        mHost.server.setDnsRecords(mHostName, mLive);
        ApiService before = ApiClient.getInstance().create(ApiService.class);

        ApplicationData.instance.initHttpHosts();
        awaitSelected(ApplicationData.instance.getApiSource(), mLive);
        // the address is picked before it is pinged; the client is rebuilt once the ping is done
        long deadline = System.currentTimeMillis() + 10_000;
        while (ApiClient.getInstance().create(ApiService.class) == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        // the configured domain itself (port 80) does not answer: only the picked address does
        BaseResponse<JsonElement> answer = ApiClient.getInstance().create(ApiService.class)
                .checkVersion("1.0.0", ApplicationData.channel).blockingFirst();
        assertEquals(BaseResponse.CODE_SUCCESS, answer.getCode());
    }

    @Test
    public void dnspodAnswerWithNoLiveAddressKeepsTheDomain() throws Exception {
        mHost.server.setDnsRecords(mHostName, mDead);
        BaseServerIpManager dns = DnspodServerIpManager.getInstance();

        assertEquals(mHostName, dns.resolveHost(mHostName));
        awaitSelected(dns, mHostName);

        assertEquals(Collections.singletonList(mDead), dns.getHostIps(mHostName));
        assertEquals(mHostName, dns.resolveHost(mHostName));
    }

    /** runs the main looper until the manager has settled on the expected address */
    private void awaitSelected(BaseServerIpManager dns, String expected) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            synchronized (dns) {
                if (expected.equals(dns.selectedHosts.get(mHostName))) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        synchronized (dns) {
            assertTrue("selected " + dns.selectedHosts.get(mHostName) + ", expected " + expected, false);
        }
    }
}
