package com.weltetia.app.pad.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.adapter.SimpleBeanAdapter;
import com.weltetia.app.pad.adapter.helper.SimpleImageProcessor;
import com.weltetia.app.pad.adapter.helper.SimpleSubViewBinder;
import com.weltetia.app.pad.adapter.helper.UIRunnable;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.frame.TaskModule;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.common.entity.Comment;
import com.weltetia.common.entity.Image;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.utils.Log;
import com.weltetia.common.utils.cache.GlobalImageCache;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

//商品详情界面：评论列表、评论图片以及对应的任务模块。
public class ProductDetailFragment extends MyActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, CursorInterface ,View.OnTouchListener {
	private View view;
	private Product product;// 商品详情数据
	private MyActivity myActivityContext;

	private long id;// 商品号
	private RelativeLayout mCommentLoadingView;//商品评论Loading
	
	/**
	 * Loads comment pages into the list and shows mCommentLoadingView while a request runs.
	 */
	private class CommentNextPageLoader extends NextPageLoader {

		private String noData;

		private AbsListView listView;

		public CommentNextPageLoader(MyActivity activity,
				AbsListView listView, View loadingView, String url,
				JSONObject params, String noDataString) {
			super(activity, listView, loadingView, url, params, noDataString);
			this.noData = noDataString;
			this.listView = listView;
		}
		
		@Override
		public void onStart() {
			// The visibility change is posted, so it runs through the view's message queue before
			// the base loader starts the request.
			post(new Runnable() {
				@Override
				public void run() {
					mCommentLoadingView.setVisibility(View.VISIBLE);
				}
			});
			super.onStart();
		}
		
		@Override
		public void onEnd(HttpResponse httpResponse) {
			post(new Runnable() {
				@Override
				public void run() {
					mCommentLoadingView.setVisibility(View.GONE);
				}
			});
			super.onEnd(httpResponse);
		}

		@Override
		protected ArrayList<?> toList(HttpResponse httpResponse) {
			ArrayList<?> list = null;
			try {
				// Returns null when the response has no "commentInfoList" array or parsing fails,
				// because any exception is swallowed here.
				list = Comment.toList(httpResponse.getJSONObject()
						.getJSONArray("commentInfoList"), 0);
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void showError() {

		}

		@Override
		protected MySimpleAdapter createAdapter(
				MyActivity ft, AdapterView adapterView, ArrayList<?> list) {
			MySimpleAdapter adapter = new MySimpleAdapter(
					ProductDetailFragment.this, list,
					R.layout.product_detail_comment_item, new String[] {
							"title", "userName", "pros", "cons",
							"cmmentUserClass" }, new int[] { 
							R.id.comment_list_item_title,
							R.id.comment_list_item_username,
							R.id.comment_list_item_pros,
							R.id.comment_list_item_cons,
							R.id.comment_list_item_userlvl }) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View view = super.getView(position, convertView, parent);
					Comment comment = (Comment) getItem(position);
					
					//心得
					TextView experienceTv = (TextView) view
							.findViewById(R.id.comment_list_item_experence);
					experienceTv.setText("心得: " + comment.getContent());
					//购买时间
					TextView timeTv = (TextView) view
							.findViewById(R.id.comment_list_item_insertTime);
					// Keeps only the text before the first space, so a "date time" value shows
					// just its date part.
					timeTv.setText("购买日期  "+comment.getInsertTime().split(" ")[0]);
					//评分
					RatingBar rb = (RatingBar) view
							.findViewById(R.id.comment_list_item_score);
					// intValue drops any fraction, so a score of 4.5 shows as 4 stars.
					rb.setRating(comment.getScore().intValue());
					// Book comments hide the pros and cons rows.
					if (product.isBook()) {
						TextView commentListItemPros = (TextView) view
								.findViewById(R.id.comment_list_item_pros);
						TextView commentListItemCons = (TextView) view
								.findViewById(R.id.comment_list_item_cons);

						commentListItemPros.setVisibility(View.GONE);
						commentListItemCons.setVisibility(View.GONE);
					}

					// Set on every bind, because a recycled convertView may come back with a
					// different background.
					view.setBackgroundColor(myActivityContext.getResources()
							.getColor(R.color.product_detail_bg));
					return view;
				}
			};
			return adapter;
		}

		@Override
		public void setSelection(int postion) {

		}

	}

	class BuyAskKind {
		String kindstring;

		public String getKindstring() {
			return kindstring;
		}

		public void setKindstring(String kindstring) {
			this.kindstring = kindstring;
		}
	}
	/**内容图片处理
	 */
	public static class DiscussSimpleImageProcessor extends  SimpleImageProcessor {
		@Override
		protected DiscussUIRunnable provideUIRunnable(
				SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
			return new DiscussUIRunnable(subViewHolder, imageState);
		}
	}
	public static class DiscussUIRunnable extends UIRunnable {

		private SimpleBeanAdapter.SubViewHolder subViewHolder;
		private GlobalImageCache.ImageState imageState;

