/*
 * Bridges Twitter, Facebook and timeline-color operations to React Native JavaScript, with every
 * exposed method settling the Promise it is given from listener callbacks rather than returning a
 * value. Twitter methods other than getFavoriteTweets check TwitterUtil.isAuthenticated first;
 * when it is false they start a login and, on success, emit TWITTER_FAVORITE_EVENT and call
 * themselves again with the same arguments and Promise, so the Promise is settled in the retried
 * call. The Facebook methods retry in the same way after a token update, but emit no event.
 * getColors serves cached timeline colors unless a reload is needed, and sendEvent is the one path
 * by which events reach JavaScript.
 */
package com.calletro.reactnative.feedrnutils

import com.calletro.stars.commons.loader.FeedCustomizationsLoader
import com.calletro.stars.commons.model.APFeedCustomization
import com.calletro.stars.commons.utils.FeedUtil
import com.calletro.util.FacebookUtil
import com.calletro.util.TwitterUtil
import com.calletro.util.asynctask.AsyncTaskListener
import com.calletro.util.facebook.listeners.FBAuthoriziationListener
import com.calletro.util.facebook.permissions.APPermissionsType
import com.calletro.util.facebook.permissions.FeedFBPermissions
import com.calletro.util.facebook.model.FBModel
import com.calletro.util.facebooksdk.loader.APPostCommentRequest
import com.calletro.util.facebooksdk.loader.APPostToFeedRequest
import com.calletro.util.twitter.TwitterAuthenticationUtil
import com.calletro.util.twitter.loader.TwitterFavoriteAsyncTask
import com.calletro.util.twitter.loader.TwitterFetchFavoritesAsyncTask
import com.calletro.util.twitter.loader.TwitterRetweetAsyncTask
import com.calletro.util.twitter.loader.TwitterUpdateStatus
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import twitter4j.Status

/**
 * Holds no fields of its own; the only shared state is the bridge context passed to the base
 * class, which supplies reactApplicationContext for the current activity and for emitting events.
 */
class FeedRNUtilsModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * The returned string is the key JavaScript uses to reach this module, so changing it breaks
     * every JS caller.
     */
    override fun getName(): String {
        return "FeedRNUtils"
    }

    companion object {
        /**
         * Emitted with an empty map after every successful Twitter login in this class, right
         * before the original call is retried, so JS can refresh its favorites state once the user
         * is signed in.
         */
        const val TWITTER_FAVORITE_EVENT: String = "twitter:updateFavorites"
    }

    @ReactMethod
    fun postTweet(postText: String?, promise: Promise) {
        if (TwitterUtil.isAuthenticated()) {
            TwitterUtil.postTweet(reactApplicationContext.currentActivity, postText, null, object: TwitterUtil.TweetListener {
                override fun onError() {
                    val e = Throwable("Failed sending tweet")
                    promise.reject("500", e.message, e)
                }

                override fun onSuccess() {
                    promise.resolve(postText)
                }

                override fun onCancel() {
                    val e = Throwable("Failed sending tweet")
                    promise.reject("500", e.message, e)
                }
            })
        } else {
            // Login needs the current activity to show its UI; the Promise stays pending until one
            // of the three login callbacks runs.
            TwitterUtil.logIn(reactApplicationContext.currentActivity, object : TwitterAuthenticationUtil.TwitterLoginListener {
                override fun onSuccess() {
                    sendEvent(reactApplicationContext, TWITTER_FAVORITE_EVENT, Arguments.createMap())

                    // Re-entering postTweet runs the isAuthenticated check again, now expected to
                    // take the posting branch, and the same Promise is passed on so it is settled
                    // exactly once there.
                    postTweet(postText, promise)
                }

                override fun onError() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }

                override fun onCancel() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }
            })
        }
    }

    @ReactMethod
    fun retweet(tweetId: String?, promise: Promise) {
        if (TwitterUtil.isAuthenticated()) {
            val asyncTask = TwitterRetweetAsyncTask(tweetId, object : AsyncTaskListener<Boolean> {
                override fun onTaskStart() {
                }

                // Only a non-null true result counts as success and resolves with tweetId; false
                // and null both reject with "500" and the same message.
                override fun onTaskComplete(b: Boolean?) {
                    if (b != null) {
                        if (b) {
                            promise.resolve(tweetId)
                        } else {
                            promise.reject("500", "Failed to retweet")
                        }
                    } else {
                        promise.reject("500", "Failed to retweet")
                    }
                }

                // Exceptions from the task reject with "400", keeping the exception's own message,
                // unlike the "500" used for a false result.
                override fun handleException(exception: Exception) {
                    promise.reject("400", exception.message, exception)
                }
            }).execute(TwitterRetweetAsyncTask.RetweetAction.Retweet)

            if (asyncTask == null) {
                promise.reject("500", "Missing tweetId")
            }
        } else {
            TwitterUtil.logIn(reactApplicationContext.currentActivity, object : TwitterAuthenticationUtil.TwitterLoginListener {
                override fun onSuccess() {
                    sendEvent(reactApplicationContext, TWITTER_FAVORITE_EVENT, Arguments.createMap())

                    retweet(tweetId, promise)
                }

                override fun onError() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }

                override fun onCancel() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }
            })
        }
    }

    @ReactMethod
    fun favoriteTweet(tweetId: String?, promise: Promise) {
        if (TwitterUtil.isAuthenticated()) {
            // The task is built only for a non-null tweetId; for null, let is skipped, asyncTask
            // is null and the check below rejects with "Missing tweetId".
            val asyncTask = tweetId?.let {
                TwitterFavoriteAsyncTask(it, object : AsyncTaskListener<Status> {
                    override fun onTaskStart() {}

                    override fun onTaskComplete(s: Status?) {
                        promise.resolve(tweetId)
                    }

                    // Handles both a null exception and a null message by falling back to the
                    // fixed text, so the Promise is rejected with a readable message in every
                    // case.
                    override fun handleException(exe: Exception?) {
                        if (exe != null) {
                            promise.reject("400", exe.message ?: "Failed favorite a Tweet", exe)
                        } else {
                            promise.reject("400", "Failed favorite a Tweet")
                        }
                    }
                }).execute(TwitterFavoriteAsyncTask.FavoriteAction.create)
            }

            if (asyncTask == null) {
                promise.reject("500", "Missing tweetId")
            }
        } else {
            TwitterUtil.logIn(reactApplicationContext.currentActivity, object : TwitterAuthenticationUtil.TwitterLoginListener {
                override fun onSuccess() {
                    sendEvent(reactApplicationContext, TWITTER_FAVORITE_EVENT, Arguments.createMap())

                    favoriteTweet(tweetId, promise)
                }

                override fun onError() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }

                override fun onCancel() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }
            })
        }
    }

    @ReactMethod
    fun unfavoriteTweet(tweetId: String?, promise: Promise) {
        if (TwitterUtil.isAuthenticated()) {
            val asyncTask = tweetId?.let {
                TwitterFavoriteAsyncTask(it, object : AsyncTaskListener<Status> {
                    override fun onTaskStart() {}

                    override fun onTaskComplete(s: Status?) {
                        promise.resolve(tweetId)
                    }

                    override fun handleException(exe: Exception?) {
                        if (exe != null) {
                            promise.reject("400", exe.message ?: "Failed un favorite a Tweet", exe)
                        } else {
                            promise.reject("400", "Failed un favorite a Tweet")
                        }
                    }
                }).execute(TwitterFavoriteAsyncTask.FavoriteAction.remove)
            }

            if (asyncTask == null) {
                promise.reject("500", "Missing tweetId")
            }
        } else {
            TwitterUtil.logIn(reactApplicationContext.currentActivity, object : TwitterAuthenticationUtil.TwitterLoginListener {
                override fun onSuccess() {
                    sendEvent(reactApplicationContext, TWITTER_FAVORITE_EVENT, Arguments.createMap())

                    unfavoriteTweet(tweetId, promise)
                }

                override fun onError() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }

                override fun onCancel() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }
            })
        }
    }

    @ReactMethod
    fun replyToTweet(parameters: ReadableMap, promise: Promise) {
        if (TwitterUtil.isAuthenticated()) {
            val tweetText = parameters.getString("tweetText")
            val originalTweetId = parameters.getString("originalTweetId")

            if (tweetText != null && originalTweetId != null) {
                TwitterUpdateStatus(tweetText, originalTweetId, null, object : AsyncTaskListener<Boolean> {
                    override fun onTaskStart() {}

                    // Resolves with tweetText whatever Boolean the task reports, including false
                    // or null; only handleException leads to a rejection.
                    override fun onTaskComplete(b: Boolean?) {
                        promise.resolve(tweetText)
                    }

                    override fun handleException(exe: Exception?) {
                        if (exe != null) {
                            promise.reject("500", exe.message ?: "Failed sending reply to tweet", exe)
                        } else {
                            promise.reject("500", "Failed sending reply to tweet")
                        }
                    }
                }).execute()
            } else {
                promise.reject("500", "Missing Tweet text or tweet id")
            }
        } else {
            TwitterUtil.logIn(reactApplicationContext.currentActivity, object : TwitterAuthenticationUtil.TwitterLoginListener {
                override fun onSuccess() {
                    sendEvent(reactApplicationContext, TWITTER_FAVORITE_EVENT, Arguments.createMap())

                    // The retry passes the same ReadableMap, so both keys are read again after
                    // login.
                    replyToTweet(parameters, promise)
                }

                override fun onError() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }

                override fun onCancel() {
                    val e = Throwable("Failed to log in to Twitter")
                    promise.reject("500", e.message, e)
                }
            })
        }
    }

    @ReactMethod
    fun getFavoriteTweets(promise: Promise) {
        if (TwitterUtil.isAuthenticated()) {
            // Requests only page 1, so results beyond that page are never returned.
            val page = 1

            TwitterFetchFavoritesAsyncTask(page, 100, object : AsyncTaskListener<ArrayList<String>?> {
                override fun onTaskStart() {}

                // A null list resolves to an empty array rather than rejecting; a list such as two
                // id strings becomes a JS array of those two strings in the same order.
                override fun onTaskComplete(tweets: ArrayList<String>?) {
                    val favoriteTweets = Arguments.createArray()

                    if (tweets != null) {
                        val favoriteTweets = Arguments.createArray()
                        for (tweet in tweets) {
                            favoriteTweets.pushString(tweet)
                        }

                        promise.resolve(favoriteTweets)
                    } else {
                        promise.resolve(favoriteTweets)
                    }
                }

                override fun handleException(exe: Exception?) {
                    if (exe != null) {
                        promise.reject("500", exe.message ?: "Failed getting favorite tweets", exe)
                    } else {
                        promise.reject("500", "Failed getting favorite tweets")
                    }
                }
            }).execute()
        } else {
            val e = Throwable("User not authenticated")
            promise.reject("403", e.message, e)
        }
    }

    @ReactMethod
    fun postFacebook(parameters: ReadableMap, promise: Promise) {
        if (FacebookUtil.isTokenValid(FeedFBPermissions.getInstance())) {
            val postText = parameters.getString("postText")
            val facebookPageID = parameters.getString("facebookPageID")

            if (postText != null && facebookPageID != null) {
                // Posts postText to the page named by "facebookPageID" and resolves with postText,
                // ignoring the returned model.
                APPostToFeedRequest(facebookPageID, postText, null, object : AsyncTaskListener<FBModel?> {
                    override fun onTaskStart() {}
                    override fun onTaskComplete(model: FBModel?) {
                        promise.resolve(postText)
                    }
                    override fun handleException(exe: Exception?) {
                        if (exe != null) {
                            promise.reject("400", exe.message ?: "Failed to post to Facebook", exe)
                        } else {
                            promise.reject("400", "Failed to post to Facebook")
                        }
                    }
                }).doQuery()
            } else {
                val e = Throwable("Missing post text or Facebook page ID")
                promise.reject("500", e.message, e)
            }
        } else {
            FacebookUtil.updateTokenIfNeeded(reactApplicationContext.currentActivity, APPermissionsType.Feed, object : FBAuthoriziationListener {
                override fun onCancel() {
                    val e = Throwable("Failed to log in to Facebook")
                    promise.reject("500", e.message, e)
                }

                // The incoming exception is dropped; the rejection always carries the fixed login
                // message and code "500".
                override fun onError(ex: Exception?) {
                    val e = Throwable("Failed to log in to Facebook")
                    promise.reject("500", e.message, e)
                }

                override fun onSuccess() {
                    postFacebook(parameters, promise)
                }
            })
        }
    }

    @ReactMethod
    fun postComment(parameters: ReadableMap, promise: Promise) {
        if (FacebookUtil.isTokenValid(FeedFBPermissions.getInstance())) {
            val commentText = parameters.getString("commentText")
            val id = parameters.getString("id")

            if (commentText != null && id != null) {
                APPostCommentRequest(id, commentText, object : AsyncTaskListener<FBModel?> {
                    override fun onTaskStart() {}
                    override fun onTaskComplete(model: FBModel?) {
                        promise.resolve(commentText)
                    }

                    override fun handleException(exe: Exception?) {
                        if (exe != null) {
                            promise.reject("400", exe.message ?: "Failed to post comment to Facebook", exe)
                        } else {
                            promise.reject("400", "Failed to post comment to Facebook")
                        }
                    }
                }).doQuery()
            } else {
                val e = Throwable("Missing comment text or ID")
                promise.reject("500", e.message, e)
            }
        } else {
            FacebookUtil.updateTokenIfNeeded(reactApplicationContext.currentActivity, APPermissionsType.Feed, object : FBAuthoriziationListener {
                override fun onCancel() {
                    val e = Throwable("Failed to log in to Facebook")
                    promise.reject("500", e.message, e)
                }

                override fun onError(ex: java.lang.Exception?) {
                    val e = Throwable("Failed to log in to Facebook")
                    promise.reject("500", e.message, e)
                }

                override fun onSuccess() {
                    postComment(parameters, promise)
                }
            })
        }
    }

    @ReactMethod
    fun getColors(parameters: ReadableMap, promise: Promise) {
        val timelineId = parameters.getString("timelineId")
        val forceRefresh = parameters.getBoolean("forceRefresh")
        val preview = parameters.getBoolean("preview")
        if (timelineId != null) {
            // Looks up the customization cached for this timeline; a null or empty result forces
            // the server load below.
            val mFeedCustomization = FeedUtil.getFeedsCustomizationData(timelineId)

            // Load from the server unless a cached customization can be used
            if (mFeedCustomization == null || mFeedCustomization.isEmpty || forceRefresh || preview) {
                // The preview flag is passed both to the loader and, via the condition above, to
                // bypass the cache.
                FeedCustomizationsLoader(timelineId, object : AsyncTaskListener<APFeedCustomization> {
                    override fun onTaskStart() {}
                    override fun onTaskComplete(result: APFeedCustomization) {
                        // Only a non-empty result is cached and returned; an empty one rejects,
                        // leaving any older cached entry untouched.
                        if (!result.isEmpty) {
                            // Stored before resolving, even for preview loads, so a later call
                            // without forceRefresh or preview returns this result from the cache.
                            FeedUtil.setFeedsCustomizationData(result, timelineId)
                            val timelineColors = Arguments.createMap()

                            // Copies each color entry as a string into a new bridge map, so JS
                            // receives a plain object keyed by the same names.
                            for ((key, value) in result.colors) {
                                timelineColors.putString(key, value)
                            }

                            promise.resolve(timelineColors)
                        } else {
                            val e = Throwable("Failed to load timeline customization")
                            promise.reject("500", e.message, e)
                        }
                    }

                    // Loader exceptions reject with "500" and the exception's own message.
                    override fun handleException(e: Exception) {
                        promise.reject("500", e.message, e)
                    }
                }, preview).doQuery()
            } else {
                // Cache hit: resolves with no network request, building the same kind of map as
                // the loaded path.
                val timelineColors = Arguments.createMap()

                for ((key, value) in mFeedCustomization.colors) {
                    timelineColors.putString(key, value)
                }

                promise.resolve(timelineColors)
            }
        } else {
            val e = Throwable("Missing timeline ID")
            promise.reject("500", e.message, e)
        }
    }

    // Helpers ----------------------------------------------------------------

    internal fun sendEvent(
        reactContext: ReactContext,
        eventName: String,
        params: WritableMap
    ) {
        // Emits through the JS device event emitter, so JavaScript must subscribe to the exact
        // eventName string to receive params.
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }
}
