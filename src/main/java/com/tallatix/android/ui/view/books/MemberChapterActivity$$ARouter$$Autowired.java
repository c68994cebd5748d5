/*
 * Copies the launch intent's extras into MemberChapterActivity's routed fields; the activity calls
 * ARouter's inject in onCreate, so these fields are filled before its views or network request
 * read them.
 */
package com.tallatix.android.ui.view.books;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class MemberChapterActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService.class);
        MemberChapterActivity substitute = (MemberChapterActivity) target;
        substitute.bookId = substitute.getIntent().getStringExtra("bookId");
        // Int extras default to the field's current value, so an absent extra leaves it at 0;
        // absent string extras give null.
        substitute.chapterNum = substitute.getIntent().getIntExtra("chapterNum", substitute.chapterNum);
        substitute.chapterId = substitute.getIntent().getStringExtra("chapterId");
        substitute.fromBookReader = substitute.getIntent().getIntExtra("isFromBookReader", substitute.fromBookReader);
    }
}
