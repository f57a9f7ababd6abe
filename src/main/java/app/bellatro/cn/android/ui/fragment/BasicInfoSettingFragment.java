/*
 * Edits the logged-in user's company profile. Fields are prefilled from the login response, the
 * region comes from a province/city/county picker, and the image comes from an upload dialog.
 * Province data is fetched when AreaHelper has none cached. Taps on the address row either show
 * the picker from that cache or start and wait for the fetch. Saving checks the fields in order
 * and posts them with MyHttpPostAsyncTask. Both network replies come back to
 * handleSuccessResponse, told apart by response type, and two flags block duplicate requests until
 * a reply or failure clears them.
 */
package app.bellatro.cn.android.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.widget.UpLoadImageDialog;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.area.AreaHelper;
import app.bellatro.cn.services.area.ProvincesRequest;
import app.bellatro.cn.services.model.entity.CityBean;
import app.bellatro.cn.services.model.entity.Countybean;
import app.bellatro.cn.services.model.entity.ProvincesBean;
import app.bellatro.cn.services.model.entity.UserBasicInfoEntity;
import app.bellatro.cn.services.model.response.ProvincesResponse;
import app.bellatro.cn.services.user.UserBasicInfoEditRequest;
import app.bellatro.cn.services.user.UserHelper;

import cn.qqtheme.framework.picker.CityPicker;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.BaseFragment;
import org.hm.aloha.android.ui.listener.UpLoadImageListener;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.android.ui.util.ViewUtils;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;
import org.hm.aloha.framework.util.PatternUtil;

