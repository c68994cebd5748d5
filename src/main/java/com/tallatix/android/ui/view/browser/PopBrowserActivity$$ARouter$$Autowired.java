/*
 * Fills PopBrowserActivity's url and options from the launching intent's extras when ARouter
 * injects it; a missing "options" extra keeps the field's current value, and a missing "url" extra
 * leaves url null.
 */
package com.tallatix.android.ui.view.browser;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PopBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PopBrowserActivity substitute = (PopBrowserActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    substitute.options = substitute.getIntent().getIntExtra("options", substitute.options);
  }
}
