/*
 * Shows an app update prompt built from an UpdatesResponse: title, version name, size and an HTML
 * description, with the cancel button hidden when the update is forced. Confirm looks in the
 * system download manager for an earlier download of the same URL, whose id is read from shared
 * preferences under a key built from the URL's hash. Depending on that download's status, it
 * starts a new download, retries a failed one, installs a finished one or shows a downloading
 * toast. After any of these, the dialog closes.
 */
package app.bellatro.cn.android.ui.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.services.model.response.UpdatesResponse;

import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.hm.aloha.framework.util.SystemDownloadHelper;

public class UpdatesDialog extends Dialog implements android.view.View.OnClickListener {

    private Context mContext;

    protected Button confirm;
    private Button cancel;

    protected LinearLayout dialog_content_ll;
    public UpdatesDialog(Context context, final UpdatesResponse response) {
        super(context, R.style.UpdateDialogTheme);
        mContext = context;
        // init must run first so that confirm and cancel exist when initDialog wires them.
        init();
        initDialog(context, response);
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upgrade_content);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        confirm = (Button)findViewById(R.id.confirm);
        cancel = (Button)findViewById(R.id.cancel);
        dialog_content_ll = (LinearLayout)findViewById(R.id.dialog_content_ll);
        // Only cancel uses this dialog's onClick; confirm gets its own listener in initDialog.
        cancel.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                cancel();
                break;
            default:
                break;
        }

    }

    public void initDialog(final Context context, final UpdatesResponse response) {
        // A forced update hides cancel and leaves only confirm. Touching outside still closes the
        // dialog, because init allows it.
        if(response.data.inForce) {
            cancel.setVisibility(View.GONE);
        }
        TextView upgrade_title_tv = (TextView) findViewById(R.id.upgrade_title_tv);
        upgrade_title_tv.setText(context.getString(R.string.upgrade_tip, response.data.alias));

        TextView upgrade_versionname_tv = (TextView) findViewById(R.id.upgrade_versionname_tv);
        upgrade_versionname_tv.setText(context.getString(R.string.upgrade_versionname_tip, response.data.versionname));

        TextView upgrade_versionsize_tv = (TextView) findViewById(R.id.upgrade_versionsize_tv);
        upgrade_versionsize_tv.setText(context.getString(R.string.upgrade_versionsize_tip, response.data.size));

        TextView upgrade_desc_tv = (TextView) findViewById(R.id.upgrade_desc_tv);
        // desc is parsed as HTML, so tags in the description render as formatting.
        upgrade_desc_tv.setText(Html.fromHtml(response.data.desc));

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = response.data.downloadurl;
                // Keeps the text after the last slash, e.g. ".../files/app.apk" gives "app.apk". A
                // URL with no slash yields the whole string, since lastIndexOf returns -1 and -1 +
                // 1 is 0.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                // The key joins "downloadid" with the URL's hashCode, so each URL maps to its own
                // stored id, and two URLs with equal hashes would share one.
                long downloadid = SPDataHelper.getInstance(context, "Bellatro_downloadsp").getLong("downloadid" + url.hashCode());
                int [] infos = SystemDownloadHelper.getBytesAndStatus(context, downloadid);
                // Fewer than three values means there is no usable status, so a fresh download
                // starts. Otherwise, index 2 is read as the DownloadManager status.
                if(infos == null || infos.length < 3) {
                    SystemDownloadHelper.downloadFile(mContext, url, "麦田计划应用更新" + response.data.versionname, "/BellatroApp/", fileName);
                } else {
                    int status = infos[2];
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            // The failed entry is removed before a new download of the same URL is
                            // queued.
                            SystemDownloadHelper.removeDownload(UpdatesDialog.this.mContext, downloadid);
                            SystemDownloadHelper.downloadFile(UpdatesDialog.this.mContext, url, "麦田计划应用更新" + response.data.versionname, "/BellatroApp/", fileName);

                            break;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            String path = SystemDownloadHelper.getFileName(context, downloadid);
                            // A finished download is installed from the path the download manager
                            // reports, instead of being downloaded again.
                            SystemDownloadHelper.install(context, path);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_RUNNING:
                        case DownloadManager.STATUS_PENDING:
                            // Pending, running and paused downloads are left alone. Any other
                            // status matches no case and only leads to the dismiss below.
                            ToastHelper.toastShort(context, R.string.downloading);
                            break;
                    }

                }
                // Runs after every branch, so the dialog closes even while a download is still in
                // progress.
                dismiss();
            }
        });
    }

}
