/*
 * Invoice options screen. The user picks either no invoice or invoice details, and within details
 * either a personal or a company title, with a name field for a company. The two choices live in
 * isChooseNo and isChoosePersonal. They are set from intent extras when present and mirrored as
 * selected states on paired text views. On confirm they are returned to the caller through
 * setResult with result code 1003.
 */
package app.bellatro.cn.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.bellatro.cn.R;

import org.hm.aloha.android.ui.base.TitleBarActivity;

public class InvoiceChooseActivity extends TitleBarActivity {


	TextView tv_no,tv_details,tv_personal,tv_company;
	EditText et_company;
	/**
	 * Both flags start true, so without extras the screen opens on no invoice with a personal
	 * title.
	 */
	boolean isChooseNo = true,isChoosePersonal = true;
	Button bt_sure;
	LinearLayout ll_invoiceDetails;
	String company = "";
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_invoice;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onDataLoadFinished();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBarText("发票信息");

		 tv_no= (TextView) findViewById(R.id.tv_no);
		 tv_details =	(TextView) findViewById(R.id.tv_details);
		 tv_personal =	(TextView) findViewById(R.id.tv_personal);
		 tv_company =	(TextView) findViewById(R.id.tv_company);
		 et_company= (EditText) findViewById(R.id.et_company);
		 bt_sure= (Button) findViewById(R.id.bt_sure);
		 ll_invoiceDetails =(LinearLayout)findViewById(R.id.ll_invoiceDetails);
		tv_no.setSelected(isChooseNo);
		tv_personal.setSelected(isChoosePersonal);
		et_company.setVisibility(View.GONE);
		ll_invoiceDetails.setVisibility(View.GONE);
		// When extras exist, a missing flag reads as false from Bundle.getBoolean, so an empty
		// bundle opens on invoice details with a company title.
		if(getIntent().getExtras()!=null){
			isChooseNo = getIntent().getExtras().getBoolean("isChooseNo");
			isChoosePersonal = getIntent().getExtras().getBoolean("isChoosePersonal");
			company = getIntent().getExtras().getString("companyName","");
			if(isChooseNo){
				ll_invoiceDetails.setVisibility(View.GONE);
				// The hidden details keep the title choice, for when invoice details are picked.
				et_company.setVisibility(isChoosePersonal ? View.GONE : View.VISIBLE);
				et_company.setText(company);
			}else {
				ll_invoiceDetails.setVisibility(View.VISIBLE);
				if(isChoosePersonal){
					et_company.setVisibility(View.GONE);
				}else {
					et_company.setVisibility(View.VISIBLE);
					et_company.setText(company);
				}

			}
			// The two views in each pair always show opposite selected states, matching the two
			// flags.
			tv_no.setSelected(isChooseNo);
			tv_details.setSelected(!isChooseNo);
			tv_personal.setSelected(isChoosePersonal);
			tv_company.setSelected(!isChoosePersonal);
		}

	}

	@Override
	protected void setListener() {
		super.setListener();
		tv_no.setOnClickListener(this);
		tv_details.setOnClickListener(this);
		tv_personal.setOnClickListener(this);
		tv_company.setOnClickListener(this);
		bt_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			// Switching between no invoice and details only toggles the details panel. The title
			// choice and any typed company name inside it are kept.
			case R.id.tv_no:
				isChooseNo = true;
				tv_no.setSelected(isChooseNo);
				tv_details.setSelected(!isChooseNo);
				ll_invoiceDetails.setVisibility(View.GONE);
				break;
			case R.id.tv_details:
				isChooseNo = false;
				tv_no.setSelected(isChooseNo);
				tv_details.setSelected(!isChooseNo);
				ll_invoiceDetails.setVisibility(View.VISIBLE);
				break;
			case R.id.tv_personal:
				isChoosePersonal = true;
				tv_personal.setSelected(isChoosePersonal);
				tv_company.setSelected(!isChoosePersonal);
				// The company field is hidden but keeps its text, which is simply not returned
				// while personal is selected.
				et_company.setVisibility(View.GONE);
				break;
			case R.id.tv_company:
				isChoosePersonal = false;
				tv_personal.setSelected(isChoosePersonal);
				tv_company.setSelected(!isChoosePersonal);
				et_company.setVisibility(View.VISIBLE);

				break;
			case R.id.bt_sure:
				// This intent only carries result data back to the caller and is never started.
				Intent intent = new Intent(this,SmallOrderMakeSureActivity.class);
				intent.putExtra("isChooseNo",isChooseNo);
				intent.putExtra("isChoosePersonal",isChoosePersonal);
				// A company name is required only when details and a company title are both
				// chosen. Otherwise no name goes into the result.
				if(isChooseNo || isChoosePersonal){

				}else {
					String companyName = et_company.getText().toString();
					if(TextUtils.isEmpty(companyName)){
						Toast.makeText(InvoiceChooseActivity.this,"请输入公司名称",Toast.LENGTH_SHORT).show();
						// This break leaves the switch before setResult, so an empty name keeps
						// the screen open and no result is sent.
						break;
					}else {
						intent.putExtra("companyName",companyName);
					}
				}
				setResult(1003,intent);
				finish();
				break;
		}
	}
}
