/*
 * Builds and drives an order-address management panel: initView inflates the layout, caches
 * drawables, binds the list adapter and wires all listeners, after which initData loads addresses
 * from the server. queryOrderAddress posts its UI changes through orderAddressView and refills two
 * shared lists: addressList with normal addresses followed by easy-buy ones, and easyBuyList with
 * easy-buy ones only. The adapter shows addressList normally and switches to easyBuyList in edit
 * mode, where row checkboxes and the select-all box share the selectOrder set used for deletion.
 * Create, convert and edit go through PersonalAddressCreate dialogs whose finish callback reloads
 * the list.
 */
package com.weltetia.app.pad.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.controller.PersonalController;
import com.weltetia.app.pad.controller.PersonalController.MultiDelListener;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.personal.PersonalAddressCreate.CreateAddressListener;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.OrderAddress;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup.OnCommonListener;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.JSONArrayPoxy;
import com.weltetia.common.utils.ui.DialogController;

import java.util.ArrayList;
import java.util.HashSet;

public class MyOrderAddress {
	private ListView mListView;
	private Button createButton;
	/**编辑按钮*/
	private Button editButton;
	/**尾部栏*/
	private CheckBox allSelect;
	/**尾部栏文字*/
	private TextView allView;
	/**适配器*/
	private MySimpleAdapter adapter;
	private PersonalController personalController;
	/**订单地址集合*/
	private ArrayList<OrderAddress> addressList = new ArrayList<OrderAddress>();
	/**京东快递订单地址*/
	private ArrayList<OrderAddress> easyBuyList = new ArrayList<OrderAddress>();
	/**
	 * Addresses ticked in edit mode; filled by row checkboxes and the select-all box, read by
	 * deleteOrderAddress and cleared once a delete finishes.
	 */
	private HashSet<OrderAddress> selectOrder = new HashSet<OrderAddress>();
	/**没有数据时的文字*/
	private TextView emptyView;
	/**加载进度*/
	private RelativeLayout loadingView;
	/**数据加载失败*/
	private RelativeLayout reLoadLayout;
	private Button reLoadButton;
	/**编辑管理视图*/
	private boolean isEditView = false;
	/**
	 * Root view returned by getView; every UI update is posted through it, so initView must run
	 * before any query.
	 */
	private View orderAddressView;
	
	private MyActivity mMyActivity;
	private LayoutInflater mLayoutInflater;
	private ViewGroup mViewGroup;
	private Context mContext;
	
	public MyOrderAddress(MyActivity myActivity, LayoutInflater layoutInflater, ViewGroup viewGroup){
		this.mMyActivity = myActivity;
		this.mLayoutInflater = layoutInflater;
		this.mViewGroup = viewGroup;
		// The application context is used only for strings and resources; dialogs are built on the
		// activity instead, since an AlertDialog needs an activity context.
		this.mContext = myActivity.getActivity().getApplicationContext();
	}
	
	/**
	 * 加载视图
	 * */
	public void initView(){
		// Inflated without a parent; the caller attaches it by way of getView().
		orderAddressView = InflateUtil.inflate(R.layout.personal_order_address, null);
		mListView = (ListView) orderAddressView.findViewById(R.id.my_personal_address_data_list);
		createButton = (Button)orderAddressView.findViewById(R.id.my_personal_address_create);
		editButton = (Button)orderAddressView.findViewById(R.id.my_personal_address_edit);
		allSelect = (CheckBox)orderAddressView.findViewById(R.id.my_personal_order_address_all_select);
		allView = (TextView)orderAddressView.findViewById(R.id.my_personal_order_address_all_select_text);
		emptyView = (TextView) orderAddressView.findViewById(R.id.my_personal_address_data_empty);
		loadingView = (RelativeLayout)orderAddressView.findViewById(R.id.my_personal_address_list_load);
		
		loadingView.setGravity(Gravity.CENTER);
		reLoadLayout = (RelativeLayout) orderAddressView.findViewById(R.id.personal_address_reload);
		reLoadButton = (Button) reLoadLayout.findViewById(R.id.reload_button);
		
		// The user's pin is read once here, so a user must be logged in before initView runs.
		personalController = new PersonalController(LoginControl.getLoginUser().getPin());
		isEditView = false;
		// Both backgrounds are loaded once here so getView does not reload them for every row;
		// setAdapter must come after this.
		normalAddressBg = mContext.getResources().getDrawable(R.drawable.personal_address_item_bg);
		easyAddressBg = mContext.getResources().getDrawable(R.drawable.personal_address_create_item_bg);
		
		setAdapter();
		setEvent();
	}
	
