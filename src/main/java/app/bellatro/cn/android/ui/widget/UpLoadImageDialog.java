/*
 * Lets the user take a photo or pick an image from the gallery, then uploads it as a multipart
 * request and passes the returned image URL on through a static listener. The flow runs from the
 * click handlers through startActivityForResult into onActivityResult, which turns a file URI, a
 * gallery URI or a thumbnail Bitmap into a JPEG under DCIM/Camera. One of the three uploadFile
 * overloads then sends that JPEG on the Volley queue. The request calls back upLoadSucceess or
 * upLoadFail, and both hide the progress dialog and delete the JPEG. The camera target URI is kept
 * in saved instance state so a recreated activity can still read the photo.
 */
package app.bellatro.cn.android.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.bellatro.cn.R;
import app.bellatro.cn.services.NetworkConstants;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;

import org.hm.aloha.android.ui.base.BaseActivity;
import org.hm.aloha.android.ui.listener.UpLoadImageListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.android.ui.widget.CustomProgressDialog;
import org.hm.aloha.framework.comms.AlohaConstants;
import org.hm.aloha.framework.util.BitmapUtil;
import org.hm.aloha.framework.util.LogUtil;
import org.hm.aloha.framework.volley.MultipartRequest;
import org.hm.aloha.framework.volley.MultipartRequestParams;

public class UpLoadImageDialog extends BaseActivity implements UpLoadImageListener {

	private View root;
	private View cancle, shot_llayout, album_llayout;

	public static String upLoadImageUrl;

	/**
	 * Because this is static it must be assigned before the upload finishes; when it is null,
	 * success is shown only as a toast and the URL is not passed on.
	 */
	public static UpLoadImageListener upLoadImageListener;
	/**
	 * This class never reads it, but it is carried across instance-state save and restore and
	 * comes back as -1 when the bundle lacks the key.
	 */
	public static int upLoadImageListenerType;
	private RequestQueue mSingleQueue;
	private CustomProgressDialog mBar;
	public static final int REQUEST_CODE_IMAGE = 10;
	public static final int REQUEST_CODE_CAMERA = 20;
	protected static final int REQUEST_CODE_UPLOAD = 30;

	/**
	 * The local JPEG that the current upload sends; both result callbacks delete this file.
	 */
	private String path;

