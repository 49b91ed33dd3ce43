/*
 * Collects the profile a new account must complete (nickname, birthday, sex, profession and
 * avatar) and sends it to the server in two background steps. Tapping Next first asks the user to
 * confirm the sex choice, then onClickNext validates the fields and UpdateUserInfoThread saves the
 * profile through the user mediator. The result reaches mHandler on the main thread. If an avatar
 * image was picked, upload() then posts it along with the last known location. A failed avatar
 * upload is handed to RegisterProfileService to retry, and the successful paths and the
 * failed-upload path all end by closing the screen.
 */
package com.daldania.xunle.view.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.DeviceInfoUtil;
import com.daldania.xunle.util.ImageUploadUtil;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.UnicodeUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractFragmentActivity;
import com.daldania.xunle.view.setting.DatePickerFragment;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 完善资料
 */
public class RegisterProfileActivity extends AbstractFragmentActivity implements OnClickListener, LocationService.LocationCallback {
    protected static final String TAG = "RegisterProfileActivity";
    public static final int REGISTER_TYPE_TELPEPHONE = 0;
    public static final int REGISTER_TYPE_QQ = 1;
    public static final int REGISTER_TYPE_SINA = 2;
    /**
     * Copied from the bean in initData and compared with the REGISTER_TYPE_* constants to decide
     * whether fields are prefilled.
     */
    private int fromFlag;
    private EditText nicknameEditText;
    private EditText birthdayEditText;
    private TextView careerTextView;
    private RadioGroup sexRadioGroup;
    private ImageView avatarImageView;
    private RegisterUserBean registerUserBean;
    private RadioButton maleButton, femaleButton;
    private String[] profession_str;
    /**
     * Maps each profession label to its 1-based position in profession_str, so a code of 0 can
     * mean no profession chosen.
     */
    private HashMap<String, Integer> professionsCon = new HashMap<String, Integer>();
    private PicUploader picUploader;
    /**
     * Set only when the user picks a local image; when it is empty, a successful profile update
     * finishes without uploading.
     */
    private String imagePath; //压缩后的头像图片
    private UserMediator userMediator;
    private static final int MSG_REGISTER_SUCCESS = 0;
    private static final int MSG_REGISTER_ERROR = 1;
    private static final int AVATAR_UPLOAD_SUCCESS = 2;
    private static final int AVATAR_UPLOAD_ERROR = 3;
    private LocationInfo locationInfo;
    private boolean change = false;
    /**
     * Built while the activity is constructed, so its messages run on the main thread; both worker
     * threads report here instead of touching the UI themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_SUCCESS:
                    // A success message still counts as failure when the mediator has no current
                    // user, because upload() needs that user's uid.
                    if (userMediator.getCurrentUser() != null) {
                        DebugLog.logInfo("---------------------imagePath:" + imagePath);
                        if (StringUtil.isNotEmpty(imagePath)) {
                            upload(imagePath);
                        } else {
                            registerIntent();
                        }
                    } else {
                        ProgressDialogHelper.dismissProgress();
                        ToastUtils.showToast("完善资料失败", RegisterProfileActivity.this);
                    }

                    break;
                case MSG_REGISTER_ERROR:
                    ProgressDialogHelper.dismissProgress();
                    ToastUtils.showToast((String) msg.obj, RegisterProfileActivity.this);
                    break;
                case AVATAR_UPLOAD_ERROR:
                    ProgressDialogHelper.dismissProgress();
                    // The upload error is not shown to the user; the same image path is passed to
                    // the service for a background retry, and the screen closes anyway.
                    Intent service = new Intent(RegisterProfileActivity.this, RegisterProfileService.class);
                    service.putExtra("imagePath", imagePath);
                    startService(service);
                    registerIntent();
                    break;
                case AVATAR_UPLOAD_SUCCESS:
                    ProgressDialogHelper.dismissProgress();
                    ToastUtils.showToast("完善资料成功", RegisterProfileActivity.this);
                    registerIntent();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setContentView(R.layout.register_profile_fragment);
        initMediator();
        initView();
    }

    private void initMediator() {
        userMediator = (UserMediator) MediatorManager
                .getInstance().getMediator("UserMediator");
    }

    private void initView() {
        nicknameEditText = (EditText) findViewById(R.id.register_nickname);
        birthdayEditText = (EditText) findViewById(R.id.register_birthday);
        avatarImageView = (ImageView) findViewById(R.id.register_image_head);
        sexRadioGroup = (RadioGroup) findViewById(R.id.profile_radio_group);
        maleButton = (RadioButton) findViewById(R.id.radio_male);
        femaleButton = (RadioButton) findViewById(R.id.radio_female);
        careerTextView = (TextView) findViewById(R.id.profile_profession);
        careerTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(RegisterProfileActivity.this).
                        setItems(profession_str, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                careerTextView.setText(profession_str[which]);
                            }
                        }).create().show();
            }
        });
        TextView title = (TextView) findViewById(R.id.title_bar_centerTextview);
        title.setText("完善基本资料");
        findViewById(R.id.send_register_profile).setOnClickListener(this);
        birthdayEditText.setOnClickListener(this);

        //初始化数据
        initData();
    }

    /**
     * @Description: 注册成功以后要做的事
     */
    private void registerIntent() {
        finish();
    }

