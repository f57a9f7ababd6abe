/*
 * Edits a product description as HTML in a RichEditor and hands the result back through EventBus.
 * The starting HTML comes from the intent and is loaded once the editor reports its initial load.
 * Every text change after that replaces the held HTML. Images are added through UpLoadImageDialog,
 * which calls back into this activity through a static listener slot, and each uploaded image is
 * inserted into the editor. Submit posts the current HTML and closes the screen. Leaving with
 * non-empty content asks for confirmation first.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.dialog.PublishDescExitDialog;
import app.bellatro.cn.android.ui.widget.UpLoadImageDialog;
import app.bellatro.cn.services.model.entity.ProductDescEditEvent;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.listener.UpLoadImageListener;
import org.hm.aloha.android.ui.widget.RichEditor;

public class ProductDescEditActivity extends TitleBarActivity implements RichEditor.AfterInitialLoadListener,
        UpLoadImageListener,PublishDescExitDialog.PublishDescExitActionListener {

    private static final String TAG = "ProductDescEditActivity";
    private RichEditor richEditor;
    private View add_img;
    private View submit;
    /**
     * Current description HTML. It starts from the intent extra, is replaced on each text change,
     * and being non-empty is what triggers the exit dialog.
     */
    private String product_detail = null;
    private UpLoadImageListener upLoadImageListener;
    private Activity activity;

    @Override
    public void onResume(){
        super.onResume();
        // The dialog holds one static listener, so it is claimed again on every resume in case
        // another screen took it.
        UpLoadImageDialog.upLoadImageListener = this;
        UpLoadImageDialog.upLoadImageListenerType = -1;
        MobclickAgent.onPageStart("ProductDescEditActivity");
        MobclickAgent.onResume(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("ProductDescEditActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    public void onDestroy(){
        // Cleared only if the slot still points here, so a newer screen's registration is kept.
        if (UpLoadImageDialog.upLoadImageListener == this) {
            UpLoadImageDialog.upLoadImageListener = null;
        }
        super.onDestroy();
    }

    public static void launch(Context context,String product_detail,String title) {
        if (context != null) {
            context.startActivity(buildIntent(context,product_detail,title));
        }
    }

    public static Intent buildIntent(Context context,String product_detail,String title) {
        Intent intent = new Intent(context, ProductDescEditActivity.class);
        intent.putExtra("product_detail", product_detail);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is fetched over the network, so loading is marked finished right after creation.
        onDataLoadFinished();
    }

    @Override
    protected void initData() {
        upLoadImageListener = this;
        activity = this;
        product_detail = getIntent().getStringExtra("product_detail");
        String title = getIntent().getStringExtra("title");
        setTitleBarText(title);
        super.initData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_product_desc_edit;
    }

    @Override
    protected void initViews() {
        super.initViews();
        add_img = findViewById(R.id.add_img);
        submit = findViewById(R.id.submit);
        richEditor = (RichEditor) findViewById(R.id.product_detail_et);
        richEditor.setEditorFontColor(Color.BLACK);
    }

    @Override
    protected void setListener() {
        richEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String html) {
                ProductDescEditActivity.this.product_detail = html;
                Log.i(TAG,"输入后"+product_detail);
            }
        });
        richEditor.setOnInitialLoadListener(this);
        add_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static slot is claimed again just before the dialog opens, so the upload
                // result reaches this screen.
                UpLoadImageDialog.upLoadImageListener = upLoadImageListener;
                UpLoadImageDialog.upLoadImageListenerType = -1;
                UpLoadImageDialog.launch(activity);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductDescEditEvent productDescEditEvent = new ProductDescEditEvent();
                // Posts whatever HTML is held, which is null if the intent had none and nothing
                // was typed.
                productDescEditEvent.setProduct_detail(product_detail);
                EventBus.getDefault().post(productDescEditEvent);
                finish();
            }
        });
    }

    @Override
    public void onAfterInitialLoad(boolean isReady) {
        if (product_detail != null) {
            // Puts a line break before the first image only and removes every full-width style.
            // For example, "<p>a</p><img src=x style='width:100%'>" becomes "<p>a</p><br><img
            // src=x >".
            product_detail = product_detail.replaceFirst("<img", "<br><img");
            product_detail = product_detail.replaceAll("style='width:100%'", "");
            richEditor.setHtml(product_detail);
        }
    }

    @Override
    public void upLoadSucceess(String avatar) {
        // The string returned by the upload becomes the image source, with empty alt text.
        richEditor.insertImage(avatar, "");
    }

    @Override
    public void upLoadFail(String error_msg) {

    }


    @Override
    public int getFABMarginBottom() {
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the back key with non-empty content is intercepted. Returning true consumes the
        // key, so the screen stays open behind the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.isEmpty(product_detail)) {
            PublishDescExitDialog publishDescExitDialog = new PublishDescExitDialog(this,this);
            publishDescExitDialog.show();
            result = true;
        }else {
            result =  super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onBackClick(View view) {
        if (!TextUtils.isEmpty(product_detail)) {
            PublishDescExitDialog publishDescExitDialog = new PublishDescExitDialog(this,this);
            publishDescExitDialog.show();
        }else {
            super.onBackClick(view);
        }

    }
    @Override
    public void onExitAction(int action) {
        finish();
    }
}
