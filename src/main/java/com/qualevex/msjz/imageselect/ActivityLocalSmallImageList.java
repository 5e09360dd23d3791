/*
 * Lets the user pick local images from a grid, grouped by the directory that holds each file, and
 * returns the picked paths to the caller as SELECTED_IMAGES. A background thread queries
 * MediaStore newest first, adds each path to its folder's list and to the shared 所有图片 list, and
 * posts message 4660 through mHandler. On that message the UI thread copies curFolder's images
 * into imagePaths, the list the grid adapter shows. The filter dialog switches curFolder among
 * imageFolders, the 拍照 and 查看图库 entries finish the page with one added path, and the selection
 * itself lives in the adapter's getSelectedImages list.
 */
package com.qualevex.msjz.imageselect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.qualevex.msjz.R;
import com.qualevex.msjz.activity.ActivityFrame;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.util.BusinessUtil;
import com.qualevex.msjz.util.ConstantsUtil;
import com.qualevex.msjz.util.DialogUtil;
import com.qualevex.msjz.util.MethodsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 本地图片列表（小图列表）显示页面
 *
 */

public class ActivityLocalSmallImageList extends ActivityFrame {

	private GridView gridView;
	private TextView tvFilter, tvPreView;

	/**
	 * Holds the selection; every counter, the preview and every result read
	 * adapter.getSelectedImages().
	 */
	private AdapterLocalSmallImageList adapter;
	/**
	 * The first entry is always the 所有图片 folder built in initValues; folders found by getImageList
	 * are appended after it, sorted by name.
	 */
	private List<ModelImageFolder> imageFolders;
	/**
	 * Folder whose images the grid shows; starts as 所有图片 and changes only in the filter dialog.
	 */
	private ModelImageFolder curFolder;
	/**
	 * Maps a parent directory name to its image list; it is keyed by name alone, so directories
	 * with the same name in different places share one entry.
	 */
	private HashMap<String, List<String>> folderImages;
	/**
	 * imagePaths is the grid's own list, refilled as a copy of curFolder's images; allImages is
	 * the 所有图片 list and starts with the action entries.
	 */
	private List<String> imagePaths, allImages;

	// noTakePicture为true时不显示拍照项
	private boolean noTakePicture;
	/**
	 * File the camera is told to write to; it is saved across recreation in onSaveInstanceState.
	 */
	private String photoName;
	/**
	 * limit of 0 or less means no limit; fromChat equal to 1 makes back leave without setting a
	 * result.
	 */
	private int limit, fromChat;

	// Intent传递的参数键
	public static final String LIMIT = "limit";
	public static final String FROM_CHAT = "fromChat";
	public static final String SELECTED_IMAGES = "selectedImages";
	public static final String NO_TAKE_PICTURE = "noTakePicture";

	// 从系统相册选择图片
	public static final int SELECT_PHOTO = 3022;
	// 拍照
	public static final int TAKE_PHOTO = 5022;

	/**
	 * Request code matched in onRequestPermissionsResult, which then starts the camera itself.
	 */
	public static final int REQUEST_CAMERA_PERMISSION = 1230;

	@Override
	protected void setMyContentView() {
		// 加载布局
		setContentView(R.layout.player_activity_image_list);
	}

	@Override
	protected void initValues() {
		fromChat = getIntent().getIntExtra(FROM_CHAT, 0);
		limit = getIntent().getIntExtra(LIMIT, 0);
		noTakePicture = getIntent().getBooleanExtra(NO_TAKE_PICTURE, false);

		// The loader thread fills these while the UI thread copies them, so they are synchronized.
		imageFolders = Collections.synchronizedList(new ArrayList<ModelImageFolder>());
		// Only read and written inside getImageList, so it stays a plain map.
		folderImages = new HashMap<>();
		imagePaths = new ArrayList<>();
		allImages = Collections.synchronizedList(new ArrayList<String>());
		// 拍照 and 查看图库 are ordinary strings in the list, recognised by their text in the grid click
		// handler; with noTakePicture only 查看图库 is added.
		if (!noTakePicture) {
			allImages.add("拍照");
		}
		allImages.add("查看图库");

		ModelImageFolder folder = new ModelImageFolder();
		folder.setName("所有图片");
		folder.setImages(allImages);
		imageFolders.add(folder);
		curFolder = folder;
		// imagePaths gets a copy, so paths added to allImages later appear only when it is
		// refilled on message 4660 or a filter pick.
		imagePaths.addAll(curFolder.getImages());

		adapter = new AdapterLocalSmallImageList(imagePaths, mActivityFrame);
		// Paths chosen earlier by the caller are restored, so counts and checks start from them.
		ArrayList<String> selectedImages = getIntent().getStringArrayListExtra(SELECTED_IMAGES);
		if (selectedImages != null) {
			adapter.getSelectedImages().addAll(selectedImages);
		}
	}

