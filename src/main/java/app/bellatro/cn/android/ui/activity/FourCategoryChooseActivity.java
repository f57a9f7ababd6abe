/*
 * Loads the child categories of one parent category and shows each as a clickable tag in a
 * wrapping group, with a search box that filters those loaded categories into a popup list.
 * initData reads the parent id from the intent and starts FourCategoryRequest, and
 * handleSuccessResponse fills both the tags and the list that requestSearch filters. Picking a
 * category, from a tag or from a popup row, posts that CategoryEntity on the default EventBus and
 * finishes the activity. Page start and end are reported to Umeng analytics in onResume and
 * onPause.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.adapter.CategoryChooseListAdapter;
import app.bellatro.cn.android.ui.listener.ThreeCategoryChangeListener;
import app.bellatro.cn.android.ui.widget.ThirdCategoryTVGenerator;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.category.FourCategoryRequest;
import app.bellatro.cn.services.model.entity.CategoryEntity;
import app.bellatro.cn.services.model.response.CategoryResponse;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.widget.AutoWrapViewGroup;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.IResponseHandler;

public class FourCategoryChooseActivity extends TitleBarActivity implements IResponseHandler{

	private CategoryChooseListAdapter mAdapter;
	/**
	 * 搜索输入框
	 */
	private EditText search_et;
	/**
	 * Id of the parent category whose children are listed. It is read from the "threeCateGoryId"
	 * extra in initData, is 0 when that extra is absent, and is copied into each loaded entity's
	 * fatherId.
	 */
	private int threeCateGoryId;
	/**
	 * 经常购买的分类
	 */
	private AutoWrapViewGroup frequent_category_vg;


	/**
	 * 监听接口
	 */
	private ThreeCategoryChangeListener threeCategoryChangeListener = null;
	
	Button search_iv;
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CategoryChooseActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CategoryChooseActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_four_choose_category;
	}

	public static void launch(Context context, int threeCategoryId) {
		if (context != null) {
			context.startActivity(FourCategoryChooseActivity.buildIntent(context, threeCategoryId));
		}
	}

	public static Intent buildIntent(Context context, int threeCategoryId) {
		Intent intent = new Intent(context, FourCategoryChooseActivity.class);
		intent.putExtra("threeCateGoryId", threeCategoryId);
		return intent;
	}

	@Override
	protected void initViews() {
		super.initViews();
		findViewById(R.id.title_layout).setVisibility(View.GONE);
		frequent_category_vg = (AutoWrapViewGroup)findViewById( R.id.frequent_category_vg);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		search_iv = (Button) findViewById(R.id.iv_search);
		search_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button and the text watcher below follow the same rule: empty text only
				// dismisses an existing popup, and any other text rebuilds the match list.
				String keywords = search_et.getText().toString();
				if(TextUtils.isEmpty(keywords))
				{
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				}
				else
				{
					requestSearch(keywords);
				}
			}
		});
		ll_searchContent = (LinearLayout) findViewById(R.id.ll_searchContent);
		search_et = (EditText) findViewById(R.id.et_search);
		// Filtering runs on every text change, so each keystroke rebuilds the popup from the
		// current entities.
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keywords = search_et.getText().toString();
				if(TextUtils.isEmpty(keywords))
				{
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
				}
				else
				{
					requestSearch(keywords);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * 自动提示
	 */
	private LinearLayout ll_searchContent;
	/**
	 * Categories from the last successful response. The list starts empty, so a search made before
	 * the response arrives shows an empty popup list.
	 */
	List<CategoryEntity> entities = new ArrayList<>();
	/**
	 * Each entity name gets a case-sensitive substring match: for keywords "ab", the name "cabin"
	 * matches (indexOf returns 1) and "Bar" does not (indexOf returns -1). results and contents
	 * are filled in step, so popup row n maps to results.get(n).
	 */
	private void requestSearch(String keywords) {
		final ArrayList<CategoryEntity> results = new ArrayList<>();
		final ArrayList<String> contents = new ArrayList<>();
		for (int i = 0;i < entities.size();i ++) {
			if(entities.get(i).name.indexOf(keywords) >= 0){
				results.add(entities.get(i));
				contents.add(entities.get(i).name);
			}
		}
		showCategoryPopupWindow(ll_searchContent, contents, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a match hands the entity to EventBus subscribers in the same way a tag
				// click does, then closes this screen.
				EventBus.getDefault().post(results.get(position));
				finish();
				mPopupWindow.dismiss();
			}
		});
	}
	@Override
	protected void initData() {
		setTitleBarText("请选择分类");
		threeCateGoryId = getIntent().getIntExtra("threeCateGoryId", 0);
		requestSecongdData();
	}

	private void requestSecongdData() {
		FourCategoryRequest request = new FourCategoryRequest(this, threeCateGoryId);
		request.start(new ResponseListener(this,true));
	}

	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		// Other response types are ignored, and the current tags and search list stay as they are.
		if(baseRes != null && baseRes instanceof CategoryResponse) {
			final CategoryResponse response = (CategoryResponse) baseRes;
			List<CategoryEntity>  data = ((CategoryResponse) baseRes).data;
			LayoutInflater layoutInflater = getLayoutInflater();
			// Old tags are cleared first so a repeated response does not duplicate them. A null
			// data list is walked as an empty one, which leaves the group empty.
			frequent_category_vg.removeAllViews();
			for (CategoryEntity categoryEntity : data != null ? data : new ArrayList<CategoryEntity>()) {

				View thirdItem = ThirdCategoryTVGenerator.generateView(layoutInflater, categoryEntity, new ThreeCategoryOnClickListener(categoryEntity));
				frequent_category_vg.addView(thirdItem);
				// These fields are set on the same object the click listener holds, so the entity
				// posted later carries the parent id and the "position" extra, which is 0 when
				// absent.
				categoryEntity.fatherId = threeCateGoryId;
				categoryEntity.postion = getIntent().getIntExtra("position", 0);


			}
			// A null list keeps the previous search entities instead of clearing them.
			if(data != null){
				entities = data;
			}
			onDataLoadFinished();
		}
	}

	@Override
	public void handleFailureResponse(String errMsg) {
	}

	public ThreeCategoryChangeListener getThreeCategoryChangeListener() {
		return threeCategoryChangeListener;
	}

	public void setThreeCategoryChangeListener(ThreeCategoryChangeListener threeCategoryChangeListener) {
		this.threeCategoryChangeListener = threeCategoryChangeListener;
	}

	/**
	 * Binds one loaded category to its tag view. A click posts that exact entity on the default
	 * EventBus and finishes the activity.
	 */
	public class ThreeCategoryOnClickListener implements View.OnClickListener{

		CategoryEntity categoryEntity;
		public ThreeCategoryOnClickListener(CategoryEntity categoryEntity) {
			this.categoryEntity = categoryEntity;
		}

		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(categoryEntity);
			finish();
		}
	}




}
