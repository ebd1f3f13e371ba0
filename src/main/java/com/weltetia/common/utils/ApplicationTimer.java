/*
 * Keeps one shared timer that counts ticks per application name: addCountdown starts a name at
 * zero, each onTick adds one to every registered count, and getCountdown or remove reads it back.
 */
package com.weltetia.common.utils;

import java.util.HashMap;

public class ApplicationTimer extends MyCountdownTimer{
    private static final int  COUNTDOWN_INTERVAL=1000;
    private static ApplicationTimer applicationTimer;
    private static HashMap<String,Long> data = new HashMap<String,Long>();
    private final String TAG="ApplicationTimer";
    private ApplicationTimer(){
        super(Long.MAX_VALUE,COUNTDOWN_INTERVAL,0);
    }
    /**
     * Creates the single instance on first call; the count map is static, so every caller shares
     * it.
     */
    public static ApplicationTimer getInstance(){
        if(applicationTimer==null){
            applicationTimer = new ApplicationTimer();
        }
        return applicationTimer;
    }
    @Override
    public void onTick(long millisUntilFinished,int what){
        for(String key:data.keySet()){
            long tick = data.get(key);
            data.put(key,tick+1);
        }
    }
    @Override
    public void onFinish(int what){
        cancel(what);
    }

    public void addCountdown(String appName){

        // Adding a name that is already registered resets its count to zero.
        data.put(appName,0l);
    }

    public long getCountdown(String appName){
        return data.get(appName) ==null?-1:data.get(appName);
    }
    /**
     * For an unknown name, data.remove returns null and unboxing it throws; the catch swallows
     * this, so -1 is returned.
     */
    public long remove(String appName){
        long time = -1;
        try{
            time = data.remove(appName);
        }catch(Exception e){
        }
        return time;
    }
}
