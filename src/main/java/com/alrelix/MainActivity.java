/*
 * Serves as a welcome screen that makes sure a user ID exists before opening HomeActivity.
 * onCreate sets up the MobclickAgent error, update and report settings, and opens and closes a
 * Database. Three seconds later it checks UserInfo. Registered users go straight to HomeActivity.
 * Otherwise handler message 2 posts a login request built from the device ID and SDK level. The
 * CallBack passes the reply back to the handler as message 1, and the handler parses the uid from
 * it and stores it.
 */
package com.alrelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alrelix.db.Database;
import com.alrelix.net.HttpConnectionCallback;
import com.alrelix.net.HttpConnectionUtil;
import com.alrelix.sharedpreferences.UserInfo;
import com.alrelix.util.Util;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity{
	HttpConnectionUtil connectUtil;
	UserInfo user;
	/**
	 * Created on the main thread, so replies posted from CallBack are handled there. what 1
	 * carries a login reply and what 2 starts the login request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {  
            case 1:  
                Bundle data = msg.getData();  
                String val = data.getString("result");  
               	try {
            		JSONObject js = new JSONObject(val);            		
            		// A reply with no uid key throws JSONException, which is only logged, so the
            		// stored user ID stays unchanged. A uid of "error" stores Util.USERERROR
            		// instead.
            		val = js.get("uid").toString();
            		if (val!=null && !"error".equals(val)){
            			user.setUserID(val);
                	}else{
                		user.setUserID(Util.USERERROR);
                	}                		 
				} catch (JSONException e) {
					Log.d("MainActivity",e.toString(),e);
				}                        
                break;
            case 2:
            	//存储用户信息
            	String imei=getIMEI();
            	String os=getSystemVersion();
            	
            	connectUtil = new HttpConnectionUtil();
	            CallBack callback = new CallBack();
	            // The path is the device ID and the SDK level joined by an underscore, for example
	            // /login/0_8 when getIMEI returns "0" on SDK 8.
	            connectUtil.asyncConnect(Util.url + "/login/"+imei+"_"+os, HttpConnectionUtil.HttpMethod.POST, callback);
        		break;
            default:  
                break;  
            } 
		}		
	};	
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        UmengConstants.enableCacheInUpdate=false;
        MobclickAgent.update(this);
        MobclickAgent.setUpdateOnlyWifi(false);
        MobclickAgent.setDefaultReportPolicy(this, 2);
        setContentView(R.layout.welcome);  
        Database db = new Database(this);        
        db.open();
        db.close();
        user = new UserInfo(this);
        // The delay keeps the welcome layout on screen for three seconds before either branch
        // runs. Exceptions thrown inside are caught and ignored, so no screen is opened then.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            	try {
            		Log.i("register",String.valueOf(user.isRegister()));
            		if (!user.isRegister()){
            			handler.sendEmptyMessage(2);
            		}else{
            			startActivity(new Intent(MainActivity.this, HomeActivity.class));
            		}
				} catch (Exception e) {					
				}
            	
            }
        }, 3000);
    }
    
    public String getIMEI(){
    	TelephonyManager telMgr=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
    	// Returns "0" instead of the device ID whenever the manager reports no software version.
    	if (telMgr.getDeviceSoftwareVersion()!=null){
    		return telMgr.getDeviceId();
    	}else{
    		return "0";
    	}
    	
    }
    
    public String getSystemVersion(){
    	// Build.VERSION.SDK is the API level as a string, which becomes the second half of the
    	// login path.
    	return Build.VERSION.SDK;
    }
    
	@Override
	public void onResume() {
		super.onResume();

	}
	

	@Override
	public void onPause() {
		super.onPause();
    }
	
	class CallBack implements HttpConnectionCallback{

		@Override
		public void execute(String content) {	
            Log.i("uid",content);
            if (content!=null){
				Bundle map = new Bundle();  
				map.putString("result", content);  
				Message msg = new Message();  
				msg.setData(map);  
				msg.what = 1;//标志是哪个线程传数据  
				handler.sendMessage(msg);
            }
            // HomeActivity opens even when content is null. When a reply exists, the uid is saved
            // later, once the handler processes message 1.
            startActivity(new Intent(MainActivity.this, HomeActivity.class));
		}
		
	}
}
