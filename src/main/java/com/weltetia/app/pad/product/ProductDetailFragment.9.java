package com.weltetia.app.pad.product;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.shopping.HandlerRecycleBitmapDrawable;
import com.weltetia.app.pad.shopping.ShoppingController;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.Image;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SkuColor;
import com.weltetia.common.entity.SkuSize;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.entity.show.ProductShow;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.cache.GlobalImageCache;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Product detail screen: builds the colour and size option rows, the deferred UI updates
 * for delivery, promotion and stock, the product image pager with lazy image loading,
 * and wires the add-to-cart buttons.
 */
public class ProductDetailFragment extends MyActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,CursorInterface, View.OnTouchListener {

	private SourceEntity mSource;
	private Product product;
	private long id;
	private Resources resources;
	private MyActivity myActivityContext;
	private int oldPosition;
	private JSONObject params;
	private int colorTag;
	private int sizeTag;
	private boolean cleanSizeColorTag;
	private Button product_add_to_cart_button; // 加入购物车按钮
	private Button product_easy_button; // 快速下单按钮
	private Button driftAddcart;

	ViewPager productImageVpager;

	private TextView product_stock_result; // 商品的库存
	private TextView product_detail_name; // 商品名称
	private TextView product_detail_comment_count; // 商品评价数量
	private TextView product_detail_adword; // 促销语
	private TextView product_jd_price_value; // 京东价
	private TextView product_market_price_value; // 市场价
	private TextView product_promotion_view; // 促销显示部分
	private TextView product_deliver_tips; // 发货时间提示
	private TextView hangTv;
	private ImageView product_share_button; // 分享按钮
	private LinearLayout product_options_color; // 颜色部分的布局
	private LinearLayout product_options_color_and_size; // 颜色和尺寸的总布局
	private LinearLayout color_content_layout; // 颜色内容的布局
	
