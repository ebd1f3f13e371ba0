/*
 * Shows the home screen's paging banner of promotion images. createComponent requests the activity
 * list over HTTP and, on the UI thread, builds the cursor strip, touch handling and a
 * PagerAdapter. Each page's picture is downloaded separately and kept in a static map keyed by its
 * URL, so later instances reuse decoded drawables. A Handler moves to the next page every 5
 * seconds while two or more items exist, and touches, onStop and onStart pause and resume it.
 * setContext must come before createComponent, because loading and cursor creation both read
 * context.
 */
package com.weltetia.app.pad.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.drawable.ActivitiesImageDrawable;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.product.ProductListFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.entity.Commercial;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.JSONArrayPoxy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 首页-图片轮播组件
 */
public class ActivitiesImage implements JDComponents, CursorInterface {

    /**
     * Used as the message of the exceptions thrown by setView and setCursorLayout.
     */
    private final String TAG = "ActivitiesImage";

    /**
     * Needed because JDComponents extends Serializable.
     */
    private static final long serialVersionUID = 1L;
    private MyActivity context;

    private LinearLayout cursorLayout;
    /**
     * Set true as soon as loading starts, so repeated onResume calls do not fetch again. A request
     * error or a parse exception sets it back to false, and the next onResume then retries.
     */
    private boolean isLoaded;
    private List<Commercial> commercialsList;

    /**
     * Index of the visible page, written both by the auto-advance handler and by the page-change
     * listener so both work from the same position.
     */
    private int currentItem;

    private ViewGroup viewGroup;
    private View rootView;

    private View loading;

    private OnEndListener onEndListener;
    private ViewPager viewPager;
    /**
     * Set by onStop; onResume restarts the timer only when this is true.
     */
    private boolean isStart;

    public static interface OnActivitiesListener {

        public void onData(List<Commercial> commercialsList);
    }

    /**
     * 43% of the screen height from DPIUtil, e.g. 800 px gives (int)(800 * 4.3 / 10) = 344 px;
     * used both for the banner's height and for decoding each image.
     */
    private final int IMAGE_HEIGHT = (int) (DPIUtil.getHeight() * 4.3d / 10d);

    /**
     * Shared by every instance and keyed by image URL. An entry is added only after a bitmap has
     * been set on the drawable, so a failed download is tried again the next time that page is
     * built.
     */
    private static HashMap<String, ActivitiesImageDrawable> cacheMap = new HashMap<String, ActivitiesImageDrawable>();

    /**
     * Cancels the pending advance message and marks the banner as stopped, so the next onResume
     * restarts rotation.
     */
    public void onStop() {
        isStart = true;
        handler.removeMessages(0);
    }

