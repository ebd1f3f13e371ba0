package com.weltetia.app.pad.product;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.pad.R;
import com.weltetia.app.pad.adapter.MySimpleAdapter;
import com.weltetia.app.pad.frame.MyActivity;
import com.weltetia.app.pad.home.CursorInterface;
import com.weltetia.app.pad.utils.InflateUtil;
import com.weltetia.app.pad.utils.NextPageLoader;
import com.weltetia.app.pad.utils.ui.JDToast;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.utils.JSONObjectProxy;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product screen that holds the comment, buy-ask and discuss sections, together with the popup for
 * asking a question.
 */
public class ProductDetailFragment extends MyActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, CursorInterface, View.OnTouchListener {

    private View view;
    private MyActivity myActivityContext;
    /** 商品对象 */
    private Product product;
    private JSONObject params;
    // -----------------------------------------商品介绍-----------------------------
    private RelativeLayout product_detail_comment;
    private RelativeLayout product_detail_buy_ask;
    private RelativeLayout product_detail_discuss;
    private ListView commentListContentGood;
    private ListView commentListContentCenter;
    private ListView commentListContentBad;
    private ListView buyAskListView;
    private ListView discussListView;
    private TextView product_detail_goodRate_textview;
    private TextView product_detail_comment_allComment;
    private TextView product_detail_comment_goodComment;
    private TextView product_detail_comment_centerComment;
    private TextView product_detail_comment_badComment;
    // 好中差评数量
    private int mCommentCount[];
    // 好中差评百分比
    private int mCommentRate[];
    private Boolean[] hasLoadComments;
    /** 评论的loading */
    private RelativeLayout mCommentLoadingView;
    private ListView commentListContentAll;
    private NextPageLoader commentListContentAllNextPageLoader;
    private NextPageLoader commentListContentBadNextPageLoader;
    private NextPageLoader commentListContentCenterNextPageLoader;
    private NextPageLoader commentListContentGoodNextPageLoader;
    /**
     * product_detail_comment_allComment全部评论 = 好中差评总数；
     * product_detail_comment_goodComment好评 = 好评总数；
     * product_detail_comment_centerComment中评 = 中评总数；
     * product_detail_comment_badComment差评 = 差评总数；
     */
    /**
     * 售后评论 好评 中评 差评 背景*
     */
    private ImageView product_detail_goodRate_goodComment_iv1;
    private ImageView product_detail_goodRate_goodComment_iv2;
    private ImageView product_detail_goodRate_centerComment_iv1;
    private ImageView product_detail_goodRate_centerComment_iv2;
    private ImageView product_detail_goodRate_badComment_iv1;
    private ImageView product_detail_goodRate_badComment_iv2;
    private TextView product_detail_goodRate_goodCommentText;
    private TextView product_detail_goodRate_centerCommentText;
    private TextView product_detail_goodRate_badCommentText;

    private Boolean noCommentData;
    private long id;
    // *****************************购物咨询**********************************

    /** 我要提问 */
    private boolean initUploadError;

    private Button buyaskSubmitButton;
    private TextView buyaskKindTextView;
    private EditText buyaskContentEt;
    private RelativeLayout mDiscussLoadingLayout;

    private View buyaskView;
    private View buyaskViewMian;
    private int kindSelected;
    /** 选择询问的种类 */
    private PopupWindow kindPopWindow;

    private Resources resources;

    float discussCommentMinHeight;
    float discussCommentOneLineHeight;
    int mShotViewHeight;
    String discussFunctionId;
    private float discussContentWidth;
    String buyAskFuctionId;
    View.OnClickListener uploadBuyAskClickListener;

    /**
     * An entry in the question-kind list. The adapter below is given the key "kindstring" for
     * these entries.
     */
    class BuyAskKind {
        String kindstring;

        public String getKindstring() {
            return kindstring;
        }

        public void setKindstring(String kindstring) {
            this.kindstring = kindstring;
        }
    }

