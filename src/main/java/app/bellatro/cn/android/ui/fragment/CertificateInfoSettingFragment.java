/*
 * Shows and submits the user's personal (type 1) and company (type 2) certificate images.
 * refreshAuthStatus reads the auth status list from the cached login response and sets each slot's
 * status text, image, add button and hint. The add buttons open UpLoadImageDialog through its
 * static fields, and upLoadSucceess stores the returned URL in person_url or company_url and marks
 * that slot modified. authSubmit sends one UserAuthSubmitRequest per modified slot, tracks pending
 * requests as bits in isLoading, and on success writes status 0 back through UserHelper and
 * redraws that slot. The URLs and modified flags survive recreation through the saved instance
 * state.
 */
package app.bellatro.cn.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.widget.UpLoadImageDialog;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.UserAuthStatusEntity;
import app.bellatro.cn.services.user.UserAuthSubmitRequest;
import app.bellatro.cn.services.user.UserHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.android.ui.listener.UpLoadImageListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.LogUtil;

/**
 * 证书信息
 */
public class CertificateInfoSettingFragment extends BaseFragment implements UpLoadImageListener {

	TextView person_cert_status_tv;
	TextView company_cert_status_tv;
	NetworkImageView person_cert_iv;
	NetworkImageView company_cert_iv;
	View person_cert_add_iv;
	View company_cert_add_iv;
	TextView person_cert_desc_tv;
	TextView company_cert_desc_tv;
	TextView save_tv;
	/**
	 * Image URL shown for each slot: it is loaded from the auth status entity, replaced by an
	 * upload, and set to empty when the status is -1.
	 */
	String person_url;
	String company_url;
	/**
	 * View id of the add button last used, set by onClick or restored in initData. upLoadSucceess
	 * sends a new URL to the personal slot only when this equals person_cert_add_iv, and to the
	 * company slot otherwise.
	 */
	int click_id;

	/**
	 * Set when an upload replaces the slot's URL and cleared when that slot's submit succeeds.
	 * authSubmit sends only slots whose flag is set, so an unchanged image is not resubmitted.
	 */
	boolean isPersonUrlModified = false;
	boolean isCompanyUrlModified = false;
	
	/**
	 * Bit flags for isLoading: 0 means nothing is pending, and the two loading values are separate
	 * bits so both submits can be pending at once (1 | 2 = 3). They also equal entity types 1 and
	 * 2, so refreshAuthStatus accepts them as a type filter.
	 */
	static final int AUTH_IDEL = 0;
	static final int PERSONAL_AUTH_LOADING = 1;
	static final int COMPANY_AUTH_LOADING = 2;
	
