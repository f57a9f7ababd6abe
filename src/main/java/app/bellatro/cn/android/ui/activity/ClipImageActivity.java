/*
 * Loads an image from the URI string in the "data" extra, scales it to fit the screen width minus
 * margins, and lets the user crop it in ClipImageLayout. The "type" extra decides how a retake
 * gets a new image: 0 picks from the gallery (request 10) and 1 captures with the camera into a
 * new MediaStore entry (request 20). onActivityResult passes either result back into clip.
 * Confirming crops the image, scales it to 90 px wide and shows the progress dialog. An upload
 * reports through UpLoadImageListener, where success returns the file name as the "url" result
 * extra and finishes.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.widget.clipimage.ClipImageLayout;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.hm.aloha.android.ui.base.BaseActivity;
import org.hm.aloha.android.ui.listener.UpLoadImageListener;
import org.hm.aloha.android.ui.util.DensityUtils;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.widget.CustomProgressDialog;
import org.hm.aloha.framework.util.BitmapUtil;
import org.hm.aloha.framework.volley.ImgCompress;
import org.hm.aloha.framework.volley.MultipartRequest;
import org.hm.aloha.framework.volley.MultipartRequestParams;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener, UpLoadImageListener {
    ClipImageLayout mClipImageLayout;
    /**
     * 0 means gallery and 1 means camera; it defaults to 0 when the extra is missing, and other
     * values make a retake do nothing.
     */
    int type;
    /**
     * MediaStore entry created just before the camera starts; the camera writes into it, and it is
     * read back on request code 20.
     */
    Uri insert;
    private RequestQueue mSingleQueue;

    private CustomProgressDialog mBar;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ClipImageActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ClipImageActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cilpimage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        mClipImageLayout = (ClipImageLayout) findViewById(R.id.zpersonspacephoto_cilpimagelayout);

    }

    @Override
    protected void initData() {
        String data = getIntent().getStringExtra("data");
        type = getIntent().getIntExtra("type", 0);
        setProgress();
        clip(Uri.parse(data));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.zpersonspace_climage_chongxaun).setOnClickListener(this);
        findViewById(R.id.zpersonspace_climage_ok).setOnClickListener(this);
    }

    private void setProgress() {

        mBar = CustomProgressDialog.createDialog(this);
        mBar.setMessage("正在上传");
    }

    /**
     * wantWidth is the screen width minus 20 dp on each side. A wide or square image wider than
     * that is scaled to wantWidth. A tall image taller than that gets width wantWidth * w / h, so
     * its height ends at wantWidth; for example, wantWidth 1000 and a 1500x3000 image give width
     * 500, scale 1/3, result 500x1000. An image that cannot be decoded shows a toast and restarts
     * picking.
     */
    public void clip(Uri uri) {
        Bitmap cropedBitmap = getBitmapFromUri(uri);

        if (null != cropedBitmap) {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();

            int wantWidth = width - DensityUtils.dip2px(this, 20) * 2;

            if (cropedBitmap.getWidth() > cropedBitmap.getHeight()) {
                if (cropedBitmap.getWidth() > wantWidth) {
                    cropedBitmap = zoomBitmap(cropedBitmap, wantWidth);
                }
            } else if (cropedBitmap.getWidth() < cropedBitmap.getHeight()) {
                if (cropedBitmap.getHeight() > wantWidth) {
                    cropedBitmap = zoomBitmap(cropedBitmap,
                            (float) wantWidth * cropedBitmap.getWidth() / cropedBitmap.getHeight());
                }
            } else {
                if (cropedBitmap.getWidth() > wantWidth) {
                    cropedBitmap = zoomBitmap(cropedBitmap, wantWidth);
                }
            }
            mClipImageLayout.setBitmap(cropedBitmap);
        } else {
            ToastHelper.toastShort("图片无法识别");
            chongXun();
        }
    }

    private Bitmap getBitmapFromUri(Uri mUri) {
        Bitmap Bitmap = BitmapUtil.getBitmapByUri(getContentResolver(), mUri, false);
        return Bitmap;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.zpersonspace_climage_chongxaun:
            chongXun();
            break;
        case R.id.zpersonspace_climage_ok:
            Bitmap bitmap = mClipImageLayout.clip();
            // Keeps the aspect ratio: a 450x450 crop scales by 0.2 to 90x90.
            bitmap = zoomBitmap(bitmap, 90);

            mBar.show();
            break;
        default:
            break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result; an intent whose text form shows no contents is skipped.
        if (requestCode == 10 && data != null) {

            if (!data.toString().equals("Intent {  }")) {
                clip(data.getData());
            }


        }

        // Camera result: clip is called only when the new MediaStore entry decodes to a bitmap.
        if (requestCode == 20 && insert != null) {
            Bitmap dataBitmap = getBitmapFromUri(insert);
            if (null != dataBitmap) {
                clip(insert);
            }
        }

    }

    private void chongXun() {
        if (type == 0) {
            Intent inten = new Intent(Intent.ACTION_PICK, null);
            inten.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(inten, 10);
        } else if (type == 1) {
            Intent inte = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            ContentValues values = new ContentValues();
            insert = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            inte.putExtra(MediaStore.EXTRA_OUTPUT, insert);
            startActivityForResult(inte, 20);
        }
    }

    /**
     * One factor, newWidth / width, scales both axes, so the aspect ratio is kept; a width of 2000
     * scaled to 1000 uses 0.5 and halves the height too.
     */
    private Bitmap zoomBitmap(Bitmap org, float newWidth) {
        Matrix matrix = new Matrix();
        int width = org.getWidth();
        float scalePercent = (float) newWidth / width;
        matrix.postScale(scalePercent, scalePercent);
        Bitmap bitmap = Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Encodes as JPEG at quality 100, then drops quality by 4 while the size in whole KB is above
     * 4 (integer division, so anything under 5120 bytes passes). The steps are 100, 96, … 4, 0,
     * and the loop stops at 0. If the image is still too large at 0 the method returns null.
     */
    private ByteArrayOutputStream compressImageByQuality(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.toByteArray().length / 1024 > 4) {
            baos.reset();
            quality -= 4;
            if (quality < 0) {
                quality = 0;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

            if (quality == 0) {
                break;
            }

        }

        if (baos.toByteArray().length / 1024 > 4) {
            baos = null;
        } else {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        return baos;
    }

    /**
     * Compresses the file with ImgCompress and posts the result as the multipart part "test" to
     * the upload URL; the outcome comes back through upLoadSucceess or upLoadFail.
     */
    private void uploadFile(String fileName) {

        String url = app.bellatro.cn.services.NetworkConstants.UPLOAD_PIC_SERVER_URL;
        ImgCompress compress = new ImgCompress(fileName);
        String outfilepath = compress.compress();

        File file = new File(outfilepath);
        MultipartRequestParams params = new MultipartRequestParams();
        params.put("test", file);
        MultipartRequest request = new MultipartRequest(url, params);
        request.setUpLoadImageListener(this);
        mSingleQueue.add(request);
    }

    @Override
    public void upLoadSucceess(String fileName) {
        setResult(RESULT_OK, new Intent().putExtra("url", fileName));
        finish();
    }

    @Override
    public void upLoadFail(String fileName) {

    }
}
