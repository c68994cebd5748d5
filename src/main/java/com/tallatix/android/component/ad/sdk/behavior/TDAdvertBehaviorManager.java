/*
 * Buffers ad-behavior log lines in memory, appends them to a per-day file in the advert_behavior
 * directory, and uploads the files as gzipped tar archives. saveBehavior(String, ...) formats one
 * bracketed line. It flushes to disk when asked, after five buffered lines, or once the day file
 * passes 8 KB, and every such flush then calls uploadFile. uploadFile moves the matching files
 * into a compress subdirectory and starts a CompressUploadTask thread. That thread tars and gzips
 * them, starts the post from the main thread, then uploads any leftover archives one by one. The
 * buffer, the line count and the single task reference are shared state guarded by the enum
 * constant's lock; TDAdvertBehaviorUtils uses only INSTANCE.
 */
package com.tallatix.android.component.ad.sdk.behavior;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.common.util.ChapterFileUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DeviceUtil;
import com.tallatix.android.common.util.DeviceUtils2;
import com.tallatix.android.common.util.PreferenceUtils;
import com.tallatix.android.component.ad.sdk.config.TDAdvertConfig;
import com.tallatix.android.component.ad.sdk.utils.TDDeviceInfoUtil;
import com.tallatix.android.component.report.event.AdvertBehaviorInfo;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.json.FileUploadBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public enum TDAdvertBehaviorManager {
    INSTANCE,
    TDAdvertBehaviorManager;

    /**
     * 日志行数
     */
    private int behaviorNum = 0;

    /**
     * 日志内容 string
     */
    private StringBuilder behaviorContent = new StringBuilder();

    /**
     * 临时行用
     */
    private StringBuilder tempSb = new StringBuilder();

    /**
     * 缓存行数达到此值时写入文件
     */
    private final int numberMax = 5;


    /**
     * 8 * 1024 = 8192 bytes. It is both the day-file size that forces a flush and the minimum file
     * size for an upload.
     */
    private final int UPLOAD_MAX = 1024 * 8; //8k

    /**
     * 压缩上传间隔5分钟不成功，认为超时超时
     */
    private final long UPLOAD_TASK_TIME = 1000 * 60 * 5;

    /**
     * 日期变更
     */
    private String today = "";

    /**
     * 处理压缩上传
     */
    private volatile CompressUploadTask mCompressUploadTask = null;

    /**
     * Main-looper handler, used by the worker task to start upload requests on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Logs without advert details, so the book, chapter, delivery and position fields are written
     * as empty.
     */
    public synchronized void saveBehavior(String content, boolean saveImmediately) {
        saveBehavior(content, saveImmediately, null);
    }

    public synchronized void saveBehavior(String content, boolean saveImmediately, AdvertBehaviorInfo advertBehaviorInfo) {
        try {
            // Nothing is logged while there is no user info. A missing username is logged as
            // empty, after UTF-8 URL-encoding.
            if (ApplicationData.instance.getDataManager().getUserInfo() == null) {
                return;
            }
            String username = ApplicationData.instance.getDataManager().getUserInfo().getUsername();
            if (TextUtils.isEmpty(username)) {
                username = "";
            }
            // The date is compared with ApplicationData.channelName, which also prefixes the log
            // file names.
            today = CommonUtils.getTodayDate();

            // On a day change, the lines buffered so far are flushed before channelName is
            // updated. They land in the previous day's file, and the new line starts the new one.
            if (!today.equals(ApplicationData.channelName)) {
                saveBehavior(true, false);
                ApplicationData.channelName = today;
            }

            addBeHaviorNum();
            try {
                username = URLEncoder.encode(username, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            boolean isErrorDevice = false;
            // Content containing "_request_" is logged without device id or screen size.
            if (!TextUtils.isEmpty(content) && content.contains("_request_")) {
                isErrorDevice = true;
            }
            String screenSize = isErrorDevice ? "" : TDDeviceInfoUtil.getScreenWidth()
                    + "*" + TDDeviceInfoUtil.getScreenHeight();
            tempSb = new StringBuilder();
            // The line has thirteen bracketed fields after the [lv:3] tag: time, the fixed app
            // tag, username, content, book id, chapter id, device id, screen width*height,
            // delivery id, ad position key, a fixed literal and two empty fields.
            tempSb.append("[lv:3]").append(" [").append(CommonUtils.getCurrentTime()).append("]")
                    .append(" [").append("demoapp").append("]")
                    .append(" [").append(username).append("]")
                    .append(" [").append(content).append("]")
                    .append(" [").append(advertBehaviorInfo == null ? "" : advertBehaviorInfo.getBookId()).append("]")
                    .append(" [").append(advertBehaviorInfo == null ? "" : advertBehaviorInfo.getChapterId()).append("]")
                    .append(" [").append(isErrorDevice ? "" : DeviceUtils2.getDeviceId()).append("]")
                    .append(" [").append(screenSize).append("]")
                    .append(" [").append(advertBehaviorInfo == null ? "" : advertBehaviorInfo.getDeliveryId()).append("]")
                    .append(" [").append(advertBehaviorInfo == null ? "" : advertBehaviorInfo.getAdPosKey()).append("]")
                    .append(" [").append("6.35").append("]")
                    .append(" [").append("").append("]")
                    .append(" [").append("").append("]")
                    .append("\n");

            String str = tempSb.toString();
            Logger.debug("demo-behavior-advert", str);
            behaviorContent.append(str);

            if (saveImmediately) {
                saveBehavior(true, false);
            } else {
                // Flushes once five lines are buffered; for example, on the fifth call after a
                // flush, behaviorNum reaches 5. It also flushes once the day file on disk is over
                // 8192 bytes, a check that counts only what is already written, not the buffer.
                if (behaviorNum >= numberMax || getTodayBehaviorSize() > UPLOAD_MAX) {
                    saveBehavior(true, false);
                }
            }
        } catch (Exception e) {
            // A failure here is only printed, and the call returns normally.
            e.printStackTrace();
        }
    }

    private void addBeHaviorNum() {
        behaviorNum++;
    }

    /**
     * Writes the buffer to the day file, resets the counters, then calls uploadFile. It takes the
     * same lock as the synchronized methods, so the nested calls from saveBehavior(String, ...)
     * re-enter it.
     */
    public void saveBehavior(boolean isUpload, boolean checkUploadTime){
        synchronized (this) {
            String tempLine = behaviorContent.toString();
            File fileDir = new File(ChapterFileUtils.getDirectory(StoragePaths.baseDir) + "advert_behavior");
            // If the directory path exists as a plain file, that file is deleted and replaced by a
            // directory.
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            } else {
                if (fileDir.isFile()) {
                    fileDir.delete();
                    fileDir.mkdirs();
                }
            }
            //按日期 存储文件
            String fileName = DeviceUtil.getLogFileSuffix();
            // The file name is channelName, an underscore and DeviceUtil's log suffix; uploadFile
            // later selects files by that same suffix.
            fileName = ApplicationData.channelName + "_" + fileName;

            File f = new File(fileDir, fileName);
            FileOutputStream outsteam = null;
            try {
                // An empty buffer writes nothing, but the counters are still reset and the upload
                // check still runs.
                if(!TextUtils.isEmpty(tempLine)) {
                    outsteam = new FileOutputStream(f, true);
                    outsteam.write(tempLine.getBytes());
                    outsteam.close();
                }

                behaviorNum = 0;
                behaviorContent.setLength(0);

                //上传当日日志文件
                uploadFile(f, isUpload, checkUploadTime);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outsteam != null) {
                    try {
                        outsteam.close();
                    } catch (IOException e) {
                        e.getMessage();
                    }
                }
            }
        }
    }

    /**
     * Returns the current length of the day file, or 0 if it does not exist or the lookup throws.
     * It may create the directory as a side effect.
     */
    private long getTodayBehaviorSize() {
        long size = 0;
        try {
            File fileDir = new File(ChapterFileUtils.getDirectory(StoragePaths.baseDir) + "advert_behavior");
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            } else {
                if (fileDir.isFile()) {
                    fileDir.delete();
                    fileDir.mkdirs();
                }
            }
            //按日期 存储文件
            String fileName = DeviceUtil.getLogFileSuffix();
            fileName = ApplicationData.channelName + "_" + fileName;

            File f = new File(fileDir, fileName);
            size = f.length();
        }catch (Exception e){
            Logger.error("TD advert get today behavior file size error, the msg is: " + e.getMessage());
        }
        return size;
    }

    /**
     * 压缩并上传日志文件
     */
    private void uploadFile(File file, boolean isUpload, boolean checkUploadTime) {
        //大于指定大小才上传 8k
        if (file.length() < UPLOAD_MAX && isUpload) {
            // With isUpload true, files under 8192 bytes are not uploaded; with isUpload false,
            // this size check is skipped.
            return;
        }

        //不是处于连网状态不上传日志
        if (!CommonUtils.getNetworkInfo().isConnectToNetwork()) {
            return;
        }

        // With checkUploadTime set, only one successful upload per day is allowed: the date saved
        // by the callback blocks later tries on the same day.
        if(checkUploadTime){
            String lastLogUpDate = PreferenceUtils.getString("tdlastUploadLogDate");
            if(!TextUtils.isEmpty(lastLogUpDate) && lastLogUpDate.equals(CommonUtils.getTodayDate())){
                return;
            }
        }

        // Only one task is kept at a time. A task older than five minutes (300000 ms) is treated
        // as stale and replaced; otherwise this call gives up.
        if (null != mCompressUploadTask) {
            //如果超时
            if (mCompressUploadTask.isTimeOut()) {
                mCompressUploadTask = null;
            } else {
                return;
            }
        }
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            return;
        }

        File parentTarFile = new File(parentFile, "compress");
        if (!parentTarFile.exists()) {
            boolean mkRes = parentTarFile.mkdir();
            if (!mkRes) {
                return;
            }
        }
        //待上传的文件列表
        List<File> files = new ArrayList<File>();
        String suffix = DeviceUtil.getLogFileSuffix();
        File[] files2 = parentFile.listFiles();
        if (files2 == null) {
            return;
        }
        // Every file with the current suffix is moved into compress, whatever its date prefix; a
        // file that fails to move is left out of the list.
        for (File f : files2) {
            String fileName = f.getName();
            if (fileName.endsWith(suffix)) {

                File dest = new File(parentTarFile, fileName);
                f.renameTo(dest);
                if (dest.exists()) {
                    files.add(dest);
                }
            }
        }
        // The field is set before start, so later flushes see a running task.
        mCompressUploadTask = new CompressUploadTask(files, parentTarFile);

        mCompressUploadTask.start();
    }

    /**
     * Writes pending lines with no upload; an empty buffer returns at once. The counters reset
     * only after a write that succeeds.
     */
    public synchronized void saveBehaviorBeforeExit() {
        String tempLine = behaviorContent.toString();
        if (tempLine.length() == 0) {
            return;
        }
        File fileDir = new File(ChapterFileUtils.getDirectory(StoragePaths.baseDir) + "advert_behavior");
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        } else {
            if (fileDir.isFile()) {
                fileDir.delete();
                fileDir.mkdirs();
            }
        }
        //按日期 存储文件
        String fileName = DeviceUtil.getLogFileSuffix();
        fileName = ApplicationData.channelName + "_" + fileName;
        File f = new File(fileDir, fileName);
        FileOutputStream outsteam = null;
        try {
            outsteam = new FileOutputStream(f, true);
            outsteam.write(tempLine.getBytes());
            outsteam.close();
            behaviorNum = 0;
            behaviorContent.setLength(0);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outsteam != null) {
                try {
                    outsteam.close();
                } catch (IOException e) {
                    e.getMessage();
                }
            }
        }
    }


    /**
     * Worker thread that archives the collected log files, then gets the upload result through
     * callBack, which may chain further uploads.
     */
    private class CompressUploadTask extends Thread implements CallBackInterface {
        //开始执行
        long createTime = 0;
        List<File> logFiles = null;
        //生产的文件存放目录
        File tarFilePath = null;
        //生产的待上传文件
        File uploadFile = null;

        public CompressUploadTask(List<File> files, File tarFilePath) {
            createTime = System.currentTimeMillis();
            logFiles = files;
            this.tarFilePath = tarFilePath;
        }

        /**
         * True once more than UPLOAD_TASK_TIME has passed since construction, which lets
         * uploadFile replace this task.
         */
        public boolean isTimeOut() {
            return (System.currentTimeMillis() - createTime) > UPLOAD_TASK_TIME;
        }

        @Override
        public void run() {
            // The archive is named by the current time in milliseconds and placed in the compress
            // directory.
            File tarFile = new File(tarFilePath, new Date().getTime() + ".tar");
            if (ChapterFileUtils.tarFiles(logFiles, tarFile)) {
                //压缩文件
                File gzFile = ChapterFileUtils.gzipFile(tarFile);
                if (gzFile != null) {
                    // Only after gzip succeeds are the tar and the source log files deleted. If
                    // tar or gzip fails, the log files stay in compress and the task field is
                    // cleared.
                    tarFile.delete();
                    //删除压缩前文件
                    for (File file : logFiles) {
                        file.delete();
                    }
                    //发起上传请求
                    raisePostRequest(gzFile);
                } else {
                    mCompressUploadTask = null;
                }
            } else {
                tarFile.delete();
                mCompressUploadTask = null;
            }
        }

        /**
         * 发起上传请求
         * @param file
         */
        private void raisePostRequest(File file) {
            // An empty archive is deleted and no request is made.
            if (file.length() == 0) {
                file.delete();
                return;
            }
            uploadFile = file;
            FileUploadBean fileUploadBean = new FileUploadBean(TDAdvertConfig.getAdvertUpload());
            fileUploadBean.setFile(file);
            try {
                Logger.debug("Td advert start log.");
                CompressUploadTask compressUploadTask = this;
                // The request is built on the main thread through handler, with this task passed
                // as the callback.
                handler.post(() -> {
                    BuyBookHelper presenter = new BuyBookHelper();
                    presenter.postFile(compressUploadTask, fileUploadBean, null, null, false, false, false);
                });

            } catch (Exception e) {
            }
        }

        @Override
        public Object callBack(Object data) {
            FileUploadBean returnBean = (FileUploadBean) data;
            // A null result or any code other than 200 clears the task so a later flush can retry;
            // the archive stays in compress.
            if (returnBean == null || returnBean.getCode() != 200) {
                mCompressUploadTask = null;
                return null;
            }
            //上传完成
            PreferenceUtils.putString("tdlastUploadLogDate", CommonUtils.getTodayDate());
            Logger.debug("Td advert behavior upload success.");
            //删掉刚才上传成功的文件
            if (uploadFile != null) {
                uploadFile.delete();
            }

            // Leftover .tar.gz archives from earlier failed uploads are sent one at a time: the
            // first one found is posted and this task stays current. When none remain, the task is
            // cleared.
            File[] compressFiles = tarFilePath.listFiles();
            boolean isOver = true;
            if (compressFiles != null) {
                for (File gzFile : compressFiles) {
                    if (gzFile.getName().endsWith(".tar.gz")) {
                        isOver = false;
                        //继续上传
                        raisePostRequest(gzFile);
                        mCompressUploadTask = this;
                        break;
                    }
                }
            }
            //上传任务完成
            if (isOver) {
                mCompressUploadTask = null;
            }
            return null;
        }
    }
}
