/*
 * Fills a CategoryGeneBookListActivity's route fields from its launching intent's extras when
 * ARouter injects it. String fields become null when their extra is absent, and fromType keeps its
 * prior value in that case. The keys match the ones the activity reads again in initTitle when
 * fromType is 0.
 */
package com.tallatix.android.ui.view.booklist;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CategoryGeneBookListActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        CategoryGeneBookListActivity substitute = (CategoryGeneBookListActivity)target;
        substitute.title = substitute.getIntent().getStringExtra("mTitle");
        substitute.subTitle = substitute.getIntent().getStringExtra("mSubTitle");
        substitute.categoryId = substitute.getIntent().getStringExtra("id");
        substitute.subCategoryId = substitute.getIntent().getStringExtra("subId");
        substitute.fromType = substitute.getIntent().getIntExtra("from", substitute.fromType);
        substitute.dadianTag = substitute.getIntent().getStringExtra("dadian");
    }
}
