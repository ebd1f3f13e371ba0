/*
 * Shows an image view whose product bitmap is fetched over HTTP from the URL held in the view's
 * tag, and can be released again to save memory. setImageBackground stores the URL and either
 * starts a load or, while one is in flight, frees the current bitmap. isImageShow queues the
 * request on the shared async pool, and onEnd and onError are the listener callbacks that finish
 * it. The isDataLoading flag and mLoadingUrl link a request to its callback, so a result for a URL
 * the view no longer holds is recycled and the current URL is loaded instead.
 */
package com.weltetia.app.pad.mall;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.ImageUtil;

public class AutoRecycleView extends ImageView implements HttpGroup.OnCommonListener{
    public static int MOVE_DIRECTION_LEFT = 0x00000000;
    public static int MOVE_DIRECTION_RIGHT = 0x00000001;
    public static int MOVE_DIRECTION_DEFAULT = 0xFFFFFFFF;

    /**
     * Alias of this, used from the Runnable posted in onEnd.
     */
    private ImageView mSelf = null;
    private boolean isDataLoading = false;
    private String mLoadingUrl = null;
    int  moveDirection = MOVE_DIRECTION_DEFAULT;

    public AutoRecycleView(Context context) {
        super(context);
        mSelf = this;
    }

    public AutoRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelf = this;
    }

    /**
     * While a load is running, the current bitmap is released instead of starting a second
     * request; onEnd then sees the changed tag and reloads.
     */
    public void setImageBackground(String url) {
        setTag(url);
        isImageShow(!isDataLoading);
    }

    /**
     * 设置商品图片是否显示 if false 释放商品图片占用的空间
     * @param tf
     */
    public void isImageShow(boolean tf) {
        // The drawable must already be an AutoRecycleViewDrawable, and the tag must be set before
        // tf is true, since the URL is read from it.
        AutoRecycleViewDrawable arvd = (AutoRecycleViewDrawable) getDrawable();
        if (tf) {
           if(arvd.productBitmap == null && !isDataLoading) {
                isDataLoading = true;
               HttpSetting setting = new HttpSetting();
               setting.setType(5000);
                mLoadingUrl = getTag().toString();
                setting.setUrl(mLoadingUrl);
                setting.setListener(this);
                setting.setLocalFileCache(true);
                // 本地缓存三天
                setting.setLocalFileCacheTime(259200000L);
                HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
            }
        } else {
            Bitmap bitmap = arvd.productBitmap;
            arvd.productBitmap= null;
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
    @Override
    public void onReady(HttpSettingParams httpSettingParams) {
    }

    @Override
    public void onEnd(HttpResponse httpResponse) {
        Bitmap bitmap = ImageUtil.getBitmap(httpResponse, 0, 0);
        if (bitmap != null) {
            final Bitmap bitmapFinal =bitmap;
            // post runs the bitmap swap on the view's UI thread, where the drawable is drawn.
            mSelf.post(new Runnable() {
                @Override
                public void run() {
                        AutoRecycleViewDrawable arvd = (AutoRecycleViewDrawable) mSelf.getDrawable();
                        isDataLoading = false;
                        if (String.valueOf(mSelf.getTag()).equals(mLoadingUrl)) {
                            arvd.setProductBitmap(bitmapFinal);
                        } else {
                            bitmapFinal.recycle();
                            isImageShow(true);
                        }
                }
            });
        } else {
            isDataLoading = false;
        }
    }

    @Override
    public void onError(HttpError error) {
        // Clearing the flag lets a later isImageShow(true) send the request again.
        isDataLoading = false;
    }
}
