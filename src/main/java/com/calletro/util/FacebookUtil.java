/*
 * Puts a check of the current SDK access token in front of each Facebook operation. Each public
 * operation passes an FBAuthoriziationListener to updateTokenIfNeeded. That method calls onSuccess
 * at once when the token is unexpired and holds the permission set for the requested
 * APPermissionsType; otherwise it opens the authorization activity and hands it the listener.
 * onSuccess then starts the request or shows the dialog. Errors reach the caller's listener, but
 * cancellation reaches it only from share and doPostAction. loadUserInfo instead serves the
 * profile from a JSON copy cached in preferences.
 */
package com.calletro.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.calletro.activities.APFacebookAuthoriziationActivity;
import com.calletro.app.CustomApplication;
import com.calletro.model.APUser;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.dialog.APFBActionDialog;
import com.calletro.util.facebook.dialog.APFBShareDialog;
import com.calletro.util.facebook.listeners.FBActionListener;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.model.FBModel;
import com.calletro.util.facebook.model.FBPhoto;
import com.calletro.util.facebook.model.FBProfilePic;
import com.calletro.util.facebook.permissions.APFBPermissions;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.BasicFBPermissions;
import com.calletro.util.facebook.permissions.CrossMatesFBPermissions;
import com.calletro.util.facebook.permissions.CustomFBPermissions;
import com.calletro.util.facebook.permissions.FeedFBPermissions;
import com.calletro.util.facebook.permissions.OpenGraphPermissions;
import com.calletro.util.facebook.permissions.PlayerFBPermissions;
import com.calletro.util.facebook.share.model.FBShare;
import com.calletro.util.facebooksdk.loader.APCommentsRequest;
import com.calletro.util.facebooksdk.loader.APFeedRequest;
import com.calletro.util.facebooksdk.loader.APFriendsLoader;
import com.calletro.util.facebooksdk.loader.APLikeRequest;
import com.calletro.util.facebooksdk.loader.APPostCommentRequest;
import com.calletro.util.facebooksdk.loader.APPostToFeedRequest;
import com.calletro.util.facebooksdk.loader.APUserProfileRequest;
import com.calletro.util.facebooksdk.loader.FacebookPhotoLoader;
import com.calletro.util.serialization.SerializationUtils;
import com.facebook.AccessToken;
import com.facebook.FacebookSdkNotInitializedException;
import com.facebook.login.LoginManager;

import java.util.Collection;

public class FacebookUtil {

	/**
	 * Preference key under which loadUserInfo stores the cached user as JSON.
	 */
	public static final String FACEBOOK_USER_KEY      = "facebook_user";
	public static final String ACTION_ID_KEY          = "actionId";

	/**
	 * Looks up the resource id by the name fb_app_id through OSUtil, then reads the string from
	 * the application context.
	 */
	public static String getCurrentFBAppId(){
		Context context = CustomApplication.getAppContext();
		return context.getString(OSUtil.getStringResourceIdentifier("fb_app_id"));
	}
		
	/**
	 * True only when a token exists, publish permissions are requested, and at least one of them
	 * is missing from the token. With no token the answer is false.
	 */
	public static boolean publishPermissionRequestHasChanged(APFBPermissions permissions){
		boolean res = false;
		
		AccessToken token = AccessToken.getCurrentAccessToken();
		if(token != null){
			if(permissions.getPublishPermissions() != null){
				res = !isSubsetOf(permissions.getPublishPermissions(), token.getPermissions());
			}
		}
		
		return res;
	}
	
	/**
	 * Same rule as publishPermissionRequestHasChanged, applied to the read permissions.
	 */
	public static boolean readPermissionRequestHasChanged(APFBPermissions permissions){
		boolean res = false;
		
		AccessToken token = AccessToken.getCurrentAccessToken();
		if(token != null){
			if(permissions.getReadPermissions() != null){
				res = !isSubsetOf(permissions.getReadPermissions(), token.getPermissions());
			}
		}
		
		return res;
	}

	public static boolean isTokenValid(){
		// Checks against the basic permission set.
		return isTokenValid(BasicFBPermissions.getInstance());
	}

	// valid when an unexpired token holds all requested permissions
	public static boolean isTokenValid(APFBPermissions permissions){
		// An empty permission set passes for any unexpired token. An uninitialized SDK throws
		// FacebookSdkNotInitializedException, which is swallowed, so the token counts as invalid.
		boolean res = false;
		
		try {
			AccessToken token = AccessToken.getCurrentAccessToken();
			
			if(token != null){
				if(!token.isExpired()){
					
					Collection<String> consn = permissions.getAllPermissions();
					Collection<String> consa = token.getPermissions();
					res = isSubsetOf(consn, consa);
				}
			}
		}
		catch(FacebookSdkNotInitializedException e){
		}
		
		return res;
	}
	
