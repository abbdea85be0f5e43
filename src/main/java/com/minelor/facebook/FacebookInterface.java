/*
 * Connects the game's native code to the Facebook Android SDK. Native code calls these static
 * methods, and each one reports back through the native handleFacebookResult with an action name,
 * an integer error code and an optional result object. Methods that show UI or start Graph
 * requests hop onto the main activity's UI thread with runOnUiThread and do the SDK work in a
 * matching Inner method. Login state is read from the SDK's current access token. The static
 * permission list and user-info field string are shared state that the setter methods extend
 * before a login or profile request. Every login and dialog callback is registered on the one
 * shared callback_manager, which only fires once the host activity forwards onActivityResult to
 * handleActivityResult.
 */
package com.minelor.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookInterface {
	public static final String TAG="FBInterface";
	/**
	 * Native entry point for every outcome. The result is null, a raw JSON response string, a
	 * Bundle, a scope name or an id, depending on the action.
	 */
	public native static void handleFacebookResult(String actionName, int error, Object result);

    public native static void initJNI();
    public native static void releaseJNI();

	/**
	 * Action names passed as the first argument of handleFacebookResult, one per operation, so the
	 * native side can tell which request finished.
	 */
	public static final String FB_LOGIN="FACEBOOK_LOGIN";
	public static final String FB_LOGOUT="FACEBOOK_LOGOUT";
	public static final String FB_GET_USER_INFO="FACEBOOK_GET_USER_INFO";
	public static final String FB_GET_INVITABLE_FRIENDS="FACEBOOK_GET_INVITABLE_FRIENDS";
	public static final String FB_INVITE_FRIENDS="FACEBOOK_INVITE_FRIENDS";
	public static final String FB_GET_FRIENDS_IN_GAME="FACEBOOK_GET_FRIENDS_IN_GAME";
	public static final String FB_SEND_GAME_REQUEST="FACEBOOK_SEND_GAME_REQUEST";
	public static final String FB_GRANT_PERMISSION="FACEBOOK_GRANT_PERMISSION";
	public static final String FB_SHARE="FACEBOOK_SHARE";
	/**
	 * Graph path queried by getInvitableFriendsInner.
	 */
	public static final String INVITABLE_FRIENDS = "/me/invitable_friends";
	/**
	 * The only content type that shareInner accepts; any other value is reported as a params
	 * error.
	 */
	public static final String FB_SHARE_LINKS = "links";
	public static final String FB_SWITCHUSER="FACEBOOK_SWITCHUSER";

	/**
	 * Shared by the login, invite, game-request and share callbacks; it only dispatches results
	 * fed to it through handleActivityResult.
	 */
	public static final CallbackManager callback_manager = CallbackManager.Factory.create();

	/**
	 * Error codes sent as the second argument of handleFacebookResult. The native side must use
	 * the same numbers.
	 */
	public static int FB_ERROR_NO_ERROR = 0;
	public static int FB_ERROR_USER_CANCELLED = 1;
	public static int FB_ERROR_NEED_LOGIN = 2;
	public static int FB_ERROR_PARAMS_ERROR = 3;
	public static int FB_ERROR_OTHER_ERROR = 4;
    public static int FB_ERROR_PERMISSION_DENIED=5;

	//login permission
	public static List<String> mPermission = new ArrayList<String>(Arrays.asList(
			"public_profile",
			"email"
	));
	//user info
	public static String mFields="id,name";
	
	/**
	 * Only wires up the native bridge; it does not touch the Facebook SDK.
	 */
	public static void init(){
		Log.d(TAG, "initFacebookSdk--==>> ");
		initJNI();
	}

	/**
	 * Only queries FacebookSdk.isInitialized and ignores the boolean it returns.
	 */
	public static void initFacebookSdk(){
		FacebookSdk.isInitialized();
	}
	
	/**
	 * Returns null when there is no current token.
	 */
	public static String getAccessToken()
	{
		if (!checkLogin())
			return null;

		return AccessToken.getCurrentAccessToken().getToken();
	}

	/**
	 * Returns 0 when logged out or when reading the expiry throws.
	 */
	public static int getTokenExpiration() {
		if(!checkLogin())
			return  0;

		try {
			// milliseconds to seconds before narrowing to int
			return (int)(AccessToken.getCurrentAccessToken().getExpires().getTime() / 1000);
		}
		catch (Exception ex) {}
		return 0;
	}

	/**
	 * Merges comma-separated scopes into mPermission, skipping ones already present. For example,
	 * "email,user_friends" adds only user_friends. Parts are not trimmed, and the merge only
	 * affects logins started afterwards.
	 */
	public static void setLogInReadPermissions(String _scopes)
	{
		String[] permission_list = _scopes.split(",");
		for(String permission : permission_list)
			if(!mPermission.contains(permission))
				mPermission.add(permission);
	}

	
	/**
	 * With a current token it reports success at once on the calling thread, without showing any
	 * UI.
	 */
	public static void login(){
		if(checkLogin()){
			Log.d(TAG, "already login");
			handleFacebookResult(FB_LOGIN, FB_ERROR_NO_ERROR,null);
		} else
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginInner(GameAppInfo.getMainActivity());
				}
			});
	}

	/**
	 * switchuserInner, getFriendsInGameInner and grantPermissionInner each register their own
	 * login callback right before starting a login, so the outcome is reported under that method's
	 * action name.
	 */
	public static void loginInner(Activity act)
	{
		// Tries the installed native app first and falls back to the web login dialog.
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "login facebook ok!");
				handleFacebookResult(FB_LOGIN, FB_ERROR_NO_ERROR,null);
			}
			@Override
			public void onCancel() {
				Log.d(TAG, "login facebook cancelled!");
				handleFacebookResult(FB_LOGIN, FB_ERROR_USER_CANCELLED,null);
			}
			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "login face book error:"+exception.toString());
				handleFacebookResult(FB_LOGIN, FB_ERROR_OTHER_ERROR,null);
			}
		});

		// Asks for everything in mPermission. The result arrives later through
		// handleActivityResult and the callback above.
		LoginManager.getInstance().logInWithReadPermissions(act, mPermission);
	}

	/**
	 * Unlike login, it does no token check and always goes to the UI thread.
	 */
	public static void switchuser() {
		GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switchuserInner(GameAppInfo.getMainActivity());
			}
		});
	}

	public static void switchuserInner(Activity act) {
		// Logging out first clears the current token, so the login that follows can pick a
		// different account; its outcome is reported as FB_SWITCHUSER.
		LoginManager.getInstance().logOut();
		LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "login facebook ok!");
				handleFacebookResult(FB_SWITCHUSER, FB_ERROR_NO_ERROR,null);
			}
			@Override
			public void onCancel() {
				Log.d(TAG, "login facebook cancelled!");
				handleFacebookResult(FB_SWITCHUSER, FB_ERROR_USER_CANCELLED,null);
			}
			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "login face book error:"+exception.toString());
				handleFacebookResult(FB_SWITCHUSER, FB_ERROR_OTHER_ERROR,null);
			}
		});

		LoginManager.getInstance().logInWithReadPermissions(act, mPermission);
	}

	/**
	 * Reports nothing to the native side in either branch.
	 */
	public static void logout(){
		if(!checkLogin()){
			Log.d(TAG, "already logout!");
			return;
		}
		
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * Treats any current token as logged in; the token's expiry is not checked.
	 */
	public static boolean checkLogin(){
		if(AccessToken.getCurrentAccessToken()!=null){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * When logged out it answers FB_ERROR_NEED_LOGIN at once on the calling thread.
	 */
	public static void getUserInfo()
	{
		if(!checkLogin()){
			Log.d(TAG, "get uesr info need login!");
			handleFacebookResult(FB_GET_USER_INFO,FB_ERROR_NEED_LOGIN,null);
			return;
		} else
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getUserInfoInner();
				}
			});
	}

	public static void getUserInfoInner()
	{
		// Requests the current user with the fields in mFields, as set below before executeAsync.
		GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				FacebookRequestError error = response.getError();
				if(error!=null){
					Log.d(TAG, "get user info error: "+error.toString());
					handleFacebookResult(FB_GET_USER_INFO,FB_ERROR_OTHER_ERROR,null);
				} else {
					Log.d(TAG, "get user info success: "+response.getRawResponse());
					// Passes the raw response string, not the parsed JSONObject.
					handleFacebookResult(FB_GET_USER_INFO, FB_ERROR_NO_ERROR, response.getRawResponse());
				}
			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("fields", mFields);
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	/**
	 * Returns "" rather than null when logged out, unlike getAccessToken.
	 */
	public static String getUserId()
	{
		if(!checkLogin()){
			return  "";
		}

		return AccessToken.getCurrentAccessToken().getUserId();
	}
	
	/**
	 * Appends new fields to mFields in order without duplicates. For example, mFields "id,name"
	 * with input "email,id" gives the list [id, name, email] and the string "id,name,email".
	 */
	public static void SetRequestUserInfoFields(String _fields){
		List<String> field_list = new ArrayList<String>(Arrays.asList(mFields.split(",")));
		String[] tmp_list = _fields.split(",");
		for(String str : tmp_list){
			if(!field_list.contains(str))
				field_list.add(str);
		}
		// Rebuilds the comma-joined string; the index check keeps a trailing comma off the last
		// field.
		mFields="";
		for(int i=0;i<field_list.size();++i){
			String str = field_list.get(i);
			mFields+=str;
			if(i!=field_list.size()-1)
				mFields+=",";
		}
	}

	public static void getInvitableFriends(){
		if(!checkLogin()){
			Log.d(TAG, "need login");
			handleFacebookResult(FB_GET_INVITABLE_FRIENDS, FB_ERROR_NEED_LOGIN,null);
			return;
		} else
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getInvitableFriendsInner();
				}
			});
	}

	public static void getInvitableFriendsInner()
	{
		// This callback sends the raw body with the no-error code without looking at
		// response.getError(), unlike getUserInfoInner.
		GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), INVITABLE_FRIENDS, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				Log.d(TAG, "invitable friends: "+response.getRawResponse());
				handleFacebookResult(FB_GET_INVITABLE_FRIENDS,FB_ERROR_NO_ERROR,response.getRawResponse());
			}
		});

		Bundle parameters = new Bundle();

		// Asks for at most 100 entries; later pages are not requested here.
		parameters.putString("limit", "100");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}


	/**
	 * Only app_link is checked; the preview image may be null and no login check is made.
	 */
	public static void inviteFriends(final String app_link, final String preview_image_url){
		if(app_link==null){
			handleFacebookResult(FB_INVITE_FRIENDS, FB_ERROR_PARAMS_ERROR,null);
		} else
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					inviteFriendsInner(app_link, preview_image_url);
				}
			});
	}

	public static void inviteFriendsInner(String app_link, String preview_image_url)
	{
		// If the invite dialog cannot be shown, the method returns without calling
		// handleFacebookResult.
		if(AppInviteDialog.canShow())
		{
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(app_link)
					.setPreviewImageUrl(preview_image_url)
					.build();
			AppInviteDialog dialog = new AppInviteDialog(GameAppInfo.getMainActivity());
			dialog.registerCallback(callback_manager, new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					Log.d(TAG, "invite success: "+result.getData().toString());
					// The result sent to native is the dialog's data Bundle.
					handleFacebookResult(FB_INVITE_FRIENDS,FB_ERROR_NO_ERROR,result.getData());
				}
				@Override
				public void onCancel() {
					Log.d(TAG, "invite cancelled!");
					handleFacebookResult(FB_INVITE_FRIENDS,FB_ERROR_USER_CANCELLED,null);
				}
				@Override
				public void onError(FacebookException exception) {
					Log.d(TAG, "invite failed: "+exception.toString());
					handleFacebookResult(FB_INVITE_FRIENDS,FB_ERROR_OTHER_ERROR,null);
				}
			});

			dialog.show(content);
		}
	}

	/**
	 * Does no login check here; the permission check runs later on the UI thread.
	 */
	public static void getFriendsInGame()
	{
		GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getFriendsInGameInner();
			}
		});
	}


	public static void getFriendsInGameInner()
	{
		// If user_friends is already granted it fetches at once; otherwise it logs in asking for
		// user_friends only and fetches on success.
		if(checkPermission("user_friends")){
			getFriendsInGameInnerWithoutPermissionCheck();
		} else 
		{
			LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d(TAG, "login facebook ok!");
					getFriendsInGameInnerWithoutPermissionCheck();
				}
				@Override
				public void onCancel() {
					Log.d(TAG, "login facebook cancelled!");
					handleFacebookResult(FB_GET_FRIENDS_IN_GAME,FB_ERROR_USER_CANCELLED,null);
				}
				@Override
				public void onError(FacebookException exception) {
					Log.d(TAG, "login face book error:"+exception.toString());
					handleFacebookResult(FB_GET_FRIENDS_IN_GAME,FB_ERROR_OTHER_ERROR,null);
				}
			});

			List<String> permission = new ArrayList<String>();
			permission.add("user_friends");
			// checkPermission is false when logged out, so this login also serves as the first
			// sign-in in that case.
			LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permission);
		}
	}

	public static void getFriendsInGameInnerWithoutPermissionCheck()
	{
		// Fetches the user's friends with a 160x160 picture and up to 100 entries; the raw
		// response goes to native under FB_GET_FRIENDS_IN_GAME.
		GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback(){
			@Override
			public void onCompleted(JSONArray objects, GraphResponse response) {
				Log.d(TAG, "get friends respons: "+response.getRawResponse());
				handleFacebookResult(FB_GET_FRIENDS_IN_GAME,FB_ERROR_NO_ERROR,response.getRawResponse());
			}
		});

		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link,picture.width(160).height(160)");
		parameters.putString("limit", "100");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}

	/**
	 * A scope that is already granted is reported as success without any UI, and the scope name is
	 * echoed back as the result.
	 */
	public static void grantPermission(final String _scope_name){
		if(checkPermission(_scope_name)){
			handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR, _scope_name);
		} else
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					grantPermissionInner(_scope_name);
				}
			});
	}

	public static void grantPermissionInner(final String scope_name)
	{
		LoginManager.getInstance().registerCallback(callback_manager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d(TAG, "login facebook ok!");
				handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_NO_ERROR,scope_name);
				// After a grant it also refreshes the profile, so a FB_GET_USER_INFO result
				// follows the FB_GRANT_PERMISSION one.
				getUserInfo();
			}
			@Override
			public void onCancel() {
				Log.d(TAG, "login facebook cancelled!");
				handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_USER_CANCELLED,scope_name);
			}
			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "login face book error:"+exception.toString());
				handleFacebookResult(FB_GRANT_PERMISSION, FB_ERROR_OTHER_ERROR,scope_name);
			}
		});

		List<String> permission = new ArrayList<String>();
		permission.add(scope_name);
		// Only these three names are requested as read permissions; any other scope, such as
		// "publish_actions", goes through logInWithPublishPermissions.
		if(scope_name.equals("public_profile")||scope_name.equals("user_friends")||scope_name.equals("email"))
			LoginManager.getInstance().logInWithReadPermissions(GameAppInfo.getMainActivity(), permission);
		else
			LoginManager.getInstance().logInWithPublishPermissions(GameAppInfo.getMainActivity(), permission);
	}

	/**
	 * Does an exact, case-sensitive match against the token's granted permissions; returns false
	 * when logged out.
	 */
	public static boolean checkPermission(String permission_name)
	{
		if(!checkLogin())
			return false;
		
		for(String permission_check : AccessToken.getCurrentAccessToken().getPermissions()){
			if(permission_name.equals(permission_check))
				return true;
		}
		
		return false;
	}

	/**
	 * When logged out it returns without notifying the native side.
	 */
	public static void sendGameRequest(final String _user_id,final String _action,final String _object_id,final String _message,final String _title)
	{
		if(!checkLogin()){
			Log.d(TAG, "need login");
			return;
		} else
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sendGameRequestInner(_user_id, _action, _object_id, _message, _title);
				}
			});
	}

	public static void sendGameRequestInner(final String user_id,final String action,final String object_id,final String message,final String title)
	{
		// Maps "send", "askfor" and "turn" to action types. Any other string, such as "", leaves
		// type null, so the request below is built without an action type or object id.
		GameRequestContent.ActionType type=null;
		if(action.equals("send")){
			type=GameRequestContent.ActionType.SEND;
		} else if (action.equals("askfor"))
		{
			type=GameRequestContent.ActionType.ASKFOR;
		} else if (action.equals("turn"))
			type=GameRequestContent.ActionType.TURN;
		GameRequestContent content;
		if(type==null)
			content = new GameRequestContent.Builder()
					.setTo(user_id)
					.setTitle(title)
					.setMessage(message)
					.build();
		else
			content = new GameRequestContent.Builder()
					.setTo(user_id)
					.setActionType(type)
					.setObjectId(object_id)
					.setTitle(title)
					.setMessage(message)
					.build();

		GameRequestDialog dialog = new GameRequestDialog(GameAppInfo.getMainActivity());
		dialog.registerCallback(callback_manager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				Log.d(TAG, "send request success: "+result.getRequestId());
				// A success callback without a request id is reported as FB_ERROR_OTHER_ERROR.
				if(result.getRequestId()!=null)
					handleFacebookResult(FB_SEND_GAME_REQUEST,FB_ERROR_NO_ERROR,result.getRequestId());
				else
					handleFacebookResult(FB_SEND_GAME_REQUEST,FB_ERROR_OTHER_ERROR,null);
			}
			@Override
			public void onCancel() {
				Log.d(TAG, "send request cancelled!");
				handleFacebookResult(FB_SEND_GAME_REQUEST,FB_ERROR_USER_CANCELLED,null);
			}
			@Override
			public void onError(FacebookException exception) {
				Log.d(TAG, "send request error: "+exception.toString());
				handleFacebookResult(FB_SEND_GAME_REQUEST,FB_ERROR_OTHER_ERROR,null);
			}
		});

		// Content the dialog cannot show is reported as an error instead of opening the dialog.
		if(dialog.canShow(content)){
			dialog.show(content);
		} else
			handleFacebookResult(FB_SEND_GAME_REQUEST,FB_ERROR_OTHER_ERROR,null);
	}
	
	/**
	 * SHOW_PREVIEW "TRUE" selects the share dialog path. This calls shareInner directly on the
	 * calling thread, so it skips the permission check and UI-thread hop done in share.
	 */
	public static void ShareUrlFB(String link, String title, String description)
	{
		Bundle params=new Bundle();
		params.putString("DESCRIPTION",description);
		params.putString("TITLE", title);
		params.putString("LINK", link);
		params.putString("SHOW_PREVIEW","TRUE");
		shareInner(FB_SHARE_LINKS,params);
	}
	
	/**
	 * The preview path needs no extra permission, while a direct feed post needs publish_actions.
	 * SHOW_PREVIEW must be present because its value is dereferenced.
	 */
	public static void share(final String _content_type,final Bundle _params) 
	{
		if(!_params.getString("SHOW_PREVIEW").equals("TRUE") && !checkPermission("publish_actions")){
			handleFacebookResult(FB_SHARE, FB_ERROR_PERMISSION_DENIED,null);
		} else
			GameAppInfo.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					shareInner(_content_type, _params);
				}
			});
	}

	public static void shareInner(String content_type,Bundle params)
	{
		if(!content_type.equals(FB_SHARE_LINKS)){
			Log.d(TAG, "param error!");
			handleFacebookResult(FB_SHARE,FB_ERROR_PARAMS_ERROR,null);
			return;
		}
		
		ShareLinkContent content=null;
		String title=params.getString("TITLE");
		String description=params.getString("DESCRIPTION");
		String link=params.getString("LINK");
		String image=params.getString("IMAGE");
		String caption=params.getString("CAPTION");
		String message=params.getString("MESSAGE");

		// "TRUE" opens a ShareDialog that carries only the link URL, so title, description and
		// image go unused there. Any other value posts every field straight to /me/feed through
		// the Graph API.
		if(params.getString("SHOW_PREVIEW").equals("TRUE"))
		{
			DebugUtil.LogDebug("FBInterface", "Ready Call share_dialog ");
			ShareDialog share_dialog = new ShareDialog(GameAppInfo.getMainActivity());

			DebugUtil.LogDebug("FBInterface", "Call share_dialog ");
			share_dialog.registerCallback(callback_manager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d(TAG, "share success\u00fd\u00fd "+result.getPostId());
					// A success without a post id is reported as a cancel rather than a success.
					if(result.getPostId()!=null)
						handleFacebookResult(FB_SHARE,FB_ERROR_NO_ERROR,result.getPostId());
					else
						handleFacebookResult(FB_SHARE,FB_ERROR_USER_CANCELLED,null);
				}
				@Override
				public void onCancel() {
					Log.d(TAG, "share cancelled!");
					handleFacebookResult(FB_SHARE,FB_ERROR_USER_CANCELLED,null);
				}
				@Override
				public void onError(FacebookException exception) {
					Log.d(TAG, "share failed: "+exception.toString());
					handleFacebookResult(FB_SHARE,FB_ERROR_OTHER_ERROR,null);
				}
			});

			// An exception from building or showing the content is caught and reported as
			// FB_ERROR_OTHER_ERROR.
			try{
				Log.d(TAG, link);
				content=new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(link))
						.build();

				Log.d(TAG, "share_dialog.show  ");
				share_dialog.show(content);

			} catch (Exception ex){
				Log.e(TAG, "share link failed:" + ex.getMessage());
				handleFacebookResult(FB_SHARE,FB_ERROR_OTHER_ERROR,null);
			}
		} else 
		{
			Bundle LinkParams = new Bundle();
			LinkParams.putString("picture", image);
			LinkParams.putString("description", description);
			LinkParams.putString("name", title);
			LinkParams.putString("caption", caption);
			LinkParams.putString("link", link);
			LinkParams.putString("message", message);

			// Posts to the current user's feed with the current token; this runs asynchronously.
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),"/me/feed",LinkParams,HttpMethod.POST,new GraphRequest.Callback(){
				@Override
				public void onCompleted(GraphResponse obj) {
					try{
						JSONObject jsonObject = obj.getJSONObject();
						Log.d(TAG, jsonObject.toString());
						// Sends the "id" field of the response JSON. If the response has no JSON
						// object or no id, the exception path reports FB_ERROR_OTHER_ERROR.
						handleFacebookResult(FB_SHARE,FB_ERROR_NO_ERROR,jsonObject.get("id"));
					} catch (Exception e) {
						handleFacebookResult(FB_SHARE,FB_ERROR_OTHER_ERROR,null);
						e.printStackTrace();
					}
				}
			});

			request.executeAsync();
		}
	}

	//call in onActivityResult
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Every login and dialog callback in this class depends on this being called with the
		// activity's result; without it, no outcome for those flows reaches native.
		callback_manager.onActivityResult(requestCode, resultCode, data);
	}
}
