/*
 * Emails a chat's transcript from a background thread by posting the address list to the
 * conversation's mail endpoint. A 204 reply broadcasts a local refresh intent for the chat and
 * calls onSuccess. Any other status, or an exception, calls onError with a code parsed from the
 * error body. When a callback is set, onComplete runs last on every path.
 */
package com.zoho.livechat.android.api;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.provider.MobilistenInitProvider;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.salesiqembed.ktx.KotlinExtensionsKt;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChatTranscriptEmailExport extends Thread {
    ApiResponseCallback apiResponseCallback;
    private String chatID;
    private String conversationID;
    private ArrayList<String> emailList;
    /**
     * Kept as a field so the catch block can reuse whatever error body was read before the
     * failure.
     */
    private String response = "";


    public ChatTranscriptEmailExport(String chatID, String conversationID, ArrayList<String> emailList, ApiResponseCallback apiResponseCallback) {
        this.chatID = chatID;
        this.conversationID = conversationID;
        this.emailList=emailList;
        this.apiResponseCallback=apiResponseCallback;
    }

    /**
     * Starts the thread so run executes once; calling this a second time makes Thread.start throw
     * IllegalThreadStateException.
     */
    public void request() {
        start();
    }

    @Override
    public void run() {
        try {
            // The format slots take the screen name and the conversation ID; chatID is used only
            // in the broadcast and the callbacks.
            HttpURLConnection conn = UrlUtil.openConnectionSecurely(DataModule.createSalesIQHttpUrlBuilder("visitor/v2/%1$s/conversations/%2$s/mail", LiveChatUtil.getScreenName(), conversationID));
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            Map<String, Object> map = new HashMap<>();
            map.put("to_address",emailList);
            map.put("data", "messages");
            KotlinExtensionsKt.writeData(conn.getOutputStream(), map);
            // Only 204 counts as success; any other status, even 200, goes to the error branch.
            if (conn.getResponseCode() == 204) {
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "refreshchat");
                intent.putExtra("chid", chatID);
                intent.putExtra("sentmail", true);
                LocalBroadcastManager.getInstance(MobilistenInitProvider.application()).sendBroadcast(intent);
                if(apiResponseCallback!=null)
                    apiResponseCallback.onSuccess();
            } else {
                response = KotlinExtensionsKt.toString(conn.getErrorStream());
                int errorCode = MobilistenNetworkResult.getErrorCode(response);
                if(apiResponseCallback!=null)
                    apiResponseCallback.onError(chatID,errorCode,null);
                LiveChatUtil.log("ChatTranscriptEmailExport | response | " + response);
            }
        } catch (Exception e) {
            // An exception is reported through onError before onComplete.
            LiveChatUtil.log(e);
            if(apiResponseCallback!=null)
                apiResponseCallback.onError(chatID,MobilistenNetworkResult.getErrorCode(response),null);
        } finally {
            if(apiResponseCallback!=null){
                apiResponseCallback.onComplete();
                // Dropping the reference after onComplete lets the caller's callback be released
                // while this thread object lives on.
                apiResponseCallback=null;
            }
        }
    }
}