	int isLoading = AUTH_IDEL;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Saved state exists only for a recreated fragment. The image view is made visible again
		// only for a modified URL, but the image is reloaded for any non-empty URL.
		if(savedInstanceState != null) {
			person_url = savedInstanceState.getString("person_url");
			company_url = savedInstanceState.getString("company_url");
			isPersonUrlModified = savedInstanceState.getBoolean("isPersonUrlModified");
			isCompanyUrlModified = savedInstanceState.getBoolean("isCompanyUrlModified");
			if(!TextUtils.isEmpty(person_url)){
				if(isPersonUrlModified) {
					person_cert_iv.setVisibility(View.VISIBLE);
				}
				RequestManager
				.setImageUrl(person_url, person_cert_iv, R.drawable.logo_moren_200);
			}
			if(!TextUtils.isEmpty(company_url)){
				if(isCompanyUrlModified) {
					company_cert_iv.setVisibility(View.VISIBLE);
				}
				RequestManager
				.setImageUrl(company_url, company_cert_iv, R.drawable.logo_moren_200);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("person_url", person_url);
		outState.putString("company_url", company_url);
		outState.putBoolean("isPersonUrlModified", isPersonUrlModified);
		outState.putBoolean("isCompanyUrlModified", isCompanyUrlModified);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CertificateInfoSettingFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CertificateInfoSettingFragment");
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.fragment_certificate_info_setting;
	}

	@Override
	protected void initViews() {
		person_cert_status_tv = (TextView) findViewById(R.id.person_cert_status_tv);
		company_cert_status_tv = (TextView) findViewById(R.id.company_cert_status_tv);
		person_cert_iv = (NetworkImageView) findViewById(R.id.person_cert_iv);
		company_cert_iv = (NetworkImageView) findViewById(R.id.company_cert_iv);
		person_cert_add_iv = findViewById(R.id.person_cert_add_iv);
		company_cert_add_iv = findViewById(R.id.company_cert_add_iv);
		person_cert_iv
				.setDefaultImageResId(R.drawable.logo_moren_200);

		company_cert_iv
				.setDefaultImageResId(R.drawable.logo_moren_200);

		person_cert_desc_tv = (TextView) findViewById(R.id.person_cert_desc_tv);
		company_cert_desc_tv = (TextView) findViewById(R.id.company_cert_desc_tv);
		save_tv = (TextView) findViewById(R.id.save_tv);
	}

	@Override
	protected void initData() {
		// Status comes from the cached login response rather than a fetch, so loading ends at once
		// and every entity is drawn (AUTH_IDEL applies no type filter).
		onDataLoadFinished();
		refreshAuthStatus(AUTH_IDEL);
		
		// listener type 1: personal certificate, 2: company certificate
		if (1 == UpLoadImageDialog.upLoadImageListenerType) {
			// The dialog's static fields outlive this fragment. A recreated instance therefore
			// restores which slot the upload was for, applies a URL that arrived while no listener
			// was attached, and registers itself for later results.
			click_id = R.id.person_cert_add_iv;
			if (!TextUtils.isEmpty(UpLoadImageDialog.upLoadImageUrl)) {
				upLoadSucceess(UpLoadImageDialog.upLoadImageUrl);
			}
			UpLoadImageDialog.upLoadImageListener = this;
		} else if (2 == UpLoadImageDialog.upLoadImageListenerType) {
			click_id = R.id.company_cert_add_iv;
			if (!TextUtils.isEmpty(UpLoadImageDialog.upLoadImageUrl)) {
				upLoadSucceess(UpLoadImageDialog.upLoadImageUrl);
			}
			UpLoadImageDialog.upLoadImageListener = this;
		}

	}

	/**
	 * Redraws slots from UserHelper's cached auth status list. AUTH_IDEL redraws every entity; any
	 * other value redraws only entities of that type, so refreshAuthStatus(PERSONAL_AUTH_LOADING)
	 * touches type 1 only.
	 */
	private void refreshAuthStatus(int type) {
		List<UserAuthStatusEntity> entityList = UserHelper.getUserLoginResponse().data.authStatus;

		person_cert_iv.setOnClickListener(this);
		company_cert_iv.setOnClickListener(this);
		if (entityList != null) {
			for (UserAuthStatusEntity entity : entityList) {
				if(entity != null && (type == AUTH_IDEL || type == entity.type)) {
					if (1 == entity.type) {
						person_url = entity.image;
						// -1 hides the image, shows the add button and blanks both the field URL
						// and the entity image. 0 shows the image and hides the add button, so no
						// new upload can start. 1 and 2 show both. 2 uses the entity's desc as the
						// hint, or a fixed rejection text when desc is empty. Other values change
						// only the URL.
						switch (entity.status) {
						case -1:
							person_cert_status_tv.setEnabled(false);
							person_cert_status_tv.setText(getText(R.string.no_cert));
							person_cert_iv.setVisibility(View.GONE);
							person_cert_add_iv.setVisibility(View.VISIBLE);
							person_cert_desc_tv.setText(R.string.certificate_personal_hint);
							person_url = "";
							entity.image = "";
							break;
						case 0:
							person_cert_status_tv.setEnabled(true);
							person_cert_status_tv.setText(getText(R.string.certing));
							person_cert_iv
									.setVisibility(View.VISIBLE);
							person_cert_add_iv.setVisibility(View.GONE);
							person_cert_desc_tv.setText(R.string.certing_hint);
							break;
						case 1:
							person_cert_status_tv.setEnabled(true);
							person_cert_status_tv.setText(getText(R.string.already_cert));
							person_cert_iv
									.setVisibility(View.VISIBLE);
							person_cert_add_iv.setVisibility(View.VISIBLE);
							person_cert_desc_tv.setText(R.string.certificate_personal_hint);

							break;
						case 2:
							person_cert_status_tv.setEnabled(false);
							person_cert_status_tv.setText(getText(R.string.cert_fail));
							person_cert_iv
									.setVisibility(View.VISIBLE);
							person_cert_add_iv.setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(entity.desc)) {
								person_cert_desc_tv.setText("认证申请被驳回，请重新上传证件！");
							} else {
								person_cert_desc_tv.setText(entity.desc);
							}

							break;
						default:
							break;
						}
						// This runs after the switch, so the view loads whatever URL the status
						// left, with logo_moren_200 as the fallback.
						RequestManager.setImageUrl(person_url, person_cert_iv,
								R.drawable.logo_moren_200);
					}
					if (2 == entity.type) {
						company_url = entity.image;
						switch (entity.status) {
						case -1:
							company_cert_status_tv.setEnabled(false);
							company_cert_status_tv.setText(getText(R.string.no_cert));
							company_cert_iv.setVisibility(View.GONE);
							company_cert_add_iv.setVisibility(View.VISIBLE);
							company_cert_desc_tv.setText(R.string.certificate_company_hint);
							company_url = "";
							entity.image = "";
							break;
						case 0:
							company_cert_status_tv.setEnabled(true);
							company_cert_status_tv.setText(getText(R.string.certing));
							company_cert_iv
									.setVisibility(View.VISIBLE);
							company_cert_add_iv.setVisibility(View.GONE);
							company_cert_desc_tv.setText(R.string.certing_hint);
							break;
						case 1:
							company_cert_status_tv.setEnabled(true);
							company_cert_status_tv.setText(getText(R.string.already_cert));
							company_cert_iv
									.setVisibility(View.VISIBLE);
							company_cert_add_iv.setVisibility(View.VISIBLE);
							company_cert_desc_tv.setText(R.string.certificate_company_hint);
							break;
						case 2:
							company_cert_status_tv.setEnabled(false);
							company_cert_status_tv.setText(getText(R.string.cert_fail));
							company_cert_iv
									.setVisibility(View.VISIBLE);
							company_cert_add_iv.setVisibility(View.VISIBLE);
							if (TextUtils.isEmpty(entity.desc)) {
								company_cert_desc_tv.setText("认证申请被驳回，请重新上传证件！");
							} else {
								company_cert_desc_tv.setText(entity.desc);
							}
							break;
						default:
							break;
						}
						RequestManager.setImageUrl(company_url, company_cert_iv,
								R.drawable.logo_moren_200);
					}
				}
			}
		}
	}

