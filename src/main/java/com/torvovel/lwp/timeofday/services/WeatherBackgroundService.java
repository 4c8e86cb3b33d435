/*
 * Started service that runs one thread whose only task is calling stopSelf, so it ends soon after
 * its first start. The running flag keeps the same Thread from being started twice, which would
 * throw IllegalThreadStateException.
 */
package com.torvovel.lwp.timeofday.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that stops itself from a background thread once started.
 */

public class WeatherBackgroundService extends Service {
	
	private boolean running;
	private Context context;
	private Thread thread;
	
	private Runnable stopRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			stopSelf();
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public void onCreate() {
		
		this.context = this;
		this.running = false;
		// A new thread is made on each onCreate, so a recreated service starts a fresh one.
		this.thread = new Thread(this.stopRunnable);
	}
	
    @Override
    public void onDestroy() { 
        this.running = false;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	if(!this.running) {
    		
            this.running = true;
            this.thread.start();
            
        }
        // Later start commands only return START_STICKY while running is true.
        return START_STICKY;
    }
}
