/*
 * Shows one or two flash-sale products in a view group, each with a countdown drawable, plus an
 * entrance button that opens the full list. createComponent marks data as loaded and starts a
 * request from the base class, whose listener calls onData. onData posts a UI pass that builds or
 * refreshes product views through showProduct and setCountdown. Countdowns are measured from
 * timeMillis, the moment that pass ran. When a sale ends, or three minutes after data arrives,
 * isLoadedData is cleared and isRemove is set, so the next onResume reloads and the next onData
 * clears the old views first.
 */
package com.weltetia.app.pad.home;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.drawable.CountdownDrawable;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.ImageUntils;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.ui.CustomDigitalClock;

import java.util.List;

/**
 * 秒杀
 */
public class PanicBuying extends PanicBuyingBase {
	private static final String TAG = "PanicBuying";
	private static final long serialVersionUID = 1L;
	/**
	 * Built in onData from the response's message and url, and handed to the list screen when the
	 * entrance button is clicked.
	 */
	private Bundle bundle;
	/**
	 * When true, the next onData pass removes all child views before adding products. A finished
	 * countdown or the three-minute timer sets it, and the removal clears it.
	 */
	private boolean isRemove;
	/**
	 * Wall-clock time at which the last onData UI pass ran; setCountdown subtracts it from now to
	 * get the time elapsed since the offsets were received.
	 */
	private long timeMillis;
	/** 是否请求列表 */
	private boolean isLoadList = true;
	/**
	 * 屏幕大小决定秒杀数量
	 */
	private boolean isSmallScreen;
    @Override
    public void setView(View view) 
    {
        // Rejects null or non-ViewGroup views with exceptions carrying TAG, so this method only
        // ever assigns a ViewGroup.
        if (view == null) 
        {
            throw new NullPointerException(TAG);
        }
        if (!(view instanceof ViewGroup)) 
        {
            throw new ClassCastException(TAG);
        }
        this.viewGroup = (ViewGroup) view;
    }
    
    @Override
    public void createComponent() 
	{
		// Set before the request so that onResume does not start a second one while this one is in
		// flight; the listeners reset it to false on error.
		isLoadedData = true;
		if(isLoadList)
		{
			getPanicBuyingList();
		}
		else
		{
			getPanicBuying();
		}
	}
    
    public PanicBuying() 
	{
		// Small screens show one product in onData, others up to two.
		isSmallScreen = !DPIUtil.isBigScreen();
	}
    
    private void showProduct( final Product product, final int index ) 
   	{
	   	if(product!=null)
		{
	   		// A product already on screen is found by its "miaoSha"+id tag and only its countdown
	   		// is restarted, so a refresh does not add a duplicate.
	   		View oldView = viewGroup.findViewWithTag("miaoSha"+product.getId());
			if(oldView!=null)
			{
				setCountdown((CustomDigitalClock) oldView.findViewById(R.id.panicbuying_countdown), product.getStartTime(), product.getEndTime(), product.getId().toString());
			}
			else 
			{
				View item = getProductView(product);
				if(item!=null)
				{
					item.setTag("miaoSha"+product.getId());
					CustomDigitalClock countdown = ((CustomDigitalClock) item.findViewById(R.id.panicbuying_countdown));
					setCountdown(countdown, product.getStartTime(), product.getEndTime(), product.getId().toString());
			    	// Caps the group at two product views. Once the entrance button is present, a
			    	// new product is not added unless isRemove cleared the group first.
			    	if( (viewGroup.getChildCount()<2) ) 
			    	{
			    		viewGroup.addView(item);
			    	}
				}
			}
		}
   	}
    