    private void upload(final String path) {
        // This second progress dialog replaces the one from onClickNext and is dismissed by either
        // AVATAR_UPLOAD message.
        ProgressDialogHelper.showProgress(getString(R.string.common_wait_image), this);

        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = ApiEndpoints.upAvatarUrl();
                String json = null;
                String lat = "";
                String lng = "";
                //平台ID信息
                String platformId = DeviceInfoUtil.getUniqueId(RegisterProfileActivity.this);
                // Without a location fix, lat and lng are sent as empty strings.
                if (locationInfo != null) {
                    if (locationInfo.getCity() == null) {
                    }

                    lat = String.valueOf(locationInfo.getLatitude());
                    lng = String.valueOf(locationInfo.getLongitude());
                }
                try {
                    // The key and value arrays pair by position, so "uid" gets the current user's
                    // uid, "lat" gets lat, and so on.
                    json = ImageUploadUtil.uploadImage(
                            url,
                            path,
                            true,
                            new String[]{"uid", "lat",
                                    "lng", "platform_id",
                                    "platform_name", "photo"},
                            new String[]{
                                    userMediator.getCurrentUser().getUid(),
                                    lat,
                                    lng,
                                    platformId,
                                    "android",
                                    "image.jpeg"});
                } catch (MCException e) {
                    // the null result below reports the failure once
                    e.printStackTrace();
                }
                // This is null both when the upload threw and left json null, and when the server
                // response did not report success.
                String url_avater = json2ImageName(json);
                if (url_avater != null) {
                    //保存用户的头像地址
                    userMediator.getCurrentUser().setAvatar(url_avater);
                    mHandler.sendEmptyMessage(AVATAR_UPLOAD_SUCCESS);
                } else {
                    mHandler.sendEmptyMessage(AVATAR_UPLOAD_ERROR);
                }
            }
        }).start();
    }

    /**
     * @Title: initData
     * @Description: 初始化数据
     */
    private void initData() {
        profession_str = getResources().getStringArray(R.array.other_profile_career);
        for (int i = 0; i < profession_str.length; i++) {
            // With three labels, for example, the third one maps to 3; the profile update sends
            // this number, not the label.
            professionsCon.put(profession_str[i], i+1); //值从1开始
        }

        registerUserBean = new RegisterUserBean();
        fromFlag = registerUserBean.getFromFlag(); //判断从哪里进入的完善资料
        // Accounts that arrive through QQ or Sina get their nickname, avatar and sex prefilled
        // from the bean; phone registrations start blank.
        if (fromFlag != REGISTER_TYPE_TELPEPHONE) {
            nicknameEditText.setText(registerUserBean.getNickName());
            ImageLoader.getInstance().displayWithResource(registerUserBean.getAvatarUrl(),
                    avatarImageView, R.drawable.avatar_default_circle);
            // A sex of 1 checks male; every other value checks female.
            if (registerUserBean.getSex() == 1) {
                maleButton.setChecked(true);
            } else {
                femaleButton.setChecked(true);
            }


        }


    }

    private void clickBirthday() {
        birthdayEditText.setFocusable(true);
        Calendar calendar = Calendar.getInstance();
        // The date picker opens at 1 February 1992, because Calendar months count from zero.
        calendar.set(Calendar.YEAR, 1992);
        calendar.set(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        DatePickerFragment.newInstance(calendar.getTimeInMillis(), new DatePickerFragment.IDateSet() {

            @Override
            public void dateSetCallback(String dateTime) {
                birthdayEditText.setText(dateTime);
            }
        }).show(getSupportFragmentManager(), "datePicker");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_birthday: //生日
                clickBirthday();
                break;
            case R.id.send_register_profile: //下一步
                // Rapid repeat taps are ignored. Otherwise a confirmation dialog appears before
                // onClickNext runs, since sex cannot be changed later; Cancel just closes the
                // dialog.
                if (!UnicodeUtil.isFastClick()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("性别设定后将不能修改，是否确认？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onClickNext();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                        }
                    });
                    builder.create().show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onClickBack(View v) {
        finish();

    }

    /**
     * Called with the path of the image the picker produced. It previews the image and remembers
     * the path for upload after the profile update.
     */
    public void onClickUploadAvatar(String imgPath) {
        imagePath = imgPath;
        //获取压缩图片
        Bitmap bitmap = BitmapUtil.loadFileBitmap(imgPath);
        avatarImageView.setImageBitmap(bitmap);
        // Clearing the prefilled remote URL makes the new local image the only avatar source, so
        // the check in onClickNext then depends on imagePath.
        registerUserBean.setAvatarUrl("");
    }

    /**
     * Returns the "avatar" string inside "data" only when the response's "result" is 1; a null
     * response, unparsable JSON or any other result gives null.
     */
    private String json2ImageName(String json) {
        String avater = null;
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.getInt("result") == 1) {
                    JSONObject jobj = obj.optJSONObject("data");
                    avater = jobj.optString("avatar");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return avater;
    }

    //提交修改结果
    public void onClickNext() {
        String nickName = nicknameEditText.getText().toString();
        String birthday = birthdayEditText.getText().toString();
        String msg;
        // Checks run in a fixed order and stop at the first failure with a toast: nickname blank,
        // birthday blank, nickname rules, sex chosen, then an avatar present.
        if (InputValidator.isBlank(nickName)) {
            ToastUtils.showToastRes(R.string.nick_name_isnull, this);
            return;
        }
        if (InputValidator.isBlank(birthday)) {
            ToastUtils.showToastRes(R.string.birthday_isnull, this);
            return;
        }

        if ((msg = InputValidator.validateNickname(nickName)) != null) {
            ToastUtils.showToast(msg, this);
            return;
        }
        int sex = sexRadioGroup.getCheckedRadioButtonId();
        // getCheckedRadioButtonId returns -1 when neither button is checked.
        if (sex == -1) {
            ToastUtils.showToastRes(R.string.register_sex_tip_pick, this);
            return;
        }
        // Either a newly picked image or an existing remote avatar URL satisfies the avatar
        // requirement.
        if (StringUtil.isEmpty(imagePath) && StringUtil.isEmpty(registerUserBean.getAvatarUrl())) {
            ToastUtils.showToastRes(R.string.register_avatar, this);
            return;
        }
        registerUserBean.setNickName(nickName);
        registerUserBean.setBirthday(birthday);
        registerUserBean.setAgree(true);
        // Any checked id other than the male button is stored as 0.
        registerUserBean.setSex((sex == R.id.radio_male) ? 1 : 0); //默认为女性
        // This progress dialog stays up until the handler dismisses it on an error or after the
        // avatar step.
        ProgressDialogHelper.showProgress(getString(R.string.common_wait), this);
        new UpdateUserInfoThread().start(); // 跳到下一步，更新用户基本信息


    }

    /**
     * Reads the form views again on this background thread instead of using the bean, maps them to
     * server fields, and reports to mHandler with success or with the exception message.
     */
    private class UpdateUserInfoThread extends Thread {
        public void run() {
            try {
                int sex = sexRadioGroup.getCheckedRadioButtonId();
                String nick = nicknameEditText.getText().toString().trim();
                // Keeps only the text before the first double space, so a field showing
                // "1992-02-01  Sat" would send "1992-02-01".
                String birth = birthdayEditText.getText().toString().trim().split("  ")[0];
                String profession = careerTextView.getText().toString().trim();
                // Gender starts at 0 (female) and becomes 1 only when the male button is checked.
                int gender = REGISTER_TYPE_TELPEPHONE;

                if (sex == R.id.radio_male) {
                    gender = 1;
                }
                int professionCon = 0;
                String professionContion = "";
                if (StringUtil.isNotEmpty(profession)) {
                    professionCon = professionsCon.get(profession);
                }
                // When no profession label is shown, the code stays 0 and is sent as an empty
                // string; otherwise it is sent as the decimal code, such as "3".
                professionContion = professionCon == 0 ? "" : String.valueOf(professionCon);

                //1.修改个人信息
                userMediator.updateUserProfile(userMediator.getUserId(), nick,
                        birth, professionContion, gender);

                mHandler.sendEmptyMessage(MSG_REGISTER_SUCCESS);
            } catch (MCException e) {
                e.printStackTrace();
                // The exception message travels as msg.obj and is shown as a toast by the handler.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_REGISTER_ERROR,
                        e.getMessage()));
            }
        }
    }


    @Override
    public void onLocationGetCallBack(boolean success, LocationInfo locationInfo) {
        if (success) {
            this.locationInfo = locationInfo;
        }
    }

    /**
     * Creates the picker used by onActivityResult and routes its chosen image URI into
     * onClickUploadAvatar; the bitmap variant of the callback is ignored.
     */
    public void onProfileUploadClick(View v) {
        picUploader = new PicUploader(this,
                PicUploader.ImageTpye.HEADIMAGE);
        picUploader.showImageSourceDialog();
        picUploader
                .setImageLoadListener(new PicUploader.ImageLoadListener() {

                    @Override
                    public void imageLoaded(Bitmap bitmap, String uri) {
                    }

                    @Override
                    public void imageLoaded(String uri) {
                        onClickUploadAvatar(uri);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only after onProfileUploadClick has created the picker; before
        // that they are dropped.
        if (picUploader != null) {
            picUploader.onActivityResult(requestCode, resultCode, data);
        }
    }


}
