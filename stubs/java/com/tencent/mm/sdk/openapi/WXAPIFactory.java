/* Stand-in for the WeChat SDK (a payment service, not served here). It answers unpaid: sendReq
 * only records the request (there is no WeChat app to pay in), and a request counts as paid only
 * after a test calls payForTest with its prepay id. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WXAPIFactory {
    private static final List<PayReq> sent = new ArrayList<PayReq>();
    private static final Set<String> paid = new HashSet<String>();

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredAppId = appId;
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (registeredAppId == null) {
                    return false;
                }
                synchronized (sent) {
                    sent.add(req);
                }
                return true;
            }
        };
    }

    /** For tests: the payment requests sent so far. */
    public static List<PayReq> sentRequests() {
        synchronized (sent) {
            return new ArrayList<PayReq>(sent);
        }
    }

    /** Only for tests: pays the sent request with this prepay id; false when none was sent. */
    public static boolean payForTest(String prepayId) {
        for (PayReq req : sentRequests()) {
            if (prepayId != null && prepayId.equals(req.prepayId)) {
                synchronized (paid) {
                    paid.add(prepayId);
                }
                return true;
            }
        }
        return false;
    }

    public static boolean isPaid(String prepayId) {
        synchronized (paid) {
            return paid.contains(prepayId);
        }
    }
}
