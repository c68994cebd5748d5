/*
 * Copies a MemberLibraryActivity's route extras into its fields when ARouter injects it. id and
 * subId are null when absent, and the activity replaces them with defaults if fromType is 0.
 * fromType keeps its current value when its extra is missing.
 */
package com.tallatix.android.ui.view.booklist;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MemberLibraryActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MemberLibraryActivity substitute = (MemberLibraryActivity)target;
        substitute.categoryId = substitute.getIntent().getStringExtra("id");
        substitute.subCategoryId = substitute.getIntent().getStringExtra("subId");
        substitute.fromType = substitute.getIntent().getIntExtra("from", substitute.fromType);
        substitute.dadianTag = substitute.getIntent().getStringExtra("dadian");
    }
}
