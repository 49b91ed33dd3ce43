/*
 * Screen for writing a new post with text and either images or one video, chosen by the "type"
 * intent extra. Image paths live in imagePathList, which may end with a "camera_default" entry
 * that the grid shows as the add cell; getIntentArrayList strips any entry containing "default"
 * before the paths are used. Results from the album, camera, image viewer and cover picker arrive
 * in onActivityResult and refresh the single GridImageAdapter, and a chosen cover time is stored
 * in thumbTime. onClickSave builds a local TLDynamic for the current user, hands it to
 * DynamicIssueService and closes the screen, while mHandle turns success or error messages into a
 * broadcast, a toast or a tips dialog.
 */
package com.daldania.xunle.view.dynamic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.viewimage.ViewImagesLocalActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DynamicIssueActivity extends AbstractDynamicIssueActivity {
    /**
     * what codes read by mHandle: success broadcasts and closes, error shows feedback.
     */
    private static final int MSG_ISSUE_SUCCESS = 1;
    private static final int MSG_ISSUE_ERROR = 2;

    /**
     * Request codes for startActivityForResult; the image viewer also uses REQUEST_ALBUM, so its
     * results go through the album branch.
     */
    public static final int REQUEST_IMAGE = 1;
    public static final int REQUEST_ALBUM = 2;
    public static final int REQUEST_PICK_VIDEO_FACE = 3;//视频选择封面
    public static final int REQUEST_VIEWIMAGE = 4;

    /**
     * Stored as the post type, matching the checks for 1 and 2 in DynamicImageView.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private int type;

    private Context context = this;
    private EditText contentView;
    private TextView contentTipView;
    private FullHeightGridView attachView;
    private ImageView videoView;
    private TextView issueTipView;

    private RelativeLayout videoLayout;

    private GridImageAdapter imageAdapter;
    private UserMediator userMediator;

    private ArrayList<String> imagePathList = new ArrayList<String>();
    /**
     * Frame time of the chosen video cover, taken from the picker's "time" extra; stays 0 until a
     * cover is chosen and is saved with a video post.
     */
    private long thumbTime = 0;
    // 拍照时生成的图片路径
    private String mCurrentPhotoPath = null;
    private TextView pickVideoImageTextView;//' 选取封面的图片'

    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed first for every message, including unknown codes.
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {
                case MSG_ISSUE_SUCCESS:
                    Intent intent = new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
                    context.sendBroadcast(intent);

                    ToastUtils.showToast("发布成功", context);
                    finish();
                    break;
                case MSG_ISSUE_ERROR:
                    // Error code -17 opens the video auth tips dialog, 0 shows nothing, and any
                    // other code shows an error toast.
                    if (msg.arg1 == -17) {
                        MyTipsDialog.showVideoAuthTipsDialog(context);
                    } else if (msg.arg1 != 0) {
                        ToastUtils.showErrorToast(msg.arg1, context);
                    }
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Shows the current length against 140, for example "12/140" after twelve characters.
            contentTipView.setText(new StringBuilder(String.valueOf(s.length())).append("/140").toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_activity);
        // initView must run before initData, which changes the views it finds, and initMediator
        // before any save, which needs userMediator.
        initMediator();
        initView();
        initData();
        bindListener();
    }

    /**
     * 根据类型，初始化一些针对选图或者选视频的静态和变量
     */
    private void initData() {
        // A missing extra defaults to TYPE_IMAGE; any other value leaves the views as the layout
        // defines them.
        type = getIntent().getIntExtra("type", TYPE_IMAGE);
        switch (type) {
            case TYPE_IMAGE://选图提交
                attachView.setVisibility(View.VISIBLE);
                videoLayout.setVisibility(View.GONE);
                pickVideoImageTextView.setVisibility(View.GONE);
                // The passed list may be null, in which case no add cell is appended and the
                // adapter gets null.
                imagePathList = getIntent().getStringArrayListExtra("dataList");
                handleCameraPhoto();
                break;
            case TYPE_VIDEO:
                final String filePath = getIntent().getStringExtra("path");
                videoView = (ImageView) findViewById(R.id.image_video);
                videoLayout.setVisibility(View.VISIBLE);
                pickVideoImageTextView.setVisibility(View.VISIBLE);
                attachView.setVisibility(View.GONE);
                // Shows a 100 by 100 thumbnail of the video; tapping it opens the cover picker
                // with the same path.
                videoView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.loadVideoThumbnail(filePath,
                        100, 100, 1)));

                videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,PickVideoThumbActivity.class);
						intent.putExtra("path", filePath);
						((Activity)context).startActivityForResult(intent, REQUEST_PICK_VIDEO_FACE);
					}
				});
                break;
        }
    }

    /**
     * 根据不同请求，回调后进行相应处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled camera shot is detected by comparing the file's length with
            // fileLastLength; when they match, the file is marked for deletion at exit and the
            // path is cleared.
            if (requestCode == REQUEST_IMAGE) {//从拍照返回
                File temp = new File(mCurrentPhotoPath);
                fileCurrLength = temp.length();
                if (fileLastLength == fileCurrLength) {
                    temp.deleteOnExit();
                    mCurrentPhotoPath = null;
                }
            } else if (requestCode == REQUEST_ALBUM) {//从本地图库返回
                if (imagePathList == null) {
                    imagePathList = new ArrayList<String>();
                    imagePathList.add("camera_default");
                } else {
                    if (imagePathList.size() < 8) {
                        imagePathList.add("camera_default");
                    }
                }
                if (imageAdapter == null) {
                    imageAdapter = new GridImageAdapter(context, imagePathList, attachView);
                    attachView.setAdapter(imageAdapter);
                } else {
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // The placeholder is removed before the new photo is appended, and handleCameraPhoto
            // puts it back at the end, so it always stays last.
            if (requestCode == REQUEST_IMAGE) {//添加过图片了
                if (imagePathList == null) {
                    imagePathList = intentArraylist(mCurrentPhotoPath);
                } else {
                    imagePathList = getIntentArrayList(imagePathList);//去除默认图片
                    imagePathList.add(mCurrentPhotoPath);
                }
                handleCameraPhoto();
            } else if (requestCode == REQUEST_ALBUM) {
                if (resultCode == Activity.RESULT_OK) {
                    handleAlbumList(data);
                }
            } else if (requestCode == REQUEST_PICK_VIDEO_FACE) {
                if(RESULT_OK == resultCode){
                	// Reads the chosen frame time and path and redraws the video thumbnail from
                	// that frame.
                	thumbTime = data.getLongExtra("time",0);
                	String path = data.getStringExtra("path");
                	videoView.setBackgroundDrawable(new BitmapDrawable(BitmapUtil.getVideoFrame(path,
                	        100, 100,
                	        thumbTime)));
                }
            }
        }
    }

    /**
     * 从相册过来数据集合
     *
     * @param data
     */
    private void handleAlbumList(Intent data) {
        // Clears and refills the same list instance that was given to the adapter, adding the add
        // cell below eight entries: three picks give four cells, eight picks give eight cells.
        // With no list returned, a new list holding only the add cell is assigned.
        ArrayList<String> local = data.getExtras().getStringArrayList("dataList");
        if (local != null) {
            if (local.size() < 8) {
                local.add("camera_default");
            }
            imagePathList.clear();
            imagePathList.addAll(local);
            imageAdapter.notifyDataSetChanged();
        } else {
            imagePathList = new ArrayList<String>();
            imagePathList.add("camera_default");
        }
    }

    /**
     * 当拍照回来后的数据处理，添加一个默认图片
     */
    private void handleCameraPhoto() {
        // The adapter is created once, on first use; later calls only notify it of changes.
        handleImagePathList();
        if (imageAdapter == null) {
            imageAdapter = new GridImageAdapter(context, imagePathList, attachView);
            attachView.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保留默认照片一张
     */
    private void handleImagePathList() {
        if (imagePathList != null) {
            // The add cell is appended only below eight entries, for example seven paths give
            // eight cells and eight paths give none. Callers remove any earlier placeholder first,
            // since this method does not check for one.
            if (imagePathList.size() < 8) {
                imagePathList.add("camera_default");
            }
        }
    }

    // 初始化中介者
    private void initMediator() {
        // Looked up by name from the mediator manager; genDynamic uses it to get the current user.
        userMediator = (UserMediator) mediatorManager
                .getMediator("UserMediator");
    }

    /**
     * 监听点击索引图片
     */
    private void bindListener() {
        attachView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Any cell whose text contains "default" opens the add dialog. Any other
                        // cell opens the viewer, which strips the placeholder from imagePathList
                        // in place; because the placeholder is always last, the clicked position
                        // still matches the real images.
                        String r_path = (String) ((Adapter) parent.getAdapter())
                                .getItem(position);
                        if ((r_path).contains("default")) {
                            onClickAdd();
                        } else {
                            String[] images = getIntentFileNames(imagePathList);
                            onClickViewImage(images, position);
                        }
                    }
                });
    }

    private void onClickViewImage(String[] images, int position) {
        Intent intent = new Intent(context, ViewImagesLocalActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("showIndex", position);
        // Started under REQUEST_ALBUM, so a cancel restores the add cell and an OK result is read
        // as a new album list.
        intent.putExtra("from", 1);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    // 初始化显示页面
    private void initView() {
        pickVideoImageTextView = (TextView) findViewById(R.id.pickVideoImageTextView);
        contentView = (EditText) findViewById(R.id.edittext_content);
        contentTipView = (TextView) findViewById(R.id.edittext_tip);
        attachView = (FullHeightGridView) findViewById(R.id.gridview_attach);
        videoView = (ImageView) findViewById(R.id.image_video);
        issueTipView = (TextView) findViewById(R.id.text_issue_tip);
        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        issueTipView.setVisibility(View.VISIBLE);

        contentView.addTextChangedListener(textWatcher);
    }

    public void onClickCancel(View v) {
        finish();
    }

    // 点击添加相册内容
    public void onClickAdd() {
        // Item 0 opens the album and item 1 the camera, in the order of the upload_avatar array.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(R.array.upload_avatar,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // 从相册选
                                Intent i = new Intent(context, AlbumActivity.class);
                                i.setFlags(REQUEST_ALBUM);
                                //传递已选图片
                                Bundle b = new Bundle();
                                // The album receives the already chosen paths without the
                                // placeholder; note that this strips imagePathList itself.
                                ArrayList<String> images = getIntentArrayList(imagePathList);
                                b.putStringArrayList("dataList", images);
                                i.putExtras(b);
                                startActivityForResult(i, REQUEST_ALBUM);
                                break;
                            case 1:
                                // 拍照
                                mCurrentPhotoPath = dispatchTakePictureIntent();
                                break;
                        }
                    }
                });
        builder.create().show();
    }

    //返回编辑界面的数据
    private ArrayList<String> getIntentArrayList(ArrayList<String> imagePaths) {
        // Modifies and returns the list it is given, removing every entry whose text contains
        // "default"; a null or empty list is returned as it is.
        ArrayList<String> removePath = new ArrayList<String>();
        if (imagePaths != null && imagePaths.size() > 0) {//去掉默认图片
            for (String s : imagePaths) {
                if (s.contains("default")) {
                    removePath.add(s);//得到要去掉图片的集合
                }
            }
            imagePaths.removeAll(removePath);
            return imagePaths;
        } else {
            return imagePaths;
        }
    }

    //排除默认图片
    private String[] getIntentFileNames(ArrayList<String> imagePaths) {
        imagePaths = getIntentArrayList(imagePaths);
        // Returns null when no real paths remain, otherwise an array in list order.
        String[] filepath = null;
        if (imagePaths != null && imagePaths.size() > 0) {
            filepath = new String[imagePaths.size()];
            imagePaths.toArray(filepath);
        }
        return filepath;
    }

    /**
     * 保存按钮点击事件
     *
     * @param v
     */
    public void onClickSave(View v) {
        String content = contentView.getText().toString();
        // Only image posts are checked: at least one real path is needed, and the check also
        // removes the placeholder from imagePathList.
        if (type == TYPE_IMAGE) {
            ArrayList<String> filepaths = getIntentArrayList(imagePathList);
            if (filepaths == null || filepaths.size() == 0) {
                ToastUtils.showToast("请至少选择一张图片", context);
                return;
            }
        }
        // The video path is read for both types; genDynamic ignores it for image posts.
        String filepath = getIntent().getExtras().getString("path");//视频路径
        ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
        final TLDynamic dynamic = genDynamic(content, type, getIntentArrayList(imagePathList), filepath);

        Intent intent = new Intent(context, DynamicIssueService.class);
        Bundle b = new Bundle();
        b.putSerializable("dynamic", dynamic);
        intent.putExtras(b);
        startService(intent);
        // The upload runs in DynamicIssueService, so this screen closes right after the service is
        // started.
        finish();
    }

    private TLDynamic genDynamic(String content, int type, ArrayList<String> filepaths, String filepath) {
        User user = userMediator.getCurrentUser();

        TLDynamic dynamic = new TLDynamic();
        // Marked local so DynamicImageView reads the images from disk instead of by remote size;
        // creation time is set to now.
        dynamic.setLocal(true);
        dynamic.setVideoAuth(user.getVideoAuth());
        dynamic.setUid(user.getUid());
        dynamic.setAvatar(user.getAvatar());
        dynamic.setNickName(user.getNickName());
        dynamic.setContent(content);
        dynamic.setCreateTime(new Date());

        switch (type) {
            case TYPE_IMAGE:
                dynamic.setType(TYPE_IMAGE);
                if (filepaths != null && filepaths.size() > 0) {
                    dynamic.setImages(getIntentFileNames(filepaths));
                }
                break;
            case TYPE_VIDEO:
                dynamic.setType(TYPE_VIDEO);
                if (!TextUtils.isEmpty(filepath)) {
                    // A video post stores its file path as the single entry of the images array,
                    // with the chosen cover time, and only when the path is non-empty.
                    dynamic.setImages(new String[]{filepath});
                    dynamic.setThumbTime(thumbTime);
                }
                break;
        }

        return dynamic;
    }
}
