/*
 * Describes one failed request: the category in errorCode, the thrown exception if there is one,
 * the HTTP status and JSON code, the response, which attempt failed and whether retrying is
 * switched off.
 */
package com.weltetia.common.http;

/**
 * 请求出错的信息。<br>
 * errorCode：0 异常，1 超时，2 HTTP状态码不对（或内容类型不对，当作404），3 JSON中code不对
 */
public class HttpError {

    /**
     * Stays 0, the exception category, until setErrorCode is called.
     */
    private int errorCode;

    private Throwable exception;

    private int responseCode;

    /**
     * An Integer, so null means no JSON code was recorded.
     */
    private Integer jsonCode;

    private HttpResponse httpResponse;

    /**
     * 第几次出错
     */
    private int times;

    /**
     * Defaults to false until setNoRetry(true) is called.
     */
    private boolean noRetry;

    public HttpError() {
    }

    public HttpError(Throwable exception) {
        this.exception = exception;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Throwable getException() {
        return exception;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setJsonCode(Integer jsonCode) {
        this.jsonCode = jsonCode;
    }

    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isNoRetry() {
        return noRetry;
    }

    public void setNoRetry(boolean noRetry) {
        this.noRetry = noRetry;
    }

}
