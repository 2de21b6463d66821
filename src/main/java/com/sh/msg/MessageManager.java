/*
 * Bridges the Egret game runtime and the Android side. initMsgs binds the activity's
 * EgretNativeAndroid and registers a list of message ids, each of which lands in handleMsg with
 * its id. handleMsg dispatches to logging, version checks, SDK role uploads, recharge, account
 * switching, clipboard copy, opening a URL or clearing versions. Replies go back to the game
 * through sendMsg. The shared ins instance holds the activity and runtime, so initMsgs must run
 * before sendMsg or any handler that uses them.
 */
package com.sh.msg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sh.data.APPConfig;
import com.sh.data.APPVersion;
import com.sh.utils.GameTool;
import com.sh.utils.MessageDialog;
import com.sh.utils.VersionTool;
import com.yw6612.yjbh.MainActivity;
import com.yw6612.yjbh.SDKUtil;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManager {
    /**
     * Created eagerly; registered callbacks always dispatch through this instance, whichever
     * instance registered them.
     */
    public static MessageManager ins = new MessageManager();
    public MainActivity mainBaseActivity;
    public EgretNativeAndroid nativeAndroid;
    public boolean updateState = true;

    /**
     * Registers one game-side interface name so a message sent under it reaches handleMsg with
     * that same id; nativeAndroid must already be set.
     */
    private void addCallBack(final String msgId) {
        nativeAndroid.setExternalInterface(msgId, new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                MessageManager.ins.handleMsg(msgId, message);
            }
        });
    }

    public void sendMsg(String action, String msg)
    {
        // A null payload goes out as an empty string, so the game always receives a string.
        if(msg == null)
        {
            msg = "";
        }
        nativeAndroid.callExternalInterface(action,msg);
    }

    /**
     * Copies the runtime reference from the activity, so the runtime must exist first; in the
     * login flow this runs right after the runtime has been initialized.
     */
    public void initMsgs(MainActivity activity) {
        mainBaseActivity = activity;
        nativeAndroid = mainBaseActivity.nativeAndroid;
        addCallBack("sendToNative");
        addCallBack("@onState");
        addCallBack("@onError");
        addCallBack("@onJSError");

        addCallBack("1004");
        addCallBack("1005");
        addCallBack("1001");
        addCallBack("1002");
        addCallBack("1007");
        addCallBack("10001");
        addCallBack("10002");

        //更新动作
        addCallBack("ReqGetVersion");

        addCallBack("1003");
        addCallBack("1009");

        addCallBack("1011");
        addCallBack("1012");

        addCallBack("1025");
    }

    /**
     * Yields null when the text is not valid JSON, after printing the stack trace.
     */
    private JSONObject getJsonObj(String msgStr) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msgStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * An id with no matching case falls through the switch and does nothing.
     */
    private void handleMsg(String msgId, String msgStr) {
        switch(msgId)
        {
            case "sendToNative":
            case "@onState":
            case "@onError":
            case "@onJSError":
                GameTool.ins.Log("Get " + msgId + ": " + msgStr, 0);
                break;

            case "10001"://记录日志
                handleReqResourceUrlLog(msgStr);
            break;

            case "10002"://打印本地路径，调试用
                GameTool.ins.printNativePath();
                break;

            case "ReqGetVersion"://收到版本信息,主执行
                handlerReqGetVersion(msgStr);
                break;

            // Three ids share one upload; only the event string handed to the SDK differs.
            case "1004":
               SDKUtil.sdkUploadGameRoleInfo("3",msgStr);
               break;
            case "1005":
                SDKUtil.sdkUploadGameRoleInfo("4",msgStr);
                break;
            case "1001":
                SDKUtil.sdkUploadGameRoleInfo("2",msgStr);
                break;

            case "1003":
                handleReq_apiLeaveGame();
                break;

            case "1009":
                handlerReqLoadinGame(msgStr);
                break;

            case "1007"://充值
                SDKUtil.sdkShowRecharge(msgStr);
                break;

            case "1011":
                handleCopy(msgStr);
                break;

            // Opens the payload as a URL in any app that handles browsable ACTION_VIEW, with
            // component and selector cleared so ordinary intent matching picks the target;
            // startActivity throws ActivityNotFoundException when nothing matches.
            case "1012":
                Uri uri = Uri.parse(msgStr);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                mainBaseActivity.startActivity(intent);
                break;

            case "1025":
                VersionTool.ins.clearAllVersion();
                break;
        }
    }

    /**
     * Only a version string that differs from the stored one reaches VersionTool; an equal one is
     * a no-op.
     */
    private void handlerReqLoadinGame(String newIngameVersion) {

        if(APPVersion.ins.getIngameVersion().equals(newIngameVersion)) {

        }else {
            VersionTool.ins.handleInGameVerion(newIngameVersion);
        }

    }

    /**
     * The new-client alert does not stop the flow: after sending ResNeedLoadNewAPP as "<getInt
     * value>_<getIntByBase value>" (5 and 4 give "5_4"), it still checks the version string. An
     * empty one is answered with ResVersionFinish and nothing is updated.
     */
    private void handlerReqGetVersion(String newVersion) {
        System.out.println("所选版本:" + newVersion);
        if( APPConfig.ins.getIsNeedLoadNewAPP()) {
            MessageDialog.ins.ShowAlert("请下载最新游戏客户端");
            int baseVersion = APPConfig.ins.getIntByBase("baseVersion"); //基础版本号
            sendMsg("ResNeedLoadNewAPP","" + APPConfig.ins.getInt("baseVersion") + "_" + baseVersion);
        }
        if (newVersion.equalsIgnoreCase("")) {
            ins.sendMsg("ResVersionFinish","版本号空的");
            return;
        }
        updateState = true;
        VersionTool.ins.handleRemoteVersion(newVersion);
    }

    /**
     * Needs roleName, level and url; if any is missing or the text is not JSON, the exception is
     * printed and nothing is logged, otherwise they are joined with commas, e.g.
     * "hero,10,res/a.png".
     */
    private void handleReqResourceUrlLog(String msgStr) {
        try {
            JSONObject jsonObject = new JSONObject(msgStr);
            String roleName = jsonObject.getString("roleName");
            String level = jsonObject.getString("level");
            String url = jsonObject.getString("url");
            GameTool.ins.Log(roleName+ "," + level + "," + url,100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleCopy(String msgStr) {
        System.out.println("所选版本:" + msgStr);
        ClipboardManager clipboard = (ClipboardManager) mainBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", msgStr);
        clipboard.setPrimaryClip(clip);
    }

    private void handleReq_apiLeaveGame() {
        SDKUtil.sdkChangeAccount();
    }
}
