/*
 * Draws one review item of a product page straight onto a canvas: a header line (title with a
 * small triangle, user, date, reply count), a white framed panel whose height follows a separate
 * content layout, and a horizontal strip of picture slots with faded edges. The static
 * initElements must run before any instance draws, because every instance shares the static paints
 * and sizes it sets. Touches on the host view go through the inner gesture listener: scrolls store
 * a pixel shift in x_distance and invalidate, and the next draw moves the slot rects by it. Flings
 * start an ExecuteFlingThread that feeds decaying shifts for up to 20 steps. Pictures arrive
 * through refresh(Bitmap, int), and a bitmap that fails to draw is handed back to the image
 * processor through its recorded digest.
 */
package com.weltetia.app.pad.product;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.SubViewBinder;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.ui.JDBigImageShowingDialog;
import com.weltetia.common.MyApplication;
import com.weltetia.common.entity.Image;
import com.weltetia.common.entity.OrderComment;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.cache.GlobalImageCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscussItemDrawable extends Drawable {
    private Resources resources;
    private static final String TAG = "DiscussItemDrawable";
    /**
     * Static paints are shared by every instance, so changing one here changes how all items draw.
     */
    private static Paint textPaint1 = new Paint();
    private static Paint textPaint2 = new Paint();
    private static Paint titlePaint = new Paint();
    private static Paint linePaint = new Paint();
    private static Paint smallTextPaint = new Paint();
    private static Paint whiteBackgroundRectPaint = new Paint();
    private static Paint trianglePaint = new Paint();
    private static String loadText;

    private String orderTitle;
    private String userName;
    private String time;
    private String replyCount;
    private RelativeLayout contentLayout;
    private String content;
    private Paint bitmapPaint = new Paint();
    private Paint rectPaint = new Paint();
    private Paint gradientPaint = new Paint();
    /**
     * Chooses between laying the slots out from scratch (initDrawPictures) and shifting the
     * existing rects (DrawPictures); clearUrls sets it back to true.
     */
    private Boolean firstDraw = true;

    private static int drawFontHeight;
    private static int headTextLayoutHeight;

    private static int headTitleMariginTop;

    private static int headUserMariginTop;

    private static int headTimeMariginRight;

    private Rect picturesRect = new Rect();

    private static int detailIniHeight;

    private static int contentMarginBottom;

    /**
     * These four arrays are indexed by picture position, always share one length, and are replaced
     * together in clearUrls.
     */
    private Rect[] drawableRectArray;
    private Rect[] savedRectArray;
    private int[] savedRectLeftArray;
    private Bitmap[] bitmapArray;
    /**
     * Pending horizontal shift in pixels, written by the gesture callbacks or the fling thread and
     * consumed and zeroed by the next DrawPictures; a positive value moves the slots left.
     */
    private volatile int x_distance = 0;
    private volatile int x_fling_distance = 0;

    private MyActivity context;

    private SimpleBeanAdapter.SubViewHolder subViewHolder;

    /**
     * content_Height is measured fresh after refresh(RelativeLayout) and after that only grows.
     */
    private boolean needGetContentHeight = true;
    private Rect contentRec = new Rect();
    private int content_Height = 0;

    private static int ITEM_WIDTH;

    private static int ITEM_HEIGHT;

    private static int SPACE_DISTANCE;

    private static int SHADOW_WIDTH;
    private static int BORDER_WIDTH;

    private Bitmap defaultBitmap;
    private static int loadingBitmapWidth, loadingBitmapHeight;

    /**
     * Static, so it is shared by the fling threads of every instance; each thread adds itself on
     * construction and removes the head entry when done, always while holding the list's lock.
     */
    static ArrayList<ExecuteFlingThread> threadStack = new ArrayList<ExecuteFlingThread>();
    private ArrayList<String> urlList = new ArrayList<String>();
    /**
     * These flags are read and written by both the UI thread and the fling thread, hence volatile.
     */
    private volatile boolean scrollWhenFling = false;
    private volatile boolean onFling = false;
    private volatile boolean justEndFling = false;

    private List<Image> imageList;
    private View allView;
    private DiscussItemDrawable disscussItemDrawable;
    private boolean isInloading = true;
    private boolean loadCompleted = false;

    /**
     * Cache digest per picture position, used to request a reload when drawing that picture
     * throws.
     */
    private HashMap<Integer, GlobalImageCache.BitmapDigest> digests = new HashMap<Integer, GlobalImageCache.BitmapDigest>();

    /**
     * A later digest for the same position replaces the earlier one.
     */
    public void addDigests(GlobalImageCache.BitmapDigest digest, Integer position) {
	digests.put(position, digest);
    }

    public boolean isInloading() {
	return isInloading;
    }

    /**
     * The two setters call each other only with false after a true, so the chain stops after one
     * step; marking loading clears the completed flag.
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

    public void setLoadCompleted(boolean loadCompleted) {
	this.loadCompleted = loadCompleted;
	if (loadCompleted) {
	    setInloading(false);
	}
    }

    public void addUrl(String url) {
	urlList.add(url);
    }

    public String getUrl(int position) {
	// A position past the end yields an empty string instead of throwing; a negative position
	// still reaches get and throws.
	return urlList.size() <= position ? "" : urlList.get(position);
    }

    public int getUrlListSize() {
	return this.urlList.size();
    }

    /**
     * Alpha and color filters are ignored; every paint keeps its own settings.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
	return PixelFormat.UNKNOWN;
    }

    /**
     * Fills the shared paints and pixel sizes from resources. The logo is decoded here only to
     * record its size for centering the placeholder; each instance decodes its own copy in the
     * constructor.
     */
    public static void initElements(Resources resources) {
	titlePaint.setTextSize(resources.getDimension(R.dimen.discuss_head_textSize));
	titlePaint.setColor(resources.getColor(R.color.discuss_black_textColor));

	textPaint1.setTextSize(resources.getDimension(R.dimen.discuss_head_textSize));
	textPaint1.setColor(resources.getColor(R.color.discuss_black_textColor));
	textPaint2.setTextSize(resources.getDimension(R.dimen.discuss_head_textSize));
	textPaint2.setColor(resources.getColor(R.color.discuss_black_textColor));

	textPaint1.setTextAlign(Paint.Align.LEFT);
	textPaint2.setTextAlign(Paint.Align.RIGHT);

	linePaint.setColor(Color.GRAY);
	whiteBackgroundRectPaint.setColor(Color.WHITE);
	trianglePaint.setColor(Color.BLACK);

	smallTextPaint.setTextSize((resources.getDimension(R.dimen.stroll_text_small)));
	smallTextPaint.setColor(Color.GRAY);
	smallTextPaint.setTextAlign(Paint.Align.CENTER);

	loadText = resources.getString(R.string.loading);
	Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.image_logo);
	loadingBitmapWidth = defaultBitmap.getWidth();
	loadingBitmapHeight = defaultBitmap.getHeight();

	drawFontHeight = (int) resources.getDimension(R.dimen.discuss_draw_font_height);
	// Adding the font height turns these top margins into text baselines, since drawText positions
	// text by its baseline.
	headTextLayoutHeight = (int) resources.getDimension(R.dimen.discuss_item_head_height) + drawFontHeight;

	headTitleMariginTop = (int) resources.getDimension(R.dimen.discuss_item_title_marginTop) + drawFontHeight;

	headUserMariginTop = (int) resources.getDimension(R.dimen.discuss_item_user_mariginTop) + drawFontHeight;

	headTimeMariginRight = (int) resources.getDimension(R.dimen.discuss_item_time_mariginRight);

	detailIniHeight = (int) resources.getDimension(R.dimen.discuss_detail_layout_withoutContent_height);

	contentMarginBottom = (int) resources.getDimension(R.dimen.discuss_content_margin_bottom);
	ITEM_WIDTH = (int) resources.getDimension(R.dimen.discuss_gallery_image_height);
	ITEM_HEIGHT = (int) resources.getDimension(R.dimen.discuss_gallery_image_width);

	SPACE_DISTANCE = (int) resources.getDimension(R.dimen.discuss_gallery_image_space);

	ITEM_TOP_MARGIN = (int) resources.getDimension(R.dimen.discuss_gallery_image_marginTop);
	BORDER_WIDTH = (int) resources.getDimension(R.dimen.discuss_gallery_image_border);

	// Fixed at 7 pixels, not scaled by screen density like the other sizes.
	SHADOW_WIDTH = 7;
    }

    private static int ITEM_TOP_MARGIN;

    @Override
    public void draw(Canvas canvas) {
	// Drawing order matters: header, panel, pictures, then the fade shadows last so they lie over
	// the pictures.
	Rect viewRect = getBounds();

	// Turns on anti-aliasing and bitmap filtering for every paint used on this canvas.
	canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

	canvas.drawText("晒单帖：" + orderTitle, viewRect.left, viewRect.top + headTitleMariginTop, titlePaint);

	drawTriangle(canvas, getBounds());

	canvas.drawText("发表用户:" + userName, viewRect.left, viewRect.top + headUserMariginTop, textPaint1);

	// textPaint2 is right-aligned, so x marks where the date text ends, headTimeMariginRight left
	// of the reply count that ends at the right bound.
	canvas.drawText("发表日期 " + time, viewRect.right - headTimeMariginRight, viewRect.top + headUserMariginTop, textPaint2);

	canvas.drawText(replyCount, viewRect.right, viewRect.top + headUserMariginTop, textPaint2);

	if (contentLayout != null && contentLayout.getVisibility() != View.GONE) {
	    // The first pass after refresh(RelativeLayout) takes the visible height as is; later
	    // passes only raise it.
	    if (needGetContentHeight) {
		contentLayout.getGlobalVisibleRect(contentRec);
		content_Height = contentRec.bottom - contentRec.top;
		needGetContentHeight = false;
	    }
	    contentLayout.getGlobalVisibleRect(contentRec);
	    // The global visible rect covers only the on-screen part, so keeping the maximum stops the
	    // panel from shrinking as the layout scrolls off screen; for example, measures of 120 then
	    // 80 keep content_Height at 120.
	    if ((contentRec.bottom - contentRec.top) > content_Height) {
		content_Height = contentRec.bottom - contentRec.top;
	    }
	    // The panel starts one pixel below the header and spans detailIniHeight plus the content
	    // height and its bottom margin; with no visible content layout only detailIniHeight is
	    // used.
	    picturesRect.set(viewRect.left, (viewRect.top + headTextLayoutHeight + 1), viewRect.right, (viewRect.top + headTextLayoutHeight) + detailIniHeight + (content_Height + contentMarginBottom));
	} else {
	    picturesRect.set(viewRect.left, (viewRect.top + headTextLayoutHeight + 1), viewRect.right, (viewRect.top + headTextLayoutHeight) + detailIniHeight);
	}
	canvas.drawRect(picturesRect, whiteBackgroundRectPaint);
	// Four lines frame the panel: left, right, top and bottom edges.
	canvas.drawLine(picturesRect.left, picturesRect.top, picturesRect.left + 1, picturesRect.bottom, linePaint);
	canvas.drawLine(picturesRect.right, picturesRect.top, picturesRect.right - 1, picturesRect.bottom, linePaint);
	canvas.drawLine(picturesRect.left, picturesRect.top, picturesRect.right, picturesRect.top + 1, linePaint);
	canvas.drawLine(picturesRect.left, picturesRect.bottom, picturesRect.right, picturesRect.bottom + 1, linePaint);

	// Slot positions depend on picturesRect, which is only known here, so the first draw computes
	// them and later draws only move them.
	if (firstDraw) {
	    initDrawPictures(canvas);
	    firstDraw = false;
	} else {
	    DrawPictures(canvas);
	}
	drawShadows(canvas);
    }

    /**
     * Puts a small down-pointing triangle 3 pixels after the measured title text: 9 pixels wide
     * and 6 tall, its top 1.2 font heights above the title baseline.
     */
    public void drawTriangle(Canvas canvas, Rect viewRect) {
	float textWidth = titlePaint.measureText("晒单帖：" + orderTitle);
	float beginX = viewRect.left + textWidth + 3;
	float beginY = (float) (viewRect.top + headTitleMariginTop);
	beginY = beginY - (float) (drawFontHeight * 1.2);

	Path path = new Path();
	path.moveTo(beginX, beginY);
	path.lineTo(4.5f * 2 + beginX, beginY);
	path.lineTo(4.5f * 1 + beginX, 6 + beginY);
	path.close();
	canvas.drawPath(path, trianglePaint);
    }

    public void initDrawPictures(Canvas canvas) {
	canvas.save();
	// Clipping inside the side borders hides the parts of slots that have slid past the frame;
	// save and restore keep this clip away from the shadows drawn afterward.
	canvas.clipRect(picturesRect.left + BORDER_WIDTH, picturesRect.top, picturesRect.right - BORDER_WIDTH, picturesRect.bottom);
	for (int i = 0; i < drawableRectArray.length; i++) {
	    tryMatchRectWithBitmap(i);
	    drawBitmap(canvas, i);
	}
	canvas.restore();
    }

    /**
     * Handles touches on the host view: touches outside the panel rect return false so the view
     * treats them normally, the rest feed the gesture detector.
     */
    private class pictureViewTouchListener implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private GestureDetector gestureDetector;
	private static final int FLING_MIN_DISTANCE = 20;
	private static final int FLING_THRESHOLE_VELOCITY = 100;

	private static final int SCROLL_STATE_DEFAULT = 0;
	private static final int SCROLL_STATE_HORIZONTAL = 1;
	private static final int SCROLL_STATE_NOT_HORIZONTAL = 2;

	/**
	 * Set by onScroll, reset to the default on finger up and after each fling.
	 */
	private int ScrollState = 0;

	public pictureViewTouchListener(MyActivity context) {
	    gestureDetector = new GestureDetector(context.getActivity(), this);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
	    boolean result = true;
	    if (event.getX() < picturesRect.left || event.getX() > picturesRect.right || event.getY() < picturesRect.top || event.getY() > picturesRect.bottom) {
		result = false;
	    } else {
		gestureDetector.onTouchEvent(event);

		// Keep the parent from stealing a horizontal drag over the pictures
		if (ScrollState == SCROLL_STATE_HORIZONTAL) {
		    allView.getParent().requestDisallowInterceptTouchEvent(true);
		}

		switch (event.getAction()) {
		// The gesture listener has no up callback, so onUp is called here to reset the scroll
		// state when the finger lifts.
		case MotionEvent.ACTION_UP:
		    onUp(event);
		    break;
		default:
		    break;
		}
	    }
	    return result;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onDown(MotionEvent event) {
	    return false;
	}

	public boolean onUp(MotionEvent event) {
	    ScrollState = SCROLL_STATE_DEFAULT;
	    return true;
	}

	@Override
	public boolean onScroll(MotionEvent lastEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
	    boolean result = true;
	    // A move counts as horizontal when its x change exceeds its y change. distanceX is the
	    // previous x minus the current x, so dragging left gives a positive value and DrawPictures
	    // moves the slots left with the finger.
	    if (Math.abs(distanceX) > Math.abs(distanceY)) {
		ScrollState = SCROLL_STATE_HORIZONTAL;
		// Scrolling while a fling runs makes the fling loop stop at its next step.
		if (onFling) {
		    scrollWhenFling = true;
		}
		// Assigned, not added: if several scroll events come before one draw, only the latest
		// delta is applied.
		x_distance = (int) distanceX;

		disscussItemDrawable.invalidateSelf();
		result = false;
	    } else {
		ScrollState = SCROLL_STATE_NOT_HORIZONTAL;
	    }
	    return result;
	}

	@Override
	public boolean onFling(MotionEvent lastEvent, MotionEvent currentEvent, float velocityX, float velocityY) {
	    try {
		// A fling needs a horizontal scroll state, more than 100 px/s of x velocity and more than
		// 20 px of x travel between the down event and the current event.
		if (ScrollState == SCROLL_STATE_HORIZONTAL && (Math.abs(velocityX) > FLING_THRESHOLE_VELOCITY) && (Math.abs(currentEvent.getX() - lastEvent.getX())) > FLING_MIN_DISTANCE) {
		    // The whole drag span becomes the fling's total distance; this local is separate from
		    // the field of the same name.
		    float x_fling_distance = currentEvent.getX() - lastEvent.getX();
		    float init_speed = velocityX;

		    ExecuteFlingThread executeFlingThread = new ExecuteFlingThread(x_fling_distance, init_speed);
		    Thread thread = new Thread(executeFlingThread);
		    thread.start();
		}
		ScrollState = SCROLL_STATE_DEFAULT;
	    } catch (Exception e) {
	    }
	    return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
	    // Hit-tests the tap against the slot rects and opens the image dialog at the tapped index
	    // when a list of images is present.
	    int position = getSingleTapTargetPic(event);
	    if (position != -1) {
		if (imageList != null && !(imageList.size() == 0)) {

		    View content = InflateUtil.inflate(R.layout.jd_single_page_layout, null);

		    JDBigImageShowingDialog dialog = new JDBigImageShowingDialog(context, content, imageList, position);
		    dialog.show();
		}
	    }
	    return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

    }

    /**
     * Runs one fling on its own thread, moving the strip by a shrinking share of the distance
     * every 50 ms for up to 20 steps.
     */
    public class ExecuteFlingThread implements Runnable {
	float sum_distance = 0;
	float init_speed = 0;
	float now_speed;
	float sum_hasFling_distance = 0;
	ArrayList<Float> newXArray = new ArrayList<Float>();

	/**
	 * Constructed on the UI thread inside onFling, so the thread is registered before it starts.
	 */
	private ExecuteFlingThread(float sum_distance, float init_speed) {
	    this.sum_distance = sum_distance;
	    this.init_speed = init_speed;
	    synchronized (threadStack) {
		threadStack.add(this);
	    }
	}

	@Override
	public void run() {
	    // savedRectArray receives references to the same Rect objects, so it follows later moves;
	    // savedRectLeftArray keeps the left edges as numbers taken at fling start.
	    for (int i = 0; i < drawableRectArray.length; i++) {
		savedRectArray[i] = drawableRectArray[i];
		savedRectLeftArray[i] = drawableRectArray[i].left;
	    }
	    x_fling_distance = 0;

	    onFling = true;
	    int i;
	    // Animate the fling in 20 steps, stopping early if a new scroll starts
	    for (i = 0; i < 20; i++) {
		if (scrollWhenFling) {
		    scrollWhenFling = false;
		    justEndFling = true;
		    break;
		}
		// Negated because the fling distance is current minus down x: a rightward drag gives a
		// positive distance, a negative shift, and slots that move right.
		x_distance = -simpleDecayInertiaFlingDistance(i);
		// Drawable invalidation must run on the UI thread, so it is posted to the application's
		// main handler rather than called here.
		MyApplication.getInstance().getHandler().post(new Runnable() {

		    @Override
		    public void run() {
			disscussItemDrawable.invalidateSelf();
		    }
		});
		try {
		    // 20 steps of 50 ms make a full fling last about one second.
		    Thread.currentThread().sleep(50);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	    onFling = false;
	    // Set on both the finished and the interrupted path, so the next DrawPictures draws in
	    // place and drops any pending shift.
	    justEndFling = true;
	    try {
		this.finalize();
		synchronized (threadStack) {
		    // Removes the oldest registered entry from the shared list.
		    threadStack.remove(0);
		}
	    } catch (Throwable e) {
		e.printStackTrace();
	    }
	}

	@Deprecated
	public int inertiaFlingDistance(int phase) {
	    int result;
	    if (init_speed > 0) {
		now_speed = init_speed - phase * 510;
		result = (int) (((2 * now_speed - 510) / 2000) * 30 * 17);
	    } else {
		now_speed = init_speed + phase * 510;
		result = (int) (((2 * now_speed + 510) / 2000) * 30 * 17);
	    }
	    sum_hasFling_distance += result;
	    return result;
	}

	/**
	 * Moves a constant 1/30 of the total distance on every call, truncated to whole pixels.
	 */
	public int simpleConstantInertiaFlingDistance(int phase) {
	    int result;
	    result = (int) (sum_distance / 30);
	    sum_hasFling_distance += result;
	    return result;
	}

	/**
	 * Moves 15 percent of what remains each call. For 200 px the first steps are 30, 25 and 21 px,
	 * and once 6 px or fewer remain, truncation makes every further step 0.
	 */
	public int simpleDecayInertiaFlingDistance(int phase) {
	    int result;
	    result = (int) ((sum_distance - sum_hasFling_distance) * 0.15);
	    sum_hasFling_distance += result;
	    return result;
	}
    }

    /**
     * Applies the pending shift to every slot when checkIsCanScroll allows it, then draws them all
     * inside the bordered clip.
     */
    public void DrawPictures(Canvas canvas) {
	canvas.save();
	canvas.clipRect(picturesRect.left + BORDER_WIDTH, picturesRect.top, picturesRect.right - BORDER_WIDTH, picturesRect.bottom);
	// Right after a fling ends, the slots are drawn where they are and any pending shift is
	// discarded.
	if (justEndFling) {
	    justEndFling = false;
	    x_distance = 0;
	    for (int i = 0; i < drawableRectArray.length; i++) {
		drawBitmap(canvas, i);
	    }
	    canvas.restore();
	    return;
	}
	if (checkIsCanScroll()) {
	    for (int i = 0; i < drawableRectArray.length; i++) {
		drawableRectArray[i].set(drawableRectArray[i].left - x_distance, drawableRectArray[i].top, drawableRectArray[i].right - x_distance, drawableRectArray[i].bottom);

		drawBitmap(canvas, i);
	    }
	} else {
	    for (int i = 0; i < drawableRectArray.length; i++) {
		drawBitmap(canvas, i);
	    }
	}
	// Zeroed on both paths, so a shift blocked at an edge is not applied on a later draw.
	x_distance = 0;
	canvas.restore();
    }

    /**
     * A null entry and a recycled bitmap are both replaced by the placeholder, so a recycled
     * bitmap is never handed to the canvas.
     */
    private void drawBitmap(Canvas canvas, int position) {
	if (bitmapArray[position] == null) {
	    bitmapArray[position] = defaultBitmap;
	    drawDefultBitmap(canvas, position);
	} else if (bitmapArray[position] == defaultBitmap) {
	    drawDefultBitmap(canvas, position);
	} else if (bitmapArray[position].isRecycled()) {
	    drawRecyledBitmap(canvas, position);
	} else {
	    drawNormalBtimap(canvas, position);
	}
    }

    private void drawNormalBtimap(Canvas canvas, int position) {
	Bitmap bitmap;
	try {
	    bitmap = bitmapArray[position];
	    // A null source rect draws the whole bitmap scaled into the slot rect.
	    canvas.drawBitmap(bitmap, null, drawableRectArray[position], bitmapPaint);
	} catch (Exception e) {
	    // Drawing failed: reset the cached image state and ask the processor to load it again
	    GlobalImageCache.BitmapDigest digest = this.digests.get(position);
	    // Only a position with a recorded digest is reloaded, and its digest is removed afterward,
	    // so another failure there requests nothing until a new digest is added.
	    if (digest != null) {
		bitmapArray[position] = null;
		if (this.subViewHolder != null) {
		    SubViewBinder svb = subViewHolder.getAdapter().getViewBinder();
		    if (svb instanceof ProductDetailFragment.DiscussSubViewBinder) {
			ProductDetailFragment.DiscussSubViewBinder ssvb = (ProductDetailFragment.DiscussSubViewBinder) svb;
			ProductDetailFragment.DiscussSimpleImageProcessor processor = (ProductDetailFragment.DiscussSimpleImageProcessor) ssvb.getSimpleImageProcessor();
			GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(digest);
			imageState.none();
			processor.show(subViewHolder, imageState);
			this.digests.remove(position);
		    }
		}
	    }
	}
    }

    private void drawDefultBitmap(Canvas canvas, int position) {
	// Centre of the slot: the caption is centered there by smallTextPaint's alignment, and the
	// logo is centered on it and pushed 10 dp down.
	float tempX = drawableRectArray[position].right - drawableRectArray[position].width() / 2;
	float tempY = drawableRectArray[position].bottom - drawableRectArray[position].height() / 2;
	canvas.drawText(loadText, tempX, tempY, smallTextPaint);
	canvas.drawBitmap(defaultBitmap, tempX - loadingBitmapWidth / 2, tempY - loadingBitmapHeight / 2 + DPIUtil.dip2px(10), bitmapPaint);
    }

    private void drawRecyledBitmap(Canvas canvas, int position) {
	bitmapArray[position] = defaultBitmap;
	drawDefultBitmap(canvas, position);
    }

    /**
     * Draws a white-to-transparent fade at the left edge when the first slot starts left of the
     * inner border, and at the right edge when the last slot ends past it, across the slot band's
     * height. Nothing is drawn when there are no slots.
     */
    public void drawShadows(Canvas canvas) {
	int startColor = 0xffffffff;
	int endColor = 0x00ffffff;
	if (drawableRectArray.length > 0) {
	    if (drawableRectArray[0].left < picturesRect.left + BORDER_WIDTH) {
		GradientDrawable mDrawable1 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { startColor, endColor });
		mDrawable1.setBounds(picturesRect.left + BORDER_WIDTH, picturesRect.top + ITEM_TOP_MARGIN, picturesRect.left + BORDER_WIDTH + SHADOW_WIDTH, picturesRect.top + ITEM_TOP_MARGIN
			+ ITEM_HEIGHT);
		mDrawable1.setShape(GradientDrawable.RECTANGLE);
		mDrawable1.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		mDrawable1.draw(canvas);
	    }
	    if (drawableRectArray[drawableRectArray.length - 1].right > picturesRect.right - BORDER_WIDTH) {
		GradientDrawable mDrawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { endColor, startColor });
		mDrawable2.setBounds(picturesRect.right - BORDER_WIDTH - SHADOW_WIDTH, picturesRect.top + ITEM_TOP_MARGIN, picturesRect.right - BORDER_WIDTH, picturesRect.top + ITEM_TOP_MARGIN
			+ ITEM_HEIGHT);
		mDrawable2.setShape(GradientDrawable.RECTANGLE);
		mDrawable2.setGradientType(GradientDrawable.LINEAR_GRADIENT);

		mDrawable2.draw(canvas);
	    }
	}
    }

    public void updateText(OrderComment orderComment) {
	this.orderTitle = orderComment.getTitle();
	this.userName = orderComment.getUserId();
	// Keeps only the text before the first space of the creation time; a time with no space is
	// kept whole.
	this.time = ((orderComment.getCreationTime()).split(" "))[0];
	this.replyCount = orderComment.getReplyCount();

	invalidateSelf();
    }

    /**
     * Returns false with no slots or no pending shift, and blocks a rightward shift (negative)
     * once the first slot's left is at or right of the inner left edge, and a leftward one once
     * the last slot's right is at or left of the inner right edge. For example, an inner left of
     * 10, a first left of 10 and a shift of -5 give false.
     */
    public boolean checkIsCanScroll() {
	if (drawableRectArray.length > 0 && x_distance != 0) {
	    if ((x_distance < 0) && (drawableRectArray[0].left >= picturesRect.left+BORDER_WIDTH)) {
		return false;
	    } else if ((x_distance > 0) && (drawableRectArray[drawableRectArray.length - 1].right <= picturesRect.right-BORDER_WIDTH)) {
		return false;
	    }
	    return true;
	}
	return false;
    }

    /**
     * Runs the same edge test on the left edges saved at fling start moved by the fling distance,
     * taking the last slot's right as its saved left plus ITEM_WIDTH.
     */
    public boolean checkIsCanFlingScroll() {
	if (savedRectLeftArray.length > 0) {
	    if ((x_fling_distance < 0) && ((savedRectLeftArray[0] - x_fling_distance) >= picturesRect.left+BORDER_WIDTH)) {
		return false;
	    } else if ((x_fling_distance > 0) && ((savedRectLeftArray[savedRectLeftArray.length - 1] + ITEM_WIDTH - x_fling_distance) <= picturesRect.right-BORDER_WIDTH)) {
		return false;
	    }
	    return true;
	}
	return false;
    }

    /**
     * Every slot starts with the placeholder, so pictures show the loading logo until refresh
     * supplies bitmaps. The touch listener set here replaces any earlier one on the view, and
     * disscussItemDrawable lets the inner classes invalidate this drawable.
     */
    public DiscussItemDrawable(MyActivity c, View view, int picSize, List<Image> imageList) {
	this.imageList = imageList;
	this.context = c;
	this.resources = c.getResources();
	allView = view;
	defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.image_logo);
	bitmapArray = new Bitmap[picSize];
	for (int i = 0; i < picSize; i++) {
	    bitmapArray[i] = defaultBitmap;
	}

	drawableRectArray = new Rect[picSize];
	savedRectArray = new Rect[picSize];
	savedRectLeftArray = new int[picSize];
	for (int i = 0; i < bitmapArray.length; i++) {
	    drawableRectArray[i] = new Rect();
	    savedRectArray[i] = new Rect();
	    savedRectLeftArray[i] = 0;
	}

	disscussItemDrawable = this;
	allView.setOnTouchListener(new pictureViewTouchListener(c));

    }

    /**
     * Prepares for a different picture count: the new bitmap array is all null, which drawBitmap
     * turns into placeholders, and firstDraw makes the next draw lay the slots out again.
     * imageList and the fling flags are left as they are.
     */
    public void clearUrls(int newPicSize) {
	urlList.clear();
	this.digests.clear();
	subViewHolder = null;
	this.bitmapArray = new Bitmap[newPicSize];
	this.drawableRectArray = new Rect[newPicSize];
	this.savedRectArray = new Rect[newPicSize];
	this.savedRectLeftArray = new int[newPicSize];
	for (int i = 0; i < bitmapArray.length; i++) {
	    drawableRectArray[i] = new Rect();
	    savedRectArray[i] = new Rect();
	    savedRectLeftArray[i] = 0;
	}

	firstDraw = true;
	x_distance = 0;
    }

    public void refresh(String content) {
	this.content = content;
    }

    /**
     * Clears the stored height so the next draw measures the new layout from scratch.
     */
    public void refresh(RelativeLayout contentLayout) {
	this.contentLayout = contentLayout;
	needGetContentHeight = true;

	invalidateSelf();
    }

    /**
     * A non-null bitmap marks loading complete; a position outside the arrays is ignored.
     */
    public void refresh(Bitmap bitmap, int position) {
	if (bitmap != null) {
	    setLoadCompleted(true);
	}

	if (position < bitmapArray.length) {
	    bitmapArray[position] = bitmap;
	    // left plus right is twice the slot's current centre. After re-fitting at the home slot,
	    // the rect is offset back to that centre, keeping the scroll position: old 100..200 (sum
	    // 300) and new 20..100 (sum 120) give an offset of 90, so 110..190.
	    int scrolledSum = drawableRectArray[position].left + drawableRectArray[position].right;
	    tryMatchRectWithBitmap(position);
	    // Before the first draw the slots are not laid out yet, so no offset is applied.
	    if (!firstDraw) {
		drawableRectArray[position].offset((scrolledSum - drawableRectArray[position].left - drawableRectArray[position].right) / 2, 0);
	    }
	    invalidateSelf();
	}
    }

    // Places the picture in its gallery slot, centered when the bitmap size is known
    private void tryMatchRectWithBitmap(int position) {
	Bitmap targetBitmap = bitmapArray[position];
	if (targetBitmap != null) {
	    int bitmapWidth = targetBitmap.getWidth();
	    int bitmapHeight = targetBitmap.getHeight();

	    // For a slot 100 wide and a bitmap 60 wide, offsetW is 20 and the rect spans slot+20 to
	    // slot+80; a bitmap wider than the slot gives a negative offset and a rect wider than the
	    // slot.
	    int offsetW = (ITEM_WIDTH - bitmapWidth) / 2;
	    int offsetH = (ITEM_HEIGHT - bitmapHeight) / 2;
	    // Slot n starts at the inner left edge plus n times (ITEM_WIDTH + SPACE_DISTANCE).
	    drawableRectArray[position].set(picturesRect.left + BORDER_WIDTH + (SPACE_DISTANCE + ITEM_WIDTH) * position + offsetW, picturesRect.top + ITEM_TOP_MARGIN + offsetH, picturesRect.left
		    + BORDER_WIDTH + ITEM_WIDTH + (SPACE_DISTANCE + ITEM_WIDTH) * position - offsetW, picturesRect.top + ITEM_TOP_MARGIN + ITEM_WIDTH - offsetH);
	} else {
	    // Without a bitmap the rect fills the whole slot.
	    drawableRectArray[position].set(picturesRect.left + BORDER_WIDTH + (SPACE_DISTANCE + ITEM_WIDTH) * position, picturesRect.top + ITEM_TOP_MARGIN, picturesRect.left + BORDER_WIDTH + ITEM_WIDTH
		    + (SPACE_DISTANCE + ITEM_WIDTH) * position, picturesRect.top + ITEM_TOP_MARGIN + ITEM_WIDTH);
	}

    }

    public SimpleBeanAdapter.SubViewHolder getSubViewHolder() {
	return subViewHolder;
    }

    public void setSubViewHolder(SimpleBeanAdapter.SubViewHolder subViewHolder) {
	this.subViewHolder = subViewHolder;
    }

    public void updateImageList(List<Image> imageList) {
	this.imageList = imageList;
    }

    /**
     * Returns the first slot containing the point, or -1 when none does.
     */
    public int getSingleTapTargetPic(MotionEvent event) {
	float x = event.getX();
	float y = event.getY();
	for (int i = 0; i < drawableRectArray.length; i++) {
	    if (isXYInRec(x, y, drawableRectArray[i])) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Edges are inclusive, so a point exactly on a border counts as inside.
     */
    public boolean isXYInRec(float x, float y, Rect rect) {
	if (rect.left <= x && rect.right >= x && rect.top <= y && rect.bottom >= y) {
	    return true;
	}
	return false;
    }

    /**
     * The same value gives the vertical extent of a full slot in tryMatchRectWithBitmap.
     */
    public int getItemHeight() {
	return ITEM_WIDTH;
    }
}
