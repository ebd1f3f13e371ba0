/*
 * Issues the personal-center requests: profile info, avatar image, messages, coupon and gift-card
 * counts, comment and order-share checks and submissions, and deletion of saved order addresses.
 * Each method builds an HttpSetting with an OnCommonListener whose onReady adds request params,
 * while onEnd or onError forwards the parsed JSON root (a Bitmap for the avatar) or a bare error
 * to the caller's listener. Every method but queryMessageDetail queues its setting on the pool
 * from HttpGroupUtils.getHttpGroupaAsynPool(); queryMessageDetail hands that pool to
 * PushMessageUtils. The only instance state is the constructor's pin, and deleteMultiAddress
 * shares a counter and failure list across its per-address callbacks.
 */
package com.weltetia.app.pad.controller;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.weltetia.common.config.Configuration;
import com.weltetia.common.controller.LoginControl;
import com.weltetia.common.entity.OrderAddress;
import com.weltetia.common.entity.Product;
import com.weltetia.common.http.HttpError;
import com.weltetia.common.http.HttpGroup;
import com.weltetia.common.http.HttpGroupUtils;
import com.weltetia.common.http.HttpResponse;
import com.weltetia.common.http.HttpSetting;
import com.weltetia.common.http.HttpSettingParams;
import com.weltetia.common.utils.ImageUtil;
import com.weltetia.common.utils.JSONObjectProxy;
import com.weltetia.common.utils.PushMessageUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 个人中心数据请求地址控制类
 */
public class PersonalController {
	
	private static final String TAG = "PersonalController";
	
	/**
	 * Set once in the constructor and sent as "pin" by queryPersonalInfo, queryNewPersonalInfo and
	 * both address-delete methods; the message and order-share requests read the login user
	 * instead.
	 */
	private String pin;
	
    public PersonalController(String pin) {
        this.pin = pin;
    }
	
