package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.listener.MyGoodsChangeListener;
import app.bellatro.cn.android.ui.widget.GoodsSendMessageDialog;
import app.bellatro.cn.services.model.entity.GoodsEntity;
import app.bellatro.cn.services.model.response.GoodsListResponse;

import com.android.volley.toolbox.NetworkImageView;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.framework.network.RequestManager;

/**
 * Lists the user's goods to pick one for a chat. Tapping a row opens a GoodsSendMessageDialog for
 * that goods, passing the listener given to the constructor.
 */
public class MyGoodsList4SendMessageAdapter extends BaseAdapter {

	private Context mContext;
	private GoodsListResponse mData;
	private MyGoodsChangeListener myGoodsChangeListener;

	public MyGoodsList4SendMessageAdapter(Context c, MyGoodsChangeListener pListener) {
		mContext = c;
		myGoodsChangeListener = pListener;
	}

	/**
	 * The first non-empty response becomes the backing store, and later pages are merged into its
	 * models. A null or empty response is ignored and does not refresh the list.
	 */
	public void addData(GoodsListResponse res) {
		if (res != null && res.getSize() > 0) {
			if (mData == null) {
				mData = res;
			} else {
				mData.data.addData(res.data.models);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * A null or empty response leaves the current rows on screen instead of clearing them.
	 */
	public void setData(GoodsListResponse res) {
		if (res != null && res.getSize() > 0) {
			mData = res;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mData != null ? mData.getSize() : 0;
	}

	@Override
	public GoodsEntity getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int layoutId = R.layout.listitem_send_message;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			convertView = inflater.inflate(layoutId, null);
		}

		NetworkImageView goods_icon_img = ViewHolder.get(convertView,
				R.id.goods_icon_img);
		TextView goods_title_tv = ViewHolder.get(convertView,
				R.id.goods_title_tv);
		TextView goods_dress_tv = ViewHolder.get(convertView,
				R.id.goods_dress_tv);

		final GoodsEntity entity = getItem(position);
		RequestManager.setImageUrl(entity.images, goods_icon_img,
				R.drawable.details_moren);
		goods_title_tv.setText(entity.title);
		// 如果地址为空，则显示"暂无地址"
		if (TextUtils.isEmpty(entity.country)) {
			goods_dress_tv.setText("暂无地址");
		} else {
			goods_dress_tv.setText(entity.country);
		}

		// Set on every bind so that a recycled row opens the dialog for the goods it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsSendMessageDialog goodsSendMessageDialog = new GoodsSendMessageDialog(mContext, myGoodsChangeListener, entity);
				goodsSendMessageDialog.show();
			}
		});

		return convertView;
	}

}