	/**
	 * 加载数据
	 * */
	public void initData(){
		queryOrderAddress();
	}
	
	private void setAdapter(){
		// Starts out backed by addressList; the four keys are bound to the four row views by the
		// base getView before the override below reconfigures the row.
		adapter = new MySimpleAdapter(mMyActivity,addressList,R.layout.personal_address_manage,
				new String[]{"label","name","mobile","where"},
				new int[]{R.id.personal_address_left_index,R.id.personal_address_user_text,
				R.id.personal_address_mobile_text,R.id.personal_address_address_text}){

			// Row views are recycled, so each branch sets the visibility of every button and label
			// it touches rather than relying on the previous state of the view.
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final OrderAddress item = (OrderAddress) getItem(position);
				
				TextView emailView = (TextView) view.findViewById(R.id.personal_address_pay_view);
				TextView emailText = (TextView) view.findViewById(R.id.personal_address_pay_text);
				TextView zipView = (TextView) view.findViewById(R.id.personal_address_recepit_view);
				TextView zipText = (TextView) view.findViewById(R.id.personal_address_recepit_text);
				CheckBox box = (CheckBox) view.findViewById(R.id.personal_address_left_easy_select);
				View fastView = view.findViewById(R.id.personal_address_easy_buy_fast_icon);
				TextView defaultEasyView = (TextView) view.findViewById(R.id.personal_address_left_easy);
				Button upEasy = (Button) view.findViewById(R.id.personal_address_up_easy);
				Button upDefaultEasy = (Button) view.findViewById(R.id.personal_address_up_default_easy);
				
				// A null payment type name marks a normal address, which shows email and zip and
				// offers conversion to an easy-buy address.
				if(item.getIdPaymentTypeName() == null){
					emailView.setText(mContext.getString(R.string.receiver_mail));
					zipView.setText(mContext.getString(R.string.you_bian));
					emailText.setText(item.getEmail());
					zipText.setText(item.getZip());
					upEasy.setVisibility(View.VISIBLE);
					defaultEasyView.setVisibility(View.GONE);
					fastView.setVisibility(View.GONE);
					upDefaultEasy.setVisibility(View.GONE);
					view.setBackgroundDrawable(normalAddressBg);
				}else{
					// The icon is loaded lazily on first use, and it is only reassigned when the
					// recycled view does not already hold that same drawable.
					if(easyAddressIcon == null){
						easyAddressIcon = mContext.getResources().getDrawable(R.drawable.personal_adress_create_easy_buy_icon);
					}
					if(!easyAddressIcon.equals(fastView.getBackground())){
						fastView.setBackgroundDrawable(easyAddressIcon);
					}
					view.setBackgroundDrawable(easyAddressBg);
					fastView.setVisibility(View.VISIBLE);
					upEasy.setVisibility(View.GONE);
					emailView.setText(mContext.getString(R.string.send_type2));
					zipView.setText(mContext.getString(R.string.receipt_type));
					emailText.setText(item.getIdPaymentTypeName());
					zipText.setText(item.getIdInvoiceTypeName());
					// An isDefault of 1 shows the default label; any other value shows the
					// set-as-default button.
					if(item.getIsDefault() == 1){
						defaultEasyView.setVisibility(View.VISIBLE);
						upDefaultEasy.setVisibility(View.GONE);
					}else{
						defaultEasyView.setVisibility(View.GONE);
						upDefaultEasy.setVisibility(View.VISIBLE);
					}
				}
				
				//需要改变状态的按钮
				if(isEditView){
					upDefaultEasy.setVisibility(View.GONE);
					upEasy.setVisibility(View.GONE);
					// Only non-default rows can be ticked; the default row's box is made INVISIBLE
					// rather than GONE, so the row keeps its layout.
					if(item.getIsDefault() == 0){
						box.setVisibility(View.VISIBLE);
						// The listener is set before setChecked on the box below, so the change
						// that setChecked fires is handled by this row's listener and updates this
						// row's item, not an item left over from a recycled view.
						box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if(isChecked){
									selectOrder.add(item);
									// Select-all is ticked when every row but one is selected,
									// which treats exactly one row as the default. Example: 4 easy
									// addresses, one of them default; ticking the third of the
									// others gives 3 == 4 - 1.
									if(selectOrder.size() == getCount()-1 
											&& selectOrder.size() > 0){
										allSelect.setChecked(true);
									}
								}else{
									if(selectOrder.contains(item)){
										selectOrder.remove(item);
									}
									allSelect.setChecked(false);
								}
							}
						});
						box.setChecked(selectOrder.contains(item));
					}else{
						box.setVisibility(View.INVISIBLE);
					}
					//如果没有可以删的地址，则屏蔽全部选中按钮和删除按钮
					if(easyBuyList.size() < 2){
						allSelect.setVisibility(View.GONE);
						allView.setVisibility(View.GONE);
						createButton.setVisibility(View.GONE);
					}else{
						allSelect.setVisibility(View.VISIBLE);
						allView.setVisibility(View.VISIBLE);
						createButton.setVisibility(View.VISIBLE);
					}
				}else{
					box.setVisibility(View.INVISIBLE);
					//当前条目是否是普通地址
					if(item.getIdPaymentTypeName() == null){
						upEasy.setVisibility(View.VISIBLE);
					}else{
						if(item.getIsDefault() == 1){
							defaultEasyView.setVisibility(View.VISIBLE);
							upDefaultEasy.setVisibility(View.GONE);
						}else{
							defaultEasyView.setVisibility(View.GONE);
							upDefaultEasy.setVisibility(View.VISIBLE);
						}
					}
				}
				
				//设置各按钮点击事件
				OnClickListener click = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// One listener serves both row buttons, so the view id chooses the action.
						switch (v.getId()) {
						//转为京东快递地址
						case R.id.personal_address_up_easy:
							// Operate type 1 is used on this conversion path, 0 when creating and
							// 2 when editing an existing easy-buy address.
							personalAddressCreate = new PersonalAddressCreate(mContext, mMyActivity);
							personalAddressCreate.setOrderAddress(item);
							personalAddressCreate.setOperateType(1);
							personalAddressCreate.initView();
							// The callback reloads the list and then unregisters itself, so a
							// dialog that is reused does not trigger the reload twice.
							personalAddressCreate.addCreateAddressListener(new CreateAddressListener() {
								
								@Override
								public void onFinish() {
									queryOrderAddress();
									personalAddressCreate.removeCreateAddressListener(this);
								}
							});
							personalAddressCreate.showDialog();
							break;
						//设为默认
						case R.id.personal_address_up_default_easy:
							setDefaultEasyBuy(item.getId());
							break;
						default:
							break;
						}
					}
				};
				upEasy.setOnClickListener(click);
				upDefaultEasy.setOnClickListener(click);
				
				return view;
			}
		};
		mListView.setAdapter(adapter);
	}
	
	private void setEvent(){
		//全选
		allSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(allSelect.isChecked()){
					selectOrder.clear();
					for (OrderAddress orderAddress : easyBuyList) {
						if(orderAddress.getIsDefault().intValue() == 0)
							selectOrder.add(orderAddress);
					}
				}else{
					selectOrder.clear();
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		//创建或删除
		createButton.setOnClickListener(new OnClickListener() {
			// Stays true while a create dialog is open, which stops a second one opening; it is
			// set from the return value of showDialog and reset on dismiss.
			private boolean isShow;
			
			@Override
			public void onClick(View v) {
				if(isEditView){
					//删除完成前禁用按钮
					createButton.setEnabled(false);
					deleteOrderAddress();
				}else{
					if(!isShow){
						isShow = showCreateView(new OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								isShow = false;
							}
						});
					}
				}
			}
		});
		
		//编辑
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showCommonView clears isEditView at once, so by the time the posted query result
				// runs, the adapter is switched back to the full addressList.
				if(isEditView){
					queryOrderAddress();
					showCommonView();
				}else{
					showEditView();
				}
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@SuppressWarnings("rawtypes")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//非编辑状态才能修改
				OrderAddress item = (OrderAddress) ((Adapter)parent.getAdapter()).getItem(position);
				// Only easy-buy entries (non-null invoice type) open the edit dialog, and only
				// outside edit mode.
				if(!isEditView && item.getIdInvoiceTypeName() != null){
					personalAddressCreate = new PersonalAddressCreate(mContext, mMyActivity);
					personalAddressCreate.setOrderAddress(item);
					personalAddressCreate.setOperateType(2);
					personalAddressCreate.initView();
					personalAddressCreate.addCreateAddressListener(new CreateAddressListener() {
						
						@Override
						public void onFinish() {
							queryOrderAddress();
							personalAddressCreate.removeCreateAddressListener(this);
						}
					});
					personalAddressCreate.showDialog();
				}
			}
		});
		
		//加载失败重新加载
		reLoadButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The query then shows the loading view until the request ends.
				reLoadLayout.setVisibility(View.GONE);
				queryOrderAddress();
			}
		});
	}

	//*****************************获取京东快递地址******************************* 
	/**
	 * 从服务器上获取京东快递地址列表
	 * */
	private void getEasyBuyAddress(){
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("");
		
	}
	
	//*****************************删除京东快递地址******************************** 
	private void deleteOrderAddress(){
		// Only selected entries with a non-empty payment type name, which are easy-buy addresses,
		// are passed to the controller.
		ArrayList<OrderAddress> delBackValue = new ArrayList<OrderAddress>();
		delBackValue.clear();
		if(selectOrder != null && selectOrder.size() > 0){
			//过滤快递地址
			for (OrderAddress orderAddress : selectOrder) {
				if(!TextUtils.isEmpty(orderAddress.getIdPaymentTypeName())){
					delBackValue.add(orderAddress);
				}
			}
			//删除地址
			personalController.deleteMultiAddress(delBackValue,new MultiDelListener() {
				
				@Override
				public void onFinish(final ArrayList<OrderAddress> delFail) {
					selectOrder.clear();
					final AlertDialog.Builder dialog = new AlertDialog.Builder(mMyActivity.getActivity());
					dialog.setTitle(mContext.getString(R.string.prompt));
					if(!delFail.isEmpty()){
						StringBuilder builder1 = new StringBuilder(mContext.getString(R.string.personal_address_delete_fail_list_start));
						for (int i = 0; i < delFail.size(); i++) {
							OrderAddress item = delFail.get(i);
							builder1.append(item.getLabel() + ",");
						}
						// Each label is followed by a comma, so this drops the trailing one; it is
						// safe because the list is non-empty. Example: labels A and B give start +
						// "A,B" + end.
						builder1.deleteCharAt(builder1.length() - 1);
						builder1.append(mContext.getString(R.string.personal_address_delete_fail_list_end));
						dialog.setMessage(builder1);
					}else{
						dialog.setMessage(mContext.getString(R.string.personal_address_delete_success));
					}
					dialog.setNeutralButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The list is reloaded only after the user confirms the result.
							queryOrderAddress();
							dialog.dismiss();
						}
					});
					
					// Re-enabling the button and showing the dialog are posted through the root
					// view so they run on the UI thread.
					orderAddressView.post(new Runnable() {
						
						@Override
						public void run() {
							createButton.setEnabled(true);
							AlertDialog create = dialog.create();
							create.setCanceledOnTouchOutside(false);
							create.show();
						}
					});
				}

				@Override
				public void onError() {

				}
			});
		}else{
			//未选择
			DialogController controller = new DialogController() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					createButton.setEnabled(true);
					dialog.dismiss();
				}
			};
			controller.setNeutralButton(mContext.getString(R.string.ok));
			controller.setTitle(mContext.getString(R.string.prompt));
			controller.setMessage(mContext.getString(R.string.no_select_hint));
			controller.init(mMyActivity.getActivity());
			controller.show();
		}
	}
	
	/**
	 * 设为默认
	 * */
	private void setDefaultEasyBuy(final String id){
		// Sends easyBuySetDefaultTemp with the user's pin and the address id. On success the
		// server's defaultTemplate text is shown as a toast and the list is reloaded; on error a
		// poor-network toast is shown.
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("easyBuySetDefaultTemp");
		OnCommonListener listener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
				httpSettingParams.putJsonParam("pin", LoginControl.getLoginUser().getPin());
				httpSettingParams.putJsonParam("Id", id);
			}
			
			@Override
			public void onError(HttpError error) {
				orderAddressView.post(new Runnable() {	
					@Override
					public void run() {
						JDToast.toast(mMyActivity.getActivity(), mContext.getString(R.string.alert_message_poor_network), Toast.LENGTH_SHORT);
					}
				});
			}
			
			@Override
			public void onEnd(HttpResponse response) {
				final String msg = response.getJSONObject().getStringOrNull("defaultTemplate");
				orderAddressView.post(new Runnable() {
					@Override
					public void run() {
						JDToast.toast(mMyActivity.getActivity(), msg, Toast.LENGTH_SHORT);
					}
				});
				// It is called straight from the callback, which works because queryOrderAddress
				// posts all of its own UI changes.
				queryOrderAddress();
			}
		};
		setting.setListener(listener);
		HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	//********************************UI相关**************************************** 
	private void showCommonView(){
		isEditView = false;
		allSelect.setVisibility(View.GONE);
		allView.setVisibility(View.GONE);
		createButton.setText(mContext.getString(R.string.pg_my_jd_create_address));
		editButton.setText(mContext.getString(R.string.pg_my_jd_edit_address));
	}
	
	/**
	 * Shows only easy-buy addresses. With fewer than two there is at most one entry, so select-all
	 * and delete are hidden. Example: a single default address leaves nothing to delete.
	 */
	private void showEditView(){
		isEditView = true;
		//京东快递地址小于两个时，屏蔽全选按钮和删除按钮
		if(easyBuyList.size() < 2){
			allSelect.setVisibility(View.GONE);
			allView.setVisibility(View.GONE);
			createButton.setVisibility(View.GONE);
		}else{
			allView.setVisibility(View.VISIBLE);
			allSelect.setVisibility(View.VISIBLE);
			allSelect.setChecked(false);
			createButton.setText(mContext.getString(R.string.delete));
			createButton.setVisibility(View.VISIBLE);
		}
		editButton.setText(mContext.getString(R.string.pg_my_jd_edit_address_complete));
		adapter.setData(easyBuyList);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shared by the create, convert and edit paths; each path replaces it with a new dialog before
	 * showing it.
	 */
	private PersonalAddressCreate personalAddressCreate;
	/**
	 * 显示创建京东快递界面
	 * @param listener 弹出框监听者
	 * @return 是否能够创建京东快递
	 * */
	private boolean showCreateView(OnDismissListener listener){
		// A null address with operate type 0 opens an empty form for a new easy-buy address.
		personalAddressCreate = new PersonalAddressCreate(mContext, mMyActivity);
		personalAddressCreate.setOrderAddress(null);
		personalAddressCreate.setOperateType(0);
		personalAddressCreate.initView();
		personalAddressCreate.addCreateAddressListener(new CreateAddressListener() {
			
			@Override
			public void onFinish() {
				queryOrderAddress();
				personalAddressCreate.removeCreateAddressListener(this);
			}
		});
		return personalAddressCreate.showDialog(listener);
	}
	
	private Drawable easyAddressBg;
	private Drawable normalAddressBg;
	private Drawable easyAddressIcon = null;
	/**
	 * Shows the loading view, then requests getUserAddresses. The response's addressList and
	 * easyaddressList arrays decide whether the list or the empty text is shown.
	 */
	private void queryOrderAddress(){
		orderAddressView.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				loadingView.setVisibility(View.VISIBLE);
			}
		});
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setFunctionId("getUserAddresses");
		OnCommonListener onCommonListener = new OnCommonListener() {
			
			@Override
			public void onReady(HttpSettingParams httpSettingParams) {
			}
			
			@Override
			public void onError(HttpError error) {
				orderAddressView.post(new Runnable() {
					@Override
					public void run() {
						mListView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						reLoadLayout.setVisibility(View.VISIBLE);
					}
				});
			}
			
			@Override
			public void onEnd(HttpResponse httpResponse) {
				final JSONArrayPoxy jsonNormal = httpResponse.getJSONObject().getJSONArrayOrNull("addressList");
				final JSONArrayPoxy jsonEasy = httpResponse.getJSONObject().getJSONArrayOrNull("easyaddressList");
				
				if((jsonNormal != null && jsonNormal.length() > 0) ||
						(jsonEasy != null && jsonEasy.length() > 0)){

					// Both lists are cleared and refilled on the UI thread, so the adapter never
					// sees them half-built. Easy-buy entries are appended after the normal ones in
					// addressList, and toList is called separately for each list.
					orderAddressView.post(new Runnable() {
						@Override
						public void run() {
							if(addressList != null){
								addressList.clear();
							}
							if(easyBuyList != null){
								easyBuyList.clear();
							}
							if(jsonNormal != null && jsonNormal.length() > 0){
								addressList.addAll(OrderAddress.toList(jsonNormal,0));
							}
							if(jsonEasy != null && jsonEasy.length() > 0){
								addressList.addAll(OrderAddress.toList(jsonEasy, 1));
								easyBuyList.addAll(OrderAddress.toList(jsonEasy,1));
							}
							// In edit mode the adapter stays on easyBuyList, so a reload after a
							// delete keeps showing only deletable candidates.
							if(isEditView){
								adapter.setData(easyBuyList);
								editButton.setVisibility(View.VISIBLE);
								createButton.setVisibility(View.VISIBLE);
							}else{
								// With fewer than two easy-buy addresses there is no edit mode, so
								// the edit button is hidden and the create button moves to the
								// right edge. Otherwise addRule with 0 removes that alignment
								// again.
								if(easyBuyList.size() < 2){
									editButton.setVisibility(View.GONE);
									RelativeLayout.LayoutParams params = (LayoutParams) createButton.getLayoutParams();
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									createButton.setVisibility(View.VISIBLE);
								}else{
									RelativeLayout.LayoutParams params = (LayoutParams) createButton.getLayoutParams();
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
									editButton.setVisibility(View.VISIBLE);
									createButton.setVisibility(View.VISIBLE);
								}
								
								adapter.setData(addressList);
							}
							adapter.notifyDataSetChanged();
							loadingView.setVisibility(View.GONE);
							emptyView.setVisibility(View.GONE);
							reLoadLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
						}
					});
				}else{
					// Neither array has entries, so only the create button and the no-data text
					// remain visible.
					orderAddressView.post(new Runnable() {
						@Override
						public void run() {
							editButton.setVisibility(View.GONE);
							RelativeLayout.LayoutParams layoutParams = (LayoutParams) createButton.getLayoutParams();
							layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							if(easyBuyList.size() < 2){
								allSelect.setVisibility(View.GONE);
							}
							createButton.setVisibility(View.VISIBLE);
							loadingView.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							reLoadLayout.setVisibility(View.GONE);
							emptyView.setText(mContext.getString(R.string.no_data));
							emptyView.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		};
		httpSetting.setListener(onCommonListener);
		httpSetting.setEffect(0);
		httpSetting.setNotifyUser(true);
		HttpGroupUtils.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	private static final String TAG = "MyOrderAddress";
	
	/**
	 * Returns null until initView has run.
	 */
	public View getView(){
		return orderAddressView;
	}
}
