/*
 * Singleton resolver that sends a host name, encrypted with encryptDes, to a lookup service. The
 * service address comes from a debug preference or a string resource. The reply body is read as
 * text and passed as it is to updateServerIps, which stores it and later decrypts it. The
 * analysing flag keeps overlapping calls from starting a second lookup, and both callbacks clear
 * it.
 */
package com.tallatix.android.common.dns;

import android.text.TextUtils;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.ResponseCallback;
import com.tallatix.android.network.api.DnspodService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import okhttp3.ResponseBody;

/**
 * DNSPOD 解析服务器
 */
public class DnspodServerIpManager extends BaseServerIpManager {

	private DnspodServerIpManager() {
	}

	/**
	 * The JVM initializes the holder class once, on first use, so the instance is created lazily.
	 */
	public static BaseServerIpManager getInstance() {
		return DnspodInstanceHolder.instance;
	}

	private static class DnspodInstanceHolder {
		private static final DnspodServerIpManager instance = new DnspodServerIpManager();
	}


	/**
	 * Returns without a lookup when one is already running or ApiClient has not been created yet;
	 * a later resolveHost call will try again.
	 */
	@Override
	protected synchronized void analyseHost(final String host) {
		Logger.info("ServerIpManagerDNSPOD analysisHost  :  " + host);
		if (analysing) {
			return;
		}

		if (ApiClient.instance == null) {
			Logger.info("ApiFactory init not finish, so delay analysis host.");
			return;
		}
		analysing = true;
		try {
			String id = "YOUR_DNSPOD_ID";
			ApiClient.getInstance().create(DnspodService.class).resolve(PreferenceUtils.getStringOrDefault("debug_dnspod_address", CommonUtils.getString(R.string.dnspodAddress)), encryptDes(host), id)
					.compose(RxSchedulers.applySchedulers()).subscribe(new ResponseCallback<ResponseBody>(ApplicationData.instance) {
				@Override
				public void onError(Throwable t) {
					analysing = false;
					if (t != null && !TextUtils.isEmpty(t.getMessage())) {
						Logger.error("ServerIpManagerDNSPOD analysis failure, the message: " + t.getMessage());
					}
				}

				@Override
				protected void onSuccess(ResponseBody responseBody) {
					try {
						analysing = false;

						InputStream stream = responseBody.byteStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
						StringBuilder buf = new StringBuilder();
						String line;
						// Lines are joined without separators, so any line breaks in the body are
						// dropped.
						while ((line = reader.readLine()) != null)
							buf.append(line);
						String serverIpStr = buf.toString();
						Logger.info("DNSPOD", "ip : " + serverIpStr);
						// Empty replies and this one fixed reply value are ignored, which leaves
						// the cached addresses as they were.
						if (!TextUtils.isEmpty(serverIpStr) && !"2377D0BD6D266CB7".equalsIgnoreCase(serverIpStr)) {
							updateServerIps(host, serverIpStr);
						}
					} catch (Exception e) {
						Logger.error("ServerIpManagerDNSPOD analysis error, the message: " + e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			Logger.info("ServerIpManagerDNSPOD analysisHost error, " + e.getMessage());
		}
	}
}
