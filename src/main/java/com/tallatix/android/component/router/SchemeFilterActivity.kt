/*
 * Turns the incoming intent's data URI into an action string. It starts the app's launch intent,
 * posts the action as a sticky DeepLinkEvent, and finishes. Text and EPUB data are wrapped into an
 * openOutsideBook action that carries the URL-encoded URI as its url parameter, and any other URI
 * goes through SchemeUtils.getAction.
 */
package com.tallatix.android.component.router

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.tallatix.android.common.util.IntentHelper
import com.tallatix.android.component.log.core.Logger
import com.tallatix.android.component.router.event.DeepLinkEvent
import org.greenrobot.eventbus.EventBus
import java.net.URLEncoder

class SchemeFilterActivity : AppCompatActivity() {

    private val supportMimeType = listOf(
        "text/plain",
        "application/epub+zip"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action: String? = getAction()

        startActivity(IntentHelper.createLaunchIntent())
        if (!TextUtils.isEmpty(action)) {
            // A sticky post stays held by EventBus, so a subscriber that registers after this
            // activity has finished still receives the action.
            EventBus.getDefault().postSticky(action?.let { DeepLinkEvent(69634, it, "") })
            Logger.debug("open uri ->$action")
        }
        finish()
    }

    fun getAction(): String? {
        // A launch without a data URI (bare or explicit intent) carries nothing to open.
        val data = intent.dataString ?: return null
        return if (supportMimeType.contains(intent.type)) {
            ActionUrls.buildActionUrl("/action/openOutsideBook") +
                    "?" + "url" + "=" +
                    URLEncoder.encode(data, "UTF-8")
        } else {
            SchemeUtils.getAction(data)
        }
    }
}
