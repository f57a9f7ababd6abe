/*
 * Renders a chat history in which each InquiryHistoryBean picks one of three row layouts: 0 for
 * the other party's message, 1 for the user's own message, and any other value for a time label.
 * Message rows show optional text. When the bean carries an InquiryHistoryExpandBean, they also
 * show a card that opens goods detail for type 2 or purchase detail for any other type. The other
 * party's avatar is the URL given to the constructor, while the user's own avatar comes from
 * UserHelper. getViewTypeCount and getItemViewType keep recycled views matched to their layout.
 */
package app.bellatro.cn.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.bellatro.cn.R;
import app.bellatro.cn.android.ui.activity.GoodsDetailActivity;
import app.bellatro.cn.android.ui.activity.PurchaseDetailActivity;
import app.bellatro.cn.services.model.entity.InquiryHistoryBean;
import app.bellatro.cn.services.model.entity.InquiryHistoryExpandBean;
import app.bellatro.cn.services.user.UserHelper;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.hm.aloha.android.ui.util.ViewHolder;
import org.hm.aloha.android.ui.widget.CircleImageView;
import org.hm.aloha.framework.network.RequestManager;

public class ChatAdapter extends BaseAdapter {

	/**
	 * Never null: it starts empty, and setData replaces null with an empty list.
	 */
	private List<InquiryHistoryBean> inquiryHistoryBeanList = new ArrayList<>();
	private Context mContext;
    /**
     * Avatar URL used on every type-0 row.
     */
    private  String otherImageUrl;

	public ChatAdapter(Context context, String imgUrl) {
		mContext = context;
        otherImageUrl = imgUrl;
	}


	/**
	 * The caller's list is stored by reference, not copied, so later edits to it appear here on
	 * the next rebind.
	 */
	public void setData(List<InquiryHistoryBean> inquiryHistoryBeanList) {
		this.inquiryHistoryBeanList = inquiryHistoryBeanList;
        if (this.inquiryHistoryBeanList == null) {
            this.inquiryHistoryBeanList  = new ArrayList<>();
        }
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return inquiryHistoryBeanList.size();
	}

