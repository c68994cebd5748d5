/*
 * Copies the launch intent's extras into a BookInfoActivity's public fields, under the same names
 * as the fields, after looking up the router's serialization service.
 */
package com.tallatix.android.ui.view.booklist;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class BookInfoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = com.alibaba.android.arouter.launcher.ARouter.getInstance().navigation(SerializationService.class);
    BookInfoActivity substitute = (BookInfoActivity)target;
    substitute.bookId = substitute.getIntent().getStringExtra("bookId");
    // Int extras fall back to the field's current value when absent; string extras become null
    // instead.
    substitute.from = substitute.getIntent().getIntExtra("from", substitute.from);
    substitute.module = substitute.getIntent().getIntExtra("module", substitute.module);
    substitute.dadian = substitute.getIntent().getStringExtra("dadian");
  }
}
