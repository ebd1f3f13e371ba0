package com.ja.analytics.net;

import org.json.JSONObject;

/**
 * Every callback may throw any checked Exception, so callers must catch or declare it; onEnd
 * receives no request, only the response.
 */
public abstract interface HttpCallBackListener
{
 /**
  * Called when a request starts.
  * @param url the web url to call
  * @param request JSON object containing the raw request
  */
 public void onStart(String url, JSONObject request) throws Exception;

 /**
  * Called when a request ends.
  * @param response JSON object containing the server response
  */
 public void onEnd(JSONObject response) throws Exception;

 /**
  * Called when a request fails.
  * @param err error message
  * @param request JSON object containing the request
  */
 public void onError(String err, JSONObject request) throws Exception;
}
