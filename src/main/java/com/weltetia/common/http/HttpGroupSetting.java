/*
 * Plain holder passed to a new request group; HttpGroupUtils fills in the page and the type and
 * leaves priority at 0.
 */
package com.weltetia.common.http;

import com.weltetia.common.frame.IMyActivity;

/**
 * 一组请求共用的设置：所属页面、类型和优先级
 */
public class HttpGroupSetting {

    /**
     * Null when no host screen existed at the time the setting was created.
     */
    private IMyActivity myActivity;

    private int type;

    private int priority;

    public IMyActivity getMyActivity() {
        return myActivity;
    }

    public void setMyActivity(IMyActivity myActivity) {
        this.myActivity = myActivity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
