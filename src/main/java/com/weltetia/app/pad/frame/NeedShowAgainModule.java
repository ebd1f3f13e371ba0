/*
 * Abstract TaskModule subclass with only an empty constructor.
 */
package com.weltetia.app.pad.frame;

public abstract class NeedShowAgainModule extends TaskModule {

    public NeedShowAgainModule() {
        
    }


}
