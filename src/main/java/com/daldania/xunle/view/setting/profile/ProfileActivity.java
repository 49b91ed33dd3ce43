/*
 * This screen edits the current user's profile: nickname, birthday with its constellation, career,
 * avatar and album photos. onCreate runs four steps in order: mediator lookup and the career map,
 * view lookup, filling fields from the stored user, and loading the province list. submit compares
 * the edited texts with the stored user. If nothing changed it finishes; otherwise it shows a
 * progress dialog and starts UpdateUserInfoThread. That thread posts 0 or 1 to mHandle, which
 * dismisses the dialog, toasts and finishes. The back key also goes through submit.
 * onActivityResult takes the nickname editor result, forwards every result to the current
 * PicUploader, and removes a returned album path.
 */
package com.daldania.xunle.view.setting.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.FolderContents;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.util.PlistParser;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractFragmentActivity;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.common.CircleImageView;
import com.daldania.xunle.view.setting.DatePickerFragment;
import com.daldania.xunle.view.setting.VideoSplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProfileActivity extends AbstractFragmentActivity {
	public static final String TAG = "ProfileActivity";

	public static final int REQUEST_ALBUM = 2;
	/**
	 * This is set when the instance is constructed, so it refers to this activity.
	 */
	private Context context = this;
	private UserMediator userMediator;
	private MapLocMediator mapLocMediator;
	private TextView idTextView;
	private TextView nicknameTextView;
	private TextView birthdayTextView;
	private TextView careerTextView;
	private CircleImageView avatarImageview;
	private ImageView vipImageView;
	private PicUploader picUploader;
	private String[] profession_str;
	/**
	 * This maps each shown career name to its code, that is index + 1. Of duplicate names, the
	 * later index wins.
	 */
	private HashMap<String, Integer> professionsCon = new HashMap<String, Integer>();
	private ArrayList<FolderContents> districtList;// 省份数组
	private String[] states;
	private String[] cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_activity);
		initValues();
		initView();
		bindData();
		getData();
	}

	private void initValues() {

		userMediator = (UserMediator) mediatorManager.getMediator(
				"UserMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance()
				.getMediator("MapLocMediator");

		// Codes are positions in this array. bindData uses the same order to turn a stored code
		// back into text.
		profession_str = getResources().getStringArray(
				R.array.other_profile_career);
		// career codes start at 1
		for (int i = 0; i < profession_str.length; i++) {
			professionsCon.put(profession_str[i], i + 1);
		}
	}

	private void getData() {
		// A list already cached in the mediator is reused, so the asset file is parsed only when
		// it is absent.
		districtList = userMediator.getFeeds();
		if (districtList != null) {
			states = new String[districtList.size()];
			for (int i = 0; i < districtList.size(); i++) {
				states[i] = districtList.get(i).getFolderName();
			}

			return;
		}

		// Parsing runs off the UI thread. states stays null until this thread has filled it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If opening or parsing the asset fails, the IOException is printed, and
					// districtList and states are left as they were.
					InputStream inputStream = getResources().getAssets().open("citylist.plist");
					districtList = PlistParser.parse(inputStream);
					userMediator.setFeeds(districtList);

					states = new String[districtList.size()];
					for (int i = 0; i < districtList.size(); i++) {
						states[i] = districtList.get(i).getFolderName();

					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initView() {
		idTextView = (TextView) findViewById(R.id.profile_uid);
		nicknameTextView = (TextView) findViewById(R.id.profile_nickname);
		birthdayTextView = (TextView) findViewById(R.id.profile_birthday);
		careerTextView = (TextView) findViewById(R.id.profile_profession);
		avatarImageview = (CircleImageView) findViewById(R.id.avatorImageView);
		vipImageView = (ImageView) findViewById(R.id.profile_vip);
	}

	/**
	 * The path is removed from the stored album and the user is saved. A user with no album list
	 * is left unchanged.
	 */
	private void updateAlbumView(String filePath) {
		User user = userMediator.getCurrentUser();
		ArrayList<String> photos = user.getAlbum();
		if (photos != null) {
			photos.remove(filePath);
			user.setAlbum(photos);
			userMediator.saveUser(user);
		}
	}

	public void onClickAddImage() {
		// A new uploader is kept in the field each time, so onActivityResult forwards results to
		// the latest one.
		picUploader = new PicUploader(this,
				userMediator.getCurrentUser().getUid(),
				PicUploader.ImageTpye.ALBUM, mapLocMediator.getLocation());
		picUploader.showImageSourceDialog();
		picUploader.setImageLoadListener(new PicUploader.ImageLoadListener() {

			@Override
			public void imageLoaded(Bitmap bitmap, String imageFile) {
				// The uploaded file is appended to the album, creating the list if the user has
				// none, and the user is saved.
				User user = userMediator.getCurrentUser();
				ArrayList<String> photos = user.getAlbum();
				if (photos == null)
					photos = new ArrayList<String>();
				photos.add(imageFile);
				user.setAlbum(photos);
				userMediator.saveUser(user);
			}

			@Override
			public void imageLoaded(String filePath) {

			}

		});
	}

	@Override
	public void onClickBack(View v) {
		finish();
	}

	public void onClickSave(View v) {
		submit();
	}

	private void submit() {
		String nickname = nicknameTextView.getText().toString().trim();
		// The birthday text is "date  constellation". Splitting on two spaces keeps the date:
		// "1990-05-01  X" gives "1990-05-01". Empty text gives "".
		String birthday = birthdayTextView.getText().toString().trim()
				.split("  ")[0];
		String profession = careerTextView.getText().toString().trim();

		// An empty career text stays 0, meaning no career.
		int career = 0;
		if (StringUtil.isNotEmpty(profession)) {
			career = professionsCon.get(profession);
		}

		User user = userMediator.getCurrentUser();
		// With no current user nothing happens. The activity stays open, and onKeyDown then lets
		// the default back handling run.
		if (user != null) {
			// The user is unchanged only if all three fields match. The career is compared as
			// text, so no choice compares "0".
			if (nickname.equals(user.getNickname())
					&& birthday.equals(user.getBirthday())
					&& String.valueOf(career).equals(user.getCareer())) {
				finish();
			} else {
				ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait), this.context);
				new UpdateUserInfoThread().start();
			}
		}
	}

	/**
	 * The texts are read again here rather than passed in. The thread reads the views after submit
	 * has returned.
	 */
	private class UpdateUserInfoThread extends Thread {
		@Override
		public void run() {
			try {
				String nickname = nicknameTextView.getText().toString().trim();
				String birthday = birthdayTextView.getText().toString().trim()
						.split("  ")[0];
				String profession = careerTextView.getText().toString().trim();
				// Sex is not edited on this screen, so the stored value is sent back unchanged.
				int sex = userMediator.getCurrentUser().getSex();

				int career = 0;
				if (StringUtil.isNotEmpty(profession)) {
					career = professionsCon.get(profession);
				}

				// Code 0 is sent as an empty career string.
				String careers = career == 0 ? "" : String.valueOf(career);
				userMediator.updateUserProfile(userMediator.getUserId(),
						nickname, birthday, careers, sex);
				// what 0 means success. Only MCException reaches the failure branch.
				mHandle.sendEmptyMessage(0);
			} catch (MCException e) {
				e.printStackTrace();
				mHandle.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * The handler is created with the activity, so handleMessage runs on the thread that built it.
	 * Both outcomes finish the screen.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case 0:
				ToastUtils.showToast("资料更新成功", context);
				finish();
				break;
			case 1:
				ToastUtils.showToast("资料更新失败", context);
				finish();
				break;
			default:
				break;
			}
		};
	};

	private void bindData() {
		User user = userMediator.getCurrentUser();
		if (user != null) {

			// The nickname goes through ExpressionUtil here, the same as an edited nickname in
			// onActivityResult.
			nicknameTextView.setText(ExpressionUtil.getExpressionString(this, user.getNickname(), false));

			final String birStr = user.getBirthday();
			String strBirth = StringUtil.trimToEmpty(birStr);
			if (StringUtil.isNotEmpty(strBirth)) {
				// The two-space separator written here is the one submit and
				// onProfileBirthdayClick rely on.
				birthdayTextView.setText(user.getBirthday() + "  "
						+ StringUtil.getConstellation(strBirth));
			}
			idTextView.setText(user.getUid());

			if (StringUtil.isNotEmpty(user.getCareer())) {
				// Stored codes are 1-based. With 5 careers, code 5 shows entry 4, and 0 or 6 leave
				// the text as it is. Non-numeric text makes Integer.valueOf throw.
				int career = Integer.valueOf(user.getCareer());
				if (career <= profession_str.length && career > 0) {
					careerTextView.setText(profession_str[career - 1]);
				}
			}

			ImageLoader.getInstance().displayWithResource(
					ImageUrlUtil.getAvatarUrl150(
							user.getUid(), user.getAvatarTime()),
					avatarImageview,
					R.drawable.avatar_default_circle);

		}
	}

	public void onAvatarUploadClick(View v) {
		picUploader = new PicUploader(this,
				userMediator.getUserId(),
				PicUploader.ImageTpye.HEADIMAGE,
				mapLocMediator.getLocation());

		picUploader.showImageSourceDialog();
		picUploader.setImageLoadListener(new PicUploader.ImageLoadListener() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// The bitmap and the URL are applied separately, so either may arrive without the
				// other.
				if (bitmap != null) {
					avatarImageview.setImageBitmap(bitmap);
				}
				if (imageUrl != null) {
					userMediator.setAvatar(imageUrl);
				}
			}
			@Override
			public void imageLoaded(String filePath) {
			}
		});
	}

	public void onVideoCertificationClick(View v) {
		Intent intent = new Intent(this,
				VideoSplashActivity.class);
		startActivity(intent);
	}

	public void onProfileProfessionClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(profession_str, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				careerTextView.setText(profession_str[which]);
			}
		});
		builder.create().show();
	}

	public void onProfileBirthdayClick(View v) {
		Date date;
		try {
			// DateFormat.parse reads from the start and ignores trailing text, so the
			// constellation suffix is allowed. Empty or unparsable text falls back to today.
			date = new SimpleDateFormat("yyyy-MM-dd").parse(birthdayTextView.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}

		DatePickerFragment picker = DatePickerFragment
				.newInstance(date.getTime(),
						new DatePickerFragment.IDateSet() {
							@Override
							public void dateSetCallback(String dateText) {
								// The year is dropped before the constellation lookup:
								// "1990-05-01" gives "-05-01".
								String constellationText = dateText.substring(
										dateText.indexOf("-"),
										dateText.length());
								// The two single spaces form the same two-space separator that
								// bindData writes.
								birthdayTextView.setText(dateText
										+ " "
										+ " "
										+ StringUtil.getConstellation(constellationText));
							}
						});
		picker.show(getSupportFragmentManager(), "datePicker");
	}

	public void onProfileNicknameClick(View v) {
		Intent intent = new Intent(this,
				EditInputActivity.class);
		// Flag 2002 marks a nickname edit. An empty nickname sends no current content.
		intent.putExtra("KEY_TITLEFLAG", 2002);
		if (!nicknameTextView.getText().toString().trim().equals(""))
			intent.putExtra("KEY_CONTENT", nicknameTextView.getText().toString().trim());
		startActivityForResult(intent, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The nickname editor reports success with result code 1001, on the 1002 request.
		if (requestCode == 1002
				&& resultCode == 1001
				&& data != null) {
			String content = data.getStringExtra("KEY_CONTENT");
			int titleFlag = data.getIntExtra("KEY_TITLEFLAG", 0);
			// Only a result that echoes flag 2002 updates the nickname, and an empty result keeps
			// the old one.
			if (titleFlag != 0
					&& 2002 == (titleFlag)) {
				if (content != null && !content.equals("")) {
					nicknameTextView.setText(ExpressionUtil.getExpressionString(this, content.trim(), false));

				}
			}
		}

		// 图片处理
		if (picUploader != null) {
			// Every result is forwarded, whatever its codes, so the uploader can match its own
			// requests.
			picUploader.onActivityResult(requestCode, resultCode, data);
		}

		// 相册操作
		if (requestCode == 1002 && resultCode == 1003) {
			// Result 1003 on the same request code carries an album image path to remove.
			String uploadPath = data.getStringExtra("imagePath");
			if (StringUtil.isNotEmpty(uploadPath)) {
				this.updateAlbumView(uploadPath);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back submits instead of default handling; submit finishes once saving is done.
			submit();
			// Back is consumed only when there is a user. Otherwise submit did nothing and default
			// back handling runs.
			if (userMediator.getCurrentUser() != null) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
