/*
 * Bridges a Unity player activity to SdkManager. Its public methods, reachable through
 * GetInstance(), build OrderInfo and RoleInfo objects and call the SDK. SDK results go back to
 * Unity through SendMessage on the zSDKManager game object. onCreate stores the activity in a
 * static field and runs init(), which starts the SDK and registers the login and logout listeners
 * before any login request. onResume, onPause and onDestroy are forwarded to SdkManager before the
 * superclass runs.
 */
package com.cyvalio.sdk.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyvalio.sdk.SdkManager;
import com.cyvalio.sdk.entity.OrderInfo;
import com.cyvalio.sdk.entity.RealNameInfo;
import com.cyvalio.sdk.entity.RoleInfo;
import com.cyvalio.sdk.entity.UserInfo;
import com.cyvalio.sdk.listener.InitSdkListener;
import com.cyvalio.sdk.listener.LoginListener;
import com.cyvalio.sdk.listener.LogoutListener;
import com.cyvalio.sdk.listener.PayResultListener;
import com.cyvalio.sdk.listener.RealNameInfoListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	public static final String CALLBACK_GAMEOBJECT_NAME = "zSDKManager";
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Set in onCreate and never cleared, so GetInstance() returns null before the first onCreate
	 * and keeps returning the last created activity after it is destroyed.
	 */
	private static MainActivity instance;

    public static MainActivity GetInstance () {
        return instance;
    }

	/**
	 * Joins the message name and params with ";", so a ";" inside the name makes the split
	 * ambiguous on the Unity side.
	 */
	public void SendMessage(String messageName, String params) {
		this.ToastToy("SendMessage: " +messageName+" 第二个参数： " +params);
        // UnitySendMessage targets the OnSdkMessage method on that object; for example,
        // ("SwicthLogOut", "1") arrives as "SwicthLogOut;1".
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, "OnSdkMessage", messageName+";"+params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		/**
		 * 所有的Activity都注意调用父类的onCreate方法
		 */
		super.onCreate(savedInstanceState);

		// Assigned after super.onCreate. init() runs last, so the listeners are in place before
		// any later login call.
		instance = this;
		/**
		 *
		 * 接口初始化
		 *
		 */
		init();
	}

	public void init(){
		SdkManager.getInstance().init(this, new InitSdkListener() {
			@Override
			public void onSuccess() {
				ToastToy("星乐sdk初始化成功");
			}

			@Override
			public void onFailed(String error) {
				ToastToy("星乐sdk初始化失败");
			}
		});

		// Registered in init(), so it is already set when reqLogin or the real-name failure path
		// calls login.
		SdkManager.getInstance().setLoginListener(new LoginListener() {
			@Override
			public void onSuccess(UserInfo userInfo) {
				ToastToy("Demo: [" + userInfo.userName + "] 登录成功 ["+userInfo.userId+"]");
				// The payload sent to Unity holds a fixed age of 20 plus the user's id and token;
				// a null id or token leaves that key out.
				JSONObject paramsObject = new JSONObject();
				try {
					paramsObject.put("age", 20);
					paramsObject.put("uid", userInfo.userId);
					paramsObject.put("token", userInfo.token);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SendMessage("LoginSuccess",paramsObject.toString());
				// Runs after LoginSuccess is sent. Its failure path calls login() again, so
				// another successful login repeats the LoginSuccess message and this check.
				SdkManager.getInstance().realNameInfo(MainActivity.this, new RealNameInfoListener() {
					@Override
					public void onSuccess(RealNameInfo realNameInfo) {
						MainActivity.this.ToastToy("Demo: [ 实名信息 [" + realNameInfo.toString() + "]" );
					}

					@Override
					public void onFailed(String msg) {
						SdkManager.getInstance().login(MainActivity.this);
					}
				});
			}

			@Override
			public void onFailed(String msg) {
			}
		});

		SdkManager.getInstance().setLogoutListener(new LogoutListener() {
			@Override
			public void onSuccess() {
				// Unity gets "SwicthLogOut" with "1" on success and "0" on failure; the name is
				// sent exactly as spelled here.
				SendMessage("SwicthLogOut", "1");
				ToastToy("登出成功 ");
			}

			@Override
			public void onFailed(String msg) {
				SendMessage("SwicthLogOut", "0");
				ToastToy("登出失败 ");
			}
		});
	}


    public void reqLogin(){
        Log.d(TAG, "reqLogin");
        SdkManager.getInstance().login(this);
    }

    public void reqLogOut(){
		Log.d(TAG, "reqLogOut");
		SdkManager.getInstance().logout(this);
    }

	public void ReqPay(  String price , String productId, String orderId, String remarkName,
						 String url, String extra, String serverId,String roleId, String roleName, String roleLevel){
		this.ToastToy("price: "+price+" productId： "+productId + "orderId: "+orderId+" remarkName: "+remarkName
		+"url: "+url);
		// The order has a count of 1. Float.parseFloat throws on a null or non-numeric price
		// before pay is reached; "6.00" becomes 6.0f.
		OrderInfo payInfo=new OrderInfo();
		payInfo.setGoodsID(productId);
		payInfo.setGoodsName(remarkName);
		payInfo.setAmount(Float.parseFloat(price));
		payInfo.setCount(1);
		payInfo.setCpOrderID(orderId);
		//透传
		payInfo.setCallBackInfo(extra);
		// 游戏角色信息
		RoleInfo role = new RoleInfo();
		role.setServerID(serverId);
		// The server name is filled with serverId, since this method takes no separate server
		// name.
		role.setServerName(serverId);
		role.setGameRoleName(roleName);
		role.setGameRoleID(roleId);
		role.setGameRoleLevel(roleLevel);
		role.setVipLevel("0");
		SdkManager.getInstance().pay(this, payInfo, role, new PayResultListener() {
			@Override
			public void onSuccess(String payOrderId) {
			}

			@Override
			public void onFailed(String errorMsg) {
			}
		});
	}

	//创角数据上报
	public void CreateRole(String roleId,String roleName,String roleLevel,String serverId,String serverName,String extra ){

		this.ToastToy("CreateRole: "+roleLevel);
		RoleInfo role = new RoleInfo();
		role.setServerID(serverId);
		role.setServerName(serverName);
		role.setGameRoleName(roleName);
		role.setGameRoleID(roleId);
		role.setGameRoleLevel(roleLevel);
		role.setVipLevel("0");
		// The third argument marks which report this is; CreateRole, EnterGame and LevelUp build
		// the same RoleInfo and differ only in "createrole", "enterServer" and "levelup".
		SdkManager.getInstance().setGameRoleInfo(this, role, "createrole");
	}

	//进游戏数据上报
	public void EnterGame(String roleId,String roleName,String roleLevel,String serverId,String serverName,String extra ){

		this.ToastToy("EnterGame: "+roleLevel);
		RoleInfo role = new RoleInfo();
		role.setServerID(serverId);
		role.setServerName(serverName);
		role.setGameRoleName(roleName);
		role.setGameRoleID(roleId);
		role.setGameRoleLevel(roleLevel);
		role.setVipLevel("0");
		SdkManager.getInstance().setGameRoleInfo(this, role, "enterServer");
	}

	//升级数据上报
	public void LevelUp(String roleId,String roleName,String roleLevel,String serverId,String serverName,String extra ){

		this.ToastToy("LevelUp: "+roleLevel);
		RoleInfo role = new RoleInfo();
		role.setServerID(serverId);
		role.setServerName(serverName);
		role.setGameRoleName(roleName);
		role.setGameRoleID(roleId);
		role.setGameRoleLevel(roleLevel);
		role.setVipLevel("0");
		SdkManager.getInstance().setGameRoleInfo(this, role, "levelup");
	}



    /**
     * 埋点数据上报
     * eventId 事件码
     */
    public void callTraceReport(String eventId ){
        this.ToastToy("打点上报： "+eventId);
        // Sends eventId with an empty string as the third argument.
        SdkManager.getInstance().onEvent(this, eventId,"");
    }

    public void exit() {
        SdkManager.getInstance().exit(this);
    }


	@Override
	public void onBackPressed() {
		// A back press opens a confirmation instead of closing. Only the positive button exits,
		// calling SdkManager.exit before finish(); cancel and the negative button just dismiss the
		// dialog.
		new AlertDialog.Builder(this)
				.setMessage("确定退出？")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SdkManager.getInstance().exit(MainActivity.this);
						MainActivity.this.finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}


	@Override
	public void onDestroy() {
		// SdkManager is told about each of these lifecycle events before the superclass handles
		// it.
		SdkManager.getInstance().onDestroy(MainActivity.this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		SdkManager.getInstance().onResume(MainActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		SdkManager.getInstance().onPause(MainActivity.this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void ToastToy(String input){

	}
}
