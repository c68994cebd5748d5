/*
 * Copies BookActivity's launch extras into its fields when ARouter injects the activity.
 */
package com.tallatix.android.ui.view.reader;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Fills BookActivity's fields from its launch intent (ARouter's Autowired helper).
 */
public class BookActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BookActivity substitute = (BookActivity)target;
        // String extras become null when they are missing. The literal keys must match the ones
        // the launcher puts.
        substitute.bookId = substitute.getIntent().getStringExtra("bookId");
        // Int extras fall back to the field's current value, so a missing extra leaves the
        // activity's default in place.
        substitute.chapterNum = substitute.getIntent().getIntExtra(BookActivity.KEY_CHAPTER_NUMBER, substitute.chapterNum);
        substitute.chapterId = substitute.getIntent().getStringExtra("chapterId");
        substitute.chapterOffset = substitute.getIntent().getIntExtra(BookActivity.KEY_OFFSET, substitute.chapterOffset);
        substitute.chapterTotalSize = substitute.getIntent().getIntExtra(BookActivity.KEY_CHAPTER_SIZE, substitute.chapterTotalSize);
    }
}
