/*
 * Supplies one page per product for the order dialog's ViewPager and turns a cancel inside a page
 * into a removal from the shared product list. Each page's content, details or logistics, is
 * chosen from the dialog title's current text, and returning POSITION_NONE makes the pager rebuild
 * every page after a change so page indexes follow the shortened list.
 */
package com.weltetia.app.pad.personal;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.common.entity.Product;

import java.util.ArrayList;

/**
 * 我的订单 -- 订单详情页面
 */
public class OrderDetailViewpageAdapter extends PagerAdapter {
    public static final String TAG = "OrderDetailViewpageAdapter";
    private MyActivity mMyActivity;
    private ArrayList<Product> mProductArrayList;

    private OrderDetailDialogLayout mOrderDetailDialogLayout;
    private OrderDetailsPopupWindow mDetailsPopupWindow;
    /**
     * Outer listener told of each cancel after the list has changed; may be null.
     */
    private OnOrderCancelListner listner;
    private Resources resources;

    /**
     * This constructor leaves the popup window null.
     */
    public OrderDetailViewpageAdapter(MyActivity myActivity,
            ArrayList<Product> list,
            OrderDetailDialogLayout orderDetailDialogLayout){
        mMyActivity = myActivity;
        resources = myActivity.getResources();
        mProductArrayList = list;
        mOrderDetailDialogLayout = orderDetailDialogLayout;
    }

    public OrderDetailViewpageAdapter(MyActivity myActivity,
            ArrayList<Product> list,
            OrderDetailDialogLayout orderDetailDialogLayout, OrderDetailsPopupWindow orderDetailsPopupWindow) {
        mMyActivity = myActivity;
        mProductArrayList = list;
        resources = myActivity.getResources();
        mOrderDetailDialogLayout = orderDetailDialogLayout;
        mDetailsPopupWindow = orderDetailsPopupWindow;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mProductArrayList == null ? 0 : mProductArrayList.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        OrderDetailLayout orderDetailLayout=new OrderDetailLayout(mMyActivity,
                container,position,mProductArrayList,
                mOrderDetailDialogLayout, mDetailsPopupWindow);
        // Removes the cancelled product from the shared list, refreshes the pager, then passes the
        // removed index on, so the outer listener already sees the new count.
        orderDetailLayout.setOnOrderCancelLisetner(new OnOrderCancelListner(){
            @Override
            public void onCancel(int position) {
                mProductArrayList.remove(position);
                notifyDataSetChanged();
                if(listner != null){
                listner.onCancel(position);
                }
            }
        });
        View currentView = null;
        TextView titleTv = (TextView)mOrderDetailDialogLayout.getCustomView()
            .findViewById(R.id.order_details_dialog_title);
        // Pages show order details while the title reads the order-detail string and logistics
        // otherwise, so the dialog layout must set its title before it installs this adapter.
        if (resources.getString(R.string.order_info_detail).equals(titleTv.getText())){
            currentView = orderDetailLayout.initOrderDetailsView();
            orderDetailLayout.getOrderDetails();
        } else {
            currentView = orderDetailLayout.initOrderMessageView();
            orderDetailLayout.getOrderMessage();
        }
        // The returned view itself is the key object, matching the identity check in
        // isViewFromObject.
        return currentView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes notifyDataSetChanged re-create all pages, so each gets
        // the position it now has in the list.
        return POSITION_NONE;
    }

    /**
     * 设置取消订单监听器
     * @param orderCancelListner
     */
    public void setOnOrderCancelListner(OnOrderCancelListner orderCancelListner){
        listner = orderCancelListner;
    }

    public interface OnOrderCancelListner{
        public void onCancel(int position);
    }
}