	/**
	 * Lays out the colour chips and then the size chips in rows no wider than color_max_width. A
	 * single row of sizes may be appended to the last colour row, in which case the method returns
	 * early.
	 */
	private void showOptionsRunnable(){
		ArrayList<SkuColor> colorList = product.getSkuColorList();
		LinearLayout lastLayout = null;
		int lastLayoutWidthCount = 0;
		float commonWidth = (float)getResources().getDimension(R.dimen.color_item_minWidth);
		float moreWordSize = (float)getResources().getDimension(R.dimen.color_size_text_size);
		float marginLeft = getResources().getDimension(R.dimen.color_item_marginLeft);
		float parentMaxWidth = getResources().getDimension(R.dimen.color_max_width);
		float linesMargin = getResources().getDimension(R.dimen.color_size_lines_margin);
		Paint textPaint = new Paint();
		textPaint.setTextSize(moreWordSize);
		float commontSizeWidth = textPaint.measureText("颜色");
		// If no colour's ware id equals the product id, colorTag keeps its earlier value. That
		// value may be stale or past the end, so no chip is highlighted.
		if(colorList != null && colorList.size() >= 1){
			for(int i = 0;i < colorList.size();i++){
				Long id = colorList.get(i).getWareId();
				if(id.equals(product.getId())){
					colorTag = i;
					break;
				}
			}
			product_options_color.setVisibility(View.VISIBLE);
			TextView color_desc = (TextView) product_options_color.findViewById(R.id.color_desc);
			// Recolours the character at index 1 of the label, as it is in the size label.
			color_desc.setText(getFormatString(getResources().getString(R.string.product_color),1,2, 0));
			color_content_layout.removeAllViews();
			LinearLayout raw = new LinearLayout(myActivityContext.getThisActivity());
			raw.setOrientation(LinearLayout.HORIZONTAL);
			raw.setGravity(Gravity.TOP|Gravity.LEFT);
			LayoutParams rawParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			raw.setLayoutParams(rawParams);
			int countWidth = 0;
			for(int i = 0;i < colorList.size();i++){
				TextView colorTv = (TextView) InflateUtil.inflate(R.layout.product_detail_color_item,null);
				if(i == colorTag){
					colorTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_selected));
					colorTv.setTextColor(getResources().getColor(R.color.black));
				}else{
					colorTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_unselected));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.leftMargin = (int)marginLeft;
				colorTv.setLayoutParams(params);
				final SkuColor color = colorList.get(i);
				String name = color.getColorName();
				colorTv.setText(name);
				int thisWidth = 0;
				// thisWidth is an int, so += truncates the float. Chips are estimated as the
				// minimum width plus any text width beyond the two-character reference "颜色".
				// Example: minWidth 60, name 40, reference 28 gives 60 + 12 = 72.
				thisWidth += commonWidth;
				float measureWidth = textPaint.measureText(name );
				if(measureWidth > commontSizeWidth){
					float tempWidth = measureWidth - commontSizeWidth;
					thisWidth += (int)(tempWidth);
				}
				final int tag = i;
				colorTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Long tempId = color.getWareId();
						// This compares against the field id, not the loop local. Clicking the
						// chip of the current ware does nothing.
						if(tempId.longValue() != id){
							cleanSizeColorTag = false;
							colorTag = tag;
							showProduct(tempId);
						}
					}
				});
				// 超出最大宽度时换行
				if(countWidth + thisWidth +marginLeft > parentMaxWidth){
					// This closes the full row before starting a new one. Only rows after the
					// first get a top margin.
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					if(color_content_layout.getChildCount() > 0)
						params2.topMargin = (int)linesMargin;
					raw.setLayoutParams(params2);
					color_content_layout.addView(raw);
					raw = new LinearLayout(myActivityContext.getThisActivity());
					raw.setOrientation(LinearLayout.HORIZONTAL);
					raw.setGravity(Gravity.LEFT);
					LayoutParams rawParams2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					raw.setLayoutParams(rawParams2);
					countWidth = 0;
				}
				// The margin is counted for every chip, including the first in a row, to match
				// leftMargin on each chip.
				countWidth += thisWidth+marginLeft;
				raw.addView(colorTv);
			}
			// The last row gets a top margin only when earlier rows were already added.
			if(color_content_layout.getChildCount() > 0){
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.topMargin = (int)linesMargin;
				raw.setLayoutParams(params2);
			}
			color_content_layout.addView(raw);
			// The last colour row and its used width are kept so a one-line size block can be
			// placed after it. Both stay null and 0 when there are no colours.
			lastLayout = raw;
			lastLayoutWidthCount = countWidth; 
		}else{
			product_options_color.setVisibility(View.GONE);
		}
		ArrayList<SkuSize> sizeList = product.getSkuSizeList();
		if(sizeList != null && sizeList.size() >= 1){
			for(int i = 0;i < sizeList.size();i++){
				Long id = sizeList.get(i).getWareId();
				if(id.equals(product.getId())){
					sizeTag = i;
					break;
				}
			}
			// Colours may be absent, so the outer block is shown again whenever sizes exist.
			if(product_options_color_and_size.getVisibility() == View.GONE){
				product_options_color_and_size.setVisibility(View.VISIBLE);
			}
			boolean oneLine = true;
			LinearLayout product_options_size = new LinearLayout(myActivityContext.getThisActivity());
			product_options_size.setOrientation(LinearLayout.HORIZONTAL);
			product_options_size.setGravity(Gravity.LEFT);
			LayoutParams optionsSizeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			product_options_size.setLayoutParams(optionsSizeParams);
			// 尺寸标签
			TextView size_desc = new TextView(myActivityContext.getThisActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.topMargin = (int)getResources().getDimension(R.dimen.color_size_desc_marginTop);
			size_desc.setLayoutParams(params);
			size_desc.setText( getFormatString(getResources().getString(R.string.product_size),1,2, 0));
			getResources().getDimension(R.dimen.product_detail_common_textsize);
			// The colour label is set again so its text size can be read. The size label then
			// matches it in pixels.
			TextView color_desc = (TextView) product_options_color.findViewById(R.id.color_desc);
			color_desc.setText(getFormatString(getResources().getString(R.string.product_color),1,2, 0));
			float colorSize = color_desc.getTextSize();
			size_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, colorSize);
			size_desc.setTextColor(getResources().getColor(R.color.black));
			product_options_size.addView(size_desc);
			// 尺寸内容
			LinearLayout size_content_layout = new LinearLayout(myActivityContext.getThisActivity());
			size_content_layout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams sizeContentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			size_content_layout.setLayoutParams(sizeContentParams);
			product_options_size.addView(size_content_layout);
			
			// 尺寸内容
			LinearLayout raw2 = new LinearLayout(myActivityContext.getThisActivity());
			raw2.setOrientation(LinearLayout.HORIZONTAL);
			raw2.setGravity(Gravity.TOP|Gravity.LEFT);
			LayoutParams rawParams2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			raw2.setLayoutParams(rawParams2);
			int countWidth = 0;
			for(int i = 0;i < sizeList.size();i++){
				TextView sizeTv = (TextView) InflateUtil.inflate(R.layout.product_detail_color_item,null);
				if(i == sizeTag){
					sizeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_selected));
					sizeTv.setTextColor(getResources().getColor(R.color.black));
				}else{
					sizeTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_size_bg_unselected));
				}
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params2.leftMargin = (int)marginLeft;
				sizeTv.setLayoutParams(params2);
				final SkuSize size = sizeList.get(i);
				String name = size.getSizeName();
				sizeTv.setText(name);
				int thisWidth = 0;
				thisWidth += commonWidth;
				float measureWidth = textPaint.measureText(name);
				if(measureWidth > commontSizeWidth){
					float tempWidth = measureWidth - commontSizeWidth;
					thisWidth += (int)(tempWidth);
				}
				final int tag = i;
				sizeTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Long tempId = size.getWareId();
						// Same rule as for colours: only a different ware triggers a reload.
						if(tempId.longValue() != id){
							cleanSizeColorTag = false;
							sizeTag = tag;
							showProduct(tempId);
						}
					}
				});
				// 超出最大宽度时换行
				if(countWidth + thisWidth + marginLeft > parentMaxWidth){
					// Any wrap means the size block needs its own line under the colours.
					oneLine = false;
					LinearLayout.LayoutParams paramsOneRaw = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					if(size_content_layout.getChildCount() > 0)
						paramsOneRaw.topMargin = (int)linesMargin;
					raw2.setLayoutParams(paramsOneRaw);
					size_content_layout.addView(raw2);
					raw2 = new LinearLayout(myActivityContext.getThisActivity());
					raw2.setOrientation(LinearLayout.HORIZONTAL);
					raw2.setGravity(Gravity.LEFT);
					LayoutParams rawParams3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					raw2.setLayoutParams(rawParams3);
					countWidth = 0;
				}
				countWidth += thisWidth + marginLeft;
				raw2.addView(sizeTv);
			}
			if(size_content_layout.getChildCount() > 0){
				LinearLayout.LayoutParams myParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				myParams.topMargin = (int)linesMargin;
				raw2.setLayoutParams(myParams);
			}
			size_content_layout.addView(raw2);
			LinearLayout.LayoutParams sizeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if(oneLine){
				// 尺寸只有一行且放得下时，接在最后一行颜色之后
				float sizeTvWidth = size_desc.getLayoutParams().width;
				float sizeDescMarginLeft = getResources().getDimension(R.dimen.product_size_layout_marginLeft_oneline);
				float allWidth = countWidth + sizeTvWidth + marginLeft + sizeDescMarginLeft;
				// The size block is placed inside the last colour row only if colour rows exist
				// and it fits in that row's leftover width. The return skips adding it to the
				// outer layout.
				if(allWidth < (parentMaxWidth - lastLayoutWidthCount) && lastLayout != null){
					sizeParams.leftMargin = (int)marginLeft;
					product_options_size.setLayoutParams(sizeParams);
					lastLayout.addView(product_options_size);
					return;
				}
				sizeParams.topMargin =  (int)linesMargin;
				product_options_size.setLayoutParams(sizeParams);
				product_options_color_and_size.addView(product_options_size);
			}else{
				sizeParams.topMargin =  (int)linesMargin;
				product_options_size.setLayoutParams(sizeParams);
				product_options_color_and_size.addView(product_options_size);
			}
		}else{
			// The outer block is hidden only when there are neither colours nor sizes.
			if(product_options_color.getVisibility() == View.GONE){
				product_options_color_and_size.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Colours the characters in [start, end) with the given ARGB colour. A colour of 0 is fully
	 * transparent. Out-of-range indices throw, which is swallowed, and the text is returned
	 * unstyled.
	 */
	private SpannableStringBuilder getFormatString(String text,int start,int end,int color){
    	SpannableStringBuilder ssb = new SpannableStringBuilder(text);
    	try{
    		CharacterStyle colorSpan = new ForegroundColorSpan(color);
    		ssb.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	}catch (Exception e) {
		}
    	return ssb;
    }
	private void showProductForOptoins(){
		// The layout is built in a posted runnable rather than inline, so it runs after the
		// current call returns.
		post(new Runnable() {
			
			@Override
			public void run() {
				showOptionsRunnable();
			}
		});
	}
	private void showProductForDeliver(){
		post(new Runnable() {
			
			@Override
			public void run() {
				// The tip is always shown. An empty deliver text falls back to the default string.
				if(!TextUtils.isEmpty(product.getDeliver())){
					product_deliver_tips.setVisibility(View.VISIBLE);
					String deliverStr = product.getDeliver();
					product_deliver_tips.setText(deliverStr);
				}else{
					product_deliver_tips.setVisibility(View.VISIBLE);
					product_deliver_tips.setText( R.string.product_deliver_tips);
				}
			}
		});
		
	}
	/**
	 * 显示促销信息
	 */
	private void showProductForPromotion() {
		post(new Runnable() {

			@Override
			public void run() {
				ProductShow productShow = new ProductShow(getActivity(),product);
				// Visibility is decided by ProductShow, but the text shown is the product's own
				// promotion info.
				if (!TextUtils.isEmpty(productShow.getPromotionInfo())) {
					product_promotion_view.setVisibility(View.VISIBLE);
					product_promotion_view.setText("促销信息："+product.getPromotionInfo());
				} else {
					product_promotion_view.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 显示查询中
	 */
	private void showQuerying() {
		// Reset at once, before the posted UI changes run.
		oldPosition = -1;
		post(new Runnable() {

			@Override
			public void run() {
				// 查询中
				product_stock_result.setText(getString(R.string.demanding));
				// Promotion and deliver views stay hidden and quick-order stays disabled until
				// later updates re-show them.
				product_promotion_view.setVisibility(View.GONE);
				product_deliver_tips.setVisibility(View.GONE);
				product_easy_button.setEnabled(false);
				product_easy_button.setTextColor(resources.getColor(R.color.car_button_disable_color));
				product_detail_comment_count.setText("");
			}
		});
	}

	/**
	 * 显示详细的商品信息
	 */
	private void showProductForDetailStocks() { 
		post(new Runnable() {
			
			@Override
			public void run() {
				// 分享按钮 
				ProductShow.shareProduct(product_share_button,
						product, product.getImageUrl1(),
						getHttpGroupaAsynPool());
			}
		});
		// The share button is posted regardless. Pager, cursor, name and price setup, and button
		// wiring happen only while attached to an activity.
		if(getActivity() != null){
				new MySimpleAdapter(this,
						product.getImageList(),
						R.layout.product_detail_image_item,
						new String[] { "big"}, new int[] {R.id.image_item});
				post(new Runnable() {
					
					@Override
					public void run() {
						initialProductImageViewPager();
						
					}
				});
				// This runs synchronously, so the cursor exists before the posted pager setup
				// runs.
				createCursor(product.getImageList() .size());
				post(new Runnable() {
					
					@Override
					public void run() {
						
						ProductShow productShow = new ProductShow(getActivity(),product);
						
						// 商品名称
						product_detail_name.setText(product.getName());
						// 广告词
						product_detail_adword.setText(product.getAdWord());
						// 京东价
						product_jd_price_value.setText(productShow.getJdPrice(null, getResources().getColor(R.color.product_black_text_color), null, false));
						// 市场价
						if(product.getShowMarketPrice() != null && product.getShowMarketPrice()){
							product_market_price_value.setVisibility(View.VISIBLE);
							product_market_price_value.setText(productShow.getMarketPrice());
						}else{
							product_market_price_value.setVisibility(View.GONE);
						}
						
					}
				});
			
			initCollectButton();// 初始化收藏按钮

			initCartButton();
		}
	}

	public void initialProductImageViewPager() {
		final ProductImageViewPageAdapter adapter = new ProductImageViewPageAdapter(
				product.getImageList(), MyActivity.getCurrentMyActivity());
		productImageVpager.setAdapter(adapter);
		productImageVpager.setCurrentItem(0);
		// The count is captured once. Labels are 1-based: page index 0 of 5 shows " 1 / 5 ".
		final int all = product.getImageList().size();
		hangTv.setText(" 1 / " + all + " ");
		productImageVpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				hangTv.setText(" " + (arg0 + 1) + " / " + all + " ");
				// Any failure here, such as a short view array or a drawable of another type, is
				// swallowed. The page label has already been updated.
				try {
						final ImageView theView = (ImageView) adapter
								.getViewArray()[arg0];

						HandlerRecycleBitmapDrawable hrbDrawable = (HandlerRecycleBitmapDrawable) theView
								.getDrawable();
						HandlerRecycleBitmapDrawable bitmapDrawable;
						// A view without a drawable gets an empty recyclable drawable, so the
						// async load has something to fill.
						if (hrbDrawable == null) {
							bitmapDrawable = new HandlerRecycleBitmapDrawable(
									null,
									myActivityContext
											.getThisActivity());
							theView.setImageDrawable(bitmapDrawable);
						} else {
							bitmapDrawable = hrbDrawable;
							// 已有可用图片时不再加载
							if (hrbDrawable.getBitmap() != null
									&& !hrbDrawable.getBitmap()
											.isRecycled()) {
								Log.d("ProductDetailFragment",
										"onPageSelected-->not null bg");
								return;
							}
						}
						// The small image of the selected page is requested at 130 x 130, from the
						// cache first.
						GlobalImageCache.BitmapDigest bd = new GlobalImageCache.BitmapDigest(((Image) product
								.getImageList().get(arg0)).getSmall());
						bd.setWidth(130);
						bd.setHeight(130);
						Bitmap imageBitmap = InflateUtil.loadImageWithCache(bd);
						if (imageBitmap == null) {
							// The old bitmap is cleared while the network load runs.
							bitmapDrawable.setBitmap(null);
							invalidateDrawable(bitmapDrawable);
							InflateUtil.loadImageWithUrl(
									myActivityContext.getHttpGroupaAsynPool(),
									bd, new InflateUtil.ImageLoadListener() {

										@Override
										public void onStart(
												GlobalImageCache.BitmapDigest bd) {
										}

										@Override
										public void onProgress(
												GlobalImageCache.BitmapDigest bd, int max,
												int percent) {
										}

										@Override
										public void onError(
												GlobalImageCache.BitmapDigest bd) {
										}

										@Override
										public void onSuccess(
												GlobalImageCache.BitmapDigest bd,
												Bitmap bitmap) {
											// Reads the drawable the view holds when the load
											// finishes, not the one captured earlier.
											HandlerRecycleBitmapDrawable hrbDrawable = (HandlerRecycleBitmapDrawable) theView
													.getDrawable();
											hrbDrawable.setBitmap(bitmap);
											invalidateDrawable(hrbDrawable);
										}
									});
						} else {
							bitmapDrawable.setBitmap(imageBitmap);
							invalidateDrawable(bitmapDrawable);
						}
			
				} catch (Exception e) {
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * invalidateSelf is queued through the activity's post instead of being called directly.
	 */
	private void invalidateDrawable(final Drawable drawable){
		myActivityContext.post(new Runnable() {
			
			@Override
			public void run() {
				drawable.invalidateSelf();
			}
		});
	}

	/**
	 * 添加点击事件
	 */
	private void initCartButton() {
		// Button state is checked before the listeners are attached.
		checkBuyButtonState();

		// One listener, and so one throttle flag, is shared by both add-to-cart buttons. A click
		// on either blocks both for about a second.
		View.OnClickListener addcartListener = new View.OnClickListener() {
			// 防止一秒内重复点击
			private boolean isClick = true;

			@Override
			public void onClick(View v) {
				// The source entity is attached to the product before each add.
				if (mSource != null && product != null) {
					product.setSourceEntity(mSource);
				}

				// Every click, even an ignored one, schedules a reset 1000 ms later. An earlier
				// click's reset can therefore re-enable the button before a later click's second
				// has passed.
				v.postDelayed(new Runnable() {
					public void run() {
						isClick = true;
					}

				}, 1000);

				if (isClick) {
					isClick = false;
					ShoppingController.addOneProduct(myActivityContext, product,
							getIntProductNumber(), product_add_to_cart_button);
				}

			}
		};
		product_add_to_cart_button.setOnClickListener(addcartListener);
		driftAddcart.setOnClickListener(addcartListener);
	}
}