	@Override
	protected void setListener() {
		save_tv.setOnClickListener(this);
		person_cert_add_iv.setOnClickListener(this);
		company_cert_add_iv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_tv:
			MobclickAgent.onEvent(mActivity, "12003");
			authSubmit();
			break;
		case R.id.person_cert_add_iv:
			MobclickAgent.onEvent(mActivity, "12001");
			// Both values must be set before launch. click_id routes the result in upLoadSucceess,
			// and the static type lets initData in a recreated fragment route a result that
			// arrives later.
			click_id = v.getId();
			UpLoadImageDialog.upLoadImageListener = this;
			UpLoadImageDialog.upLoadImageListenerType = 1;
			UpLoadImageDialog.launch(mActivity);
			break;
		case R.id.company_cert_add_iv:
			MobclickAgent.onEvent(mActivity, "12002");
			click_id = v.getId();
			UpLoadImageDialog.upLoadImageListener = this;
			UpLoadImageDialog.upLoadImageListenerType = 2;
			UpLoadImageDialog.launch(mActivity);
			break;
		default:
			break;
		}
	}

	@Override
	public void upLoadSucceess(final String url) {
		if(null != person_cert_iv) {
			person_cert_iv.post(new Runnable() {
				
				@Override
				public void run() {
					if (url.startsWith("http://")) {
						if (R.id.person_cert_add_iv == click_id) {
							LogUtil.e("authSubmit", "个人URL=" + url);
							person_url = url;
							person_cert_iv.setVisibility(View.VISIBLE);
							RequestManager.setImageUrl(url, person_cert_iv,
									R.drawable.logo_moren_200);
							isPersonUrlModified = true;
							UpLoadImageDialog.upLoadImageUrl = "";
						} else {
							LogUtil.e("authSubmit", "企业URL=" + url);
							company_url = url;
							company_cert_iv.setVisibility(View.VISIBLE);
							RequestManager.setImageUrl(url, company_cert_iv,
									R.drawable.logo_moren_200);

							isCompanyUrlModified = true;
							UpLoadImageDialog.upLoadImageUrl = "";
						}
					}
				}
			});
		}
	}

	@Override
	public void upLoadFail(String message) {

	}

	private void authSubmit() {
		LogUtil.e("authSubmit", "开始提交");
		// Refuses a new submit while any request bit is still set.
		if (isLoading != AUTH_IDEL) {
			LogUtil.e("authSubmit", "正在提交");
			ToastHelper.toastShort(R.string.waiting);
			return;
		}
		// A slot is sent only if its URL is non-empty and an upload changed it since the last
		// successful submit. If neither slot qualifies, no request starts and isLoading stays 0.
		if (!TextUtils.isEmpty(person_url) && isPersonUrlModified) {
			LogUtil.e("authSubmit", "开始提交个人的");
			UserAuthSubmitRequest req = new UserAuthSubmitRequest(BellatroApp.getInstance());
			req.setImage(person_url);
			req.setType(1);
			req.start(new ResponseListener(new IResponseHandler() {
				@Override
				public void handleSuccessResponse(BaseResponse baseRes) {
					LogUtil.e("authSubmit", "个人的消息返回");
					ToastHelper.toastShort(R.string.certing_hint);
					isPersonUrlModified = false;
					// Clears only this request's bit, so 3 becomes 2 while the company request is
					// still pending. Loading ends only when every bit is clear. The cached status
					// is set to 0 with the submitted URL before the redraw, which gives this slot
					// the status-0 layout.
					isLoading &= ~PERSONAL_AUTH_LOADING;
					UserHelper.updateAuthStatus(1, 0,
							person_url);
					refreshAuthStatus(PERSONAL_AUTH_LOADING);
					if (isLoading == AUTH_IDEL) {
						onDataLoadFinished();
					}
					mActivity.finish();
				}
				@Override
				public void handleFailureResponse(String errMsg) {
					isLoading &= ~PERSONAL_AUTH_LOADING;
					if (isLoading == AUTH_IDEL) {
						onDataLoadFinished();
					}
				}
			}, true));
			isLoading |= PERSONAL_AUTH_LOADING;
		}

		if (!TextUtils.isEmpty(company_url) && isCompanyUrlModified) {
			// delay becomes 1000 ms when the personal request was started in this same call, and
			// is 1 ms otherwise.
			int delay = 1;
			if (isLoading != AUTH_IDEL) {
				delay = 1000;

			}
			LogUtil.e("authSubmit", "开始提交企业的");
			UserAuthSubmitRequest req = new UserAuthSubmitRequest(BellatroApp.getInstance());
			req.setImage(company_url);
			req.setType(2);
			save_tv.postDelayed(new Runnable() {
				@Override
				public void run() {
				}
			}, delay);
			req.start(new ResponseListener(new IResponseHandler() {
				@Override
				public void handleSuccessResponse(BaseResponse baseRes) {
					LogUtil.e("authSubmit", "企业的消息返回");
					ToastHelper.toastShort(R.string.certing_hint);
					isCompanyUrlModified = false;
					isLoading &= ~COMPANY_AUTH_LOADING;
					UserHelper.updateAuthStatus(2, 0,
							company_url);
					refreshAuthStatus(COMPANY_AUTH_LOADING);
					if (isLoading == AUTH_IDEL) {
						onDataLoadFinished();
					}
					mActivity.finish();
				}
				
				@Override
				public void handleFailureResponse(String errMsg) {
					isLoading &= ~COMPANY_AUTH_LOADING;
					if (isLoading == AUTH_IDEL) {
						onDataLoadFinished();
					}
				}
			}, true));
			isLoading |= COMPANY_AUTH_LOADING;
		}
		LogUtil.e("authSubmit", "提交结束");
		// Reached whether or not a request started: a toast is shown and the host activity
		// finishes. If a request is still pending, the waiting toast and the load indicator are
		// also shown, and the response handlers clear the bits later.
		Toast.makeText(mActivity,"保存成功！",Toast.LENGTH_SHORT).show();
		mActivity.finish();
		if (isLoading != AUTH_IDEL) {
			ToastHelper.toastShort(R.string.waiting);
			onDataLoadStart(true);
		} 
	}

}
