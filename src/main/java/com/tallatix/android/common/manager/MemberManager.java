/*
 * Asks for fresh membership data when a stored membership has expired, at most once every six
 * hours. A holder class gives one lazily built instance. refreshMemberInfoIfExpired posts
 * RESET_USER_INFO_DATA on the default EventBus and records the request time in SP under
 * member_request_time.
 */
package com.tallatix.android.common.manager;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.util.SP;

/**
 * 包月管理
 */
public class MemberManager
{

    private MemberManager()
    {
    }

    private static class MemberManagerHolder
    {
        private static final MemberManager INSTANCE = new MemberManager();
    }

    public static MemberManager getInstance()
    {
        return MemberManagerHolder.INSTANCE;
    }

    public void refreshMemberInfoIfExpired()
    {
        UserManager userManager = ApplicationData.instance.getDataManager();
        if (userManager != null && userManager.isMember())
        {
            if (System.currentTimeMillis() > userManager.getMemberEndTime())
            {
                long requestTime = SP.INSTANCE.getLongValue("member_request_time", 0);
                // 6 * 60 * 60 * 1000 = 21,600,000 ms; a missing stored time reads as 0, so the
                // first check after expiry always posts.
                if (System.currentTimeMillis() - requestTime > 6 * 60 * 60 * 1000)
                {
                    org.greenrobot.eventbus.EventBus.getDefault().post(EventKeys.RESET_USER_INFO_DATA);
                    SP.INSTANCE.setValue("member_request_time", System.currentTimeMillis());
                }
            }
        }
    }

}
