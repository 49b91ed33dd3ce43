/*
 * Screen for creating a new group or editing an existing one, chosen by the KEY_FROM extra; the
 * mode sets the labels and, when editing, fills the fields from a passed GroupProfileInfo. The
 * avatar comes from the gallery or the camera and then goes through CropActivity, whose returned
 * path becomes groupAvatarPath; the location comes from PickLocationActivity along with lat and
 * lng. On submit the inputs are checked in a fixed order, then the mediator call runs on a worker
 * thread and reports back through mHandler. mHandler dismisses the progress dialog and either
 * shows the error or sets RESULT_OK, broadcasts ACTION_CREATE_GROUP and closes the screen.
 */
package com.daldania.xunle.view.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.crop.CropActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupCreateActivity extends AbstractActivity {
    /**
     * Request code 1 for the location picker; it differs from the avatar codes 11, 22 and 33, so
     * onActivityResult can tell the results apart.
     */
    private static final int REQUEST_LOCATION = 0x001; // 获取位置
    public static final String KEY_FROM = "FROM";
    /**
     * Values of the KEY_FROM extra; when the extra is absent, initView falls back to FROM_CREATE.
     */
    public static final int FROM_CREATE = 0x000;
    public static final int FROM_EDIT = 0x001;
    /**
     * Message codes read by mHandler; a GROUP_ERROR message carries the exception text in obj.
     */
    private static final int GROUP_SUCCESS = 0x001;
    private static final int GROUP_ERROR = 0x000;
    /**
     * Broadcast after every successful submit, both create and edit.
     */
    public static final String ACTION_CREATE_GROUP = "com.daldania.xunle.ACTION_CREATE_GROUP";

    private Context mContext = this;
    private int from;
    private ImageView avatarImageView;
    private EditText groupNameEditText;
    private EditText groupSummaryEditText;
    private TextView groupLocationTextView;
    /**
     * When editing, this starts as the stored avatar value, and a crop result replaces it;
     * comparing the two tells whether the image changed.
     */
    private String groupAvatarPath;
    private String groupLocation;
    /**
     * Boxed coordinates: null in create mode until a location is picked, then taken from the
     * picker result with 0 as the default.
     */
    private Double lat;
    private Double lng;
    private UserMediator userMediator;
    private GroupMediator groupMediator;
    private String result;
    /**
     * Set only in edit mode when the intent carries a profile with a group; while it is null, the
     * unchanged-data check on submit is skipped.
     */
    private GroupInfo groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_create_activity);
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        groupMediator = (GroupMediator) mediatorManager.getMediator("GroupMediator");
        initView();
    }

    private void initView() {
        TextView centerTextview = (TextView) findViewById(R.id.title_bar_centerTextview);
        TextView tipsTextview = (TextView) findViewById(R.id.tips_textview);
        final Button submitButton = (Button) findViewById(R.id.submit_button);
        avatarImageView = (ImageView) findViewById(R.id.avatar_imageview);
        groupNameEditText = (EditText) findViewById(R.id.name_edittext);
        groupSummaryEditText = (EditText) findViewById(R.id.summary_edittext);
        groupLocationTextView = (TextView) findViewById(R.id.location_textview);

        from = getIntent().getIntExtra(KEY_FROM, FROM_CREATE);
        if (from == FROM_CREATE) {
            centerTextview.setText(getResources().getString(R.string.group_create));
            tipsTextview.setText(getResources().getString(R.string.group_create_tips));
            submitButton.setText(getResources().getString(R.string.group_create_issue));
        } else if (from == FROM_EDIT) {
            centerTextview.setText(getResources().getString(R.string.group_edit));
            tipsTextview.setText(getResources().getString(R.string.group_edit_tips));
            submitButton.setText(getResources().getString(R.string.group_edit_confirm));
            if (getIntent() != null) {
                // The edit screen expects the profile serialized under the "groupProfileInfo" key;
                // if that is absent, the fields stay empty.
                GroupProfileInfo groupProfileInfo = (GroupProfileInfo) getIntent().getSerializableExtra("groupProfileInfo");
                if (groupProfileInfo != null) {
                    groupInfo = groupProfileInfo.getGroup();
                    if (groupInfo != null) {
                        groupNameEditText.setText(groupInfo.getNickName());//群名称
                        groupSummaryEditText.setText(groupInfo.getReplaceIntroduce());//群宣言
                        groupLocationTextView.setText(groupInfo.getAddress());//群物理地址
                        avatarImageView.setTag(groupInfo.getAvatar());//群图片路径
                        groupAvatarPath = groupInfo.getAvatar(); //图片路径
                        groupLocation = groupInfo.getAddress();
                        lat = groupInfo.getLatitude();
                        lng = groupInfo.getLongitude();
                        // Shows avatar_default while the stored avatar loads.
                        ImageLoader.getInstance().displayWithPlaceholder(groupAvatarPath, avatarImageView, R.drawable.avatar_default);
                    }
                }
            }

        }
    }

    /**
     * Opens the chooser for gallery or camera; the chosen image reaches groupAvatarPath only after
     * cropping.
     */
    public void onClickGroupAvatarUpload(View view) {
        start();
    }

    public void onClickPickLocation(View view) {
        Intent intent = new Intent(mContext, PickLocationActivity.class);
        // Puts the picker in group mode; its result comes back under REQUEST_LOCATION with
        // "address", "lat" and "lng" extras.
        intent.putExtra(PickLocationActivity.KEY_FROM, PickLocationActivity.FROM_GROUP);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    /**
     * Checks run in order (avatar, name, summary, location, unchanged data), so each click reports
     * at most one problem before any request is sent.
     */
    public void onClickGroupCreate(View v) {
        final String groupName = groupNameEditText.getText().toString();
        final String groupSummary = groupSummaryEditText.getText().toString();
        if (StringUtil.isEmpty(groupAvatarPath)) {
            ToastUtils.showToastRes(R.string.group_create_avatar_tips, mContext);
        } else if (InputValidator.validateGroupName(mContext, groupName)
                && InputValidator.validateGroupSummary(mContext, groupSummary)) {
            if (StringUtil.isEmpty(groupLocation)) {
                ToastUtils.showToastRes(R.string.group_create_location_tips, mContext);
            } else if (groupInfo != null
                    && groupName.equals(groupInfo.getNickName())
                    && groupSummary.equals(groupInfo.getReplaceIntroduce())
                    && groupInfo.getAvatar().equals(groupAvatarPath)
                    && groupInfo.getAddress().equals(groupLocation)) {
                // Reached only when editing and name, summary, avatar path and address all equal
                // the loaded values; lat and lng are not compared, so changing only the summary
                // still submits.
                ToastUtils.showToast("群资料未修改", GroupCreateActivity.this);
            } else {
                // The dialog is shown on the main thread before the worker starts, and mHandler
                // dismisses it for both outcomes.
                ProgressDialogHelper.showProgress("正在申请请稍后", GroupCreateActivity.this);
                if (from == FROM_CREATE) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // createGroup gets the current user's tag, the coordinates as
                                // Doubles, a fixed 0 and the local avatar path.
                                groupMediator.createGroup(
                                        userMediator.getCurrentUser().getTag(),
                                        groupName, groupSummary, groupLocation, lat, lng, 0, groupAvatarPath);
                                // The worker thread does no UI work itself; it posts to mHandler,
                                // which was created with the activity and handles messages on the
                                // main thread.
                                mHandler.sendMessage(mHandler.obtainMessage(GROUP_SUCCESS));
                            } catch (MCException e) {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(GROUP_ERROR, e.getMessage()));
                            }
                        }
                    }).start();
                } else if (from == FROM_EDIT) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // True only when a crop result has replaced the loaded avatar
                                // path.
                                boolean isUpdateImg = groupInfo.getAvatar().equals(groupAvatarPath) ? false : true;
                                if (isUpdateImg) {
                                    // updateGroup takes the coordinates as strings, unlike
                                    // createGroup, which takes them as Doubles.
                                    groupMediator.updateGroup(userMediator.getCurrentUser().getTag(),
                                            groupInfo.getGroupId(), groupName, groupSummary, groupLocation,
                                            String.valueOf(lat), String.valueOf(lng), 0, groupAvatarPath);
                                } else {
                                    // With the image unchanged, the stored avatar value is passed,
                                    // and at this point it equals groupAvatarPath.
                                    groupMediator.updateGroup(userMediator.getCurrentUser().getTag(),
                                            groupInfo.getGroupId(), groupName, groupSummary, groupLocation,
                                            String.valueOf(lat), String.valueOf(lng), 0, groupInfo.getAvatar());
                                }
                                mHandler.sendMessage(mHandler.obtainMessage(GROUP_SUCCESS));
                            } catch (MCException e) {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(GROUP_ERROR, e.getMessage()));
                            }
                        }
                    }).start();
                }
            }
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GROUP_ERROR:
                    // The error text is the exception message; the screen stays open so the user
                    // can submit again.
                    ToastUtils.showToast((String) msg.obj, GroupCreateActivity.this);
                    ProgressDialogHelper.dismissProgress();
                    break;
                case GROUP_SUCCESS:
                    ProgressDialogHelper.dismissProgress();
                    ToastUtils.showToast("提交成功", GroupCreateActivity.this);
                    // RESULT_OK informs the activity that launched this screen, and the broadcast
                    // reaches any other registered receivers.
                    setResult(RESULT_OK);
                    sendBroadcast(new Intent(ACTION_CREATE_GROUP));
                    finish();
                    break;
            }
        }
    };

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coordinates are replaced even when the address is empty, while the address is replaced
        // only when it is non-empty; for example, an empty address with lat 30.5 updates lat but
        // keeps the shown text.
        if (requestCode == REQUEST_LOCATION && resultCode == RESULT_OK) {
            final String addStr = data.getStringExtra("address");
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            if (StringUtil.isNotEmpty(addStr)) {
                groupLocation = addStr;
                groupLocationTextView.setText(addStr);
            }
        }
        // A cancel from any request stops here, after the location branch, which itself needed
        // RESULT_OK.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Handled before the data null check because the camera writes to the EXTRA_OUTPUT file
        // and its result intent may carry no data.
        if (requestCode == REQUEST_CAMERA) {
            handleCameraPhoto();
        }
        if (data != null) {
            if (requestCode == REQUEST_LOCAL) {
                handleLocalPhoto(data);
            }
            // CropActivity returns the cropped image path under the "path" extra.
            if (requestCode == REQUEST_ZOOM && resultCode == RESULT_OK) {
                String path = data.getStringExtra("path");
                this.groupAvatarPath = path;
                Uri fileUri = Uri.parse(path);
                // ImageView skips setImageURI when the URI equals the current one, so clearing it
                // first forces a reload of a crop written to the same path.
                avatarImageView.setImageURI(null);
                avatarImageView.setImageURI(fileUri);
            }
        }
    }

    /* 选择图片 */
    public final static String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes for the avatar flow: gallery pick, camera capture and crop.
     */
    public static final int REQUEST_CAMERA = 11;
    public static final int REQUEST_LOCAL = 22;
    public static final int REQUEST_ZOOM = 33;
    /**
     * Set by createImageFile before the camera starts and read by handleCameraPhoto when it
     * returns.
     */
    private String mCurrentPhotoPath = null;

    public void start() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item 0 of the upload_avatar array opens the gallery and item 1 the camera; any other
        // index does nothing.
        builder.setItems(R.array.upload_avatar,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                // local, 启动图库
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                // A pick from the external images collection returns a content Uri
                                // in the result data.
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        IMAGE_UNSPECIFIED);
                                startActivityForResult(intent, REQUEST_LOCAL);
                                break;
                            }
                            case 1: {
                                // camera
                                dispatchTakePictureIntent();
                                break;
                            }
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 相机拍照后的处理
     */
    private void handleCameraPhoto() {
        // If no capture file was created, the camera result is dropped without cropping.
        if (mCurrentPhotoPath != null) {
            Intent intent = new Intent(GroupCreateActivity.this, CropActivity.class);
            intent.putExtra("path", mCurrentPhotoPath);
            startActivityForResult(intent, REQUEST_ZOOM);
        }
    }

    /**
     * 照相
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.e("dispatchTakePictureIntent", ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A file Uri tells the camera app to write the full-size image to the file created
                // above.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * 选择图片处理
     */
    private void handleLocalPhoto(Intent data) {
        // First asks the content provider for a file path, then falls back to the Uri's own path
        // part; only when both are null is "file not found" shown.
        Uri targetUri = data.getData();
        String path = null;
        if (targetUri != null) {
            path = getPathFromUri(targetUri);
        }
        if (path == null && targetUri != null) {
            path = targetUri.getPath();
        }
        if (path == null) {
            ToastUtils.showToast("文件未找到", GroupCreateActivity.this);
        } else {
            Intent intent = new Intent(GroupCreateActivity.this, CropActivity.class);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_ZOOM);
        }
    }

    /**
     * Queries the single DATA column and returns null when there is no cursor, the column is
     * missing or there are no rows.
     */
    private String getPathFromUri(Uri uri) {
        String path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // 无该列或结果为空时返回 null
            if (column_index >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 根据日期生成图片的名称
     */
    private File createImageFile() throws IOException {
        // Names the file "JPEG" plus the capture time; createTempFile adds random characters
        // before ".jpg", so two shots in the same second still get separate files.
        String timeStamp = "JPEG" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_PICTURES);
        // Creates the public Pictures directory when it does not yet exist.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(timeStamp, ".jpg", storageDir);

        // Stored so that handleCameraPhoto can find the photo after the camera returns.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
}