	/**
	 * Target file for the full-size camera photo; onActivityResult decodes it first when the
	 * camera returns.
	 */
	Uri insert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may run long enough for this activity to be recreated, so the capture
		// path is rebuilt here from the saved bundle.
		if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("inserturi"))) {
			insert = Uri.fromFile(new File(savedInstanceState.getString("inserturi")));
			LogUtil.e("insert.getPath()", insert.getPath());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.upload_image_dialog;
	}

	public static void launch(Context context) {
		if (context != null) {
			Intent intent = new Intent(context, UpLoadImageDialog.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void initData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dm.widthPixels;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
		// The queue belongs to this activity only and is stopped in onDestroy.
		mSingleQueue = Volley.newRequestQueue(this.getApplicationContext());

		// The capture targets and the re-encoded upload copies are all written into this folder,
		// so it has to exist first.
		File file = new File(AlohaConstants.getRootPath() + "DCIM/Camera/");
		if (!file.exists())
			file.mkdir();
	}

	@Override
	public void initViews() {
		root = findViewById(R.id.upload_root_view);
		cancle = findViewById(R.id.cancel);
		shot_llayout = findViewById(R.id.shot_llayout);
		album_llayout = findViewById(R.id.album_llayout);
		mBar = CustomProgressDialog.createDialog(this);
		mBar.setMessage("正在上传，请耐心等待");
	}

	@Override
	public void setListener() {
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shot_llayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				// The millisecond timestamp in the file name gives each capture its own file.
				File file = new File(AlohaConstants.getRootPath() + "DCIM/Camera/" + System.currentTimeMillis() + ".jpg");
				insert = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, insert);
				LogUtil.e("insert.getPath()", insert.getPath());
				startActivityForResult(intent, REQUEST_CODE_CAMERA);

			}
		});
		album_llayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inten = new Intent(Intent.ACTION_PICK, null);
				inten.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(inten, REQUEST_CODE_IMAGE);

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (insert != null) {
			// Only the path is stored and Uri.fromFile rebuilds it on restore, so insert must
			// always be a file URI.
			outState.putSerializable("inserturi", insert.getPath());
			LogUtil.e("insert.getPath()", insert.getPath());
		}
		int mUploadListenerType = upLoadImageListenerType;
		outState.putInt("uploadListenerType", mUploadListenerType);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (!TextUtils.isEmpty(savedInstanceState.getString("inserturi"))) {
			insert = Uri.fromFile(new File(savedInstanceState.getString("inserturi")));
			LogUtil.e("insert.getPath()", insert.getPath());
		}
		upLoadImageListenerType = savedInstanceState.getInt("uploadListenerType", -1);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_IMAGE) {
			// A missing or empty result intent counts as nothing picked and falls through to the
			// toasts at the end.
			if (data != null && !data.toString().equals("Intent {  }")) {

				uploadFile(data.getData());
				return;
			}
		} else if (requestCode == REQUEST_CODE_CAMERA) {

			// The full-size photo written to insert is tried first; the returned content URI and
			// the thumbnail extra are the fallbacks, in that order.
			Bitmap bitmap = getBitmapFromUri(insert);
			if (bitmap != null) {
				uploadFile(bitmap);
				return;
			}
			if (data != null && data.getData() != null) {
				Uri selectedImage = data.getData();

				// The returned content URI is turned into a file path through the MediaStore DATA
				// column, and that file is then uploaded.
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				c.moveToFirst();

				int columnIndex = c.getColumnIndex(filePathColumn[0]);

				String picturePath = c.getString(columnIndex);
				c.close();

				File file = new File(picturePath);
				if (file != null && file.exists()) {
					Uri pic = Uri.fromFile(file);

					uploadFile(pic);
					return;
				}

			} else if (data != null && data.getExtras() != null) {
				// Camera returned only a thumbnail in the extras
				if (data.getExtras().get("data") instanceof Bitmap) {
					uploadFile((Bitmap) data.getExtras().get("data"));

					return;
				}
			}
		} else if (requestCode == REQUEST_CODE_UPLOAD) {
			if (RESULT_OK == resultCode) {
				this.upLoadSucceess(data.getStringExtra("url"));
				ToastHelper.toastShort("上传成功");
				return;
			}

		}

		// Every branch that did not return ends here: 0 is Activity.RESULT_CANCELED and shows the
		// cancel toast, and any other code shows the failure toast, for example a camera result
		// that gave no file, no URI and no thumbnail.
		if (resultCode == 0) {
			ToastHelper.toastShort("操作取消");
		} else {
			ToastHelper.toastShort("图片添加失败，请重试！");
		}

	}

	private Bitmap getBitmapFromUri(Uri uri) {
		if (uri == null) {
			return null;
		}
		return BitmapUtil.getBitmapByUri(this.getContentResolver(), uri, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first closes a visible progress dialog, and only a second press closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mBar.isShowing()) {
				mBar.dismiss();
			} else {
				finish();
			}

		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touching outside the dialog content closes it
		if (!ViewUtils.inRangeOfView(root, event)) {
			finish();
		}
		return true;
	}

	private void uploadFile(Uri uri) {
		// The image behind the URI is decoded and re-encoded into a fresh JPEG, so any image
		// source ends up as one local file format before upload.
		String path = AlohaConstants.getRootPath() + "DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
		Bitmap bitmap = getBitmapFromUri(uri);
		if (bitmap == null) {
			ToastHelper.toastShort("图片添加失败，请重试！");
			return;
		}
		BitmapUtil.saveBitmap(path, getBitmapFromUri(uri));
		bitmap.recycle();

		uploadFile(path);
	}

	/**
	 * The given Bitmap is recycled after saving, so callers must not use it afterwards.
	 */
	private void uploadFile(Bitmap uri) {
		String path = AlohaConstants.getRootPath() + "DCIM/Camera/" + System.currentTimeMillis() + ".jpg";
		BitmapUtil.saveBitmap(path, uri);
		uri.recycle();
		uploadFile(path);
	}

	private void uploadFile(String srcpath) {
		// The String overload is where every upload path ends: it shows the progress dialog and
		// remembers the file in path so a callback can delete it later.
		mBar.show();
		String uri = NetworkConstants.UPLOAD_PIC_SERVER_URL;
		path = srcpath;
		File file = new File(path);
		MultipartRequestParams multipartRequestParams = new MultipartRequestParams();
		// The file is sent as the multipart part named "test".
		multipartRequestParams.put("test", file);
		MultipartRequest multipartRequest = new MultipartRequest(uri, multipartRequestParams);
		// Registering this activity as the listener routes the request's result to upLoadSucceess
		// or upLoadFail.
		multipartRequest.setUpLoadImageListener(this);
		mSingleQueue.add(multipartRequest);
	}

	@Override
	public void upLoadSucceess(String url) {
		upLoadImageUrl = "";
		if (url != null && url.startsWith("http://")) {
			upLoadImageUrl = url;
			ToastHelper.toastShort("上传成功");

			if (upLoadImageListener != null) {
				upLoadImageListener.upLoadSucceess(url);
			} else {
				ToastHelper.toastShort("upLoadImageListener 为空");
			}
		} else {
			ToastHelper.toastShort("服务器响应成功，但未返回图片地址：" + url);
		}

		// The dialog closes after any successful response, usable URL or not. On failure it stays
		// open so the user can choose an image again.
		mBar.dismiss();
		finish();
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f != null && f.exists()) {
				f.delete();
			}
		}
	}

	@Override
	public void upLoadFail(String message) {
		// The progress dialog is dismissed and the temp file removed, just as on success, but the
		// activity stays open.
		upLoadImageUrl = "";

		mBar.dismiss();
		ToastHelper.toastShort(message);
		if (!TextUtils.isEmpty(path)) {
			File f = new File(path);
			if (f != null && f.exists()) {
				f.delete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The queue was created per activity in initData, so stopping it here halts its dispatch
		// threads together with the screen.
		if (mSingleQueue != null) {
			mSingleQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isPaddingStatusBar() {
		return false;
	}

	@Override
	protected boolean isTranslucentStatusBar() {
		return false;
	}

}
