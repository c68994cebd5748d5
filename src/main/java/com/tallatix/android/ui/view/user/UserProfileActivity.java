/*
 * Lets the user view and edit a profile (avatar, nickname, email, birthday and gender) and submit
 * the nickname, email, gender and birthday to the server. The views are built first, and then
 * refresh loads the profile and keeps two copies: originalProfile as the baseline, and profile as
 * the working copy that every input listener writes into. Each edit calls updateSaveButton, which
 * compares the two copies to enable the save button and to decide whether pressing back first asks
 * to save. An avatar change goes through the camera or the gallery and then a crop screen, and
 * onActivityResult chains these steps using the request codes, photoDir and photoFileName.
 */
package com.tallatix.android.ui.view.user;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.toutouyuedu.R;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tallatix.android.common.util.BitmapUtils;
import com.tallatix.android.common.util.CommonUtils;
import com.tallatix.android.common.util.DensityUtil;
import com.tallatix.android.common.util.FileUriUtils;
import com.tallatix.android.component.permission.PermissionHelper;
import com.tallatix.android.config.StoragePaths;
import com.tallatix.android.model.json.UserProfileData;
import com.tallatix.android.network.ApiClient;
import com.tallatix.android.network.ApiSubscriber;
import com.tallatix.android.network.RxSchedulers;
import com.tallatix.android.network.api.UserProfileApi;
import com.tallatix.android.ui.theme.dialog.bottom.BottomDialog;
import com.tallatix.android.ui.theme.button.TDButton;
import com.tallatix.android.ui.view.base.BaseActivity;
import com.tallatix.android.ui.widget.TDStatusView;
import com.tallatix.android.ui.widget.groupview.TDGroupItemView;
import com.tallatix.android.ui.widget.groupview.TDGroupView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission annotations on this class and its methods tie takePhoto and the three camera
 * handlers below to requests made through CameraPermissions. The route annotation registers the
 * screen under the given path for router navigation.
 */
@RuntimePermissions
@Route(path = "/activity/predilection_user_profile", extras = 2)
public class UserProfileActivity extends BaseActivity {
    /**
     * The three request codes are distinct so onActivityResult can tell which screen has returned.
     * Camera and gallery results both lead on to a crop request, and only the crop result changes
     * the avatar.
     */
    public static final int REQUEST_CAMERA = 101;// 相机拍照
    public static final int REQUEST_PICK_IMAGE = 201;// 相册选图
    public static final int REQUEST_CROP = 301;// 剪切图片

    private TDGroupView groupView;
    private TDStatusView statusView;
    private TDButton saveButton;

    private ImageView avatarView;
    private EditText nickNameEdit;
    private EditText emailEdit;
    private RadioGroup genderGroup;

    private TDGroupItemView avatarItem;
    private TDGroupItemView nickNameItem;
    private TDGroupItemView emailItem;
    private TDGroupItemView birthdayItem;
    private TDGroupItemView genderItem;

    /**
     * 保存用户数据，用于比较资料是否有改动
     */
    private UserProfileData originalProfile = new UserProfileData();
    /**
     * 修改时保存用户数据，用于提交给服务器
     */
    UserProfileData profile = new UserProfileData();

    /**
     * Directory for camera captures, set once in initViews. photoFileName is set in takePhoto and
     * read back when the camera returns, so the two fields together name the captured file across
     * the round trip.
     */
    private String photoDir;
    private String photoFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // initViews must run before initGroupItems, which adds rows to groupView. Both must run
        // before refresh, because its callback binds data into the edit texts, the radio group and
        // the avatar view that they create.
        initViews();
        initGroupItems();

