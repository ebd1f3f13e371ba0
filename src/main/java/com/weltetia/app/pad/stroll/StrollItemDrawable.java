/*
 * Draws one product tile: a nine-patch background, the product image over the top part of the
 * bounds or, while no image is set, a status text with a logo, and then a text line holding the
 * name and the price. The image comes in through refresh and the status text through updateStatus,
 * and both redraw the tile. updateData lets the same instance be rebound to another product and
 * size. If drawing the image throws, the tile hands the image state to the adapter's binder once
 * and then drops its holder and digest through gc.
 */
package com.weltetia.app.pad.stroll;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.SubViewBinder;
import com.weltetia.common.MyApplication;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

public class StrollItemDrawable extends Drawable {
    private static final String TAG = "StrollItemDrawable";
    private String name; // 商品名称
    private String price; // 商品价格
    private Paint textP;
 
    private Bitmap bitmapImage;
    private Paint textPSmall;

    private int width; // logo图片宽
    private int height; // logo图片高
    private Bitmap logoImage;
    private String loadText;

    private String url;
    private String id;
    
    private NinePatch np;

    private Rect bitmapR;
    private Paint bitmapP;
    private int bitmapWidth; // 图片矩形宽

    private SimpleBeanAdapter.SubViewHolder subViewHolder;
    private GlobalImageCache.BitmapDigest digest;

    private Resources res;
    
    private boolean hasDrawProduct = false;
    /**
     * Baseline offset added to bitmapHeight, so the text sits just below the image area.
     */
    private int textY; // 文字相对图片底部的纵向偏移
    /**
     * Percentage of the bounds' bottom edge that the image area uses: 87 for BIG and 85 for SMALL.
     */
    private int bitmapOccupancy;

    private boolean isInloading = true;
 
    
    /**
     * Set by gc, so a later draw failure does not reach the now null subViewHolder.
     */
    private boolean isGc;

    public static int BIG = 0;
    /**
     * Only BIG and SMALL set text size, occupancy and textY; any other Rid keeps the defaults,
     * which are zero.
     */
    public static int SMALL = StrollItemDrawable.BIG + 1;

    private boolean loadCompleted = false;

    public StrollItemDrawable(String name, String price, String url,
            String id, int Rid, SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.BitmapDigest digest, Bitmap logoImage, Bitmap bitmapbackground) {
    	
    	this.textP = new Paint();
        this.textPSmall = new Paint();
        this.bitmapP = new Paint();
        bitmapR = new Rect();
    	
        setName(name);
        setPrice(price);
        setUrl(url);
        setId(id);
        this.subViewHolder=subViewHolder;
        this.digest=digest;
        res = MyApplication.getInstance().getResources();

        textP.setAntiAlias(true);
        textP.setColor(res.getColor(R.color.stroll_text_color));
        if (Rid == BIG) {
            textP.setTextSize(res.getDimension(R.dimen.stroll_text_big));
            bitmapOccupancy = 87;
            textY = (int) res.getDimension(R.dimen.stroll_title_big_y);
        } else if (Rid == SMALL) {
            textP.setTextSize(res.getDimension(R.dimen.stroll_text_small));
            bitmapOccupancy = 85;
            textY = (int) res.getDimension(R.dimen.stroll_title_small_y);
        }
        textPSmall.setTextSize(res.getDimension(R.dimen.stroll_text_small));
        textPSmall.setColor(Color.GRAY);
        textPSmall.setTextAlign(Paint.Align.CENTER);

        // The logo's size is cached here so the no-image branch of the draw can centre it without
        // asking again.
        this.width = logoImage.getWidth();
        this.height = logoImage.getHeight();
        
       // Needs a bitmap that carries nine-patch chunk data; the background is stretched to the
       // full bounds on each draw.
       this.np = new NinePatch(bitmapbackground,bitmapbackground.getNinePatchChunk(),null);   
        this.loadText =res.getString(R.string.app_name);
        this.logoImage = logoImage;
    
    }

    public boolean isHasDrawProduct() {
		return hasDrawProduct;
	}

	public boolean isInloading() {
		return isInloading;
	}

	/**
	 * Turning loading on also clears loadCompleted; that call does not come back here because it
	 * only recurses when its argument is true.
	 */
	public void setInloading(boolean isInloading) {
		this.isInloading = isInloading;
		if (isInloading) {
			setLoadCompleted(false);
		}
	}

	public boolean isLoadCompleted() {
		return loadCompleted;
	}

	/**
	 * Marking completion switches loading off, so the two flags are never both true after either
	 * setter runs.
	 */
	public void setLoadCompleted(boolean loadCompleted) {
		this.loadCompleted = loadCompleted;
		if (loadCompleted) {
			setInloading(false);
		}
	}

	public String getName() {
        return name;
    }

    public void setName(String name) {
        // Null or empty input is stored as "", so measureText and drawText in the draw never get
        // null; the other setters follow the same rule.
        this.name = TextUtils.isEmpty(name) ? "" : name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = TextUtils.isEmpty(price) ? "" : price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = TextUtils.isEmpty(url) ? "" : url;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = TextUtils.isEmpty(id) ? "" : id;
	}

    @Override
    public void draw(Canvas canvas) {
        canvasDrawable(canvas);
    }
    
