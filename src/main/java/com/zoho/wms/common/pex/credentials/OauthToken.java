package com.zoho.wms.common.pex.credentials;

import com.zoho.messenger.api.ZohoMessenger;
import com.zoho.messenger.api.handler.OauthUpdateHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * OauthToken for PEX
 */

public class OauthToken extends PEXCredentials {
	private long expiryTime;
	private Timer timer;
	private OauthScheduler oauthScheduler;
	private OauthUpdateHandler handler;
	private static OauthToken oauthToken;
	
	private final static long FORCED_TIME = 10*1000;
	private final static long MIN_TIME = 20*1000;
	
	
	/**
	 * Only the first call creates the instance and keeps its handler; later calls replace just the
	 * key.
	 */
	public static synchronized OauthToken getInstance(String oauthToken,OauthUpdateHandler handler){
		if(OauthToken.oauthToken==null){
			OauthToken.oauthToken = new OauthToken(oauthToken, handler);
		} else {
			OauthToken.oauthToken.setKey(oauthToken);
		}
		return  OauthToken.oauthToken;
	}
	
	public void clearInstance(){
		unscheduleTask();
		oauthToken = null;
	}
	
	/**
	 * Constructor For Oauth Token 
	 * @param oauthToken : Your application's oauth Token 
	 * @param handler : Oauth Update Handler 
	 */
	private OauthToken(String oauthToken ,OauthUpdateHandler handler) {
		super(oauthToken, 9);
		this.handler = handler;
	}
	
	protected OauthToken(String oauthToken,int credentialType,OauthUpdateHandler handler) {
		super(oauthToken, credentialType);
		this.handler = handler;
	}
	
	/**
	 * Constructor For OauthToken
	 * @param oauthToken : Your application's oauth Token 
	 * @param expiryTime : Time in which the token has to be refreshed
	 */
	public OauthToken(String oauthToken,long expiryTime){
		super(oauthToken, 9);
		this.expiryTime = expiryTime;
	}
	
	protected OauthToken(String oauthToken,int credentialType,long expiryTime){
		super(oauthToken, credentialType);
		this.expiryTime = expiryTime;
	}
	
	/**
	 * Set Operator Scope
	 * @param scope : Operator Scope
	 */
	public void setOprscope(String scope){
		addInfo("oprscope", scope);
	}
	
	
	/**
	 * Set User Scope
	 * @param scope : User Scope
	 */
	public void setUserscope(String scope){
		addInfo("userscope", scope);
	}
	
	
	/**
	 * Set Organization Scope
	 * @param scope : Oraganization Scope
	 */
	public void setOrgscope(String scope){
		addInfo("orgscope", scope);
	}
	
	/**
	 * get Oauth Expiry Handler
	 */
	public OauthUpdateHandler getOauthExpiryHandler(){
		return handler;
	}
	
	/**
	 * get Expiry Time
	 */
	public long getExpiryTime(){
		return expiryTime;
	}
	/**
	 * schedule Task
	 * @param expiryTime : Time to schedule the task
	 */
	public synchronized void scheduleTask(long expiryTime){
		scheduleTask(expiryTime,false);
	}
	
	/**
	 * schedule Task
	 * @param expiryTime : Time to schedule the task
	 * @param force : boolean to force schedule the task
	 */
	public synchronized void scheduleTask(long expiryTime,boolean force){
		// Only a forced call schedules anything; the single-argument overload passes false.
		if(force){
			long time = 0;
			
			// Zero or negative falls back to MIN_TIME, 20 seconds.
			if(expiryTime <= 0){
				time = MIN_TIME;
			} else {
				time = expiryTime;
			}
			
			// Cancelling first keeps at most one refresh task running per token.
			unscheduleTask();
			// A cancelled Timer cannot take new tasks, so each schedule needs a fresh one.
			timer = new Timer();
			oauthScheduler = new OauthScheduler();
			// The same value is both first delay and period: 60000 fires at 60s, 120s, and so on.
			timer.schedule(oauthScheduler, time,time);
		}
	}
	
	/**
	 * Unschedule the task
	 */
	public synchronized void unscheduleTask(){
		if(timer != null){
			timer.cancel();
			timer.purge();
		}
		
		if(oauthScheduler != null){
			oauthScheduler.cancel();
		}
	}
	
	/**
	 * Oauth Scheduler
	 *
	 */
	private class OauthScheduler extends TimerTask{

		@Override
		public void run() {
			// This checks the shared singleton, so after clearInstance a pending run fetches
			// nothing.
			if(oauthToken != null){
				handler.fetchToken(new OauthUpdateHandler.OauthTokenListener() {
					
					@Override
					public void onTokenGot(String key, OauthToken token) {
						if(token != null && token.getKey() != null){
							// The new key and its expiry go to the messenger under the listener's
							// key.
							ZohoMessenger.updateOauthToken(key, token.getKey(), token.getExpiryTime());
						} else {
							scheduleTask(0L);
						}
						
					}
				});
			}
		}
		
	}
}
