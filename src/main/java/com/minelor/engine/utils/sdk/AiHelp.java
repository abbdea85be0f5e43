/*
 * Connects the game's native side to a support chat SDK. Login requests are posted to the UI
 * thread as a runnable. Each show method turns a JSON settings string into a parameter map through
 * buildConversationParams and passes that map to AiSdk. Building the map also sets the SDK's user
 * name, ID and token, so every show call refreshes the SDK identity first. install needs an
 * Activity to start the SDK and register its callbacks, and initAi registers the native side.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.util.Log;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import support.chat.ai.sdk.AiSdk;
import game.engine.utils.sdk.tasks.AiMessageCallback;
import game.engine.utils.sdk.tasks.AiEventCallback;
import game.engine.utils.sdk.tasks.AiLoginRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AiHelp {
    public static String logTag = "";

	public static void LoginAi(String userId,String userName,String userToken) {
		DebugUtil.LogDebug(logTag, "Login");
		CommonUtils.runOnUiThread(new AiLoginRunnable(userId,userName,userToken));
	}
	
	public static void LogoutAi() {
		DebugUtil.LogDebug(logTag, "Logout");
	}
	
	public static void showFAQSectionAi(String sectionId, String setting) {
		HashMap<String, Object> customMetadata = buildConversationParams(false,setting);
		
		DebugUtil.LogDebug(logTag, "sectionID " + sectionId);
		AiSdk.showFAQSection(sectionId, customMetadata);
	}
	
	/**
	 * Every key except "elva-tags" is read as a string into the metadata map, and "Username" and
	 * "UserID" are also captured. For example,
	 * {"UserID":"42","Username":"bob","elva-tags":["a","b"]} gives {showContactButtonFlag:"1",
	 * elva-custom-metadata:{UserID:"42", Username:"bob", elva-tags:[a,b]}}. The method returns
	 * null if the setting is null, if any JSON step throws, or if no user is found.
	 */
	public static HashMap buildConversationParams(boolean showAll, String conversationSetting) {
		if( conversationSetting == null) {
			return null;
		}
		
		DebugUtil.LogDebug(logTag,"showConversation begin " + conversationSetting);

        HashMap<String, Object> customMetadata = new HashMap<String, Object>();
        String currentKey = "";
        String UserID = null;
        String UserName = null;
        ArrayList <String> issueTags  = null;

        try {
            JSONObject mainDict = new JSONObject(conversationSetting);

            Iterator<String> keys = mainDict.keys();
            while(keys.hasNext() ) {
                // loop to get the dynamic key
                currentKey = keys.next();
                if( currentKey.contentEquals("elva-tags")) {
                	JSONArray  TagsArray = mainDict.getJSONArray(currentKey);
                	DebugUtil.LogDebug(logTag,String.format("elva-tags-->key=%s,value=%s", currentKey,TagsArray.toString()));
                	// An empty tag array leaves issueTags null, so the key "elva-tags" is left out
                	// of the metadata.
                	if(TagsArray.length()>=1){
                		issueTags = new ArrayList<String>();
                		for(int i=0;i<TagsArray.length();i++) {
                			// Each element goes through toString, so a numeric tag such as 7 is
                			// stored as "7".
                			String stag = TagsArray.get(i).toString();
                			issueTags.add(stag);
                		}
                	}
                } else {
                    String value = mainDict.getString(currentKey);
                	DebugUtil.LogDebug(logTag,String.format("key=%s,value=%s", currentKey,value));
                    customMetadata.put(currentKey,value);
                    if (currentKey.contentEquals("Username")) {
                    	UserName = value;
                    } else if (currentKey.contentEquals("UserID")){
                    	UserID = value;
                    }
                }	
            }
        } catch ( Exception e ) {
        	return null;
        }

        // Key names are matched exactly and case-sensitively. An empty UserID is rejected, but an
        // empty Username is accepted.
        if(UserID == null || UserName == null || UserID.contentEquals("")) {
            DebugUtil.LogDebug(logTag,"showConversation userID userName not valid");	
        	return null;
        }

        if(issueTags != null){
            DebugUtil.LogDebug(logTag,issueTags.toString());	        	
		}

		String userToken = "";
		// This sets the SDK identity as a side effect before the map is returned, even when the
		// caller only shows an FAQ.
		AiSdk.setUserName( UserName );
		AiSdk.setUserId(UserID);
		AiSdk.setUserToken( userToken );

	    HashMap<String, Object> elvaParamsHashMap = new HashMap<String, Object>();

	    elvaParamsHashMap.put("showContactButtonFlag", "1"); 
	    if(issueTags!= null&&!issueTags.isEmpty())
	    {    	
        	DebugUtil.LogDebug(logTag,"issueTags: "+issueTags.get(0).toString()+" has value !");
        	if(issueTags.size() == 3
        	&&(issueTags.get(2).equals("")||issueTags.get(2).equals("")))
        	{
        		elvaParamsHashMap.put("showConversationFlag", "1");
        	}
            // The tags are stored as an ArrayList under the same key, and only when at least one
            // tag exists.
            customMetadata.put("elva-tags", issueTags);
	    } 
	    else 
	    {
	    	DebugUtil.LogDebug(logTag,"issueTags: "+issueTags+" has no value !");
	    }

        DebugUtil.LogDebug(logTag, customMetadata.toString());
        // The per-user metadata is nested under a single key inside the outer parameter map.
        elvaParamsHashMap.put("elva-custom-metadata", customMetadata);
		return elvaParamsHashMap;
	}

	public static void showConversationAi(boolean showAll,String setting) {
        HashMap<String, Object> customMetadata = buildConversationParams(showAll,setting);

		// If the settings were invalid, the map passed here is null.
		AiSdk.showConversation(customMetadata);
	}

    public static  void showSingleFAQAi(String  singleFAQId,String setting) {
        HashMap<String, Object> customMetadata = buildConversationParams(false,setting);

        DebugUtil.LogDebug(logTag,"showSingleFAQ "+singleFAQId);
        AiSdk.showSingleFAQ(singleFAQId,customMetadata);
    }

    public static void initAi() {
        initJNI();
    }

    public static void install(Activity activity) {
        try {

            // If initSdk throws, the exception is logged and not rethrown, so neither callback
            // below gets registered.
            AiSdk.initSdk(activity, "",	"", "");
            AiSdk.setMessageCallback(new AiMessageCallback());
            AiSdk.setEventCallback(new AiEventCallback());
        } catch (Exception e) {
            Log.e(logTag, "invalid install credentials : ", e);
        }
    }
    
    public static String getLogTag() {
        return logTag;
    }

    public static native void initJNI();
}