    private void canvasDrawable(Canvas canvas) {
    	 Rect viewR = getBounds();
    	// Uses bottom rather than height, e.g. bottom 400 with BIG gives 400 / 100 * 87 = 348 px
    	// for the image area.
    	int bitmapHeight = (int) (viewR.bottom / 100f * bitmapOccupancy);

        // Turns on anti-aliasing and bitmap filtering for every draw on this canvas, including the
        // scaled product image.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG ));

        float x = viewR.right - viewR.width() / 2;
        float y = viewR.bottom - viewR.height() / 2;
        
     
        np.draw(canvas, viewR);
        
        setBitmapWidth(viewR.width());
        textP.setColor(Color.GRAY);
        if (bitmapImage != null) {

			// Insets the image by 10 px on three sides; the bottom edge is bitmapHeight minus 10,
			// measured from the canvas origin.
			bitmapR.set(viewR.left + 10, viewR.top + 10, viewR.right - 10,
						bitmapHeight - 10); 
            try {
            	canvas.drawBitmap(bitmapImage, null, bitmapR, bitmapP);
			} catch (Exception e) {
				// Only the first failure reports the image state; after gc the method just
				// returns, and the name and price are not drawn on that pass.
				if (!isGc) {
					SubViewBinder svb = subViewHolder.getAdapter().getViewBinder();
					if (svb instanceof StrollFragment.StrollSimpleImageProcessor) {
						StrollFragment.StrollSimpleImageProcessor processor = (StrollFragment.StrollSimpleImageProcessor) svb;
						processor.show(subViewHolder, GlobalImageCache.getImageState(digest));
						// 回收
						gc();
						return;
					}				
				} 
				return;
			}
        } else {
        	// 无图片时显示加载提示和logo
        	canvas.drawText(loadText, x, y, textPSmall);
    		canvas.drawBitmap(logoImage, x - width / 2, y + DPIUtil.dip2px(7), bitmapP);
        }
        // The price takes the right 40 percent of the width; e.g. right 300 puts priceStartX at
        // 180, and the name must fit in 175 px with its 5 px left margin.
        int priceStartX = (int) (viewR.right / 100f * 60);
        int nameWidth = (int) textP.measureText(name);
        textP.setTextAlign(Paint.Align.LEFT);
		if(priceStartX - 5 >= nameWidth){   
			canvas.drawText(name, 5, textY + bitmapHeight, textP);  
    	}else{
    		String nameSub = getSubStringName(name,priceStartX-5,textP);
    		canvas.drawText(nameSub, 5, textY + bitmapHeight, textP);
    	}
        textP.setColor(Color.RED);
        textP.setTextAlign(Paint.Align.CENTER);
        // Centres the price in its column: 180 + (300 - 180) / 2 = 240 with the numbers above.
        canvas.drawText("￥" + price, priceStartX + (viewR.right - priceStartX) / 2, textY + bitmapHeight, textP);
      
    }
    
    // 截取名称使其适合给定宽度，并在末尾加省略号
    private String getSubStringName(String subName,int rectwidth,Paint textp){
    	// Width of one wide glyph, used only to guess a starting character count; the loop below
    	// corrects the guess in either direction.
    	int onewidth = (int) textP.measureText("中"); 
    	int maxsize = rectwidth/onewidth;
    	boolean isexceed;
    	if(textP.measureText(subName.substring(0, maxsize)) > rectwidth){
    		isexceed = true;
    	}else{
    		isexceed = false;
    	}
    	// Steps down while the prefix is too wide or steps up while it still fits, and stops at
    	// the first count past the boundary; e.g. 175 px at 20 px per glyph starts from 8.
    	while(true){
    		if(isexceed){
    			if(textP.measureText(subName.substring(0, maxsize)) >= rectwidth){
    				--maxsize;
    			}else{
    				break;
    			}
    		}else{
    			if(textP.measureText(subName.substring(0, maxsize)) <= rectwidth){
    				++maxsize;
    			}else{
    				break;
    			}
    		}
    	}
    	// Drops one more character to leave room for the ellipsis.
    	return subName.substring(0, maxsize - 1) + "...";
    	
    }

    @Override
    public void setAlpha(int alpha) {

    }

    /**
     * Detaches the holder and digest so that a failed draw is reported only once.
     */
    public void gc() {
    	subViewHolder = null;
    	digest = null;
        isGc = true;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Replaces the product image and asks the host to redraw, so the next draw shows the image
     * instead of the status text and logo.
     */
    public void refresh(Bitmap bitmap) {

		if (bitmap != null)
			bitmapImage = null;
		bitmapImage = bitmap;
		invalidateSelf();
    }

    /**
     * The new text shows only while no product image is set.
     */
    public void updateStatus(String tips) {
    	loadText = tips;
    	invalidateSelf();
    }
    public void updateStatus(int tips) {
    	updateStatus(res.getString(tips));
	}

    /**
     * Rebinds a reused drawable; the loading flags and the current image are left unchanged, so
     * the caller sets them itself.
     */
    public void updateData(String name, String price, String url,
            String id, int Rid, GlobalImageCache.BitmapDigest digest, SimpleBeanAdapter.SubViewHolder subViewHolder) {
        setName(name);
        setPrice(price);
        setUrl(url);
        setId(id);
        this.subViewHolder=subViewHolder;
        this.digest=digest;
        if (Rid == BIG) {
            textP.setTextSize(res.getDimension(R.dimen.stroll_text_big));
            bitmapOccupancy = 87;
            textY = (int) res.getDimension(R.dimen.stroll_title_big_y);
        } else if (Rid == SMALL) {
            // BIG and SMALL each set their own name text size.
            textP.setTextSize(res.getDimension(R.dimen.stroll_text_small));
            bitmapOccupancy = 85;
            textY = (int) res.getDimension(R.dimen.stroll_title_small_y);
        }
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public void setBitmapWidth(int bitmapWidth) {
        this.bitmapWidth = bitmapWidth;
    }
}
