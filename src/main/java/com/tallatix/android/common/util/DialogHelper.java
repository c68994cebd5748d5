/*
 * Static helpers that show the app's dialogs and system notifications, open the reader, and run
 * third-party sign-in. Dialog methods inflate a layout or configure a ConfirmDialog. Their click
 * listeners cancel or dismiss the dialog, and some then start an activity, post an EventBus string
 * or report an EventTracker event. The loginWith methods pass results through showMessageDialog,
 * startThirdPartyLogin, handleLoginResult and onLoginSuccess, which sets the shared login flag on
 * ApplicationData's data manager. Static fields hold the task dialog and the new-user dialog, so
 * the new-user methods all act on one instance until its cancel listener clears it. Reward dialogs
 * add granted books to the shelf through ShelfManager while the dialog is being built.
 */
package com.tallatix.android.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.toutouyuedu.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.tallatix.android.common.application.ApplicationData;
import com.tallatix.android.common.database.BookDao;
import com.tallatix.android.common.manager.ActivityStack;
import com.tallatix.android.common.manager.ApiUrls;
import com.tallatix.android.common.manager.ReadingPreferenceManager;
import com.tallatix.android.common.manager.UserManager;
import com.tallatix.android.common.helper.BuyBookHelper;
import com.tallatix.android.component.log.core.Logger;
import com.tallatix.android.component.analytics.event.EventTracker;
import com.tallatix.android.component.router.RouterUtils;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.config.UrlPaths;
import com.tallatix.android.model.BookInfo;
import com.tallatix.android.model.CallBackInterface;
import com.tallatix.android.model.ChangePasswordInfo;
import com.tallatix.android.model.PushBookUpdateInfo;
import com.tallatix.android.model.PushInfo;
import com.tallatix.android.model.PushInfoList;
import com.tallatix.android.model.RegisterLoginInfo;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.model.json.UserInfoModel;
import com.tallatix.android.model.json.result.ExchangeGiftResult;
import com.tallatix.android.model.json.result.RankGrowthResultInfo;
import com.tallatix.android.model.json.result.TaskData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.ApiService;
import com.tallatix.android.ui.theme.dialog.ConfirmDialog;
import com.tallatix.android.ui.theme.dialog.CreateFolderDialog;
import com.tallatix.android.ui.theme.dialog.FastLoginDialog;
import com.tallatix.android.ui.theme.dialog.MemberAccessDialog;
import com.tallatix.android.ui.theme.dialog.MemberReadBottomDialog;
import com.tallatix.android.ui.theme.dialog.StatusBarDialog;
import com.tallatix.android.ui.theme.dialog.StatusBarFlagDialog;
import com.tallatix.android.ui.theme.dialog.TransparentBaseDialog;
import com.tallatix.android.ui.view.LoadingActivity;
import com.tallatix.android.ui.view.TDMainActivity;
import com.tallatix.android.ui.view.account.BoundPhoneActivity;
import com.tallatix.android.ui.view.account.LoginActivity;
import com.tallatix.android.ui.view.account.LoginTipActivity;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.view.browser.PopBrowserActivity;
import com.tallatix.android.ui.view.homepage.presenter.ShelfManager;
import com.tallatix.android.ui.view.reader.BookActivity;
import com.tallatix.android.ui.view.user.CreditsActivity;
import com.tallatix.android.ui.view.user.RechargeMainActivity;
import com.tallatix.android.ui.view.user.TaskActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogHelper {
    /**
     * Read only by isTaskDialogShowing; while it is null the task dialog counts as not showing.
     */
    private static TransparentBaseDialog taskDialog;
    private static Dialog commonDialog;

    /**
     * Shows a task's name and its trimmed finish condition in a transparent dialog. The close icon
     * and the back key both cancel it.
     */
    public static void showTaskDesc(final TaskActivity activity, TaskData.Task item) {
        final TransparentBaseDialog dialog = new TransparentBaseDialog(activity);
        View dialogView = View.inflate(activity, R.layout.dialog_task_desc, null);
        TextView title = (TextView) dialogView.findViewById(R.id.tv_dialog_task_taskname);
        TextView content = (TextView) dialogView.findViewById(R.id.tv_dialog_task_condition);
        title.setText(item.getTaskName());
        content.setText(item.getFinishCondition().trim());
        ImageView cancle = (ImageView) dialogView.findViewById(R.id.iv_dialog_task_cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Returning true for KEYCODE_BACK consumes the key, so back cancels only this dialog.
        // Every other key returns false, so default key handling still runs.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });
        dialog.setCustomView(dialogView);
        dialog.show();
    }

    /**
     * Opens a book with default position values: chapter 0, empty chapter id, offset 0 and
     * chapterSize -1. It is the only shown overload that passes isCheckHistory as true.
     */
    public static void openBookReader(Activity mActivity, String bookId) {
        openBookReader(mActivity, bookId, 0, "", 0, -1, true);
    }

    /**
     * Opens a book at a position the caller supplies, passing isCheckHistory as false next to
     * those values.
     */
    public static void openBookReader(Activity mActivity, String bookId, int chapterNum, String offsetId, int cacheInfo, int chapterSize) {
        openBookReader(mActivity, bookId, chapterNum, offsetId, cacheInfo, chapterSize, false);
    }

    /**
     * 打开阅读器
     * @param mActivity 上下文
     * @param bookId 书籍id
     * @param chapterNum 章节编号
     * @param offsetId 章节id
     * @param cacheInfo 阅读位置偏移
     * @param chapterSize 章节大小
     * @param checkHistory 是否检查阅读历史
     */
    public static void openBookReader(Activity mActivity, String bookId, int chapterNum, String offsetId, int cacheInfo, int chapterSize, boolean checkHistory) {
        // A null activity makes this a no-op. The extra keys must match the names the
        // /activity/book_reader route reads. The enter and exit animations apply to the activity
        // given to navigation.
        if (mActivity != null) {
            ARouter.getInstance().build("/activity/book_reader")
                    .withString("bookId", bookId)
                    .withInt("chapterNumber", chapterNum)
                    .withString("chapterId", offsetId)
                    .withInt("offset", cacheInfo)
                    .withInt("chapterSize", chapterSize)
                    .withBoolean("isCheckHistory", checkHistory)
                    .withTransition(R.anim.anim_popup_down_enter, R.anim.slide_out_left)
                    .navigation(mActivity);
        }
    }

    /**
     * True only when the static taskDialog exists and is currently on screen.
     */
    public static boolean isTaskDialogShowing() {
        if (taskDialog != null && taskDialog.isShowing())
            return true;
        else
            return false;
    }

    /**
     * The positive button opens BoundPhoneActivity with a slide-in animation and then cancels the
     * dialog. The negative button only cancels.
     */
    public static void showPasswordResetSuccess(Activity context, ChangePasswordInfo info) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(R.string.reset_password_success_title);
        dialog.setMessage(R.string.reset_password_success_msg);
        dialog.getMessageView().setGravity(Gravity.LEFT);
        dialog.setPositiveButton(R.string.reset_password_success_bunding, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BoundPhoneActivity.class);
                context.startActivity(intent);
                // overridePendingTransition is called right after startActivity so the animation
                // applies to that launch. The exit animation is 0, so the current screen has no
                // exit animation.
                context.overridePendingTransition(R.anim.anim_popup_down_enter, 0);
                dialog.cancel();
            }
        });
        dialog.setNegativeButton(R.string.reset_password_success_exit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Prompts a signed-out user. The positive button opens LoginActivity and cancels; the negative
     * button reuses the reset-password exit label and only cancels.
     */
    public static void showLoginRequiredDialog(Activity context) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleText("风险提示！您还未登录云阅账号");
        dialog.setMessage((CharSequence) "为避免您的信息和财产损失，建议先登录，登录后可享受更多特权和服务");
        dialog.setTitleColor(-3655100);
        dialog.getMessageView().setGravity(Gravity.CENTER);
        dialog.setPositiveButton(R.string.login_im, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                dialog.cancel();
            }
        });

        dialog.setNegativeButton(R.string.reset_password_success_exit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Hands the activity to ActivityStack.exitApp as a plain Context; nothing is stored here and
     * no dialog is involved.
     */
    public static void bindActivityContext(Activity context) {
        ActivityStack.getInstance().exitApp((Context) context);
    }

    /**
     * Posts one system notification for each PushInfo whose push time is non-empty; entries with a
     * null or empty time are skipped. A null list posts nothing. Each notification uses id 1001010
     * plus its list index: index 0 uses 1001010 and index 2 uses 1001012. A later batch therefore
     * replaces any notification left at the same index.
     */
    public static void showPushNotifications(Context service, PushInfoList pushInfoList) {
        if (pushInfoList.getPushInfoList() != null) {
            for (int i = 0; i < pushInfoList.getPushInfoList().size(); i++) {
                PushInfo pushInfo = pushInfoList.getPushInfoList().get(i);
                if (pushInfo.getPushTime() != null && pushInfo.getPushTime().length() > 0) {
                    NotificationManager chatManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The default tap target is LoadingActivity with CLEAR_TOP. It is used
                    // unchanged when the entry has no URL.
                    Intent intent = new Intent(service, LoadingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundlePush = new Bundle();
                    String sPushUrl = pushInfo.getPushUrl();
                    if (sPushUrl != null && sPushUrl.length() > 0) {
                        // With a URL there are two cases. If the main activity is not alive,
                        // PopBrowserActivity opens directly with the URL in a "url" extra.
                        // Otherwise LoadingActivity receives a custom action with the URL as its
                        // data. Either replacement intent is newly built, so it does not carry the
                        // CLEAR_TOP flag set above.
                        if (!TDMainActivity.isAlive) {
                            intent = new Intent(service, PopBrowserActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", sPushUrl);
                            intent.putExtras(bundle);
                        } else {
                            intent = new Intent(service, LoadingActivity.class);
                            intent.setAction("com.tallatix.android.OPEN_BROWSER");
                            intent.setData(Uri.parse(sPushUrl));
                        }
                    }
                    // The ServiceBundle extra is an empty Bundle, attached to whichever target was
                    // chosen.
                    intent.putExtra("ServiceBundle", bundlePush);
                    // The list index is the request code, so entries that differ only in their
                    // extras get separate PendingIntents. With FLAG_UPDATE_CURRENT a later call
                    // overwrites the extras at the same index. Intents with different data or a
                    // different target class stay separate.
                    PendingIntent intend = PendingIntent.getActivity(service, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    String bodyText = pushInfo.getPushInfo();
                    String titleText = pushInfo.getPushTitle();

                    Notification.Builder builder = new Notification.Builder(service);
                    // Android 8.0 及以上需要通知渠道
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Every entry re-registers the same channel id; registering an existing id
                        // updates that channel rather than adding another. The channel has no
                        // sound. On Android 8 and later the channel's settings decide sound, so
                        // the DEFAULT_SOUND assigned below has no audible effect there.
                        String channelId = "notifi_channel_id_1002";
                        String channelName = service.getString(com.qq.e.R.string.app_name);
                        NotificationChannel mChannel = new NotificationChannel(channelId,
                                channelName, NotificationManager.IMPORTANCE_DEFAULT);
                        mChannel.setDescription(service.getString(com.qq.e.R.string.app_name));
                        mChannel.setSound(null,null);
                        chatManager.createNotificationChannel(mChannel);
                        builder.setChannelId(channelId);
                    }
                    builder.setTicker(service.getString(com.qq.e.R.string.app_name))
                            .setSmallIcon(R.drawable.bg_ic_small)
                            .setWhen(System.currentTimeMillis()).setContentTitle(titleText)
                            .setContentText(bodyText);
                    // Assigning defaults and flags directly replaces what the builder produced
                    // rather than adding to it. FLAG_AUTO_CANCEL removes the notification once it
                    // is tapped.
                    Notification notification = builder.setContentIntent(intend).getNotification();

                    notification.defaults = Notification.DEFAULT_SOUND;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    chatManager.notify(1001010 + i, notification);
                }
            }

        }
    }

    //根据uri得到本地文件路径再开启阅读器
    public static void openLocalBook(final Activity activity, String uri) {
        // An empty uri, an exception while resolving the file, or a file that does not exist all
        // return silently without opening anything.
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Uri fileUri = Uri.parse(uri);
        File file;
        try {
            file = FileUriUtils.getFileFromUri(fileUri);
        } catch (Exception e) {
            return;
        }
        if (file == null || !file.exists()) {
            return;
        }
        // A reader that is already open is told to exit first, before the shelf lookup is queued.
        if (BookActivity.getInstance() != null) {
            BookActivity.getInstance().exitBook();
        }

        // The database lookup, any insert and openBook run on the app thread pool, not on the
        // calling thread. A path already stored reuses its BookInfo. Otherwise a new BookInfo
        // built from the file is added to the shelf before it is opened.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BookDao dao = new BookDao();
                BookInfo bookInfo = dao.queryByPath(file.getPath());
                if (bookInfo == null) {
                    bookInfo = ShelfManager.createBookInfo(file);
                    ShelfManager.getInstance().addBook(bookInfo);
                    ShelfManager.getInstance().openBook(activity, bookInfo);
                } else
                    ShelfManager.getInstance().openBook(activity, bookInfo);
            }
        };
        ApplicationData.instance.getThreadPool().execute(runnable);
    }

    /**
     * Turns a file: or content: URI into a File. Any other scheme is logged at debug level and
     * returns null.
     */
    private static File getFileFromUri(Activity context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            String pathFile = null;
            try {
                pathFile = URLDecoder.decode(uri.toString().replace("file://", ""), "utf-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (!TextUtils.isEmpty(pathFile)) {
                return new File(pathFile);
            }
        } else if ("content".equals(uri.getScheme())) {
            // For content: URIs the path is read from the MediaStore DATA column of the first row.
            // The cursor is closed before the path is URL-decoded and wrapped in a File.
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            String pathFile = null;
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                pathFile = cursor.getString(columnIndex);
            }
            cursor.close();
            try {
                pathFile = URLDecoder.decode(pathFile, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return new File(pathFile);
        } else {
            Logger.debug("Uri Scheme:" + uri.getScheme());
        }
        return null;
    }

    /**
     * Parses the push message's custom field as a JSON list of book updates. It keeps those for
     * books in the local database whose pushed chapter total is higher than the stored chapter
     * number, then posts one notification with the count and the most recently updated book.
     * Malformed JSON is reported to analytics with the raw text and dropped. An empty parse
     * result, or no book with newer chapters, posts nothing.
     */
    public static void showUmengUpdateNotification(Context service, UMessage message) {
        BookDao bookdao = new BookDao();
        List<BookInfo> localBooks = bookdao.getBooks();
        String customInfo = message.custom;
        List<PushBookUpdateInfo> result = new ArrayList<>();
        List<PushBookUpdateInfo> tempResult = null;
        Gson gson = new Gson();
        try {
            tempResult = gson.fromJson(customInfo, new TypeToken<List<PushBookUpdateInfo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            MobclickAgent.reportError(ApplicationData.instance, "ToolsLogic.showUmengPushCustomHandler()\n" + customInfo);
            return;
        }
        if (CommonUtils.isEmpty(tempResult)) {
            return;
        }
        // Each update is matched against every local book by id. It is kept only when its chapter
        // total is strictly greater: a pushed total of 120 against a local chapter number of 118
        // is kept, while 118 against 118 is dropped. If one id matched two local entries, the
        // update would be added twice and the count in the title would rise by two.
        for (int i = 0; i < tempResult.size(); i++) {
            String sBookId = tempResult.get(i).getBookId();
            int count = tempResult.get(i).getChapterTotalSize();
            for (int j = 0; j < localBooks.size(); j++) {
                if (sBookId.equals(localBooks.get(j).getBookId()))
                    if (count > localBooks.get(j).getChapterInfo().getChapterNum())
                        result.add(tempResult.get(i));
            }
        }
        if (result.size() <= 0) {
            return;
        }

        PushBookUpdateInfo pubi = null;
        BookInfo savedInfo = null;
        String updateTime1 = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(updateTime1);
        // Picks the update whose local book has the latest time stamp, parsed as yyyy-MM-dd
        // HH:mm:ss. The first entry seeds the choice, and a later entry replaces it only when
        // strictly newer, so ties keep the earlier one. A stamp that fails to parse is logged, and
        // that entry does not take part in the comparison.
        for (int i = 0; i < result.size(); i++) {
            PushBookUpdateInfo info = result.get(i);
            BookInfo timeInfo = bookdao.getBook(info.getBookId());
            String updateTime2 = timeInfo.getTimeStamp();
            if (savedInfo == null || pubi == null) {
                pubi = info;
                savedInfo = timeInfo;
                continue;
            }
            try {
                Date first = sdf.parse(updateTime2);
                Date second = sdf.parse(savedInfo.getTimeStamp());
                if (first.getTime() > second.getTime()) {
                    pubi = info;
                    savedInfo = timeInfo;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A tap opens LoadingActivity. Request code 0 with FLAG_UPDATE_CURRENT reuses a single
        // PendingIntent across calls.
        Intent intent = new Intent(service, LoadingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intend = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(service);
        // Android 8.0 及以上需要通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel id differs from the one showPushNotifications uses, and it is also
            // silent.
            String channelId = "notifi_channel_id_1003";
            String channelName = service.getString(com.qq.e.R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(service.getString(com.qq.e.R.string.app_name));
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId(channelId);
        }
        builder.setSmallIcon(R.drawable.bg_ic_small)
                .setTicker(service.getString(com.qq.e.R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intend);
        // The title starts with the number of matched updates; three matches give
        // "3本书有更新啦，快去看看吧~". The text is the chosen book's name wrapped in << >>, followed by its
        // chapter name.
        if (pubi != null) {
            String contentTitle = result.size() + "本书有更新啦，快去看看吧~";
            String contentText = "<<" + pubi.getBookName() + ">> " + pubi.getChapterName();
            Notification notification = builder.setContentTitle(contentTitle)
                    .setContentText(contentText).getNotification();
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Id 1001010 is the same id showPushNotifications gives its first entry, so each of
            // these notifications replaces the other.
            notificationManager.notify(1001010, notification);
        }
    }

    /**
     * Reports the choice to cbi before cancelling: true for the 切换 button and false for 取消. The
     * login flows rely on this when they cast the result to Boolean.
     */
    public static void showMessageDialog(Activity context, String msg, final CallBackInterface cbi) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(R.string.connect_message);
        dialog.setMessage((CharSequence) msg);
        dialog.setPositiveButton("切换", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbi.callBack(true);
                dialog.cancel();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cbi.callBack(false);
                dialog.cancel();
            }
        });
    }

    /**
     * Shows a custom confirm layout with caller-supplied text and button labels. OK reports true
     * and cancel reports false to cbi, then the dialog is cancelled.
     */
    public static void showConfirmDialog(Activity context, String content, String cancelBtn, String certainBtn, final CallBackInterface cbi) {
        View confirmView = View.inflate(context, R.layout.dialog_exit_layout, null);
        Button okBtn = (Button) confirmView.findViewById(R.id.button_confirm);
        Button cancelBtn_ = (Button) confirmView.findViewById(R.id.button_cancel);
        TextView tv = (TextView) confirmView.findViewById(R.id.content);
        final CreateFolderDialog dialog = new CreateFolderDialog(context, confirmView, true, true, false);
        // The dialog is shown before its texts are filled in. This works because the views belong
        // to the layout that was just handed to the dialog.
        dialog.show();
        tv.setText(content);
        okBtn.setText(certainBtn);
        cancelBtn_.setText(cancelBtn);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbi.callBack(true);
                dialog.cancel();
            }
        });
        cancelBtn_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbi.callBack(false);
                dialog.cancel();
            }
        });
    }

    /**
     * 客服电话窗口
     */
    public static void showCustomerServiceDialog(final Activity mActivity) {
        View confirmView = View.inflate(mActivity, R.layout.dialog_codecancle_layout, null);
        final CreateFolderDialog dialog = new CreateFolderDialog(mActivity, confirmView, true, true, false);
        dialog.show();
        //取消按钮
        confirmView.findViewById(R.id.dialog_codecancel_back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        //电话号码
        final TextView phoneTxt = (TextView) confirmView.findViewById(R.id.tv_phone);
        // The number dialed is the view's text with the "客服电话 " label removed, so "客服电话 12345"
        // dials tel:12345. ACTION_DIAL only pre-fills the dialer and does not place the call.
        phoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:" + phoneTxt.getText().toString().replace("客服电话 ", ""));
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                mActivity.startActivity(intent);
                dialog.cancel();
            }
        });
    }

    // 成长值礼包
    public static void showGrowthRewardDialog(final Activity activity, RankGrowthResultInfo growthInfo, List<BookInfo> list, String memo) {
        Integer tadou = growthInfo.getTadou();
        if (tadou == null) tadou = 0;
        Integer score = growthInfo.getPoint();
        if (score == null) score = 0;
        Integer lv = growthInfo.getGrowthLevel();
        if (lv == null) lv = 0;
        showGrowthGiftDialog(activity, list, memo, tadou, score, lv);
    }

    /**
     * @param activity    上下文
     * @param books       赠送的书籍
     * @param memo        书籍来源
     * @param tadou       奖励的塔券数
     * @param integral    奖励的积分数
     * @param growthLevel 礼包等级
     */
    public static void showGrowthGiftDialog(final Activity activity, final List<BookInfo> books, final String memo, int tadou, int integral, int growthLevel) {
        // A books-only gift goes to the smaller book dialog instead. That means tadou 0, integral
        // 0 and at least one book, for example two books with no other reward.
        final boolean isBook = !CommonUtils.isEmpty(books);
        if (tadou == 0 && integral == 0 && isBook) {
            showGrowthBookDialog(activity, books, "恭喜您获得Lv." + growthLevel + "级礼包", memo, "神秘书包");
            return;
        }
        final TransparentBaseDialog dialog = new TransparentBaseDialog(activity, R.style.TANUNCStyle);
        View contentView = View.inflate(activity, R.layout.rank_fragment_growth_itemclick_dialog, null);
        TextView title = (TextView) contentView.findViewById(R.id.rank_growth_gift_title);
        title.setText("恭喜您获得Lv." + growthLevel + "级礼包");
        LinearLayout tadouLayout = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_tadou);
        ImageView tadouIcon = (ImageView) contentView.findViewById(R.id.rank_growth_gift_tadou_iv);
        tadouIcon.setImageResource(R.drawable.checkin_checkfull_gift);
        View gap = contentView.findViewById(R.id.rank_growth_gift_area);
        LinearLayout integralLayout = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_integral);
        LinearLayout bookLayout = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_book_ll);
        View divider = contentView.findViewById(R.id.rank_growth_gift_divider);
        TextView tadouTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_tadouNum);
        TextView integralTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_integralNum);
        final TextView bookTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_book);
        Button gotoBookShelf = (Button) contentView.findViewById(R.id.rank_growth_gift_goBookShelf);
        // Every section starts hidden and is switched on below. The gap shows only when both the
        // tadou and integral rows are visible, and the divider only when books are present.
        tadouLayout.setVisibility(View.GONE);
        integralLayout.setVisibility(View.GONE);
        gap.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        bookLayout.setVisibility(View.GONE);
        if (tadou != 0) {
            tadouLayout.setVisibility(View.VISIBLE);
            // A non-zero tadou posts the person-center refresh event while the dialog is being
            // built, before the user taps anything.
            EventBus.getDefault().post("event_update_refresh_pensoncenter");
        }
        if (integral != 0) {
            if (tadou != 0)
                gap.setVisibility(View.VISIBLE);
            integralLayout.setVisibility(View.VISIBLE);
        }
        if (isBook) {
            divider.setVisibility(View.VISIBLE);
            bookLayout.setVisibility(View.VISIBLE);
            // Books are added to the shelf under memo here, at build time, so closing the dialog
            // without pressing the shelf button still keeps them.
            ShelfManager.getInstance().addBooks(books, memo);
        }
        // Both texts are always set; a row whose count is 0 stays GONE, so its text is never seen.
        tadouTxt.setText(tadou + "塔券");
        integralTxt.setText(integral + "积分");
        bookTxt.setText("神秘书包");

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        gotoBookShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("grade_lv_get_bookshelf");
                dialog.dismiss();
                // Finishes the host unless it is the main activity, then posts EventMessage(65537,
                // 0) for whichever subscribers handle it.
                if (!(activity instanceof TDMainActivity))
                    activity.finish();
                EventBus.getDefault().post(new EventMessage(65537, 0));
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCustomView(contentView);
        dialog.show();

        // Size is set after show, on the window the shown dialog uses. Width is 270dp. Height is
        // 324dp when books come with tadou or points and 180dp without books. The books-only case
        // never reaches here because of the early return above.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = CommonUtils.dpToPx(270f);
        if (isBook && (tadou != 0 || integral != 0)) {
            lp.height = CommonUtils.dpToPx(324f);
        } else if (!isBook) {
            lp.height = CommonUtils.dpToPx(180f);
        }
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * @param activity 上下文
     * @param books    赠送的书籍
     * @param page     标题文案
     * @param memo     书籍来源
     * @param title    书包文案
     */
    public static void showGrowthBookDialog(final Activity activity, final List<BookInfo> books, String page, String memo, String title) {
        final TransparentBaseDialog dialog = new TransparentBaseDialog(activity, R.style.TANUNCStyle);
        View contentView = View.inflate(activity, R.layout.rank_fragment_growth_itemclick_book_dialog, null);
        TextView page1 = (TextView) contentView.findViewById(R.id.rank_growth_book_dialog_title);
        TextView page2 = (TextView) contentView.findViewById(R.id.rank_growth_book_dialog_book);
        Button gotoBookShelf = (Button) contentView.findViewById(R.id.rank_growth_book_dialog_goBookShelf);
        ImageView bookIcon_iv = (ImageView) contentView.findViewById(R.id.rank_growth_gift_book_logo);
        bookIcon_iv.setImageResource(R.drawable.rank_growth_dialog_book); //图标
        page2.setText(title); //神秘书包
        page1.setText(page);  //上端文案

        // Books go onto the shelf under memo when the dialog is built, whatever button is pressed
        // later.
        ShelfManager.getInstance().addBooks(books, memo);
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        gotoBookShelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("grade_lv_get_bookshelf");
                dialog.dismiss();
                if (!(activity instanceof TDMainActivity))
                    activity.finish();
                EventBus.getDefault().post(new EventMessage(65537, 0));
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCustomView(contentView);
        dialog.show();
        // The window is fixed at 270 by 243 dp and set after show, like the other reward dialogs.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = CommonUtils.dpToPx(270f);
        lp.height = CommonUtils.dpToPx(243f);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * 成长值礼包领取失败的对话框
     *
     * @param activity 上下文对象
     */
    public static void showGetFailedDialog(final Activity activity) {
        View dialogView;
        dialogView = View.inflate(activity, R.layout.rank_fragment_growth_gift_getfailed, null);
        // The close text dismisses the dialog. The listener is attached before show, so it works
        // from the first frame.
        final CreateFolderDialog dialog = new CreateFolderDialog(activity, dialogView, true, true, false);
        TextView back = (TextView) dialogView.findViewById(R.id.rank_fragment_growth_gift_getfailed_close);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Unlike the growth dialogs, a null field here means not granted, while 0 still shows its row.
     * For example, tadou 0 shows "0塔豆".
     */
    public static void showExchangeGiftDialog(final Activity activity, ExchangeGiftResult info) {
        Integer tadou = info.getTadou();
        Integer taquan = info.getTaquan();
        Integer day = info.getMemberDays();
        Integer score = info.getScore();
        List<BookInfo> books = info.getBooks();
        String source = info.getName();
        // The book dialog titled 礼包兑换成功 is used only when all four counts are null and books is
        // non-null, even if the list is empty. The gift name is passed on as the book source.
        if (tadou == null && score == null && taquan == null && day == null && books != null) {//单独的书的dialog
            showGrowthBookDialog(activity, books, "礼包兑换成功", source, "神秘书包");
            return;
        }
        final TransparentBaseDialog dialog = new TransparentBaseDialog(activity, R.style.TANUNCStyle);
        View contentView = View.inflate(activity, R.layout.credits_dialog, null);
        LinearLayout l = (LinearLayout) contentView.findViewById(R.id.rank_growth_layout);
        TextView title = (TextView) contentView.findViewById(R.id.rank_growth_gift_title);
        title.setText("礼包兑换成功");
        LinearLayout tadouLayout = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_tadou);
        LinearLayout taquanLayout = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_taquan);
        View lineView = contentView.findViewById(R.id.rank_growth_gift_divider);
        LinearLayout integralLayout = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_integral);
        LinearLayout bookLayout = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_book_ll);
        TextView tadouTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_tadouNum);
        TextView taquanTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_taquanNum);
        TextView integralTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_integralNum);
        final TextView bookTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_book);
        Button gotoBookShelf = (Button) contentView.findViewById(R.id.rank_growth_gift_goBookShelf);
        LinearLayout mLlMember = (LinearLayout) contentView.findViewById(R.id.rank_growth_member);
        TextView mTvMemberNum = (TextView) contentView.findViewById(R.id.rank_growth_memberNum);

        tadouLayout.setVisibility(View.GONE);
        taquanLayout.setVisibility(View.GONE);
        integralLayout.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
        bookLayout.setVisibility(View.GONE);
        mLlMember.setVisibility(View.GONE);
        // num counts the visible reward rows among tadou, taquan, member days and score; books are
        // not counted. Two rows narrow the container to 200dp, three narrow it to 250dp, and any
        // other count keeps the layout's own width.
        int num = 0;

        // 所要显示控件的个数
        if (tadou != null) {
            tadouLayout.setVisibility(View.VISIBLE);
            num++;
        }
        if (taquan != null) {
            taquanLayout.setVisibility(View.VISIBLE);
            num++;
        }
        if (day != null) {
            mLlMember.setVisibility(View.VISIBLE);
            num++;
        }
        // Either currency reward posts the person-center refresh event at build time.
        if (tadou != null || taquan != null) {
            EventBus.getDefault().post("event_update_refresh_pensoncenter");
        }
        if (score != null) {
            integralLayout.setVisibility(View.VISIBLE);
            num++;
        }
        if (books != null) {
            lineView.setVisibility(View.VISIBLE);
            bookLayout.setVisibility(View.VISIBLE);
            // A non-null book list is added to the shelf under the gift name as soon as the dialog
            // is built.
            ShelfManager.getInstance().addBooks(books, source);
        }

        // Texts are set for every row, hidden ones included. A null count would read "null塔豆", but
        // a null count's row stays GONE.
        tadouTxt.setText(tadou + "塔豆");
        taquanTxt.setText(taquan + "塔券");
        integralTxt.setText(score + "积分");
        mTvMemberNum.setText(day + "天会员");
        bookTxt.setText("神秘书包");
        if (num == 2) {// 当只有两个控件的时候，宽度修改
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(CommonUtils.dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.CENTER_HORIZONTAL;
            lp1.topMargin = CommonUtils.dpToPx(24);
            l.setLayoutParams(lp1);
        } else if (num == 3) {// 当有三个控件的时候，宽度修改
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(CommonUtils.dpToPx(250), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp1.gravity = Gravity.CENTER_HORIZONTAL;
            lp1.topMargin = CommonUtils.dpToPx(24);
            l.setLayoutParams(lp1);
        }
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        gotoBookShelf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.onEvent("grade_lv_get_bookshelf");
                // Here only CreditsActivity is finished, and that happens before the dismiss; any
                // other host stays open.
                if (activity instanceof CreditsActivity)
                    activity.finish();
                dialog.dismiss();
                EventBus.getDefault().post(new EventMessage(65537, 0));
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCustomView(contentView);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = CommonUtils.dpToPx(270f);
        // Height is 324dp when books come with tadou, score or taquan, and 180dp with no books.
        // Member days are not part of the first test, so books with only member days keep the
        // layout's default height.
        if (books != null && (tadou != null || score != null || taquan != null)) {
            lp.height = CommonUtils.dpToPx(324f);
        } else if (books == null) {
            lp.height = CommonUtils.dpToPx(180f);
        }
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Posts an EventBus string and records the dialog view before building it. Every way out of
     * the dialog finishes the host activity.
     */
    public static void showGiveUpTaskDialog(final Activity activity, final boolean shouldExitAll) {
        EventBus.getDefault().post("event_upanddown_cancleauto");
        EventTracker.onEvent("task_give_up_dialog");
        // bool stays true unless the task button is pressed. That lets dismiss record the closed
        // event only when the user did not go on to the task page.
        final AtomicBoolean bool = new AtomicBoolean(true);
        final TransparentBaseDialog dialog = new TransparentBaseDialog(activity, R.style.TANUNCStyle) {
            @Override
            public void dismiss() {
                if (bool.get())
                    EventTracker.onEvent("task_give_up_dialog_closed");
                activity.finish();
                if (shouldExitAll && BookActivity.getInstance() != null)
                    BookActivity.getInstance().finish();
                super.dismiss();
            }
        };
        View contentView = View.inflate(activity, R.layout.dialog_close_order, null);
        ImageView cancle = (ImageView) contentView.findViewById(R.id.novice_gift_cancel);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        contentView.findViewById(R.id.btn_goto_task).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is cleared before dismiss so this path skips the closed event.
                // TaskActivity is started after dismiss has already finished the host.
                bool.set(false);
                dialog.dismiss();
                EventTracker.onEvent("task_give_up_dialog_help");
                activity.startActivity(new Intent(activity, TaskActivity.class));
            }
        });
        dialog.setCustomView(contentView);
        dialog.show();
    }

    /**
     * Shown before its texts are set, like showConfirmDialog. Confirm dismisses and then opens
     * LoginActivity; cancel only dismisses.
     */
    public static void showLoginPromptDialog(final Activity activity, String content, String cancel, String certain) {
        View confirmView = View.inflate(activity, R.layout.dialog_exit_layout, null);
        Button okBtn = (Button) confirmView.findViewById(R.id.button_confirm);
        Button cancelBtn = (Button) confirmView.findViewById(R.id.button_cancel);
        TextView tv = (TextView) confirmView.findViewById(R.id.content);
        final CreateFolderDialog dialog = new CreateFolderDialog(activity, confirmView, true, true, false);
        dialog.show();
        tv.setText(content);
        okBtn.setText(certain);
        cancelBtn.setText(cancel);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reuses the claim-reward dialog with task id "3" and title 任意充值. TaskRewardClickListener
     * records no analytics event for id 3.
     */
    public static void showRechargeDialog(final Activity activity) {
        DialogHelper.showOverRechargeDialog(activity, "3", "任意充值");
    }

    /**
     * Only records the analytics event; no dialog is shown.
     */
    public static void trackReading30MDialog(Activity mActivity) {
        EventTracker.onEvent("reader_Reading30M_dialog");
    }

    // 奖励礼包对话框
    public static void showCouponRewardDialog(Activity activity, int couponNum, int jiFenNum, int growNum, List<BookInfo> pData, String pSrc) {
        // isBook is false for a null or empty list.
        boolean isBook = !(pData == null || pData.size() == 0);
        final TransparentBaseDialog dialog = new TransparentBaseDialog(activity, R.style.TANUNCStyle);
        View contentView = View.inflate(activity, R.layout.checkin_checkfull_gift_coupons_dialog, null);
        TextView title = (TextView) contentView.findViewById(R.id.rank_growth_gift_title);
        title.setText("恭喜您获得奖励礼包");
        // The three reward rows are found by position in ll_topgift: child 0 is coupons, 1 is
        // points and 2 is growth. In each row, child 1 is the count text. Reordering those layout
        // children would break these casts and indexes.
        LinearLayout ll_gift = (LinearLayout) contentView.findViewById(R.id.ll_topgift);
        if (couponNum == 0) {
            ll_gift.getChildAt(0).setVisibility(View.GONE);
        } else {
            LinearLayout ll = (LinearLayout) ll_gift.getChildAt(0);
            ll.setVisibility(View.VISIBLE);
            TextView num = (TextView) ll.getChildAt(1);
            num.setText(couponNum + "塔券");
            EventBus.getDefault().post("event_update_refresh_pensoncenter");
        }
        if (jiFenNum == 0) { //积分
            ll_gift.getChildAt(1).setVisibility(View.GONE);
        } else {
            LinearLayout ll = (LinearLayout) ll_gift.getChildAt(1);
            ll.setVisibility(View.VISIBLE);
            TextView num = (TextView) ll.getChildAt(1);
            num.setText(jiFenNum + "积分");
        }
        if (growNum == 0) {//校验成长值
            ll_gift.getChildAt(2).setVisibility(View.GONE);
        } else {
            LinearLayout ll = (LinearLayout) ll_gift.getChildAt(2);
            ll.setVisibility(View.VISIBLE);
            TextView num = (TextView) ll.getChildAt(1);
            num.setText(growNum + "成长值");
        }
        LinearLayout llBookArea = (LinearLayout) contentView.findViewById(R.id.rank_growth_gift_book_ll);
        View divider = contentView.findViewById(R.id.rank_growth_gift_divider);
        final TextView bookTxt = (TextView) contentView.findViewById(R.id.rank_growth_gift_book);
        divider.setVisibility(View.GONE);
        llBookArea.setVisibility(View.GONE);
        // The refresh event is posted here whatever the rewards are, in addition to the post in
        // the coupon branch above.
        EventBus.getDefault().post("event_update_refresh_pensoncenter");
        if (isBook) {
            // The divider shows only when books come with at least one other reward. Books are
            // added to the shelf under pSrc at build time.
            if (couponNum == 0 && jiFenNum == 0 && growNum == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            llBookArea.setVisibility(View.VISIBLE);
            ShelfManager.getInstance().addBooks(pData, pSrc);
        }
        bookTxt.setText("神秘书包");
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCustomView(contentView);
        dialog.show();
        // Height is 290dp for books plus another reward and 180dp without books. Books alone keep
        // the layout's default height.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = CommonUtils.dpToPx(270f);
        if (isBook && (couponNum != 0 || jiFenNum != 0 || growNum != 0)) {
            lp.height = CommonUtils.dpToPx(290f);
        } else if (!isBook) {
            lp.height = CommonUtils.dpToPx(180f);
        }
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Builds the claim dialog for task id, titled value. The claim button hands its views and the
     * dialog to TaskRewardClickListener, and TaskRewardCallBack switches them between idle,
     * loading and failure states.
     */
    private static void showOverRechargeDialog(final Activity activity, final String id, final String value) {
        final View contentView = View.inflate(activity, R.layout.dialog_over_first_rechange, null);
        // Inside the reader, the book settings' status-bar flag is passed to StatusBarDialog; in
        // any other host it is false.
        boolean isNight = false;
        if (activity != null && activity instanceof BookActivity)
            isNight = ((BookActivity) activity).getBookSettings().isStatebar();
        final StatusBarDialog dialog = new StatusBarDialog(activity, R.style.TANUNCStyle, isNight);
        dialog.setCustomView(contentView);

        TextView title = (TextView) contentView.findViewById(R.id.over_task_title);
        title.setText(value);
        final TextView over = (TextView) contentView.findViewById(R.id.tv_content);
        final TextView message = (TextView) contentView.findViewById(R.id.tv_message);
        final ProgressBar pb = (ProgressBar) contentView.findViewById(R.id.progress);
        final Button btn = (Button) contentView.findViewById(R.id.bt_get);

        // get is the claim area and fail is the failure text. TaskRewardCallBack hides get and
        // shows fail for every outcome except a successful claim, code 203 and a network failure.
        final View get = contentView.findViewById(R.id.rl_get);
        final View fail = contentView.findViewById(R.id.tv_getfaile);

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn.setOnClickListener(new TaskRewardClickListener(id, over, pb, get, fail, message, dialog, activity, value));

        dialog.show();
    }

    public static void showTaskRewardDialog(Activity activity, int tadou, int jiField, int growth, String description) {
        // Nothing is shown when the three amounts add up to zero, for example 0, 0, 0. Rows appear
        // only for amounts above zero, and the tadou amount is labelled 塔券 here.
        if (tadou + jiField + growth == 0)
            return;
        final View contentView = View.inflate(activity, R.layout.dialog_get_reward, null);
        boolean isNight = false;
        // Same host check as showOverRechargeDialog: only the reader passes its status-bar
        // setting.
        if (activity != null && activity instanceof BookActivity)
            isNight = ((BookActivity) activity).getBookSettings().isStatebar();
        final StatusBarFlagDialog dialog = new StatusBarFlagDialog(activity, R.style.TANUNCStyle, isNight);
        View llTadou = contentView.findViewById(R.id.task_growth_gift_tadou);
        View llJifen = contentView.findViewById(R.id.task_growth_gift_integral);
        View llGrowup = contentView.findViewById(R.id.ll_task_growup);
        TextView title = (TextView) contentView.findViewById(R.id.rank_growth_gift_title);
        TextView numTadou = (TextView) contentView.findViewById(R.id.task_growth_gift_tadouNum);
        TextView numJifen = (TextView) contentView.findViewById(R.id.task_growth_gift_integralNum);
        TextView numGrowup = (TextView) contentView.findViewById(R.id.tv_task_growup);

        title.setText(description);
        if (tadou > 0) {
            llTadou.setVisibility(View.VISIBLE);
            numTadou.setText(tadou + "塔券");
        }
        if (jiField > 0) {
            llJifen.setVisibility(View.VISIBLE);
            numJifen.setText(jiField + "积分");
        }
        if (growth > 0) {
            llGrowup.setVisibility(View.VISIBLE);
            numGrowup.setText(growth + "成长值");
        }

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCustomView(contentView);
        dialog.show();
    }

    /**
     * 充值确认框
     *
     * @param context 上下文页面
     * @param msg     文案，以"tadu"分隔标题与内容
     * @param btn1    取消按钮文案
     * @param btn2    充值按钮文案
     */
    public static void showBuyDialog(final Activity context, String msg, String btn1, String btn2, String pType) {
        View confirmView = View.inflate(context, R.layout.dialog_bottom_layout, null);
        // msg is split on the literal "tadu". With two or more parts, part 0 becomes the red title
        // and part 1 the body; any text after a second separator is dropped. For example,
        // "余额不足tadu请充值" gives the title 余额不足 and the body 请充值. Without the separator, the whole
        // message is the title and the body view keeps its layout default.
        String[] split = msg.split("tadu");
        Button okBtn = (Button) confirmView.findViewById(R.id.dialog_bottom_certain_btn);
        Button cancelBtn = (Button) confirmView.findViewById(R.id.dialog_bottom_cancel_btn);
        TextView tv = (TextView) confirmView.findViewById(R.id.dialog_exit_layout_tv);
        tv.setTextColor(Color.parseColor("#ff6a66"));
        TextView tv1 = (TextView) confirmView.findViewById(R.id.dialog_exit_layout_cotent_txt);
        final CreateFolderDialog dialog = new CreateFolderDialog(context, confirmView, true, true, false);
        dialog.show();
        // The event is recorded as soon as the dialog is shown, before any button is pressed.
        EventTracker.onEvent("Signin-buqian_ChargeDialog");
        if (split.length >= 2) {
            tv.setText(split[0]);
            tv1.setVisibility(View.VISIBLE);
            // Two full-width spaces indent the body's first line.
            tv1.setText("　　" + split[1]);
        } else {
            tv.setText(msg);
        }
        okBtn.setText(btn2);
        cancelBtn.setText(btn1);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent("Signin-buqian_ChargeDialog_Charge");
                context.startActivity(new Intent(context, RechargeMainActivity.class));
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Each login option starts the matching loginWith flow in bind mode and dismisses at once. Its
     * result arrives later through the flow's callback, after this dialog is gone.
     */
    public static void showThirdPartyLoginDialog(final TaskActivity activity) {
        View view = View.inflate(activity, R.layout.dialog_third_login, null);
        final TransparentBaseDialog dialog = new TransparentBaseDialog(activity, R.style.TANUNCStyle);

        view.findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithWechat(activity, "bind");
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithQQ(activity, "bind");
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_xl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithWeibo(activity, "bind");
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCustomView(view);
        dialog.show();
    }

    /**
     * The callback ignores a null result. Status 171 asks through showMessageDialog and continues
     * with startThirdPartyLogin only on true. Status 100 completes the login. Any other status
     * shows a failure toast.
     */
    public static void loginWithQQ(final Activity activity, final String type) {
        // qqLogin on the download manager reports back through this callback with a
        // RegisterLoginInfo or null. type travels with it and decides the success toast.
        ApplicationData.instance.getDownloadManager().qqLogin(activity, new CallBackInterface() {
            @Override
            public Object callBack(Object obj) {
                RegisterLoginInfo result = (RegisterLoginInfo) obj;
                if (result == null) {
                    return null;
                }
                switch (result.getResponseInfo().getStatus()) {
                    case 171:
                        showMessageDialog(activity, result.getResponseInfo().getMessage(), new CallBackInterface() {
                            @Override
                            public Object callBack(Object obj) {
                                // showMessageDialog always passes a Boolean, so this cast holds
                                // for this caller. Continuing registers the account under the
                                // "tecent_qq" key.
                                if ((Boolean) obj) {
                                    startThirdPartyLogin("tecent_qq", activity, type);
                                    EventTracker.onEvent("login_QQ_continue");
                                } else {
                                    EventTracker.onEvent("login_QQ_cancel");
                                }
                                return null;
                            }
                        });
                        break;
                    case 100:
                        onLoginSuccess(activity, type);
                        break;
                    default:
                        CommonUtils.showToast("登录失败，请重试", true);
                        break;
                }
                return null;
            }
        }, type);
    }

    /**
     * Same status handling as loginWithQQ: null is ignored, 171 asks before continuing with the
     * "sina_weibo" key, 100 completes the login, and any other status shows the retry toast. Only
     * the provider key and the event names differ.
     */
    public static void loginWithWeibo(final Activity activity, final String type) {
        ApplicationData.instance.getDownloadManager().weiboLogin(activity, new CallBackInterface() {
            @Override
            public Object callBack(Object obj) {
                RegisterLoginInfo result = (RegisterLoginInfo) obj;
                if (result == null) {
                    return null;
                }
                switch (result.getResponseInfo().getStatus()) {
                    case 171:
                        showMessageDialog(activity, result.getResponseInfo().getMessage(), new CallBackInterface() {
                            @Override
                            public Object callBack(Object obj) {
                                if ((Boolean) obj) {
                                    startThirdPartyLogin("sina_weibo", activity, type);
                                    EventTracker.onEvent("login_microblog_continue");
                                } else {
                                    EventTracker.onEvent("login_microblog_cancel");
                                }
                                return null;
                            }
                        });
                        break;
                    case 100:
                        onLoginSuccess(activity, type);
                        break;
                    default:
                        CommonUtils.showToast("登录失败，请重试", true);
                        break;
                }
                return null;
            }
        }, type);
    }

    /**
     * Same status handling as loginWithQQ, continuing with the "tecent_wx" key. The inner confirm
     * callback is a lambda but behaves like the anonymous classes in the other two methods.
     */
    public static void loginWithWechat(final Activity activity, final String type) {
        ApplicationData.instance.getDownloadManager().wechatLogin(activity, new CallBackInterface() {
            @Override
            public Object callBack(Object obj) {
                RegisterLoginInfo result = (RegisterLoginInfo) obj;
                if (result == null) {
                    return null;
                }
                switch (result.getResponseInfo().getStatus()) {
                    case 171:
                        showMessageDialog(activity, result.getResponseInfo().getMessage(), o -> {
                            if ((Boolean) o) {
                                startThirdPartyLogin("tecent_wx", activity, type);
                                EventTracker.onEvent("login_wechat_continue");
                            } else {
                                EventTracker.onEvent("login_wechat_cancel");
                            }
                            return null;
                        });
                        break;
                    case 100:
                        onLoginSuccess(activity, type);
                        break;
                    default:
                        CommonUtils.showToast("登录失败，请重试", true);
                        break;
                }
                return null;
            }
        }, type);
    }

     /**
     * 创建三方绑定
     *
     * @param activityName    三方类型
     * @param activity        当前页面
     * @param bindActionStyle 是从绑定过来的还是从登录过来的
     */
    private static void startThirdPartyLogin(String activityName, final Activity activity, final String bindActionStyle) {
        // Reads openId, accessToken, nickname and avatarUrl from ApiUrls' static fields at call
        // time, so they must already hold the current provider's values. The reply goes to
        // handleLoginResult along with the bind or login style.
        new BuyBookHelper().thirdPartyLogin(activity, activityName, ApiUrls.openId, ApiUrls.accessToken, ApiUrls.nickname, ApiUrls.avatarUrl, false, response -> handleLoginResult(activity, bindActionStyle, response), bindActionStyle);
    }

    /**
     * Handles the second-stage reply. Only status 100 completes the login; here 171 is not asked
     * about again and gets the retry toast like any other status.
     */
    private static Object handleLoginResult(Activity activity, String type, Object obj) {
        RegisterLoginInfo result = (RegisterLoginInfo) obj;
        if (result == null) {
            return null;
        }
        switch (result.getResponseInfo().getStatus()) {
            case 100:
                onLoginSuccess(activity, type);
                break;
            default:
                CommonUtils.showToast("登录失败，请重试", true);
                break;
        }
        return null;
    }

    /**
     * Shared success path for both stages. Order of steps: the toast, then the EventBus posts,
     * then the preference copy and activity refresh, then setLogin(true), and last, finishing a
     * login screen.
     */
    private static void onLoginSuccess(Activity activity, String type) {//第三方登录的时候
        if ("bind".equals(type))
            CommonUtils.showToast("绑定成功", true);
        else
            CommonUtils.showToast("登录成功", true);
        EventBus.getDefault().post("event_close_bound_tip_activity");
        // Task-related hosts also get the task-data refresh event, so the task list updates after
        // binding.
        if (activity instanceof TaskActivity || activity instanceof LoginTipActivity)
            EventBus.getDefault().post("event_refresh_task_data");
        try {
            // A per-user readLike of -1 means nothing is stored yet. In that case the global
            // isReadingPreference value (default 0) is saved for the user; an existing value is
            // kept.
            int isSave = PreferenceUtils.getInt(PreferenceUtils.getUserKey("readLike"), -1);
            if (isSave == -1) {
                ReadingPreferenceManager.getInstance().saveReadLike(PreferenceUtils.getInt("isReadingPreference", 0));
            }
            ActivityStack.getInstance().refreshAll();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        ApplicationData.instance.getDataManager().setLogin(true);
        // Only login screens finish themselves; hosts such as TaskActivity stay open.
        if (activity instanceof LoginActivity || activity instanceof LoginTipActivity)
            activity.finish();
    }

    /**
     * 友盟推送监听回调
     */
    private static void onAliasResult(boolean isSuccess, String message) {
    }

    /**
     * The alias is saved only when the push SDK reports success. After a failed add, the stored
     * alias still differs, so the next updatePushAlias call tries again.
     */
    private static void saveAliasName(String alias, boolean isSuccess, String message) {
        if (isSuccess) {
            PreferenceUtils.putString("lastaliasname", alias);
        }
    }

    /**
     * Does nothing unless there is both an alias and a push registration id.
     */
    public static void updatePushAlias(String alias) {
        PushAgent mPushAgent = PushAgent.getInstance(ApplicationData.instance);
        String deviceToken = mPushAgent.getRegistrationId();
        if (!TextUtils.isEmpty(alias) && !TextUtils.isEmpty(deviceToken)) {
            // The "null" text is the default for no alias saved yet. An alias equal to the stored
            // one is skipped, and an empty stored value also skips the update. For example, stored
            // "u1" and new "u2" deletes u1, adds u2, then stores u2 once the add succeeds.
            String LastAlias = PreferenceUtils.getString("lastaliasname", "null");
            //若不为空且和之前设置的别名不同
            if ((!TextUtils.isEmpty(LastAlias)) && (!LastAlias.equals(alias))) {
                // With the "null" default there is no earlier alias to remove, so only the add
                // runs.
                if (!LastAlias.equals("null")) {
                    mPushAgent.deleteAlias(LastAlias, "TADU_TDACCOUNT", (b, s) -> onAliasResult(b, s));
                }
                mPushAgent.addAlias(alias, "TADU_TDACCOUNT", (b, s) -> saveAliasName(alias, b, s));
            }
        }
    }

    /**
     * Held statically so the close and give-up handlers, isNewUserDialogShowing and
     * dismissNewUserDialog reach the same instance. The cancel listener resets it to null.
     */
    private static TransparentBaseDialog newUserDialog;

    public static void showNewUserPreLoginDialog(final BaseActivity activity, int day) {
        // The reload-pending flag acts as a guard: it is set after show, so later calls return
        // early while it stays set. A null activity also shows nothing.
        if (ApplicationData.instance.isReloadPending() || activity == null) {
            return;
        }
        EventTracker.onEvent("NewUserFreeReading_popup");
        // An instance left over from an earlier call is reused, and its content view is replaced
        // below.
        if (newUserDialog == null) {
            newUserDialog = new TransparentBaseDialog(activity);
        }
        // Back presses and outside taps cannot cancel it. Only the close and give-up buttons, or
        // dismissNewUserDialog, do.
        newUserDialog.setCancelable(false);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_newuserprelogin, null);
        ImageButton close = (ImageButton) contentView.findViewById(R.id.newuserprelogin_close_ib);
        Button giveup = (Button) contentView.findViewById(R.id.newuserprelogin_giveup_btn);
        RelativeLayout qq = (RelativeLayout) contentView.findViewById(R.id.newuserprelogin_qq_rl);
        RelativeLayout wechat = (RelativeLayout) contentView.findViewById(R.id.newuserprelogin_wechat_rl);
        RelativeLayout sina = (RelativeLayout) contentView.findViewById(R.id.newuserprelogin_sina_rl);
        RelativeLayout phone = (RelativeLayout) contentView.findViewById(R.id.newuserprelogin_phone_rl);
        TextView free = (TextView) contentView.findViewById(R.id.newuserprelogin_text_tv);
        free.setText(day + "天免费");
        close.setOnClickListener(v -> onNewUserCloseClick(v));
        giveup.setOnClickListener(v -> onNewUserGiveUpClick(v));
        // The login options start bind-mode login but leave this dialog open; the phone option
        // also leaves it open.
        qq.setOnClickListener(v -> onNewUserQQClick(activity, v));
        wechat.setOnClickListener(v -> onNewUserWechatClick(activity, v));
        sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent("NewUserFreeReading_weibo");
                loginWithWeibo(activity, "bind");
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent("NewUserFreeReading_phonenum");
                Intent intent = new Intent(activity, BoundPhoneActivity.class);
                activity.startActivity(intent);
            }
        });
        // Every way the dialog is closed here goes through cancel, so the listener always clears
        // the static field and the next call builds a new dialog.
        newUserDialog.setOnCancelListener(dialog -> clearNewUserDialog(dialog));
        newUserDialog.setCustomView(contentView);
        newUserDialog.show();
        ApplicationData.instance.setReloadPending(true);
    }

    /**
     * Records its own event and cancels, which triggers clearNewUserDialog; the give-up handler
     * below does the same with a different event.
     */
    private static void onNewUserCloseClick(View v) {
        EventTracker.onEvent("NewUserFreeReading_close");
        if (DialogHelper.newUserDialog != null)
            newUserDialog.cancel();
    }

    private static void onNewUserGiveUpClick(View v) {
        EventTracker.onEvent("NewUserFreeReading_PaidtoRead");
        if (newUserDialog != null)
            newUserDialog.cancel();
    }

    private static void onNewUserQQClick(BaseActivity activity, View v) {
        EventTracker.onEvent("NewUserFreeReading_QQ");
        loginWithQQ(activity, "bind");
    }

    private static void onNewUserWechatClick(BaseActivity activity, View v) {
        EventTracker.onEvent("NewUserFreeReading_wechat");
        loginWithWechat(activity, "bind");
    }

    private static void clearNewUserDialog(DialogInterface dialog) {
        newUserDialog = null;
    }

    public static boolean isNewUserDialogShowing() {
        return newUserDialog != null && newUserDialog.isShowing();
    }

    /**
     * Uses cancel rather than dismiss, so the cancel listener clears the static field.
     */
    public static void dismissNewUserDialog() {
        if (newUserDialog != null) newUserDialog.cancel();
    }

    /**
     * 居中提示对话框
     */
    public static void showCenterDialog(BaseActivity activity, String title, String content, String ok) {
        // A null activity shows nothing. The single button cancels the dialog.
        if (activity == null) {
            return;
        }
        TransparentBaseDialog dialog = new TransparentBaseDialog(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_center_layout, null);
        TextView titleTxtView = (TextView) contentView.findViewById(R.id.dialog_center_title_tv);
        TextView contentTxtView = (TextView) contentView.findViewById(R.id.dialog_center_content_txt);
        TextView okView = (TextView) contentView.findViewById(R.id.dialog_center_ok_tv);
        titleTxtView.setText(title);
        contentTxtView.setText(content);
        okView.setText(ok);
        okView.setOnClickListener(v -> onCenterOkClick(dialog, v));
        dialog.setCustomView(contentView);
        dialog.show();
    }

    private static void onCenterOkClick(TransparentBaseDialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * Two-button notice. Confirm opens phone binding or login depending on cached login state;
     * cancel only closes.
     */
    public static void showBindPhoneDialog(Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "应监管部门要求，发表评论需要先进行实名认证，请绑定手机号码后再进行交流互动。成功绑定后还可以到每日任务中领取奖励哦！");
        confirmDialog.setPositiveButton("立即绑定", v -> onBindPhoneConfirmClick(confirmDialog, activity, v));
        confirmDialog.setNegativeButton("取消", v -> onBindPhoneCancelClick(confirmDialog, v));
    }

    private static void onBindPhoneConfirmClick(ConfirmDialog confirmDialog, Activity activity, View v) {
        confirmDialog.cancel();
        // Login state comes from the user_info_tag object cached under StoragePaths.dataDir, not
        // from the data manager. A missing cache object counts as logged out and leads to
        // LoginActivity.
        UserInfoModel userInfoModel = (UserInfoModel) CacheUtil.readObject(StoragePaths.dataDir, "user_info_tag", UserInfoModel.class);
        if (userInfoModel != null && userInfoModel.isLogin()) {
            activity.startActivity(new Intent(activity, BoundPhoneActivity.class));
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    private static void onBindPhoneCancelClick(ConfirmDialog confirmDialog, View v) {
        confirmDialog.cancel();
    }

    /**
     * Confirm cancels the dialog and opens TaskActivity; cancel only closes.
     */
    public static void showLevelUpDialog(Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "您的等级未达到4级，暂时无法发表评论，快去做任务升级吧。");
        confirmDialog.setPositiveButton("去升级", v -> onLevelUpConfirmClick(confirmDialog, activity, v));
        confirmDialog.setNegativeButton("取消", v -> onLevelUpCancelClick(confirmDialog, v));
    }

    private static void onLevelUpConfirmClick(ConfirmDialog confirmDialog, Activity activity, View v) {
        confirmDialog.cancel();
        activity.startActivity(new Intent(activity, TaskActivity.class));
    }

    private static void onLevelUpCancelClick(ConfirmDialog confirmDialog, View v) {
        confirmDialog.cancel();
    }

    /**
     * The positive button keeps the user editing and only cancels. The negative button cancels and
     * finishes the host.
     */
    public static void showExitEditDialog(Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setCancelable(true);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "离开后，未发布的内容将会丢失哦");
        confirmDialog.setPositiveButton("继续评论", v -> onLeaveContinueClick(confirmDialog, v));
        confirmDialog.setNegativeButton("确定离开", v -> onLeaveConfirmClick(confirmDialog, activity, v));
    }

    private static void onLeaveContinueClick(ConfirmDialog confirmDialog, View v) {
        confirmDialog.cancel();
    }

    private static void onLeaveConfirmClick(ConfirmDialog confirmDialog, Activity activity, View v) {
        confirmDialog.cancel();
        activity.finish();
    }

    /**
     * Single-button notice: the negative button is hidden and the positive one only cancels.
     */
    public static void showBannedDialog(Activity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setCancelable(true);
        confirmDialog.setNegativeButtonVisible(false);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "您已被禁言，如有疑问，请联系客服。");
        confirmDialog.setPositiveButton("我知道了", v -> onBannedConfirmClick(confirmDialog, v));
    }

    private static void onBannedConfirmClick(ConfirmDialog confirmDialog, View v) {
        confirmDialog.cancel();
    }

    /**
     * Go cancels and opens the member purchase path in the host's browser; cancel only closes.
     */
    public static void showMemberDownloadDialog(BaseActivity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage(R.string.book_info_member_download);
        confirmDialog.setPositiveButton("去开通", v1 -> onMemberDownloadBuyClick(confirmDialog, activity, v1));
        confirmDialog.setNegativeButton("取消", v1 -> onMemberDownloadCancelClick(confirmDialog, v1));
    }

    private static void onMemberDownloadBuyClick(ConfirmDialog confirmDialog, BaseActivity activity, View view) {
        confirmDialog.cancel();
        activity.openBrowser("/android/buyMemberPage/");
    }

    private static void onMemberDownloadCancelClick(ConfirmDialog confirmDialog, View view) {
        confirmDialog.cancel();
    }

    /**
     * Message and button text come from string resources. The button dismisses the dialog.
     */
    public static void showGetCodeMaxDialog(Activity activity) {
        final View content = View.inflate(activity, R.layout.dialog_getcode_max_layout, null);
        TextView ok = (TextView) content.findViewById(R.id.dialog_center_ok_tv);
        TextView tv = (TextView) content.findViewById(R.id.dialog_center_content_txt);
        CreateFolderDialog dialog = new CreateFolderDialog(activity, content, true, true, false);
        tv.setText(R.string.get_code_max);
        ok.setText(R.string.get_code_max_certain);
        ok.setOnClickListener(v -> dismissGetCodeMaxDialog(dialog, v));
        dialog.show();
    }

    private static void dismissGetCodeMaxDialog(CreateFolderDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Same purchase and cancel wiring as showMemberDownloadDialog, with a message about ad-free
     * reading.
     */
    public static void showMemberFreeAdDialog(BaseActivity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "会员可以享受阅读器免广告特权，快去开通吧！");
        confirmDialog.setPositiveButton("去开通", v1 -> onMemberFreeAdBuyClick(confirmDialog, activity, v1));
        confirmDialog.setNegativeButton("取消", v1 -> onMemberFreeAdCancelClick(confirmDialog, v1));
    }

    private static void onMemberFreeAdBuyClick(ConfirmDialog confirmDialog, BaseActivity activity, View view) {
        confirmDialog.cancel();
        activity.openBrowser("/android/buyMemberPage/");
    }

    private static void onMemberFreeAdCancelClick(ConfirmDialog confirmDialog, View view) {
        confirmDialog.cancel();
    }

    /**
     * Here the positive button is the "later" choice and only cancels. The negative button opens
     * the member-center URL built by UrlPaths.
     */
    public static void showMemberPrivilegeDialog(BaseActivity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "尊敬的会员，您已享受免广告特权！去会员中心，可以了解更多专属权益");
        confirmDialog.setPositiveButton("以后再说", v1 -> onMemberPrivilegeLaterClick(confirmDialog, v1));
        confirmDialog.setNegativeButton("去会员中心", v1 -> onMemberPrivilegeGoClick(confirmDialog, activity, v1));
    }

    private static void onMemberPrivilegeLaterClick(ConfirmDialog confirmDialog, View view) {
        confirmDialog.cancel();
    }

    private static void onMemberPrivilegeGoClick(ConfirmDialog confirmDialog, BaseActivity activity, View view) {
        confirmDialog.cancel();
        activity.openBrowser(UrlPaths.getMainUserMembersUrl());
    }

    /**
     * Purchase and cancel wiring like the other member prompts; this one calls show itself.
     */
    public static void showAutoPageDialog(BaseActivity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "自动翻页是会员专属功能，如想使用，请先开通会员");
        confirmDialog.setPositiveButton("去开通", v1 -> onAutoPageBuyClick(confirmDialog, activity, v1));
        confirmDialog.setNegativeButton("取消", v1 -> onAutoPageCancelClick(confirmDialog, v1));
        confirmDialog.show();
    }

    private static void onAutoPageBuyClick(ConfirmDialog confirmDialog, BaseActivity activity, View view) {
        confirmDialog.cancel();
        activity.openBrowser("/android/buyMemberPage/");
    }

    private static void onAutoPageCancelClick(ConfirmDialog confirmDialog, View view) {
        confirmDialog.cancel();
    }

    /**
     * Purchase and cancel wiring like showAutoPageDialog, with a message about vertical paging.
     */
    public static void showVerticalFlipUnavailableDialog(BaseActivity activity) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.connect_message);
        confirmDialog.setMessage((CharSequence) "上下翻页是会员专属功能，如想使用，请先开通会员");
        confirmDialog.setPositiveButton("去开通", v1 -> onVerticalPageBuyClick(confirmDialog, activity, v1));
        confirmDialog.setNegativeButton("取消", v1 -> onVerticalPageCancelClick(confirmDialog, v1));
    }

    private static void onVerticalPageBuyClick(ConfirmDialog confirmDialog, BaseActivity activity, View view) {
        confirmDialog.cancel();
        activity.openBrowser("/android/buyMemberPage/");
    }

    private static void onVerticalPageCancelClick(ConfirmDialog confirmDialog, View view) {
        confirmDialog.cancel();
    }

    public static void showMemberChaptersDialog(BaseActivity activity) {
        TransparentBaseDialog dialog = new TransparentBaseDialog(activity);
        View view = View.inflate(activity, R.layout.member_chapters_dialog, null);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCustomView(view);
        dialog.show();
        // Cancelable settings are applied after show; outside taps and back both cancel the
        // dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Opening membership passes 128 as the second argument to openBrowser. The task button
        // routes to /activity/video_task.
        view.findViewById(R.id.member_chapter_dialog_open_member).setOnClickListener(v -> onMemberChaptersOpenClick(dialog, activity, v));
        view.findViewById(R.id.member_chapter_dialog_to_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                EventTracker.reportEvent("VIPqiangXianKan_popup_task");
                RouterUtils.navigate("/activity/video_task", activity);
            }
        });

        view.findViewById(R.id.dialog_cancel_iv).setOnClickListener(v -> onMemberChaptersCancelClick(dialog, v));

    }

    private static void onMemberChaptersOpenClick(TransparentBaseDialog dialog, BaseActivity activity, View view) {
        dialog.cancel();
        EventTracker.reportEvent("VIPqiangXianKan_popup_kaiTongVIP");
        activity.openBrowser("/android/buyMemberPage/", 128);
    }

    private static void onMemberChaptersCancelClick(TransparentBaseDialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Logged-out users get the fast login dialog. Logged-in users claim free membership while the
     * free-member state is not 1; otherwise they go to the purchase page.
     */
    public static void checkFreeReadingReward(BaseActivity activity) {
        if (ApplicationData.instance.getDataManager().isLogin()) {
            if (isNotMember()) {
                claimReward(activity);
            } else {
                activity.openBrowser("/android/buyMemberPage/");
            }
        } else {
            new FastLoginDialog(activity).show();
        }
    }

    public static void claimReward(BaseActivity activity) {
        // Sends the claim request through the shared scheduler transform. ApiSubscriber calls
        // either onSuccess with the server message or onError with a code.
        ApiClient.getInstance().create(ApiService.class).claimFreeMember().compose(RxSchedulers.applySchedulers()).subscribe(new ApiSubscriber<Object>(activity) {
            @Override
            protected void onSuccess(Object data) {

            }

            @Override
            public void onSuccess(Object data, String message) {
                super.onSuccess(data, message);
                // Success depends on the exact message 领取成功; any other message on this path is
                // shown as a toast and nothing changes. On success the free-member state becomes
                // 1, which makes isNotMember false. Every activity in the stack is then refreshed
                // before the access dialog opens.
                if (TextUtils.equals(message, "领取成功")) {
                    ApplicationData.instance.getDataManager().setFreeMemberState(1);
                    ActivityStack.getInstance().refreshAll();
                    new MemberAccessDialog(activity).show();
                } else {
                    CommonUtils.showToast(message, false);
                }
            }

            @Override
            public void onError(Throwable e, String message, int code) {
                super.onError(e, message, code);
                // Code 211 opens the fast login dialog and 101 shows the server message. Other
                // codes get only ApiSubscriber's own onError handling.
                if (code == 211) {
                    new FastLoginDialog(activity).show();
                } else if (code == 101) {
                    CommonUtils.showToast(message, false);
                }
            }
        });
    }

    /**
     * True for any free-member state other than 1, including values never set. It does not consult
     * isMember.
     */
    public static boolean isNotMember() {
        return ApplicationData.instance.getDataManager().getFreeMemberState() != 1;
    }

    public static void showTimedDialog(BaseActivity activity) {
        try {
            if (!ApplicationData.instance.getDataManager().isLogin()) {
                long lastTime = SP.INSTANCE.getLongValue("show_read_bottom_login_dialog", 0L);
                // Only logged-out users see this. A stored time of 0 means never shown. Otherwise
                // it shows again only when DateUtils.isSameDay says the stored time and now
                // differ, and the show time is saved right after.
                if (!DateUtils.isSameDay(lastTime, System.currentTimeMillis()) || lastTime == 0L) {
                    new MemberReadBottomDialog(activity, 0).show();
                    SP.INSTANCE.setValue("show_read_bottom_login_dialog", System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every condition must hold: logged in, free-member state not 1, not a member,
     * is_show_getmember set, and not already shown on the same day. Showing clears
     * is_show_getmember, so on later days it stays hidden until something sets that flag again.
     */
    public static void showMemberDialog(BaseActivity activity) {
        try {
            UserManager userManager = ApplicationData.instance.getDataManager();
            if (userManager.isLogin()) {
                if (userManager.getFreeMemberState() != 1) {
                    if (!userManager.isMember()) {
                        if (SP.INSTANCE.getBooleanValue("is_show_getmember", false)) {
                            long lastTime = SP.INSTANCE.getLongValue("show_read_bottom_member_dialog", 0L);
                            if (!DateUtils.isSameDay(lastTime, System.currentTimeMillis()) || lastTime == 0L) {
                                new MemberReadBottomDialog(activity, 1).show();
                                SP.INSTANCE.setValue("show_read_bottom_member_dialog", System.currentTimeMillis());
                                SP.INSTANCE.setValue("is_show_getmember", false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showFastCommentSuccess(BaseActivity activity) {
        TransparentBaseDialog dialog = new TransparentBaseDialog(activity, R.style.TANCStyle);
        View view = View.inflate(activity, R.layout.send_fast_comment_success, null);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        view.findViewById(R.id.success).setOnClickListener(v -> onFastCommentSuccessClick(dialog, v));
        dialog.setCustomView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Closes itself 2000 ms after show through a delayed post on its view, or earlier on a
        // tap. When the delayed call runs after a tap, the dialog is already dismissed and the
        // call has no effect.
        view.postDelayed(() -> dismissFastCommentDialog(dialog), 2000L);
    }

    private static void onFastCommentSuccessClick(TransparentBaseDialog dialog, View view) {
        dialog.dismiss();
    }

    private static void dismissFastCommentDialog(TransparentBaseDialog dialog) {
        dialog.dismiss();
    }
}
