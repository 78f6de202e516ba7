/*
 * Fetches one app's department presence from the service on this worker thread and merges each
 * department's status into the channel record kept in SharedPreferences. On a 200 response it
 * stores an "embedstatus" flag, rewrites the stored channel, answers the optional listener, sends
 * a local "appstatus" broadcast and posts an online or offline trigger to the application handler.
 * On a non-200 response, or when the request throws, only the listener is answered, from
 * DepartmentsUtil's valid departments. All work happens in run once the thread is started, and the
 * finally block closes the response stream.
 */
package com.zoho.livechat.android.api;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zoho.livechat.android.SIQDepartment;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.config.LDChatConfig;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.listeners.DepartmentListener;
import com.zoho.livechat.android.messaging.wms.common.HttpDataWraper;
import com.zoho.livechat.android.models.Department;
import com.zoho.livechat.android.utils.DepartmentsUtil;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class GetAppStatus extends Thread {

    /**
     * Optional; when null, no department list is built and no DEPARTMENT_API_TIME is written.
     */
    private DepartmentListener departmentListener;
    /**
     * App identifier placed in the presence URL path.
     */
    private String appID;

    /**
     * Without a listener, only the preference writes, the broadcast and the online or offline
     * trigger happen on a 200 response.
     */
    public GetAppStatus(String appId)
    {
        departmentListener = null;
        appID = appId;

    }

    /**
     * The listener is answered on each outcome path, unless building its department list throws in
     * the exception path.
     */
    public GetAppStatus(String appId,DepartmentListener listener)
    {
        appID = appId;
        this.departmentListener = listener;
    }
    public void run(){

        InputStream inputStream = null;
        try {
            // Produces the service URL followed by "/visitor/v2/<screen
            // name>/apps/<appID>/presence".
            String siqurl = UrlUtil.getServiceUrl() + String.format("/visitor/v2/%1$s/apps/%2$s/presence", LiveChatUtil.getScreenName(), appID);
            URL url = new URL(siqurl);
            HttpURLConnection httpsURLConnection = (HttpURLConnection) url.openConnection();
            // The connection returned with the common headers applied replaces the local
            // reference.
            httpsURLConnection = LiveChatUtil.getCommonHeaders(httpsURLConnection);
            // Each timeout is 30 seconds; an expired timeout throws and is handled by the outer
            // catch.
            httpsURLConnection.setConnectTimeout(30000);
            httpsURLConnection.setReadTimeout(30000);
            httpsURLConnection.setInstanceFollowRedirects(true);
            httpsURLConnection.setRequestMethod("GET");
            // getResponseCode sends the request; every status other than 200 takes the else
            // branch.
            if (httpsURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder stringBuilder = new StringBuilder();
                inputStream = httpsURLConnection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // Lines are joined without separators, which is harmless for the parsed response
                // body.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                String res = "";
                // Starts false and is only ever set to true, so statuses "busy" and "available"
                // give true, while an empty or missing department array gives false.
                boolean appStatus = false;
                Hashtable channelInfo = new Hashtable();
                Hashtable responseObj = null;
                Hashtable dataObj = null;
                // Starts empty, so when no channel is stored the matching loop below finds nothing
                // to update.
                ArrayList departmentarr = new ArrayList();
                SharedPreferences manager = DeviceConfig.getPreferences();
                if(manager!=null) {
                    res = manager.getString("android_channel", null);
                    if (res != null) {
                        channelInfo = (Hashtable) HttpDataWraper.getObject(res);
                        if (channelInfo != null) {
                            departmentarr = (ArrayList) channelInfo.get("departments");
                        }
                    }
                }
                responseObj = (Hashtable) HttpDataWraper.getObject(stringBuilder.toString());
                if(responseObj != null && responseObj.containsKey("data"))
                {
                    dataObj = (Hashtable) responseObj.get("data");
                    if(dataObj.containsKey("departments"))
                    {
                        ArrayList departmentArray= (ArrayList)dataObj.get("departments");
                        if(departmentArray!=null) {
                            for (int i = 0; i < departmentArray.size(); i++) {
                                Hashtable obj = (Hashtable) departmentArray.get(i);
                                // Entries without a "status" key are skipped, and they neither
                                // update a stored department nor count toward appStatus.
                                if (obj.containsKey("status")) {
                                    String appsStatus = LiveChatUtil.getString(obj.get("status"));
                                    if (appsStatus.equalsIgnoreCase("available"))
                                        appStatus = true;
                                    String depId = LiveChatUtil.getString(obj.get("id"));
                                    // Ids are compared ignoring case, and the loop stops at the
                                    // first match, so only the first stored department with a
                                    // given id is updated.
                                    for (int j = 0; j < departmentarr.size(); j++) {
                                        Hashtable dept = (Hashtable) departmentarr.get(j);
                                        String id = LiveChatUtil.getString(dept.get("id"));
                                        if (depId.equalsIgnoreCase(id)) {
                                            // For example, a response entry with id "12" and
                                            // status "busy" changes stored department "12" from
                                            // "available" to "busy".
                                            dept.put("status", appsStatus);
                                            departmentarr.set(j,dept);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The departments list is written back even when no status changed.
                channelInfo.put("departments",departmentarr);
                if(manager!=null) {
                    SharedPreferences.Editor editor = manager.edit();
                    // apply writes asynchronously, and the flag is true when at least one
                    // department reported "available".
                    editor.putBoolean("embedstatus", appStatus);
                    editor.putString("android_channel", HttpDataWraper.getString(channelInfo));
                    editor.apply();
                }
                // The listener list is built after the preferences write above.
                if(departmentListener!=null)
                {
                    // Each valid department is mapped to an SIQDepartment with its id, name and
                    // availability; the listener gets an empty list rather than null when there
                    // are none.
                    ArrayList<SIQDepartment> deptList = new ArrayList<>();
                    ArrayList<Department> depts = DepartmentsUtil.getValidDepartments(false, null);
                    if(depts!=null && depts.size()>0) {
                        for (int i=0;i<depts.size();i++) {
                            Department dept = depts.get(i);
                            deptList.add(new SIQDepartment(dept.getId(), dept.getName(), dept.isAvailable()));
                        }
                    }
                    if(manager != null){
                        SharedPreferences.Editor editor = manager.edit();
                        // Records the server time of this department fetch.
                        editor.putLong("DEPARTMENT_API_TIME", LDChatConfig.getServerTime());
                        editor.apply();
                    }
                    departmentListener.onSuccess(deptList);
                }
                // Sent on every 200 response, whether or not a listener is set.
                Intent intent = new Intent("receivelivechat");
                intent.putExtra("message", "appstatus");
                LocalBroadcastManager.getInstance(ZohoLiveChat.getApplicationManager().getApplication()).sendBroadcast(intent);
                try{
                    // copy for use inside the posted runnable
                    final boolean finalAppStatus = appStatus;
                    // Posting to the application handler runs the trigger on that handler's thread
                    // rather than on this worker thread.
                    ZohoLiveChat.getApplicationManager().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // A false status fires OPERATOR_OFFLINE, and a true status fires
                                // OPERATOR_ONLINE.
                                if(!finalAppStatus) {
                                    LiveChatUtil.triggerSalesIQListener("OPERATOR_OFFLINE", null, null);
                                }
                                else {
                                    LiveChatUtil.triggerSalesIQListener("OPERATOR_ONLINE", null, null);
                                }
                            } catch (Exception e) {
                                LiveChatUtil.log(e);
                            }
                        }
                    });
                }  catch (Exception e) {
                    LiveChatUtil.log(e);
                }
            }
            else {
                // On a non-200 response, stored preferences are left unchanged apart from the
                // timestamp, and no broadcast or online or offline trigger is sent.
                if(departmentListener!=null)
                {
                    ArrayList<SIQDepartment> deptList = new ArrayList<>();
                    ArrayList<Department> depts = DepartmentsUtil.getValidDepartments(false, null);
                    if(depts!=null && depts.size()>0) {
                        for (int i=0;i<depts.size();i++) {
                            Department dept = depts.get(i);
                            deptList.add(new SIQDepartment(dept.getId(), dept.getName(), dept.isAvailable()));
                        }
                    }
                    SharedPreferences manager = DeviceConfig.getPreferences();
                    if(manager != null){
                        SharedPreferences.Editor editor = manager.edit();
                        editor.putLong("DEPARTMENT_API_TIME", LDChatConfig.getServerTime());
                        editor.apply();
                    }
                    departmentListener.onSuccess(deptList);
                }
            }
        }
        catch (Exception ex){
            // Network, parse and cast failures all end up here and are logged. In that case
            // the listener is answered from the stored departments, as on a non-200 response,
            // and nothing is broadcast.
            LiveChatUtil.log(ex);
            // Unlike the other two listener paths, this one writes no DEPARTMENT_API_TIME, and its
            // own failures are only logged.
            if(departmentListener!=null)
            {
                try {
                    ArrayList<SIQDepartment> deptList = new ArrayList<>();
                    ArrayList<Department> depts = DepartmentsUtil.getValidDepartments(false, null);
                    if(depts!=null) {
                        for (Department dept : depts) {
                            deptList.add(new SIQDepartment(dept.getId(), dept.getName(), dept.isAvailable()));
                        }
                    }
                    departmentListener.onSuccess(deptList);
                } catch (Exception e) {
                    LiveChatUtil.log(e);
                }
            }
        }
        finally {
            // Only the stream opened on the 200 path needs closing; on other paths it is still
            // null.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LiveChatUtil.log(e);
                }
            }
        }
    }
}
