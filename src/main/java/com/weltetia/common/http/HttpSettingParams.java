/*
 * Collects request parameters in two independent forms, a JSON object filled by putJsonParam and
 * an insertion-ordered string map filled by putMapParams, both held in protected fields.
 */
package com.weltetia.common.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：JSON参数（作为body发送）和表单参数
 */
public class HttpSettingParams {

    protected JSONObject jsonParams = new JSONObject();

    /**
     * Stays null until the first putMapParams call, so any reader must check for null.
     */
    protected Map<String, String> mapParams;

    public void putJsonParam(String key, Object value) {
        // 输入框的内容取当时的文字
        if (value instanceof CharSequence) {
            value = value.toString();
        }
        try {
            jsonParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putMapParams(String key, String value) {
        if (mapParams == null) {
            // 保持放入的顺序
            mapParams = new LinkedHashMap<String, String>();
        }
        mapParams.put(key, value);
    }

}
