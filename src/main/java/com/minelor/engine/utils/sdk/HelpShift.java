/*
 * Opens Helpshift support screens and sets or clears the Helpshift user for the game. setActivity
 * stores the Activity that the show methods pass along and registers the JNI side. Each show
 * method parses its JSON parameter in buildConversation, which sets the user and builds the
 * options object passed to the screen call. Parse errors or missing user fields make it return
 * null, and then nothing is shown. Login and Logout run on the UI thread, while the show methods
 * run on the caller's thread.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;

import com.helpshift.e_2;
import com.helpshift.support.b_2;
import com.helpshift.support.n_2;
import com.helpshift.support.q;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpShift {
	static private String tag = "TFF-HelpShift";
	/**
	 * Stays null until setActivity is called, and the show methods pass it along unchecked.
	 */
	static public Activity activity = null;
	public static void setActivity(Activity activityIn)
	{
		activity = activityIn;
		initJNI();
	}
	
	private static native void initJNI();
	
	/**
	 * Returns null for null input, for any parse exception, or when UserID or Username is missing
	 * or UserID is empty. For example,
	 * {"UserID":"42","Username":"Ann","hs-tags":["vip"],"Level":"7"} gives hstags ["vip"] and an
	 * extra map holding UserID, Username and Level.
	 */
	private static b_2 buildConversation(boolean isFullSize,
			String extraParam) {
		b_2 convers = null;
		//1 read and parse param.
		if (extraParam == null)
			return convers;
		DebugUtil.LogDebug(tag, "showConversation begin " + extraParam);
		String[] hstags = null;
		String hsusername = null;
		String hsuserid = null;
		HashMap<String, Object> extra = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(extraParam);
			Iterator<String> iter = json.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				// The "hs-tags" key is kept out of extra. An empty array leaves hstags null rather
				// than a zero-length array.
				if (key.contentEquals("hs-tags")) {
					JSONArray arrValue = json.getJSONArray(key);
					DebugUtil.LogDebug(tag, String.format(
							"hs-tags-->key=%s,value=%s", key, arrValue.toString()));
					if (arrValue.length() >= 1) {
						hstags = new String[arrValue.length()];
						for (int index = 0; index < arrValue.length(); index++) {
							// Each element is turned into its string form, so the number 5 becomes
							// "5".
							hstags[index] = arrValue.get(index).toString();
						}
					}
				} else {
					String value = json.getString(key);
					DebugUtil.LogDebug(tag, String.format("key=%s,value=%s",
							key, value));
					// Every other key, including Username and UserID themselves, is also passed on
					// in extra.
					extra.put(key, value);
					if (key.contentEquals("Username"))
						hsusername = value;
					else if (key.contentEquals("UserID"))
						hsuserid = value;
				}
			}
		} catch (Exception e) {
			// Partial results are dropped, so a single bad key cancels the whole screen.
			return convers;
		}
		
		//2 build the conversation view.
		//2.1 check userid and username.
		if (hsuserid == null || hsusername == null || hsuserid.contentEquals(""))					
		{
			// Username may be empty; only UserID must be non-empty.
			DebugUtil.LogDebug(tag, "showConversation userID userName not valid");
			return convers;
		}
		//2.2 login helpshift user.
		e_2.a_2 helpshiftUser = new e_2.a_2(hsuserid, "");
		helpshiftUser.a(hsusername);
		// Runs on every show call, before the options are built, so the user is set again each
		// time a screen opens.
		com.helpshift.b_2.a(helpshiftUser.a());
		//2.3 build conversaion view.
		n_2 convofigSrcConfig = null;
		convofigSrcConfig = new n_2(extra, hstags);
		
		if (hstags != null)
			DebugUtil.LogDebug(tag, hstags.toString());
		
		DebugUtil.LogDebug(tag, extra.toString());
		b_2.a_2 builder;
		builder = new b_2.a_2();
		
		// FAQ screens always pass false; only showConversation lets the caller choose the branch.
		if (isFullSize)
			builder.a(q.a_2.a);
		else 
			builder.a(q.a_2.c);
		
		builder.a(convofigSrcConfig);
		convers = builder.a();
		return convers;
	}
	
	//param json must hold "Username" and "UserID", may hold an "hs-tags" array; other keys are passed on as metadata
    public static void showFAQSection(final String faqid, final String extraParam)
    {
		// showFAQSection and showSingleFAQ differ only in which q method receives faqid.
		b_2 convers = buildConversation(false, extraParam);
		if (convers != null)
			q.a(activity, faqid, convers);
    }
    
    public static void showSingleFAQ(final String faqid, final String extraParam)
    {
    	b_2 convers = buildConversation(false, extraParam);
		if (convers != null)
			q.b(activity, faqid, convers);
    }
	
	public static void showConversation(boolean isFullSize, final String extraParam)
	{
		b_2 convers = buildConversation(isFullSize, extraParam);
		if (convers != null)
			q.a(activity, convers);
	}

	//param is userId userName authtoken
	public static void Login(final String userId, final String userName, final String userAuthToken)
	{
		DebugUtil.LogDebug(tag, "Login");
		CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Unless all three arguments are non-null, the call only logs. The profile itself
            	// is built from userId and userName.
            	if (userId != null && userName != null && userAuthToken != null)
            	{
	    			e_2.a_2 profileBuilder = new e_2.a_2(userId, "");
	    			profileBuilder.a(userName);
	    			// Uses the same profile steps as buildConversation, with an empty second
	    			// constructor argument.
	    			com.helpshift.b_2.a(profileBuilder.a());
            	}
            	else
            		DebugUtil.LogDebug(tag, "Login with null param");
            }
        });
	}
	
	public static void Logout()
	{
		DebugUtil.LogDebug(tag, "Logout");
		CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Calls the no-argument overload of the method that Login calls with a profile.
            	com.helpshift.b_2.a();
            }
        });
	}
}
