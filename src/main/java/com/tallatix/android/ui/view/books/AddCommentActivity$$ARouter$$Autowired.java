/*
 * Copies intent extras into an AddCommentActivity: "bookId" into bookId and "fromType" into type.
 * The target must be an AddCommentActivity with an intent set, because inject casts it and calls
 * getIntent().
 */
package com.tallatix.android.ui.view.books;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class AddCommentActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);

        AddCommentActivity substitute = (AddCommentActivity) target;
        substitute.bookId = substitute.getIntent().getStringExtra("bookId");
        // When "fromType" is absent, type keeps the value it already had.
        substitute.type = substitute.getIntent().getIntExtra("fromType", substitute.type);

    }
}
