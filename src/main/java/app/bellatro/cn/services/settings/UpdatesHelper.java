/*
 * Checks for a newer app version and reacts to the result on screen. checkUpdates records whether
 * the user should hear about every outcome, then starts a CheckUpdatesRequest whose listener wraps
 * this handler and the same flag. When a successful UpdatesResponse comes back,
 * handleSuccessResponse shows an UpdatesDialog for a newer build and, if the update is forced,
 * ends the application once the dialog is dismissed. If the app is already current, it shows a
 * toast, but only when tips are on.
 */
package app.bellatro.cn.services.settings;

import android.content.Context;
import android.content.DialogInterface;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.dialog.UpdatesDialog;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.response.UpdatesResponse;

import org.hm.aloha.android.AlohaApplication;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.util.AppinfoUtils;

public class UpdatesHelper implements IResponseHandler {

    /**
     * Context handed to every UpdatesDialog this helper creates; it is held for as long as the
     * helper lives.
     */
    private Context mContext;
    /**
     * Read later by handleSuccessResponse and shared between calls, so a second checkUpdates
     * before the first reply changes how the first reply is reported.
     */
    private boolean isshowtip;

    public UpdatesHelper(Context context) {
        mContext = context;
    }

    public void checkUpdates(boolean isshowtip) {
        CheckUpdatesRequest request = new CheckUpdatesRequest(BellatroApp.getInstance());
        // Stored before start so the flag is already in place when the reply is handled.
        this.isshowtip = isshowtip;
        request.start(new ResponseListener(this, isshowtip));
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.IResponseHandler#handleSuccessResponse(org.hm.aloha.framework.network.BaseResponse)
     */
    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        // Replies of any other type, and a reply whose data is null, are dropped without any
        // message.
        if (baseRes instanceof UpdatesResponse) {
            UpdatesResponse response = (UpdatesResponse) baseRes;
            try {
                if (response.data != null) {
                    final int code = response.data.versioncode;
                    // Only a strictly higher server code counts: with 12 installed, a server code
                    // of 13 shows the dialog, and a code of 12 or 11 goes to the else branch.
                    if (code > AppinfoUtils.getVersionCode(BellatroApp.getInstance())) {
                        // 展示更新提示。
                        final UpdatesDialog dialog = new UpdatesDialog(mContext, response);
                        dialog.show();

                        // For a forced update, closing the dialog in any way shuts the app down
                        // through the application's onDestory.
                        if (response.data.inForce) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    AlohaApplication.getInstance().onDestory();
                                }
                            });
                        }
                    } else {
                        if (isshowtip) {
                            ToastHelper.toastShort(R.string.newest_version);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the reply or building and showing the dialog lands
                // here, and it is reported only when tips are on.
                if (isshowtip) {
                    ToastHelper.toastShort("请求失败");
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.hm.aloha.framework.network.IResponseHandler#handleFailureResponse(java.lang.String)
     */
    @Override
    public void handleFailureResponse(String errMsg) {
    }

}
