/*
 * Lets the user crop a chosen image and uploads the result as the avatar. The path arrives in the
 * Intent extra path, and initViews loads a down-sampled bitmap into ClipImageLayout, showing a
 * toast if nothing was loaded. On confirm, saveClipToFile saves the clip as a small JPEG and
 * uploadAvatar sends it as a multipart request. croppedPath and the layout's changed flag decide
 * whether a fresh crop is saved or the last saved file is sent again. A successful upload posts
 * EventBus updates, returns the path with RESULT_OK and finishes.
 */
package com.tallatix.android.ui.view.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import io.reactivex.Observable;

import com.android.toutouyuedu.R;
import com.tallatix.android.common.util.BitmapUtils;
import com.tallatix.android.common.util.CacheUtil;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.UserImgUrl;
import com.tallatix.android.model.json.EventMessage;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.AvatarUploadApi;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.ClipImageLayout;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

public class UserAvatarClipActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";
    private ClipImageLayout clipImageLayout;
    private ImageView confirmButton;
    private ImageView cancelButton;
    /**
     * Path of the last file written by saveClipToFile; it starts empty, and prepareUpload sends it
     * again when the clip has not changed since.
     */
    private String croppedPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen flags are set before super.onCreate and setContentView, so the window is
        // configured before any content exists.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_activity);
        initViews();
    }

    private void initViews() {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        clipImageLayout = (ClipImageLayout) this.findViewById(R.id.clip_image_layout);
        confirmButton = (ImageView) this.findViewById(R.id.confirm);
        cancelButton = (ImageView) this.findViewById(R.id.cancel);
        // Both buttons route to onClick, which switches on the view id.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        fromClip(path);
    }

    /**
     * Runs synchronously on the calling thread, since no scheduler is applied. A path whose file
     * does not exist is filtered out, so nothing is set, but doOnTerminate still runs
     * checkClipLoaded on completion and shows the failure toast. Decode errors reach the error
     * consumer, which runs the same check.
     */
    private void fromClip(String path) {
        Observable.just(path)
                .doOnTerminate(this::checkClipLoaded)
                .filter(CacheUtil::fileExists)
                .map(UserAvatarClipActivity::decodeScaledBitmap)
                .doOnNext(this::setClipBitmap)
                .subscribe(bitmap -> { }, throwable -> checkClipLoaded());
    }

    private void checkClipLoaded() throws Exception {
        if (!clipImageLayout.isImageLoaded()) {
            CommonUtils.showToast("图片加载失败", false);
        }
    }

    private static Bitmap decodeScaledBitmap(String s) throws Exception {
        // Asks BitmapUtils for a sampled decode with a 640 by 640 target.
        return BitmapUtils.decodeSampledBitmap(s, 640, 640);
    }

    private void setClipBitmap(Bitmap bitmap) throws Exception {
        clipImageLayout.setImageBitmap(bitmap);
    }


    /**
     * 保存剪切好的图片
     */
    private String saveClipToFile() {
        //文件名
        String path = StoragePaths.getTempImageDir() + System.currentTimeMillis() + ".JPEG";
        // The clip is scaled to 195 by 195 before saving, so the size limit below applies to that
        // small image.
        Bitmap netBitmap = BitmapUtils.scaleBitmap(clipImageLayout.clip(), 195, 195);
        int quality = 100;
        BitmapUtils.saveBitmap(netBitmap, path, quality);
        // The loop re-reads the file size on each pass and lowers quality in steps of 10, at most
        // ten times. It ends once the file is at most 10240 bytes or quality reaches 0. Example:
        // 15 KB at 100, then 11 KB at 90, then 9 KB at 80 stops at quality 80.
        File file = new File(path);
        //超过10KB时逐步降低压缩质量
        while (file.length() > 10 * 1024 && quality > 0) {
            quality -= 10;
            BitmapUtils.saveBitmap(netBitmap, path, quality);
        }
        return path;
    }

    /**
     * 上传用户头像
     */
    public void uploadAvatar(final String path) {
        File file = new File(path);
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        // The MIME type comes from the file extension; when the lookup finds nothing, the generic
        // binary type is sent instead.
        String mimeType = singleton.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath()));
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "application/octet-stream";
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse(mimeType), file);
        // The server receives the file in the form field upload_avatar, under the file's own name.
        MultipartBody.Part image = MultipartBody.Part.createFormData("upload_avatar", file.getName(), requestBody);

        ApiClient.getInstance().create(AvatarUploadApi.class)
                .uploadPhoto(image).compose(RxSchedulers.applySchedulersWithLoading(this, "处理中，请稍后..."))
                .subscribe(new ApiSubscriber<UserImgUrl>(this) {
                    // This overload is left empty; the two-argument onSuccess below handles the
                    // response and its message.
                    @Override
                    protected void onSuccess(UserImgUrl data) {
                    }

                    @Override
                    public void onSuccess(UserImgUrl data, String msg) {
                        super.onSuccess(data, msg);
                        // A null body counts as failure. On success, the new image URL is
                        // broadcast in an EventMessage, a user-data reload is requested, and the
                        // uploaded path is returned to the caller before finishing.
                        if (data != null) {
                            CommonUtils.showToast(msg, false);
                            EventMessage message = new EventMessage(16385, data.getUserImage());
                            EventBus.getDefault().post(message);
                            EventBus.getDefault().post("event_reset_user_info_data");
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_PATH, path);
                            UserAvatarClipActivity.this.setResult(Activity.RESULT_OK, intent);
                            UserAvatarClipActivity.this.finish();
                        } else {
                            CommonUtils.showToast("上传失败，请重试", false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, String msg, int type) {
                        super.onError(throwable, msg, type);
                        // Falls back to a generic retry toast when the error carries no message.
                        if (TextUtils.isEmpty(msg)) {
                            CommonUtils.showToast("上传失败，请重试", false);
                        } else {
                            CommonUtils.showToast(msg, false);
                        }
                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.confirm:
                // On confirm, prepareUpload decides what happens. If the clip is unchanged and
                // croppedPath is set, it uploads croppedPath itself and returns false, which ends
                // the chain; otherwise the clip is saved again and uploaded. Example: after
                // panning the image, isChanged is true, so a new file is saved and sent; pressing
                // confirm again without moving it sends that same file again without cropping.
                addDisposable(Observable.just(croppedPath)
                        .filter(this::prepareUpload)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(this::cropAndSave)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::uploadCroppedAvatar));
                break;
        }

    }

    private boolean prepareUpload(String path) throws Exception {
        boolean abort = clipImageLayout.isChanged() || croppedPath == null;
        if (!abort) {
            uploadAvatar(path);
        }
        return abort;
    }

    private void cropAndSave(String path) throws Exception {
        croppedPath = saveClipToFile();
        // Clearing the changed flag lets the next confirm reuse croppedPath instead of saving
        // another file.
        clipImageLayout.resetChanged();
    }

    private void uploadCroppedAvatar(String path) throws Exception {
        // Ignores its argument, which is the old croppedPath, and uploads the value that
        // cropAndSave just set.
        uploadAvatar(croppedPath);
    }

}
