/*
 * Copies the launching Intent's int extra "selectedTab" into TaskActivity.selectedTab when inject
 * is called, using the field's current value (-1 unless already set) as the fallback. It also
 * looks up ARouter's SerializationService and stores it in a field.
 */
package com.tallatix.android.ui.view.user;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class TaskActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        TaskActivity substitute = (TaskActivity) target;
        substitute.selectedTab = substitute.getIntent().getIntExtra("selectedTab", substitute.selectedTab);
    }
}
