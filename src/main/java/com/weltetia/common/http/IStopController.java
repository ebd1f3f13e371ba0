/*
 * Lets a long-running task be asked to stop and checked.
 */
package com.weltetia.common.http;

/**
 * 可以中途停止的任务
 */
public interface IStopController {

    public boolean isStop();

    public void stop();

}