public class BasicInfoSettingFragment extends BaseFragment implements
		CityPicker.OnCityPickListener,UpLoadImageListener
{
	EditText company_name_et, company_address_et, linkman_et, linkTelephone_et,
			company_desc_et;
	TextView company_address_tv;
	View company_address_ll;
	View save_tv;
	NetworkImageView image_add_iv;

	/**
	 * Last picked province, city and county, set only in onCityPickedByBean, so the picker can
	 * reopen on the previous selection.
	 */
	ProvincesBean provincesBean;
	CityBean cityBean;
	Countybean countybean;

	/**
	 * Region id sent on save; 0 means no region is chosen, and submitBasicInfo refuses to save in
	 * that case.
	 */
	int company_address_region_id = 0;
	/**
	 * Company image URL; it is kept across recreation through onSaveInstanceState and sent with
	 * the save request.
	 */
	String avatar_url;
	/**
	 * True while the save post is in flight; cleared by either reply handler.
	 */
	boolean isLoading;
	/**
	 * True while the province request runs, so tapping the address row does not start a second
	 * fetch.
	 */
	boolean isProvincesLoading;

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("BasicInfoSettingFragment"); // 统计页面
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("BasicInfoSettingFragment");
	}

	@Override
	protected int getContentLayoutId()
	{
		return R.layout.fragment_basic_info_setting;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null)
		{
			avatar_url = savedInstanceState.getString("avatar_url");
			// The image is reloaded only when a non-empty URL was saved, with the logo as
			// placeholder.
			if (!TextUtils.isEmpty(avatar_url))
			{
				RequestManager
						.setImageUrl(avatar_url, image_add_iv,
								R.drawable.logo_moren_200);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("avatar_url", avatar_url);
	}

	@Override
	protected void initViews()
	{
		company_name_et = (EditText) findViewById(R.id.company_name_et);
		company_address_et = (EditText) findViewById(R.id.company_address_et);
		linkman_et = (EditText) findViewById(R.id.linkman_et);
		linkTelephone_et = (EditText) findViewById(R.id.linkTelephone_et);
		company_desc_et = (EditText) findViewById(R.id.company_desc_et);
		company_address_ll = findViewById(R.id.company_address_ll);
		company_address_tv = (TextView) findViewById(R.id.company_address_tv);
		image_add_iv = (NetworkImageView) findViewById(R.id.image_add_iv);
		save_tv = findViewById(R.id.save_tv);

		// Shown in place of the image whenever no URL has loaded.
		image_add_iv.setDefaultImageResId(R.drawable.btn_bg_imageadd_selector);
	}

	@Override
	protected void initData()
	{
		onDataLoadFinished();

		// Provinces are requested only when nothing is cached, so returning to this screen reuses
		// earlier data.
		if (AreaHelper.getProvincesResponse() == null)
		{
			requestData();
		}

		// 获取当前登录用户的基本信息
		UserBasicInfoEntity entity = UserHelper.getUserLoginResponse().data.information;
		if (entity != null)
		{
			company_name_et.setText(entity.companyName);
			company_address_et.setText(entity.address);
			linkman_et.setText(entity.linkman);
			linkTelephone_et.setText(entity.telephone);
			company_desc_et.setText(entity.companyDesc);
			avatar_url = entity.image;
			RequestManager.setImageUrl(avatar_url, image_add_iv,
					R.drawable.btn_bg_imageadd_selector);

			company_address_region_id = entity.regionId;
			// A stored region id of 0 means none was saved. Otherwise the placeholder text stays
			// until AreaHelper.setRegionName fills in the name; handleSuccessResponse calls it
			// again once province data arrives.
			if (company_address_region_id != 0)
			{
				company_address_tv
						.setText(R.string.company_address_refresh);
				AreaHelper.setRegionName(this, company_address_region_id);
			}
		}
	}

	@Override
	protected void setListener()
	{
		save_tv.setOnClickListener(this);
		company_address_ll.setOnClickListener(this);
		image_add_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.company_address_ll:
			ViewUtils.hideSoftInput(company_name_et);
			if (AreaHelper.getProvincesResponse() != null)// 有数据进来
			{
				// Reopens the picker on the earlier selection if one was made; otherwise a fresh
				// picker is shown.
				if (provincesBean != null)
				{
					AreaHelper.showArea(mActivity, this,
							AreaHelper.getProvincesResponse().data,
							provincesBean, cityBean, countybean, false);
				} else
				{
					AreaHelper.showArea(mActivity, this,
							AreaHelper.getProvincesResponse().data, true,
							false);
				}
			} else
			{
				// When isProvincesLoading is true, this branch shows the waiting state without starting
				// another province request.
				if (isProvincesLoading)
				{
					// The user gets a waiting toast and has to tap again once the data has
					// arrived; the picker does not open by itself.
					onDataLoadStart(true);
					ToastHelper.toastShort(R.string.company_address_waiting);
				} else
				{
					requestData();
					onDataLoadStart(true);
					ToastHelper.toastShort(R.string.company_address_waiting);
				}
			}
			break;
		case R.id.image_add_iv:
			MobclickAgent.onEvent(mActivity, "11901");
			// The dialog reads these static fields, so they must be set before launch for the
			// result to reach upLoadSucceess or upLoadFail here.
			UpLoadImageDialog.upLoadImageListener = this;
			UpLoadImageDialog.upLoadImageListenerType = 0;
			UpLoadImageDialog.launch(mActivity);
			break;

		case R.id.save_tv:
			MobclickAgent.onEvent(mActivity, "11902");
			submitBasicInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks fields in a fixed order and reports only the first problem. For example, an empty
	 * name with region 0 shows only the name error. isLoading is set once the post starts, so
	 * later taps get a waiting toast until a reply clears it.
	 */
	private void submitBasicInfo()
	{
		if (isLoading)
		{
			ToastHelper.toastShort(R.string.waiting);
			return;
		}
		String companyName = company_name_et.getText().toString();
		String companyAddress = company_address_et.getText().toString();
		String linkman = linkman_et.getText().toString();
		String linkTele = linkTelephone_et.getText().toString();
		String companyDesc = company_desc_et.getText().toString();

		if (TextUtils.isEmpty(companyName))
		{
			ViewUtils.setErrorText(company_name_et, R.string.company_name_hint);
		}
		else if (company_address_region_id == 0)
		{
			ToastHelper.toastShort(R.string.company_region_hint);
		}
		else if (TextUtils.isEmpty(companyAddress))
		{
			ViewUtils.setErrorText(company_address_et, R.string.company_address_hint);
		}
		else if (TextUtils.isEmpty(linkman))
		{
			ViewUtils.setErrorText(linkman_et, R.string.linkman_hint);
		}
		else if (TextUtils.isEmpty(linkTele))
		{
			ViewUtils.setErrorText(linkTelephone_et, R.string.linkTelephone_hint);
		}
		else if (!PatternUtil.isTelNumber(linkTele))
		{
			ViewUtils.setErrorText(linkTelephone_et, R.string.linkTelephone_error);
		}

		else if (TextUtils.isEmpty(companyDesc))
		{
			ViewUtils.setErrorText(company_desc_et, R.string.company_desc_hint);
		}
		else
		{
			ViewUtils.hideSoftInput(company_name_et);
			UserBasicInfoEditRequest request = new UserBasicInfoEditRequest(
					BellatroApp.getInstance());
			request.setCompanyName(companyName);
			request.setAddress(companyAddress);
			request.setLinkman(linkman);
			request.setTelephone(linkTele);
			request.setCompanyDesc(companyDesc);
			request.setRegionId(company_address_region_id);
			request.setImage(avatar_url);
			// BaseResponse.class marks the save reply, which lets handleSuccessResponse tell it
			// apart from ProvincesResponse.
			MyHttpPostAsyncTask myHttpPostAsyncTask = new MyHttpPostAsyncTask(
					request.generateUrl(), request.getJSONBody(),
					BaseResponse.class, this);
			myHttpPostAsyncTask.execute(0);
			onDataLoadStart(true);
			isLoading = true;
		}
	}

	/**
	 * 请求地址数据
	 */
	public void requestData()
	{
		// The flag is set before the request starts, so the click handler sees a fetch in progress
		// right away.
		ProvincesRequest request = new ProvincesRequest(this);
		isProvincesLoading = true;
		request.start(new ResponseListener<ProvincesResponse>(this, false));
	}

	@Override
	public void handleSuccessResponse(BaseResponse baseRes)
	{
		super.handleSuccessResponse(baseRes);
		// Province replies arrive as ProvincesResponse; any other type here is taken as the save
		// reply.
		if (baseRes instanceof ProvincesResponse)
		{
			ProvincesResponse provincesResponse = (ProvincesResponse) baseRes;
			isProvincesLoading = false;
			// Caches first so setRegionName can now resolve the stored region id into a name.
			AreaHelper.cacheProvincesResponse(provincesResponse);
			AreaHelper.setRegionName(this, company_address_region_id);
		} else
		{
			isLoading = false;
			ToastHelper.toastShort(baseRes.message);
			// errorCode 0 marks success: the global user info is refreshed and the screen closes.
			// On any other code the message toast shows and the form stays open for another try.
			if (baseRes.errorCode == 0)
			{
				// 刷新全局用户信息
				BellatroApp.getInstance().refreshUserInfo();
				mActivity.finish();
			}
		}
	}

	@Override
	public void handleFailureResponse(String errMsg)
	{
		// Both flags are cleared because the failure may belong to either request.
		isLoading = false;
		isProvincesLoading = false;
		super.handleFailureResponse(errMsg);
	}

	@Override
	public void onCityPicked(String province, String city, String county, int id)
	{
	}

	@Override
	public void onCityPickedByBean(ProvincesBean province, CityBean city,
			Countybean county, int id)
	{
		provincesBean = province;
		cityBean = city;
		countybean = county;

		// Only parts with an id above 0 add their name; the rest stay empty. For example, a
		// province "A" and city "B" with no county give "AB".
		String p = "", c = "", cou = "";
		if (provincesBean != null && provincesBean.getId() > 0)
		{
			p = provincesBean.getName();
		}
		if (cityBean != null && cityBean.getId() > 0)
		{
			c = cityBean.getName();
		}
		if (countybean != null && countybean.getId() > 0)
		{
			cou = countybean.getName();
		}
		// A negative id shows the default text, but the id is still stored.
		if (id < 0)
		{
			company_address_tv.setText(R.string.company_address_default);
		} else
		{
			company_address_tv.setText(p + c + cou);
		}
		company_address_region_id = id;
	}

	@Override
	public void upLoadSucceess(final String url)
	{
		// Posted to the view so the UI is updated on the main thread. Only URLs containing "http"
		// replace the image; any other value leaves the current avatar.
		image_add_iv.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (url.contains("http"))
				{
					avatar_url = url;
					RequestManager.setImageUrl(url, image_add_iv,
							R.drawable.btn_bg_imageadd_selector);
				}
			}
		});

	}

	@Override
	public void upLoadFail(String message)
	{
		
	}

}
