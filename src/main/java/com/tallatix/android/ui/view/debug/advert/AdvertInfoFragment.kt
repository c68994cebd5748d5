/*
 * Debug screen that shows whether each ad placement is active and, when reader ads run, how often
 * they appear. After the layout is inflated, onViewCreated calls advertInfo. It reads the splash
 * switch from SP and the other flags and intervals from the application's data manager. It then
 * finds items in group_view_advert by title, sets their detail text and attaches them as one
 * section. adSwitchInfo builds each switch row's open or close text, so the reasons shown always
 * match the flags passed in.
 */
package com.tallatix.android.ui.view.debug.advert

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.android.toutouyuedu.R
import com.tallatix.android.common.application.ApplicationData
import com.tallatix.android.common.util.SP
import com.tallatix.android.ui.view.base.BaseFragment
import com.tallatix.android.ui.widget.groupview.TDGroupItemView
import com.tallatix.android.ui.widget.groupview.TDGroupView

class AdvertInfoFragment : BaseFragment() {
    companion object {
        fun newInstance(): Fragment {
            return AdvertInfoFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_debug_advert_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        advertInfo()
    }

    private fun advertInfo() {
        // Any exception here is printed and the section is not attached, since attaching is the
        // last step.
        try {
            val application = ApplicationData.globalContext
            val manager = application.dataManager

            // A missing key gives -1, which counts as enabled, so only a stored 0 turns splash ads
            // off.
            val splashSwitch = SP.getIntValue("splash_ad_switch", -1)
            val isSplashEnable = (splashSwitch != 0)
            val isBookInfoEnable = manager.isBookInfoAdEnabled()
            val isReaderEnable = manager.isReaderAdEnabled()
            val noVip = manager.isNotVip()

            val splash = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("启动页广告开关")
            val bookInfo = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("书封页开关")
            val reader = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("阅读器开关")
            // Splash and book-info rows pass true for noVip, so VIP status never changes their
            // text; only the reader row depends on it.
            adSwitchInfo(isSplashEnable, true, splash)
            adSwitchInfo(isBookInfoEnable, true, bookInfo)
            adSwitchInfo(isReaderEnable, noVip, reader)
            val builder = TDGroupView.newSection(activity)
            builder.addItemView(splash).addItemView(bookInfo).addItemView(reader)
            // Frequency rows appear only when the reader row reads open. For example, a VIP user
            // with reader ads enabled sees just the three switch rows.
            if (isReaderEnable && noVip) {

                val screenInterval = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("翻页广告频率")
                val chapterInterval = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("翻章广告频率")
                val bannerInterval = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("底部Banner广告频率")
                val insertInterval = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("插页频率")

                val screenVideoVip = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("翻页视频&会员频率")
                val chapterVideoVip = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("翻章视频&会员频率")
                val insertVideoVip = requireView().findViewById<TDGroupView>(R.id.group_view_advert).findItemByTitle("插页视频&会员频率")
                // Page mode shows page and chapter intervals plus their video and VIP rows;
                // otherwise the banner interval in seconds and the insert rows are shown.
                if (manager.isPageMode()) {
                    screenInterval.setDetailText("${manager.getScreenInterval()}页/个")
                    chapterInterval.setDetailText("${manager.getChapterInterval()}章/个")
                    screenVideoVip.setDetailText(manager.getScreenVideoVip().toString())
                    chapterVideoVip.setDetailText(manager.getChapterVideoVip().toString())
                    builder.addItemView(screenInterval)
                        .addItemView(chapterInterval)
                        .addItemView(screenVideoVip)
                        .addItemView(chapterVideoVip)
                } else {
                    bannerInterval.setDetailText("${manager.getBannerInterval()}秒/次")
                    insertInterval.setDetailText(manager.getInsertInterval().toString())
                    insertVideoVip.setDetailText(manager.getInsertVideoVip().toString())
                    builder.addItemView(bannerInterval)
                        .addItemView(insertInterval)
                        .addItemView(insertVideoVip)
                }
            }
            // This runs only after every chosen item has its detail text set.
            builder.attachTo(requireView().findViewById<TDGroupView>(R.id.group_view_advert))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shows "open" only when the server switch is on and the user is not a VIP; otherwise lists the reasons.
    private fun adSwitchInfo(adSwitch: Boolean, noVip: Boolean, adView: TDGroupItemView) {
        val textOpen = getString(R.string.advert_open)
        val textClose = getString(R.string.advert_close)
        val builder = StringBuilder()
        if (adSwitch && noVip) {
            builder.append(textOpen)
        } else {
            // For example, with adSwitch false and noVip false the text is the close string, then
            // "( 广告服务器开关为关闭 会员用户 )".
            builder.append("${textClose}( ")
            if (!adSwitch) builder.append("广告服务器开关为关闭 ")
            if (!noVip) builder.append("会员用户 ")
            builder.append(")")
        }
        adView.setDetailText(builder.toString())
    }
}
