/*
 * Every public function is @Synchronized on the object, so record, flush and sync never interleave
 * on buffer and lineCount. record buffers a line and calls flush once lineCount reaches
 * FLUSH_LINES. flush appends the buffer to the day's file and clears it only after a successful
 * write. sync flushes first, then deletes day files older than the retention window and stores
 * today's date in SharedPreferences.
 */
package com.tallatix.android.component.log.behavior

import com.tallatix.android.common.application.ApplicationData
import com.tallatix.android.component.log.core.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 用户行为日志：EventTracker 的行为事件先缓存在内存，满 FLUSH_LINES 行或 flush/sync 时追加到
 * 应用私有目录 user_behavior 下当天的文件（yyyyMMdd.log），每行 "[时间] [事件名]"。
 * There is no collector address for user behaviour in the app's settings, so nothing leaves the
 * device: sync writes the buffer and rotates the files, keeping KEEP_DAYS days.
 */
object BookBehaviorSync {
    private const val DIR_NAME = "user_behavior"
    private const val FILE_SUFFIX = ".log"
    /**
     * The fifth buffered line triggers a write. After a failed write, lineCount stays at 5 or
     * more, so every further record retries it.
     */
    private const val FLUSH_LINES = 5
    private const val KEEP_DAYS = 7
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000
    private const val PREFS_NAME = "user_behavior"
    private const val KEY_LAST_SYNC_DATE = "last_sync_date"

    /**
     * Holds lines not yet written to disk; they are lost if the process ends before a flush.
     */
    private val buffer = StringBuilder()
    private var lineCount = 0

    /**
     * 记录一条行为事件
     */
    @Synchronized
    fun record(name: String) {
        if (name.isEmpty()) return
        buffer.append('[').append(format("yyyy-MM-dd HH:mm:ss", Date())).append("] [")
            .append(name).append("]\n")
        lineCount++
        if (lineCount >= FLUSH_LINES) {
            flush()
        }
    }

    /**
     * 把缓存的行写入当天文件，退出前调用。写失败时保留缓存留待下次。
     */
    @Synchronized
    fun flush() {
        if (buffer.isEmpty()) return
        // When there is no app context or the directory can't be made, the buffer is kept for a
        // later call.
        val dir = behaviorDir() ?: return
        try {
            // The file is chosen at flush time, not record time, so lines buffered before midnight
            // and flushed after it go into the next day's file.
            FileOutputStream(File(dir, format("yyyyMMdd", Date()) + FILE_SUFFIX), true).use {
                it.write(buffer.toString().toByteArray(Charsets.UTF_8))
            }
            buffer.setLength(0)
            lineCount = 0
        } catch (e: IOException) {
            Logger.error("User behavior flush error, the msg: " + e.message)
        }
    }

    /**
     * 写入缓存并整理日志文件。
     * @param isUpload 为 true 时不论今天是否已整理过都整理一次
     * @param checkUploadTime 为 true 时每天至多整理一次（isUpload 为 false 时）
     */
    @Synchronized
    fun sync(isUpload: Boolean, checkUploadTime: Boolean) {
        flush()
        val context = ApplicationData.instance ?: return
        val prefs = context.getSharedPreferences(PREFS_NAME, 0)
        val today = format("yyyyMMdd", Date())
        // Skipped only for isUpload false with checkUploadTime true and the stored date equal to
        // today. So (false, true) twice on one day cleans once, while (true, any) or (false,
        // false) always cleans.
        if (!isUpload && checkUploadTime && today == prefs.getString(KEY_LAST_SYNC_DATE, null)) {
            return
        }
        // The cutoff is KEEP_DAYS - 1, that is six days before today, so today plus the six
        // previous day files survive; the Int-times-Long product is computed as a Long.
        val oldest = format("yyyyMMdd", Date(System.currentTimeMillis() - (KEEP_DAYS - 1) * DAY_MILLIS))
        behaviorDir()?.listFiles()?.forEach { file ->
            val day = file.name.removeSuffix(FILE_SUFFIX)
            // 文件名即日期，按字符串比较即按日期比较
            if (file.isFile && file.name.endsWith(FILE_SUFFIX) && day < oldest) {
                file.delete()
            }
        }
        // Stored even when isUpload forced the run, so a later checked call on the same day is
        // skipped.
        prefs.edit().putString(KEY_LAST_SYNC_DATE, today).apply()
    }

    private fun behaviorDir(): File? {
        val context = ApplicationData.instance ?: return null
        val dir = File(context.filesDir, DIR_NAME)
        // A plain file that holds the directory's name is removed so mkdirs can create the
        // directory; if creation still fails, null is returned.
        if (dir.isFile) {
            dir.delete()
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null
        }
        return dir
    }

    /**
     * Creates a new formatter on each call; Locale.US keeps the digits ASCII, and the device's
     * default time zone decides the date.
     */
    private fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.US).format(date)
}
