/*
 * Hosts the Unity player and provides static entry points that Unity calls to read device state
 * (carrier, memory, battery, app version, running packages), change media volume, copy text, take
 * or save photos and set up BOS transfers. Results go back to Unity through UnitySendMessage,
 * mostly to the "driver" object. onCreate stores the instance in the static This field that most
 * static methods use, so those must not run before onCreate. Most lifecycle and system callbacks
 * call the superclass and then forward to GameSDKManager. Saving an image may wait on a storage
 * permission request and resume in onRequestPermissionsResult.
 */
package com.velvato.game;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.screen.ScreenManager;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class GameActivity extends UnityPlayerActivity {

	public static GameActivity This;
	
	/**
	 * Milliseconds since the epoch, taken at the start of onCreate; getOncreateTime returns it as
	 * a decimal string.
	 */
	private static long OncreateTimestamp;
	
	public static String getOncreateTime(){
		return String.valueOf(OncreateTimestamp);
	}
	
	/**
	 * Maps the SIM operator code prefix to a carrier label; a null, empty or unmatched code yields
	 * the default unrecognised label.
	 */
	public static String getOperators()
	{
		String operaterStr = "未能识别";
		TelephonyManager telManager = (TelephonyManager) This.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = telManager.getSimOperator();
		if (operator != null) {
		// 优先采用这种方式获取网络供应商
			if (operator.equals("")) {
				return  "未能识别";
			} else if (operator.startsWith("46000") || operator.startsWith("46002"))
				operaterStr = "中国移动";
			else if (operator != null && operator.startsWith("46001"))// 中国联通
				operaterStr = "中国联通";
			else if (operator != null && operator.startsWith("46003"))// 中国电信
				operaterStr = "中国电信";
		}
		return operaterStr;
	}
	
	/// <summary>
    /// 获取DL_APPID配置
    /// </summary>
	public static String getDLAppid()
	{
		// Reads the DL_APPID meta-data entry through getMetaValue.
		String str=getMetaValue("DL_APPID");
		Log.e("Unity getDLAppid: ",str);
		return str;
	}
	
	/**
	 * 注册电量监听
	 */
	private static boolean batteryRegistered;
	
	/**
	 * Registers mBatInfoReceiver for battery change broadcasts and records this in
	 * batteryRegistered, so UnRegisterBattery, which onDestroy calls, only unregisters a live
	 * registration.
	 */
	public static void RegisterBattery()
	{
		 IntentFilter mFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);   
		 This.registerReceiver(mBatInfoReceiver, mFilter);
		 batteryRegistered = true;
	}
	
	public static void UnRegisterBattery()
	{
		// The flag check keeps a second call, or a call without an earlier registration, from
		// reaching unregisterReceiver.
		if(This!=null && batteryRegistered)
		{
			This.unregisterReceiver(mBatInfoReceiver);
			batteryRegistered = false;
		}
	}
	
	private static BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){ 
			  
			@Override 
			public void onReceive(Context context, Intent intent) { 
				String action = intent.getAction(); 
			 
				if (Intent.ACTION_BATTERY_CHANGED.equals(action)) { 
					// Missing extras fall back to level 0 and scale 100; a level of 57 out of 100
					// is sent to Unity as "57-100".
					final int level = intent.getIntExtra("level", 0);     
					final int scale = intent.getIntExtra("scale", 100);
					This.runOnUiThread(new Runnable() {
				        @Override
				        public void run() {   	           
				        	UnityPlayer.UnitySendMessage("driver", "SetBattery", level+"-"+scale);
				        }
				    });
				} 
			} 
			 
		};
	
    /**
     * Created once in onCreate and reused by showTip, which therefore needs onCreate to have run.
     */
    private static Toast mToast = null;

	  /**  
     * 显示文字  
     */  
    private static void showTip(String text) {   
        mToast.setText(text);   
        mToast.show();
    }

	@Override
	public void onCreate(Bundle bundle) {
		
		// Taken before super.onCreate, so the timestamp comes before the superclass's own setup.
		OncreateTimestamp = System.currentTimeMillis();
		super.onCreate(bundle);
		
		// Set right after super.onCreate; the static helpers and the battery receiver read This.
		This = this;	
		
		ScreenManager.Debug(true);
		ScreenManager.isUnity = true;
		ScreenManager.Create(this);
		
		// This replaces the default handler for every thread in the process, so uncaught
		// exceptions end up here and are logged, then handed on to the previous handler, which
		// ends the process.
		final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
	            @Override
	            public void uncaughtException(Thread thread, Throwable ex) {
	            	Log.e("Unity", "UncaughtException");
	            	Log.e("Unity", String.valueOf(ex.getLocalizedMessage()));
	            	Log.e("Unity", String.valueOf(ex.getMessage()));
	            	ex.printStackTrace();
	            	if(previousHandler != null)
	            		previousHandler.uncaughtException(thread, ex);
	            }
	    });
		
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		
		// The SDK type comes from the "sdk_type" meta-data entry and is set before init2 receives
		// the saved-state bundle.
		GameSDKManager.setSDKType(getMetaValue("sdk_type"));
		GameSDKManager.init2(bundle);
		
	}

	
	/**
	 * Opens a view intent whose embedded URL parameter is URL-encoded as UTF-8; an encoding
	 * exception is only logged.
	 */
	public static void qqInviteList()
	{
		try {
			Log.e("Unity","qq now");
			This.startActivity(
					new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse("tmast://webview?url="+ URLEncoder.encode("http://gameopt.qq.com/GetMyappInviteForApp?action=getInviteList&pkgname=com.tencent.tmgp.dz","UTF-8"))));
		} catch (UnsupportedEncodingException e) {
			Log.e("Unity","qq:" + e.getMessage());
			e.printStackTrace();
		}	
	}
	
	///<summary>
	/// 获取游戏的调用平台
	///</summary>
	public static void getSDKType()
	{
		// Sends the SDK type first, then the app versionName through SetApkInfo; if the package
		// lookup fails, only the SDK type is sent.
		UnityPlayer.UnitySendMessage("driver", "SetSDKType", GameSDKManager.getSDKType());
		//版本
		try {
			String appVersion = This.getPackageManager().getPackageInfo(This.getPackageName(), 0).versionName;
			UnityPlayer.UnitySendMessage("driver", "SetApkInfo", String.valueOf(appVersion));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These remember the media volume from before the first non-zero SetAudioVolume call, so that
	 * a later call with 0 can restore it.
	 */
	private static boolean _currentVolumeSetted;
	private static int _currentVolume;
	
	/**
	 * A non-zero vol raises the music stream to its maximum, and 0 restores the saved level. With
	 * current 7 and max 15, SetAudioVolume(1) saves 7 and sets 15, a second SetAudioVolume(1)
	 * keeps 7 saved, and SetAudioVolume(0) sets 7 and clears the flag; a further 0 changes
	 * nothing.
	 */
	public static void SetAudioVolume(int vol)
	 {
		AudioManager audioManager = (AudioManager)This.getSystemService(Context.AUDIO_SERVICE);
		// 系统最大音量 
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		// 当前音量 
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(vol==0)
		{
			Log.e("Unity", "default:"+maxVolume+"   "+currentVolume);
			if(_currentVolumeSetted)
			{
				// The flags argument 0 asks for no volume panel or sound.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,_currentVolume,0);
				_currentVolumeSetted = false;
			}
		}
		else
		{
			Log.e("Unity", "max:"+maxVolume+"   "+currentVolume);
			if(!_currentVolumeSetted)
			{
				_currentVolume = currentVolume;
				_currentVolumeSetted = true;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume,0);
		}

	 }
	
	///<summary>
	/// 获取推送信息
	///</summary>
	public static String pushUserId = "";
	public static String pushChannelId = "";
	public static void getPushInfo()
	{
		// Sends "userId|channelId"; while both fields are still empty the message is just "|".
		UnityPlayer.UnitySendMessage("driver", "SetPushInfo", pushUserId + "|" + pushChannelId);
	}
	
	 /**
	  * Sends the first package name, across all running processes, that equals one of the names in
	  * str, then stops; with no match nothing is sent. splitChar goes to String.split, so it is a
	  * regular expression and characters such as | or . must be escaped. Any exception is only
	  * logged.
	  */
	 public static void GetProcessInfo(String str,String splitChar) {
		 	try {
		 		String[] strs = str.split(splitChar);
				ActivityManager activityManager = (ActivityManager) This.getSystemService(ACTIVITY_SERVICE);
			    List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			    for (int i = 0; i < procInfos.size(); i++) {
			        ActivityManager.RunningAppProcessInfo appProcess = procInfos.get(i);
			        for(int j = 0; j < appProcess.pkgList.length; j++)
			        {
			        	for(int k = 0; k<strs.length; k++)
			        	{
					        if(strs[k].equals(appProcess.pkgList[j]))
					        {
								UnityPlayer.UnitySendMessage(GameConfig.UnityDriver,"OnGetProcessInfo",appProcess.pkgList[j]);
					        	return;
					        }
			        	}
			        }
			        
			    }
		 	} catch (Exception e) {
		 		Log.e("Unity", "外挂检测失败："+e.getMessage());
		 	}
       
    }
	
	public static void getSystemMemory() {
		ActivityManager activityManager = (ActivityManager) This.getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Shifting right by 20 converts bytes to MiB, e.g. 1610612736 bytes becomes 1536.
        String memoryName=String.valueOf(memoryInfo.availMem>>20);
        if(memoryInfo.lowMemory) {
            memoryName+=";1";
        }else{
        	memoryName+=";0";
        }
        // The message has the form "available;lowFlag;threshold", for example "1536;0;216" when
        // memory is not low.
        memoryName+=";"+String.valueOf(memoryInfo.threshold>>20);
        UnityPlayer.UnitySendMessage("driver", "SetMemoryInfo",memoryName);
    }

	public static void getApkVersionAndName(){
		//获取版本号
	
		String appVersionName = "v";
		try {
			// If the lookup fails, Unity still receives just "v".
			appVersionName += This.getPackageManager().getPackageInfo(This.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		UnityPlayer.UnitySendMessage("driver", "SetVersion", appVersionName);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		GameSDKManager.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		GameSDKManager.pause();
		
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameSDKManager.destroy();
		
		UnRegisterBattery();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GameSDKManager.stop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.e("Unity","onStart");
		// Besides forwarding to the SDK, onStart resumes the Unity player and reports window focus
		// to it.
		mUnityPlayer.resume();
		mUnityPlayer.windowFocusChanged(true);
		GameSDKManager.start();
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		GameSDKManager.restart();
	}

	@Override
	public void finish() {
		super.finish();
		GameSDKManager.finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GameSDKManager.onNewIntent(intent);
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GameSDKManager.configurationChanged(newConfig);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		GameSDKManager.saveInstanceState(outState);
	}
	
	/**
	 * Posts to the UI thread and sets the primary clip to tempStr under the label "playerId".
	 */
	public static void CopyToClipboard(final String tempStr)
	{
		This.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {   	           
				ClipboardManager cmb = (ClipboardManager) This.getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("playerId", tempStr));
	        }
	    });
	}
	
	/**
	 * 读取AndroidManifest中的meta-data配置
	 */
	public static String getMetaValue(String metaKey)
	{
		Log.d("Unity", "get meta:" + metaKey);
		// Prefers the application held by GameSDKManager and falls back to the current Unity
		// activity's application context.
		Context context = GameSDKManager.MyApp;
		if (GameSDKManager.MyApp == null) {
			context = UnityPlayer.currentActivity.getApplicationContext();
		}
		String metaValue = null;
		// Returns null only when no context or key is available; past this point the result is
		// never null.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (appInfo != null) {
				metaData = appInfo.metaData;
			}
			if (metaData != null) {
				// Any meta-data type is turned into text with toString, so an integer entry comes
				// back as its decimal string.
				Object value = metaData.get(metaKey);
				if (value != null) {
					metaValue = value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Unity", "get meta:" + metaKey + " error:");
		}
		if (metaValue != null) {
			Log.d("Unity", "get meta:" + metaKey + " :" + metaValue);
		}
		Log.d("Unity", "get meta:" + metaKey + " :" + metaValue);
		// An absent key or a failed lookup yields "" here.
		return metaValue == null ? "" : metaValue;
	}
	
	/**
	 * Always returns null in this class.
	 */
	public GameSDKInterface GetSDKInstance()
	{
		Log.d("Unity","common GetSDKInstance");
		return null;
	}
	
	//照相
	
	public static void TakePhoto(String type,String roleID,String path,int size,int quality)
	{	
		Log.e("Unity", "TakePhoto "+type);
		// Passes type, size, roleID, path and quality to TakePhotoActivity as intent extras under
		// the same names.
		Intent addAvatarActivity = new Intent(This, TakePhotoActivity.class);
		addAvatarActivity.putExtra("type", type);
		addAvatarActivity.putExtra("size", size);
		addAvatarActivity.putExtra("roleID", roleID);
		addAvatarActivity.putExtra("path", path);
		addAvatarActivity.putExtra("quality", quality);
		This.startActivity(addAvatarActivity);
	}
	
	//保存图片
	private final static int SAVE_REQUEST_CODE = 1212; //申请保存图片权限
	/**
	 * Holds the image name across a permission request so that onRequestPermissionsResult can pass
	 * it to toSaveImg once the user grants storage access.
	 */
	static String imgNameUrl="";//图片保存名字
	public static void SaveImage(String imgName)
	{
		imgNameUrl=imgName;
		Log.d("Unity","---imgNameUrl--"+imgNameUrl);
		// From API 23 the write permission is checked at runtime; if it is missing, the save waits
		// for the SAVE_REQUEST_CODE result. Below API 23 the save runs at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (This.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            	Log.d("Unity","存储已授权");
            	toSaveImg(imgName);
            }else{
            	Log.d("Unity","存储需要授权");
            	This.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        SAVE_REQUEST_CODE);
            }
        }else{
        	Log.d("Unity","不需要授权");
        	toSaveImg(imgName);
        }
	}

	/*
	 * 保存图片
	 *
	 * **/
	public static void toSaveImg(String imgName) {
		Log.i("Unity", "------toSaveImg-----");
		// The image is looked up first as a file under the app's external "update" directory; if
		// no file exists there, it is read from the APK assets under the same name.
		String upFile=This.getExternalFilesDir("update")+File.separator+imgName;
		Log.d("Unity","upFile--"+upFile);
		Bitmap bitmaps = null;
		//判断是否存在update文件夹
		if(fileIsExists(upFile)) {
			Log.d("Unity","---update--");
			FileInputStream fis=null;
			try {
				fis = new FileInputStream(new File(upFile));
				bitmaps = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}else{
			Log.d("Unity","---assets--");
			try {
				InputStream fis = This.getResources().getAssets().open(imgName);
				bitmaps = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A missing or undecodable image ends the save with only a log line.
		if (bitmaps == null) {
			Log.e("Unity", "---保存失败---");
			return;
		}

		// 首先保存图片
		String storePath = Environment.getExternalStorageDirectory()
				.getPath()+File.separator+"DCIM"+File.separator;
		File appDir = new File(storePath);
		if (!appDir.exists()) {
			// mkdir creates only the last directory level, so this relies on the external storage
			// root existing.
			appDir.mkdir();
		}


		// The current time in milliseconds names the file, so repeated saves produce separate JPEG
		// files.
		String fileName = System.currentTimeMillis() + ".jpg";
		File file = new File(appDir, fileName);
		try {
			// Writes JPEG at quality 80; the compress result is only logged, and the media scan
			// broadcast below is sent either way.
			FileOutputStream fos = new FileOutputStream(file);
			// 通过io流的方式来压缩保存图片
			boolean isSuccess = bitmaps.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			// The bitmap is recycled after writing, so it must not be used afterwards.
			bitmaps.recycle();
			// 动态通知系统
			Uri uri = Uri.fromFile(file);
			This.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
			if (isSuccess) {
				// 提示保存成功
				Log.e("Unity", "---保存成功---");
			} else {
				Log.e("Unity", "---保存失败---");
			}
		} catch (IOException e) {
			Log.w("Unity", e.toString());
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameSDKManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GameSDKManager.onWindowFocusChanged(hasFocus);	
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	//==============申请权限==================
	
    //语音识别权限申请
	private final static int SOUND_REQUEST_CODE = 1111;
	private static boolean isRecognizerReturn=false;
	private static byte[] byteBuffer = new byte[480000];
	private static int byteBufferPosition = 0;
	private static String RecognizerResult = "";
	private static Boolean isSounding = false;
	private static boolean isStopSoundReturn=false;

	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.e("Unity", "---onRequestPermissionsResult---");
		// Every result goes to GameSDKManager first; only the sound and save request codes are
		// handled further here.
		GameSDKManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//语音或保存图片权限申请
		if(requestCode==SOUND_REQUEST_CODE||requestCode==SAVE_REQUEST_CODE){
			// Any denied permission shows a toast. On a full grant for the sound code with
			// isSounding set, the flag is cleared and nothing else happens; a granted save request
			// resumes the save with the stored imgNameUrl.
			if (!hasAllPermissionsGranted(grantResults)) {
				Log.i("Unity", "------onRequestPermissionsResult---弹窗未允许,用戶拒絕了權限");
				Toast.makeText(This, "用户拒绝了相关权限", Toast.LENGTH_SHORT).show();
			} else {
				Log.i("Unity", "------onRequestPermissionsResult---已授权");
				if(requestCode==SOUND_REQUEST_CODE){
					if(isSounding){
						Log.e("Unity", "Sound is Starting now");
						isSounding=false;
						return;
					}
				}else if(requestCode==SAVE_REQUEST_CODE){
					Log.e("Unity", "------toSaveImg1212-----");
					toSaveImg(imgNameUrl);
				}
			}
		}
    }
	
    /**
     * Returns false at the first denied entry.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // An empty results array returns true and counts as granted.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * 判断文件是否存在
     * @param path 路径
     * @return boolean 是否存在
     */
    public static boolean fileIsExists(String path){
        // Any exception while checking, such as from a null path, counts as the file not existing.
        try{
        	File f=new File(path);
            if(!f.exists()){
                return false;
            }
        }catch (Exception e) {
            return false;
        }
       
        return true;
    }
    
    /**
     * Entry point from Unity that configures the shared BosController; it must run before any
     * upload or download.
     */
    public static void InitBaiDuBos(String accessKeyID,String secretAccessKey)
    {
    	BosController.Instance.Init(accessKeyID, secretAccessKey);
    }
	
}
