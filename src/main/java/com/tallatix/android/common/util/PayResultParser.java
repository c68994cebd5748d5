/*
 * Reads the resultStatus entry from a payment result map and keeps it as a string.
 */
package com.tallatix.android.common.util;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果的解析，resultStatus 如 "9000" 成功、"8000" 处理中、"6001" 用户取消
 */
public class PayResultParser {

    private static final String KEY_RESULT_STATUS = "resultStatus";

    private String resultStatus;

    public PayResultParser(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        // A null map or a map without the key leaves resultStatus null, so callers must handle
        // null.
        resultStatus = rawResult.get(KEY_RESULT_STATUS);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
