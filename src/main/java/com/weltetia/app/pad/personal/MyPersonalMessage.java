/*
 * Shows the logged-in user's message list inside a host view. initView inflates and finds the
 * widgets. initData then attaches the adapter and handlers and starts the first query, so initView
 * must run first. queryMyMessage asks PersonalController for messages, appends them to msgList
 * (which the adapter renders) and switches between loading, list, empty and reload views through
 * mMyActivity.post. When messages arrive, their ids are reported to the server as read and a
 * notification is removed. Two static id sets, shared by every instance, decide which unread rows
 * are drawn bold, and addList moves the ids seen so far into the set that stops the bolding.
 */
package com.weltetia.app.pad.personal;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.controller.PersonalController;
import com.weltetia.app.pad.frame.ApplicationManager;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.product.ProductDetailFragment;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.database.table.PushMessageTable;
import com.weltetia.common.entity.BaseMessage;
import com.weltetia.common.entity.MessageListItem;
import com.weltetia.common.entity.Product;
import com.weltetia.common.entity.SourceEntity;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.DPIUtil;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.NotificationUtils;
import com.weltetia.common.utils.PushMessageUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class MyPersonalMessage {
    private static final String TAG = MyPersonalMessage.class.getSimpleName();
    private MyActivity mMyActivity;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mViewGroup;
    private PersonalController personalController;
    private View myMessageView = null;
    private RelativeLayout loadingBar = null;
    private RadioGroup group = null;
    private RadioButton mAllMsgView = null;
    private RadioButton mSystemMsgView = null;
    private RadioButton mAccountMsgView = null;
    private TextView allMsgView = null;
    private Button mEditMsgButton = null;
    private Button mSetMsgButton = null;
    private int msgType = 0;
    private TextView emptyView = null;
    private LinearLayout loadingView = null;
    private Button reLoadButton = null;
    private RelativeLayout reLoadLayout = null;
    private ListView mListView = null;
    /**
     * Ids of messages that no longer get bold text; it is static, so it outlives this object and
     * is shared by all instances, and it only grows through addList.
     */
    private static HashSet<String> messageReadedFlag = new HashSet<>();
    /**
     * Ids of unread messages that getView has drawn bold; addList copies them into
     * messageReadedFlag, so they render at normal weight from then on.
     */
    private static HashSet<String> tempMessageReadedFlag = new HashSet<>();
    private MySimpleAdapter adapter = null;
    /**
     * Backing list handed to the adapter in setAdapterAndEvent; the adapter reads this same list,
     * so queryMyMessage only needs to add to it and call notifyDataSetChanged.
     */
    private ArrayList<MessageListItem> msgList = null;
    /**
     * These three constants match the whichMsg cases in queryMyMessage: 0 queries every type, 1
     * queries type 20, 2 queries types 1,2,3,5,6.
     */
    private static final int ALL_MSG = 0;
    private static final int SYSTEM_MSG = 1;
    private static final int ACCOUNT_MSG = 2;

    /**
     * Keeps the application context for strings, colors and notifications, and the activity for
     * posting UI work and showing the order popup.
     */
    public MyPersonalMessage(MyActivity context, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        this.mMyActivity = context;
        this.mLayoutInflater = layoutInflater;
        this.mViewGroup = viewGroup;
        this.mContext = context.getActivity().getApplicationContext();
    }

    /**
     * Reuses the order-list layout: only the all-orders list stays visible as the message list,
     * and the other three lists, the radio group and both buttons are hidden (8 is View.GONE, 0 is
     * View.VISIBLE). The logged-in user must exist here, because getUsername is called on it.
     */
    public void initView() {
        this.myMessageView = InflateUtil.inflate(R.layout.my_personal_order, this.mViewGroup, false);
        this.personalController = new PersonalController(LoginControl.getLoginUser().getUsername());
        this.mListView = (ListView) this.myMessageView.findViewById(R.id.my_personal_allOrder_data_list);
        ListView mListView1 = (ListView) this.myMessageView.findViewById(R.id.my_personal_unfinishedOrder_data_list);
        ListView mListView2 = (ListView) this.myMessageView.findViewById(R.id.my_personal_OrderQuickCheck_data_list);
        ListView mListView3 = (ListView) this.myMessageView.findViewById(R.id.my_order_list_pre_month);
        mListView1.setVisibility(8);
        mListView2.setVisibility(8);
        mListView3.setVisibility(8);
        this.emptyView = (TextView) this.myMessageView.findViewById(R.id.my_personal_data_empty);
        // Inflated with no parent and centered (17 is Gravity.CENTER); nothing in this class
        // attaches it to the layout.
        this.loadingView = (LinearLayout) InflateUtil.inflate(R.layout.loading_with_tips, null);
        this.loadingView.setGravity(17);
        this.loadingBar = (RelativeLayout) this.myMessageView.findViewById(R.id.my_personal_list_load);
        this.reLoadLayout = (RelativeLayout) this.myMessageView.findViewById(R.id.personal_order_reload);
        this.reLoadButton = (Button) this.reLoadLayout.findViewById(R.id.reload_button);
        this.group = (RadioGroup) this.myMessageView.findViewById(R.id.my_personal_list_group);
        this.allMsgView = (TextView) this.myMessageView.findViewById(R.id.my_personal_all_msg_view);
        this.mEditMsgButton = (Button) this.myMessageView.findViewById(R.id.my_personal_before_month);
        this.mSetMsgButton = (Button) this.myMessageView.findViewById(R.id.my_personal_set_msg);
        this.mSetMsgButton.setText(this.mContext.getString(R.string.menu_setup));
        this.mEditMsgButton.setText(this.mContext.getString(R.string.comment_my_attention_edit));
        this.mSetMsgButton.setVisibility(8);
        this.mEditMsgButton.setVisibility(8);
        this.group.setVisibility(8);
        this.allMsgView.setVisibility(0);
        this.msgList = new ArrayList<>();
    }

    /**
     * Needs initView to have run, because both calls use mListView, reLoadButton and msgList; 0
     * requests all message types.
     */
    public void initData() {
        setAdapterAndEvent();
        queryMyMessage(0);
    }

    private void setAdapterAndEvent() {
        // A tap is routed by message type: types 1, 5 and 6 open product detail, type 3 opens an
        // order popup, and any other type does nothing.
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MessageListItem item = (MessageListItem) parent.getAdapter().getItem(position);
                if (1 == item.getType().intValue() || 5 == item.getType().intValue() || 6 == item.getType().intValue()) {
                    ProductDetailFragment.ProductDetailFragmentTM ft = new ProductDetailFragment.ProductDetailFragmentTM();
                    Bundle bundle = new Bundle();
                    // If the product id is not a number, the error is only printed and the detail
                    // page opens with no "id" in its bundle.
                    try {
                        bundle.putLong("id", Long.parseLong(item.getProductId()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The source entity records that the page was opened from a message, along
                    // with the message type as text.
                    bundle.putSerializable("source", new SourceEntity("messageDetail", item.getType().toString()));
                    ft.setBundle(bundle);
                    ApplicationManager.go(ft);
                } else if (3 == Integer.valueOf(item.getType().intValue()).intValue()) {
                    // The popup receives a one-item list whose Product carries only the message's
                    // order id.
                    ArrayList<Product> products = new ArrayList<>();
                    Product product = new Product();
                    product.setOrderId(item.getOrderId());
                    products.add(product);
                    OrderDetailsPopupWindow detailsW = new OrderDetailsPopupWindow(MyPersonalMessage.this.mMyActivity, parent, 0, 0, products);
                    detailsW.show();
                }
            }
        });
        // Binds five item keys to five views, then getView adjusts the layout per message type on
        // top of that binding.
        this.adapter = new MySimpleAdapter(this.mMyActivity, this.msgList, R.layout.personal_message_item, new String[]{"title", "content", "productName", "imageurl", "newPrice"}, new int[]{R.id.personal_message_title, R.id.personal_message_content, R.id.personal_message_product_info, R.id.personal_message_product_icon, R.id.personal_message_product_jd_text}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.personal_message_content);
                TextView cmceView = (TextView) view.findViewById(R.id.personal_message_product_info);
                TextView presetPriceView = (TextView) view.findViewById(R.id.personal_message_product_jd_text);
                RelativeLayout productInfoLayout = (RelativeLayout) view.findViewById(R.id.personal_message_product_info_layout);
                ImageView productLogo = (ImageView) view.findViewById(R.id.personal_message_product_icon);
                TextView ask_name = (TextView) view.findViewById(R.id.message_ask_name);
                TextView askTimeTextView = (TextView) view.findViewById(R.id.message_ask_time);
                RelativeLayout answer_content = (RelativeLayout) view.findViewById(R.id.message_answer_content);
                TextView answer_time = (TextView) view.findViewById(R.id.message_answer_time);
                TextView answer_text = (TextView) view.findViewById(R.id.message_answer_text);
                // Row views are recycled, so the ask/answer views are hidden again on every call;
                // only type 1 turns them back on.
                ask_name.setVisibility(8);
                askTimeTextView.setVisibility(8);
                answer_content.setVisibility(8);
                MessageListItem item = (MessageListItem) getItem(position);
                // Type 3: no product icon; the info line shows the order number and the price line
                // shows the pubcNum value, each hidden when its value is empty.
                if (item.getType().intValue() == 3) {
                    productLogo.setVisibility(8);
                    productInfoLayout.setVisibility(0);
                    if (TextUtils.isEmpty(item.getOrderId())) {
                        cmceView.setVisibility(8);
                    } else {
                        cmceView.setVisibility(0);
                        ForegroundColorSpan span = new ForegroundColorSpan(MyPersonalMessage.this.mContext.getResources().getColor(R.color.font_red));
                        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
                        spanBuilder.append((CharSequence) MyPersonalMessage.this.mContext.getString(R.string.order_bumber1));
                        // The span starts where the label ends, so only the order id turns red: a
                        // 4-character label plus order id "123" gives a span from 4 to 7 (33 is
                        // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE).
                        int flags = spanBuilder.length();
                        spanBuilder.append((CharSequence) item.getOrderId());
                        spanBuilder.setSpan(span, (flags + 0) - 0, spanBuilder.length() - 0, 33);
                        cmceView.setText(spanBuilder);
                    }
                    String extraInfo = item.getPubcNum();
                    if (TextUtils.isEmpty(extraInfo)) {
                        presetPriceView.setVisibility(8);
                    } else {
                        presetPriceView.setVisibility(0);
                        SpannableStringBuilder spanBuilder2 = new SpannableStringBuilder();
                        spanBuilder2.append((CharSequence) MyPersonalMessage.this.mContext.getString(R.string.pick_bumber));
                        int flags2 = spanBuilder2.length();
                        spanBuilder2.append((CharSequence) extraInfo);
                        ForegroundColorSpan span2 = new ForegroundColorSpan(MyPersonalMessage.this.mContext.getResources().getColor(R.color.font_red));
                        spanBuilder2.setSpan(span2, flags2, spanBuilder2.length(), 33);
                        presetPriceView.setText(spanBuilder2);
                        // Margin is set to 0 because recycled rows may still carry the 5dp margin
                        // set for types 5 and 6.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) productInfoLayout.getLayoutParams();
                        layoutParams.leftMargin = 0;
                    }
                } else if (item.getType().intValue() == 20 || item.getType().intValue() == 2) {
                    productLogo.setVisibility(8);
                    productInfoLayout.setVisibility(8);
                } else if (item.getType().intValue() == 5) {
                    productLogo.setVisibility(0);
                    productInfoLayout.setVisibility(0);
                    cmceView.setVisibility(0);
                    presetPriceView.setVisibility(8);
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) productInfoLayout.getLayoutParams();
                    layoutParams2.addRule(1, R.id.personal_message_product_icon);
                    layoutParams2.addRule(4, R.id.personal_message_product_icon);
                    layoutParams2.leftMargin = DPIUtil.dip2px(5.0f);
                } else if (item.getType().intValue() == 6) {
                    productLogo.setVisibility(0);
                    productInfoLayout.setVisibility(0);
                    cmceView.setVisibility(0);
                    String extraInfo2 = item.getNewPrice();
                    if (TextUtils.isEmpty(extraInfo2)) {
                        presetPriceView.setVisibility(8);
                    } else {
                        presetPriceView.setVisibility(0);
                        ForegroundColorSpan span3 = new ForegroundColorSpan(MyPersonalMessage.this.mContext.getResources().getColor(R.color.font_red));
                        SpannableStringBuilder spanBuilder3 = new SpannableStringBuilder();
                        spanBuilder3.append((CharSequence) MyPersonalMessage.this.mContext.getResources().getString(R.string.product_jd_price_msg));
                        // The red span covers the second resource string and the price value, but
                        // not the leading label.
                        int flags3 = spanBuilder3.length();
                        spanBuilder3.append((CharSequence) MyPersonalMessage.this.mContext.getResources().getString(R.string.product_jd_price));
                        spanBuilder3.append((CharSequence) extraInfo2);
                        spanBuilder3.setSpan(span3, flags3, spanBuilder3.length(), 33);
                        presetPriceView.setText(spanBuilder3);
                        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) productInfoLayout.getLayoutParams();
                        layoutParams3.addRule(1, R.id.personal_message_product_icon);
                        layoutParams3.addRule(4, R.id.personal_message_product_icon);
                        layoutParams3.leftMargin = DPIUtil.dip2px(5.0f);
                    }
                } else if (item.getType().intValue() == 1) {
                    productLogo.setVisibility(0);
                    productInfoLayout.setVisibility(0);
                    presetPriceView.setVisibility(8);
                    askTimeTextView.setVisibility(0);
                    cmceView.setVisibility(0);
                    ask_name.setVisibility(0);
                    ask_name.setText(item.getAskReplyPin());
                    answer_content.setVisibility(0);
                    askTimeTextView.setText(item.getCreatedTime());
                    answer_time.setText(item.getAskReplyTime());
                    answer_text.setText(item.getAskReplyContent());
                } else {
                    productLogo.setVisibility(8);
                    productInfoLayout.setVisibility(8);
                    cmceView.setVisibility(8);
                    presetPriceView.setVisibility(8);
                }
                // Unread messages not yet shown before are drawn bold and remembered as seen
                if (item.isUnread() && !MyPersonalMessage.messageReadedFlag.contains(item.getMsgId())) {
                    textView.getPaint().setFakeBoldText(true);
                    cmceView.getPaint().setFakeBoldText(true);
                    presetPriceView.getPaint().setFakeBoldText(true);
                    // Because the id is only added to the temporary set, the row stays bold on
                    // later redraws until addList runs.
                    MyPersonalMessage.tempMessageReadedFlag.add(item.getMsgId());
                } else {
                    textView.getPaint().setFakeBoldText(false);
                    cmceView.getPaint().setFakeBoldText(false);
                    presetPriceView.getPaint().setFakeBoldText(false);
                }
                return view;
            }
        };
        this.mListView.setAdapter(this.adapter);
        // Retry always reloads all message types.
        this.reLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPersonalMessage.this.queryMyMessage(0);
            }
        });
    }

    private void setNewMsgFlag(View view, String isRead) {
        TextView mContentView = (TextView) view.findViewById(R.id.personal_message_content);
        TextView sInfoView = (TextView) view.findViewById(R.id.personal_message_product_info);
        TextView sPriceView = (TextView) view.findViewById(R.id.personal_message_product_jd_text);
        // Only acts when isRead equals "0", compared ignoring case; a null, empty or any other
        // value leaves the three views unchanged.
        if (!TextUtils.isEmpty(isRead) && isRead.compareToIgnoreCase("0") == 0) {
            mContentView.setTextAppearance(this.mContext, android.R.attr.textColorHighlight);
            sInfoView.setTextAppearance(this.mContext, android.R.attr.textColorHighlight);
            sPriceView.setTextAppearance(this.mContext, android.R.attr.textColorHighlight);
        }
    }

    /**
     * Sends every loaded message id to the server in one request and stores the type-20 messages
     * locally once the request ends.
     */
    private void setAllMsgReaded() {
        StringBuilder sb = new StringBuilder();
        final ArrayList<BaseMessage> list = new ArrayList<>();
        Iterator<MessageListItem> it = this.msgList.iterator();
        while (it.hasNext()) {
            MessageListItem msg = it.next();
            if (msg.getType().intValue() == 20) {
                list.add(msg);
            }
            // Builds a comma list: ids 7 and 9 give "7,9,", and the trailing comma is removed
            // below to give "7,9".
            sb.append(String.valueOf(msg.getMsgId()) + ",");
        }
        // An empty msgList leaves the builder empty, so no request is sent.
        if (!TextUtils.isEmpty(sb)) {
            sb.deleteCharAt(sb.length() - 1);
            PushMessageUtils.setAllMessageReaded(new HttpGroup.OnCommonListener() {
                @Override
                public void onReady(HttpSettingParams setting) {
                    setting.putJsonParam("msgIds", sb.toString());
                    try {
                        // If the user or pin cannot be read, the exception is swallowed and the
                        // request goes out without "pin".
                        setting.putJsonParam("pin", LoginControl.getLoginUser().getPin());
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(HttpError error) {
                }

                @Override
                public void onEnd(HttpResponse httpResponse) {
                    // Runs on request end; nothing is stored when no type-20 messages were loaded,
                    // and onError does nothing.
                    if (list.size() > 0) {
                        PushMessageTable.insertNotifyMessages(list);
                    }
                }
            });
        }
    }

    /**
     * Maps whichMsg to the type filter: 1 gives "20", 2 gives "1,2,3,5,6", and 0 or any other
     * value leaves an empty filter for all messages.
     */
    private void queryMyMessage(int whichMsg) {
        String type = "";
        switch (whichMsg) {
        case 1:
            type = "20";
            break;
        case 2:
            type = "1,2,3,5,6";
            break;
        }
        // Before the request, every view is hidden except the loading bar; all view changes in
        // this method go through mMyActivity.post.
        this.mMyActivity.post(new Runnable() {
            @Override
            public void run() {
                MyPersonalMessage.this.reLoadLayout.setVisibility(8);
                MyPersonalMessage.this.mListView.setVisibility(8);
                MyPersonalMessage.this.emptyView.setVisibility(8);
                MyPersonalMessage.this.loadingBar.setVisibility(0);
            }
        });
        this.personalController.queryMyMessage(type, new PersonalController.PersonalListener() {
            @Override
            public void onFinish(JSONObjectProxy jsonObject) {
                if (jsonObject != null) {
                    // New items are appended to the list the adapter already holds; a missing
                    // "msgList" array goes to MessageListItem.toList as null.
                    MyPersonalMessage.this.msgList.addAll(MessageListItem.toList(jsonObject.getJSONArrayOrNull("msgList")));
                    if (MyPersonalMessage.this.msgList.size() > 0) {
                        // Only a non-empty list marks messages as read and removes the
                        // notification with id 65623.
                        MyPersonalMessage.this.setAllMsgReaded();
                        NotificationUtils.removeNotify(MyPersonalMessage.this.mContext, 65623);
                        MyPersonalMessage.this.mMyActivity.post(new Runnable() {
                            @Override
                            public void run() {
                                MyPersonalMessage.this.adapter.notifyDataSetChanged();
                                MyPersonalMessage.this.loadingBar.setVisibility(8);
                                MyPersonalMessage.this.emptyView.setVisibility(8);
                                MyPersonalMessage.this.mListView.setVisibility(0);
                            }
                        });
                        return;
                    }
                    // An empty result shows the no_data text in place of the list.
                    MyPersonalMessage.this.mMyActivity.post(new Runnable() {
                        @Override
                        public void run() {
                            MyPersonalMessage.this.loadingBar.setVisibility(8);
                            MyPersonalMessage.this.mListView.setVisibility(8);
                            MyPersonalMessage.this.emptyView.setText(MyPersonalMessage.this.mContext.getString(R.string.no_data));
                            MyPersonalMessage.this.emptyView.setVisibility(0);
                        }
                    });
                    return;
                }
                // A null response is treated like a request error: the reload layout is shown so
                // the user can retry.
                MyPersonalMessage.this.mMyActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        MyPersonalMessage.this.loadingBar.setVisibility(8);
                        MyPersonalMessage.this.mListView.setVisibility(8);
                        MyPersonalMessage.this.reLoadLayout.setVisibility(0);
                    }
                });
            }

            @Override
            public void onError() {
                MyPersonalMessage.this.mMyActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        MyPersonalMessage.this.loadingBar.setVisibility(8);
                        MyPersonalMessage.this.mListView.setVisibility(8);
                        MyPersonalMessage.this.reLoadLayout.setVisibility(0);
                    }
                });
            }
        });
    }

    /**
     * Stores a value for callers to read back with getMsgType; the query type is chosen only by
     * the argument to queryMyMessage.
     */
    public void setMsgType(int _msgType) {
        this.msgType = _msgType;
    }

    public int getMsgType() {
        return this.msgType;
    }

    /**
     * Moves the ids of rows drawn bold so far into the shared set, so those rows render at normal
     * weight on later redraws; the temporary set is not cleared.
     */
    public void addList() {
        if (tempMessageReadedFlag != null && tempMessageReadedFlag.size() > 0) {
            messageReadedFlag.addAll(tempMessageReadedFlag);
        }
    }

    /**
     * Returns null until initView has inflated the layout.
     */
    public View getView() {
        return this.myMessageView;
    }
}
