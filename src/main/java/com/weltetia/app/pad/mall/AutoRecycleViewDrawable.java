/*
 * Paints one mall grid cell: a shadow strip, a nine-patch frame, and either the product bitmap or
 * a loading placeholder. For a Product it also draws a name wrapped to at most two lines and a
 * price tag beside the frame. The constructor decides the content: one takes a Product and a price
 * background, the other a HomeLayout, and draw prefers the product when both are set. Sizes come
 * from dimension resources read once at construction. productBitmap is public and is filled or
 * recycled from outside, and setProductBitmap also asks for a redraw.
 */
package com.weltetia.app.pad.mall;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.weltetia.app.pad.R;
import com.weltetia.common.entity.HomeLayout;
import com.weltetia.common.entity.Product;
import com.weltetia.common.utils.DPIUtil;

public class AutoRecycleViewDrawable extends Drawable{
	public Bitmap loadingBitmap;
	public Bitmap shadow;
	private NinePatch background;
	private NinePatch priceBg;
	private Product product = null;
	private HomeLayout home = null;
	private Rect lsR = new Rect();
	private Rect backgroundR = new Rect();
	/**
	 * Side length of the square frame, used both across and down.
	 */
	int backGroundRight = 0;
	Paint p = new Paint();
	Paint textPSmall = new Paint(); 
	Paint textP = new Paint();
	private int topGap;
	private int leftGap;
	private int textTopGap;
	private int textLeftGap;
	private int textSize;
	private int pricebgTopGap;
	private int pricebgHeight;
	private int shadowGap;
	/**
	 * 商品图片
	 */
	public   Bitmap productBitmap;
	