    private final View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			PanicBuyingListFragment.PanicBuyingListTM panicBuyingListTM = new PanicBuyingListFragment.PanicBuyingListTM();
			panicBuyingListTM.setBundle(bundle);
			ApplicationManager.go(panicBuyingListTM);
		}
	};
    
    private void setCountdown(final CustomDigitalClock countdown, final long start, final long end, String key)
    {
    	// Skipped when the host activity is gone, since the drawable needs it as a context.
    	if(mActivity!=null&&mActivity.getActivity()!=null)
		{
    		if(countdown==null)
    			return;
    		final CountdownDrawable countdownDrawable = new CountdownDrawable(mActivity.getActivity());
        	countdown.setBackgroundDrawable(countdownDrawable);
        	//加上请求的时间
        	long t = System.currentTimeMillis()-timeMillis;
			long startRemainTime = start-t;
			long endRemainTime = end-t;
			long countdownTime = 0;
			int what = 0;
			// what selects the phase: 1 counts down to the start, 2 counts down to the end, and 3
			// means the sale is over, with a zero countdown. Example: start 60000, end 3660000 and
			// t 10000 give startRemainTime 50000, so phase 1 with 50000 ms.
			if(startRemainTime>0)
			{
				countdownTime = startRemainTime;
				what = 1;
			}
			else if(endRemainTime>0&&startRemainTime<=0)
			{
				countdownTime = endRemainTime;
				what = 2;
			}
			else if(endRemainTime<=0&&startRemainTime<=0)
			{
				countdownTime = 0;
				what = 3;
			}
			// Placeholder text is drawn transparent; the digits the user sees are painted by
			// countdownDrawable.
			countdown.setText("还剩0000时00分00秒");
			countdown.setTextColor(Color.TRANSPARENT);
        	countdown.setNoneText(true); 
        	countdown.setEndTime(countdownTime, what);
        	countdown.setCountDownListener(new CustomDigitalClock.CountDownListener() 
        	{
				@Override
				public boolean finish(final CustomDigitalClock digitalClock, final int what)
				{
					boolean flag = false;
					try
					{
						// Zeroes the drawable's digits first, so the display reads all zeros when
						// a phase ends.
						countdownDrawable.setHour(digitalClock.format(0));
						countdownDrawable.setMinute(digitalClock.format(0));
						countdownDrawable.setSecond(digitalClock.format(0));
						countdownDrawable.invalidateSelf();
						switch(what)
						{
						// Start reached: counts the sale length end - start in phase 2. With the
						// example above that is 3600000 ms, one hour.
						case 1:
							digitalClock.setEndTime(end - start, 2);
							break;
						case 2:
						// Sale over: marks the data stale and requests removal, then onResume
						// reloads via createComponent. Only this case returns true.
						case 3:
							isLoadedData = false;
							isRemove = true;
							onResume();
							flag = true;
							break;
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					return flag;
				}

				@Override
				public void changed(final CustomDigitalClock digitalClock, final long millisUntilFinished, final long[] hms, final SpannableStringBuilder hmsToString, final int what) 
				{
					// hms holds hours, minutes and seconds in that order; the clock formats each
					// one for the drawable.
					countdownDrawable.setHour(digitalClock.format(hms[0]));
					countdownDrawable.setMinute(digitalClock.format(hms[1]));
					countdownDrawable.setSecond(digitalClock.format(hms[2]));
					countdownDrawable.invalidateSelf();
				}
			});
		}
    } 
    
    /**
     * Inflates an item and fills in the image, the name, the struck-through regular price and the
     * coloured flash price. It also wires a click that opens product detail with the product id
     * and source "indexMiaoShaArea". Any exception yields null, which showProduct skips.
     */
    private View getProductView(final Product product) {
		View item = null;
		try 
		{
			item = InflateUtil.inflate(R.layout.panicbuying_product_item, null);
			if (item == null) 
			{
				throw new NullPointerException("R.layout.panicbuying_product_item inflate View NullPointException");
			}
			
			ImageView icon = (ImageView) item.findViewById(R.id.product_item_image);
			TextView name = (TextView) item.findViewById(R.id.product_item_name);
			TextView martPrice = (TextView) item.findViewById(R.id.product_item_martPrice);
			TextView panicbuyingPrice = (TextView) item.findViewById(R.id.product_item_panicbuyingPrice);
			
			ImageUntils.setDrawable(mActivity, icon, product.getImageUrl());
			 
			 
			name.setText(product.getName());
			martPrice.setText(strikethroughToString("京东价：￥",product.getJdPrice()));
			panicbuyingPrice.setText(characterStyleToString("秒杀价：￥", mActivity.getResources().getColor(R.color.panicbuying_text), product.getMiaoShaPrice(), Color.RED));
			
			
			item.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					ProductDetailFragment.ProductDetailFragmentTM productDetailFragmentTM = new ProductDetailFragment.ProductDetailFragmentTM();
					Bundle bundle = new Bundle();
    				bundle.putLong("id", product.getId());
    				bundle.putSerializable("source", new SourceEntity("indexMiaoShaArea"));
    				productDetailFragmentTM.setBundle(bundle);
    				ApplicationManager.go(productDetailFragmentTM);
				}
			});
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			item = null;
		}
		return item;
	}
	
	/**
	 * Strikes through only the content part. With a five-character tag and content "99.00" the
	 * span covers 5 to 10. content must be non-null, since its length is read.
	 */
	public SpannableStringBuilder strikethroughToString(String tag, String content)
	{
		SpannableStringBuilder ssb=new SpannableStringBuilder(tag + content);
		ssb.setSpan(new StrikethroughSpan(),tag.length(), tag.length()+content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
	}
	
	/**
	 * Colours the tag with color and the content with content_color, as two spans meeting at
	 * tag.length().
	 */
	public SpannableStringBuilder characterStyleToString(String tag,int color, String content, int content_color)
	{
		SpannableStringBuilder ssb;
		ssb = new SpannableStringBuilder(tag + content);
		CharacterStyle span_tag = new ForegroundColorSpan(color);
		CharacterStyle span_content = new ForegroundColorSpan(content_color);
		ssb.setSpan(span_tag, 0, tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(span_content, tag.length(), tag.length()+content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
	}

	public void onStop() {
		
	}

	@Override
	public void onResume() {
		// Reloads only when data is marked stale: by a listener error, a finished countdown or the
		// three-minute timer.
		if(!isLoadedData)
		{
			createComponent();
		}
	}

	@Override
	public void onData(final List<Product> data, final boolean isList) 
	{
		// Null or empty data leaves the view unchanged.
		if(data!=null&&data.size()>0)
		{
			bundle = new Bundle();
			bundle.putString("message", message);
			bundle.putString("helpUrl", url);
			mActivity.post(new Runnable() {
				
				@Override
				public void run() 
				{
					// Resets the countdown reference before showProduct, so setCountdown measures
					// from this pass.
					timeMillis = System.currentTimeMillis();
		        	if(isRemove)
		        	{
		        		viewGroup.removeAllViews();
						isRemove = false;
		        	}
		        	if(isSmallScreen)
		        	{
		        		Product product = data.get(0);
		        		showProduct(product, 0);
		        	}
		        	else
		        	{
		        		for (int i = 0; i < data.size()&&i<2; i++) 
						{
							Product product = data.get(i);
							showProduct(product, i);
						}
		        	}
		        	
		        	// The entrance button is replaced on each pass so that it stays last, after
		        	// the product views.
		        	View oldBottomView = viewGroup.findViewWithTag("miaoShaEntrance");
		        	if(oldBottomView!=null)
		        	{
		        		viewGroup.removeView(oldBottomView);
		        	}
		        	View bottomView = InflateUtil.inflate(R.layout.panicbuying_go, null);
		        	bottomView.setTag("miaoShaEntrance");
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mActivity.getResources().getDimensionPixelSize(R.dimen.panicbuying_go_button_width), mActivity.getResources().getDimensionPixelSize(R.dimen.panicbuying_go_button_height));
					lp.setMargins(DPIUtil.dip2px(18), DPIUtil.dip2px(5), DPIUtil.dip2px(18), DPIUtil.dip2px(5));
					lp.gravity = Gravity.CENTER_HORIZONTAL;
					bottomView.setLayoutParams(lp);
					bottomView.setOnClickListener(onClickListener);
					viewGroup.addView(bottomView);
				}
			});
			// After 180000 ms (three minutes) the data is marked stale, so the next onResume
			// requests it again and clears the old views.
			mActivity.post(new Runnable() {
				
				@Override
				public void run() 
				{
					isLoadedData = false;
		        	isRemove = true;
				}
			}, 180000);
		}
	}
}
