/*
 * Shows the user's receipt addresses in a pull-to-refresh list and reloads them from the server
 * every time the activity resumes. When started with the "isChoose" extra, tapping a row hands
 * that address back to the caller and closes; otherwise each row shows edit and delete buttons and
 * a default marker. The list load, delete and set-default replies all arrive in
 * handleSuccessResponse, so the field method records which action was last started and decides
 * what a non-list success with errorCode 0 means. A list reply replaces the adapter's data, and a
 * successful delete removes selectedAddress locally without a reload.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;
import app.bellatro.cn.services.ReceiptAddress.DeleteReceiptAddressRequest;
import app.bellatro.cn.services.ReceiptAddress.EditReceiptAddressRequest;
import app.bellatro.cn.services.ReceiptAddress.MyReceiptAddressRequest;
import app.bellatro.cn.services.ResponseListener;
import app.bellatro.cn.services.model.entity.ReceiptAddressEntity;
import app.bellatro.cn.services.model.response.MyReceiptResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.hm.aloha.android.ui.base.TitleBarActivity;
import org.hm.aloha.framework.mypost.MyHttpPostAsyncTask;
import org.hm.aloha.framework.network.BaseResponse;
import org.hm.aloha.framework.util.HttpJsonAdapter;
import org.json.JSONException;
import org.json.JSONObject;

import view.XListView;

/**
 * 我的地址
 */
public class MyAddressActivity extends TitleBarActivity implements XListView.IXListViewListener {


    XListView lv_address;
    Button bt_add;
    /**
     * Starts as an empty response so the field holds an object before the first list reply
     * arrives.
     */
    MyReceiptResponse myReceiptResponse = new MyReceiptResponse();

    MyAddressAdapter adapter = new MyAddressAdapter();
    /**
     * SET_DEFAULT and DELETE are tags compared with equals against method; because method starts
     * empty, a non-list success that arrives before either action shows no toast.
     */
    String SET_DEFAULT = "SET_DEFAULT";
    String DELETE = "DELETE";
    String method = "";

    /**
     * The row whose delete was confirmed; it is removed from the adapter's list once the delete
     * succeeds.
     */
    ReceiptAddressEntity selectedAddress;

    /**
     * When true, rows act as pickers and the edit/delete bar is hidden; set from the launching
     * intent in initViews.
     */
    boolean isChoose = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_myaddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks loading finished straight away, because the list itself is fetched in onResume.
        onDataLoadFinished();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means that returning from EditAddressActivity after adding or editing an
        // address shows the change.
        getAddressList();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarText("收货地址");
        // Extras can be null when the activity is started without any, so isChoose stays false in
        // that case.
        if (getIntent().getExtras() != null) {
            isChoose = getIntent().getExtras().getBoolean("isChoose", false);
        }

