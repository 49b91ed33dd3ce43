/*
 * Lets the user pick up to eight images from the device's media store, or one for an avatar,
 * grouped by folder. A background task reads every image path and its folder name and groups them.
 * Back on the UI thread, it fills the grid with all images, and the folder list can then switch
 * the grid to one group. Each checked image gets a thumbnail in a horizontal strip; the select
 * listener and removePath keep hashMap, selectedDataList and that strip in step. The OK button
 * either returns the selected paths to the caller or opens DynamicIssueActivity with them,
 * depending on the FROM_* value the caller put in the intent flags.
 */
package com.daldania.xunle.view.dynamic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daldania.xunle.R;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.util.imagecache.ImageLoader2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AlbumActivity extends Activity {

	private Context context = this;
	private GridView gridView;
	private ArrayList<String> dataList = new ArrayList<String>();
	private AlbumGridViewAdapter gridImageAdapter;
	private LinearLayout listLayout;
	private ListView albumListView;
	private AlbumListViewAdapter listViewAdapter;
	private LinearLayout selectedImageLayout;
	private Button okButton;
	/**
	 * Album names in list order, with 全部 first; filled once loading finishes.
	 */
	private ArrayList<String> mapKeys = new ArrayList<String>();
	/**
	 * Maps each selected path to its thumbnail in the strip; removePath uses it to find the view
	 * to take out.
	 */
	private HashMap<String, ImageView> hashMap = new HashMap<String, ImageView>();
	private ArrayList<String> selectedDataList = new ArrayList<String>();
	private ArrayList<String> registerDataList = new ArrayList<String>();
	private boolean isListShow = false;
	private TextView typeTextView;
	/**
	 * Maps each folder name to its image paths, plus 全部 for every path.
	 */
	private HashMap<String, ArrayList<String>> albumDataList = new HashMap<String, ArrayList<String>>();
	/**
	 * The caller's FROM_* value, passed through the Intent flags rather than an extra.
	 */
	private int flag;
	public static final int FROM_DIALOG = 1;
	public static final int FROM_DYNAMIC = 2;
	public static final int FROM_PROFILE = 3;
	public static final int FROM_REGISTER = 4;
	public static final int FROM_AVATAR = 5;
	private HorizontalScrollView scrollview;
	private ProgressBar progressBar;// 图片更新的进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		flag = intent.getFlags();
		if (bundle != null) {
			// Paths already chosen before this screen opened; without this extra the list starts
			// empty.
			selectedDataList = (ArrayList<String>) bundle
					.getSerializable("dataList");
		}

		// init starts the background load and builds the selection strip; initListener then wires
		// up the grid and the OK button.
		init();
		initListener();
	}

	public void onClickBack(View view) {
		finish();
	}

	private void init() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		progressBar.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				selectedDataList);
		gridView.setAdapter(gridImageAdapter);
		albumListView = (ListView) findViewById(R.id.albumListview);
		typeTextView = (TextView) findViewById(R.id.all_textview);
		listLayout = (LinearLayout) findViewById(R.id.listLayout);
		// Only starts the load; the grid stays empty until onPostExecute fills dataList.
		refreshData();
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_image_layout);
		okButton = (Button) findViewById(R.id.ok_button);
		if (flag == AlbumActivity.FROM_AVATAR) {
			okButton.setText("完成");
		}
		scrollview = (HorizontalScrollView) findViewById(R.id.scrollview);

		initSelectImage();
	}

	private void listAnimationShow() {
		// Built lazily on first show, from mapKeys and albumDataList as they are at that moment.
		if (listViewAdapter == null) {
			listViewAdapter = new AlbumListViewAdapter(this, mapKeys,
					albumDataList);
		}
		albumListView.setAdapter(listViewAdapter);
		Animation animation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		listLayout.setAnimation(animation);
		animation.startNow();
		listLayout.setVisibility(View.VISIBLE);
		isListShow = true;
	}

	private void listAnimationHide() {
		Animation animation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		listLayout.setAnimation(animation);
		animation.startNow();
		listLayout.setVisibility(View.GONE);
		isListShow = false;
	}

	public void onFileSelectMore(View view) {
		if (isListShow) {
			listAnimationHide();
		} else {
			listAnimationShow();
		}
	}

	/**
	 * Hides the folder list, replaces the grid contents in place with the chosen folder's paths,
	 * and shows the folder name as the heading.
	 */
	public void listItemSelect(String type, ArrayList<String> arrayList) {
		listAnimationHide();
		dataList.clear();
		dataList.addAll(arrayList);
		typeTextView.setText(type.toString());
		gridImageAdapter.notifyDataSetChanged();
	}

	private void initSelectImage() {

		if (selectedDataList != null) {
			// Rebuilds a thumbnail for each path passed in, so a reopened picker shows the earlier
			// choice.
			for (final String path : selectedDataList) {

				final ImageView imageView = (ImageView) LayoutInflater.from(
						this).inflate(R.layout.choose_imageview,
						selectedImageLayout, false);
				selectedImageLayout.addView(imageView);
				hashMap.put(path, imageView);

				ImageLoader2.getInstance(this).displayImage(imageView, path,
						R.drawable.issue_button_add, 100, 100);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removePath(path);
						// Refreshes the grid so the removed image's toggle shows as unchecked.
						gridImageAdapter.notifyDataSetChanged();
					}
				});
			}
			if (flag == AlbumActivity.FROM_AVATAR) {
				okButton.setText("完成");
			} else {
				// For example, three preset paths show 完成(3/8).
				okButton.setText("完成(" + selectedDataList.size() + "/8)");
			}
		}
	}

	private void initListener() {
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(final ToggleButton toggleButton,
							int position, final String path, boolean isChecked) {
						if (flag == AlbumActivity.FROM_AVATAR) {
							// An avatar takes one image. Once one is selected, any tap unchecks
							// the toggle, and if the tapped image is the selected one it is
							// deselected. Choosing a different image therefore needs the first one
							// removed first.
							if (selectedDataList.size() >= 1) {
								toggleButton.setChecked(false);
								removePath(path);
								return;
							}
						} else {
							// At the limit of eight the tap is undone. removePath returns false
							// when the tapped image was not selected, and only then does the limit
							// toast appear, so tapping an already selected image still deselects
							// it.
							if (selectedDataList.size() >= 8) {
								toggleButton.setChecked(false);
								if (!removePath(path)) {
									Toast.makeText(AlbumActivity.this,
											"只能选择" + 8 + "张图片", 200).show();
								}
								return;
							}
						}

						if (isChecked) {
							// A repeated check of a path that is already selected is ignored, so
							// no second thumbnail is added.
							if (!hashMap.containsKey(path)) {
								ImageView imageView = (ImageView) LayoutInflater
										.from(AlbumActivity.this)
										.inflate(R.layout.choose_imageview,
												selectedImageLayout, false);
								selectedImageLayout.addView(imageView);
								// Delayed so the strip has measured the new thumbnail. dx is how
								// far the content overflows the visible width: content 500 wide in
								// a view 300 wide scrolls to 200, which brings the newest
								// thumbnail to the right edge.
								imageView.postDelayed(new Runnable() {

									@Override
									public void run() {
										int dx = selectedImageLayout
												.getMeasuredWidth()
												- scrollview.getWidth();
										if (dx > 0) {
											scrollview.smoothScrollTo(dx, 0);
										}
									}
								}, 100);
								hashMap.put(path, imageView);
								selectedDataList.add(path);
								ImageLoader2.getInstance(AlbumActivity.this)
										.displayImage(imageView, path,
												R.drawable.issue_button_add,
												100, 100);

								imageView
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Unchecks the grid toggle as well, since this tap
												// happens in the strip, not in the grid.
												toggleButton.setChecked(false);
												removePath(path);
											}
										});
								if (flag == AlbumActivity.FROM_AVATAR) {
									okButton.setText("完成");
								} else
									okButton.setText("完成("
											+ selectedDataList.size() + "/8"
											+ ")");
							}

						} else {
							removePath(path);
						}

					}
				});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedDataList.size() == 0) {
					ToastUtils.showToast("请选择至少一张图片", context);
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("dataList", selectedDataList);
					intent.putExtras(bundle);
					// Dynamic, register and avatar callers started this screen for a result and
					// get the list back. Any other value, such as FROM_DIALOG, FROM_PROFILE or no
					// flag, opens DynamicIssueActivity with the images as its content.
					switch (getIntent().getFlags()) {
					case FROM_DYNAMIC:
						setResult(RESULT_OK, intent);
						break;
					case FROM_REGISTER:
						setResult(RESULT_OK, intent);
						break;
					case FROM_AVATAR:
						setResult(RESULT_OK, intent);
						break;
					default:
						intent.setClass(context, DynamicIssueActivity.class);
						intent.putExtra("type", DynamicIssueActivity.TYPE_IMAGE);
						startActivity(intent);
						break;
					}
					// Runs on every branch, so after the default branch the picker does not stay
					// underneath the new screen.
					finish();
				}
			}
		});
	}

	private boolean removePath(String path) {
		boolean isUnSelect = false;
		// Only a selected path is removed; the return value tells the caller whether anything
		// changed.
		if (hashMap.containsKey(path)) {
			selectedImageLayout.removeView(hashMap.get(path));
			hashMap.remove(path);
			removeOneData(selectedDataList, path);
			isUnSelect = true;
			if (flag == AlbumActivity.FROM_AVATAR) {
				okButton.setText("完成");
			} else
				okButton.setText("完成(" + selectedDataList.size() + "/8" + ")");
		}
		return isUnSelect;
	}

	/**
	 * Removes only the first entry equal to path, then stops.
	 */
	private void removeOneData(ArrayList<String> dataList2, String path) {
		for (int i = 0; i < dataList2.size(); i++) {
			if (dataList2.get(i).equals(path)) {
				dataList2.remove(i);
				break;
			}
		}
	}

	private void refreshData() {
		new AsyncTask<Void, Void, HashMap<String, ArrayList<String>>>() {
			private ArrayList<String> albumKeys = new ArrayList<String>();

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected HashMap<String, ArrayList<String>> doInBackground(
					Void... params) {
				// The external store is read first, then the internal one, each newest first by
				// datetaken; all paths go into one list in that order.
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ArrayList<String> dataList = new ArrayList<String>();
				Set<String> mKeys = new HashSet<String>();
				HashMap<String, ArrayList<String>> mGruopMap = new HashMap<String, ArrayList<String>>();
				mKeys.clear();
				// mKeys值为bucket_display_name，如mKeys陆续会有"全部图片"，"相机"，"Download".......
				String key_BUCKET_DISPLAY_NAME = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

				ContentResolver mContentResolver = getContentResolver();
				Cursor cursor = mContentResolver.query(uri, new String[] {
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
						null, "datetaken desc");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String imageUri = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					// Kept in a set, so each folder name appears once however many images it
					// holds.
					mKeys.add(cursor.getString(cursor.getColumnIndex(key_BUCKET_DISPLAY_NAME)));
					dataList.add(imageUri);
					cursor.moveToNext();
				}
				cursor.close();

				uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
				cursor = mContentResolver.query(uri, new String[] {
						MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null,
						null, "datetaken desc");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String imageUri = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					mKeys.add(cursor.getString(cursor.getColumnIndex(key_BUCKET_DISPLAY_NAME)));
					dataList.add(imageUri);
					cursor.moveToNext();
				}

				if (cursor != null)
					cursor.close();
				// 按图片所在目录名分组
				for (String path : dataList) {
					// The folder is the text between the last two slashes. For
					// /sdcard/DCIM/Camera/a.jpg, rawIndex points at the slash before a.jpg and
					// firstIndex at the one before Camera, so the substring is Camera, which is
					// then matched against the bucket names.
					int rawIndex = path.lastIndexOf("/");
					int firstIndex = path.lastIndexOf("/", rawIndex - 1);
					if (rawIndex != -1) {
						firstIndex = firstIndex == -1 ? 0 : firstIndex;
						String mKey = "";
						ArrayList<String> gruopData = null;
						Object[] keys = mKeys.toArray();
						int length = keys.length;
						String key;
						for (int i = 0; i < length; i++) {
							key = (String) keys[i];
							if (path.substring(firstIndex + 1, rawIndex)
									.equals(key)) {
								mKey = key;
								// Reuses the group list already stored for this folder, or starts
								// a new one on the first match.
								gruopData = mGruopMap.get(mKey) == null ? new ArrayList<String>()
										: mGruopMap.get(key);
								gruopData.add(path);
								break;
							}
						}
						mGruopMap.put(mKey, gruopData);
					}
				}
				// 全部 holds every path in query order and becomes the grid's first content.
				mGruopMap.put("全部", dataList);
				// 全部 is put first so it heads the folder list, followed by the folder names in set
				// order.
				albumKeys.add(0, "全部");
				albumKeys.addAll(mKeys);
				return mGruopMap;
			}

			@Override
			protected void onPostExecute(HashMap<String, ArrayList<String>> result) {
				if (AlbumActivity.this == null || AlbumActivity.this.isFinishing())
					return;
				progressBar.setVisibility(View.GONE);
				// Runs on the UI thread; dataList is cleared and refilled in place before the
				// adapter is told it changed.
				dataList.clear();
				dataList.addAll(result.get("全部"));
				mapKeys.addAll(albumKeys);
				albumDataList.clear();
				albumDataList.putAll(result);
				gridImageAdapter.notifyDataSetChanged();
				// The adapter copies the keys, so one made before the load is built again.
				if (listViewAdapter != null) {
					listViewAdapter = new AlbumListViewAdapter(AlbumActivity.this, mapKeys, albumDataList);
					albumListView.setAdapter(listViewAdapter);
				}
			}
		}.execute();
	}

	/**
	 * Collects the subfolders of the public DCIM directory, skipping any entry whose name starts
	 * with a dot.
	 */
	private ArrayList<String> listAlldir() {
		ArrayList<String> strArray = new ArrayList<String>();
		File file = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getPath());
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().substring(0, 1).equals(".")) {
					continue;
				}
				if (new File(files[i].getPath()).isDirectory()) {
					strArray.add(files[i].getPath());
				}

			}
		}
		return strArray;
	}

	/**
	 * Appends the .jpg and .png files found directly inside file to strArray, without going into
	 * subfolders, and returns that same list.
	 */
	private ArrayList<String> listAllfile(File file, ArrayList<String> strArray) {
		if (null != file && file.exists()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.getPath().endsWith(".jpg")
						|| f.getPath().endsWith(".png")) {
					strArray.add(f.getPath());
				}
			}
		}
		return strArray;
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling setResult, so a caller waiting for a result gets
		// RESULT_CANCELED and no paths.
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