	@Override
	protected void initViews() {
		// 初始化对象
		gridView = (GridView) findViewById(R.id.gridView);
		tvFilter = (TextView) findViewById(R.id.tvFilter);
		tvPreView = (TextView) findViewById(R.id.tvPreView);
	}

	@Override
	protected void setValuesForViews() {
		// tvTitle
		tvTitle.setText("本地图片");
		// btnBack
		btnBack.setVisibility(View.VISIBLE);
		// btnRight
		btnRight.setVisibility(View.VISIBLE);
		if (limit > 0) {
			// For example, 2 preselected with limit 9 shows 完成(2/9).
			btnRight.setText("完成" + "(" + adapter.getSelectedImages().size() + "/" + limit + ")");
		} else {
			btnRight.setText("完成" + "(" + adapter.getSelectedImages().size() + ")");
		}

		// tvPreView
		tvPreView.setText("预览(" + adapter.getSelectedImages().size() + ")");
	}

	@Override
	protected void setListeners() {
		// btnBack
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// gridView
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击拍照
				if (imagePaths.get(position).equals("拍照")) {
					// The camera adds one image, so it is refused once the limit is reached, e.g.
					// 9 selected with limit 9 shows the toast.
					if (limit > 0 && adapter.getSelectedImages().size() >= limit) {
						MethodsUtil.showToast("最多只能选择" + limit + "张");
						return;
					}

					// From API 23 the camera permission is checked at run time; when missing, the
					// request is made and onRequestPermissionsResult builds the capture intent
					// instead.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// 检查该权限是否已经获取
						int i = ActivityLocalSmallImageList.this.checkSelfPermission(Manifest.permission.CAMERA);
						// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
						if (i != PackageManager.PERMISSION_GRANTED) {
							// 如果没有授予该权限，就去提示用户请求
							String[] permissions = {Manifest.permission.CAMERA};
							ActivityLocalSmallImageList.this.requestPermissions(permissions, REQUEST_CAMERA_PERMISSION);
							return;
						}
					}

					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A timestamped name in ConstantsUtil.IMAGE_CACHE_DIR gives each shot its own
					// file, read back as photoName when the camera returns.
					photoName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + ".jpg";
					// Below API 24 a file Uri is passed as is; from API 24 the file is exposed
					// through the app's FileProvider under the authority package name plus
					// .fileprovider, with a read-permission grant flag.
					if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.N) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoName)));
					} else {
						File file = new File(photoName);
						Uri imageFileUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file);
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
					}
					startActivityForResult(intent, TAKE_PHOTO);
				} else if (imagePaths.get(position).equals("查看图库")) {
					// 点击查看图库
					try {
						// ACTION_GET_CONTENT is tried first; if starting it throws, ACTION_PICK on
						// the external image store is tried, and only when both throw is the toast
						// shown.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, SELECT_PHOTO);
					} catch (Exception e) {
						try {
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, SELECT_PHOTO);
						} catch (Exception e1) {
							e.printStackTrace();
							MethodsUtil.showToast("没有找到选择图片的程序");
						}
					}
				} else {
					// 点击图片
					if (adapter.getSelectedImages().contains(imagePaths.get(position))) {
						// Tapping a selected image deselects it; the limit is checked only when
						// adding.
						adapter.getSelectedImages().remove(imagePaths.get(position));
					} else {
						if (limit > 0 && adapter.getSelectedImages().size() >= limit) {
							MethodsUtil.showToast("最多只能选择" + limit + "张");
							return;
						} else {
							adapter.getSelectedImages().add(imagePaths.get(position));
						}
					}
					// Redraw the grid so check marks match, then refresh both counters from the
					// new selection size.
					adapter.notifyDataSetChanged();
					if (limit > 0) {
						btnRight.setText("完成" + "(" + adapter.getSelectedImages().size() + "/" + limit + ")");
					} else {
						btnRight.setText("完成" + "(" + adapter.getSelectedImages().size() + ")");
					}
					tvPreView.setText("预览" + "(" + adapter.getSelectedImages().size() + ")");
				}
			}
		});

		// tvFilter
		tvFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showFilterDialog(mActivityFrame);
			}
		});

		// tvPreView
		tvPreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Preview opens only with at least one selection and passes the selection list
				// itself as IMAGES.
				if (adapter.getSelectedImages().size() == 0) {
					MethodsUtil.showToast("您还没选择照片");
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityLocalBigImageList.class);
					intent.putExtra(ActivityLocalBigImageList.IMAGES, (Serializable) adapter.getSelectedImages());
					startActivity(intent);
				}
			}
		});

		// btnRight
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Done returns the current selection with RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
				ActivityLocalSmallImageList.this.setResult(Activity.RESULT_OK, intent);
				ActivityLocalSmallImageList.this.finish();
			}
		});
	}

	@Override
	protected void initOver() {
		// 扫描更新媒体文件--即将拍的照片文件夹更新
		allScan();
		// The MediaStore query runs off the UI thread; it starts 200 ms after allScan, and a final
		// 4660 afterwards shows whatever was loaded, including when the query returned no cursor.
		new Thread() {

			@Override
			public void run() {
				try {
					sleep(200);
					getImageList();
					// 4660: 刷新图片列表
					mHandler.sendEmptyMessage(4660);
				} catch (InterruptedException e) {
					// If the sleep is interrupted, nothing is loaded and no 4660 is sent, so the
					// progress bar stays.
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void setAdapters() {
		gridView.setAdapter(adapter);
	}

	@Override
	protected void handleMyMessage(Message msg) {
		super.handleMyMessage(msg);
		// The first 4660, from a 1000-row batch or the end of loading, hides the progress bar and
		// shows the grid.
		if (msg.what == 4660 && curFolder != null) {
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);

			// addAll copies curFolder's synchronized list through one toArray call, which holds
			// that list's lock while the loader may still be adding.
			imagePaths.clear();
			imagePaths.addAll(curFolder.getImages());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 扫描更新多媒体文件
	 */
	public void allScan() {
		// Before API 19 a media-mounted broadcast for the whole external storage asks for a
		// rescan; from API 19 only the public DCIM directory is scanned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		} else {
			MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/"}, null, null);
		}
	}

	/**
	 * 从数据库读获取图片
	 * 
	 */
	private void getImageList() {
		Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; // 图片
		String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
		// Rows come sorted newest modified first, so every folder list and 所有图片 keep that order.
		Cursor cursor = MyApp.mInstance.getContentResolver().query(mImageUri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null) {
			return;
		}

		List<ModelImageFolder> list = new ArrayList<>();

		String imagePath;
		cursor.moveToFirst();
		while (true) {
			// Ends after the last row, where position equals count; an empty cursor ends at once,
			// and a finishing page stops the thread early.
			if (cursor.getPosition() == cursor.getCount()) {
				break;
			}
			if (isFinishing()) {
				break;
			}

			// 图片路径
			imagePath = cursor.getString(cursor.getColumnIndex(projection[2]));

			// 过滤出大小>0的图片
			long size = cursor.getInt(cursor.getColumnIndex(projection[3]));
			if (size <= 0) {
				cursor.moveToNext();
				continue;
			}

			// The folder name is the second-to-last path segment:
			// /storage/emulated/0/DCIM/Camera/a.jpg splits into pieces whose second-to-last is
			// Camera. Paths with fewer than two pieces are skipped.
			String[] csPaths = imagePath.split(File.separator);
			if (csPaths.length < 2) {
				cursor.moveToNext();
				continue;
			}
			String fileFolderName = csPaths[csPaths.length - 2];

			// The first time a name appears a new folder is made; new folders collect in the local
			// list and are published only after the loop.
			List<String> fileImages = folderImages.get(fileFolderName);
			if (fileImages == null) {
				fileImages = Collections.synchronizedList(new ArrayList<String>());

				ModelImageFolder imageFolder = new ModelImageFolder();
				imageFolder.setName(fileFolderName);
				imageFolder.setImages(fileImages);
				list.add(imageFolder);
				folderImages.put(fileFolderName, fileImages);
			}

			// Each kept row goes into both its folder's list and 所有图片.
			fileImages.add(imagePath);
			// allImages is the "所有图片" folder list, filled on this thread while the UI copies it
			// into imagePaths.
			allImages.add(imagePath);
			cursor.moveToNext();

			// 每读取1000张图片，更新一次全部图片文件夹
			if (cursor.getPosition() % 1000 == 0) {
				mHandler.sendEmptyMessage(4660);
			}
		}
		cursor.close();

		// Folders are sorted and appended only once the whole scan ends, so until then the filter
		// dialog lists just 所有图片.
		MethodsUtil.sortImageFolderByName(list);
		imageFolders.addAll(list);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted camera request starts the camera, with the same capture intent as the
		// grid click; otherwise a dialog offers the app's settings page.
		if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photoName = ConstantsUtil.IMAGE_CACHE_DIR + System.currentTimeMillis() + ".jpg";
			if (BusinessUtil.getSdkInt() < Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoName)));
			} else {
				File file = new File(photoName);
				Uri imageFileUri = FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
			}
			startActivityForResult(intent, TAKE_PHOTO);
		} else {
			String msg = "\n" + getString(R.string.app_name) + "需要获取相机权限才能使用拍照功能。\n\n请点击下个界面中的\"权限\"进行设置。\n";
			DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", msg, "去设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + ActivityLocalSmallImageList.this.getPackageName()));
					ActivityLocalSmallImageList.this.startActivity(intent);
				}
			}, "取消", null, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this page; the photo's path comes back with it.
		outState.putString("photoName", photoName);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Brings back the path of a photo taken while the page was recreated, so the camera result
		// can add it.
		photoName = savedInstanceState.getString("photoName");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo result adds photoName and closes at once with the whole selection; the camera
		// click already refused when the limit was reached.
		if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO) {
			MediaScannerConnection.scanFile(this, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()}, null, null);
			adapter.getSelectedImages().add(photoName);
			Intent intent = new Intent();
			intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
			ActivityLocalSmallImageList.this.setResult(Activity.RESULT_OK, intent);
			ActivityLocalSmallImageList.this.finish();
		} else if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PHOTO) {
			// 返回的是uri，通过getPhotoPathFromContentUri函数从uri获取本地路径
			Uri uri = data.getData();
			// The gallery returns a content Uri that is turned into a file path; when that gives
			// null the page stays open with a toast.
			String path = MethodsUtil.getPhotoPathFromContentUri(mActivityFrame, uri);
			if (path != null) {
				adapter.getSelectedImages().add(path);
				Intent intent = new Intent();
				intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
				ActivityLocalSmallImageList.this.setResult(Activity.RESULT_OK, intent);
				ActivityLocalSmallImageList.this.finish();
			} else {
				MethodsUtil.showToast("获取图片路径失败");
			}
		}
	}

	/**
	 * 过滤文件对话框
	 */
	private void showFilterDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		View view = LayoutInflater.from(activity).inflate(R.layout.player_view_dialog_image_filter_list, null);
		// 设置点击对话框的背景--使直接点击对话框即可消失
		int height = MethodsUtil.getScreenHeight() * 3 / 4;
		dialog.addContentView(view, new ViewGroup.LayoutParams(MethodsUtil.getScreenWidth(), height));
		// Tapping the dialog's root view closes it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		ListView listView = (ListView) view.findViewById(R.id.listView);
		// The dialog lists a copy of imageFolders taken when it opens, so folders the loader adds
		// later show only the next time.
		final List<ModelImageFolder> list = new ArrayList<>();
		list.addAll(imageFolders);
		final AdapterLocalImageFilterList adapter = new AdapterLocalImageFilterList(list, activity);
		listView.setAdapter(adapter);
		adapter.setCurFolder(curFolder);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked folder becomes curFolder, so later 4660 messages also refill the grid
				// from it.
				curFolder = list.get(position);
				imagePaths.clear();
				imagePaths.addAll(curFolder.getImages());
				ActivityLocalSmallImageList.this.adapter.notifyDataSetChanged();
				tvFilter.setText(curFolder.getDisplayName());
				dialog.dismiss();
			}
		});

		// 设置对话框出现的位置
		int[] location = new int[2];
		tvFilter.getLocationOnScreen(location);
		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
		attributes.gravity = Gravity.LEFT | Gravity.TOP;
		// y is tvFilter's screen top minus the dialog height and the status bar, e.g. 1800 - 1440
		// - 60 = 300, so the dialog sits above tvFilter.
		attributes.y = location[1] - height - MethodsUtil.getStatusBarHeight(activity);

		// 设置其他属性
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// Unless fromChat is 1, back returns the current selection with RESULT_OK, the same as
		// Done.
		if (fromChat != 1) {
			Intent intent = new Intent();
			intent.putExtra(SELECTED_IMAGES, (Serializable) adapter.getSelectedImages());
			ActivityLocalSmallImageList.this.setResult(Activity.RESULT_OK, intent);
		}
		this.finish();
	}
}
