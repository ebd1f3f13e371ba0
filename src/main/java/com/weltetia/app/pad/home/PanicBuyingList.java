/*
 * Downloads the flash-sale product list through the base class and shows it as countdown rows in
 * an AdapterView. One shared instance is bound to a screen through setView and the base class
 * setters. When data arrives, onData posts work to the activity, and that work builds the adapter.
 * Each row works out from the product's start and end times whether the sale is upcoming, running
 * or ended. It then sets up a CustomDigitalClock countdown and a button, and both the button and
 * the row open the product detail screen.
 */
package com.weltetia.app.pad.home;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.utils.ui.CustomDigitalClock;

import java.util.ArrayList;
import java.util.List;

public class PanicBuyingList extends PanicBuyingBase {

	private static final long serialVersionUID = 1L;
	/**
	 * Single shared instance: getInstance creates it on the first call and returns the same object
	 * after that, so gridView and products carry over from one screen that uses it to the next.
	 */
	private static PanicBuyingList buyingList = null;
	private final String TAG = "PanicBuyingList";
	private List<Product> products;
	/**
	 * Set only by setView, and the runnable posted by onData installs the adapter on it, so
	 * setView must run before any data arrives.
	 */
	private AdapterView gridView;
	private PanicBuyingList() {
	}
	
	public static PanicBuyingList getInstance() {
		if(buyingList == null) {
			buyingList = new PanicBuyingList();
		}
		return buyingList;
	}

	@Override
	public void createComponent() {
		getPanicBuyingList();
	}
	
