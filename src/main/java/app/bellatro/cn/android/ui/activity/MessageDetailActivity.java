/*
 * Shows one message as HTML in a web view. The message comes in the launching intent. If it is not
 * marked as coming from a notice it is rendered at once; otherwise it is fetched again by id and
 * rendered when handleSuccessResponse receives it. showData builds htmlCode from the title,
 * creation time and content and only then runs the base initialisation, and loadUrl writes
 * htmlCode into the web view.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Context;
import android.content.Intent;

import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.MessageDetailsRequest;
import app.bellatro.cn.services.model.entity.MessageDetailsEntity;
import app.bellatro.cn.services.model.response.MessageDetailsResponse;

import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;

import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.HtmlMaker;
import org.hm.aloha.framework.util.TimeUtil;
import org.hm.aloha.framework.web.BaseWebActivity;

/**
 * 
 * <p>ClassName: MessageDetailActivity</p>
 * <p>Description: 消息详情</p>
 */
public class MessageDetailActivity extends BaseWebActivity {
	
	
	private MessageDetailsEntity messageDetailsEntity;
	/**
	 * Stays empty until showData builds the page.
	 */
	private String htmlCode ="";

	public static void launch(Context context, MessageDetailsEntity messageDetail) {
		if (context != null) {
			context.startActivity(buildIntent(context, messageDetail));
		}
	}

	@Override
	 public void onResume() {
    super.onResume();
	  MobclickAgent.onPageStart("MessageDetailActivity");
	  MobclickAgent.onResume(this);
	 }
	
	 @Override
	 public void onPause() {
	  super.onPause();
	  MobclickAgent.onPageEnd("MessageDetailActivity");
	  MobclickAgent.onPause(this);
	 }
	
	public static Intent buildIntent(Context context, MessageDetailsEntity messageDetail) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		// The entity travels as a Serializable extra under this key, and initData reads it back
		// with the same key.
		intent.putExtra("messageDetail", messageDetail);
		return intent;
	}
	
	@Override
	public void loadUrl() {
		if( htmlCode != null){
			mAlohaWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			// Percent signs must be escaped before '#', or the '%' in each new "%23" would be
			// escaped again. Example: "50% #1" becomes "50%25 %231".
			mAlohaWebView.loadData(htmlCode.replace("%", "%25").replace("#", "%23"), "text/html; charset=UTF-8", null);
		}
	}

	@Override
	protected void initData() {
		// The intent must carry the entity, because it is used below without a null check.
		messageDetailsEntity = (MessageDetailsEntity) getIntent().getSerializableExtra("messageDetail");
		setTitleBarText("通知公告");
		if(!messageDetailsEntity.isFromNotice){
			this.showData();
		}else{
			MessageDetailsRequest messageDetailsRequest =new MessageDetailsRequest(this);
			messageDetailsRequest.setId(messageDetailsEntity.getId() );
			messageDetailsRequest.start(new ResponseListener(this, true));
			onDataLoadStart(true);
		}

	}

	
	/**
	 * 显示数据
	 *
	 */
	public void showData(){
		String title = messageDetailsEntity.getTitle();
		String createTimeString = messageDetailsEntity.getCreateTime();
		Date createTime = new Date();
		try {
			// If parsing fails, the creation time stays at the current time and the page still
			// renders.
			createTime = TimeUtil.getDateByStrDate(createTimeString, "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String content = messageDetailsEntity.getContent();
		htmlCode = HtmlMaker.makerMessageDetail(title, createTime , content);
		// The base initialisation is deferred from initData to here, so it runs only once htmlCode
		// exists.
		super.initData();
	}
	
	
	
	
	
	@Override
	public void handleSuccessResponse(BaseResponse baseResponse) {
		if (baseResponse instanceof MessageDetailsResponse) {
			MessageDetailsResponse baseRes = (MessageDetailsResponse) baseResponse;
			if(baseRes.data != null){
				messageDetailsEntity = baseRes.data;
				showData();
			}
			// The loading state ends even when the reply has no data; in that case nothing is
			// rendered.
			onDataLoadFinished();
		}
	}
	
}
