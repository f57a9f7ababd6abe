/*
 * Runs a two-party chat screen: launch and buildIntent pack the conversation extras, initData
 * reads them, loads the history and may check contact authorization, and handleSuccessResponse
 * routes each response type to list updates, id changes or toasts. Outgoing messages are posted
 * through reply and also appended at once to inquiryHistoryBeanList, which the adapter shows;
 * goLastVIew then scrolls to the bottom. productId and purchaseId attach a goods or purchase item
 * to the next reply. chat_subject_id is 0 for a new conversation and is replaced by the id that a
 * successful reply response returns. EventBus registration lets pushed messages trigger a history
 * reload.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.adapter.ChatAdapter;
import app.bellatro.cn.android.ui.listener.AuthorizationListener;
import app.bellatro.cn.android.ui.widget.AuthorizationDialog;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.message.AuthContactRequest;
import app.bellatro.cn.services.message.CheckContactAuthRequest;
import app.bellatro.cn.services.message.InquiryQuoteHistoryRequest;
import app.bellatro.cn.services.message.InquiryQuoteReplyRequest;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.entity.InquiryHistoryBean;
import app.bellatro.cn.services.model.entity.InquiryHistoryExpandBean;
import app.bellatro.cn.services.model.entity.PullMessage;
import app.bellatro.cn.services.model.entity.PullMessageExtendBean;
import app.bellatro.cn.services.model.entity.PurchaseEntity;
import app.bellatro.cn.services.model.response.AuthContactResponse;
import app.bellatro.cn.services.model.response.CheckContactAuthResponse;
import app.bellatro.cn.services.model.response.InquiryQuoteHistoryResponse;
import app.bellatro.cn.services.model.response.InquiryQuoteReplyResponse;
import app.bellatro.cn.services.user.UserHelper;

import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.android.ui.util.ToastHelper;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.TimeUtil;
import org.json.JSONException;

public class ChatActivity extends TitleBarActivity implements AuthorizationListener {
    private Activity activity;
	private String otherImageUrl;
	
	/**
	 * Conversation id, where 0 means no conversation yet. It is sent as the base id of every reply
	 * and published to the application singleton while the screen is resumed.
	 */
	private int chat_subject_id;
	private ChatAdapter chatAdapter;
	private ListView chat_lv;
	/**
	 * Alias of chat_lv assigned in initViews. initData calls setAdapter on it, so initViews must
	 * have run before initData.
	 */
	private ListView listView=null;
	private EditText  input_context;
	private View send_ll;
	private View top_push;
	private View top_customers,authorization_message,authorization_ll;
	private View input_button;
	/**
	 * Ids of a goods or purchase item attached to the next reply, where 0 means none.
	 * authorizationRequest uses productId when it is non-zero and purchaseId otherwise.
	 */
	private long  productId;
	private long  purchaseId;
	/**
	 * Ids passed to the supplier and purchaser profile screens. They start from the supplierId and
	 * perchaseerId extras and are overwritten from the first history entry.
	 */
	private int  productIdTmp;
	private int  purchaseIdTmp;
	 
	/**
	 * Either 1 or 2, defaulting to 2. Combined with whether the current user is the sponsor, it
	 * picks which list and profile screens open and whether an authorization check is sent.
	 */
	private int  type;

	private AuthorizationListener authorizationListener;
	private String  title; 
	/**
	 * Id of the side that started the conversation, compared against UserHelper.getUserid()
	 * throughout.
	 */
	private int  sponsorId; 
	@Override
	public void onResume() {
		super.onResume();
		// Records the open conversation on the application singleton only while visible; onPause
		// resets it to 0.
		BellatroApp.getInstance().currentChatid = chat_subject_id;
		MobclickAgent.onPageStart("ChatActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BellatroApp.getInstance().currentChatid = 0;
		MobclickAgent.onPageEnd("ChatActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration here is paired with the unregister in onDestroy, so the onEventMainThread
		// handlers only fire while the activity exists and run on the main thread.
		EventBus.getDefault().register(this);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onEventMainThread(PullMessageExtendBean extendsMessage) {
		// Reloads only for this conversation: an event with id 42 reloads an open chat 42 and is
		// ignored by chat 43.
		if(chat_subject_id==extendsMessage.id){
			requestHistory();
		}
	}

	public void onEventMainThread(PullMessage event) {
		// Any PullMessage reloads the history whatever conversation it belongs to.
		requestHistory();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_chat;
	}
	public static void launch(Context context , int chat_subject_id , String otherImageUrl , int type,String title,long productId, long purchaseId, int sponsorId,int supplierId,int purchaseerId){
		// A null context is ignored without starting anything.
		if(context != null)
			context.startActivity(buildIntent(context , chat_subject_id , otherImageUrl , type,title,productId,purchaseId,sponsorId,supplierId,purchaseerId ));
	}
	public static void launchFromPush(Context context , int chat_subject_id , String otherImageUrl , int type,String title,long productId, long purchaseId, int sponsorId,int supplierId,int purchaseerId,GoodsEntity goodsEntity){
		// The extra "from" set to "push" plus the goods entity under "data" make initData send
		// that goods item automatically.
		if(context != null)
			context.startActivity(buildIntent(context , chat_subject_id , otherImageUrl , type,title,productId,purchaseId,sponsorId,supplierId,purchaseerId ).putExtra("data", goodsEntity).putExtra("from", "push"));
	}

	/**
	 * The extra keys here, including the spelling "perchaseerId", must match the keys read in
	 * initData.
	 */
	public static Intent buildIntent(Context context , int chat_subject_id , String otherImageUrl , int type,String title,long productId, long purchaseId, int sponsorId,int supplierId,int perchaseerId){
		Intent intent=new Intent(context, ChatActivity.class);
		intent.putExtra("chat_subject_id" , chat_subject_id);
		intent.putExtra("type" , type);
		intent.putExtra("otherImageUrl" , otherImageUrl);
		intent.putExtra("title" , title);
		intent.putExtra("productId" , productId);
		intent.putExtra("purchaseId" , purchaseId);
		intent.putExtra("sponsorId" , sponsorId);
		intent.putExtra("supplierId" , supplierId);
		intent.putExtra("perchaseerId" , perchaseerId);
		return intent;
	};
	
	@Override
	protected void initData() {
		activity = this;
		authorizationListener = this;
		otherImageUrl = getIntent().getStringExtra("otherImageUrl");
		chat_subject_id = getIntent().getIntExtra("chat_subject_id" , 0);
		productId =getIntent().getLongExtra("productId" , 0l);
		purchaseId =getIntent().getLongExtra("purchaseId" , 0l);
		 
		productIdTmp =getIntent().getIntExtra("supplierId" , 0);
		purchaseIdTmp =getIntent().getIntExtra("perchaseerId" , 0);
		// Without a type extra the screen behaves as type 2.
		type =getIntent().getIntExtra("type" , 2);
		title=getIntent().getStringExtra("title");
		sponsorId=getIntent().getIntExtra("sponsorId" , 0);
		setTitleBarText(title);
		chatAdapter = new ChatAdapter(this,otherImageUrl);

		listView.setAdapter(chatAdapter);
		super.initData();
		// An existing conversation clears the attached ids so they are not resent, then reloads
		// the history. The auth check runs only for sponsor with type 2 or non-sponsor with type
		// 1.
		if(chat_subject_id != 0){
			productId = 0;
			purchaseId = 0;
			requestHistory();
			if(sponsorId==UserHelper.getUserid()){
				if(type == 2) requestCheckContactAuth();
			}else{
				if(type == 1) requestCheckContactAuth();
			}
		}else{
			// A new conversation has nothing to load, so loading is marked finished at once.
			onDataLoadFinished();
		}
		// getString with a default of "" keeps the equals call from seeing null on normal
		// launches.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("from", "").equals("push")) {
			GoodsEntity goodsEntity = (GoodsEntity) getIntent().getExtras().get("data");
			// Sends the goods item as its own reply with the current input text and appends it
			// locally. The fixed text below then goes out as a second reply.
			myGooodSelect(goodsEntity);

			String context = "您的采购单我很感兴趣，已向您发送我的商品链接。";
			if (TextUtils.isEmpty(context) && productId == 0 && purchaseId == 0) {
				ToastHelper.toastShort("请输入内容");
			} else {
				String replayTime = TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
				// myGooodSelect has set productId back to 0, so this reply carries only the fixed
				// text and not the goods id again.
				reply(context);
				InquiryHistoryBean inquiryHistoryBean = new InquiryHistoryBean();
				inquiryHistoryBean.setContent(context);
				inquiryHistoryBean.setRead(true);
				inquiryHistoryBean.setUserId(UserHelper.getUserid());
				inquiryHistoryBean.setReplayTime(replayTime);
				if (inquiryHistoryBeanList == null)
					inquiryHistoryBeanList = new ArrayList<InquiryHistoryBean>();
				inquiryHistoryBeanList.add(inquiryHistoryBean);


				// A time-style row carrying a system tip is appended after the message so it
				// renders as a separator rather than a chat bubble.
				InquiryHistoryBean inquiryHistoryBeanTmp = new InquiryHistoryBean();
				inquiryHistoryBeanTmp.setTime(true);
				inquiryHistoryBeanTmp.setContent(getResources().getString(R.string.push_chat_systemTip));
				inquiryHistoryBeanList.add(inquiryHistoryBeanTmp);

				chatAdapter.setData(inquiryHistoryBeanList);
				// Resetting the counter lets goLastVIew make its full series of scroll attempts
				// again.
				i=0;
				goLastVIew();
			}
		}
	}

	
	private void requestCheckContactAuth() {
    	CheckContactAuthRequest checkContactAuthRequest = new CheckContactAuthRequest(this);
    	checkContactAuthRequest.setId(chat_subject_id);
    	checkContactAuthRequest.setType(type);
    	// The result arrives as a CheckContactAuthResponse in handleSuccessResponse.
    	checkContactAuthRequest.start(new ResponseListener(this,true));
    }  
	
 
	/**
	 * Every history request asks for page 1 with up to PAGESIZE entries, so each reload fetches
	 * the whole conversation in one call.
	 */
	private int pageindex = 1;  //请求的页码
	protected final int PAGESIZE = 600;
	protected int totalNumber = 20;
	/**
	 * List shared with the adapter. A history response replaces it, and local sends append to it.
	 */
	private List<InquiryHistoryBean> inquiryHistoryBeanList=null;
	private void requestHistory() {
		InquiryQuoteHistoryRequest inquiryQuoteHistoryRequest = new InquiryQuoteHistoryRequest(this);
		inquiryQuoteHistoryRequest.setPageindex(pageindex);
		inquiryQuoteHistoryRequest.setPagesize(PAGESIZE);
		inquiryQuoteHistoryRequest.setId(chat_subject_id);
		inquiryQuoteHistoryRequest.setType(type);
		inquiryQuoteHistoryRequest.start(new ResponseListener(this, true));
	}
	
	private void reply(String content) {
		// Posts through MyHttpPostAsyncTask with this activity as callback, so the result comes
		// back as an InquiryQuoteReplyResponse in handleSuccessResponse. If building the JSON
		// fails, the trace is printed and nothing is sent, though callers have already shown the
		// message locally.
		final InquiryQuoteReplyRequest inquiryQuoteReplyRequest=new InquiryQuoteReplyRequest(this);
		inquiryQuoteReplyRequest.setBaseId(chat_subject_id);
		inquiryQuoteReplyRequest.setProductId(productId);
		inquiryQuoteReplyRequest.setPurchaseId(purchaseId);
		inquiryQuoteReplyRequest.setReplyType(type);
		inquiryQuoteReplyRequest.setContent(content);
		try {
			final MyHttpPostAsyncTask myHttpPostAsyncTask=new MyHttpPostAsyncTask(inquiryQuoteReplyRequest.generateUrl(), inquiryQuoteReplyRequest.getJsonObject(), InquiryQuoteReplyResponse.class, this);
			myHttpPostAsyncTask.execute(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void initViews() {
		super.initViews();
		send_ll = findViewById(R.id.send_ll);
		chat_lv = (ListView) findViewById(R.id.chat_lv);
		listView = chat_lv;
		input_context = (EditText) findViewById(R.id.input_context);
		input_button = findViewById(R.id.input_button);
		top_push = findViewById(R.id.top_push);
		top_customers = findViewById(R.id.top_customers);
		authorization_message = findViewById(R.id.authorization_message);
		authorization_ll = findViewById(R.id.authorization_ll);

		// The send bar is forced visible whatever the layout default.
		send_ll.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void setListener() {
		top_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "10401");
				// Routing: a sponsor with type 1 opens the goods list and with type 2 the purchase
				// list; a non-sponsor gets the opposite.
				if(sponsorId==UserHelper.getUserid()){
					if(type==1){
						MyGoodsList4SendMessageActivity.launch(activity);
					}else{
						MyPurchaseList4SendMessageActivity.launch(activity);
					}
				}else{
					if(type==1){
						MyPurchaseList4SendMessageActivity.launch(activity);
					}else{
						MyGoodsList4SendMessageActivity.launch(activity);
					}
				}
			}
		});
		top_customers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "10402");
				// Same routing for profiles, e.g. a sponsor with type 1 opens purchaser info with
				// purchaseIdTmp, while type 2 opens supplier details with productIdTmp.
				if(sponsorId==UserHelper.getUserid()){
					if(type==1){
						PurchaserInfoActivity.launch(activity , purchaseIdTmp+"");
					}else{
						SupplierDetailActivity.launch(activity, productIdTmp+"",isUserId);
					}
				}else{
					if(type==1){
						SupplierDetailActivity.launch(activity, productIdTmp+"",isUserId);
					}else{
						PurchaserInfoActivity.launch(activity ,purchaseIdTmp+"");
					}
				}
				
			}
		});
		input_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(activity, "10403");
				String context = input_context.getText().toString();
				// Sending is blocked only when the text is empty and nothing is attached: empty
				// text with purchaseId 7 still sends.
				if (TextUtils.isEmpty(context) && productId == 0 && purchaseId == 0) {
					ToastHelper.toastShort("请输入内容");
				} else {
					// The message is echoed locally before the server answers. The timestamp uses
					// the same pattern that addInterval parses.
					String replayTime = TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
					reply(context);
					InquiryHistoryBean inquiryHistoryBean = new InquiryHistoryBean();
					inquiryHistoryBean.setContent(context);
					inquiryHistoryBean.setRead(true);
					inquiryHistoryBean.setUserId(UserHelper.getUserid());
					inquiryHistoryBean.setReplayTime(replayTime);
					if (inquiryHistoryBeanList == null)
						inquiryHistoryBeanList = new ArrayList<InquiryHistoryBean>();
					inquiryHistoryBeanList.add(inquiryHistoryBean);

					chatAdapter.setData(inquiryHistoryBeanList);
					i=0;
					goLastVIew();

					// Cleared only after reply has captured the text.
					input_context.setText("");
				}
			}});


		authorization_ll.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View arg0) {
				AuthorizationDialog authorizationDialog = new AuthorizationDialog(activity, authorizationListener);
				authorizationDialog.show();
			}
		});
		// The authorization bar starts hidden, and every response branch below keeps it hidden.
		authorization_ll.setVisibility(View.GONE);
	}
	
	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		super.handleSuccessResponse(baseRes);
		if(baseRes instanceof InquiryQuoteHistoryResponse){
			InquiryQuoteHistoryResponse	inquiryQuoteHistoryResponse=(InquiryQuoteHistoryResponse)baseRes;
			inquiryHistoryBeanList=inquiryQuoteHistoryResponse.data;
			// A null data field becomes an empty list so the size checks and addInterval never see
			// null.
			if(inquiryHistoryBeanList==null) inquiryHistoryBeanList=new ArrayList<>();
			inquiryHistoryBeanList.size();
			if(inquiryHistoryBeanList.size()>0){
				// The first entry's sponsor and receiver fill the profile ids: with type 1,
				// sponsor 5 and receiver 9 give productIdTmp 5 and purchaseIdTmp 9; type 2 swaps
				// them.
				sponsorId=inquiryHistoryBeanList.get(0).getSponsorId();
				int  receiverId=inquiryHistoryBeanList.get(0).getReceiverId();
				if(type==1){
					productIdTmp=sponsorId;
					purchaseIdTmp=receiverId;
				}else{
					productIdTmp=receiverId;
					purchaseIdTmp=sponsorId;
				}
			}
			// Once history has loaded, SupplierDetailActivity receives true for this flag.
			isUserId=true;
			// Replaces the list with a reordered copy that includes time rows, so later local
			// sends append after those rows.
			inquiryHistoryBeanList=addInterval(inquiryHistoryBeanList);
			chatAdapter.setData(inquiryHistoryBeanList);
			i=0;
			goLastVIew();

			onDataLoadFinished();
		}else if(baseRes instanceof CheckContactAuthResponse){
			CheckContactAuthResponse checkContactAuthResponse = (CheckContactAuthResponse)baseRes;
			if(checkContactAuthResponse.data){      //授权
				authorization_ll.setVisibility(View.GONE);
			}else{
				authorization_ll.setVisibility(View.GONE);       //未授权
			}
		}else if(baseRes instanceof AuthContactResponse){
			AuthContactResponse authContactResponse = (AuthContactResponse)baseRes;
			// Only a true data flag hides the bar and reports success; otherwise a failure toast
			// shows and the bar is left as it was.
			if(authContactResponse.data){
				authorization_ll.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
			}
		}else if(baseRes instanceof InquiryQuoteReplyResponse){
			if(!baseRes.success){
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}else{
				InquiryQuoteReplyResponse inquiryQuoteReplyResponse=(InquiryQuoteReplyResponse)baseRes;
				// Clearing the attached ids keeps them off later text-only messages. Adopting the
				// returned id moves a new conversation off id 0, so later replies join it.
				productId=0;
				purchaseId=0;
				chat_subject_id=inquiryQuoteReplyResponse.data;
			}
		}
	}
	/**
	 * Number of scroll attempts in the current goLastVIew series; callers reset it to 0.
	 */
	private int i=0;
	public void goLastVIew() {
		// Posting to the list's queue makes the scroll run after the adapter's new data is laid
		// out. Starting from 0, the runnable recurses while i is below 4, so it scrolls four
		// times.
		listView.post(new Runnable() {
			@Override
			public void run() {
				i++;
				listView.setSelectionFromTop(chatAdapter.getCount() - 1, 1000);
				if (i < 4) {
					goLastVIew();//重复几次滚动到最后一条
				}
			}
		});
	}
	//增加时间隔间
	public  List<InquiryHistoryBean> addInterval(List<InquiryHistoryBean> inquiryHistoryBeanList){

        // Walks the input from last to first, so the output order is the reverse of the input
        // order, and may place a time row before each message.
        List<InquiryHistoryBean> re=new ArrayList<InquiryHistoryBean>();
		long lastTime=0;
		// 5 × 60 × 1000 = 300000 ms.
		long minute5=5*60*1000;  //5分钟
		String context=null;
		Date replay;
		InquiryHistoryBean inquiryHistoryBeanTmp;
		// With an empty input the loop never runs, and the result holds only the trailing empty
		// time row.
		int start=inquiryHistoryBeanList.size()-1;
		for(int i=start;i>=0;i--){
			InquiryHistoryBean inquiryHistoryBean=inquiryHistoryBeanList.get(i);
			try {
				// An entry whose time fails to parse is dropped entirely, because it is added only
				// after a successful parse.
				replay=TimeUtil.getDateByStrDate(inquiryHistoryBean.getReplayTime(), "yyyy-MM-dd HH:mm:ss");
				long replayTime=replay.getTime();
				if( TimeUtil.isToday(replay)){
					int h=replay.getHours();
					int min=replay.getMinutes();
					// Hour buckets use the 24-hour value: 12–17 afternoon, 18 and later evening,
					// otherwise morning; hour 14 prints as 14.
					if(h>= 12 && h<18){
						context="下午"+h+":"+min;
					}else if( h>=18){
						context="晚上"+h+":"+min;
					}else{
						context="上午"+h+":"+min;
					}
					// For today's messages a row is added only for the first one or after a gap
					// over 5 minutes: 10:00, 10:03 and 10:09 get rows before 10:00 and 10:09 only.
					if(lastTime==0 || replayTime-lastTime>minute5){
						//显示时间跟上一条的时间间隔至少5分钟
						lastTime=replayTime;
						inquiryHistoryBeanTmp=new InquiryHistoryBean();
						inquiryHistoryBeanTmp.setTime(true);
						inquiryHistoryBeanTmp.setContent(context);
						re.add(inquiryHistoryBeanTmp);
					}
				}else if(TimeUtil.isThisYear(replay)){
					int h=replay.getHours();
					int min=replay.getMinutes();
					int month=replay.getMonth()+1;
					int day=replay.getDate();
					context=month+"月";
					if(h>= 12 && h<18){
						context=context+day+"日"+"下午"+h+":"+min;
					}else if( h>=18){
						context=context+day+"日"+"晚上"+h+":"+min;
					}else{
						context=context+day+"日"+"上午"+h+":"+min;
					}
					lastTime=replayTime;
					inquiryHistoryBeanTmp=new InquiryHistoryBean();
					inquiryHistoryBeanTmp.setTime(true);
					inquiryHistoryBeanTmp.setContent(context);
					re.add(inquiryHistoryBeanTmp);
				}else if(lastTime==0 || replayTime-lastTime>minute5){
					int h=replay.getHours();
					int min=replay.getMinutes();
					int month=replay.getMonth()+1;
					int day=replay.getDate();
					int y=replay.getYear()+1900;
					context=y+"年"+month+"月"+day+"日";
					if(h>= 12 && h<18){
						context=context+"下午"+h+":"+min;
					}else if( h>=18){
						context=context+"晚上"+h+":"+min;
					}else{
						context=context+"上午"+h+":"+min;
					}
					lastTime=replayTime;
					inquiryHistoryBeanTmp=new InquiryHistoryBean();
					inquiryHistoryBeanTmp.setTime(true);
					inquiryHistoryBeanTmp.setContent(context);
					re.add(inquiryHistoryBeanTmp);
				}
				re.add(inquiryHistoryBean);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// A time row with null content always ends the list, as the local send paths also append.
		inquiryHistoryBeanTmp=new InquiryHistoryBean();
		inquiryHistoryBeanTmp.setTime(true);
		inquiryHistoryBeanTmp.setContent(null);
		re.add(inquiryHistoryBeanTmp);
        return re;
	}
	@Override
	public void handleFailureResponse(String errMsg) {
		onDataLoadFinished();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on resultCode, not requestCode: 100 carries a "goodsEntity" extra, 101 a
		// "purchaseEntity" extra, and other codes do nothing.
		switch (resultCode) {
			case 100:
				GoodsEntity goodsEntity = (GoodsEntity) data.getSerializableExtra("goodsEntity");
					myGooodSelect(goodsEntity);
				break;
			case 101:
				PurchaseEntity purchaseEntity = (PurchaseEntity) data.getSerializableExtra("purchaseEntity");
					myPurchaseSelect(purchaseEntity);
				break;
			default:
				break;
		}
	}
	public void myPurchaseSelect(PurchaseEntity purchaseEntity) {
		String context = input_context.getText().toString();
		String replayTime = TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		// In an existing conversation the product id is cleared so only the purchase goes with
		// this reply. purchaseId stays set until a successful reply response clears it.
		if (chat_subject_id != 0) {
			productId = 0L;
		}
		purchaseId = purchaseEntity.id;
		reply(context);
		InquiryHistoryBean inquiryHistoryBean = new InquiryHistoryBean();
		inquiryHistoryBean.setContent(context);
		inquiryHistoryBean.setRead(true);
		inquiryHistoryBean.setUserId(UserHelper.getUserid());
		inquiryHistoryBean.setReplayTime(replayTime);
		InquiryHistoryExpandBean inquiryHistoryExpandBean = new InquiryHistoryExpandBean();
		inquiryHistoryExpandBean.title = purchaseEntity.title;
		inquiryHistoryExpandBean.id = purchaseEntity.id;
		inquiryHistoryExpandBean.type = 1;
		inquiryHistoryBean.setInquiryHistoryExpandBean(inquiryHistoryExpandBean);


		if (inquiryHistoryBeanList == null)
			inquiryHistoryBeanList = new ArrayList<InquiryHistoryBean>();

		inquiryHistoryBeanList.add(inquiryHistoryBean);

		InquiryHistoryBean inquiryHistoryBeanTmp = new InquiryHistoryBean();
		inquiryHistoryBeanTmp.setTime(true);
		inquiryHistoryBeanTmp.setContent(null);
		inquiryHistoryBeanList.add(inquiryHistoryBeanTmp);

		chatAdapter.setData(inquiryHistoryBeanList);
		// Setting the adapter again rebuilds the list view from the updated data before scrolling.
		listView.setAdapter(chatAdapter);
		i=0;
		goLastVIew();

	}
	public void myGooodSelect(GoodsEntity goodsEntity){
		String context = input_context.getText().toString();
		String replayTime = TimeUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss");
		// productId is set only for the reply call and cleared right after, so the goods id does
		// not ride on later messages even if this reply fails.
		productId = goodsEntity.id;
		if (chat_subject_id != 0) {
			purchaseId = 0;
		}
		reply(context);
		productId = 0L;
		InquiryHistoryBean inquiryHistoryBean = new InquiryHistoryBean();
		inquiryHistoryBean.setContent(context);
		inquiryHistoryBean.setRead(true);
		inquiryHistoryBean.setUserId(UserHelper.getUserid());
		inquiryHistoryBean.setReplayTime(replayTime);
		InquiryHistoryExpandBean inquiryHistoryExpandBean = new InquiryHistoryExpandBean();
		inquiryHistoryExpandBean.title = goodsEntity.title;
		inquiryHistoryExpandBean.id = goodsEntity.id;
		inquiryHistoryExpandBean.type = 2;
		inquiryHistoryExpandBean.image = goodsEntity.images;
		inquiryHistoryBean.setInquiryHistoryExpandBean(inquiryHistoryExpandBean);


		if (inquiryHistoryBeanList == null)
			inquiryHistoryBeanList = new ArrayList<InquiryHistoryBean>();

		inquiryHistoryBeanList.add(inquiryHistoryBean);

		InquiryHistoryBean inquiryHistoryBeanTmp = new InquiryHistoryBean();
		inquiryHistoryBeanTmp.setTime(true);
		inquiryHistoryBeanTmp.setContent(null);
		inquiryHistoryBeanList.add(inquiryHistoryBeanTmp);
		chatAdapter.setData(inquiryHistoryBeanList);

		listView.setAdapter(chatAdapter);
		i=0;
		goLastVIew();
	}
	@Override
	public void finish() {
		// Posts an empty InquiryQuoteReplyResponse so EventBus subscribers to that type are
		// notified whenever this screen finishes.
		InquiryQuoteReplyResponse inquiryQuoteReplyResponse=new InquiryQuoteReplyResponse();
		EventBus.getDefault().post(inquiryQuoteReplyResponse);
		super.finish();
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	public void authorizationRequest() {
		// Authorizes the attached item, preferring the product: productId 0 with purchaseId 12
		// sends id 12. The answer arrives as an AuthContactResponse.
		long id = productId;
		if(id==0){
			id = purchaseId;
		}
		AuthContactRequest AuthContactRequest = new AuthContactRequest(this);
		AuthContactRequest.setId(id);
		AuthContactRequest.setType(type);
		AuthContactRequest.start(new ResponseListener(this,true));
	}
	/**
	 * Starts false and becomes true when a history response arrives; it is passed to
	 * SupplierDetailActivity.
	 */
	private boolean isUserId=false;
	@Override
	public int getFABMarginBottom() {
		return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
	}

	/**
	 * Background task that sleeps four seconds, returns null and logs a line on the main thread
	 * when done.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			Log.i("ChatActivity", "Added after refresh...");
			super.onPostExecute(result);
		}
	}
}