    /**
     * Does nothing with fewer than two items. Removing pending messages first keeps a single
     * message chain, so calling this on every ACTION_UP does not speed up rotation.
     */
    public void onStart() {
        if (commercialsList != null && commercialsList.size() > 1) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    // 每5秒自动切换到下一张图片
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Wraps at the end, e.g. with 3 items index 2 becomes (2 + 1) % 3 = 0, the first page
            // again.
            currentItem = (currentItem + 1) % commercialsList.size();
            if (viewPager != null)
                viewPager.setCurrentItem(currentItem, true);
            // Reschedules itself, so rotation keeps going until removeMessages(0) in onStop or
            // onStart.
            sendEmptyMessageDelayed(0, 5000);
        }
    };

    @Override
    public void setContext(MyActivity context) {
        this.context = context;
    }

    @Override
    public void setView(View view) {
        // A null view throws NullPointerException and a view that is not a ViewGroup throws
        // ClassCastException, both with TAG as the message.
        if (view == null) {
            throw new NullPointerException(TAG);
        }
        if (view instanceof ViewGroup) {
            viewGroup = (ViewGroup) view;
            viewGroup.addView(getView());
        } else {
            throw new ClassCastException(TAG);
        }
    }

    /**
     * Inflates only once and returns the same root afterwards, so the ViewPager and cursor lookups
     * also happen once. The root is given RelativeLayout params with full width and IMAGE_HEIGHT.
     */
    private View getView() {
        if (rootView == null) {
            rootView = InflateUtil.inflate(R.layout.home_images, null);
            rootView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    IMAGE_HEIGHT));
            viewPager = (ViewPager) rootView.findViewById(R.id.home_main_activites);
            cursorLayout = (LinearLayout) rootView.findViewById(R.id.home_main_cursor_layout);
        }
        return rootView;
    }

    /**
     * Replaces the cursor strip found in the inflated layout. The argument must be a LinearLayout
     * or the cast fails.
     */
    public void setCursorLayout(ViewGroup layout) {
        if (layout == null) {
            throw new NullPointerException(TAG);
        }
        cursorLayout = (LinearLayout) layout;
    }

    public void createComponent() {
        isLoaded = true;
        // Everything below runs only after data arrives; an empty or failed response leaves the
        // pager without an adapter.
        getNetworkImages(new OnActivitiesListener() {
            @Override
            public void onData(final List<Commercial> commercialsList) {
                // One bar is created per item. Bar widths are computed from cursorLayout's current
                // width, so the strip should already be laid out by the time data arrives.
                createCursor(commercialsList.size());
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Keeps the parent from taking the touch, so horizontal swipes reach the
                        // pager. Returning false still lets the pager handle the event itself.
                        viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: // 用户触屏
                            case MotionEvent.ACTION_MOVE: // 用户滑动
                                onStop();
                                break;
                            case MotionEvent.ACTION_UP: // 用户离开
                            case MotionEvent.ACTION_CANCEL: // 事件被拦截
                                onStart();
                                break;
                        }
                        return false;
                    }
                });
                viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public int getCount() {
                        return commercialsList == null ? 0 : commercialsList.size();
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, final int position) {
                        // Looks for a view already tagged with this position inside the host
                        // group. If one is found, it is returned without being added to the
                        // container again.
                        View view = viewGroup.findViewWithTag(position);
                        ImageView icon;
                        if (view == null || !(view instanceof ImageView)) {
                            icon = new ImageView(ActivitiesImage.this.context.getActivity());
                            icon.setTag(position);
                            icon.setScaleType(ImageView.ScaleType.FIT_XY);
                            icon.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                            final Commercial comm = commercialsList.get(position);
                            if (comm != null) {
                                // The horizontal image URL is the cache key. A cached drawable is
                                // shown at once; otherwise an empty drawable is shown now and
                                // filled when its download finishes.
                                final String key = comm.getHorizontalImg();
                                ActivitiesImageDrawable icon_drawable = cacheMap.get(key);
                                if (icon_drawable == null) {
                                    icon_drawable = new ActivitiesImageDrawable(ActivitiesImage.this.context.getActivity());
                                    getActivitesImage(key, icon_drawable);
                                }
                                icon.setImageDrawable(icon_drawable);
                                icon.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the item again at click time and opens the product
                                        // list with type 4 and this activity's id and title, with
                                        // a SourceEntity recording where the click came from.
                                        Commercial comm = commercialsList.get(position);
                                        if (comm != null) {
                                            ProductListFragment.ProductListTM tm = new ProductListFragment.ProductListTM();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("product_type", 4);
                                            bundle.putString("activityId", comm.getId());
                                            bundle.putString("title", comm.getTitle());
                                            bundle.putSerializable("source", new SourceEntity("listActivity", comm.getId()));
                                            tm.setBundle(bundle);
                                            ApplicationManager.go(tm);
                                        }
                                    }
                                });
                            }
                            ((ViewPager) container).addView(icon);
                            return icon;
                        }
                        return view;
                    }

                    @Override
                    public void destroyItem(View container, int position, Object object) {
                        ((ViewPager) container).removeView((View) object);
                    }
                });
                // Starts rotation once the adapter is in place; onStart itself skips lists with
                // one item.
                isLoaded = true;
                onStart();
            }
        });
    }

    /**
     * Moves the highlight in the cursor strip to the selected page. oldView starts null, so the
     * first selection clears bar 0, which createCursor highlighted, before marking the new one.
     */
    public class MyOnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

        View oldView = null;
        boolean isFirst = true;

        @Override
        public void onPageSelected(int position) {
            if (isFirst) {
                cursorLayout.getChildAt(0).setBackgroundColor(NORMOL_COLOR);
                isFirst = false;
            }
            if (oldView != null) {
                oldView.setBackgroundColor(NORMOL_COLOR);
            }
            oldView = cursorLayout.getChildAt(position);
            oldView.setBackgroundColor(SELECTED_COLOR);
            // Keeps the auto-advance handler continuing from the page the user swiped to.
            currentItem = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    }

    /**
     * Adds one 5 dp bar per item with a 1 dp margin on each side and highlights the first bar;
     * nothing is added when size is 1 or less. Width example: strip 600 px, 1 dp = 2 px, 5 items
     * gives (600 - 2 * 3) / 5 = 118 px.
     */
    public void createCursor(int size) {
        for (int i = 0; i < size; i++) {
            if (size <= 1) {
                break;
            }
            View item = View.inflate(context.getActivity(), R.layout.cursor_item, null);
            int w = (cursorLayout.getWidth() - DPIUtil.dip2px(1) * (size - 2)) / size;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w,
                    DPIUtil.dip2px(5));
            lp.setMargins(DPIUtil.dip2px(1), 0, DPIUtil.dip2px(1), 0);
            item.setLayoutParams(lp);
            cursorLayout.addView(item);
            if (i == 0) {
                item.setBackgroundColor(SELECTED_COLOR);
            } else {
                item.setBackgroundColor(NORMOL_COLOR);
            }
        }
    }

    /**
     * Requests page 1 of "indexFocusActivity" with up to 12 items and a 300000 ms (5 minute) local
     * file cache, showing progress first. The finally block hides progress and notifies
     * onEndListener after any response, including an empty list or a parse exception. The listener
     * is called only for a non-empty list.
     */
    public void getNetworkImages(final OnActivitiesListener listener) {
        HttpGroup.CustomOnAllListener customListener = new HttpGroup.CustomOnAllListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int total, int current) {
            }

            @Override
            public void onError(HttpError error) {
                // Marks the load as not done so onResume tries again.
                isLoaded = false;
                hideProgress();
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                try {
                    JSONArrayPoxy poxy = httpResponse.getJSONObject().getJSONArrayOrNull("activityList");
                    commercialsList = Commercial.toList(poxy, 0);
                    if (commercialsList == null || commercialsList.size() < 1) {
                        return;
                    }
                    // Posted through the host because the listener creates and changes views.
                    context.post(new Runnable() {
                        public void run() {
                            listener.onData(commercialsList);
                            isLoaded = true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoaded = false;
                } finally {
                    hideProgress();
                    if (onEndListener != null) {
                        onEndListener.onEnd();
                    }
                }
            }

        };
        showProgress();
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("indexFocusActivity");
        setting.putJsonParam("page", "1");
        setting.putJsonParam("pagesize", "12");
        setting.setListener(customListener);
        setting.setEffect(0);
        setting.setLocalFileCache(true);
        setting.setLocalFileCacheTime(300000);
        setting.setNeedGlobalInitialization(false);
        context.getHttpGroupaAsynPool().add(setting);
    }

    /**
     * Does nothing for a null or empty URL, which leaves the drawable blank. The response is
     * decoded either from bytes or from the saved file. Only a non-null bitmap is set on the
     * drawable and cached, and both happen in a runnable posted through the host.
     */
    public void getActivitesImage(final String key, final ActivitiesImageDrawable icon) {
        if (!TextUtils.isEmpty(key)) {
            try {
                HttpSetting setting = new HttpSetting();
                setting.setType(5000);
                setting.setSampleSize(false);
                setting.setEffect(0);
                setting.setLocalFileCache(true);
                setting.setLocalFileCacheTime(300000);
                setting.setUrl(key);
                setting.setCacheMode(0);
                setting.setListener(new HttpGroup.CustomOnAllListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int total, int current) {
                    }

                    @Override
                    public void onError(HttpError error) {
                        // Errors pass null, which onShowView ignores, so nothing is cached.
                        onShowView(null);
                    }

                    @Override
                    public void onEnd(HttpResponse httpResponse) {
                        byte[] bitmapData = httpResponse.getInputData();
                        File bitmapFile = httpResponse.getSaveFile();
                        ImageUtil.InputWay inputWay = new ImageUtil.InputWay();
                        inputWay.setByteArray(bitmapData);
                        inputWay.setFile(bitmapFile);
                        // Decodes with IMAGE_HEIGHT, the same height as the banner.
                        Bitmap bitmap = ImageUtil.createBitmap(inputWay, 0, IMAGE_HEIGHT);
                        onShowView(bitmap);
                    }

                    public void onShowView(final Bitmap bitmap) {
                        if (bitmap != null) {
                            ActivitiesImage.this.context.post(new Runnable() {
                                @Override
                                public void run() {
                                    icon.setBitmap(bitmap);
                                    cacheMap.put(key, icon);
                                }
                            });

                        }
                    }
                });
                context.getHttpGroupaAsynPool().add(setting);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches again when no load has succeeded; otherwise restarts rotation if onStop ran earlier.
     */
    public void onResume() {
        if (!isLoaded) {
            createComponent();
        } else if (isStart) {
            onStart();
        }
    }

    @Override
    public void showProgress() {
        // Does nothing until setProgressView has supplied a view; the visibility change is posted
        // through the host.
        if (loading != null) {
            context.post(new Runnable() {
                public void run() {
                    loading.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideProgress() {
        // Posted the same way as showProgress, so the two stay in order.
        if (loading != null) {
            context.post(new Runnable() {
                public void run() {
                    loading.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void setProgressView(View view) {
        loading = view;
    }

    /**
     * Called by the host fragment so that each finished response can hide its loading overlay.
     */
    public OnEndListener getOnEndListener() {
        return onEndListener;
    }

    public void setOnEndListener(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

}
