/*
 * Drives the "more" tab, which shows the current city, opens SplashActivity for Sina Weibo login
 * and lets the user switch cities. Switching opens a dialog listing region rows from Database. A
 * tap on a row saves that row's id and name through CurrentCity, closes the dialog and redraws the
 * title. init runs in both onCreate and onResume, so the layout and listeners are rebuilt each
 * time the screen returns. Back asks for confirmation before finishing, and onDestroy then ends
 * the process.
 */
package com.alrelix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.alrelix.db.DBConfig;
import com.alrelix.db.Database;
import com.alrelix.share.SplashActivity;
import com.alrelix.sharedpreferences.CurrentCity;
import com.mobclick.android.MobclickAgent;

public class MoreActivity extends Activity{

    private TextView tvcurrentCity,switchcity,sinaWeiboLogin;
    /**
     * Replaced by a fresh query each time the city dialog opens.
     */
    private Cursor cityCursor;
    private SimpleCursorAdapter cityAdapter;
    private Dialog dialog;
    private ListView cityList; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}
	
	/**
	 * Calls setContentView again on every run, so the old views and listeners are discarded and
	 * tvcurrentCity must be looked up again before the title is set.
	 */
	private void init(){
		setContentView(R.layout.tail_bar_more);
		//相关控件初始化
		sinaWeiboLogin = (TextView)findViewById(R.id.sina_weibo_login);
		switchcity=(TextView)findViewById(R.id.switch_city);
		//新浪微博登录
		sinaWeiboLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent = new Intent(MoreActivity.this, SplashActivity.class);
               startActivity(intent);
            }
        });
		
		//切换城市
		switchcity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	initCityDialog();
            }
        });
		
		this.tvcurrentCity =(TextView)findViewById(R.id.title_region_text);	
		setCurrentCityText();
	}
	
	/**
     * 更新当前查询城市
     */
    private void setCurrentCityText(){
    	// Reads the name saved by setCurrentCity, so the title follows the last successful
    	// selection.
    	tvcurrentCity.setText(CurrentCity.CityName(this));
    }
    
    /**
     * 初始化城市列表
     */
    private void initCityDialog(){
    	// A new dialog, layout and cursor are built on each tap of the switch-city text, and the
    	// dialog field always points at the latest one.
    	dialog = new Dialog(this, R.style.dialog2);
		dialog.setTitle(R.string.title_select_city);
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewLayout = inflater.inflate(R.layout.list_view, null);
		cityList = (ListView) viewLayout.findViewById(R.id.list);
		try {
			Database db = new Database(this);
			// Selects rows of the region table whose parent ID field equals 0.
			cityCursor = db.queryData(DBConfig.REGION_TABLE,DBConfig.FIELD_PARENT_ID, 0);			
			// startManagingCursor ties this cursor to the activity lifecycle.
			startManagingCursor(cityCursor);
			// Maps _id to the first text view and content to the second. A CursorAdapter needs an
			// _id column in its cursor.
			cityAdapter = new SimpleCursorAdapter(this, 
					R.layout.list_view_item2, cityCursor,
					new String[] { "_id","content" }, 
					new int[] { R.id.content_001, R.id.content_002 });
			cityList.setAdapter(cityAdapter);
			cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            	ListView listView = (ListView) parent;
	            	// For a cursor adapter, the item at a position is the cursor itself, already
	            	// moved to that row, so it is read before anything else moves it.
	            	Cursor cursor = (Cursor)listView.getItemAtPosition(position);
	            	String city = cursor.getString(cursor.getColumnIndex(DBConfig.FIELD_ID));
	            	String cityName = cursor.getString(cursor.getColumnIndex(DBConfig.FIELD_CONTENT));
	            	try {
	            		CurrentCity curCity = new CurrentCity(MoreActivity.this);
	            		curCity.setCurrentCity(city, cityName);	    	         	 
	  	        	} catch (Exception e) {
	  	        		e.printStackTrace();
	  	        	}  	        	
	  	        	finally{
	  	        		// Runs even when saving throws, so the dialog always closes, and the title
	  	        		// then still shows the previous city.
	  	        		dialog.dismiss();
	  	        		setCurrentCityText();			
	  	        	}
	             }
	         });
		} catch (Exception e) {
			// If the query or adapter setup throws, the dialog still opens, with a list that has
			// no adapter.
			e.printStackTrace();
		}	
		
		dialog.setContentView(viewLayout);
        Window cityWindow=dialog.getWindow();
        WindowManager.LayoutParams lp=cityWindow.getAttributes();
        // Zero offsets place the window exactly where its gravity puts it, with no shift.
        lp.x = 0;
        lp.y = 0;
        cityWindow.setAttributes(lp);
        dialog.show();	
    }
    
    
    
    /**
     * 重载onRestart方法
     */
    protected void onRestart() {  
        super.onRestart();  
    }  
    /**
     * 重载onPause方法
     */
    protected void onPause() {  
    
    	// The city cursor is managed: the activity deactivates it at stop, requeries it at restart
    	// and closes it at destroy, so the dialog list still works when the screen returns.
        super.onPause();  
        MobclickAgent.onPause(this);

    }
    /**
     * 重载onResume方法
     */
    protected void onResume() {  
    	// init runs before super.onResume, which resets the content view and title on every
    	// return, including right after onCreate.
    	init();
    	super.onResume();  
		MobclickAgent.onResume(this);

    }  
    
    
    /**
     * Back is consumed and replaced by a confirmation dialog; every other key gets the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        boolean result = false;   
          
        if(keyCode == KeyEvent.KEYCODE_BACK){   
		    new AlertDialog.Builder(this).setTitle(R.string.prompt)
		    .setMessage(R.string.quit_msg)  
		    .setNegativeButton(R.string.cancel,  
		                    new DialogInterface.OnClickListener(){  
		                        // Cancel needs no action, because the dialog closes itself when a
		                        // button is pressed.
		                        @Override  
		                        public void onClick(DialogInterface dialog, int which){  
		                        }  
		    })  
		    .setPositiveButton(R.string.confirm,  
		                    new DialogInterface.OnClickListener(){  
		                        @Override  
		                        public void onClick(DialogInterface dialog, int whichButton){  
		    	                    // Finishing leads to onDestroy with isFinishing true.
		    	                    MoreActivity.this.finish();
		                        }  
		    })  
		    .show();  
		    result = true;
               
        }else{   
            result = super.onKeyDown(keyCode, event); 
        }   
          
        return result;    
    }
    
    /**
     * 重载onDestroy方法
     */
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // When the activity finishes (a confirmed quit), System.exit(0) ends the whole process, so
        // every other activity in the app is torn down with it; a configuration change only
        // recreates the screen.
        if (isFinishing()) {
        	System.exit(0);
        }

    } 

}
