/*
 * Gates navigation to routes listed in RouterInterceptorFlags: for such a route it reads the
 * cached UserInfoModel, checks whichever bind or login requirement is flagged on the path, and
 * then either continues the postcard or redirects to a login page and interrupts. Routes not in
 * the map pass straight through, and an exception during the check interrupts the route without
 * continuing it.
 */
package com.tallatix.android.component.router.interceptor

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.tallatix.android.common.util.CacheUtil
import com.tallatix.android.common.manager.ActivityStack
import com.tallatix.android.component.router.ActionDispatcher
import com.tallatix.android.component.router.config.RouterInterceptor.RouterInterceptorFlags
import com.tallatix.android.config.StoragePaths
import com.tallatix.android.model.json.UserInfoModel

/**
 * Each call to process ends in one onContinue or onInterrupt call on every path, which ARouter
 * needs before it can move on to the next interceptor or the target.
 */
@Interceptor(priority = 3)
class LoginInterceptor(
) : IInterceptor {
    override fun init(context: Context) {
    }

    override fun process(postcard: Postcard, callback: InterceptorCallback) {

        val currentPath = postcard.path
        // 处理跳转前拦截
        if (RouterInterceptorFlags.getInterceptRoutes().containsKey(currentPath)) {
            var jumpToUrl: String = ""
            // When a path has both bits set, the bind check below takes precedence and the login
            // check is skipped.
            val mustLogin = RouterInterceptorFlags.hasFlag(currentPath, 2) // 必须登录
            val mustBind = RouterInterceptorFlags.hasFlag(currentPath, 4) // 必须绑定
            try {
                // The top activity is taken before the check and is passed as the context for any
                // redirect.
                val activity = ActivityStack.getInstance().peek()
                // With no cached user, isInterrupt stays true and the route is redirected to login.
                val userInfoModel = CacheUtil.readObject(
                    StoragePaths.dataDir,
                    "user_info_tag",
                    UserInfoModel::class.java
                ) as UserInfoModel?
                var isInterrupt = true
                // 是否被拦截
                if (userInfoModel != null) {
                    // Example: for a route flagged 2 and 4 and a logged-in but unbound user,
                    // isBind() is false, so isInterrupt is true and the redirect goes to
                    // /activity/login_tip.
                    if (mustBind) {
                        isInterrupt = !userInfoModel.isBind()
                        jumpToUrl = "/activity/login_tip"
                    } else if (mustLogin) {
                        isInterrupt = !userInfoModel.isLogin()
                        jumpToUrl = "/activity/login"
                    }
                } else {
                    jumpToUrl = "/activity/login"
                }
                // 跳转拦截
                if (isInterrupt) {
                    ActionDispatcher.handleRouterUrl(jumpToUrl, activity)
                    callback.onInterrupt(null)
                } else {
                    // 不做任何处理,交给路由正常跳转
                    callback.onContinue(postcard)
                }
            } catch (e: Exception) {
                // A failed cache read or redirect still ends the chain, but by blocking the route
                // rather than letting it through.
                callback.onInterrupt(null)
            }

        } else {
            // 不做任何处理,交给路由正常跳转
            callback.onContinue(postcard)
        }
    }
}
