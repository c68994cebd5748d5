/*
 * Converts deep-link strings in one current and two older schemes into an action string, and
 * builds URIs in the current scheme. getAction picks a handler by the first scheme name found.
 * Each handler prefers a query parameter (action for the new scheme, openUrl for the older ones)
 * and otherwise removes the scheme and host text from the string.
 */
package com.tallatix.android.component.router

import android.net.Uri
import android.text.TextUtils
import java.io.IOException

object SchemeUtils {

    val NEW_SCHEME = "tadu-toutou:"

    val OLD_SCHEME_TOUTOUREAD = "toutouread:"

    val OLD_SCHEME_TADUREAD = "taduread:"

    val HOST = "//app.example/"

    val PARAMS_ACTION = "action"
    val PARAMS_OPEN_URL = "openUrl"
    val PARAMS_NEW_ACTION_ = "newAction"

    const val ACTION_SHORTCUTS = "android.intent.action.ACTION_SHORTCUTS"

    /**
     * 解析scheme
     * 1，解析新的 tadu-toutou:
     * 2，解析旧的 toutouread:
     * 3，解析旧的 taduread:
     */
    @Throws(IOException::class)
    fun getAction(uri: String): String? {
        // Matching is by substring anywhere in the string and in this order, so a string holding
        // several scheme names is handled by the first; none of them gives null.
        return when {
            uri.contains(NEW_SCHEME) -> doNewScheme(uri)
            uri.contains(OLD_SCHEME_TOUTOUREAD) -> doToutoureadScheme(uri)
            uri.contains(OLD_SCHEME_TADUREAD) -> doTadureadScheme(uri)
            else -> null
        }
    }

    /**
     * 解析旧的 toutouread
     */
    @Throws(IOException::class)
    private fun doToutoureadScheme(uri: String): String {
        val parse = Uri.parse(uri)
        val openUrl = parse.getQueryParameter(PARAMS_OPEN_URL)
        if (TextUtils.isEmpty(openUrl)) {
            return uri.replace(OLD_SCHEME_TOUTOUREAD + HOST, "")
        }
        return openUrl
    }

    /**
     * 解析旧的 taduread
     */
    @Throws(IOException::class)
    private fun doTadureadScheme(uri: String): String {
        val parse = Uri.parse(uri)
        val openUrl = parse.getQueryParameter(PARAMS_OPEN_URL)
        if (TextUtils.isEmpty(openUrl)) {
            return uri.replace(OLD_SCHEME_TADUREAD + HOST, "")
        }
        return openUrl
    }

    /**
     * 解析新的 tadu-toutou
     */
    @Throws(IOException::class)
    private fun doNewScheme(uri: String): String {
        val parse = Uri.parse(uri)
        val newAction = parse.getQueryParameter(PARAMS_ACTION)
        if (TextUtils.isEmpty(newAction)) {
            return uri.replace(NEW_SCHEME + HOST, "")
        }
        return newAction
    }

    /**
     * 生成新的 scheme
     */
    fun createUri(action: String): Uri {
        return Uri.parse("$NEW_SCHEME$HOST$action")
    }
}
