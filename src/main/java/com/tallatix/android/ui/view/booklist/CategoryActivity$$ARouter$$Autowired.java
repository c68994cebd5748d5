/*
 * Copies the route extras from a CategoryActivity's launching intent into its injectable fields
 * when ARouter injects it. The int fields keep their current value when an extra is absent, and
 * dadianTag becomes null in that case.
 */
package com.tallatix.android.ui.view.booklist;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CategoryActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CategoryActivity substitute = (CategoryActivity)target;
        substitute.fromType = substitute.getIntent().getIntExtra("from", substitute.fromType);
        substitute.moduleId = substitute.getIntent().getIntExtra("module", substitute.moduleId);
        substitute.dadianTag = substitute.getIntent().getStringExtra("dadian");
    }
}
