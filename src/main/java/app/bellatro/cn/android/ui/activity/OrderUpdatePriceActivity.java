/*
 * Lets the user change the total price of an order. initData reads orderId from the launching
 * intent and starts two requests, one for the order details and one for the receipt addresses.
 * Both replies come back through handleSuccessResponse, which fills the views and keeps the
 * details in orderDetailsEntity. The confirm button compares the typed price with that stored
 * total and asks for confirmation in a dialog. It then sends the typed text with orderId, and a
 * later successful reply of any other type shows a toast and closes the screen.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ReceiptAddress.MyReceiptAddressRequest;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.MyOrderDetailsEntity;
import app.bellatro.cn.services.model.entity.OrderProductEntity;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;
import app.bellatro.cn.services.model.response.MyOrderDetailsResponse;
import app.bellatro.cn.services.model.response.MyReceiptResponse;
import app.bellatro.cn.services.myorder.GetOrderDetailsRequest;
import app.bellatro.cn.services.myorder.UpdateOrderPriceRequest;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.network.RequestManager;

public class OrderUpdatePriceActivity extends TitleBarActivity {

	/**
	 * Result code, 1002 in decimal, that onActivityResult matches. The request code is not
	 * checked, so any result returned with this code is read as a chosen address.
	 */
	public static final int GET_ADDRESS_SUCCESS = 0X3ea;

	/**
	 * Stays 0 when the intent has no extras, and initData still requests details for id 0.
	 */
	private long orderId = 0;

	TextView tv_orderId;
	TextView tv_createTime;
	TextView tv_noAddressTip;
	ImageView img_address;
	EditText et_price;
	RelativeLayout rl_address;
	TextView tv_receiptName;
	TextView tv_receiptAddress;
	TextView tv_receiptPhone;
	TextView tv_shopTitle;
	TextView tv_status;
	TextView tv_total;
	TextView tv_productTitle;
	TextView tv_productAmount;
	TextView tv_productPrice;
	TextView tv_unit;
	NetworkImageView img_orderProduct;
	RelativeLayout rl_haveAddress;
	/**
	 * Address shown in the receipt labels. It is set from the default entry in the address reply
	 * or from an address passed back through onActivityResult.
	 */
	ReceiptAddressEntity chooseAddressEntity;
	ArrayList<ReceiptAddressEntity> receiptAddressEntities = new ArrayList<ReceiptAddressEntity>();
	Button bt_sure;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_order_update_price;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onDataLoadFinished();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBarText("修改价格");
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_createTime = (TextView) findViewById(R.id.tv_createTime);
		tv_noAddressTip = (TextView) findViewById(R.id.tv_noAddressTip);
		rl_haveAddress = (RelativeLayout) findViewById(R.id.rl_haveAddress);
		tv_receiptName = (TextView) findViewById(R.id.tv_receiptName);
		tv_receiptAddress = (TextView) findViewById(R.id.tv_receiptAddress);
		tv_receiptPhone = (TextView) findViewById(R.id.tv_receiptPhone);
		tv_shopTitle = (TextView) findViewById(R.id.tv_shopTitle);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_productTitle = (TextView) findViewById(R.id.tv_productTitle);
		tv_productAmount = (TextView) findViewById(R.id.tv_productAmount);
		tv_productPrice = (TextView) findViewById(R.id.tv_productPrice);
		tv_total = (TextView) findViewById(R.id.tv_total);
		img_orderProduct = (NetworkImageView) findViewById(R.id.img_orderProduct);
		bt_sure = (Button) findViewById(R.id.bt_update);
		img_address = (ImageView) findViewById(R.id.img_address);
		tv_total = (TextView) findViewById(R.id.tv_total);
		et_price = (EditText) findViewById(R.id.et_price);
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		img_address.setVisibility(View.INVISIBLE);
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The raw text, not the parsed number, goes into the confirmation message and the
				// request.
				final String updatePrice = et_price.getText().toString();
				if (orderDetailsEntity == null) {
					return;
				}
				double newPrice;
				// Text that does not parse, including empty text, falls back to the current total,
				// so the check below treats it as unchanged. For example, "abc" with a total of
				// 100.0 gives newPrice 100.0 and the toast.
				try {
					newPrice = Double.parseDouble(updatePrice);
				} catch (NumberFormatException e) {
					newPrice = orderDetailsEntity.getProducttotalamount();
				}
				// Equality is numeric, so "100" and "100.00" both count as unchanged against a
				// total of 100.0, while "120" opens the dialog.
				if (TextUtils.isEmpty(updatePrice)
						|| newPrice == orderDetailsEntity
								.getProducttotalamount()) {
					Toast.makeText(OrderUpdatePriceActivity.this, "您还没有修改订单价格！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Confirming in the dialog builds and starts the update request, then dismisses
				// orderDialog.
				showOrderDialog("确认修改订单金额：￥" + updatePrice + "?",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								UpdateOrderPriceRequest request = new UpdateOrderPriceRequest(
										this);
								request.setOrderId(orderId);
								request.setPrice(updatePrice);
								// The reply arrives in handleSuccessResponse. Unless it is one of
								// the two types checked first there, a true success flag shows a
								// toast and finishes the activity.
								request.start(new ResponseListener(
										OrderUpdatePriceActivity.this, true));
								orderDialog.dismiss();
							}
						});
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		if (getIntent().getExtras() != null) {
			orderId = getIntent().getExtras().getLong("orderId", 0);
		}
		// The details and address requests run independently, so either reply can arrive first.
		// Whichever arrives last sets the receipt name, phone and address labels.
		GetOrderDetailsRequest request = new GetOrderDetailsRequest(this);
		request.setId(orderId);
		request.start(new ResponseListener(this, true));

		MyReceiptAddressRequest myReceiptAddressRequest = new MyReceiptAddressRequest(
				this);
		myReceiptAddressRequest.start(new ResponseListener(this, true));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == GET_ADDRESS_SUCCESS) {// 编辑收货地址成功
			// Expects the returned intent to carry the chosen entity under "data", and overwrites
			// the three receipt labels with it.
			chooseAddressEntity = (ReceiptAddressEntity) data.getExtras().get(
					"data");
			tv_receiptName.setText(chooseAddressEntity.getShipTo());
			tv_receiptPhone.setText(chooseAddressEntity.getPhone());
			tv_receiptAddress.setText(chooseAddressEntity.getRegionFullName()
					+ chooseAddressEntity.getAddress());
		}
	}

	MyOrderDetailsEntity orderDetailsEntity;

	/**
	 * Only the first order item is read for quantity, unit, price, title and image, so the item
	 * list must hold at least one entry.
	 */
	private void flushView(MyOrderDetailsEntity orderDetailsEntity) {
		tv_orderId.setText("订单编号:" + orderDetailsEntity.getId());
		tv_createTime.setText("创建时间:" + orderDetailsEntity.getOrderdate());
		tv_total.setText("共"
				+ orderDetailsEntity.getOrderiteminfo().get(0).getQuantity()
				+ orderDetailsEntity.getOrderiteminfo().get(0).getUnit()
				+ ",合计:￥" + orderDetailsEntity.getProducttotalamount());
		// The current total as hint shows the old price while the field is still empty.
		et_price.setHint(orderDetailsEntity.getProducttotalamount() + "");
		// An empty ship-to name is taken to mean the order has no address, so the tip replaces the
		// address block.
		if (TextUtils.isEmpty(orderDetailsEntity.getShipto())) {
			tv_noAddressTip.setVisibility(View.VISIBLE);
			rl_haveAddress.setVisibility(View.INVISIBLE);
		} else {
			tv_noAddressTip.setVisibility(View.INVISIBLE);
			rl_haveAddress.setVisibility(View.VISIBLE);
			tv_receiptName.setText(orderDetailsEntity.getShipto());
			tv_receiptPhone.setText(orderDetailsEntity.getCellphone());
			tv_receiptAddress.setText(orderDetailsEntity.getRegionfullname()
					+ orderDetailsEntity.getAddress());
		}

		tv_shopTitle.setText(orderDetailsEntity.getShopname());
		tv_productPrice.setText("￥"
				+ orderDetailsEntity.getOrderiteminfo().get(0).getSaleprice());
		tv_productTitle.setText(orderDetailsEntity.getOrderiteminfo().get(0)
				.getProductname());
		tv_productAmount.setText("x"
				+ orderDetailsEntity.getOrderiteminfo().get(0).getQuantity());

		// Loads the first item's thumbnail into the network image view, with list_moren_200 passed
		// as the default image.
		RequestManager.setImageUrl(orderDetailsEntity.getOrderiteminfo().get(0)
				.getThumbnailsurl(), img_orderProduct, R.drawable.list_moren_200);

	}

	@Override
	public void handleSuccessResponse(BaseResponse baseRes) {
		super.handleSuccessResponse(baseRes);
		if (baseRes instanceof MyOrderDetailsResponse) {
			// Stored so the confirm button can compare against its total. Until this arrives the
			// button returns without doing anything.
			orderDetailsEntity = ((MyOrderDetailsResponse) baseRes).data;
			flushView(orderDetailsEntity);
		} else if (baseRes instanceof MyReceiptResponse) {
			receiptAddressEntities = ((MyReceiptResponse) baseRes).data;

			// Every entry marked default rewrites the labels, so if several are marked the last
			// one in the list is shown.
			for (ReceiptAddressEntity entity : receiptAddressEntities) {
				if (entity.isDefault()) {
					chooseAddressEntity = entity;
					tv_receiptName.setText(chooseAddressEntity.getShipTo());
					tv_receiptPhone.setText(chooseAddressEntity.getPhone());
					tv_receiptAddress.setText(chooseAddressEntity
							.getRegionFullName()
							+ chooseAddressEntity.getAddress());
				}
			}

		} else if (baseRes.success) {
			// Reached by any other reply type with success set, which is where the price-update
			// reply lands.
			Toast.makeText(this, "修改价格成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public int getFABMarginBottom() {
		return this.getResources().getDimensionPixelSize(
				R.dimen.action_button_margin_bottom);
	}
}
