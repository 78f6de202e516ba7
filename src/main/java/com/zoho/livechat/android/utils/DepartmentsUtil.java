/*
 * Works out which chat departments a visitor may choose, and converts between department names,
 * ids and entities. getValidChatDepartments starts from the current channel's server-configured
 * list and narrows it in stages: trigger-assigned ids, then conversation attributes, then names
 * set through ZohoSalesIQ.Chat, then one requested id. Trigger assignments share one preference
 * entry, "trigger_departments", which holds a JSON map from a key to a serialized id list.
 * addTriggerDepartments and clearTriggerDepartments write that entry, and
 * getTriggeredChatDepartments reads it. The name and id lookups read the Hashtable form of the
 * Android channel, not the Channel entity.
 */
package com.zoho.livechat.android.utils;

import android.content.SharedPreferences;

import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.modules.common.DataModule;
import com.zoho.livechat.android.modules.common.ui.utils.CommonUtil;
import com.zoho.livechat.android.modules.conversations.data.repositories.mappers.SalesIQConversationAttributesDomainToDataEntityKt;
import com.zoho.livechat.android.modules.conversations.domain.entities.SalesIQConversationAttributes;
import com.zoho.livechat.android.modules.conversations.ui.ConversationsHelper;
import com.zoho.livechat.android.modules.core.domain.entities.Channel;
import com.zoho.salesiqembed.ZohoSalesIQ;
import com.zoho.salesiqembed.ktx.CollectionsExtensionsKt;
import com.zoho.salesiqembed.ktx.GsonExtensionsKt;
import com.zoho.wms.common.HttpDataWraper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class DepartmentsUtil {

    /**
     * Returns null, not an empty list, when no channel is loaded.
     */
    public static List<Channel.Department> getConfiguredDepartmentsInServer() {
        return CommonUtil.getChannel() != null ? CommonUtil.getChannel().getChatDepartments() : null;
    }

    public static String getDepartmentId(String deptName) {
        try {
            Hashtable channel = LiveChatUtil.getAndroidChannel();
            if (channel != null) {
                ArrayList<Hashtable<String, Object>> deptList = (ArrayList<Hashtable<String, Object>>) channel.get("departments");
                // Returns the id of the first entry whose name matches, ignoring case. If the
                // "departments" key is missing or deptName is null, an exception is thrown,
                // logged, and the method returns null.
                for (int i = 0; i < deptList.size(); i++) {
                    Hashtable<String, Object> map = deptList.get(i);
                    String name = LiveChatUtil.getString(map.get("name"));
                    String id = LiveChatUtil.getString(map.get("id"));
                    if (deptName.equalsIgnoreCase(name)) {
                        return id;
                    }
                }
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return null;
    }

    public static List<String> getTriggeredChatDepartments(String deptttXid){
        if(DeviceConfig.getPreferences() != null) {
            if(deptttXid != null)
            {
                String existingDepartmentData = DeviceConfig.getPreferences().getString("trigger_departments", null);
                // Each map value is a string; the call below turns it back into a list, reversing
                // the HttpDataWraper.getString call in addTriggerDepartments.
                HashMap<String,String> departmentInfo = GsonExtensionsKt.fromJsonSafe(DataModule.getGson(), existingDepartmentData, HashMap.class);
                if(departmentInfo != null) {
                    String getList = departmentInfo.get(deptttXid);
                    // Yields null when the key has no entry or the stored data is absent or cannot
                    // be parsed.
                    return (List<String>) HttpDataWraper.getObject(getList);
                }
            }
        }
        return null;
    }

    /**
     * Each filter replaces the working list only if it keeps at least one department, so a filter
     * that matches nothing falls back to the previous list. Example: the server has A(1), B(2) and
     * C(3), and the trigger ids are ["2","9"], giving [B]. If Chat.getDepts is ["A"], nothing
     * matches, so the list stays [B]. A deptId of "2" returns [B]; a deptId of "1" is not found
     * and also returns [B].
     */
    public static List<Channel.Department> getValidChatDepartments(boolean byDeptConvOptions, String deptId, String deptXid){

        // Falls back to an empty list so the loops below need no null checks.
        List<Channel.Department> configuredDeptsFromServer = CommonUtil.getChannel() != null && CommonUtil.getChannel().getChatDepartments() != null ? CommonUtil.getChannel().getChatDepartments(): new ArrayList<>();

        if(byDeptConvOptions) {

            if(DeviceConfig.getPreferences() != null) {
                String existingTriggerDeptData = DeviceConfig.getPreferences().getString("trigger_departments", null);

                if (existingTriggerDeptData != null) {
                    List<String> deptIdsFromTriggerAPI = getTriggeredChatDepartments(deptXid);
                    List<Channel.Department> departmentsFromTriggerAPI = new ArrayList<>();
                    for (Channel.Department configuredDept : configuredDeptsFromServer) {
                        // A null trigger list matches nothing, which leaves the server list
                        // unchanged.
                        if (deptIdsFromTriggerAPI != null && deptIdsFromTriggerAPI.contains(configuredDept.getId())) {
                            departmentsFromTriggerAPI.add(configuredDept);
                        }
                    }
                    if (!departmentsFromTriggerAPI.isEmpty()) {
                        configuredDeptsFromServer = departmentsFromTriggerAPI;
                    }
                }
            }
        }

        SalesIQConversationAttributes rawAttributes = ConversationsHelper.getRawAttributes(deptXid);
        if (rawAttributes != null) {
            com.zoho.livechat.android.modules.conversations.data.local.entities.SalesIQConversationAttributes conversationAttributes = SalesIQConversationAttributesDomainToDataEntityKt.toDataEntity(rawAttributes);
            // The check uses the data entity, but the result comes from the domain attributes. A
            // non-empty department set returns early, skipping the name filter and the deptId
            // selection.
            if (conversationAttributes.getDepartments() != null && !conversationAttributes.getDepartments().isEmpty()) {
                return rawAttributes.getLatestStatusDepartments(configuredDeptsFromServer);
            }
        }

        //dept API usage
        List<Channel.Department> departmentsFromAPI = new ArrayList<>();
        if (ZohoSalesIQ.Chat.getDepts() != null) {
            ArrayList<String> dept = ZohoSalesIQ.Chat.getDepts();
            //Check for valid departments from API.
            for (Channel.Department departmentGet : configuredDeptsFromServer) {
                // Matches on exact, case-sensitive names and rejects departments whose id is
                // blank.
                if (dept.contains(departmentGet.getName()) && departmentGet.getId() != null && !departmentGet.getId().trim().isEmpty()) {
                    departmentsFromAPI.add(departmentGet);
                }
            }
            if (!departmentsFromAPI.isEmpty()) {
                configuredDeptsFromServer = departmentsFromAPI;
            }
        }
        // A requested id narrows the result to one department only if that id is in the already
        // narrowed list; otherwise the whole list is returned.
        if(deptId != null)
        {
            for (Channel.Department department : configuredDeptsFromServer) {
                // Compares ids exactly, unlike the case-insensitive lookups in this class.
                if (department.getId() != null && department.getId().equals(deptId)) {
                    List<Channel.Department> selectedDept = new ArrayList<>();
                    selectedDept.add(department);
                    return selectedDept;
                }
            }
        }
        return configuredDeptsFromServer;
    }

    /**
     * Both the inner and the outer handler log and fall through to null. Ids are compared ignoring
     * case, and a null deptid throws inside the inner try.
     */
    public static String getDeptNameFromDeptId(String deptid) {
        try {
            Hashtable channel = LiveChatUtil.getAndroidChannel();
            if (channel != null) {
                try {
                    ArrayList<Hashtable<String, Object>> deptList = (ArrayList<Hashtable<String, Object>>) channel.get("departments");
                    for (int i = 0; i < deptList.size(); i++) {
                        Hashtable<String, Object> map = deptList.get(i);
                        String id = LiveChatUtil.getString(map.get("id"));
                        String name = LiveChatUtil.getString(map.get("name"));
                        if (deptid.equalsIgnoreCase(id)) {
                            return name;
                        }
                    }
                } catch (Exception e) {
                    LiveChatUtil.log(e);
                }
            }
        } catch (Exception e) {
            LiveChatUtil.log(e);
        }
        return null;
    }

    /**
     * Uses the Channel entity with exact id equality, so a null deptid finds nothing.
     */
    public static Channel.Department getDepartmentEntity(String deptid){
        Channel channel = CommonUtil.getChannel();
        if (channel != null && channel.getChatDepartments() != null) {
            return CollectionsExtensionsKt.findOrNull(channel.getChatDepartments(), department -> department != null && department.getId() != null && department.getId().equals(deptid));
        }
        return null;
    }

    /**
     * Rewrites the whole map without the key. If the stored entry is missing or unparsable,
     * nothing is written and the entry is left as it was.
     */
    public static void clearTriggerDepartments(String channelDeptId) {
        if (DeviceConfig.getPreferences() != null) {
            SharedPreferences.Editor editor = DeviceConfig.getPreferences().edit();
            String existingDeptData = DeviceConfig.getPreferences().getString("trigger_departments", null);
            HashMap<String,String> deptInfo = GsonExtensionsKt.fromJsonSafe(DataModule.getGson(), existingDeptData, HashMap.class);
            if(deptInfo != null) {
                deptInfo.remove(channelDeptId);
                editor.putString("trigger_departments", DataModule.getGson().toJson(deptInfo));
                editor.apply();
            }

        }
    }

    /**
     * Replaces any list already stored under the key. The list is saved as a string, so the map
     * stays string-to-string, as the readers expect. apply() writes asynchronously.
     */
    public static void addTriggerDepartments(String channelDeptId, List<String> newTriggerDeptData) {
        if (DeviceConfig.getPreferences() != null) {
            SharedPreferences.Editor editor = DeviceConfig.getPreferences().edit();
            String existingDeptData = DeviceConfig.getPreferences().getString("trigger_departments", null);
            HashMap<String,String> deptInfo = GsonExtensionsKt.fromJsonSafe(DataModule.getGson(), existingDeptData, HashMap.class);
            if(deptInfo == null)
            {
                deptInfo = new HashMap<>();
            }
            if(deptInfo!=null) {
                deptInfo.put(channelDeptId, HttpDataWraper.getString(newTriggerDeptData));
                editor.putString("trigger_departments", DataModule.getGson().toJson(deptInfo));
                editor.apply();
            }
        }
    }
}