        lv_address = (XListView) findViewById(R.id.lv_address);
        bt_add = (Button) findViewById(R.id.bt_add);
        bt_add.setOnClickListener(this);
        lv_address.setXListViewListener(this);
        lv_address.setPullLoadEnable(true);
        lv_address.setAdapter(adapter);
    }

    /**
     * Stops both the refresh and load-more indicators, stamps the header with the current time,
     * and allows pull-up loading only while page < maxPage; flushList passes 1 and 1, so pull-up
     * is turned off after each load because the whole list comes in one reply.
     */
    private void onLoad(XListView listview, int page, int maxPage) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(new Date());
        listview.stopRefresh();
        listview.stopLoadMore();
        listview.setRefreshTime(date);

        if (page >= maxPage) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }
    }


    private void getAddressList() {
        MyReceiptAddressRequest myReceiptAddressRequest = new MyReceiptAddressRequest(this);
        myReceiptAddressRequest.start(new ResponseListener(this, true));
    }

    @Override
    public void handleSuccessResponse(BaseResponse baseRes) {
        super.handleSuccessResponse(baseRes);
        // List replies are told apart by type; any other response class is taken as the reply to
        // the last delete or set-default request.
        if (baseRes instanceof MyReceiptResponse) {
            myReceiptResponse = (MyReceiptResponse) baseRes;
            flushList(myReceiptResponse.data);
        } else if (baseRes.errorCode == 0) {
            if (method.equals(SET_DEFAULT)) {
                Toast.makeText(this, "设置成功！", Toast.LENGTH_SHORT).show();
                getAddressList(); // the server keeps one default: reload so the other rows show it
            } else if (method.equals(DELETE)) {
                Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
                // Removes the entity captured when the delete was confirmed, matched through
                // ArrayList.remove, rather than by position.
                adapter.addressEntities.remove(selectedAddress);
                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRefresh() {
        getAddressList();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Passes the list to the adapter (null is allowed, and getCount then returns 0), stops the
     * refresh indicators, and offers to open EditAddressActivity when nothing came back.
     */
    private void flushList(ArrayList<ReceiptAddressEntity> addressEntities) {
        adapter.setData(addressEntities);
        onLoad(lv_address, 1, 1);

        // Since onResume reloads the list, this prompt appears again on every resume while the
        // list stays empty.
        if (addressEntities == null || addressEntities.size() == 0) {
            showOrderDialog("您还没有添加收货地址，是否立即添加？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyAddressActivity.this, EditAddressActivity.class));
                    orderDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.bt_add:
                startActivity(new Intent(this, EditAddressActivity.class));
                break;
        }
    }


    /**
     * Holds the list reference handed to setData; removals made in handleSuccessResponse act on
     * that same list.
     */
    class MyAddressAdapter extends BaseAdapter {

        public ArrayList<ReceiptAddressEntity> addressEntities = new ArrayList<>();


        public void setData(ArrayList<ReceiptAddressEntity> addressEntities) {

            this.addressEntities = addressEntities;
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return addressEntities == null ? 0 : addressEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder tag, so both branches set the background, the
         * button-bar visibility and the click listener explicitly, and nothing is left over from a
         * reused row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyAddressActivity.this).inflate(R.layout.listitem_address, null);

                holder.bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
                holder.bt_edit = (Button) convertView.findViewById(R.id.bt_edit);
                holder.img_choose = (ImageView) convertView.findViewById(R.id.img_choose);
                holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.tv_personName = (TextView) convertView.findViewById(R.id.tv_personName);
                holder.tv_personPhone = (TextView) convertView.findViewById(R.id.tv_personPhone);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.rl_button = (RelativeLayout) convertView.findViewById(R.id.rl_button);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final int index = position;
            if (isChoose) {
                holder.ll_content.setBackgroundResource(R.drawable.dialog_order_click);
                holder.rl_button.setVisibility(View.GONE);
                holder.ll_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Returns the tapped address under the extra "data" with result code 1002,
                        // then closes this screen.
                        setResult(1002, new Intent(MyAddressActivity.this, OrderMakeSureActivity.class).putExtra("data", addressEntities.get(index)));
                        finish();
                    }
                });
            } else {
                holder.ll_content.setBackgroundResource(R.color.white);
                holder.rl_button.setVisibility(View.VISIBLE);
                holder.ll_content.setOnClickListener(null);
            }

            holder.tv_personName.setText(addressEntities.get(index).getShipTo());
            holder.tv_personPhone.setText(addressEntities.get(index).getPhone());

            // The region's full name and the street address are joined with no separator.
            holder.tv_address.setText(addressEntities.get(index).getRegionFullName() + addressEntities.get(index).getAddress());
            holder.img_choose.setSelected(addressEntities.get(index).isDefault());

            holder.bt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MyAddressActivity.this, EditAddressActivity.class).putExtra("address", addressEntities.get(index)));
                }
            });

            holder.bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is sent until the dialog is confirmed; selectedAddress and method
                    // are set before the request starts so the reply handler knows which row to
                    // drop.
                    showOrderDialog("确定删除该条地址吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedAddress = addressEntities.get(index);
                            method = DELETE;
                            DeleteReceiptAddressRequest deleteReceiptAddressRequest = new DeleteReceiptAddressRequest(MyAddressActivity.this);
                            deleteReceiptAddressRequest.setReceiptAddressEntity(addressEntities.get(index));
                            deleteReceiptAddressRequest.start(new ResponseListener(MyAddressActivity.this, true));
                            orderDialog.dismiss();
                        }
                    });
                }
            });

            final ViewHolder boundHolder = holder;
            holder.img_choose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                        // Flips the flag and the icon at once, before the server answers. The
                        // whole entity is serialized to JSON and sent as a string under
                        // "shippingAddress". Only the URL is taken from EditReceiptAddressRequest;
                        // that request is never started. The reply is read as a plain
                        // BaseResponse, and handleSuccessResponse treats it as a set-default reply
                        // because method is SET_DEFAULT.
                        addressEntities.get(index).setDefault(!addressEntities.get(index).isDefault());
                        boundHolder.img_choose.setSelected(addressEntities.get(index).isDefault());
                        method = SET_DEFAULT;
                        String jsonDetails = HttpJsonAdapter.getInstance().getJsonString(addressEntities.get(index));
                        String url = (new EditReceiptAddressRequest(this)).generateUrl();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("shippingAddress", jsonDetails);
                            MyHttpPostAsyncTask myHttpPostAsyncTask = new MyHttpPostAsyncTask(
                                    url, jsonObject, BaseResponse.class,
                                    MyAddressActivity.this);
                            myHttpPostAsyncTask.execute(0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                }
            });

            return convertView;
        }


    }

    class ViewHolder {
        Button bt_delete;
        Button bt_edit;
        ImageView img_choose;
        TextView tv_address;
        TextView tv_personName;
        TextView tv_personPhone;
        LinearLayout ll_content;
        RelativeLayout rl_button;
    }


    /**
     * 判断中间Button的边距
     */
    @Override
    public int getFABMarginBottom() {
        // Bottom margin of the floating button, read from a dimension resource.
        return getResources().getDimensionPixelSize(R.dimen.action_button_margin_bottom);
    }

}