	@Override
	public InquiryHistoryBean getItem(int position) {
		return inquiryHistoryBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public int getViewTypeCount() {
        // Android requires getItemViewType to return a value from 0 up to this count minus one, so
        // each bean's getViewType must be 0, 1 or 2.
        return 3;
    }


    @Override
    public int getItemViewType(int position) {

        // Android keeps a separate recycle pool per type, so a reused convertView already has the
        // layout for this position's type.
        return inquiryHistoryBeanList.get(position).getViewType();
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        int adpter_other_chat = R.layout.adpter_other_chat_context_list;
        int adpter_my_chat = R.layout.adpter_my_chat_context_list;;
        int adpter_chat_time = R.layout.adpter_chat_time;

        View view = null;
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	if (convertView == null) {

            // Layout chosen by type: 0 for the other party, 1 for an own message, any other value
            // for the time row.
            int aView = -1;
            if (getItemViewType(position) == 0) {
                aView = adpter_other_chat;

            } else if (getItemViewType(position) == 1) {
                aView = adpter_my_chat;

            } else {
                aView = adpter_chat_time;

            }
            convertView = mInflater.inflate(aView, null);
        }
        view = convertView;
        if(getItemViewType(position)== 0){

		    CircleImageView user_img = ViewHolder.get(view, R.id.user_img);
		    TextView chat_contex_tv = ViewHolder.get(view, R.id.chat_contex_tv);

            View chat_push_rl = ViewHolder.get(view, R.id.chat_push_rl);
            TextView chat_push_title_tv = ViewHolder.get(view,R.id.chat_push_title_tv);
            NetworkImageView goods_img = ViewHolder.get(view,R.id.goods_img);
            // The card is hidden first because a recycled row may still show one from an earlier
            // message. It is shown again only when this bean has an expand bean.
            chat_push_rl.setVisibility(View.GONE);

            String imageUrl = otherImageUrl;
    	    InquiryHistoryBean inquiryHistoryBean = inquiryHistoryBeanList.get(position);

    	    final String context = inquiryHistoryBean.getContent();
    	    RequestManager.setImageUrl(imageUrl, user_img, R.drawable.person_photo);

            // Text starts hidden and is shown only for non-empty content, so an empty message
            // leaves just the avatar and possibly a card.
            chat_contex_tv.setVisibility(View.GONE);
    	    if (TextUtils.isEmpty(context)) {
                chat_contex_tv.setVisibility(View.GONE);

            } else {
                chat_contex_tv.setVisibility(View.VISIBLE);
                chat_contex_tv.setText(context);
            }

            if (inquiryHistoryBean.getInquiryHistoryExpandBean() != null) {
                final InquiryHistoryExpandBean inquiryHistoryExpandBean = inquiryHistoryBean.getInquiryHistoryExpandBean();
                chat_push_rl.setVisibility(View.VISIBLE);

                chat_push_title_tv.setText(inquiryHistoryExpandBean.title);
                goods_img.setVisibility(View.GONE);

                // Type 2 is a product: the card shows its image and opens GoodsDetailActivity.
                // Every other type hides the image and opens PurchaseDetailActivity. The id
                // becomes a string by concatenation with an empty string.
                if (inquiryHistoryExpandBean.type == 2) {
                    goods_img.setVisibility(View.VISIBLE);
                    RequestManager.setImageUrl(inquiryHistoryExpandBean.image, goods_img, R.drawable.details_moren);

                    chat_push_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(mContext, "10405");
                            GoodsDetailActivity.launch(mContext, "" + inquiryHistoryExpandBean.id);

                        }
                    });


                } else  {

                    chat_push_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(mContext, "10404");
                            PurchaseDetailActivity.launch(mContext, "" + inquiryHistoryExpandBean.id);

                        }
                    });
                }

            }


        } else if(getItemViewType(position)== 1){

            CircleImageView user_img = ViewHolder.get(view, R.id.my_user_img);
    	    TextView chat_contex_tv = ViewHolder.get(view, R.id.my_chat_contex_tv);

            View chat_push_rl = ViewHolder.get(view, R.id.chat_push_rl);
            TextView chat_push_title_tv = ViewHolder.get(view,R.id.chat_push_title_tv);
            NetworkImageView goods_img = ViewHolder.get(view,R.id.goods_img);
            chat_push_rl.setVisibility(View.GONE);


    	    // The user's own avatar is read from UserHelper on every bind rather than stored in
    	    // the adapter.
    	    String imageUrl = UserHelper.getAvatar();
    	    final InquiryHistoryBean inquiryHistoryBean = inquiryHistoryBeanList.get(position);

    	    final String context = inquiryHistoryBeanList.get(position).getContent();

    	    RequestManager.setImageUrl(imageUrl, user_img, R.drawable.person_photo);

            chat_contex_tv.setVisibility(View.GONE);
			if (TextUtils.isEmpty(context)) {
                chat_contex_tv.setVisibility(View.GONE);

			} else {
                chat_contex_tv.setVisibility(View.VISIBLE);
                chat_contex_tv.setText(context);
			}
            if (inquiryHistoryBean.getInquiryHistoryExpandBean() != null) {
                final InquiryHistoryExpandBean inquiryHistoryExpandBean = inquiryHistoryBean.getInquiryHistoryExpandBean();
                chat_push_rl.setVisibility(View.VISIBLE);

                // Own cards prefix the title by type. For example, a type 2 card titled Chair
                // shows the product-info label, 产品信息：Chair, and any other type shows the
                // purchase-info label, 采购信息：Chair. The other party's cards show the bare title.
                String title = inquiryHistoryExpandBean.title;
                if (inquiryHistoryExpandBean.type == 2) {
                    title = "产品信息："+ title;
                } else {
                    title = "采购信息："+ title;
                }

                chat_push_title_tv.setText(title);
                goods_img.setVisibility(View.GONE);

                if (inquiryHistoryExpandBean.type == 2) {
                    goods_img.setVisibility(View.VISIBLE);
                    RequestManager.setImageUrl(inquiryHistoryExpandBean.image, goods_img, R.drawable.details_moren);

                    // Unlike in the other-party branch, these card clicks log no analytics event.
                    chat_push_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GoodsDetailActivity.launch(mContext, "" + inquiryHistoryExpandBean.id);

                        }
                    });


                } else {

                    chat_push_rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PurchaseDetailActivity.launch(mContext, "" + inquiryHistoryExpandBean.id);

                        }
                    });
                }

            }

        } else  {

            // Time rows show the bean's content as the time text.
            TextView chat_time_tv = ViewHolder.get(view, R.id.chat_time_tv);

            final String context = inquiryHistoryBeanList.get(position).getContent();
            // Only null hides the label, and INVISIBLE keeps its space. An empty string still
            // shows an empty, visible label.
            if (context == null) {
                chat_time_tv.setVisibility(View.INVISIBLE);
            } else {
                chat_time_tv.setVisibility(View.VISIBLE);
                chat_time_tv.setText(context);
            }
        }

		return view;
	}

}
