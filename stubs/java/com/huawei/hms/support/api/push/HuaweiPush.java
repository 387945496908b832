/*
 * Stand-in for that push SDK's push API (not served by any registry, and the push service is not
 * rebuilt): getToken answers with a token made once on this machine; switching notifications on
 * or off is only recorded. No message ever arrives.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.UUID;

public class HuaweiPush {
    public static final Object PUSH_API = new Object();
    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PushApi {
        private String token;
        private boolean receiveNotifyMsg = true;

        public synchronized PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return new PendingResult<TokenResult>(new TokenResult(token));
        }

        public synchronized void enableReceiveNotifyMsg(HuaweiApiClient client, boolean enable) {
            receiveNotifyMsg = enable;
        }
    }
}
