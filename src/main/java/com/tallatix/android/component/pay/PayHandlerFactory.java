/*
 * Maps an integer purchase type to a newly created PayCallback. TYPE_VIP yields a VipPayHandler,
 * TYPE_VIP_ACTIVITIES yields a VipActivitiesPayHandler, and every other value falls through to an
 * OtherPayHandler, so createHandler never returns null and each call builds a new instance.
 */
package com.tallatix.android.component.pay;

import com.tallatix.android.component.pay2.OtherPayHandler;
import com.tallatix.android.component.pay2.VipActivitiesPayHandler;
import com.tallatix.android.component.pay2.VipPayHandler;

/**
 * 支付处理器工厂
 */
public class PayHandlerFactory {

    public static final int TYPE_VIP = 1;
    public static final int TYPE_VIP_ACTIVITIES = 2;

    public static PayCallback createHandler(int type) {
        PayCallback handler;
        switch (type) {
            case TYPE_VIP:
                handler = new VipPayHandler();
                break;
            case TYPE_VIP_ACTIVITIES:
                handler = new VipActivitiesPayHandler();
                break;
            default:
                handler = new OtherPayHandler();
                break;
        }
        return handler;
    }

}
