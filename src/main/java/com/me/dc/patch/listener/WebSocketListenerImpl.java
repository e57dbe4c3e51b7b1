/*
 * Relays server messages for one task to an asynchronous web socket. receiveMessage puts each
 * message's properties on a concurrent queue. start schedules a runnable that drains the queue and
 * sends each entry through printMessage. stop sets a volatile flag, after which the drain loop
 * sends what is still queued and shuts its executor down.
 */
package com.me.dc.patch.listener;

import com.adventnet.sym.server.message.ServerMessage;
import com.adventnet.sym.server.patch.listener.WebSocketListener;
import com.me.devicemanagement.framework.server.websockets.AsyncSocket;

import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class WebSocketListenerImpl implements WebSocketListener {
	
	private static Logger logger = Logger.getLogger(WebSocketListenerImpl.class.getName());
	/**
	 * Volatile so that a stop call from another thread is seen by the drain loop.
	 */
	private volatile boolean isCompleted = false;
	private ConcurrentLinkedQueue<Properties> messageQueue = null;
	private long taskId;
	
	public WebSocketListenerImpl(long taskId){
		this.taskId = taskId;
		messageQueue = new ConcurrentLinkedQueue<Properties>();
	}

	@Override
	public void start(AsyncSocket asyncID) {
		
		ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(5);
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				JSONObject message = new JSONObject();
				// Keeps looping until stop has been called and the queue is empty, so messages
				// received before stop are still sent.
				while(!isCompleted || !messageQueue.isEmpty()){
					
					try{
						while(!messageQueue.isEmpty()){
							Properties prop = messageQueue.poll();
							logger.log(Level.INFO,"The printing message for Prop : " +prop);
							printMessage(prop,asyncID);
						}						
					}catch(Exception ex){
						// A failure is reported to the client as an object with an "error" key
						// holding the exception message. The loop then carries on with the
						// remaining entries.
						ex.printStackTrace();
						message.put("error",ex.getMessage());
						try {
							asyncID.sendString(message.toString(),true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}			
					
				// Once the loop ends the executor is shut down, so no further scheduled runs
				// start.
				if(isCompleted){
					scheduledExecutorService.shutdown();
				}					
			}
		};
		
		// Runs of one fixed-rate task never overlap, so only one drain loop is active. The first
		// run starts at once and keeps its thread until the loop ends.
		scheduledExecutorService.scheduleAtFixedRate(r, 0, 200, TimeUnit.MILLISECONDS);
				
	}

	@Override
	public void stop() {
		isCompleted = true;
	}

	@Override
	public void receiveMessage(ServerMessage serverMessage) {
		Properties msgProp = serverMessage.msgProp;
		logger.log(Level.INFO,"The received message for TaskId : " +serverMessage.taskId+" : The Msg Prop : " +msgProp);
		messageQueue.add(msgProp);
	}
	
	void printMessage(Properties properties,AsyncSocket asyncID){
		
		Object message = new JSONObject();
		// Without downloadStatus, "{}" is sent; the download task posts an org.json object, sent as
		// its JSON text.
		if(properties.get("downloadStatus")!=null){
			message = properties.get("downloadStatus");
		}
		try {
			asyncID.sendString(message.toString(),true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
