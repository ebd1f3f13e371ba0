/*
 * Drives a dialog form that saves a delivery address template. It fetches province, city and area
 * lists in a chain of asynchronous requests. For the chosen region it then fetches payment types,
 * delivery or pick-up options and invoice choices, and builds a radio group for each at runtime.
 * Network callbacks pass their results to handler methods that post view changes through a
 * Handler. Selection listeners write the chosen ids into shared fields that later requests and the
 * final submit read. Callers set the operation type, and for re-listing or modifying the existing
 * address, before initView, then call showDialog.
 */
package com.weltetia.app.pad.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDDialog;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.InvoiceInfo;
import com.weltetia.common.entity.OrderAddress;
import com.weltetia.common.entity.PaymentWay;
import com.weltetia.common.entity.PhoneInforms;
import com.weltetia.common.entity.PickSites;
import com.weltetia.common.entity.SupCodTime;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroup.OnCommonListener;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.CommonUtil;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JDStringUtils;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.JSONObjectProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAddressCreate {
	/**log 标志*/
	private static final String TAG = "PersonalAddressCreate";
	/**
	 * Operation types passed to setOperateType. CREATE_EASY_BUY submits as a new template.
	 * MODIFY_EASY_BUY switches the submit to the modify function and sends addressId.
	 * MODIFY_EASY_BUY and UP_EASY_BUY both prefill the form from orderAddress, and UP_EASY_BUY
	 * still submits through the add function.
	 */
	public static final int CREATE_EASY_BUY = 0;
	public static final int UP_EASY_BUY = 1;
	public static final int MODIFY_EASY_BUY = 2;
	/**
	 * Payment type ids compared against currPayId. PAY_AFTER_RECEIVE, POST and PAY_ONLINE select
	 * the delivery layout that initSendWayView builds, and GET_BY_SELF makes the form query
	 * pick-up sites instead of shipment types. currPayId is taken from the ids in the payment
	 * response, so these branches take effect only when the returned ids equal these values.
	 */
	public static final int PAY_AFTER_RECEIVE = 1;
	public static final int POST = 2;
	public static final int PAY_ONLINE = 4;
	public static final int GET_BY_SELF = 3;
	/**
	 * Shipment type id sent with pick-up orders. When a shipment view is built, a sendWayId still
	 * holding this value, as a modified address may supply, is replaced by that view's shipment
	 * id.
	 */
	public static final int SEND_OF_PICK_UP = 64;
	
	/**
	 * Fixed ids given to the personal and company invoice-title radio buttons and stored in
	 * invoinceTitleId. The company value makes the company name required in checkEdit and adds
	 * CompanyName to the submit.
	 */
	public static final int INVOICE_HEADER_PERSONAL = 4;
	public static final int INVOICE_HEADER_COMPANY = 5;
	
	/**
	 * Section containers, each made visible once its content is built: payLayout after the payment
	 * group, sendLayout after a delivery or pick-up view, invoiceLayout after the invoice type
	 * group.
	 */
	private RelativeLayout payLayout, sendLayout, invoiceLayout;
	
	/**
	 * Created on the first showDialog call and reused afterwards. showLoadingDialog reads its
	 * window, so a submit needs the dialog to have been shown.
	 */
	private JDDialog dialog;
	
	private Context mContext;
	/**
	 * Overlay state for the submit spinner, filled by showLoadingDialog and detached again by
	 * removeLoadingDialog.
	 */
	private ViewGroup rootFrameLayout;
	private ProgressBar mProgressBar;
	private ViewGroup modal;
	private MyActivity mMyActivity;
	private LayoutInflater inflater;
	/**
	 * Region labels that open the list popup when tapped. Each one starts disabled and is enabled
	 * once its list has loaded. getEditString joins their text into the submitted Where string.
	 */
	private TextView provinceView, cityView, areaView;
	private View mAddressView, addressSelectView;
	/**
	 * mAddressView is the inflated form placed in the dialog. addressSelectView holds the list
	 * that showPopwindow fills for whichever region label was tapped.
	 */
	private PopupWindow popwindow;
	private ScrollView scrollView;
	/**
	 * Spinners shown in the payment and delivery areas while their requests run. sendLoadingBar is
	 * added again at the start of every delivery query, after removeAllViews has detached it.
	 */
	private View payLoadingBar, sendLoadingBar;
	private Button completeBtn;
	private RelativeLayout payView, invoiceLoad, invoiceView;
	private LinearLayout sendView, invoiceTypeView, invoiceTitleView;
	private LinearLayout invoiceNoBookView, invoiceHasBookView;
	private EditText detailAreaEdit, receiverEdit, phoneEdit, emailEdit, 
				nameEdit, zipEdit, companyEdit;
	/**
	 * Groups created anew each time their response arrives. Their change listeners write the
	 * checked id straight into the matching selection field, and addAddress reads those fields,
	 * not the groups.
	 */
	private RadioGroup payGroup, sendWayGroup, pickGroup, sendtTimeGroup, 
					phoneConfirmGroup, detailPayGroup, invoiceTypeGroup,
					invoiceTitleGroup, invoiceContentGroup, invoiceContentBookGroup;
	/**
	 * Existing address used for prefilling in modify and re-list mode. It is also read when the
	 * invoice title row is built with the company title preselected.
	 */
	private OrderAddress orderAddress = null;
	/**
	 * operateType must be set before initView, because initEditValue reads it there. addressId is
	 * filled only in modify mode and is sent as Id.
	 */
	private int operateType, addressId;
	/**
	 * Created on the thread that constructs this object. Network callbacks post their view changes
	 * here so that those changes run on that thread's looper.
	 */
	private Handler hd = new Handler();
	
	/**
	 * Trimmed copies of the edit fields taken by getEditString at submit time. checkEdit validates
	 * these copies, not the live fields.
	 */
	private String detailArea, receiver, phone, email, 
		zip, name, where, company;
	
	/**
	 * Created lazily by addCreateAddressListener, and notified after a successful submit.
	 */
	private ArrayList<CreateAddressListener> listenerList;
	
	private MySimpleAdapter adapter;
	
	/**
	 * Caption width computed in initView. Captions that call setWidth with it start their radio
	 * groups at the same horizontal offset.
	 */
	private int viewWidth;
	
	/**
	 * Pixel size from a dimension resource. It is applied with COMPLEX_UNIT_PX to the radio
	 * buttons, captions and company field built at runtime.
	 */
	private int textSize;
	
	/**
	 * Only stores the context and activity; views are inflated later in initView. This lets
	 * setOperateType and setOrderAddress be called between construction and initView.
	 */
	public PersonalAddressCreate(Context context, MyActivity activity){
		this.mContext = context;
		this.mMyActivity = activity;
	}
	/**
	 * 初始化视图
	 */
	public void initView(){
		
		// Inflates the form and popup, looks up the static views, queues the loading placeholders,
		// wires events, prefills from orderAddress, and finally starts the province request. The
		// province request begins the whole chain of region, payment, delivery and invoice loads.
		inflater = LayoutInflater.from(mContext);
		mAddressView = InflateUtil.inflate(R.layout.personal_create_address, null);
		addressSelectView = InflateUtil.inflate(R.layout.order_address_edit_ares_layout, null);
		popwindow = new PopupWindow(addressSelectView, 200, 200, true);
		popwindow.setBackgroundDrawable(new BitmapDrawable());
		
		completeBtn = (Button)mAddressView.findViewById(R.id.create_address_complete);
		// Stays disabled until initInvoinceContentView has built the invoice rows, so no submit
		// can happen before the invoice ids have defaults and companyEdit exists.
		completeBtn.setEnabled(false);
		
		payLayout = (RelativeLayout)mAddressView.findViewById(R.id.create_address_pay_way);
		sendLayout = (RelativeLayout)mAddressView.findViewById(R.id.create_address_send_way);
		invoiceLayout = (RelativeLayout)mAddressView.findViewById(R.id.create_address_invoice_info);
		scrollView = (ScrollView) mAddressView.findViewById(R.id.create_address_scroll);
		
		// Two separate spinner instances are needed because one view cannot be the child of both
		// the payment area and the delivery area at once.
		payLoadingBar = InflateUtil.inflate(R.layout.loading, null);
		sendLoadingBar = InflateUtil.inflate(R.layout.loading, null);
		
		provinceView = (TextView)mAddressView.findViewById(R.id.create_address_region_province);
		cityView = (TextView)mAddressView.findViewById(R.id.create_address_region_city);
		areaView = (TextView)mAddressView.findViewById(R.id.create_address_region_area);
		// Enabled by the province, city and area handlers only after a non-empty list arrives.
		provinceView.setEnabled(false);
		cityView.setEnabled(false);
		areaView.setEnabled(false);
		
		detailAreaEdit = (EditText)mAddressView.findViewById(R.id.create_address_detail_region_edit);
		receiverEdit = (EditText)mAddressView.findViewById(R.id.create_address_receive_edit);
		phoneEdit = (EditText)mAddressView.findViewById(R.id.create_address_mobile_edit);
		emailEdit = (EditText)mAddressView.findViewById(R.id.create_address_email_edit);
		zipEdit = (EditText)mAddressView.findViewById(R.id.create_address_zip_edit);
		nameEdit = (EditText)mAddressView.findViewById(R.id.create_address_name_edit);
		invoiceView = (RelativeLayout)mAddressView.findViewById(R.id.create_address_invoice_info_layout);
		invoiceLoad = (RelativeLayout)mAddressView.findViewById(R.id.personal_create_address_data_load);
		payView = (RelativeLayout)mAddressView.findViewById(R.id.create_address_pay_way_layout);
		sendView = (LinearLayout)mAddressView.findViewById(R.id.create_address_send_way_layout);
		
		textSize = (int) mContext.getResources().getDimension(R.dimen.create_address_text_size_create);
		textSize = mContext.getResources().getDimensionPixelSize(R.dimen.create_address_text_size_create);
		String phoneConfirm = mContext.getString(R.string.phone_comfirm);
		// The phone-confirm caption is measured at the form text size converted with px2dip. Where
		// the result is used, it goes through dip2px to give the aligned captions one shared
		// width.
		Paint paint = new Paint();
		paint.setTextSize(DPIUtil.px2dip(mContext, textSize));//设置画笔的字体大小
		viewWidth = (int) paint.measureText(phoneConfirm);
		
		
		// Posted rather than run inline, so it runs after initView returns. It clears the payment
		// and delivery areas, shows their spinners, and swaps the invoice section for its loading
		// view.
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				payView.removeAllViews();
				payView.setGravity(Gravity.CENTER);
				payView.addView(payLoadingBar);
				
				sendView.removeAllViews();
				sendView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				sendView.addView(sendLoadingBar, lp);
				
				invoiceView.setVisibility(View.GONE);
				
				invoiceLoad.setVisibility(View.VISIBLE);
			}
		});
		
		// initEditValue must run before the province request. The region ids it prefills decide
		// which province, city and area the handlers select when the lists arrive.
		setEvent();
		
		initEditValue();
		
		// data
		getOrderAddress("GetProvinces", null,0);
	}
	
	/**
	 * Overload that shows the dialog without a dismiss listener.
	 */
	public boolean showDialog(){
		return showDialog(null);
	}
	
	/**
	 * Creates the dialog around the inflated form on first use, so initView must have run. Every
	 * call re-applies a width of 80 percent of the screen, for example 1024 px on a 1280 px
	 * screen, and shows the dialog if it is hidden. A non-null listener replaces any earlier
	 * dismiss listener; a null one leaves it in place. The method returns whether the dialog is
	 * showing afterwards.
	 */
	public boolean showDialog(DialogInterface.OnDismissListener dismissListener){
		if(dialog==null){
			dialog = new JDDialog(mMyActivity.getActivity(), mAddressView);
		}
		dialog.initDialogSize((int)(DPIUtil.getWidth() * 0.8), -1);
		dialog.contentViewUseTopLayoutGravity();
		if(dismissListener!=null){
			dialog.setOnDismissListener(dismissListener);
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
		return dialog.isShowing();
	}
	/**
	 * 设置事件
	 */
	private void setEvent(){
		// On each move event this clears focus from the touched view and from the scroll view's
		// focused child, and makes the scroll view unfocusable. Returning false leaves the event
		// to ScrollView's own scrolling.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(MotionEvent.ACTION_MOVE==event.getAction()){
					v.clearFocus();
					scrollView.clearChildFocus(scrollView.findFocus());
					scrollView.setFocusable(false);
				}
				return false;
			}
		});
		completeBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addAddress();
			}
		});
		
		
		// One listener serves all three labels and tells them apart by view id.
		provinceView.setOnClickListener(areaInfoClick);
		cityView.setOnClickListener(areaInfoClick);
		areaView.setOnClickListener(areaInfoClick);
	}
	
	
	
	/**
	 * One entry of a province, city or area list, parsed from an Areas array. The popup adapter is
	 * built with the key name for its row text.
	 */
	class AreaBean{
		private int id;
		private String name;
		private boolean isSupCOD;
		
		public boolean isSupCOD() {
			return isSupCOD;
		}
		public void setSupCOD(boolean isSupCOD) {
			this.isSupCOD = isSupCOD;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
	}
	
	private JSONObjectProxy jsProvince, jsCity, jsArea;
	/**
	 * Parsed lists behind the region popups. Each handler clears its list before refilling it, so
	 * an empty or missing response leaves the list empty, and showPopwindow then opens nothing.
	 */
	private ArrayList<AreaBean> provinceData = new ArrayList<AreaBean>();
	private ArrayList<AreaBean> citysData = new ArrayList<AreaBean>();
	private ArrayList<AreaBean> areasData = new ArrayList<AreaBean>();
	
	
	/** selected id */
	private int currProvinceId = -1;
	/**
	 * Region ids, where -1 means none. They are set by the prefill, by the handlers' defaults and
	 * by the popup listeners, and read by the downstream queries and by the submit.
	 */
	private int currCityId = -1;
	private int currAreaId = -1;
	/**
	 * Stays -1 until the payment group picks a default. areaHandler resets it to -1 on loads other
	 * than the first prefilled one, so a region change selects the new list's first payment type.
	 */
	private int currPayId = -1;
	/**
	 * Each of these is written by the change listener of its group and defaulted when that group
	 * is built.
	 */
	private int sendWayId = -1;
	private int pickId = -1;
	private int sendTimeId = -1;
	/**
	 * addAddress converts this to IsCodInform by testing whether it equals 1.
	 */
	private int phoneConfirmId = -1;
	private int detailPayId = -1;
	
	/**
	 * Invoice selections. Each is defaulted only while it is -1, so a prefilled or user choice
	 * survives when the invoice groups are rebuilt after a region or payment reload.
	 */
	private int invoinceTypeId = -1, invoinceTitleId = -1, noBookId = -1, hasBookId = -1;
	
	/**
	 * Request tokens taken from the current time. A reply is applied only while the field still
	 * holds its own token. For example, picking province A at time 1000 and then B at 1500 leaves
	 * lastToken at 1500, so A's city reply, carrying 1000, is dropped. lastToken is checked for
	 * city replies and sendLastToken for delivery replies.
	 */
	private long lastToken = -1;
	private long sendLastToken = -1;
	
	/**
	 * 获取省市区的信息
	 * @param action
	 * @param preId
	 * @param token
	 */
	private void getOrderAddress(final String action, String preId, final long token){
		// Builds one easyBuyOrderAddress request for the action. preId is the parent province or
		// city id and is not used for provinces. Labels below the requested level are disabled
		// while their data reloads. onReady and onError do nothing, so after a failed request the
		// labels stay disabled.
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("easyBuyOrderAddress");
		if(action.equals("GetProvinces")){// 获取省份
			cityView.setEnabled(false);
			areaView.setEnabled(false);
			httpSetting.putJsonParam("action", "GetProvinces");
			httpSetting.putJsonParam("pin", LoginControl.getLoginUser().getPin());
		}else if(action.equals("GetCitys")){ // 获取市
			cityView.setEnabled(false);
			areaView.setEnabled(false);
			httpSetting.putJsonParam("action", "GetCitys");
			httpSetting.putJsonParam("IdProvince", preId);
			httpSetting.putJsonParam("pin", LoginControl.getLoginUser().getPin());
		}else if(action.equals("GetAreas")){ // 获取地区
			areaView.setEnabled(false);
			httpSetting.putJsonParam("action", "GetAreas");
			httpSetting.putJsonParam("IdCity", preId);
			httpSetting.putJsonParam("pin", LoginControl.getLoginUser().getPin());
		}
		
		HttpGroup.OnCommonListener listener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}
			
			@Override
			public void onError(HttpError error) {
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy jsonObject = httpResponse.getJSONObject();
				// Every action reads its list from the same provinceInfo key of the reply.
				if(action.equals("GetProvinces")){ 
					// 获取到的省份信息
					provincesHandler(jsonObject.getJSONObjectOrNull("provinceInfo"));
				}else if(action.equals("GetCitys")){ 
					// 获取到的市信息
					if(lastToken == token){
						// Only the reply to the newest city request is kept. A reply with a stale
						// token is discarded, and the chain stops there for that request.
						jsCity = jsonObject.getJSONObjectOrNull("provinceInfo");
						citysHandler(jsCity);
					}
				}else if(action.equals("GetAreas")){
					// 获取到的地区信息
					jsArea = jsonObject.getJSONObjectOrNull("provinceInfo");
					areaHandler(jsArea);
				}
			}
		};
		
		httpSetting.setListener(listener);
		
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * Stays true until the first area list loads in modify or re-list mode. That first load fills
	 * the detail field from the saved Where text and keeps the saved payment id. Later loads reset
	 * currPayId instead.
	 */
	private boolean isFirstInitUpOrModify = true;
	
	/**
	 * 处理省份的信息
	 * @param provincesJson
	 */
	private void provincesHandler(JSONObjectProxy provincesJson){
		
		// Runs on the network callback thread. It parses into provinceData there and posts only
		// the view work. An entry that fails to parse is skipped, with its stack trace printed.
		provinceData.clear();
		if(provincesJson != null){
			JSONArrayPoxy jap = provincesJson.getJSONArrayOrNull("Areas");
			if(jap!=null&&jap.length()>0){
				for(int i=0;i<jap.length();i++){
					JSONObject object = jap.getJSONObjectOrNull(i);
					AreaBean pb = new AreaBean();
					try {
						pb.setId(object.getInt("Id"));
						pb.setName(object.getString("Name"));
						pb.setSupCOD(object.getBoolean("IsSupCOD"));
						provinceData.add(pb);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// With no province selected, the first entry becomes the selection. With a
				// prefilled id, the matching entry's name is shown, and if none matches the id is
				// kept unchanged. Then cities are requested with a fresh token.
				hd.post(new Runnable() {
					
					@Override
					public void run() {
						provinceView.setEnabled(true);
						if(currProvinceId!=-1){
							for(int i=0;i<provinceData.size();i++){
								if(provinceData.get(i).getId()==currProvinceId){
									currProvinceId = provinceData.get(i).getId();
									provinceView.setText(provinceData.get(i).getName());
									break;
								}
							}
						}else{
							currProvinceId = provinceData.get(0).getId();
							provinceView.setText(provinceData.get(0).getName());
						}
						
						// A fresh token makes any city reply still in flight stale.
						lastToken = System.currentTimeMillis();
						getOrderAddress("GetCitys", String.valueOf(currProvinceId), lastToken);
					}
				});
				
			}else{
				// Empty list: all three labels are blanked and the ids reset to -1, which makes
				// checkEdit refuse the submit until a later load succeeds.
				hd.post(new Runnable() {
					
					@Override
					public void run() {
						provinceView.setText(" ");
						cityView.setText(" ");
						areaView.setText(" ");
						cityView.setEnabled(false);
						currProvinceId = -1;
						currCityId = -1;
						currAreaId = -1;
					}
				});
			}
		}else{
			// A reply without provinceInfo resets the form the same way as an empty list.
			hd.post(new Runnable() {
				
				@Override
				public void run() {
					provinceView.setText(" ");
					cityView.setText(" ");
					areaView.setText(" ");
					cityView.setEnabled(false);
					currProvinceId = -1;
					currCityId = -1;
					currAreaId = -1;
				}
			});
		}
	}
	
	
	/**
	 * 处理市的信息
	 * @param cityJSON
	 */
	private void citysHandler(JSONObjectProxy cityJSON){
		// Same parsing as provincesHandler. The difference is that the previous city id is looked
		// up and replaced by the first city when it is missing, instead of being kept.
		citysData.clear();
		if(cityJSON!=null){
			JSONArrayPoxy jap = cityJSON.getJSONArrayOrNull("Areas");
			if(jap!=null&&jap.length()>0){
				for(int i=0;i<jap.length();i++){
					JSONObject object = jap.getJSONObjectOrNull(i);
					AreaBean pb = new AreaBean();
					try {
						pb.setId(object.getInt("Id"));
						pb.setName(object.getString("Name"));
						pb.setSupCOD(object.getBoolean("IsSupCOD"));
						citysData.add(pb);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				hd.post(new Runnable() {
					
					@Override
					public void run() {
						cityView.setEnabled(true);
						// Example: a prefilled city 12 is kept when the new list contains id 12.
						// After the user picks another province whose list lacks 12, the first
						// city of that list is chosen and its areas are requested.
						boolean isfindLastCityId = false;
						for(int i=0;i<citysData.size();i++){
							if(citysData.get(i).getId()==currCityId){
								currCityId = citysData.get(i).getId();
								cityView.setText(citysData.get(i).getName());
								isfindLastCityId = true;
								break;
							}
						}
						if(!isfindLastCityId){
							currCityId = citysData.get(0).getId();
							cityView.setText(citysData.get(0).getName());
						}
						lastToken = System.currentTimeMillis();
						getOrderAddress("GetAreas", String.valueOf(currCityId), lastToken);
					}
				});
			}else{
				// Empty city list: city and area are blanked and reset to -1, and the area label
				// is disabled.
				hd.post(new Runnable() {
					
					@Override
					public void run() {
						cityView.setText(" ");
						areaView.setText(" ");
						areaView.setEnabled(false);
						currCityId = -1;
						currAreaId = -1;
					}
				});
			}
			
		}else{
			hd.post(new Runnable() {
				
				@Override
				public void run() {
					cityView.setText(" ");
					areaView.setText(" ");
					areaView.setEnabled(false);
					currCityId = -1;
					currAreaId = -1;
				}
			});
		}
	}
	
	
	/**
	 * 处理地区信息
	 * @param jsArea
	 */
	private void areaHandler(JSONObjectProxy jsArea){
		// Uses the same fallback as cities for the area id. It may then restore the saved detail
		// text, and it starts the payment request for the chosen region.
		areasData.clear();
		if(jsArea!=null){
			JSONArrayPoxy jap = jsArea.getJSONArrayOrNull("Areas");
			if(jap!=null&&jap.length()>0){
				for(int i=0;i<jap.length();i++){
					JSONObject object = jap.getJSONObjectOrNull(i);
					AreaBean pb = new AreaBean();
					try {
						pb.setId(object.getInt("Id"));
						pb.setName(object.getString("Name"));
						pb.setSupCOD(object.getBoolean("IsSupCOD"));
						areasData.add(pb);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				hd.post(new Runnable() {
					
					@Override
					public void run() {
						areaView.setEnabled(true);
						boolean isfindLastAreaId = false;
						for(int i=0;i<areasData.size();i++){
							if(areasData.get(i).getId()==currAreaId){
								currAreaId = areasData.get(i).getId();
								areaView.setText(areasData.get(i).getName());
								isfindLastAreaId = true;
								break;
							}
						}
						if(!isfindLastAreaId){
							currAreaId = areasData.get(0).getId();
							areaView.setText(areasData.get(0).getName());
						}
						
						// Runs only on the first area load in modify or re-list mode. It strips
						// the joined province, city and area names from the saved Where text to
						// recover the detail line. Example: with labels A, B and C and a saved
						// Where of ABCstreet 5, the prefix ABC leaves street 5. If the prefix is
						// not contained, the whole Where goes into the field.
						if(isFirstInitUpOrModify&&(operateType==MODIFY_EASY_BUY||operateType==UP_EASY_BUY)){
							isFirstInitUpOrModify = !isFirstInitUpOrModify;
							
							String finalWhere = orderAddress.getWhere();
							String mPCA = provinceView.getText().toString().trim() + 
									cityView.getText().toString().trim() + areaView.getText().toString().trim();
							if(finalWhere.contains(mPCA)){
								detailAreaEdit.setText(finalWhere.substring(mPCA.length()));
							}else{
								detailAreaEdit.setText(finalWhere);
							}
						}else{
							// Any other area load clears the payment choice, so initPayMentView
							// selects the first entry of the new list.
							currPayId = -1;
						}
						
						
						// Starts the payment, delivery and invoice chain for this region.
						if(currAreaId!=-1){
							queryEasyBuyPaymentType();
						}
						
					}
				});
			}else{
				// Empty area list: the area is blanked and reset, and no payment request is made,
				// so the payment and delivery areas keep what they showed before.
				hd.post(new Runnable() {
					
					@Override
					public void run() {
						areaView.setText(" ");
						currAreaId = -1;
					}
				});
			}
		}else{
			hd.post(new Runnable() {
				
				@Override
				public void run() {
					areaView.setText(" ");
					currAreaId = -1;
				}
			});
		}
	}
	
	/**
	 * Converts the paymentInfo array and passes it to initPayMentView, which builds the group and
	 * then starts the delivery and invoice queries.
	 */
	private void paymentWayHandler(JSONObjectProxy json){
		ArrayList<PaymentWay> payList = PaymentWay.toList(json.getJSONArrayOrNull("paymentInfo"));
		initPayMentView(payList);
	}
	
	/**
	 * Picks the delivery layout from the payment type id. Pay-after-receive gets the layout with a
	 * detail payment row, post and online share one layout, and self pick-up lists pick sites. Any
	 * other id builds nothing, which leaves the delivery spinner in place.
	 */
	private void initSendWayView(int type, JSONObjectProxy json){
		switch (type) {
		case PAY_AFTER_RECEIVE:
			initPayAfterReceive(json);
			break;
		case POST:
			initOnlineAndPostView(json);
			break;
		case GET_BY_SELF:
			initPickBySelf(json);
			break;
		case PAY_ONLINE:
			initOnlineAndPostView(json);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Uses only the first entry of ShipmentTypes: its name and id form the single delivery button.
	 * Its SupPaymentWay, SupCodTime and SupInforms arrays fill the detail payment, delivery time
	 * and phone confirm groups. The response is expected to carry shipmentTypesInfo with at least
	 * one shipment type holding all three arrays.
	 */
	private void initPayAfterReceive(final JSONObjectProxy json){
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObjectProxy jsonObjectProxy = json.getJSONObjectOrNull("shipmentTypesInfo");
				JSONArrayPoxy shipType = jsonObjectProxy.getJSONArrayOrNull("ShipmentTypes");
				String expressName = shipType.getJSONObjectOrNull(0).getStringOrNull("Name");
				int id = shipType.getJSONObjectOrNull(0).getIntOrNull("Id");
				sendWayGroup = new RadioGroup(mContext);
				sendWayGroup.setOrientation(LinearLayout.HORIZONTAL);
				RadioButton expressRad = new RadioButton(mContext);
				
				expressRad.setText(expressName);
				expressRad.setId(id);
				expressRad.setTextColor(mContext.getResources().getColor(R.color.black));
				expressRad.setButtonDrawable(R.drawable.radio_selector);
				expressRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				sendWayGroup.addView(expressRad);
				// An unset id or the pick-up id is replaced by this shipment's id; any other
				// earlier id is kept and checked.
				if(sendWayId == -1||sendWayId==SEND_OF_PICK_UP){
					sendWayId = id;
				}
				sendWayGroup.check(sendWayId);
				
				sendWayGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						sendWayId = checkedId;
					}
				});
				
				// A JSONException while reading an array stops adding buttons and skips the
				// default selection for that group, but the listener is still attached.
				JSONArrayPoxy payArray = shipType.getJSONObjectOrNull(0).getJSONArrayOrNull("SupPaymentWay");
				detailPayGroup = new RadioGroup(mContext);
				detailPayGroup.setOrientation(LinearLayout.VERTICAL);
				try {
					for(int i=0;i<payArray.length();i++){
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(payArray.getJSONObject(i).getStringOrNull("Name"));
						itemRad.setId(payArray.getJSONObject(i).getIntOrNull("Id"));
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						detailPayGroup.addView(itemRad);
					}
					// Each of these three groups defaults to its first entry on every rebuild,
					// unlike the invoice groups, so earlier detail payment, time and phone choices
					// are not carried over.
					detailPayId = payArray.getJSONObject(0).getIntOrNull("Id");
					detailPayGroup.check(detailPayId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				detailPayGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						detailPayId = checkedId;
					}
				});
				
				JSONArrayPoxy sendGoodsTimeArray = shipType.getJSONObjectOrNull(0).getJSONArrayOrNull("SupCodTime");
				sendtTimeGroup = new RadioGroup(mContext);
				sendtTimeGroup.setOrientation(LinearLayout.VERTICAL);
				try {
					for(int i=0;i<sendGoodsTimeArray.length();i++){
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(sendGoodsTimeArray.getJSONObject(i).getStringOrNull("Name"));
						itemRad.setId(sendGoodsTimeArray.getJSONObject(i).getIntOrNull("Id"));
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						sendtTimeGroup.addView(itemRad);
					}
					sendTimeId = sendGoodsTimeArray.getJSONObject(0).getIntOrNull("Id");
					sendtTimeGroup.check(sendTimeId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendtTimeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						sendTimeId = checkedId;
					}
				});
				
				JSONArrayPoxy phoneConfirmArray = shipType.getJSONObjectOrNull(0).getJSONArrayOrNull("SupInforms");
				phoneConfirmGroup = new RadioGroup(mContext);
				phoneConfirmGroup.setOrientation(LinearLayout.HORIZONTAL);
				try {
					for(int i=0;i<phoneConfirmArray.length();i++){
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(phoneConfirmArray.getJSONObject(i).getStringOrNull("Name"));
						itemRad.setId(phoneConfirmArray.getJSONObject(i).getIntOrNull("Id"));
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						// Every button after the first gets a left margin so that options in the
						// horizontal group do not touch.
						if(i!=0){
							RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT, 
									RadioGroup.LayoutParams.WRAP_CONTENT);
							lp.leftMargin = DPIUtil.dip2px((int) mContext.getResources().getDimension(R.dimen.create_address_send_radio_margin_left));
							itemRad.setLayoutParams(lp);
						}
						
						phoneConfirmGroup.addView(itemRad);
					}
					phoneConfirmId = phoneConfirmArray.getJSONObject(0).getIntOrNull("Id");
					phoneConfirmGroup.check(phoneConfirmId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				phoneConfirmGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						phoneConfirmId = checkedId;
					}
				});
				
				
				// Each row is a caption followed by its group, added with the shared params and
				// its left margin. Rows are stacked in order: delivery, time, phone confirm, then
				// detail payment.
				LinearLayout expressLin = new LinearLayout(mContext);
				expressLin.setOrientation(LinearLayout.HORIZONTAL);
				expressLin.setGravity(Gravity.CENTER_VERTICAL);
				int padding = (int) mContext.getResources().getDimension(R.dimen.create_address_pay_way_layout_padding);
				expressLin.setPadding(DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding));
				TextView expressView = new TextView(mContext);
				expressView.setText(mContext.getString(R.string.persong_type));
				expressView.setTextColor(mContext.getResources().getColor(R.color.black));
				expressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				expressView.setWidth(DPIUtil.dip2px(viewWidth));
				expressView.setGravity(Gravity.RIGHT);
				int i = (int) mContext.getResources().getDimension(R.dimen.create_address_send_way_margin_left);
				expressLin.addView(expressView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int marginLeft = (int) mContext.getResources().getDimension(R.dimen.create_address_radio_margin_left);
				params.leftMargin = DPIUtil.dip2px(marginLeft);
				sendWayGroup.setGravity(Gravity.CENTER_VERTICAL);
				expressLin.addView(sendWayGroup, params);
				
				LinearLayout timeLin = new LinearLayout(mContext);
				timeLin.setOrientation(LinearLayout.HORIZONTAL);
				timeLin.setPadding(DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding));
				TextView timeView = new TextView(mContext);
				timeView.setText(mContext.getString(R.string.send_prod_time));
				timeView.setTextColor(mContext.getResources().getColor(R.color.black));
				timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				timeView.setGravity(Gravity.RIGHT);
				timeView.setWidth(DPIUtil.dip2px(viewWidth));
				LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int topMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_phone_confirm_margin_top);
				
				timeLp.topMargin = DPIUtil.dip2px(topMargin);
				timeLin.addView(timeView);
				sendtTimeGroup.setGravity(Gravity.CENTER_VERTICAL);
				timeLin.addView(sendtTimeGroup, params);
				
				LinearLayout phoneLin = new LinearLayout(mContext);
				timeLin.setOrientation(LinearLayout.HORIZONTAL);
				phoneLin.setPadding(DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding));
				TextView phoneView = new TextView(mContext);
				phoneView.setText(mContext.getString(R.string.phone_comfirm));
				phoneView.setTextColor(mContext.getResources().getColor(R.color.black));
				phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				LinearLayout.LayoutParams phoneLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				phoneLp.topMargin = DPIUtil.dip2px(topMargin);
				phoneLin.addView(phoneView, phoneLp);
				
				phoneConfirmGroup.setGravity(Gravity.CENTER_VERTICAL);
				phoneLin.addView(phoneConfirmGroup, params);
				
				
				LinearLayout payLin = new LinearLayout(mContext);
				expressLin.setOrientation(LinearLayout.HORIZONTAL);
				payLin.setPadding(DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding));
				TextView payView = new TextView(mContext);
				payView.setText(mContext.getString(R.string.pay_type));
				payView.setTextColor(mContext.getResources().getColor(R.color.black));
				payView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				payView.setGravity(Gravity.RIGHT);
				payView.setWidth(DPIUtil.dip2px(viewWidth));
				LinearLayout.LayoutParams payLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				payLp.topMargin = DPIUtil.dip2px(topMargin);
				payLin.addView(payView, payLp);
				detailPayGroup.setGravity(Gravity.CENTER_VERTICAL);
				payLin.addView(detailPayGroup, params);
				
				
				View view = new View(mContext);
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dashed_line));
				int paddingLeft = (int) mContext.getResources().getDimension(R.dimen.create_address_dash_padding);
				view.setPadding(DPIUtil.dip2px(paddingLeft), 
						0, 
						DPIUtil.dip2px(paddingLeft), 
						0);
				View view1 = new View(mContext);
				view1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dashed_line));
				view1.setPadding(DPIUtil.dip2px(paddingLeft), 
						0, 
						DPIUtil.dip2px(paddingLeft), 
						0);
				View view2 = new View(mContext);
				view2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dashed_line));
				view2.setPadding(DPIUtil.dip2px(paddingLeft), 
						0, 
						DPIUtil.dip2px(paddingLeft), 
						0);
				
				
				// Replacing the children removes the loading spinner added by the delivery query,
				// and then the four rows are added with a dashed separator between each pair.
				sendView.removeAllViews();
				sendView.addView(expressLin, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(view, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(timeLin, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(view1, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(phoneLin, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(view2, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(payLin, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Same structure as the pay-after-receive layout, but without a detail payment row. Time and
	 * phone options are converted through SupCodTime and PhoneInforms lists. When a list is empty
	 * or null, its group has no buttons and its selection id keeps its previous value.
	 */
	private void initOnlineAndPostView(final JSONObjectProxy json){
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObjectProxy jsonObjectProxy = json.getJSONObjectOrNull("shipmentTypesInfo");
				JSONArrayPoxy shipType = jsonObjectProxy.getJSONArrayOrNull("ShipmentTypes");
				String expressName = shipType.getJSONObjectOrNull(0).getStringOrNull("Name");
				Integer id = shipType.getJSONObjectOrNull(0).getIntOrNull("Id");
				sendWayGroup = new RadioGroup(mContext);
				sendWayGroup.setOrientation(LinearLayout.HORIZONTAL);
				// A null shipment id leaves the delivery group without buttons and sendWayId
				// unchanged.
				if(id!=null){
					RadioButton expressRad = new RadioButton(mContext);
					expressRad.setText(expressName);
					expressRad.setTextColor(mContext.getResources().getColor(R.color.black));
					expressRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					expressRad.setButtonDrawable(R.drawable.radio_selector);
					expressRad.setId(id);
					sendWayGroup.addView(expressRad);
					if(sendWayId == -1||sendWayId==SEND_OF_PICK_UP){
						sendWayId = id;
					}
					sendWayGroup.check(sendWayId);
				}
				
				sendWayGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						sendWayId = checkedId;
					}
				});
				
				
				// sendGoodsTimes and phoneSupport below are created but not filled; the groups are
				// built from supList and phoneList.
				JSONArrayPoxy sendGoodsTimeArray = shipType.getJSONObjectOrNull(0).getJSONArrayOrNull("SupCodTime");
				ArrayList<String> sendGoodsTimes = new ArrayList<String>();
				ArrayList<SupCodTime> supList = SupCodTime.toList(sendGoodsTimeArray);
				sendtTimeGroup = new RadioGroup(mContext);
				sendtTimeGroup.setOrientation(LinearLayout.VERTICAL);
				if(supList!=null&&supList.size()>0){
					for(int i=0;i<supList.size();i++){
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(supList.get(i).getName());
						itemRad.setId(supList.get(i).getId().intValue());
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						sendtTimeGroup.addView(itemRad);
					}
					sendTimeId = supList.get(0).getId().intValue();
					sendtTimeGroup.check(sendTimeId);
				}
				sendtTimeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						sendTimeId = checkedId;
					}
				});
				
				// Every phone-confirm button after the first gets a left margin for the horizontal
				// group.
				JSONArrayPoxy phoneConfirmArray = shipType.getJSONObjectOrNull(0).getJSONArrayOrNull("SupInforms");
				ArrayList<String> phoneSupport = new ArrayList<String>();
				ArrayList<PhoneInforms> phoneList = PhoneInforms.toList(phoneConfirmArray);
				phoneConfirmGroup = new RadioGroup(mContext);
				phoneConfirmGroup.setOrientation(LinearLayout.HORIZONTAL);
				if(phoneList!=null&&phoneList.size()>0){
					for(int i=0;i<phoneList.size();i++){
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(phoneList.get(i).getName());
						itemRad.setId(phoneList.get(i).getId().intValue());
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						if(i!=0){
							RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT, 
									RadioGroup.LayoutParams.WRAP_CONTENT);
							lp.leftMargin = DPIUtil.dip2px((int) mContext.getResources().getDimension(R.dimen.create_address_send_radio_margin_left));
							itemRad.setLayoutParams(lp);
						}
						
						phoneConfirmGroup.addView(itemRad);
					}
					phoneConfirmId = phoneList.get(0).getId().intValue();
					phoneConfirmGroup.check(phoneConfirmId);
				}
				phoneConfirmGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						phoneConfirmId = checkedId;
					}
				});
				
				
				LinearLayout expressLin = new LinearLayout(mContext);
				expressLin.setOrientation(LinearLayout.HORIZONTAL);
				expressLin.setGravity(Gravity.CENTER_VERTICAL);
				int padding = (int) mContext.getResources().getDimension(R.dimen.create_address_pay_way_layout_padding);
				expressLin.setPadding(DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding));
				TextView expressView = new TextView(mContext);
				expressView.setText(mContext.getString(R.string.persong_type));
				expressView.setTextColor(mContext.getResources().getColor(R.color.black));
				expressView.setGravity(Gravity.RIGHT);
				expressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				expressView.setWidth(DPIUtil.dip2px(viewWidth));
				LinearLayout.LayoutParams expressLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int i = (int) mContext.getResources().getDimension(R.dimen.create_address_send_way_margin_left);
				expressLp.leftMargin = DPIUtil.dip2px(i);
				expressLin.addView(expressView);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int marginLeft = (int) mContext.getResources().getDimension(R.dimen.create_address_radio_margin_left);
				params.leftMargin = DPIUtil.dip2px(marginLeft);
				sendWayGroup.setGravity(Gravity.CENTER_VERTICAL);
				expressLin.addView(sendWayGroup, params);
				
				LinearLayout timeLin = new LinearLayout(mContext);
				timeLin.setOrientation(LinearLayout.HORIZONTAL);
				padding = (int) mContext.getResources().getDimension(R.dimen.create_address_pay_way_layout_padding);
				timeLin.setPadding(DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding));
				TextView timeView = new TextView(mContext);
				timeView.setText(mContext.getString(R.string.send_prod_time));
				timeView.setTextColor(mContext.getResources().getColor(R.color.black));
				timeView.setGravity(Gravity.RIGHT);
				timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				timeView.setWidth(DPIUtil.dip2px(viewWidth));
				LinearLayout.LayoutParams timeLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int topMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_phone_confirm_margin_top);
				timeLp.topMargin = DPIUtil.dip2px(topMargin);
				timeLin.addView(timeView, timeLp);
				
				
				sendtTimeGroup.setGravity(Gravity.CENTER_VERTICAL);
				timeLin.addView(sendtTimeGroup, params);
				
				LinearLayout phoneLin = new LinearLayout(mContext);
				phoneLin.setOrientation(LinearLayout.HORIZONTAL);
				phoneLin.setPadding(DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding), 
						DPIUtil.dip2px(padding));
				phoneLin.setGravity(Gravity.CENTER_VERTICAL);
				TextView phoneView = new TextView(mContext);
				phoneView.setText(mContext.getString(R.string.phone_comfirm));
				phoneView.setTextColor(mContext.getResources().getColor(R.color.black));
				phoneView.setGravity(Gravity.CENTER_VERTICAL);
				phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				LinearLayout.LayoutParams phoneLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int phoneMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_phone_confirm_margin_left);
				phoneLp.leftMargin = DPIUtil.dip2px(phoneMargin);
				phoneLp.topMargin = DPIUtil.dip2px(topMargin);
				phoneLin.addView(phoneView, phoneLp);
				
				LinearLayout.LayoutParams phoneConfirmLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				phoneConfirmLp.leftMargin = DPIUtil.dip2px(marginLeft);
				phoneConfirmLp.topMargin = DPIUtil.dip2px(topMargin);
				phoneConfirmGroup.setGravity(Gravity.CENTER_VERTICAL);
				phoneLin.addView(phoneConfirmGroup, phoneConfirmLp);
				
				
				View view = new View(mContext);
				view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dashed_line));
				int paddingLeft = (int) mContext.getResources().getDimension(R.dimen.create_address_dash_padding);
				view.setPadding(DPIUtil.dip2px(paddingLeft), 
						0, 
						DPIUtil.dip2px(paddingLeft), 
						0);
				View view1 = new View(mContext);
				view1.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.dashed_line));
				view1.setPadding(DPIUtil.dip2px(paddingLeft), 
						0, 
						DPIUtil.dip2px(paddingLeft), 
						0);
				
				
				// Replaces the delivery spinner with three rows separated by two dashed lines.
				sendView.removeAllViews();
				sendView.addView(expressLin, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(view, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(timeLin, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(view1, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));
				sendView.addView(phoneLin, new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT, 
										ViewGroup.LayoutParams.WRAP_CONTENT));

				sendLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	/**
	 * Builds one vertical group of pick-up sites from pickSitesInfo, defaulting to the first site
	 * on every rebuild. The caption and the group become the only content of the delivery area.
	 */
	private void initPickBySelf(final JSONObjectProxy json){
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				JSONObjectProxy jsonObject = json.getJSONObjectOrNull("pickSitesInfo");
				JSONArrayPoxy arrayPoxy = jsonObject.getJSONArrayOrNull("PickSites");
				ArrayList<PickSites> pickList = PickSites.toList(arrayPoxy);
				pickGroup = new RadioGroup(mContext);
				pickGroup.setOrientation(LinearLayout.VERTICAL);
				pickGroup.setGravity(Gravity.CENTER_VERTICAL);
				// With no sites the group stays empty and pickId keeps its previous value.
				if(pickList!=null&&pickList.size()>0){
					for(int i=0;i<pickList.size();i++){
						PickSites item = pickList.get(i);
						RadioButton radBtn = new RadioButton(mContext);
						radBtn.setText(item.getName());
						radBtn.setId(item.getId().intValue());
						radBtn.setTextColor(mContext.getResources().getColor(R.color.black));
						radBtn.setButtonDrawable(R.drawable.radio_selector);
						radBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						pickGroup.addView(radBtn);
					}
					pickId = pickList.get(0).getId().intValue();
					pickGroup.check(pickId);
				}
				pickGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						pickId = checkedId;
					}
				});
				LinearLayout pickLin = new LinearLayout(mContext);
				pickLin.setOrientation(LinearLayout.HORIZONTAL);
				TextView pickView = new TextView(mContext);
				pickView.setText(mContext.getString(R.string.zitidian_position));
				pickView.setTextColor(mContext.getResources().getColor(R.color.black));
				pickView.setGravity(Gravity.CENTER_VERTICAL);
				pickView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				LinearLayout.LayoutParams pickLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int leftMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_send_way_margin_left);
				int topMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_phone_confirm_margin_top);
				pickLp.leftMargin = DPIUtil.dip2px(leftMargin);
				pickLp.topMargin = DPIUtil.dip2px(topMargin);
				LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				groupLp.leftMargin = DPIUtil.dip2px((int) mContext.getResources()
						.getDimension(R.dimen.create_address_radio_margin_left));
				pickLin.addView(pickView, pickLp);
				pickLin.addView(pickGroup, groupLp);
				
				sendView.removeAllViews();
				sendView.addView(pickLin);
				sendLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	/**
	 * Shows the invoice section and builds the invoice type group, keeping an earlier
	 * invoinceTypeId when one is set.
	 */
	private void initInvoinceTypeView(final JSONObjectProxy json){
	
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				invoiceView.setVisibility(View.VISIBLE);
				invoiceLoad.setVisibility(View.GONE);
				// Expects invoiceHeaderTypeInfo holding an InvoiceTypes array.
				JSONArrayPoxy jsonArray = json.getJSONObjectOrNull("invoiceHeaderTypeInfo").getJSONArrayOrNull("InvoiceTypes");
				ArrayList<InvoiceInfo> list = InvoiceInfo.toList(jsonArray);
				invoiceTypeGroup = new RadioGroup(mContext);
				invoiceTypeGroup.setOrientation(LinearLayout.HORIZONTAL);
				invoiceTypeView = (LinearLayout)mAddressView.findViewById(R.id.create_address_invoice_info_type_layout);
				if(list!=null&&list.size()>0){
					for(int i=0;i<list.size();i++){
						InvoiceInfo invoiceInfo = list.get(i);
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(invoiceInfo.getName());
						itemRad.setId(invoiceInfo.getId().intValue());
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						invoiceTypeGroup.addView(itemRad);
					}

					// A saved or earlier invoice type is kept; only an unset id falls back to the
					// first type.
					if(invoinceTypeId == -1){
						invoinceTypeId = list.get(0).getId().intValue();
					}
					invoiceTypeGroup.check(invoinceTypeId);
				}
				invoiceTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						invoinceTypeId = checkedId;
					}
				});
				TextView invoiceTextView = new TextView(mContext);
				invoiceTextView.setText(mContext.getString(R.string.receipt_type));
				invoiceTextView.setTextColor(mContext.getResources().getColor(R.color.black));
				invoiceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				invoiceTextView.setWidth(DPIUtil.dip2px(viewWidth));
				invoiceTextView.setGravity(Gravity.RIGHT);
				LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				int groupLeftMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_radio_margin_left);
				groupLp.leftMargin = DPIUtil.dip2px(groupLeftMargin);
				invoiceTypeView.removeAllViews();
				invoiceTypeView.addView(invoiceTextView);
				invoiceTypeView.addView(invoiceTypeGroup, groupLp);
				invoiceLayout.setVisibility(View.VISIBLE);
			}
		});
		
		// Called from the callback thread right after posting, so the content request does not
		// wait for the type view to be built.
		queryInvoiceContentInfo();
	}
	
	

	
	/**
	 * Builds three rows: the invoice title (personal or company, plus a company name field),
	 * content for orders without books, and content for orders with books. The content rows come
	 * from the InvoiceContents and InvoiceContentsBook objects. Finishing this view is what
	 * enables the complete button.
	 */
	private void initInvoinceContentView(final JSONObjectProxy json){
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				invoiceView.setVisibility(View.VISIBLE);
				invoiceLoad.setVisibility(View.GONE);
				invoiceTitleGroup = new RadioGroup(mContext);
				invoiceTitleGroup.setOrientation(LinearLayout.HORIZONTAL);
				invoiceTitleView = (LinearLayout)mAddressView.findViewById(R.id.create_address_invoice_info_title_layout);
				RadioButton personalRad = new RadioButton(mContext);
				personalRad.setText(mContext.getString(R.string.personel));
				personalRad.setId(INVOICE_HEADER_PERSONAL);
				personalRad.setTextColor(mContext.getResources().getColor(R.color.black));
				personalRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				personalRad.setButtonDrawable(R.drawable.radio_selector);
				invoiceTitleGroup.addView(personalRad);
				RadioButton companyRad = new RadioButton(mContext);
				companyRad.setText(mContext.getString(R.string.company));
				companyRad.setId(INVOICE_HEADER_COMPANY);
				companyRad.setTextColor(mContext.getResources().getColor(R.color.black));
				companyRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				companyRad.setButtonDrawable(R.drawable.radio_selector);
				RadioGroup.LayoutParams radioLp = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT, 
						RadioGroup.LayoutParams.WRAP_CONTENT);
				int radioLeft = (int) mContext.getResources().getDimension(R.dimen.create_address_send_radio_margin_left);
				radioLp.leftMargin = DPIUtil.dip2px(radioLeft);
				invoiceTitleGroup.addView(companyRad, radioLp);
				TextView invoiceTitleText = new TextView(mContext);
				invoiceTitleText.setText(mContext.getString(R.string.receipt_title));
				invoiceTitleText.setTextColor(mContext.getResources().getColor(R.color.black));
				invoiceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				invoiceTitleText.setWidth(DPIUtil.dip2px(viewWidth));
				int topMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_phone_confirm_margin_top);
				LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				invoiceTitleText.setGravity(Gravity.RIGHT);
				titleLp.topMargin = DPIUtil.dip2px(topMargin);
				// A new companyEdit is made on each rebuild. getEditString reads it, so it must
				// exist before a submit, and the disabled complete button ensures that.
				companyEdit = new EditText(mContext);
				// The fixed resource id lets zipEdit name this runtime field as its next focus
				// target.
				companyEdit.setId(R.id.personal_create_address_company_edit);
				companyEdit.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.more_feedback_editext_selector));
				companyEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				companyEdit.setHint(mContext.getString(R.string.create_address_company_hint));
				companyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				int width = (int) mContext.getResources().getDimension(R.dimen.create_address_title_company_edit_width);
				int height = (int) mContext.getResources().getDimension(R.dimen.personal_address_create_edit_height);
				LinearLayout.LayoutParams companyLp = new LinearLayout.LayoutParams(
						DPIUtil.dip2px(width), 
						DPIUtil.dip2px(height));
				companyLp.leftMargin = DPIUtil.dip2px((int) mContext.getResources()
						.getDimension(R.dimen.create_address_title_company_edit_margin_left));
				
				
				// An unset title defaults to personal. With the company title the name field is
				// shown, prefilled from the saved address, and placed in the focus order between
				// zip and template name. With personal it is INVISIBLE, so it keeps its space, and
				// focus goes from zip straight to the name field.
				if(invoinceTitleId==-1){
					invoinceTitleId = INVOICE_HEADER_PERSONAL;
				}
				if(invoinceTitleId==INVOICE_HEADER_COMPANY){
					invoiceTitleGroup.check(INVOICE_HEADER_COMPANY);
					companyEdit.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(orderAddress.getCompanyName())){
						companyEdit.setText(orderAddress.getCompanyName());
					}
					zipEdit.setNextFocusDownId(R.id.personal_create_address_company_edit);
					companyEdit.setNextFocusDownId(R.id.create_address_name_edit);
				}else{
					invoiceTitleGroup.check(INVOICE_HEADER_PERSONAL);
					companyEdit.setVisibility(View.INVISIBLE);
					zipEdit.setNextFocusDownId(R.id.create_address_name_edit);
				}
				// Any checked id other than the personal one is treated as company.
				invoiceTitleGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if(checkedId==INVOICE_HEADER_PERSONAL){
							invoinceTitleId = INVOICE_HEADER_PERSONAL;
							companyEdit.setVisibility(View.INVISIBLE);
							zipEdit.setNextFocusDownId(R.id.create_address_name_edit);
						}else{
							invoinceTitleId = INVOICE_HEADER_COMPANY;
							companyEdit.setVisibility(View.VISIBLE);
							zipEdit.setNextFocusDownId(R.id.personal_create_address_company_edit);
							companyEdit.setNextFocusDownId(R.id.create_address_name_edit);
						}
					}
				});
				// Expects InvoiceContents and InvoiceContentsBook objects that each hold an
				// InvoiceContents array.
				JSONObjectProxy invoinceContent = json.getJSONObjectOrNull("InvoiceContents");
				JSONArrayPoxy contentArray = invoinceContent.getJSONArrayOrNull("InvoiceContents");
				ArrayList<InvoiceInfo> contentList = InvoiceInfo.toList(contentArray);
				invoiceContentGroup = new RadioGroup(mContext);
				invoiceContentGroup.setOrientation(LinearLayout.HORIZONTAL);
				invoiceNoBookView = (LinearLayout)mAddressView.findViewById(R.id.create_address_invoice_info_content_layout);
				invoiceHasBookView = (LinearLayout)mAddressView.findViewById(R.id.create_address_invoice_info_book_layout);

				if(contentList!=null&&contentList.size()>0){
					for(int i=0;i<contentList.size();i++){
						InvoiceInfo item = contentList.get(i);
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(item.getName());
						itemRad.setId(item.getId().intValue());
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						// Reuses radioLp, the params object given to the company button, to space
						// the later content buttons.
						if(i!=0){
							itemRad.setLayoutParams(radioLp);
						}
						invoiceContentGroup.addView(itemRad);
					}
					// A saved or earlier content id is kept; only an unset id falls back to the
					// first entry.
					if(noBookId==-1){
						noBookId  = contentList.get(0).getId().intValue();
					}
					invoiceContentGroup.check(noBookId);
				}
				invoiceContentGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						noBookId = checkedId;
					}
				});
				
				
				// Same build for the book content group, with its own margin params for each
				// button after the first.
				JSONObjectProxy bookContent = json.getJSONObjectOrNull("InvoiceContentsBook");
				JSONArrayPoxy bookArray = bookContent.getJSONArrayOrNull("InvoiceContents");
				ArrayList<InvoiceInfo> bookList = InvoiceInfo.toList(bookArray);
				invoiceContentBookGroup = new RadioGroup(mContext);
				invoiceContentBookGroup.setOrientation(LinearLayout.HORIZONTAL);
				if(bookList!=null&&bookList.size()>0){
					for(int i=0;i<bookList.size();i++){
						InvoiceInfo item = bookList.get(i);
						RadioButton itemRad = new RadioButton(mContext);
						itemRad.setText(item.getName());
						itemRad.setId(item.getId().intValue());
						itemRad.setTextColor(mContext.getResources().getColor(R.color.black));
						itemRad.setButtonDrawable(R.drawable.radio_selector);
						itemRad.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						if(i!=0){
							RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT, 
									RadioGroup.LayoutParams.WRAP_CONTENT);
							int leftMargin = (int) mContext.getResources().getDimension(R.dimen.create_address_send_radio_margin_left);
							lp.leftMargin = DPIUtil.dip2px(leftMargin);
							itemRad.setLayoutParams(lp);
						}
						invoiceContentBookGroup.addView(itemRad);
					}

					if(hasBookId==-1){
						hasBookId = bookList.get(0).getId().intValue();
					}
					invoiceContentBookGroup.check(hasBookId);
				}
				invoiceContentBookGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						hasBookId = checkedId;
					}
				});
				TextView invoiceNoBookText = new TextView(mContext);
				invoiceNoBookText.setText(mContext.getString(R.string.no_book));
				invoiceNoBookText.setTextColor(mContext.getResources().getColor(R.color.black));
				invoiceNoBookText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				invoiceNoBookText.setWidth(DPIUtil.dip2px(viewWidth));
				invoiceNoBookText.setGravity(Gravity.RIGHT);
				TextView invoiceHasBookText = new TextView(mContext);
				invoiceHasBookText.setText(mContext.getString(R.string.has_book));
				invoiceHasBookText.setTextColor(mContext.getResources().getColor(R.color.black));
				invoiceHasBookText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				invoiceHasBookText.setWidth(DPIUtil.dip2px(viewWidth));
				invoiceHasBookText.setGravity(Gravity.RIGHT);
				LinearLayout.LayoutParams groupLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				groupLp.leftMargin = DPIUtil.dip2px((int) mContext.getResources().getDimension(R.dimen.create_address_radio_margin_left));

				// Each row container comes from the inflated layout and persists, so it is cleared
				// first to stop a rebuild from stacking duplicate rows.
				invoiceTitleView.removeAllViews();
				invoiceTitleView.addView(invoiceTitleText);
				invoiceTitleView.addView(invoiceTitleGroup, groupLp);
				invoiceTitleView.addView(companyEdit, companyLp);
				
				invoiceNoBookView.removeAllViews();
				invoiceNoBookView.addView(invoiceNoBookText);
				invoiceNoBookView.addView(invoiceContentGroup, groupLp);
				
				invoiceHasBookView.removeAllViews();
				invoiceHasBookView.addView(invoiceHasBookText);
				invoiceHasBookView.addView(invoiceContentBookGroup, groupLp);
				
				invoiceNoBookView.setVisibility(View.VISIBLE);
				invoiceHasBookView.setVisibility(View.VISIBLE);
				// Enabled only here, once the invoice ids have defaults and companyEdit exists.
				completeBtn.setEnabled(true);
			}
		});
	
	}
	
	/**
	 * Builds the payment group, keeping currPayId when it is set and otherwise choosing the first
	 * type, then queries delivery data for that type. queryInvoiceHeadType runs once per call on
	 * the calling thread, without waiting for the posted view work.
	 */
	private void initPayMentView(final ArrayList<PaymentWay> list){
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				payGroup = new RadioGroup(mContext);
				payGroup.setOrientation(LinearLayout.HORIZONTAL);
				if(list!=null&&list.size()>0){
					for(int i=0;i<list.size();i++){
						PaymentWay paymentWay = list.get(i);
						RadioButton raBtn = new RadioButton(mContext);
						raBtn.setButtonDrawable(mContext.getResources().getDrawable(R.drawable.radio_selector));
						raBtn.setText(paymentWay.getName().trim());
						raBtn.setTextColor(mContext.getResources().getColor(R.color.black));
						raBtn.setId(paymentWay.getId().intValue());
						raBtn.setButtonDrawable(R.drawable.radio_selector);
						raBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
						if(i!=0){
							RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
									RadioGroup.LayoutParams.WRAP_CONTENT, 
									RadioGroup.LayoutParams.WRAP_CONTENT);
							int marginLeft = (int) mContext.getResources().getDimension(R.dimen.create_address_pay_radio_margin_left);
							params.leftMargin = DPIUtil.dip2px(marginLeft);
							raBtn.setLayoutParams(params);
						}
						
						payGroup.addView(raBtn);
					}
					// A saved or still-set payment id is kept; only an unset id falls back to the
					// first type.
					if(currPayId == -1){
						currPayId = list.get(0).getId().intValue();
					}
					payGroup.check(currPayId);
				}
				
				payGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						currPayId = checkedId; 
						// The delivery query runs only while province, city, area and payment are
						// all chosen. GET_BY_SELF asks for pick-up sites, any other type for
						// shipment types. Each query takes a new sendLastToken, so a reply for the
						// previously checked type is dropped.
						if(currProvinceId!=-1&&currCityId!=-1&&currAreaId!=-1&&currPayId!=-1){
							if(checkedId==GET_BY_SELF){
								sendLastToken = System.currentTimeMillis();
								queryPickSites(sendLastToken);
							}else{
								sendLastToken = System.currentTimeMillis();
								queryEasyBuyShipmentType(sendLastToken);
							}
						}
					}
				});
				// Runs the same choice once for the default selection when the group is built.
				if(currPayId==GET_BY_SELF){
					sendLastToken = System.currentTimeMillis();
					queryPickSites(sendLastToken);
				}else{
					sendLastToken = System.currentTimeMillis();
					queryEasyBuyShipmentType(sendLastToken);
				}
				// The group is placed with a left margin inside payView, replacing the spinner
				// from initView. Gravity is reset to LEFT because initView centred the spinner.
				RelativeLayout.LayoutParams payGroupLp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int left = (int) mContext.getResources().getDimension(R.dimen.create_address_pay_way_margin_left);
				payGroupLp.leftMargin = DPIUtil.dip2px(left);
				payView.removeAllViews();
				payView.setGravity(Gravity.LEFT);
				payView.addView(payGroup, payGroupLp);
				payLayout.setVisibility(View.VISIBLE);
			}
		});
		
		queryInvoiceHeadType();
	}
	
	
	/**
	 * Checks the snapshot fields in a fixed order and reports only the first failure. Missing
	 * region or payment ids are shown as a toast, and empty or rejected text as an error on the
	 * field. Email and zip are not checked. Returns true only when every check passes, so
	 * getEditString must run first.
	 */
	private boolean checkEdit(){
		
		boolean flag = false;
		
		if(currProvinceId == -1){
			JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.create_address_province_select), 0);
		}else if (currCityId == -1){
			JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.create_address_city_select), 0);
		}else if (currAreaId == -1){
			JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.create_address_area_select), 0);
		}else if (currPayId == -1){
			JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.create_address_pay_select), 0);
		}else if (TextUtils.isEmpty(detailArea)){
			detailAreaEdit.setError(JDStringUtils.getErrorSpanned(mContext.getString(R.string.create_address_detail_area_tip)));
		}else if (TextUtils.isEmpty(receiver)){
			receiverEdit.setError(JDStringUtils.getErrorSpanned(mContext.getString(R.string.create_address_receive_tip)));
		}else if (!CommonUtil.checkUsername(receiver)){
			receiverEdit.setError(JDStringUtils.getErrorSpanned(mContext.getString(R.string.create_address_receiver_prompt)));
		}else if (TextUtils.isEmpty(phone)){
			phoneEdit.setError(JDStringUtils.getErrorSpanned(mContext.getString(R.string.create_address_phone_tip)));
		}else if (invoinceTitleId==INVOICE_HEADER_COMPANY&&TextUtils.isEmpty(company)){
			companyEdit.setError(JDStringUtils.getErrorSpanned(mContext.getString(R.string.create_address_company_tip)));
		}else if (TextUtils.isEmpty(name)){
			nameEdit.setError(JDStringUtils.getErrorSpanned(mContext.getString(R.string.create_address_temple_tip)));
		}else
			flag = true;
		return flag;
	}
	
	/**
	 * 获取货到付款方式
	 */
	private void queryEasyBuyPaymentType(){
		// Sends the region ids inside an OrderStr object that is added in onReady. The ids are
		// read when this method runs, not when the request goes out. The reply carries no token,
		// so each reply rebuilds the payment group.
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("easyBuyPaymentType");
		JSONObject params = new JSONObject();
		try {
			params.put("pin", LoginControl.getLoginUser().getPin());
			params.put("IdCity", currCityId);
			params.put("IdProvince", currProvinceId);
			params.put("IdArea", currAreaId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpGroup.OnCommonListener listener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				httpSettingParams.putJsonParam("OrderStr", params);
			}
			
			@Override
			public void onError(HttpError error) {
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy json = httpResponse.getJSONObject();
				paymentWayHandler(json);
			}
		};
		httpSetting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * 获取自取点信息
	 * @param token
	 */
	private void queryPickSites(final long token){
		// Puts the spinner into the delivery area first, then requests pick-up sites for the
		// current region and payment type.
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				sendView.removeAllViews();
				sendView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				sendView.addView(sendLoadingBar, lp);
			}
		});
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("easyBuyPickSites");
		JSONObject params = new JSONObject();
		try {
			params.put("pin", LoginControl.getLoginUser().getPin());
			params.put("IdCity", currCityId);
			params.put("IdProvince", currProvinceId);
			params.put("IdArea", currAreaId);
			params.put("IdPaymentType", currPayId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpGroup.OnCommonListener listener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				httpSettingParams.putJsonParam("OrderStr", params);
			}
			
			@Override
			public void onError(HttpError error) {
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				
				JSONObjectProxy json = httpResponse.getJSONObject();
				// Only the reply to the latest delivery query is applied. The layout is chosen
				// from currPayId as it is when the reply arrives.
				if(sendLastToken==token){
					initSendWayView(currPayId, json);
				}
			}
		};
		httpSetting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * 获取配送服务信息
	 */
	private void queryEasyBuyShipmentType(final long token){
		// Same flow as queryPickSites but calls easyBuyShipmentTypes; initSendWayView then picks
		// the layout from currPayId.
		hd.post(new Runnable() {
			
			@Override
			public void run() {
				sendView.removeAllViews();
				sendView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);
				sendView.addView(sendLoadingBar, lp);
			}
		});
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("easyBuyShipmentTypes");
		JSONObject params = new JSONObject();
		try {
			params.put("pin", LoginControl.getLoginUser().getPin());
			params.put("IdProvince", currProvinceId);
			params.put("IdCity", currCityId);
			params.put("IdArea", currAreaId);
			params.put("IdPaymentType", currPayId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpGroup.OnCommonListener listener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				httpSettingParams.putJsonParam("OrderStr", params);
			}
			
			@Override
			public void onError(HttpError error) {
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				
				JSONObjectProxy json = httpResponse.getJSONObject();
				if(sendLastToken==token){
					initSendWayView(currPayId, json);
				}
			}
		};
		httpSetting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	
	/**
	 * 查询获取发票类型
	 */
	private void queryInvoiceHeadType(){
		// Requests invoice types with only the user pin. The reply drives initInvoinceTypeView,
		// which then starts the invoice content request.
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("easyBuyInvoiceTypes");
		JSONObject params = new JSONObject();
		try {
			params.put("pin", LoginControl.getLoginUser().getPin());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpGroup.OnCommonListener listener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				httpSettingParams.putJsonParam("OrderStr", params);
			}
			
			@Override
			public void onError(HttpError error) {
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				
				JSONObjectProxy json = httpResponse.getJSONObject();
				initInvoinceTypeView(json);
			}
		};
		httpSetting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}

	
	/**
	 * Requests both invoice content lists, with and without books, in one call. The reply builds
	 * the title and content rows and enables the complete button.
	 */
	private void queryInvoiceContentInfo(){
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("easyBuyInvoiceContentsGeneral");
		httpSetting.setNotifyUser(true);
		JSONObject params = new JSONObject();
		try {
			params.put("pin", LoginControl.getLoginUser().getPin());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OnCommonListener listener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				httpSettingParams.putJsonParam("OrderStr", params);
				
			}
			
			@Override
			public void onError(HttpError error) {
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy json = httpResponse.getJSONObject();
				initInvoinceContentView(json);
			}
		};
		httpSetting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * 添加地址
	 */
	private void addAddress(){
		// Copies the fields, validates them, then shows the overlay spinner and sends the form as
		// OrderStr together with the template name. On success it shows a toast chosen by
		// operation type, notifies the listeners and dismisses the dialog. On failure it shows the
		// server Message, or a per-operation failure string.
		getEditString();
		if(checkEdit()){
			showLoadingDialog();
			String functionId = "easyBuyAddOrderTemp";
			
			JSONObject params = new JSONObject();
			try {
				params.put("IdCity", currCityId);
				// 是否使用余额
				params.put("IsUseBalance", false);
				// 支付方式
				params.put("IdPaymentType", currPayId);
				// 是否开发票
				params.put("IsPutBookInvoice", true);
				
				// 收货人
				params.put("Name", receiver);
				// 加上省市县后的地址
				params.put("Where", where);
				// 电话
				params.put("Mobile", phone);
				// 发票无书籍相关款项
				params.put("IdInvoiceContentsType", noBookId);
				// 书籍款项
				params.put("IdInvoiceContentTypeBook", hasBookId);
				
				// 邮箱
				params.put("Email", email);
				// pin
				params.put("pin", LoginControl.getLoginUser().getPin());
				// 地区
				params.put("IdArea", currAreaId);
				// 省份
				params.put("IdProvince", currProvinceId);
				// 发票类型
				params.put("IdInvoiceType", invoinceTypeId);
				// 邮编
				params.put("Zip", zip);
				// 发票抬头
				params.put("IdInvoiceHeaderType", invoinceTitleId);
				

				// Pick-up orders send the chosen site and the fixed SEND_OF_PICK_UP shipment type,
				// not sendWayId.
				if(currPayId==GET_BY_SELF){
					params.put("IdPickSite", pickId);
					params.put("CODTime", sendTimeId);
					params.put("IdShipmentType", SEND_OF_PICK_UP);
					// IsCodInform is true only when the selected phone-confirm id equals 1.
					params.put("IsCodInform", phoneConfirmId == 1 ? true : false);
				}else if(currPayId==PAY_AFTER_RECEIVE){
					// Also the delivery time, phone confirm and detail payment chosen in its view.
					params.put("IdShipmentType", sendWayId);
					params.put("CODTime", sendTimeId);
					params.put("IsCodInform", phoneConfirmId == 1 ? true : false);
					params.put("PaymentWay", detailPayId);
				}else{
					params.put("IdShipmentType", sendWayId);
					params.put("CODTime", sendTimeId);
					params.put("IsCodInform", phoneConfirmId == 1 ? true : false);
				}
				
				// InvoiceTitle carries the localized personal or company string, not the id.
				// CompanyName is sent only with the company title.
				if(invoinceTitleId == INVOICE_HEADER_COMPANY){
					params.put("InvoiceTitle", mContext.getString(R.string.company));
					params.put("CompanyName", company);
				}else{
					params.put("InvoiceTitle", mContext.getString(R.string.personel));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HttpSetting httpSetting = new HttpSetting();
			// 订单信息
			httpSetting.putJsonParam("OrderStr", params);
			// 模板名
			httpSetting.putJsonParam("templateName", name);
			
			// Only modify mode changes the function and sends the stored addressId; create and
			// re-list both use the add function.
			if(operateType==MODIFY_EASY_BUY){
				functionId = "easyBuyModifyOrderTemp";
				// 地址id
				httpSetting.putJsonParam("Id", addressId);
			}
			
			httpSetting.setFunctionId(functionId);
			
			OnCommonListener listener = new OnCommonListener() {
				
				@Override
				public void onReady(HttpSettingParams httpSettingParams) {
					
				}
				
				@Override
				public void onError(HttpError error) {
					// A failed request only removes the overlay, and the form stays open so it can
					// be submitted again.
					hd.post(new Runnable() {
						
						@Override
						public void run() {
							removeLoadingDialog();
						}
					});
					
				}
				
				@Override
				public void onEnd(HttpResponse httpResponse) {
					JSONObjectProxy json = new JSONObjectProxy();
					// The outcome is read from createTemp.Flag. The toasts and overlay removal are
					// posted because this method runs on the callback thread.
					JSONObjectProxy object = httpResponse.getJSONObject().getJSONObjectOrNull("createTemp");
					Boolean flag = object.getBooleanOrNull("Flag");
					if(flag){
						hd.post(new Runnable() {
							
							@Override
							public void run() {
								removeLoadingDialog();
								if(operateType==MODIFY_EASY_BUY){
									JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.modify_easy_buy_success), 0);
								}else if(operateType==CREATE_EASY_BUY){
									JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.add_easy_buy_success), 0);
								}else if(operateType==UP_EASY_BUY){
									JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.up_easy_buy_success), 0);
								}
								
								
							}
						});
						if(listenerList!=null&&listenerList.size()>0){
							// Iterating over a copy lets a listener call
							// removeCreateAddressListener from onFinish without disturbing the
							// loop.
							for(CreateAddressListener creListener:new ArrayList<CreateAddressListener>(listenerList)){
								creListener.onFinish();
							}
						}
						dialog.dismiss();
						
					}else{
						final String msg = object.getStringOrNull("Message");
						// An empty server message falls back to the failure string for the current
						// operation type.
						if(TextUtils.isEmpty(msg)){
							hd.post(new Runnable() {
								
								@Override
								public void run() {
									removeLoadingDialog();
									if(operateType==MODIFY_EASY_BUY){
										JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.modify_easy_buy_failure), 0);
									}else if(operateType==CREATE_EASY_BUY){
										JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.add_easy_buy_failure), 0);
									}else if(operateType==UP_EASY_BUY){
										JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.up_easy_buy_failure), 0);
									}
								}
							});
						}else{
							hd.post(new Runnable() {
								
								@Override
								public void run() {
									removeLoadingDialog();
									JDToast.toast(mMyActivity.getActivity(), msg, 0);
								}
							});
						}
						
					}
				}
			};
			httpSetting.setListener(listener);
			httpSetting.setNotifyUser(true);
			HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
			
		}
	}
	
	/**
	 * 读取输入框内容
	 */
	private void getEditString(){
		// Copies trimmed field text into the fields that checkEdit and addAddress read. where
		// joins the untrimmed region labels with the trimmed detail. For example, labels A, B and
		// C with a detail of street 5 give ABCstreet 5, the form that areaHandler later splits
		// back apart.
		detailArea = detailAreaEdit.getText().toString().trim();
		receiver = receiverEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		email = emailEdit.getText().toString().trim();
		zip = zipEdit.getText().toString().trim();
		where = provinceView.getText().toString() + cityView.getText().toString() + areaView.getText().toString() + detailArea;
		company = companyEdit.getText().toString().trim();
		name = nameEdit.getText().toString().trim();
	}
	
	
	/**
	 * Chooses the list, item listener and highlighted row by the id of the tapped label. A view
	 * with any other id passes null data, and showPopwindow ignores it.
	 */
	OnClickListener areaInfoClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			List data = null;
			OnItemClickListener listener = null;
			int position = 0;
			if(R.id.create_address_region_province==v.getId()){
				data = provinceData;
				listener = proListLitener;
				position = proSelectedPosition;
			}else if(R.id.create_address_region_city==v.getId()){
				data = citysData;
				listener = cityListLitener;
				position = citySelectedPosition;
			}else if(R.id.create_address_region_area==v.getId()){
				data = areasData;
				listener = areaListLitener;
				position = areaSelectedPosition;
			}
			showPopwindow(v, data, listener, position);
		}
	};
	
	/**
	 * Rows highlighted when a popup opens. Picking a higher level resets the lower positions to 0.
	 */
	private int proSelectedPosition = 0;
	private int citySelectedPosition = 0;
	private int areaSelectedPosition = 0;
	
	
	/**
	 * Sets the province and shows loading text for city and area. A new lastToken makes a city
	 * reply still in flight for the previous province stale. The city and area ids are left as
	 * they are and are replaced when the new lists arrive.
	 */
	OnItemClickListener proListLitener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AreaBean pb = (AreaBean)((Adapter)parent.getAdapter()).getItem(position);
			currProvinceId = pb.getId();
			provinceView.setText(pb.getName());
			cityView.setText(mContext.getString(R.string.loading));
			areaView.setText(mContext.getString(R.string.loading));
			lastToken = System.currentTimeMillis();
			proSelectedPosition = position;
			citySelectedPosition = 0;
			areaSelectedPosition = 0;
			getOrderAddress("GetCitys", 
					String.valueOf(currProvinceId), lastToken);
			popwindow.dismiss();
		}
	};
	
	
	/**
	 * Same pattern for a city pick: the area label shows loading text and areas are requested.
	 * currAreaId is kept until areaHandler replaces it.
	 */
	OnItemClickListener cityListLitener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AreaBean pb = (AreaBean)((Adapter)parent.getAdapter()).getItem(position);
			currCityId = pb.getId();
			cityView.setText(pb.getName());
			areaView.setText(mContext.getString(R.string.loading));
			lastToken = System.currentTimeMillis();
			citySelectedPosition = position;
			areaSelectedPosition = 0;
			getOrderAddress("GetAreas", 
					String.valueOf(currCityId), lastToken);
			popwindow.dismiss();
		}
	};
	
	
	/**
	 * Picking an area requests payment types directly. currPayId is not reset here, so
	 * initPayMentView keeps the current payment id while it is set.
	 */
	OnItemClickListener areaListLitener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			AreaBean pb = (AreaBean)((Adapter)parent.getAdapter()).getItem(position);
			currAreaId = pb.getId();
			areaView.setText(pb.getName());
			// 得到货到付款方式
			areaSelectedPosition = position;
			if(currAreaId!=-1){
				queryEasyBuyPaymentType();
			}
			
			popwindow.dismiss();
		}
	};

	/**
	 * Builds a new adapter for each opening, using the key name for the row text. It highlights
	 * the row at selectItem, scrolls to it, and drops the popup below the tapped label offset by 2
	 * pixels on each axis. Null or empty data opens nothing.
	 */
	private void showPopwindow(View v, final List data, OnItemClickListener listener, final int selectItem){
		if(data!=null&&data.size()>0){
			ListView lv = (ListView)addressSelectView.findViewById(R.id.order_address_ares_list);
			adapter = new MySimpleAdapter(mMyActivity, data,
					R.layout.product_detail_list_text_layout, 
					new String[]{"name"}, 
					new int[]{R.id.product_detail_list_text}){
				
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					// Rows may be recycled, so each row sets its background in both branches so
					// that a reused view does not keep the highlight.
					if(position==selectItem){
						view.setBackgroundColor(mContext.getResources().getColor(R.color.product_detail_popupwindow_list_focus));
						
					}else{
						view.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.product_detail_popup_listview_selector));
					}
					return view;
				}
			};
			lv.setOnItemClickListener(listener);
			lv.setAdapter(adapter);
			lv.setSelection(selectItem);
			popwindow.showAsDropDown(v, 2, 2);
		}
	}
	
	/**
	 * 设置操作类型
	 * @param type
	 */
	public void setOperateType(int type){
		// Must be called before initView, which reads it to choose the prefill path. It is also
		// read again at submit time to choose the function and the toasts.
		operateType = type;
	}
	
	/**
	 * 设置上架或者编辑货到付款的地址实体
	 * @param orderAddress
	 */
	public void setOrderAddress(OrderAddress orderAddress){
		// Needed before initView in modify or re-list mode, because the prefill methods read it
		// directly.
		this.orderAddress = orderAddress;
	}
	
	/**
	 * Prefills the region ids and contact fields from orderAddress, and leaves the payment,
	 * shipment and invoice choices unset. No addressId is set, and the re-list submit goes through
	 * the add function.
	 */
	private void initViewIfUpEasyBuy(){
		currProvinceId = orderAddress.getIdProvince();
		currCityId = orderAddress.getIdCity();
		currAreaId = orderAddress.getIdArea();
		receiverEdit.setText(orderAddress.getName());
		
		phoneEdit.setText(orderAddress.getMobile());
		emailEdit.setText(orderAddress.getEmail());
		zipEdit.setText(orderAddress.getZip());
		nameEdit.setText(orderAddress.getLabel());
		
	}
	
	/**
	 * 初始化修改货到付款地址时的默认值
	 */
	private void initViewIfModifyEasyBuy(){
		// Prefills the same region and contact fields as re-list mode, then restores the address
		// id and the saved choices.
		currProvinceId = orderAddress.getIdProvince();
		currCityId = orderAddress.getIdCity();
		currAreaId = orderAddress.getIdArea();
		receiverEdit.setText(orderAddress.getName());
		
		phoneEdit.setText(orderAddress.getMobile());
		emailEdit.setText(orderAddress.getEmail());
		zipEdit.setText(orderAddress.getZip());
		nameEdit.setText(orderAddress.getLabel());
		// The saved id is a string. A non-numeric value throws NumberFormatException out of
		// initView.
		addressId = Integer.parseInt(orderAddress.getId());
		
		// Null saved choices become -1, so each group builder falls back to its first option.
		currPayId = orderAddress.getIdPaymentType()==null?-1:orderAddress.getIdPaymentType();
		sendWayId = orderAddress.getIdShipmentType()==null?-1:orderAddress.getIdShipmentType();
		invoinceTypeId = orderAddress.getIdInvoiceType()==null?-1:orderAddress.getIdInvoiceType();
		invoinceTitleId = orderAddress.getIdInvoiceHeaderType()==null?-1:orderAddress.getIdInvoiceHeaderType();
		noBookId = orderAddress.getIdInvoiceContentsType()==null?-1:orderAddress.getIdInvoiceContentsType();
		hasBookId = orderAddress.getIdInvoiceContentTypeBook()==null?-1:orderAddress.getIdInvoiceContentTypeBook();
	}
	
	/**
	 * 初始化编辑
	 */
	private void initEditValue(){
		// Create mode prefills nothing, and every selection starts at -1.
		switch (operateType) {
		case MODIFY_EASY_BUY:
			initViewIfModifyEasyBuy();
			break;
		case UP_EASY_BUY:
			initViewIfUpEasyBuy();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Duplicates are allowed; a listener added twice is notified twice.
	 */
	public void addCreateAddressListener(CreateAddressListener listener){
		if(listenerList == null){
			listenerList = new ArrayList<PersonalAddressCreate.CreateAddressListener>();
		}
		listenerList.add(listener);
	}
	
	/**
	 * Removes one occurrence, and does nothing when no listener was ever added.
	 */
	public void removeCreateAddressListener(CreateAddressListener listener){
		if(listenerList==null||listenerList.size()<1){
			return;
		}
		listenerList.remove(listener);
	}
	
	/**
	 * onFinish is called on the network callback thread after the server reports a successful
	 * save, before the dialog is dismissed; it is not posted through the Handler.
	 */
	public interface CreateAddressListener{
		public void onFinish();
	}
	
	
	/**
	 * Covers the dialog's decor view with a translucent layer that absorbs touches and holds a
	 * centred spinner. peekDecorView needs the dialog to have been shown to return that decor.
	 */
	private void showLoadingDialog(){
		rootFrameLayout = (ViewGroup) dialog.getWindow().peekDecorView();
		modal = getModal();
		removeLoadingDialog();
		mProgressBar = new ProgressBar(mContext);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		modal.addView(mProgressBar, layoutParams);
		RelativeLayout.LayoutParams layoutParams_root = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rootFrameLayout.addView(modal, layoutParams_root);
		rootFrameLayout.invalidate();
	}

	/**
	 * Detaches the spinner and layer recorded by the latest showLoadingDialog.
	 */
	private void removeLoadingDialog(){
		modal.removeView(mProgressBar);
		rootFrameLayout.removeView(modal);
	}

	
	/**
	 * The touch listener returns true, consuming every touch so the form beneath cannot be used
	 * while the submit runs. An alpha of 100 out of 255 darkens the form partly.
	 */
	private ViewGroup getModal(){
		ViewGroup m = new RelativeLayout(mContext);
		m.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
		colorDrawable.setAlpha(100);
		m.setBackgroundDrawable(colorDrawable);
		return m;
	}

}
