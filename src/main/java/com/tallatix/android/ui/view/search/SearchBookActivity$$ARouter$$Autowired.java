/*
 * Copies the keyWord and from string extras of a SearchBookActivity's launch intent into that
 * activity's public fields whenever ARouter injects it. The activity triggers this in onCreate,
 * before it reads either field. An extra that is absent leaves its field null.
 */
package com.tallatix.android.ui.view.search;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills SearchBookActivity's fields from its launch intent (ARouter's Autowired helper).
 */
public class SearchBookActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        SearchBookActivity substitute = (SearchBookActivity)target;
        substitute.keyWord = substitute.getIntent().getStringExtra("keyWord");
        substitute.from = substitute.getIntent().getStringExtra("from");
    }
}