		public DiscussUIRunnable(SimpleBeanAdapter.SubViewHolder subViewHolder, GlobalImageCache.ImageState imageState) {
			super(subViewHolder, imageState);
			this.subViewHolder = subViewHolder;
			this.imageState = imageState;
		}

		@Override
		public void run() {
			View itemView = subViewHolder.getItemView();
			if (itemView == null) {
				// Falls back to the item view held by the base runnable.
				itemView = getItemView();
			}
			// With no view to draw into, references are released and nothing is drawn.
			if (itemView == null) {
				gc();
				return;
			}

			View view = itemView.findViewById(getSubViewHolder().getSubViewId());
			// The item view itself may be the target sub view, since findViewById does not find it
			// among its children.
			if(view==null && itemView.getId() == getSubViewHolder().getSubViewId()){
				view = itemView;
			}
			final GlobalImageCache.BitmapDigest bitmapDigest = GlobalImageCache.getBitmapDigest(imageState);
			if (null != bitmapDigest) {
				// "tag" is the image's index in the list, set in subBind; it picks the drawable
				// slot for this bitmap.
				final int tag = Integer.valueOf(String.valueOf(bitmapDigest.getMoreParameter("tag")));
				DiscussItemDrawable itemDrawable = (DiscussItemDrawable) view.getBackground();
				itemDrawable.addDigests(bitmapDigest, tag);
				
				// Only state 3 hands a bitmap to the drawable; states 0 and 1 keep the loading
				// flag on.
				switch (imageState.getState()) {
				case 0:
					itemDrawable.setInloading(true);
					break;

				case 1:
					itemDrawable.setInloading(true);
					break;

				case 3:
					itemDrawable.refresh(imageState.getBitmap(), tag);
					itemDrawable.setInloading(false);
					break;

				default:
					break;
				}

				gc();
			}

		}

		@Override
		protected void gc() {
			// Drops this class's own references before the base class releases its own.
			subViewHolder = null;
			imageState = null;
			super.gc();
		}

	}
	public class DiscussSubViewBinder extends SimpleSubViewBinder {
		
		public DiscussSubViewBinder(SimpleImageProcessor simpleImageProcessor) {
			super(simpleImageProcessor);
		}
		@Override
		protected boolean subBind(SimpleBeanAdapter.SubViewHolder subViewHolder) {
			final View view = subViewHolder.getSubView();
			final Object subData = subViewHolder.getSubData();
			final List<Image> myData = (List<Image>)subData;
			DiscussItemDrawable itemDrawable = null;
			try{
				// A background that is not a DiscussItemDrawable fails the cast and leaves null,
				// so a new drawable replaces it.
				itemDrawable = (DiscussItemDrawable)view.getBackground();
			}catch (Exception e) {
			}
			boolean isFull = false;
			if(null==itemDrawable){
				itemDrawable = new DiscussItemDrawable(myActivityContext,view,
						myData.size(),myData);
				view.setBackgroundDrawable(itemDrawable);
			}else{
				// If any slot already holds the same small-image URL at the same index, isFull
				// stays true and no images are requested.
				for(int i =0;i<myData.size();i++){
					try {
						if(null!=itemDrawable.getUrl(i)){
							if(myData.get(i).getSmall().equals(itemDrawable.getUrl(i))){
								isFull = true;
							}
						}
					} catch (Exception e) {
						Log.d("debug", "Drawable get url e" + e);
					}
				}
			}
			if(!isFull){
				// Resets the slots to the current list size before requesting, so a recycled view
				// drops the previous item's URLs.
				itemDrawable.clearUrls(myData.size());
				itemDrawable.setSubViewHolder(subViewHolder);
				for(int i =0;i<myData.size();i++){
					GlobalImageCache.BitmapDigest bitmapDigest = new GlobalImageCache.BitmapDigest(myData.get(i).getSmall());
					bitmapDigest.putMoreParameter("tag", i);
					bitmapDigest.putMoreParameter("size", myData.size());
					view.getLayoutParams();
					// Width and height both use the item height, so every image is requested as a
					// square.
					bitmapDigest.setWidth(itemDrawable.getItemHeight());
					bitmapDigest.setHeight(itemDrawable.getItemHeight());
					GlobalImageCache.ImageState imageState = GlobalImageCache.getImageState(bitmapDigest);
					getSimpleImageProcessor().show(subViewHolder,imageState);
				}
			}
			return true;
		}
	}

	/** 商品详情页任务 */
	public static class ProductDetailFragmentTM extends TaskModule {
		ProductDetailFragment task;
		NextPageLoader loader;
		ArrayList<?>  list;

		public ProductDetailFragmentTM(ArrayList<?>  list){
			this.list=list;
		}
		public ProductDetailFragmentTM(){

		}
		public ProductDetailFragmentTM(NextPageLoader loader) {
			super();
			this.loader = loader;
		}

		protected void doInit() {
			// loader is null unless the NextPageLoader constructor was used.
			task = new ProductDetailFragment(loader);

			// Arguments are set here, before doShow commits the fragment.
			task.setArguments(getBundle());
		}

		protected void doShow() {
			replaceAndCommit(task);
		}
	}

}