	/**
	 * 查询个人信息信息
	 */
	public void queryPersonalInfo(final PersonalListener listener) {
        HttpSetting setting = new HttpSetting();
        HttpGroup.OnCommonListener onCommonListener = new HttpGroup.OnCommonListener() {
            public void onReady(HttpSettingParams settingparams) {
                settingparams.putJsonParam("pin", pin);
            }

            public void onError(HttpError error) {
                listener.onError();//网络连接
            }

            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy jsonRoot = httpResponse.getJSONObject();
            	listener.onFinish(jsonRoot);
            }
        };
        // Same flow as queryNewPersonalInfo apart from the function id ("userInfo" here,
        // "newUserInfo" there); both pass the JSON root on without inspecting it.
        setting.setFunctionId("userInfo");
        setting.setListener(onCommonListener);
        setting.setEffect(0);
        setting.setNotifyUser(true);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/** 
	 * 获取新版本的个人信息 
	 * @param listener 查询回调监听
	 */
	public void queryNewPersonalInfo(final PersonalListener listener){
		HttpSetting setting = new HttpSetting();
		HttpGroup.OnCommonListener onCommonListener = new HttpGroup.OnCommonListener() {
			public void onReady(HttpSettingParams settingparams) {
				settingparams.putJsonParam("pin", pin);
			}

			public void onError(HttpError error) {
				listener.onError();//网络连接
			}

			public void onEnd(HttpResponse httpResponse) {
				JSONObjectProxy jsonRoot = httpResponse.getJSONObject();
				listener.onFinish(jsonRoot);
			}
		};
		setting.setFunctionId("newUserInfo");
		setting.setListener(onCommonListener);
		setting.setEffect(0);
		setting.setNotifyUser(true);
		HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 下载我的头像图片
	 */
	public void queryUserImage(JSONObjectProxy jsonRoot, final PersonalImageListener listener) {
        HttpSetting setting = new HttpSetting();
        setting.setType(5000);
        // The URL is taken from the imgUrl entry of the JSON passed in rather than from a function
        // id, so the caller must supply a reply that carries imgUrl.
        setting.setUrl(jsonRoot.getStringOrNull("imgUrl"));
        HttpGroup.OnCommonListener onCommonListener = new HttpGroup.OnCommonListener()  {

			// Nothing to add here: this request sends no JSON params, only the URL set above.
			public void onReady(HttpSettingParams settingparams) {
			}
						
			public void onError(HttpError error) {
				listener.onError();
            }
            
            public void onEnd(HttpResponse httpResponse) {
            	// The decoded image goes to onFinish without a null check, so the listener must
            	// cope with whatever getBitmap returns.
            	Bitmap bitmap = ImageUtil.getBitmap(httpResponse, 0, 0);
            	listener.onFinish(bitmap);
            }
        };
        setting.setListener(onCommonListener);
        setting.setEffect(0);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 我的广告消息
	 */
	public void queryMyMessage(final String params, final PersonalListener listener) {
        HttpGroup.OnCommonListener commonListener = new HttpGroup.OnCommonListener() {
            public void onReady(HttpSettingParams settingparams) {
                // The pin is read from the current login user at the moment the request becomes
                // ready, not from the pin field, so it follows whoever is logged in then.
                settingparams.putJsonParam("pin", LoginControl.getLoginUser().getPin());
                // TextUtils.isEmpty is true for null or "", so msgType is sent only for a
                // non-empty params and otherwise left out of the request entirely.
                if (!TextUtils.isEmpty(params))
                	settingparams.putJsonParam("msgType", params);
            }

            public void onError(HttpError error) {
                listener.onError();
            }

            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy jsonRoot = httpResponse.getJSONObject();
            	listener.onFinish(jsonRoot);
            }
        };
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("allListAndDetail");//消息列表
        setting.setPost(true);
		// Unlike the other requests here, this one goes to the host named by the msgHost
		// configuration property and is sent as POST.
		setting.setHost(Configuration.getProperty("msgHost"));
        setting.setListener(commonListener);
		setting.setNotifyUser(true);
        setting.setEffect(0);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 查询广告消息详情
	 */
	public void queryMessageDetail(String itemId, final PersonalListener listener) {
        HttpGroup.OnCommonListener commonListener = new HttpGroup.OnCommonListener() {
            // No params are added; the itemId travels to PushMessageUtils.getMessageDetail
            // together with this listener.
            public void onReady(HttpSettingParams settingparams) {
            }

            public void onError(HttpError error) {
                listener.onError();
            }

            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy jsonObject = httpResponse.getJSONObject();
            	listener.onFinish(jsonObject);
            }
        };
        PushMessageUtils.getMessageDetail(HttpGroupUtils.getHttpGroupaAsynPool(), itemId, commonListener);
	}
	
	
	/**
	 * 查询个人的优惠券信息以及礼品卡信息
	 */
	public void queryCouponAndGiftCardCount(final PersonalListener listener) {
		HttpSetting setting = new HttpSetting();
        setting.setFunctionId("getCouponAndBalance");
        HttpGroup.OnCommonListener onCommonListener = new HttpGroup.OnCommonListener() {
            // This request sends no params of its own, not even the pin.
            public void onReady(HttpSettingParams httpSettingParams) {
            }

            public void onError(HttpError error) {
                listener.onError();
            }

            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy jsonRoot = httpResponse.getJSONObject();
            	listener.onFinish(jsonRoot);
            }
        };
        setting.setListener(onCommonListener);
        setting.setEffect(0);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 查询商品是否可以评论或者晒单
	 */
	public void queryLimitDiscussOrComment(final int type, final Product product, final PersonalListener listener) {
		HttpSetting setting = new HttpSetting();
        setting.setFunctionId("adjustOrder");
        HttpGroup.OnCommonListener onCommonListener = new HttpGroup.OnCommonListener() {
            public void onReady(HttpSettingParams httpSettingParams) {
            	// wareId is the product id turned into a string and orderId is copied from the
            	// product as is.
            	httpSettingParams.putJsonParam("wareId", String.valueOf(product.getId()));
            	httpSettingParams.putJsonParam("orderId", product.getOrderId());
            	// The StringBuilder yields the same text as String.valueOf(type), for example 2
            	// becomes "2".
            	httpSettingParams.putJsonParam("type", new StringBuilder(String.valueOf(type)).toString());
            }

            public void onError(HttpError error) {
                listener.onError();
            }

            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy httpJsonRoot = httpResponse.getJSONObject();
            	listener.onFinish(httpJsonRoot);
            }
        };
        // Neither setEffect nor setNotifyUser is called here, so this setting keeps its defaults
        // for both, unlike most requests in this class.
        setting.setListener(onCommonListener);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 提交评论内容
	 * @param params
	 * @param listener
	 */
	public void submitMyComment(final JSONObjectProxy params, final PersonalListener listener) {
		HttpSetting setting = new HttpSetting();
		setting.setFunctionId("saveComment");
		HttpGroup.OnCommonListener commonListener = new HttpGroup.OnCommonListener()  {
			public void onReady(HttpSettingParams settingparams) {
				// Each field is copied by name from the caller's JSON, so the caller must fill
				// wareId, title, score, prop, cons and content under exactly those keys; type is
				// always "Product".
				settingparams.putJsonParam("wareId", params.getStringOrNull("wareId"));
				settingparams.putJsonParam("title", params.getStringOrNull("title"));
				settingparams.putJsonParam("score", params.getStringOrNull("score"));
				settingparams.putJsonParam("prop", params.getStringOrNull("prop"));
				settingparams.putJsonParam("cons", params.getStringOrNull("cons"));
				settingparams.putJsonParam("content", params.getStringOrNull("content"));
				settingparams.putJsonParam("type", "Product");
			}
						
			public void onError(HttpError error) {
				listener.onError();
            }
            
            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy jsonRoot = httpResponse.getJSONObject();
            	listener.onFinish(jsonRoot);
            }
        };
        setting.setListener(commonListener);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 提交晒单内容
	 * @param setting
	 * @param listener
	 */
	public void submitMyDiscuss(HttpSetting setting, final PersonalListener listener) {
		// The caller provides the setting with its own params already in it; this method then sets
		// function id, the pin param from the current login user, POST mode and the listener,
		// overriding any of these the caller set.
		setting.setFunctionId("saveCommentOrder");
		setting.putJsonParam("pin", LoginControl.getLoginUser().getUsername());
		setting.setPost(true);
		HttpGroup.OnCommonListener commonListener = new HttpGroup.OnCommonListener()  {
			public void onReady(HttpSettingParams settingparams) {
			}
						
			public void onError(HttpError error) {
				listener.onError();
            }
            
            public void onEnd(HttpResponse httpResponse) {
            	JSONObjectProxy jsonRoot = httpResponse.getJSONObject();
            	listener.onFinish(jsonRoot);
            }
        };
        setting.setListener(commonListener);
        setting.setNotifyUser(true);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 我的常购地址，单独删除
	 * @param addressId
	 * @param listener
	 */
	public void deleteOrderAddress(final String addressId, final PersonalListener listener) {
        HttpSetting setting = new HttpSetting();
        setting.setFunctionId("delOrderTemp");
        HttpGroup.OnCommonListener commonListener = new HttpGroup.OnCommonListener() {
            @Override
            public void onReady(HttpSettingParams settingparams) {
            	settingparams.putJsonParam("pin", pin);
				// addressId must be a decimal integer string: Integer.parseInt runs inside
				// onReady, so a malformed id throws NumberFormatException when the request is
				// prepared, not when this method is called.
				settingparams.putJsonParam("Id", Integer.parseInt(addressId));
            }

            @Override
            public void onError(HttpError error) {
                listener.onError();
            }

            @Override
            public void onEnd(HttpResponse httpResponse) {
                // The reply is forwarded unchecked; unlike deleteMultiAddress, the
                // delOrderTemplate Flag is not read here, so the caller must judge success itself.
                listener.onFinish(httpResponse.getJSONObject());
            }
        };
        setting.setListener(commonListener);
        setting.setNotifyUser(true);
        HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
	}
	
	/**
	 * 我的常购地址，批量删除 
	 */
	public void deleteMultiAddress(final ArrayList<OrderAddress> items, final MultiDelListener listener) {
    	// Holds the addresses whose delete failed, whether by network error or by a reply without
    	// a true Flag; this same list instance is what onFinish receives.
    	final ArrayList<OrderAddress> delFail = new ArrayList<OrderAddress>();
    	// total counts this batch's replies still outstanding. The replies arrive on several
    	// worker threads at once, so the count is atomic and delFail is added to under its lock.
    	// Three addresses with one failure take total through 3, 2, 1, 0, and onFinish then gets
    	// a list of one.
    	final AtomicInteger total = new AtomicInteger(items.size());
        // One delOrderTemp request per address, all queued at once. With an empty list no request
        // is sent, total starts at 0 and onFinish is never called.
        for (int i = 0; i < items.size(); i++) {
        	// Copied into a final local so each callback refers to its own address.
        	final int index = i;
            HttpSetting setting = new HttpSetting();
            setting.setFunctionId("delOrderTemp");
            HttpGroup.OnCommonListener commonListener = new HttpGroup.OnCommonListener() {
                @Override
                public void onReady(HttpSettingParams settingparams) {
                	settingparams.putJsonParam("pin", pin);
    				settingparams.putJsonParam("Id", Integer.parseInt(items.get(index).getId()));
                }

                @Override
                public void onError(HttpError error) {
                	synchronized (delFail) {
                		delFail.add(items.get(index));
                	}
                	// Whichever reply, error or success, brings the count to zero fires onFinish,
                	// once per batch; MultiDelListener.onError is never called here, and failures
                	// only appear in the list.
                	if (total.decrementAndGet() == 0)
                		listener.onFinish(delFail);
                }

                @Override
                public void onEnd(HttpResponse httpResponse) {
                	// A delete counts as done only if the reply holds delOrderTemplate with Flag
                	// true. A missing object, a missing Flag or false puts the address in delFail,
                	// for example {"delOrderTemplate":{"Flag":false}}.
                	JSONObjectProxy json = httpResponse.getJSONObject().getJSONObjectOrNull("delOrderTemplate");
                	Boolean flag = false;
                	if (json != null)
                		flag = json.getBooleanOrNull("Flag");
                	// flag == null is tested first because unboxing a null Boolean in !flag would
                	// throw.
                	if (flag == null || !flag)
                		synchronized (delFail) {
                			delFail.add(items.get(index));
                		}
                	if (total.decrementAndGet() == 0)
                		listener.onFinish(delFail);
                }
            };
            setting.setListener(commonListener);
            setting.setNotifyUser(true);
            HttpGroupUtils.getHttpGroupaAsynPool().add(setting);
		}
	}
	
    /**
     * Callback for the JSON requests: onFinish gets the parsed root and onError reports a network
     * failure with no detail.
     */
    public interface PersonalListener {
        public void onFinish(JSONObjectProxy jsonRoot);
        public void onError();
    }
    
    /**
     * 下载个人的头像图片监听
     */
    public interface PersonalImageListener {
        public void onFinish(Bitmap bitmap);
        public void onError();
    }
    
    /**
     * onFinish gets the addresses whose delete failed, an empty list when every delete succeeded.
     */
    public interface MultiDelListener {
        public void onFinish(ArrayList<OrderAddress> delFail);
        public void onError();
    }
}