        // 加载
        refresh();
    }

    private void initViews() {
        groupView = findViewById(R.id.group_view);
        statusView = findViewById(R.id.status_view);
        saveButton = findViewById(R.id.save_button);
        photoDir = StoragePaths.getTempImageDir();

        saveButton.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View unused) {
        saveProfile();
    }

    private void initGroupItems() {
        // 头像
        avatarItem = groupView.createItemView("头像", 3);
        // createAvatarView also stores the ImageView in avatarView, which both the loaded avatar
        // and the cropped avatar are later drawn into.
        avatarItem.addAccessoryWithArrow(createAvatarView());

        // 昵称
        nickNameItem = groupView.createItemView("昵称", 5);
        // 获取EditText，设提示文字，加文本变化侦听器
        nickNameEdit = nickNameItem.getEditText();
        nickNameEdit.setHint("2-10个中英文字符、数字和下划线组成");
        // Each change copies the whole text into the working profile and rechecks for edits. This
        // also fires when bindProfile calls setText, which writes the loaded value into profile
        // again.
        nickNameEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                profile.setNickName(s.toString());
                updateSaveButton();
            }
        });

        // 邮箱
        emailItem = groupView.createItemView("邮箱", 5);
        // 获取EditText，设提示文字，文本类型，加文本变化侦听器
        emailEdit = emailItem.getEditText();
        emailEdit.setHint("例：example@mail.example");
        // The email variation of the text input type asks the keyboard for an email-style layout.
        // It does not validate the address.
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                profile.setEmail(s.toString());
                updateSaveButton();
            }
        });

        // 性别
        genderItem = groupView.createItemView("性别", 6);
        // 单选按钮，动态添加到container
        genderItem.addContainerView(createGenderView());

        // 生日
        birthdayItem = groupView.createItemView("生日", 0);
        birthdayItem.hideSpace();

        // 添加条目
        TDGroupView.newSection(this).addItemView(avatarItem, this::onAvatarClick).addItemView(nickNameItem).addItemView(emailItem)
                .addItemView(birthdayItem, this::onBirthdayClick).addItemView(genderItem).addTo(groupView);
    }

    private void onAvatarClick(View unused) {
        showAvatarDialog();
    }

    private void onBirthdayClick(View unused) {
        showBirthdayPicker();
    }

    @Override
    public void refresh() {
        super.refresh();
        statusView.setStatus(48);
        // The request runs on the schedulers from applySchedulers and reports through
        // ApiSubscriber. Success with null data and any error put the status view into the same
        // state, and only non-null data reaches bindProfile.
        ApiClient.getInstance().create(UserProfileApi.class).getMyInfo()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<UserProfileData>(this) {
                    @Override
                    protected void onSuccess(UserProfileData data) {
                        handleProfile(data);
                    }

                    protected void handleProfile(UserProfileData data) {
                        if (data == null) {
                            statusView.setStatus(32);
                            return;
                        }
                        // Two separate copies keep edits to profile from changing the baseline.
                        // Both are taken before bindProfile, because setText and check fire the
                        // listeners, and those write into whatever object profile holds at that
                        // moment.
                        originalProfile = data.copy();
                        profile = data.copy();// 保存

                        statusView.setStatus(8);
                        bindProfile(data);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        statusView.setStatus(32);
                    }
                });
    }

    /**
     * 给控件赋值，显示数据
     */
    private void bindProfile(UserProfileData profile) {
        // Glide loads the avatar address as a bitmap into a SimpleTarget. If loading fails, the
        // default head image is shown instead.
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(profile.getUserImage())
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap b, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        setAvatarBitmap(b, transition);
                    }

                    public void setAvatarBitmap(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                        avatarView.setImageDrawable(BitmapUtils.toDrawable(resource));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        avatarView.setImageResource(R.drawable.user_info_default_head);
                    }
                });

        nickNameEdit.setText(profile.getNickName());
        emailEdit.setText(profile.getEmail());
        showBirthday(profile.getBirthday());
        // Checking a button fires onGenderChanged when the selection changes, so here tab_2 means
        // female and tab_1 male, the same mapping that method uses.
        genderGroup.check(profile.isFemale() ? R.id.tab_2 : R.id.tab_1);
    }

    private View createAvatarView() {
        avatarView = new ImageView(this);
        // A fixed 40dp square with a 12dp gap on the right, converted to pixels for the current
        // screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dp2px(40), DensityUtil.dp2px(40));
        params.rightMargin = DensityUtil.dp2px(12);
        avatarView.setLayoutParams(params);
        return avatarView;
    }

    private View createGenderView() {
        View view = View.inflate(this, R.layout.item_radio_button_view, null);
        genderGroup = view.findViewById(R.id.radio_group);
        RadioButton btnMale = view.findViewById(R.id.tab_1);
        RadioButton btnFemale = view.findViewById(R.id.tab_2);
        btnMale.setText("男");
        btnFemale.setText("女");
        genderGroup.setOnCheckedChangeListener(this::onGenderChanged);
        return view;
    }

    /**
     * @param group     性别组
     * @param checkedId 选中的tab id
     */
    private void onGenderChanged(RadioGroup group, int checkedId) {
        // Any other id, such as -1 when the group is cleared, leaves the gender unchanged, but the
        // method still rechecks for edits.
        switch (checkedId) {
            case R.id.tab_1:
                profile.setMale();// 男
                break;
            case R.id.tab_2:
                profile.setFemale();// 女
                break;
            default:
                break;
        }
        updateSaveButton();
    }

    private void showBirthday(String birthday) {
        // A null or empty birthday shows the placeholder text in the hint color. Otherwise the
        // date string itself is shown in the main text color.
        boolean isEmpty = TextUtils.isEmpty(birthday);
        birthdayItem.setDetailText(isEmpty ? "选择生日" : birthday);
        birthdayItem.setDetailTextColor(isEmpty ? R.color.comm_text_hint_color : R.color.comm_text_h1_color);
    }

    private void showAvatarDialog() {
        View view = View.inflate(this, R.layout.user_profile_iconset, null);
        BottomDialog dialog = new BottomDialog(this);
        dialog.setContentView(view);

        // Both options dismiss the sheet first. Taking a photo goes through the camera permission
        // request instead of calling takePhoto directly.
        view.findViewById(R.id.user_profile_phototake).setOnClickListener(
                v -> onTakePhotoClick(dialog, v));
        view.findViewById(R.id.user_profile_photozoom).setOnClickListener(
                v -> onPickPhotoClick(dialog, v));

        dialog.show();
    }

    private void onTakePhotoClick(BottomDialog dialog, View view) {
        dialog.dismiss();
        CameraPermissions.requestCameraPermission(this);
    }

    private void onPickPhotoClick(BottomDialog dialog, View view) {
        dialog.dismiss();
        // 打开系统相册
        try {
            // ACTION_PICK on the external images URI opens a picker. If no app handles it,
            // startActivityForResult throws and a toast is shown instead.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
            CommonUtils.showToast("应用不存在或已被卸载", false);
        }
    }

    private void showBirthdayPicker() {
        // The picker starts at 2000-01-01 when the subtitle is not three dash-separated numbers,
        // as with the placeholder text. For "1995-07-20" the parse gives 1995, 7 and 20, and the
        // picker gets month 6 because DatePickerDialog counts months from 0.
        int y = 2000;
        int m = 1;
        int d = 1;
        try {
            String str = birthdayItem.getSubTitle().toString();
            String[] array = str.split("-");
            y = Integer.parseInt(array[0]);
            m = Integer.parseInt(array[1]);
            d = Integer.parseInt(array[2]);
        } catch (Exception ignore) {
            // 解析失败时年月回到默认值
            y = 2000;
            // Only the year and month are reset here. The day keeps 1, or whatever value was
            // parsed before the failure.
            m = 1;
        }

        new DatePickerDialog(this, (view, year, month, dayOfMonth) ->
                onDateSet(view, year, month, dayOfMonth), y, m - 1, d).show();
    }

    private void onDateSet(DatePicker view, int y, int m, int d) {
        // The picker's month is already zero-based, which is what Calendar.set expects, so
        // choosing 1995, 6, 20 stores and shows "1995-07-20". The time of day from getInstance
        // does not matter, since only the date part is formatted.
        Calendar calendar = Calendar.getInstance();
        calendar.set(y, m, d);
        String part = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(
                calendar.getTimeInMillis()));
        // The working copy gets the new date before updateSaveButton compares it, so picking the
        // original date again disables saving.
        profile.setBirthday(part);
        showBirthday(part);
        birthdayItem.setDetailText(part);
        updateSaveButton();
    }

    private void saveProfile() {
        // Only the nickname is checked here. Empty or whitespace-only text stops the save with a
        // toast before any request is sent.
        String nick = nickNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            CommonUtils.showToast("请输入昵称！", false);
            return;
        }

        // The request sends the working copy's gender, nickname, email and formatted birthday. The
        // avatar is not part of this call. A loading indicator labelled as saving is shown while
        // it runs, and the callbacks run on the main thread.
        ApiClient.getInstance().create(UserProfileApi.class).editInfo(
                profile.getGender(),
                profile.getNickName(),
                profile.getEmail(),
                profile.getFormatBirthday()
        ).compose(RxSchedulers.applySchedulersWithLoading(this, "正在保存"))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Object>(this) {
                    @Override
                    protected void onSuccess(Object data) {
                        CommonUtils.showToast("保存成功！", false);
                        // After a save succeeds, two string events go to the default EventBus so
                        // that its subscribers can react, and then the screen closes.
                        org.greenrobot.eventbus.EventBus.getDefault().post("event_bind_login_refresh");
                        org.greenrobot.eventbus.EventBus.getDefault().post("event_reset_user_info_data");
                        finish();
                    }

                    @Override
                    public void onError(Throwable e, String message, int code, Object data) {
                        // A message returned by the server is shown as it is. An empty one falls
                        // back to a generic "try again later" toast.
                        super.onError(e, message, code, data);
                        // 显示错误信息
                        if (TextUtils.isEmpty(message)) {
                            CommonUtils.showToast("暂时无法保存，请稍后重试。", false);
                        } else {
                            CommonUtils.showToast(message, false);
                        }
                    }
                });
    }

    // ------------------------------------------------
    // 资料有改动时显示的提示Dialog
    // ------------------------------------------------
    private void showUnsavedDialog() {
        TextView message;
        Button negative, positive;
        // 控件初始化
        View layout = View.inflate(this, R.layout.dialog_bottom_layout, null);
        positive = (Button) layout.findViewById(R.id.dialog_bottom_certain_btn);
        negative = (Button) layout.findViewById(R.id.dialog_bottom_cancel_btn);
        message = (TextView) layout.findViewById(R.id.dialog_exit_layout_cotent_txt);
        (layout.findViewById(R.id.dialog_exit_layout_tv)).setVisibility(View.GONE);
        message.setText("您的资料被修改过了，是否保存？");

        BottomDialog dialog = new BottomDialog(this);
        dialog.setContentView(layout);

        positive.setText("保存修改");
        negative.setText("放弃并返回");

        positive.setOnClickListener(v -> onSaveAndExit(dialog, v));
        negative.setOnClickListener(v -> onDiscardAndExit(dialog, v));

        dialog.show();
    }

    /**
     * 保存修改，并返回上一页
     */
    private void onSaveAndExit(BottomDialog dialog, View view) {
        // saveProfile returns at once, and the screen closes only in its success callback. After
        // an empty nickname or a failed request, the dialog is gone but the user stays on this
        // screen with the edits kept.
        saveProfile();
        dialog.dismiss();
    }

    /**
     * 取消修改，并返回上一页
     */
    private void onDiscardAndExit(BottomDialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    // ------------------------------------------------
    // 界面
    // ------------------------------------------------
    final boolean updateSaveButton() {
        //判断两个对象是否相同 true 为相同 ，false不相同
        boolean changed = !originalProfile.equals(profile);
        // The button is enabled only while profile differs from originalProfile by equals, so
        // undoing an edit disables saving again. The same result tells onBackPressed whether to
        // ask before leaving.
        saveButton.setEnabled(changed);
        return changed;
    }

    @Override
    public void onBackPressed() {
        //如果跟改过了返回键提示
        if (updateSaveButton()) {
            // Unsaved edits open the save-or-discard dialog instead of leaving. With no edits,
            // back behaves as usual.
            showUnsavedDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all handling here but still reach super.onActivityResult below.
        if (resultCode == RESULT_OK) {
            String path;
            switch (requestCode) {
                case REQUEST_CAMERA: // 相机拍照
                    // The camera result carries no path, because the image was written to the
                    // EXTRA_OUTPUT uri, so the path is rebuilt from the two fields. This
                    // concatenation names the same file as new File(photoDir, photoFileName) in
                    // takePhoto only when photoDir ends with a separator.
                    path = photoDir + photoFileName;
                    // 进入剪切图片页面
                    Intent intent = new Intent(this, UserAvatarClipActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, REQUEST_CROP);
                    break;
                case REQUEST_PICK_IMAGE: // 相册选图
                    if (data != null && data.getData() != null) {
                        // 获取用户选中图片的路径 Uri
                        Uri mImageUri = data.getData();
                        // 获取用户选中图片的绝对路径
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};

                        // The media DATA column gives an absolute file path. When the query
                        // returns no cursor or no path, the URI string itself is used as the path.
                        path = null;
                        // The query asks only for the DATA column. The column index is checked
                        // because a provider may not offer it, and the cursor is closed in finally
                        // even if reading throws.
                        Cursor c = getContentResolver().query(mImageUri, filePathColumns, null, null, null);
                        if (c != null) {
                            try {
                                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                                if (columnIndex >= 0 && c.moveToFirst()) {
                                    path = c.getString(columnIndex);
                                }
                            } finally {
                                c.close();
                            }
                        }
                        if (path == null) {
                            path = mImageUri.toString();
                        }
                        // 进入剪切图片页面
                        if (path.startsWith("file://")) {
                            path = path.substring(7);
                        }
                        intent = new Intent(this, UserAvatarClipActivity.class);
                        intent.putExtra("path", path);
                        startActivityForResult(intent, REQUEST_CROP);
                    }
                    break;
                case REQUEST_CROP: // 剪切图片
                    // The crop screen returns the path of the cropped image in the "path" extra,
                    // and Glide loads it as a local file into the avatar view.
                    path = data.getStringExtra("path");
                    com.bumptech.glide.Glide.with(this)
                            .asBitmap()
                            .load(new File(path))
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(@NonNull Bitmap b, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    setAvatarBitmap(b, transition);
                                }

                                public void setAvatarBitmap(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                                    if (resource != null) {
                                        avatarView.setImageDrawable(BitmapUtils.toDrawable(resource));
                                    } else {
                                        avatarView.setImageResource(R.drawable.user_info_default_head);
                                    }
                                }
                            });
                    break;
            }
        }
        // Every result is forwarded, whatever its code or outcome, after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // ------------------------------------------------
    // 空文本变化侦听器
    // ------------------------------------------------
    public class EmptyTextWatcher implements TextWatcher {
        /**
         * All three callbacks are empty, so subclasses override only the one they need, as the
         * nickname and email listeners do with onTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    // ------------------------------------------------
    // 相机
    // ------------------------------------------------
    @permissions.dispatcher.NeedsPermission({Manifest.permission.CAMERA})
    public void takePhoto() {
        // A millisecond timestamp gives each capture a new name, for example 1234 ms gives
        // "1234.png". It is kept in a field because the camera result must rebuild this path.
        photoFileName = String.valueOf(System.currentTimeMillis()) + ".png";

        try {
            Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the full image to this uri instead of
            // returning it in the result intent.
            Uri uri = FileUriUtils.getUriForFile(this, new File(photoDir, photoFileName));
            getImageByCamera.putExtra("orientation", 0);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(getImageByCamera, REQUEST_CAMERA);
        } catch (Exception e) {
            // The toast covers any exception from building the uri or starting the camera,
            // including when no app handles the capture intent.
            CommonUtils.showToast("应用不存在或已被卸载", false);
        }
    }

    @permissions.dispatcher.OnNeverAskAgain({Manifest.permission.CAMERA})
    public void onCameraDenied() {
        // All three permission handlers show the same PermissionHelper dialog, so a denial, a
        // permanent denial and a rationale request look alike to the user.
        PermissionHelper.showPermissionDialog(this);
    }

    @OnPermissionDenied({Manifest.permission.CAMERA})
    public void onCameraNeverAskAgain() {
        PermissionHelper.showPermissionDialog(this);
    }

    @permissions.dispatcher.OnShowRationale({Manifest.permission.CAMERA})
    public void onCameraRationale(permissions.dispatcher.PermissionRequest request) {
        PermissionHelper.showPermissionDialog(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result goes to CameraPermissions, which decides between running takePhoto
        // and calling one of the handlers above.
        CameraPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