		/**
		 * When the token suffices, onSuccess runs synchronously before this returns; otherwise it
		 * is left to the authorization activity. The listener may therefore run before or after
		 * this call returns.
		 */
		public static void updateTokenIfNeeded(Activity context, APPermissionsType permType, FBAuthoriziationListener authoriziationListener){
			APFBPermissions permissions = getPermissionsByType(permType);
			if(isTokenValid(permissions)){
				authoriziationListener.onSuccess();
			}
			else{
				loginToFacebook(context, permType, authoriziationListener);
			}
		}
		
	public static void clearToken(){
		// Logs out through the SDK's LoginManager, which clears the current access token, so later
		// isTokenValid calls return false.
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * True when every element of set1 is in set2, and an empty set1 always passes. For example,
	 * {email} checked against {email, public_profile} gives true.
	 */
	private static boolean isSubsetOf(Collection<String> set1, Collection<String> set2) {
		for(String el : set1){
			if(!set2.contains(el)){
				return false;
			}
		}
		return true;
	}

    public static boolean isFacebookAppInstalled(){
        // Asks OSUtil whether the package com.facebook.katana is installed.
        boolean isInstalled = OSUtil.isApplicationInstalled("com.facebook.katana");

        return isInstalled;
    }
	
	/**
	 * Types without a case fall back to the basic set, and each set comes from its class's
	 * getInstance. permType must be non-null, because switching on a null enum throws
	 * NullPointerException.
	 */
	public static APFBPermissions getPermissionsByType(APPermissionsType permType){
		APFBPermissions permissions = BasicFBPermissions.getInstance();
		
		switch(permType){
		case Feed:
			permissions = FeedFBPermissions.getInstance();
			break;
		case Crossmates:
			permissions = CrossMatesFBPermissions.getInstance();
			break;
        case Player:
            permissions = PlayerFBPermissions.getInstance();
            break;
        case OpenGraph:
            permissions = OpenGraphPermissions.getInstance();
            break;
        case Custom:
            permissions = CustomFBPermissions.getInstance();
            break;
		default:
			break;
		}
		
		return permissions;
	}
	
	/**
	 * After authorization succeeds, the post is shown in a share dialog that receives the
	 * listener. Authorization errors and cancellation are passed straight on.
	 */
	public static void share(final Activity context, final FBShare post, APPermissionsType permType, final FBActionListener listener){
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){
			@Override
			public void onError(Exception e) {
				listener.onError(e);
			}
			@Override
			public void onSuccess() {
				handleSharePost(context, post, listener);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}
			
		});
	}

	private static void loginToFacebook(Activity context, APPermissionsType permType, FBAuthoriziationListener facebookLoginListener){
		APFacebookAuthoriziationActivity.launchAPFacebookAutherization(context, facebookLoginListener, permType);
	}
	
	private static void handleSharePost(Activity context, FBShare post, FBActionListener listener){
		final APFBShareDialog shareDialog = new APFBShareDialog(context, listener);
		shareDialog.displayDialog(post);
	}
	
	/**
	 * Same authorization flow as share, but the FBShare is shown in an APFBActionDialog.
	 */
	public static void doPostAction(final Activity context, final FBShare action, APPermissionsType permType, final FBActionListener fbActionListener){
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){
			@Override
			public void onError(Exception e) {
				fbActionListener.onError(e);
			}

			@Override
			public void onSuccess() {
				postAction(context, action, fbActionListener);
			}

			@Override
			public void onCancel() {
				fbActionListener.onCancel();
			}
		});
	}
	
	private static void postAction(final Activity context, final FBShare action, final FBActionListener fbActionListener){
		APFBActionDialog dialog = new APFBActionDialog(context, fbActionListener);
		dialog.displayDialog(action);
	}
	
	/**
	 * Cancelled authorization is dropped: the listener gets neither a result nor an exception.
	 */
	public static void getPostComments(final Activity context, APPermissionsType permType, final String postId, final AsyncTaskListener<FBModel> listener){
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){
			@Override
			public void onError(Exception e) {
				listener.handleException(e);
			}

			@Override
			public void onSuccess() {
				APCommentsRequest loader = new APCommentsRequest(postId, listener);
				loader.doQuery();
			}

			@Override
			public void onCancel() {}
		});
	}

    /**
     * Each shorter overload sets the missing since, until and limit to null, and all of them end
     * in the seven-argument version.
     */
    public static void getFeedPosts(final Activity context, APPermissionsType permType, final String identifier, final AsyncTaskListener<FBModel> listener){
        getFeedPosts(context,permType,identifier,null,null,listener);
    }

    public static void getFeedPosts(final Activity context, APPermissionsType permType,
            final String identifier, String since, String until, final AsyncTaskListener<FBModel> listener){
        getFeedPosts(context,permType,identifier, since, until, null, listener);
    }


    public static void getFeedPosts(final Activity context, APPermissionsType permType,
            final String identifier, String since, String until, String limit, final AsyncTaskListener<FBModel> listener){
		// The paging arguments are captured unchanged and reach APFeedRequest only after
		// authorization succeeds.
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){

			@Override
			public void onSuccess() {
				APFeedRequest request = new APFeedRequest(identifier, since, until, limit, listener);
				request.doQuery();
			}

            @Override
            public void onError(Exception e) {
                listener.handleException(e);
            }

            @Override
            public void onCancel() {

            }
        });
	}
	
	/**
	 * Friends load only after authorization; cancellation again leaves the listener without a
	 * callback.
	 */
	public static void getFBFriends(final Activity context, APPermissionsType permType, final AsyncTaskListener<FBModel> listener) {
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){

			@Override
			public void onSuccess() {
				APFriendsLoader loader =  new APFriendsLoader(listener);
				loader.doQuery();
			}

            @Override
            public void onError(Exception e) {
                listener.handleException(e);
            }

            @Override
            public void onCancel() {

            }
        });
	}
	
	/**
	 * Authorization cancellation is not passed to the listener.
	 */
	public static void createLike(final Activity context, APPermissionsType permType, final String identifier, final AsyncTaskListener listener, final boolean isLiked){
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){

			@Override
			public void onSuccess() {
				APLikeRequest request = new APLikeRequest(identifier, listener, isLiked);
				request.doQuery();
			}

            @Override
            public void onError(Exception e) {
                listener.handleException(e);
            }

            @Override
            public void onCancel() {

            }
        });
	}
	
	/**
	 * As with createLike, the listener hears nothing if authorization is cancelled.
	 */
	public static void createComment(final Activity context, APPermissionsType permType, final String identifier, final String message, final AsyncTaskListener<FBModel> listener){
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){

			@Override
			public void onSuccess() {
				APPostCommentRequest request = new APPostCommentRequest(identifier, message, listener);
				request.doQuery();
			}

            @Override
            public void onError(Exception e) {
                listener.handleException(e);
            }

            @Override
            public void onCancel() {

            }
        });
	}
	
	/**
	 * The bitmap and texts stay captured by the anonymous listener until authorization finishes
	 * and the request is built.
	 */
	public static void createPostToFeed(final Activity context, APPermissionsType permType, final String identifier, final String postText, final Bitmap image, final String name, final String caption, final String description, final String link, final String picture, final AsyncTaskListener<FBModel> listener){
		updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){
			@Override
			public void onSuccess() {
				APPostToFeedRequest request = new APPostToFeedRequest(identifier, postText, image, description, link, picture, listener);
				request.doQuery();
			}

            @Override
            public void onError(Exception e) {
                listener.handleException(e);
            }

            @Override
            public void onCancel() {

            }
        });
	}

    public static void loadUserInfo(final AsyncTaskListener<APUser> listener) {
        // A cached JSON user short-circuits the request: the listener completes synchronously with
        // the deserialized APUser, with no token check or request. Only a missing entry triggers
        // APUserProfileRequest, and this method never refreshes the cache once it is written.
        String json = PreferenceUtil.getInstance().getStringPref(FACEBOOK_USER_KEY, null);
        if (json == null) {
        	APUserProfileRequest loader = new APUserProfileRequest(new AsyncTaskListener() {

                // onTaskStart is not forwarded, so the caller's listener never receives it on
                // either path.
                @Override
                public void onTaskStart() {
                }

                @Override
                public void onTaskComplete(Object modelObject) {
                	convertAndStoreUser((FBModel) modelObject);
                }

                // The model is cast to FBProfilePic, so the request must deliver that type. The
                // user is stored before the listener is told, so its callback can already read the
                // cache.
                private void convertAndStoreUser(FBModel model) {
                    FBProfilePic fbProfilePic = (FBProfilePic) model;
                    APUser user = new APUser();
                    user.setId(String.valueOf(fbProfilePic.getId()));
                    user.setName(fbProfilePic.getName());
                    user.setProfile_picture_url(fbProfilePic.getUrl());
                    user.setFirst_name(fbProfilePic.getFirstName());
                    user.setLast_name(fbProfilePic.getLastName());
                    user.setEmail(fbProfilePic.getEmail());
                    PreferenceUtil.getInstance().setStringPref(FACEBOOK_USER_KEY, SerializationUtils.toJson(user));
                    listener.onTaskComplete(user);
                }

                @Override
                public void handleException(Exception e) {
                    listener.handleException(e);
                }
            });

            loader.doQuery();
        } else {
            listener.onTaskComplete(SerializationUtils.fromJson(json, APUser.class));
        }
    }
    
    /**
     * Uses the loader's load method rather than doQuery; as in most operations here, cancellation
     * is not reported.
     */
    public static void getFBPhoto(final Activity context, final String photo_id, APPermissionsType permType, final AsyncTaskListener<FBPhoto> listener){
    	updateTokenIfNeeded(context, permType, new FBAuthoriziationListener(){
            @Override
            public void onError(Exception e) {
                listener.handleException(e);
            }

			@Override
			public void onSuccess() {
				FacebookPhotoLoader loader = new FacebookPhotoLoader(photo_id, listener);
				loader.load();				
			}

			@Override
			public void onCancel() {}
		});
    }
}