    private void initAndShowCommentPage() {
        // 首先是Loading界面
        mCommentLoadingView = (RelativeLayout) product_detail_comment.findViewById(R.id.comment_empty_layout);
        TextView mCommentLoadingTextView = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_comment_goodrate_text2);
        // The filter code passed to each loader matches the one the tab click sends to
        // showCommentContent: 0 for all, 5 for good, 3 for middle and 1 for bad.
        commentListContentAllNextPageLoader = new CommentNextPageLoader(this, commentListContentAll, null,
                "comment", getCommentParams(0), "该商品暂无评论数据");
        commentListContentGoodNextPageLoader = new CommentNextPageLoader(this, commentListContentGood, null,
                "comment", getCommentParams(5), "该商品暂无好评");
        commentListContentCenterNextPageLoader = new CommentNextPageLoader(this, commentListContentCenter, null,
                "comment", getCommentParams(3), "该商品暂无中评");
        commentListContentBadNextPageLoader = new CommentNextPageLoader(this, commentListContentBad, null,
                "comment", getCommentParams(1), "该商品暂无差评");
        // 好中差评 切换
        View.OnClickListener scoreButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == product_detail_comment_goodComment) {
                    showCommentContent(5);
                } else if (v == product_detail_comment_centerComment) {
                    showCommentContent(3);
                } else if (v == product_detail_comment_badComment) {
                    showCommentContent(1);
                } else if (v == product_detail_comment_allComment) {
                    showCommentContent(0);
                }
            }
        };
        product_detail_comment_goodComment.setOnClickListener(scoreButtonClickListener);
        product_detail_comment_badComment.setOnClickListener(scoreButtonClickListener);
        product_detail_comment_centerComment.setOnClickListener(scoreButtonClickListener);
        product_detail_comment_allComment.setOnClickListener(scoreButtonClickListener);
        // 售后评论 百分比宽度计算选择
        if (noCommentData || mCommentCount[0] + mCommentCount[1] + mCommentCount[2] == 0) {
            RelativeLayout product_detail_comment_goodrate_layout = (RelativeLayout) product_detail_comment
                    .findViewById(R.id.product_detail_comment_goodrate_layout);
            product_detail_comment_goodrate_layout.setVisibility(View.GONE);
            // The flag is used up by one call: the next call hides the bar only if the counts are
            // zero.
            if (noCommentData) {
                noCommentData = false;
            }
        } else {
            product_detail_comment.findViewById(R.id.product_detail_comment_goodrate_layout).setVisibility(
                    View.VISIBLE);
            initCommentRateComponents();
        }
        // show all comment by default
        product_detail_comment_allComment.setSelected(true);
        commentListContentAllNextPageLoader.showPageOne();
        // Marks the good, middle and bad tabs as not yet loaded; only the all-comments list is
        // fetched up front.
        hasLoadComments[2] = hasLoadComments[1] = hasLoadComments[0] = false;

        // 设置全部评论，好评中评差评里面的各自的数据
        product_detail_comment_goodComment.setText("好评(" + mCommentCount[0] + ")");
        product_detail_comment_centerComment.setText("中评(" + mCommentCount[1] + ")");
        product_detail_comment_badComment.setText("差评(" + mCommentCount[2] + ")");
        product_detail_comment_allComment.setText("全部评论(" + (mCommentCount[0] + mCommentCount[1] + mCommentCount[2])
                + ")");
    }

    private void initAndShowBuyAskPage() {
        buyAskListView = (ListView) product_detail_buy_ask.findViewById(R.id.product_detail_buy_ask_list);
        Button uploadButton = (Button) product_detail_buy_ask.findViewById(R.id.buy_ask_upload_button);
        // 产看是否有提问权限
        if (!product.isCanConsultFlag()) {
            uploadButton.setVisibility(View.GONE);
        } else {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(uploadBuyAskClickListener);
        }
        showBuyAskList(buyAskFuctionId);
    }

    /**
     * Throwable is caught as well as Exception, so an Error thrown while inflating or wiring the
     * upload view is also reduced to initUploadError = true. The view fields then stay null or
     * partly set.
     */
    private void initBuyAskUploadElement() {
        try {
            buyaskView = InflateUtil.inflate(R.layout.product_detail_upload_buyask, null);
            buyaskViewMian = buyaskView.findViewById(R.id.product_upload_buyask_layout);
            buyaskSubmitButton = (Button) buyaskView.findViewById(R.id.product_upload_buyask_send_button);
            buyaskKindTextView = (TextView) buyaskView.findViewById(R.id.product_upload_buyask_kind_value);
            buyaskContentEt = (EditText) buyaskView.findViewById(R.id.product_upload_buyask_content_et);
            buyaskView.findViewById(R.id.product_upload_top_comment_layout).setBackgroundResource(
                    R.drawable.android_top_bg);
            buyaskSubmitButton.setBackgroundResource(R.drawable.personal_top_button);
        } catch (Exception exception) {
            initUploadError = true;
        } catch (Throwable exception) {
            initUploadError = true;
        }

    }

    private void initAndShowOrderPage() {
        mShotViewHeight = (int) resources.getDimension(R.dimen.discuss_item_head_height);
        discussCommentMinHeight = resources.getDimension(R.dimen.discuss_comment_item_minHeight);
        discussCommentOneLineHeight = resources.getDimension(R.dimen.discuss_comment_item_oneline_Height);
        discussListView = (ListView) product_detail_discuss.findViewById(R.id.product_detail_discuss_itemList);
        mDiscussLoadingLayout = (RelativeLayout) product_detail_discuss.findViewById(R.id.discuss_empty_layout);
        // getGlobalVisibleRect gives only the on-screen part of the layout, so this width depends
        // on the layout being placed and visible when this runs.
        Rect rect = new Rect();
        mDiscussLoadingLayout.getGlobalVisibleRect(rect);
        // The cast applies to the margin alone, which is counted on both sides, and a further 4 px
        // is taken off. For example, 800 px visible with a 20 px margin gives 800 - 40 - 4 = 756.
        discussContentWidth = rect.right - rect.left - (int) resources.getDimension(R.dimen.discuss_list_leftRight_margin)*2
                - 4;
        showOrderList(discussFunctionId);
    }

    /** 设置对应的商品的评论显示的百分比 好差中评 */
    private void initCommentRateComponents() {
        product_detail_goodRate_textview = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_comment_goodrate_text1);
        product_detail_goodRate_goodComment_iv1 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_goodComment_image1);
        product_detail_goodRate_goodComment_iv2 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_goodComment_image2);
        product_detail_goodRate_centerComment_iv1 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_centerComment_image1);
        product_detail_goodRate_centerComment_iv2 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_centerComment_image2);
        product_detail_goodRate_badComment_iv1 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_badComment_image1);
        product_detail_goodRate_badComment_iv2 = (ImageView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_badComment_image2);

        product_detail_goodRate_goodCommentText = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_goodComment_ratetext);
        product_detail_goodRate_centerCommentText = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_centerComment_ratetext);
        product_detail_goodRate_badCommentText = (TextView) product_detail_comment
                .findViewById(R.id.product_detail_commentrate_badComment_ratetext);

        // mCommentRate uses the same order as mCommentCount, and the headline percentage repeats
        // the good rate.
        product_detail_goodRate_goodCommentText.setText(new StringBuilder(String.valueOf(mCommentRate[0]))
                .append("%").toString());
        product_detail_goodRate_centerCommentText.setText(new StringBuilder(String.valueOf(mCommentRate[1]))
                .append("%").toString());
        product_detail_goodRate_badCommentText.setText(new StringBuilder(String.valueOf(mCommentRate[2])).append("%")
                .toString());;
        product_detail_goodRate_textview.setText(new StringBuilder(String.valueOf(mCommentRate[0])).append("%")
                .toString());;
        setWidthForCommentRate(product_detail_goodRate_goodComment_iv1, product_detail_goodRate_goodComment_iv2,
                mCommentRate[0]);
        setWidthForCommentRate(product_detail_goodRate_centerComment_iv1, product_detail_goodRate_centerComment_iv2,
                mCommentRate[1]);
        setWidthForCommentRate(product_detail_goodRate_badComment_iv1, product_detail_goodRate_badComment_iv2,
                mCommentRate[2]);
    }

    /**
     * iv1 is always stretched to the full track width and iv2 is sized to the rate's share of it.
     * A rate of 0 hides iv2 instead of giving it zero width.
     */
    private void setWidthForCommentRate(ImageView iv1, ImageView iv2, int rate) {
        int TotalWidth = (int) resources.getDimension(R.dimen.comment_goodrate_total_piclenght);
        // Integer arithmetic, so the division truncates before Math.round sees it: a 200 px track
        // at 37% gives 7400 / 100 = 74 px, and 199 px at 37% gives 73 px, not 74.
        int goodCommentHas = Math.round(TotalWidth * rate / 100);
        ViewGroup.LayoutParams params1 = iv1.getLayoutParams();
        params1.width = TotalWidth;
        iv1.setLayoutParams(params1);
        if (rate == 0) {
            iv2.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params2 = iv2.getLayoutParams();
            params2.width = goodCommentHas;
            iv2.setLayoutParams(params2);
        }

    }

    /**
     * Draws the whole view into a new ARGB_8888 bitmap of its current size, so the view must
     * already be laid out; a zero width or height makes createBitmap throw.
     */
    private Bitmap screenshots(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Captures only the top mShotViewHeight pixels of the view. mShotViewHeight is set in
     * initAndShowOrderPage, so that must run first.
     */
    private Bitmap topScreenshots(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), mShotViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /** 提问弹出窗口 */
    public void showUploadBuyAskWindow(final Product product) {
        final ArrayList<BuyAskKind> buyaskKindList = new ArrayList<BuyAskKind>();
        final BuyAskKind bak1 = new BuyAskKind();
        bak1.setKindstring(getResources().getString(R.string.buyAsk_type_1));
        buyaskKindList.add(bak1);
        final BuyAskKind bak2 = new BuyAskKind();
        bak2.setKindstring(getResources().getString(R.string.buyAsk_type_2));
        buyaskKindList.add(bak2);
        final BuyAskKind bak3 = new BuyAskKind();
        bak3.setKindstring(getResources().getString(R.string.buyAsk_type_3));
        buyaskKindList.add(bak3);
        final BuyAskKind bak4 = new BuyAskKind();
        bak4.setKindstring(getResources().getString(R.string.buyAsk_type_4));
        buyaskKindList.add(bak4);
        final BuyAskKind bak5 = new BuyAskKind();
        bak5.setKindstring(getResources().getString(R.string.buyAsk_type_5));
        buyaskKindList.add(bak5);
        // Every time the window opens, the selection starts again at the first of the five kinds.
        kindSelected = 0;// 请选择默认值
        final ProductUploadBuyaskPopupWindow buyaskPopupWindow = new ProductUploadBuyaskPopupWindow(buyaskView,
                product_detail_buy_ask, buyaskViewMian);
        // Showing is posted rather than done at once, so it runs after the current message has
        // finished.
        post(new Runnable() {
            @Override
            public void run() {
                buyaskPopupWindow.show();
            }
        });

        final AdapterView.OnItemClickListener kindOnClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                kindPopWindow.dismiss();
                // kindSelected takes the clicked row index, 0 to 4, and the label update reads it
                // later inside the posted runnable.
                kindSelected = position;
                myActivityContext.post(new Runnable() {
                    @Override
                    public void run() {
                        buyaskKindTextView.setText(buyaskKindList.get(kindSelected).getKindstring());
                    }
                });
            }
        };
        buyaskKindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myActivityContext.post(new Runnable() {
                    @Override
                    public void run() {
                        kindPopWindow = showBuyaskKindPopupWindow(buyaskKindTextView, kindOnClickListener,
                                new MySimpleAdapter(ProductDetailFragment.this, buyaskKindList,
                                        R.layout.product_detail_upload_buyask_kind_item,
                                        new String[] { "kindstring" },
                                        new int[] { R.id.product_detail_upload_buyask_item_kindtv }) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View view = super.getView(position, convertView, parent);
                                        // Only the row equal to kindSelected gets the focus
                                        // colour; every other row gets the selector drawable back,
                                        // because rows can be recycled.
                                        if (position == kindSelected) {
                                            view.setBackgroundColor(ProductDetailFragment.this.getResources().getColor(
                                                    R.color.product_detail_popupwindow_list_focus));
                                        } else {
                                            view.setBackgroundDrawable(ProductDetailFragment.this.getResources().getDrawable(
                                                    R.drawable.product_detail_popup_listview_selector));
                                        }
                                        return view;
                                    }
                                }, kindSelected);
                    }
                });
            }
        });

        buyaskSubmitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled for the duration of the request. It is enabled again on empty input, on
                // a network error and on a reply that is not "true".
                buyaskSubmitButton.setClickable(false);
                JSONObjectProxy params = null;

                String functionId = "saveConsultation";
                String kind = "";
                // All five list positions send type "6". A kindSelected outside 0 to 4 would send
                // an empty type.
                switch (kindSelected) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        kind = "6";
                        break;
                }
                String content = buyaskContentEt.getText().toString();
                // An empty text field sends nothing and only shows a toast.
                if (TextUtils.isEmpty(content)) {
                    buyaskSubmitButton.setClickable(true);
                    JDToast.toast(getActivity(), R.string.ask_buy_empty_input_message, 1);
                    return;
                }
                params = new JSONObjectProxy();
                try {
                    params.put("wareId", String.valueOf(product.getId()));
                    params.put("type", kind);
                    params.put("content", content);
                    product.isBook().booleanValue();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpSetting httpSetting = new HttpSetting();
                httpSetting.setFunctionId(functionId);
                httpSetting.setJsonParams(params);
                httpSetting.setListener(new HttpGroup.OnAllListener() {

                    AlertDialog alertDialog = null;

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(HttpError error) {
                        buyaskSubmitButton.setClickable(true);
                    }

                    @Override
                    public void onProgress(int max, int progress) {
                    }

                    @Override
                    public void onEnd(HttpResponse httpResponse) {
                        final JSONObjectProxy jsonObject = httpResponse.getJSONObject();

                        String flag = null;
                        try {
                            // The reply key is read as spelled here. A reply without it returns at
                            // once and shows no dialog.
                            flag = jsonObject.getString("saveConsulation");
                        } catch (JSONException e) {
                            return;
                        }

                        // "true".equals also copes with a null flag, which counts as a failure.
                        if ("true".equals(flag)) {
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle(R.string.send_success);
                            alertDialogBuilder.setMessage(R.string.send_consultation_success);
                            alertDialogBuilder.setPositiveButton(R.string.alert_comment_discuss_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // On success the text is cleared and the whole upload
                                            // popup is closed; on failure only the dialog closes,
                                            // so the user's text stays for a retry.
                                            alertDialog.dismiss();
                                            buyaskContentEt.setText("");
                                            buyaskPopupWindow.dismiss();
                                        }
                                    });
                            // alertDialog is assigned inside the posted show, and the button
                            // handlers read it only when the dialog is clicked, which happens
                            // after show has returned.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    alertDialog = alertDialogBuilder.show();
                                }
                            });
                        } else {
                            buyaskSubmitButton.setClickable(true);
                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setMessage(R.string.send_failed);
                            alertDialogBuilder.setPositiveButton(R.string.alert_comment_discuss_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            alertDialog.dismiss();
                                        }
                                    });
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    alertDialog = alertDialogBuilder.show();
                                }
                            });
                        }
                    }
                });
                httpSetting.setNotifyUser(true);
                getHttpGroupaAsynPool().add(httpSetting);
            }
        });
    }

}
