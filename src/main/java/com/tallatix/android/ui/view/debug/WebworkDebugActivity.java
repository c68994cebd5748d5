/*
 * Shows two lists of addresses, the main API host and the book-bar host, and the HTTP status each
 * one returns to a ping. For each host, knownAddresses gathers the host name plus any IPs already
 * cached by the two DNS managers, and toBeans wraps them in HostBean rows. probeHosts refills the
 * lists that both adapters hold and then pings every bean on an IO thread. It writes each code
 * into the same bean objects and refreshes both lists on the main thread after each result. The
 * screen probes once on creation and again on each refresh tap.
 */
package com.tallatix.android.ui.view.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.dns.BaseServerIpManager;
import com.tallatix.android.common.dns.DnspodServerIpManager;
import com.tallatix.android.common.dns.HttpDnsServerIpManager;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.model.json.HostBean;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.debug.adapter.BookBarHostAdapter;
import com.tallatix.android.ui.view.debug.adapter.MainHostAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 网络调试页（关于页连点版本号打开）：列出主接口与书吧的地址（配置的主机及 DNS 解析缓存中的 IP），
 * 在后台逐个探测 /ci/ping 并显示状态码。只探测已有的地址，不发起 DNS 解析。
 */
public class WebworkDebugActivity extends BaseActivity {

    /**
     * The adapters are given these exact list instances, so probeHosts must refill them in place
     * rather than replace them.
     */
    private final List<HostBean> mMainHosts = new ArrayList<>();
    private final List<HostBean> mBookBarHosts = new ArrayList<>();
    private MainHostAdapter mMainAdapter;
    private BookBarHostAdapter mBookBarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webwork_debug);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.webworkdebug_refresh).setOnClickListener(v -> probeHosts());
        mMainAdapter = new MainHostAdapter(this, mMainHosts);
        mBookBarAdapter = new BookBarHostAdapter(this, mBookBarHosts);
        ((ListView) findViewById(R.id.webworkdebug_mainhost_list)).setAdapter(mMainAdapter);
        ((ListView) findViewById(R.id.webworkdebug_bookbarhost_list)).setAdapter(mBookBarAdapter);
        // Probing needs both adapters, so it runs only after they are built and attached.
        probeHosts();
    }

    /**
     * 某个主机及 DNS 缓存里它的 IP
     */
    private static List<String> knownAddresses(String host) {
        // LinkedHashSet drops an IP that both managers report while keeping order: the host first,
        // then the HttpDns IPs, then the Dnspod IPs.
        Set<String> addresses = new LinkedHashSet<>();
        // An empty host yields an empty list, so that section simply shows no rows.
        if (TextUtils.isEmpty(host)) {
            return new ArrayList<>(addresses);
        }
        addresses.add(host);
        // Only IPs already known to each manager are read here; a null list from a manager is
        // skipped.
        for (BaseServerIpManager manager : new BaseServerIpManager[]{HttpDnsServerIpManager.getInstance(), DnspodServerIpManager.getInstance()}) {
            List<String> ips = manager.getHostIps(host);
            if (ips != null) {
                addresses.addAll(ips);
            }
        }
        return new ArrayList<>(addresses);
    }

    private static List<HostBean> toBeans(List<String> addresses) {
        List<HostBean> beans = new ArrayList<>();
        for (String address : addresses) {
            HostBean bean = new HostBean();
            bean.setHost(address);
            beans.add(bean);
        }
        return beans;
    }

    private void probeHosts() {
        mMainHosts.clear();
        mMainHosts.addAll(toBeans(knownAddresses(CommonUtils.getApiHost())));
        mBookBarHosts.clear();
        // The book-bar address comes from a string resource and passes through
        // CommonUtils.resolveAddress before its host and IPs are looked up.
        mBookBarHosts.addAll(toBeans(knownAddresses(CommonUtils.resolveAddress(CommonUtils.getString(R.string.bookBarAddress)))));
        mMainAdapter.notifyDataSetChanged();
        mBookBarAdapter.notifyDataSetChanged();
        // The combined list is a new list but holds the same bean objects, so codes set during
        // probing show up in both adapters' rows.
        final List<HostBean> hosts = new ArrayList<>(mMainHosts);
        hosts.addAll(mBookBarHosts);
        addDisposable(Observable.fromIterable(hosts)
                .map(bean -> {
                    // pingHost runs on the IO scheduler, one bean after another, and its result is
                    // stored on the bean before it is emitted.
                    bean.setCode(HttpDnsServerIpManager.getInstance().pingHost(bean.getHost()));
                    return bean;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    // Both adapters are refreshed after every bean, because a single emission may
                    // belong to either list.
                    mMainAdapter.notifyDataSetChanged();
                    mBookBarAdapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
    }
}
