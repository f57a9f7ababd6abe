/*
 * Turns each push broadcast into app actions. onReceive parses the JSON extra and routes by type.
 * Orders go to PushOrderActivity. A message for the chat now on screen only posts its extend bean.
 * Any other message is posted whole on EventBus and then handed to notify. notify reads the user's
 * switches from the "usersp" preferences and uses message.id as both the PendingIntent request
 * code and the notification id.
 */
package app.bellatro.cn.android.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.bellatro.cn.R;
import app.bellatro.cn.android.BellatroApp;
import app.bellatro.cn.android.ui.activity.ChatActivity;
import app.bellatro.cn.android.ui.activity.PushOrderActivity;
import app.bellatro.cn.android.ui.utils.IntentBuilder;
import app.bellatro.cn.services.model.entity.PullMessage;
import app.bellatro.cn.services.model.entity.PullMessageExtendBean;
import app.bellatro.cn.services.model.entity.PushOrderEntity;

import com.tencent.android.tpush.XGPushManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import org.hm.aloha.android.ui.HomeActivity;
import org.hm.aloha.framework.storage.sp.SPDataHelper;
import org.hm.aloha.framework.util.HttpJsonAdapter;

/**
 * 推送消息: the push service hands over a PullMessage as JSON text.
 * type 1 系统 and 2 询报价 are posted on EventBus, where the notice and bargaining lists and an open
 * chat reload, and shown as a notification as MessageSettingActivity's switches say; a message of
 * the chat on screen (BellatroApp.currentChatid) only reloads that chat (PullMessageExtendBean).
 * type 3 委托采购订单 carries the orders (a JSON array of PushOrderEntity) in message.content and
 * opens PushOrderActivity.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	public static final int TYPE_ORDER = 3;

	@Override
	public void onReceive(Context context, Intent intent) {
		PullMessage pullMessage;
		try {
			// Any exception while parsing drops the broadcast without further action.
			pullMessage = HttpJsonAdapter.getInstance().get(intent.getStringExtra(XGPushManager.EXTRA_CONTENT), PullMessage.class);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Every later path reads pullMessage.message, so a payload without it is ignored.
		if (pullMessage == null || pullMessage.message == null) {
			return;
		}
		if (pullMessage.type == TYPE_ORDER) {
			PushOrderEntity[] orders;
			try {
				// The orders are a second JSON document nested as text inside message.content.
				orders = HttpJsonAdapter.getInstance().get(pullMessage.message.content, PushOrderEntity[].class);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Nothing opens and pushOrderMessage stays unchanged when the list is empty or null.
			if (orders == null || orders.length == 0) {
				return;
			}
			BellatroApp.pushOrderMessage = pullMessage;
			Intent order = new Intent(context, PushOrderActivity.class);
			order.putExtra("data", new ArrayList<PushOrderEntity>(Arrays.asList(orders)));
			// A receiver's Context is not an Activity, so starting an activity from it needs a new
			// task.
			order.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(order);
			return;
		}
		PullMessageExtendBean extend = pullMessage.message.extend;
		// An id of 0 never matches, even when currentChatid is 0. For example, with chat 42 open,
		// a message for chat 42 only posts extend and shows no notification, while a message for
		// chat 7 falls through.
		if (extend != null && extend.id != 0 && extend.id == BellatroApp.getInstance().currentChatid) {
			EventBus.getDefault().post(extend);
			return;
		}
		// Posted before notify, so the lists reload even when notices are switched off.
		EventBus.getDefault().post(pullMessage);
		notify(context, pullMessage);
	}

	private static void notify(Context context, PullMessage pullMessage) {
		SPDataHelper sp = SPDataHelper.getInstance(context, "usersp");
		// Unset switches read -1 and count as on, as in MessageSettingActivity.
		if (sp.getInt("noticeSwitchValue") == 0) {
			return;
		}
		// The switches add up as bits. For example, sound on and vibrate 0 gives DEFAULT_SOUND
		// alone, and both 0 gives a silent notification.
		int defaults = 0;
		if (sp.getInt("voiceNoticeSwitchValue") != 0) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (sp.getInt("shakeNoticeSwitch") != 0) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		PullMessageExtendBean extend = pullMessage.message.extend;
		Intent open;
		// With a chat id, a tap opens that chat; otherwise it opens the home screen on its message
		// tab.
		if (extend != null && extend.id != 0) {
			open = ChatActivity.buildIntent(context, extend.id, extend.otherImageUrl, extend.type, extend.title,
					extend.productId, extend.purchaseId, extend.sponsorId, 0, 0);
		} else {
			open = new Intent(context, HomeActivity.class).putExtra(IntentBuilder.INTENT_KEY_TAB_INDEX, HomeActivity.TAB_MESSAGE);
		}
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(pullMessage.message.title)
				.setContentText(pullMessage.message.content)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.setContentIntent(PendingIntent.getActivity(context, pullMessage.message.id, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same message id replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes
		// its intent extras. Different ids stack as separate notifications.
		manager.notify(pullMessage.message.id, notification);
	}
}
