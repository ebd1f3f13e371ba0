/*
 * Issues one of two flash-sale HTTP requests through the activity's async pool and turns the JSON
 * reply into a list of Product for the abstract onData. The list request flattens the products of
 * every area into one list, while the single request reads one array. Both listeners store
 * message, set isLoadedData after onData, clear it on error and hide the progress view. setContext
 * must be called before any request, since requests and progress updates all go through mActivity.
 */
package com.weltetia.app.pad.home;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.entity.MiaoSha;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONArrayPoxy;

import java.util.ArrayList;
import java.util.List;

public abstract class PanicBuyingBase implements JDComponents {

	protected final String TAG = "PanicBuyingBase";
	private static final long serialVersionUID = 1L;
	/**
	 * Target for product and button views; within this class it is set only by setView.
	 */
	public ViewGroup viewGroup;
	public MyActivity mActivity;
	/**
	 * message and url are written by the listeners before onData, so subclasses can read them
	 * there.
	 */
	public String message;
	public String url;
	public View loading;
	/**
	 * True once data has been delivered. It is cleared on a request error so that a subclass's
	 * onResume can retry.
	 */
	public boolean isLoadedData;
	private OnEndListener onEndListener;
	
	/**
	 * 请求列表
	 */
	public void getPanicBuyingList(HttpGroup.HttpTaskListener categoryListListener) 
	{
		// Progress appears before the request is queued; the onEnd and onError paths hide it.
		showProgress();
		HttpSetting httpSetting = new HttpSetting();
    	httpSetting.setFunctionId("miaoShaAreaList");
    	httpSetting.setEffect(0);
    	httpSetting.setNotifyUser(false);
    	httpSetting.setListener(categoryListListener);
    	mActivity.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * 请求列表
	 */
	public void getPanicBuyingList() 
	{
		// Uses the shared panicBuyingListListener, so the reply reaches this object's onData with
		// isList true.
		getPanicBuyingList(panicBuyingListListener);
	}
	
	/**
	 * 请求秒杀
	 */
	public void getPanicBuying(HttpGroup.HttpTaskListener httpTaskListener) 
	{
		showProgress();
		HttpSetting httpSetting = new HttpSetting();
    	httpSetting.setFunctionId("indexMiaoShaArea");
    	httpSetting.setEffect(0);
    	httpSetting.setNotifyUser(false);
    	httpSetting.setListener(httpTaskListener);
    	mActivity.getHttpGroupaAsynPool().add(httpSetting);
	}
	
	/**
	 * 请求秒杀
	 */
	public void getPanicBuying() 
	{
		// Uses panicBuyingListener, so the reply reaches onData with isList false.
		getPanicBuying(panicBuyingListener);
	}
	
	@Override
	public void setContext(MyActivity context) {
		this.mActivity = context;
	}
	
	public HttpGroup.OnAllListener panicBuyingListListener = new HttpGroup.OnAllListener() 
	{
		public void onStart() {
			
		}
	
		public void onEnd(HttpResponse httpResponse)
		{
			try 
			{
				JSONArrayPoxy jsonArrayPoxy = httpResponse.getJSONObject().getJSONArrayOrNull("miaoShaList");
				message = httpResponse.getJSONObject().getStringOrNull("message");
				url = httpResponse.getJSONObject().getStringOrNull("url");
				TextUtils.isEmpty(url);
				// A null area list returns early without calling onData; finally still hides
				// progress.
				List<MiaoSha> list = MiaoSha.toList(jsonArrayPoxy);
				if(list==null)
				{
					return;
				}
				List<Product> products = new ArrayList<Product>();
				
				for(int i=0;i<list.size();i++)
				{
					MiaoSha ms = list.get(i);
					List<Product> wareInfoList = ms.getWareInfoList();
					// An area with no ware list is skipped.
					if(wareInfoList==null)
					{
						continue;
					}
					// Products keep the order of the areas and then of the items within each area;
					// areas of 2 and 3 items give 5 products.
					for(int j=0;j<wareInfoList.size();j++)
					{
						products.add(wareInfoList.get(j));
					}
				}
				onData(products, true);
				// Set only after onData returns; a parse or onData exception leaves it as it was.
				isLoadedData = true;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				hideProgress();
			}
		}
	
		public void onProgress(final int max,final int progress) 
		{
        	
		}
	
		public void onError(HttpError error)
		{
			// Cleared so that the next onResume triggers a fresh request.
			isLoadedData = false;
			hideProgress();
		}
	};
	
	public HttpGroup.OnAllListener panicBuyingListener = new HttpGroup.OnAllListener() 
	{
		public void onStart() {
			
		}
	
		public void onEnd(HttpResponse httpResponse)
		{
			try 
			{
				JSONArrayPoxy jsonArrayPoxy = httpResponse.getJSONObject().getJSONArrayOrNull("indexMiaoSha");
				message = httpResponse.getJSONObject().getStringOrNull("message");
				List<Product> products = Product.toList(jsonArrayPoxy, 17);
				onData(products, false);
				isLoadedData = true;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				hideProgress();
				// onEndListener runs after every onEnd, including when parsing failed, but not
				// from onError.
				if(onEndListener!=null)
					onEndListener.onEnd();
			}
		}
	
		public void onProgress(final int max,final int progress) 
		{
        	
		}
	
		public void onError(HttpError error)
		{
			isLoadedData = false;
			hideProgress();
		}
	};
	
	public abstract void createComponent();

	public abstract void onResume();
	/**
	 * 实现数据
	 * @param isList 是否是列表
	 */
	public abstract void onData(List<Product> products, boolean isList);

	public void setProgressView(View show) {
		loading = show;
	}
	
	public void showProgress() {
		if (loading != null) {
			// Visibility changes go through mActivity.post; without a loading view, both methods
			// do nothing.
			mActivity.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	public void hideProgress() {
		if (loading != null) {
			mActivity.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
				}
			});
		}
	}
	
	@Override
    public void setView(View view)
    {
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
	
	public OnEndListener getOnEndListener() {
		return onEndListener;
	}

	public void setOnEndListener(OnEndListener onEndListener) {
		this.onEndListener = onEndListener;
	}
	
	
}
