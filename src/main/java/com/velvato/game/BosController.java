/*
 * Holds one BOS client that the game uses to upload and download avatar images, and reports
 * results to Unity through UnitySendMessage on the UI thread. Init builds the client configuration
 * and the client from the given keys. UploadImage and DownLoadImage each run their network call on
 * a new thread, using the client and bucket name held by this shared instance. Init must run
 * before either transfer method, because the client field is only assigned there.
 */
package com.velvato.game;

import android.util.Log;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.GetObjectRequest;
import com.baidubce.services.bos.model.GetObjectResponse;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class BosController  {
	/**
	 * Shared instance that GameActivity.InitBaiDuBos configures through Init.
	 */
	public static BosController Instance = new BosController();
	
	//BOS配置信息
	
	private String accessKeyID;
	private String secretAccessKey;
	private String BucketName = "mwygz";
	private BosClientConfiguration config;
	private BosClient client;
	
	/**
	 * Any exception while building the configuration or client is logged and swallowed, leaving
	 * client unset; later transfers then fail inside their own catch blocks.
	 */
	public void Init(String accessKeyID,String secretAccessKey)
	{
		try {
			this.accessKeyID = accessKeyID;
			this.secretAccessKey = secretAccessKey;
		
			config = new BosClientConfiguration();
			config.setCredentials(new DefaultBceCredentials(accessKeyID,secretAccessKey));
			// 广州Region
			config.setEndpoint("http://gz.bcebos.com");
			
			client = new BosClient(config);
			Log.e("Unity", "BOS初始化完毕");
		} catch(Exception e) {
			Log.e("Unity", "初始化失败   \n"+e.getStackTrace());
 		}
	}
	
	/**
	 * Uploads the file at filePath under the object key roleId and sends the resulting ETag to the
	 * driver object's OnUploadAvatarResult; an empty string there means every attempt failed.
	 */
	public void UploadImage(final String roleId,final String filePath)
	{
		new Thread(
		        new Runnable(){
		                @Override
		                public void run() {
		                	// Starts at -1 so the increment below gives attempts 0, 1 and 2; the
		                	// fourth increment reaches 3 and breaks, so there are at most three
		                	// tries.
		                	int uploadNum = -1;
		            		// 最多尝试上传3次
		            		while(true)
		            		{
		            			uploadNum++;
		            			if(uploadNum == 3)
		            			{
		            				break;
		            			}
		            			try {
		            				Log.e("Unity","上传图片 id:"+roleId+" path:"+filePath+" uploadNum"+uploadNum);
		            				PutObjectResponse response = client.putObject(BucketName,roleId,new File(filePath));
		            				final String ETag = response.getETag();
		        					// A non-empty ETag is reported to Unity; with an empty ETag
		        					// the method still returns below without sending any message.
		        					if(!"".equals(ETag))
		        					{
					                	GameActivity.This.runOnUiThread(new Runnable() {
					            	        @Override
					            	        public void run() {   	           
					            	        	UnityPlayer.UnitySendMessage("driver", "OnUploadAvatarResult", ETag);
					            	        }

					            	    });
					                	
					                	return;
		        					}
		        					return;
		            			} catch (BceServiceException e) {
		            				// Each catch only logs and falls through to the next loop
		            				// pass, so a failed upload is retried until the attempt limit.
		            				Log.e("Unity","百度云存储 Error ErrorCode: " + e.getErrorCode());
		        					Log.e("Unity","百度云存储 Error RequestId: " + e.getRequestId());
		        					Log.e("Unity","百度云存储 Error StatusCode: " + e.getStatusCode());
		        					Log.e("Unity","百度云存储 Error Message: " + e.getMessage());
		        					Log.e("Unity","百度云存储 Error ErrorType: " + e.getErrorType()); 
		            			} catch (BceClientException e) {
		            				Log.e("Unity","百度云存储 Error Message: " + e.getMessage());
		            			}catch (Exception e) {
		            				e.printStackTrace();
		            				Log.e("Unity","百度云存储 " + e.getMessage());
		            			}
		            		}
		            		
		            		// Reached only after three failed attempts; Unity receives an empty
		            		// string as the failure signal.
		            		GameActivity.This.runOnUiThread(new Runnable() {
		        	            @Override
		        	            public void run() {   	           
		        	            	UnityPlayer.UnitySendMessage("driver", "OnUploadAvatarResult", "");
		        	            }
		        	        });
		                }
		        }).start(); 
	}
	
	
	/**
	 * Downloads the object keyed roleID into imgPath/roleID.png, e.g. roleID "42" and imgPath
	 * "/sdcard/a" write "/sdcard/a/42.png", then sends "roleID#ETag" such as "42#abc" to
	 * OnDownloadAvatarResult. Failures are only logged, with no retry and no message to Unity.
	 */
	public void DownLoadImage(final String roleID,final String imgPath)
	{
		new Thread(
		        new Runnable(){
		                @Override
		                public void run() {		
		                	try {
		                		Log.e("Unity","下载图片 id:"+roleID+" path:"+imgPath);
		                		GetObjectResponse getObjectResponse = client.getObject(new GetObjectRequest(BucketName, roleID), new File(imgPath,roleID+".png"));
		                		final String ETag = getObjectResponse.getETag();
		                		if (!"".equals(ETag)) {
		                			GameActivity.This.runOnUiThread(new Runnable() {
		                		        @Override
		                		        public void run() {   	           
		                		        	UnityPlayer.UnitySendMessage("driver", "OnDownloadAvatarResult", roleID+"#"+ETag);
		                		        }
		                		    });
		                		}
		                	} catch (BceServiceException e) {
		        				Log.e("Unity","百度云存储 Error ErrorCode: " + e.getErrorCode());
		        				Log.e("Unity","百度云存储 Error RequestId: " + e.getRequestId());
		        				Log.e("Unity","百度云存储 Error StatusCode: " + e.getStatusCode());
		        				Log.e("Unity","百度云存储 Error Message: " + e.getMessage());
		        				Log.e("Unity","百度云存储 Error ErrorType: " + e.getErrorType()); 
		        			} catch (BceClientException e) {
		        				Log.e("Unity","百度云存储ClientException：" + e.getMessage());
		        			}catch (Exception e) {
		        				Log.e("Unity","百度云存储Exception：" + e.getMessage());
		        			}
		                }
		        }).start();
	}
	
}