	/**
	 * Only the suffix is struck through: with prefix "" and suffix "￥99" the whole text is struck.
	 * SPAN_EXCLUSIVE_INCLUSIVE extends the strike to text inserted directly after the suffix.
	 */
	public SpannableStringBuilder strikethroughToString(String prefixStr, String suffixStr) {
		SpannableStringBuilder ss = new SpannableStringBuilder(prefixStr + suffixStr);
		ss.setSpan(new StrikethroughSpan(), prefixStr.length(),
				prefixStr.length() + suffixStr.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return ss;
	}
	
	@Override
	public void onData(final List<Product> list, boolean isBackground) {
		// Each call replaces the list that later adapters and the detail-screen click handler
		// read.
		products = list;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Common reference point for every row: each row subtracts the milliseconds
				// elapsed since this moment from its product times, so rows bound later still
				// count down from the same origin.
				final long start = System.currentTimeMillis();
				MySimpleAdapter adapter = new MySimpleAdapter(mActivity, products,
						R.layout.panicbuying_list_product_item, new String[]{"name", "MiaoShaPrice", "Rate", "ImageUrl"},
						new int[]{R.id.panicbuying_product_item_name, R.id.panicbuying_product_item_panicbuyingPrice, R.id.panicbuying_product_item_discount, R.id.panicbuying_product_item_image}){
					private int count;
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						// count grows on consecutive calls for position 0 and resets on any other
						// position. From the second consecutive position-0 call onward, a recycled
						// view is returned as is, without rebinding.
						if(position==0) {
							count++;
						} else {
							count=0;
						}
						if(count>1 && convertView!=null){
							return convertView;
						}
						View v =  super.getView(position, convertView, parent);
						try{
							final Product product = (Product)getItem(position);
							final Button button = (Button) v.findViewById(R.id.panicbuying_product_item_button);
							TextView price_jd = (TextView) v.findViewById(R.id.panicbuying_product_item_jdPrice);
							button.setVisibility(View.VISIBLE);
							// An empty prefix makes the whole price text struck through.
							price_jd.setText(strikethroughToString("", "￥" + product.getJdPrice()));
							final LinearLayout countDown = (LinearLayout) v
									.findViewById(R.id.panicbuying_product_item_countdown);
							final CustomDigitalClock dc = new CustomDigitalClock(PanicBuyingList.this.mActivity.getActivity());
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							dc.setLayoutParams(params);
							dc.setScaleTextSize(true);
							// Example: with start 5000 and end 65000, a row bound 2000 ms after
							// start gets startTime 3000, which gives type 1 and a 3000 countdown.
							// Bound at 10000 ms it gets startTime -5000 and endTime 55000, which
							// gives type 2.
							long current = System.currentTimeMillis()-start;
							long startTime = product.getStartTime()-(current);
							long endTime = product.getEndTime()-(current);
							long time = 0;
							// 1: not started yet, 2: running, 3: ended
							int type = 0;
							if(startTime>0){
								time = startTime;
								type = 1;
							} else if(endTime>0&&startTime<=0){
								time = endTime;
								type = 2;
							} else if(endTime<=0&&startTime<=0){
								type = 3;
							}
							switch (type) {
							case 1:
								dc.setSuffixText("秒后开始");
								button.setText(R.string.limit_buy_time_start);
								button.setBackgroundResource(R.drawable.android_panicbuying_product_item_defalut_button_seletor);
								break;
							case 2:
								dc.setSuffixText("秒后结束");
								button.setText("立即秒杀");
								button.setBackgroundResource(R.drawable.android_panicbuying_product_item_button_selector);
								break;
							// Type 3 leaves time at 0, so no end time is set below and the clock
							// only shows the ended text with its ticker stopped.
							case 3:
								dc.setText("该商品秒杀已结束");
								dc.setTickerStopped(true);
								button.setBackgroundResource(R.drawable.android_panicbuying_product_item_defalut_button_seletor);
								button.setText("查看商品");
								break;
							default:
								break;
							}
							// Only types 1 and 2 reach here with a positive time, and each passes
							// its type on so the listener knows which countdown finished.
							if(time>0){
								dc.setPrefixText("秒杀将于");
								dc.setEndTime(time,type);
							}
							// When the start countdown (type 1) finishes, the row switches to
							// running, counting the time from the start to the end. Types 2 and 3 show
							// the ended state and return true. Any other type returns false.
							CustomDigitalClock.CountDownListener listener = new CustomDigitalClock.CountDownListener() {
								
								@Override
								public boolean finish(CustomDigitalClock digitalClock, int type) {
									switch (type) {
									case 1:
										try {
											long time = 0;
											if(product!=null){
												time = product.getEndTime() - product.getStartTime();
											}
											digitalClock.setEndTime(time,2);
											button.setText("立即秒杀");
											button.setBackgroundResource(R.drawable.android_panicbuying_product_item_button_selector);
											digitalClock.setSuffixText("秒后结束");
										} catch(Exception e){}
										break;
									case 2:
									case 3:
										try {
											digitalClock.setText("该商品秒杀已结束");
											button.setBackgroundResource(R.drawable.android_panicbuying_product_item_defalut_button_seletor);
											button.setText("查看商品");
											return true;
										} catch(Exception e) {}
										break;
									default:
										break;
									}
									return false;
								}

								@Override
								public void changed(CustomDigitalClock digitalClock, long first, long[] time,
										SpannableStringBuilder strTiem, int type) {
								}
							};
							dc.setCountDownListener(listener);
							View.OnClickListener onClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The detail screen gets the product id, a list holding the
									// current products and the source tag. Both the button and the
									// whole row use this one handler.
									ArrayList lists = new ArrayList();
									lists.add(products);
									ProductDetailFragment.ProductDetailFragmentTM productDetailFragmentTM=new ProductDetailFragment.ProductDetailFragmentTM();
									Bundle bundle=new Bundle();
									bundle.putLong("id", product.getId());
									bundle.putParcelableArrayList("productList",(ArrayList<? extends Parcelable>) lists);
									bundle.putSerializable("source", new SourceEntity("indexMiaoShaArea"));
									productDetailFragmentTM.setBundle(bundle);
									ApplicationManager.go(productDetailFragmentTM);
								}
							};
							button.setOnClickListener(onClickListener);
							v.setOnClickListener(onClickListener);
							// Clears the clock left from an earlier binding of a recycled row, so
							// the row holds only the new clock.
							countDown.removeAllViews();
							countDown.addView(dc);
						}catch (Exception e){
							e.printStackTrace();
						}
						return v;
					}
				};
				gridView.setAdapter(adapter);
			}
		};
		// Adapter creation and setAdapter run inside the posted runnable, not on the thread that
		// delivered the data.
		this.mActivity.post(runnable);
	}

	@Override
	public void onResume() {
		// Each resume fetches the list again through createComponent.
		createComponent();
	}

	public void onStop() {
		
	}

	@Override
	public void setView(View view) {
		// Rejects null with NullPointerException and any view that is not an AdapterView with
		// ClassCastException.
		if(view == null) {
			throw new NullPointerException("PanicBuyingList");
		}
		if(!(view instanceof AdapterView)) {
			throw new ClassCastException("PanicBuyingList");
		}
		gridView = (AdapterView) view;
	}
}
