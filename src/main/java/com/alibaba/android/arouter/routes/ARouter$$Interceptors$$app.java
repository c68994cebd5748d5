package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.tallatix.android.component.router.interceptor.LoginInterceptor;

import java.util.Map;

/**
 * ARouter's interceptor table of this module, in the form its annotation processor writes.
 */
public class ARouter$$Interceptors$$app implements IInterceptorGroup {
    @Override
    public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
        interceptors.put(3, LoginInterceptor.class);
    }
}
