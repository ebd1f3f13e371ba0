/*
 * Creates request groups tied to whatever page the host screen shows at the time of the call.
 */
package com.weltetia.common.http;

import com.weltetia.common.MyApplication;
import com.weltetia.common.frame.IMainActivity;

/**
 * 取得一个新的异步请求组，绑定到主界面当前的页面
 */
public class HttpGroupUtils {

    public static HttpGroup getHttpGroupaAsynPool() {
        // Defaults to type 1000, the JSON type.
        return getHttpGroupaAsynPool(1000);
    }

    /**
     * @param type 1000 JSON，5000 图片，500 文件
     */
    public static HttpGroup getHttpGroupaAsynPool(int type) {
        HttpGroupSetting setting = new HttpGroupSetting();
        IMainActivity mainActivity = MyApplication.getInstance().getMainActivity();
        // 没有主界面时（如后台服务）请求不绑定页面，出错也不提示
        if (mainActivity != null) {
            setting.setMyActivity(mainActivity.getCurrentMyActivity());
        }
        setting.setType(type);
        // priority is never set here, so the group gets 0.
        return new HttpGroup.HttpGroupaAsynPool(setting);
    }

}
