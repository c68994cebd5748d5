/*
 * When ARouter injects a CheckInActivity, this sets its fromSource field from the launching
 * Intent's "from" int extra. If the extra is absent, the field keeps its current value as the
 * default.
 */
package com.tallatix.android.ui.view.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CheckInActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CheckInActivity substitute = (CheckInActivity)target;
        substitute.fromSource = substitute.getIntent().getIntExtra("from", substitute.fromSource);
    }
}
