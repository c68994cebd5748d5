/*
 * Shows the about screen: initView wires click handling for the contact entries, the version label
 * and the logo, then fills in the styled introduction and the version string. Every tap then goes
 * through onClick. Email and phone taps pass a string resource to CommonUtils, while the QQ and
 * WeChat entries copy the text their own view shows. The version label and, in debug mode only,
 * the logo are hidden entries: each keeps its own last-tap time and count, and a third fast tap in
 * a row opens a debug screen.
 */
package com.tallatix.android.ui.view.setting

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.toutouyuedu.R
import com.tallatix.android.common.util.CommonUtils
import com.tallatix.android.ui.view.base.BaseActivity
import com.tallatix.android.ui.view.debug.DebugConfig
import com.tallatix.android.ui.view.debug.WebworkDebugActivity

@Route(path = "/activity/app_about")
class AboutActivity : BaseActivity(), View.OnClickListener {

    /**
     * Time of the previous version-label tap; starting at 0 makes the first tap's interval large,
     * so the count starts at 0.
     */
    private var versionLastClickTime: Long = 0
    /**
     * Counts fast taps after the first one; reaching 2 means three taps in a row.
     */
    private var versionClickCount = 0

    private var logoLastClickTime: Long = 0
    private var logoClickCount = 0

    /**
     * A tap counts as fast only when it comes 0 to 499 ms after the previous tap on the same view.
     */
    private val clickThreshold = 500
    private var introText: SpannableString? = null

    /**
     * 打开 AboutActivity
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.about_activity)
        initView()
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        val phoneText = findViewById<TextView>(R.id.phoneNumber)
        phoneText.setOnClickListener(this)

        val emailText = findViewById<TextView>(R.id.email)
        emailText.setOnClickListener(this)

        val wechatCustomerService = findViewById<TextView>(R.id.customerServiceContentWX)
        wechatCustomerService.setOnClickListener(this)

        val QQCustomerService = findViewById<TextView>(R.id.customerServiceContentQQ)
        QQCustomerService.setOnClickListener(this)

        findViewById<TextView>(R.id.appVersion).setOnClickListener(this)
        findViewById<ImageView>(R.id.appLogo).setOnClickListener(this)

        val appName = this.getString(com.qq.e.R.string.app_name)

        // 设置介绍信息控制
        introText = SpannableString(this.getString(R.string.menu_subapp_about_detailed, appName))
        // Styles the first appName.length characters, so the styling covers the app name only when
        // the formatted string begins with it.
        introText!!.setSpan(TextAppearanceSpan(this, R.style.contentStyle), 0, appName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val iText = findViewById<TextView>(R.id.appIntroduce)
        iText.text = introText

        val versionAppend = CommonUtils.getStringById(R.string.versionNameAppend)
        // A null suffix leaves the version bare; e.g. versionName 2.3.1 with suffix beta shows
        // 版本：2.3.1 beta.
        val append = if (versionAppend != null) " $versionAppend" else ""
        val version = findViewById<TextView>(R.id.appVersion)
        version.text = "版本：${packageManager.getPackageInfo(packageName, 0).versionName}$append"
    }

    /**
     * 点击事件：send Email, call phone, 复制客服号, 调试入口
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.email -> CommonUtils.sendEmail(this, getString(R.string.menu_about_emailadress2))
            R.id.phoneNumber -> CommonUtils.callPhone(this, getString(R.string.menu_about_phonenumber2))
            R.id.customerServiceContentQQ -> {
                val text = findViewById<TextView>(R.id.customerServiceContentQQ)
                // Copies the text currently shown in the view rather than a separate resource.
                CommonUtils.copyToClipboard(text.text.toString())
            }
            R.id.customerServiceContentWX -> {
                val text = findViewById<TextView>(R.id.customerServiceContentWX)
                CommonUtils.copyToClipboard(text.text.toString())
            }
            R.id.appLogo -> {
                if (DebugConfig.isDebugMode()) {
                    val logoInterval = CommonUtils.getCurrentTime() - logoLastClickTime
                    // A negative interval, or one of 500 ms or more, restarts the run; e.g. taps
                    // at 0, 300 and 650 ms give counts 0, 1 and 2, and the debug list opens on the
                    // third.
                    if (0L > logoInterval || clickThreshold - 1 < logoInterval) {
                        logoClickCount = 0
                    } else {
                        logoClickCount++
                    }

                    // The count is not reset after navigating, so each further fast tap navigates
                    // again.
                    if (logoClickCount >= 2) {
                        ARouter.getInstance().build("/activity/debug_list")
                                .withInt("type", 2)
                                .withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left)
                                .navigation(this@AboutActivity)
                    }

                    // Stamped after the check so that the next tap is measured from this one.
                    logoLastClickTime = CommonUtils.getCurrentTime()
                }
            }
            R.id.appVersion -> {
                // 连续点击进入webwork调试页面
                val versionInterval = CommonUtils.getCurrentTime() - versionLastClickTime
                if (0L > versionInterval || clickThreshold - 1 < versionInterval) {
                    versionClickCount = 0
                } else {
                    versionClickCount++
                }

                if (versionClickCount >= 2) {
                    val intent = Intent(this, WebworkDebugActivity::class.java)
                    startActivity(intent)
                    // Reset so that another full run of three fast taps is needed to open the page
                    // again.
                    versionClickCount = 0
                }
                versionLastClickTime = CommonUtils.getCurrentTime()
            }
            else -> {
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