	public AutoRecycleViewDrawable(Bitmap backgournd,Bitmap shadow,Bitmap loadingbitmap,Bitmap pricebg,Product pro,Resources res){
		loadingBitmap = loadingbitmap;
		product = pro;
		this.shadow = shadow;
		// The frame bitmap is expected to carry nine-patch chunk data, read here to build the
		// stretchable NinePatch.
		background = new NinePatch(backgournd, backgournd.getNinePatchChunk(), null);
		priceBg = new NinePatch(pricebg, pricebg.getNinePatchChunk(), null);
		backGroundRight = (int) res.getDimension(R.dimen.mall_child_gridview_item_width);
		topGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_top_gap);
		leftGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_left_gap);
		textTopGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_title_top_gap);
		textLeftGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_title_left_gap);
		textSize = (int)res.getDimension(R.dimen.mall_child_autoacycle_text_size);
		pricebgTopGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_price_bg_top_gap);
		pricebgHeight = (int)res.getDimension(R.dimen.mall_child_autoacycle_price_bg_height);
		shadowGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_shadow_gap);
		textPSmall.setTextAlign(Paint.Align.CENTER);
		textP.setTextSize(textSize);
	}
	/**
	 * HomeLayout variant: sets no price background or price gaps, and centres the text paint at a
	 * fixed size of 20.
	 */
	public AutoRecycleViewDrawable(Bitmap backgournd,Bitmap shadow,Bitmap loadingbitmap,HomeLayout home,Resources res){
		loadingBitmap = loadingbitmap;
		this.home = home;
		this.shadow = shadow;
		background = new NinePatch(backgournd, backgournd.getNinePatchChunk(), null);
		backGroundRight = (int) res.getDimension(R.dimen.mall_child_gridview_item_width);
		topGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_top_gap);
		leftGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_left_gap);
		textTopGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_title_top_gap);
		textLeftGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_title_left_gap);
		textSize = (int)res.getDimension(R.dimen.mall_child_autoacycle_text_size);
		shadowGap = (int)res.getDimension(R.dimen.mall_child_autoacycle_shadow_gap);
		textPSmall.setTextAlign(Paint.Align.CENTER);
		textP.setTextSize(20);
		textP.setTextAlign(Paint.Align.CENTER);
		textP.setColor(Color.parseColor("#333333"));
	}
	
	
	
	@Override
	public void draw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if(product != null){
			canvasProduct(canvas);
		}else if(home != null){
			canvasHomeLayout(canvas);
		}
		
	}
	private void canvasHomeLayout( Canvas canvas){
		// backgroundR is reset on every draw because the inset for the product bitmap below
		// changes it.
		backgroundR.set(0+leftGap, topGap, leftGap+backGroundRight, topGap+backGroundRight);
		// The shadow is a 10-pixel strip centred on the frame's bottom edge, reaching shadowGap
		// past the left edge and leftGap plus shadowGap past the right.
		lsR.set(-shadowGap, backgroundR.bottom-5, backgroundR.right+leftGap+shadowGap, backgroundR.bottom+5);
		canvas.drawBitmap(shadow, null, lsR,p);
		background.draw(canvas, backgroundR);
		
		 if (productBitmap != null) {
			 backgroundR.set(backgroundR.left+5, backgroundR.top+5, backgroundR.right-5, backgroundR.bottom-5);
	         canvas.drawBitmap(productBitmap, null, backgroundR,  p);
	     } else {
	    	 // Centre of the frame: half its width plus leftGap, which is its left edge; for
	    	 // example leftGap 10 and side 200 give x = 110.
	    	 int  x = (backgroundR.right-backgroundR.left)/2+leftGap;
	    	 int  y = (backgroundR.bottom-backgroundR.top)/2+topGap;
	    	 canvas.drawText("加载中",x, y, textPSmall);
	            canvas.drawBitmap(loadingBitmap, x-loadingBitmap.getWidth()/2, y+DPIUtil.dip2px(5), textP);
	     }
	}
	private void canvasProduct(Canvas canvas){
		
		Rect viewR = getBounds();
		backgroundR.set(0+leftGap, topGap, leftGap+backGroundRight, topGap+backGroundRight);
		lsR.set(-shadowGap, backgroundR.bottom-5, backgroundR.right+leftGap+shadowGap, backgroundR.bottom+5);
		canvas.drawBitmap(shadow, null, lsR,p);
		background.draw(canvas, backgroundR);
		
		textP.setColor(Color.parseColor("#333333"));
		textP.setFakeBoldText(false);
		String name[] = new String[2];
		int startIndex = 0;
		String productName = product.getName();
		for (int i = 0; i < 2; i++) {
			// The text may use the width from just right of the frame to the drawable's right
			// bound.
			int tempInt = getSubStringName(productName.substring(startIndex, productName.length()),viewR.right-(backgroundR.right+textLeftGap),textP);
			if(tempInt == -1){
				name[i] = productName.substring(startIndex, productName.length());
				break;
			}else{
				name[i] = productName.substring(startIndex, startIndex+tempInt);
				if(tempInt > 0){
					// Only the first pass moves startIndex off 0, so assigning tempInt equals
					// advancing by it; a cut of 0 leaves an empty line and the same start.
					startIndex = tempInt;
				}
			}
		}
		// The first baseline sits textSize below textTopGap and each later line moves down one
		// textSize; any text past the second line is not drawn.
		int top = textTopGap+textSize;
		for (int i = 0; i < name.length; i++) {
			if(name[i] != null){
				canvas.drawText(name[i], backgroundR.right+textLeftGap, top,textP);
				top += textSize;
			}
			
		}
		lsR.set(backgroundR.right+textLeftGap, pricebgTopGap, viewR.right, pricebgTopGap+pricebgHeight);
		priceBg.draw(canvas, lsR);
		
		textP.setColor(Color.WHITE);
		textP.setFakeBoldText(true);
		// The price is drawn in bold white inside the price tag, 8 pixels in from its left edge.
		canvas.drawText("￥"+product.getJdPrice(), backgroundR.right+textLeftGap+8, pricebgTopGap+textSize+1,textP);
		
		
		
		
		// The product image is drawn last, inset 5 pixels on each side of the frame.
		if (productBitmap != null) {
			backgroundR.set(backgroundR.left+5, backgroundR.top+5, backgroundR.right-5, backgroundR.bottom-5);
	         canvas.drawBitmap(productBitmap, null, backgroundR,  p);
	    } else {
	    	 int  x = (backgroundR.right-backgroundR.left)/2+leftGap;
	    	 int  y = (backgroundR.bottom-backgroundR.top)/2+topGap;
	    	 canvas.drawText("加载中",x, y, textPSmall);
	            canvas.drawBitmap(loadingBitmap, x-loadingBitmap.getWidth()/2, y+DPIUtil.dip2px(5), textP);
	    }
			
		
	}
	/**
	 * Ignored; neither alpha nor a colour filter changes what draw paints.
	 */
	@Override
	public void setAlpha(int alpha) {
	}
	
	/**
	 * AutoRecycleView calls this once a download completes; invalidateSelf asks the host to redraw
	 * with the new image.
	 */
	public void setProductBitmap(Bitmap bitmap){
		productBitmap = bitmap;
		invalidateSelf();
	}
	
 
	
	
	/***
     * 取一个字符串在规定的区域内和需要换行
     * 
     * @param subName
     * @param rectwidth 
     * @param textp
     * @return -1:不需要截取,否则为区域内可容纳的字符数
     */
    private int getSubStringName(String subName, int rectwidth, Paint textp) {
    	// The width of one CJK character gives a first guess at how many characters fit.
    	int onewidth = (int) textp.measureText("中");
    	int maxsize = rectwidth/onewidth;
    	// Strings no longer than that guess, or narrow enough overall, return -1 and are drawn
    	// whole.
    	if(subName.length() > maxsize){
    		if(textp.measureText(subName) > rectwidth){
    			// The guess is walked down while the prefix is too wide, or up while it is
    			// narrower than rectwidth. For example, rectwidth 100 and a glyph width of 20 give
    			// 5; if 5 characters measure 90 and 6 measure 108, the walk stops at 6 and the
    			// final check returns 5.
    			boolean isexceed = (textp.measureText(subName.substring(0, maxsize))>rectwidth);
    			while (true) {
    				if(isexceed){
    					if(textp.measureText(subName.substring(0, maxsize)) > rectwidth){
    						maxsize --;
    						continue;
    					}else{
    						break;
    					}
    				}else{
    					if(textp.measureText(subName.substring(0, maxsize)) < rectwidth){
    						maxsize ++;
    						continue;
    					}else{
    						break;
    					}
    				}
				}
    			
    			return textp.measureText(subName.substring(0, maxsize)) > rectwidth?maxsize-1:maxsize;
    			
    		}
    	}
    	return -1;
    }
	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	


	
	@Override
	public int getOpacity() {
		return 0;
	}
	public HomeLayout getHome() {
		return home;
	}
	public void setHome(HomeLayout home) {
		
		this.home = home;
	}
	
	public Product getProduct() {
		return product;
	}
	public void setProduct(Product product) {
		this.product = product;
	}
}
