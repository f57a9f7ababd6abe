/*
 * Settings screen for three notification switches: a main notice switch and voice and shake
 * switches. Their states are ints kept in the "usersp" preferences. initData reads them and sets
 * the images, and each click handler flips one field, writes it back at once and swaps its image.
 * The row switch_ll is visible only while the main switch is on, but the voice and shake values
 * are stored and toggled without checking the main switch.
 */
package app.bellatro.cn.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.bellatro.cn.R;

import com.umeng.analytics.MobclickAgent;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.storage.sp.SPDataHelper;

/**
 * 
 * <p>ClassName: MessageSettingActivity</p>
 * <p>Description: 消息设置</p>
 */
public class MessageSettingActivity extends TitleBarActivity {

	
	
	@Override
	 public void onResume() {
     super.onResume();
	  MobclickAgent.onPageStart("MessageSettingActivity");
	  MobclickAgent.onResume(this);
	 }
	
 
	 @Override
	 public void onPause() {
	  super.onPause();
	  MobclickAgent.onPageEnd("MessageSettingActivity");
	  MobclickAgent.onPause(this);
	 }
	
	
	private ImageView notice_switch;
	private ImageView voice_notice_switch, shake_notice_switch;
	private View switch_ll;
	/**
	 * 0 means off. initData treats any other value as on, while the click handlers compare with 1,
	 * so after a click the stored value is always 0 or 1. For example, a stored 2 shows as on, and
	 * the first click writes 1, so it stays on.
	 */
	public int noticeSwitchValue, voiceNoticeSwitchValue, shakeNoticeSwitch;
	/**
	 * Set in initData and used by the click handlers as the context for analytics and preferences,
	 * so initData must run before any click.
	 */
	private Activity activity;

	public static void launch(Context context) {
		if (context != null) {
			context.startActivity(new Intent(context,
					MessageSettingActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No remote data is needed, so the loading state ends at once.
		onDataLoadFinished();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_message_setting;
	}

	@Override
	protected void initViews() {
		super.initViews();

		notice_switch = (ImageView) findViewById(R.id.notice_switch);
		voice_notice_switch = (ImageView) findViewById(R.id.voice_notice_switch);
		shake_notice_switch = (ImageView) findViewById(R.id.shake_notice_switch);
		switch_ll = findViewById(R.id.switch_ll);
		
		// Every switch starts as off, so initData only has to turn on the ones whose stored value
		// is nonzero.
		notice_switch.setImageResource(R.drawable.set_off);
		voice_notice_switch.setImageResource(R.drawable.set_off);
		shake_notice_switch.setImageResource(R.drawable.set_off);
	}

	@Override
	protected void initData() {
		super.initData();
		activity = this;
		setTitleBarText("消息设置");
		
		// Reads the same preference file and keys that the click handlers write.
		SPDataHelper sp = SPDataHelper.getInstance(activity,
				"usersp");
		noticeSwitchValue = sp.getInt("noticeSwitchValue");
		voiceNoticeSwitchValue = sp
				.getInt("voiceNoticeSwitchValue");
		shakeNoticeSwitch = sp.getInt("shakeNoticeSwitch");
		
		if (noticeSwitchValue != 0) {
			switch_ll.setVisibility(View.VISIBLE);
			notice_switch.setImageResource(R.drawable.set_on);
			
			if (voiceNoticeSwitchValue != 0) {
				voice_notice_switch.setImageResource(R.drawable.set_on);
			}
			
			if (shakeNoticeSwitch != 0) {
				shake_notice_switch.setImageResource(R.drawable.set_on);
			}
		} else {
			switch_ll.setVisibility(View.GONE);
			// Hidden, they still show their stored values once the main switch reveals them.
			if (voiceNoticeSwitchValue != 0) voice_notice_switch.setImageResource(R.drawable.set_on);
			if (shakeNoticeSwitch != 0) shake_notice_switch.setImageResource(R.drawable.set_on);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();

		notice_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(activity, "10201");
				SPDataHelper sp = SPDataHelper.getInstance(activity,
						"usersp");
				// Turning the main switch off or on also hides or shows switch_ll. The voice and
				// shake values are left as they are.
				if (noticeSwitchValue == 1) {
					sp.putValue("noticeSwitchValue", 0);
					noticeSwitchValue = 0;
					switch_ll.setVisibility(View.GONE);
					switch_ll.invalidate();
					notice_switch.setImageResource(R.drawable.set_off);
				} else {
					sp.putValue("noticeSwitchValue", 1);
					noticeSwitchValue = 1;
					switch_ll.setVisibility(View.VISIBLE);
					switch_ll.invalidate();
					notice_switch.setImageResource(R.drawable.set_on);
				}
			}
		});

		voice_notice_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(activity, "10202");
				SPDataHelper sp = SPDataHelper.getInstance(activity,
						"usersp");
				// Same flip-and-store pattern as the main switch, without touching switch_ll.
				if (voiceNoticeSwitchValue == 1) {
					sp.putValue("voiceNoticeSwitchValue",
							0);
					voiceNoticeSwitchValue = 0;
					voice_notice_switch.setImageResource(R.drawable.set_off);
				} else {
					sp.putValue("voiceNoticeSwitchValue",
							1);
					voiceNoticeSwitchValue = 1;
					voice_notice_switch.setImageResource(R.drawable.set_on);
				}
			}
		});

		shake_notice_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(activity, "10203");
				SPDataHelper sp = SPDataHelper.getInstance(activity,
						"usersp");
				// The stored value and the field change together, so later clicks and the next
				// initData agree.
				if (shakeNoticeSwitch == 1) {
					sp.putValue("shakeNoticeSwitch",
							0);
					shakeNoticeSwitch = 0;
					shake_notice_switch.setImageResource(R.drawable.set_off);
				} else {
					sp.putValue("shakeNoticeSwitch",
							1);
					shakeNoticeSwitch = 1;
					shake_notice_switch.setImageResource(R.drawable.set_on);
				}
			}
		});
	}

}
