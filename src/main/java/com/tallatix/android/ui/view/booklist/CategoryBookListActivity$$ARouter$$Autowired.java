/*
 * Fills a CategoryBookListActivity's route fields from the extras of its launching intent when
 * ARouter injects it. The five string fields become null when their extra is missing, while
 * fromType keeps its current value, 0 unless it was set earlier. The activity's initTitle reads
 * the same extra keys again.
 */
package com.tallatix.android.ui.view.booklist;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CategoryBookListActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CategoryBookListActivity substitute = (CategoryBookListActivity)target;
        substitute.title = substitute.getIntent().getStringExtra("mTitle");
        substitute.subTitle = substitute.getIntent().getStringExtra("mSubTitle");
        substitute.categoryId = substitute.getIntent().getStringExtra("id");
        substitute.subCategoryId = substitute.getIntent().getStringExtra("subId");
        substitute.dadianTag = substitute.getIntent().getStringExtra("dadian");
        substitute.fromType = substitute.getIntent().getIntExtra("from", substitute.fromType);
    }
}
