/*
 * Static bridge between MainActivity and BstSDKManager. onCreate stores the SDK singleton and
 * initializes it with a callback whose login success builds the game URL, starts the Egret runtime
 * with it, registers the message interfaces and replaces the content view with the game. The
 * lifecycle methods only forward to masterSDK, so they depend on onCreate having run. Role upload
 * and recharge turn JSON from the game into GameRoleData. Recharge first fetches a timestamp and
 * signature from a server over OkHttp before opening the SDK payment.
 */
package com.yw6612.yjbh;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bstsdk.usrcck.BstSDKManager;
import com.bstsdk.usrcck.model.GameRoleData;
import com.bstsdk.usrcck.model.OrderInfo;
import com.bstsdk.usrcck.units.BstConfig;
import com.bstsdk.usrcck.units.GCallback;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.msg.MessageManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKUtil {
	static String debug = "0";
	static String platformId = "95";
	public static String channel = "549";
	static String qudao = "549";
    public static String userid = "";
	/**
	 * Set in onCreate; every forwarding method below dereferences it.
	 */
	public static BstSDKManager masterSDK;
	static boolean logining = false;
	static MainActivity appActivity;
	/**
	 * Only ever set to true, so each later onCreate in the same process finishes the activity just
	 * stored in appActivity, which is the caller itself; initSDK still runs afterwards.
	 */
	private static boolean isFront = false;
	/**
	 * Filled by the login success callback and posted as the uid field of the recharge signing
	 * request.
	 */
	private static String uid;
	private static String accessToken;
    private static String userName;
    private static String authroizeCode;
    static String TAG = "SDKUtil-";
	public static void onCreate(Bundle savedInstanceState) {
		if (isFront) {
			appActivity.finish();
		}
		isFront = true;
		masterSDK = BstSDKManager.getInstance();
		initSDK();
	}

	public static void initSDK() {
		BstSDKManager.getInstance().init(appActivity, new GCallback() {
			@Override
			public void sdk_init_success() {
				Log.i(TAG, "init success");
			}

			@Override
			public void sdk_init_fail() {
				Log.e(TAG, "init fail");
			}

			@Override
			public void sdk_login_success(String uid) {
				SDKUtil.uid = uid;
				Log.d(TAG, "login succ: " + uid);
				appActivity.getCutoutInfor();
				// For uid 1001 the configured game URL gets
				// "?userid=1001&safeTop=0&platformId=95&qudao=549&channel=549&ingameVersion=" plus
				// the stored in-game version.
				if (!appActivity.nativeAndroid.initialize(APPConfig.ins.getAPP_gameUrl() + "?userid=" + uid + "&safeTop=" + appActivity.screenTopMargin + "&platformId="+ platformId + "&qudao=" + qudao + "&channel=" + channel + "&ingameVersion=" + APPVersion.ins.getIngameVersion())) {
					Toast.makeText(appActivity, "Initialize native failed.", Toast.LENGTH_LONG).show();
					return;
				}
				appActivity.setExternalInterfaces();
				MessageManager.ins.initMsgs(appActivity);
				appActivity.setContentView(appActivity.nativeAndroid.getRootFrameLayout());
			}

			@Override
			public void sdk_login_fail(int code, String msg) {
				Toast.makeText(appActivity,msg,Toast.LENGTH_SHORT).show();
			}

			@Override
			public void exit_app() {
				// Ends the whole process with status 0 when the SDK asks to exit.
				System.exit(0);
			}

			@Override
			public void sdk_logout() {

			}
			@Override
			public void sdk_recharge_success(String msg) {

			}
			@Override
			public void relogin() {
				// A relogin request from the SDK is answered with an account switch.
				BstSDKManager.getInstance().SdkChangeAccount();
			}

			@Override
			public void sdk_recharge_fail(int code, String msg) {

			}

			@Override
			public void close_sdk_rechargewindow() {

			}

			@Override
			public void hide_sdk_loginwindow() {

			}

			@Override
			public void show_sdk_webview_width(int viewType) {

			}

			@Override
			public void show_float_view(String order) {

			}

			@Override
			public void show_sdk_webview() {

			}

			@Override
			public void js_create_order_success_callback(String order) {

			}
		});
	}

	public static void onStart() {
		masterSDK.onStart();
	}
	public static void onResume() {
		masterSDK.onResume();
	}
	public static void onPause() {
		masterSDK.onPause();
	}
	public static void onStop() {
		masterSDK.onStop();
	}
	public static void onRestart() {
		masterSDK.onRestart();
	}
	public static void onDestroy() {
		masterSDK.onDestroy();
	}
	public static void onNewIntent(Intent intent) {
		masterSDK.onNewIntent(intent);
	}
	public static void onConfigurationChanged(Configuration newConfig) {
		// Activity-level changes go to onActivityConfigurationChanged, separate from the
		// application-level call forwarded by App.
		masterSDK.onActivityConfigurationChanged(newConfig);
	}
	public static void onWindowFocusChanged(boolean hasFocus) {
		masterSDK.onWindowFocusChanged(hasFocus);
	}
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		masterSDK.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		masterSDK.onActivityResult(requestCode, resultCode, data);
	}
	public static void onBackPressed() {
		masterSDK.onBackPressed();
	}

	public static void onSaveInstanceState(Bundle outState) {
		masterSDK.onSaveInstanceState(outState);
	}


	public static void screenshot() {
		masterSDK.screenshot();
	}
	//切换账号
	public static void sdkChangeAccount() {
		masterSDK.SdkChangeAccount();
	}
	//显示登录
	public static void sdkShowLogin() {
		masterSDK.SdkShowLogin();
	}
	public static void sdkLogout() {
		masterSDK.SdkLogout();
	}

	//上传角色信息
	public static void sdkUploadGameRoleInfo(String opType,String msgStr) {
		// A missing sid, roleName, level, roleId or serverName prints the exception and uploads
		// nothing; the literal string "null" for roleName or roleId is sent as empty. Fields the
		// game does not send get fixed defaults such as "0", "" and "[]", and opType becomes the
		// event name.
		try {
			JSONObject json = new JSONObject(msgStr);
			 String sid=json.getString("sid");
			 String roleName="null".equals(json.getString("roleName"))?"":json.getString("roleName");
			 String level=json.getString("level");
			 String roleId="null".equals(json.getString("roleId"))?"":json.getString("roleId");
			 String roleBalance = "0";
			 String serverName=json.getString("serverName");
			 String vipLevel = "0";
			 String partyName = "";
			 String gender = "";
			 String professionId = "0";
			 String profession = "";
			 String friendlist = "[]";
			GameRoleData data = new GameRoleData();
			data.setServerId(sid);
			data.setServerName(serverName);
			data.setRoleId(roleId);
			data.setRoleName(roleName);
			data.setRoleLevel(level);
			data.setRoleBalance(roleBalance);
			data.setPartyRoleId("0");

			data.setRolePower("0");
			data.setVipLevel(vipLevel);

			data.setRoleGender(gender);
			data.setPartyName(partyName);
			data.setProfessionId(professionId);
			data.setProfession(profession);
			data.setFriendList(friendlist);
			data.setEventName(opType);
			masterSDK.SdkUploadGameRoleInfo(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	//支付
	public static  void sdkShowRecharge(String msgStr){
		try {
			JSONObject json = new JSONObject(msgStr);
			// rmb and level must be numeric (getInt also accepts numeric strings); any missing key
			// aborts before a request is made.
			int price=json.getInt("rmb");
			int level=json.getInt("level");
			String name=json.getString("name");
			String desc=json.getString("desc");
			String sid=json.getString("sid");
			String roleId=json.getString("roleId");
			String serverName=json.getString("serverName");
			String roleName=json.getString("roleName");
			String id=json.getString("id");
			String orderId=json.getString("orderId");

			GameRoleData data = new GameRoleData();
			data.setServerId(sid);
			data.setServerName(serverName);
			data.setRoleId(roleId);
			data.setRoleName(roleName);
			data.setRoleLevel(level+"");
			data.setRoleBalance("0");
			data.setPartyRoleId("0");

			data.setRolePower("0");
			data.setVipLevel("0");

			data.setRoleGender("");
			data.setPartyName("");
			data.setProfessionId("0");
			data.setProfession("");
			data.setFriendList("[]");
			data.setEventName("3");
			//充值商品与价格
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setCpOrderID(orderId);
			orderInfo.setAmount(price); //单位：元
			orderInfo.setCount(1);  //商品数量
			orderInfo.setGoodsID(id); //商品id
			orderInfo.setGoodsName(name);  //商品名
			orderInfo.setGoodsDesc(desc); // 商品描述
			// Joins role, goods and server ids with underscores, e.g. r1, g2 and s3 give
			// "r1_g2_s3".
			orderInfo.setExtrasParams(roleId + "_" + id+  "_" + sid);

			OkHttpClient mOkHttpClient = new OkHttpClient.Builder().build();
			// The amount is the order amount times 100, truncated to int: if getAmount returns the
			// 6 set from rmb 6, "600" is posted. timestamp is the current time in milliseconds
			// since the epoch.
			FormBody formBody = new FormBody.Builder()
					.add("amount",(int)(orderInfo.getAmount()*100.0) + "")
					.add("app_id", BstConfig.APP_ID)
					.add("cporder",orderInfo.getCpOrderID())
					.add("uid",uid)
					.add("timestamp", String.valueOf(System.currentTimeMillis()))
					.build();

			Request request = new Request.Builder()
					.url(APPConfig.ins.getString("signUrl"))
					.post(formBody)
					.build();
			Call call = mOkHttpClient.newCall(request);
			// The request runs asynchronously and OkHttp calls back on its own worker thread; a
			// network failure is only printed, so no payment window opens.
			call.enqueue(new Callback() {
				@Override
				public void onFailure(@NotNull Call call, @NotNull IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
					// Expects a JSON body with timestamp and sign, and the SDK receives these
					// server values rather than the posted timestamp; if either is missing the
					// exception is printed and no payment opens.
					String res = response.body().string();
					Log.d(TAG, res);
					try {
						JSONObject resjson = new JSONObject(res);
						String timestamp = resjson.getString("timestamp");
						String sign = resjson.getString("sign");
						BstSDKManager.getInstance().SdkShowRecharge(data,orderInfo,timestamp,sign);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	//显示浮点
	public static void showFloatWindow() {

	}
}
