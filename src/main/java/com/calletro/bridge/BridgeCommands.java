/*
 * Turns named commands from a script or web layer, each with JSON options, into native Android
 * actions, and reports results back through a NativeToExternalBridge. handleCommand is the single
 * entry point. It sends commands prefixed with "push." to push tag handling, sends
 * "post_notification" to a second dispatch keyed on notification_name, and gives every other known
 * command its own helper. Helpers start intents or activities, pass a JSInterface message to the
 * bridge's internal handler by numeric id, or answer through invokeExternalCallback, often later
 * from asynchronous listeners. A lazily created singleton holds the injected AnalyticsStorage used
 * for user properties, and JSONException or IllegalAccessException raised by a helper is caught
 * centrally and passed to the bridge's error handler.
 */
package com.calletro.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.calletro.achievement.commons.AchievementCenterInterface;
import com.calletro.activities.UGCActivity;
import com.calletro.analytics.AnalyticsAgentUtil;
import com.calletro.app.CustomApplication;
import com.calletro.identityservice.AISUtil;
import com.calletro.model.APURLPlayable;
import com.calletro.msgbroker.APMessageBroker;
import com.calletro.player.VideoAdsUtil;
import com.calletro.plugin_manager.login.LoginManager;
import com.calletro.plugin_manager.playersmanager.AdsConfiguration;
import com.calletro.plugin_manager.push_plugin.PushManager;
import com.calletro.plugin_manager.push_plugin.helper.PushPluginsType;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagLoadedI;
import com.calletro.plugin_manager.push_plugin.listeners.PushTagRegistrationI;
import com.calletro.plugin_manager.ultimate_question.UQPluginManager;
import com.calletro.util.AnalyticsStorage.AnalyticsStorage;
import com.calletro.util.AppData;
import com.calletro.util.FacebookUtil;
import com.calletro.util.OSUtil;
import com.calletro.util.StringUtil;
import com.calletro.util.UrlSchemeUtil;
import com.calletro.util.asynctask.AsyncTaskListener;
import com.calletro.util.facebook.listeners.FBAuthoriziationListener;
import com.calletro.util.facebook.permissions.APFBPermissions;
import com.calletro.util.facebook.permissions.APPermissionsType;
import com.calletro.util.facebook.permissions.PlayerFBPermissions;
import com.calletro.util.googleplus.APGooglePlusUtil;
import com.calletro.util.javascript.JSInterface;
import com.calletro.util.push.PushCallbackArgument;
import com.calletro.util.push.PushWithTagManager;
import com.calletro.util.serialization.SerializationUtils;
import com.calletro.util.share.ShareUtils;
import com.calletro.util.takeover.TakeoverManager;
import com.calletro.util.takeover.json.TakeoverEvent;
import com.calletro.util.ui.Toaster;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.calletro.msgbroker.APBrokerNotificationTypes;

/**
 * Singleton: the constructor is private, so getInstance is the way to obtain the shared instance
 * that carries the injected analytics storage.
 */
public class BridgeCommands {

    private static final String logTag = BridgeCommands.class.getSimpleName();
    /**
     * volatile is needed for the double-checked locking below, so a thread reading a non-null
     * reference also sees a fully constructed object.
     */
    private static volatile BridgeCommands instance = null;

    /**
     * The first null check skips locking once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building an instance.
     */
    public static BridgeCommands getInstance() {
        if (instance == null) {
            synchronized (BridgeCommands.class) {
                if (instance == null) {
                    instance = new BridgeCommands();
                }
            }
        }

        return instance;
    }

    /**
     * Set by the analytics storage component's inject call in the constructor; updateMorpheusUser
     * reads it through getInstance.
     */
    AnalyticsStorage analyticsStorage;

    /**
     * The application context must be a CustomApplication, otherwise the cast throws during first
     * construction.
     */
    private BridgeCommands() {
        ((CustomApplication) CustomApplication.getAppContext()).getAnalyticsStorageComponent().inject(this);
	}

	/**
	 * Matching mixes case-sensitive equals and equalsIgnoreCase per command, so "Tweet" works but
	 * "Stop" does not. Each comparison calls a method on the literal, so a null cmd matches
	 * nothing and returns quietly, as do unknown commands. Only JSONException and
	 * IllegalAccessException are caught here; other runtime exceptions from helpers propagate to
	 * the caller.
	 */
	public void handleCommand(String cmd, NativeToExternalBridge nativeToExternalBridge, final JSONObject options, final Context context) {
        Log.d(logTag, "cmd:" + cmd + "\noptions: " + options);
        try {
			// Example: "push.registerTags" has prefix length 5, so "registerTags" is passed on; a
			// bare "push." is ignored because its length is not greater than 5.
			if (cmd != null && cmd.startsWith("push.")) {
				int pushPrefixLength = "push.".length();
				if (cmd.length() > pushPrefixLength) {
					handlePushCommand(cmd.substring(pushPrefixLength), options, nativeToExternalBridge);
				}
			} else if ("tellAfriend".equals(cmd)) {
				shareByEmail(options, context);
			} else if ("post_notification".equals(cmd)) {
				handleNotification(options, nativeToExternalBridge, context);
			} else if ("stop".equals(cmd)) {
				// An Activity context is finished directly; any other context defers to internal
				// handler 14 with no message.
				if (context instanceof Activity) {
					Activity activity = (Activity) context;
					activity.finish();
				} else {
					nativeToExternalBridge.invokeInternalHandler(14, null);
				}
			} else if ("dismiss_timed_webvc".equals(cmd)) {
				nativeToExternalBridge.invokeInternalHandler(13, null);
			} else if ("set_analytics_enabled".equals(cmd)) {
				handleSetAnalyticsEnabled(options, context);
			} else if ("is_analytics_enabled".equals(cmd)) {
				sendAnalyticsEnabledStatus(nativeToExternalBridge);
			} else if("reloadVideo".equals(cmd)){
				// ignored
			}else if ("setEPGFrame".equals(cmd)) {
				setEpgFrame(options, nativeToExternalBridge);
			} else if ("alert".equals(cmd)) {
				showAlert(options, context);
			} else if ("GetViewportSize".equals(cmd)) {
				sendViewportSize(nativeToExternalBridge, context);
			} else if ("androidClickThrough".equals(cmd)) {
				handleClickThrough(nativeToExternalBridge);
			} else if ("APFacebookAskForToken".equalsIgnoreCase(cmd)) {
				requestFacebookToken(options, nativeToExternalBridge, context);
			} else if ("apfacebookissessionvalid".equalsIgnoreCase(cmd)) {
				checkFacebookTokenValid(nativeToExternalBridge, context);
			} else if ("tweet".equalsIgnoreCase(cmd)) {
				sendTweet(options, nativeToExternalBridge);
			} else if ("start_take_over_activity".equals(cmd)) {
				startTakeoverActivity(options, context);
			} else if ("collect_and_mail_ugc".equals(cmd)) {
				collectAndMailUgc(options, context);
			} else if ("google_plus_share".equals(cmd)) {
				postToGooglePlus(options, context);
			} else if ("keep_screen_on".equals(cmd)) {
				setKeepScreenOn(options, nativeToExternalBridge);
			} else if ("AchievementUserAction".equals(cmd)) {
                handleAchievementUserAction(options, nativeToExternalBridge, context);
            } else if ("MorpheusEvent".equalsIgnoreCase(cmd)) {
                logAnalyticsEvent(options);
            } else if ("MorpheusUser".equalsIgnoreCase(cmd)) {
                updateMorpheusUser(options);
            } else if ("play_video_native".equalsIgnoreCase(cmd)) {
                playThinVideo(options, context);
            } else if ("native_share".equalsIgnoreCase(cmd)) {
                shareNative(options, context);
            } else if ("APGetUUID".equalsIgnoreCase(cmd)) {
                sendUuid(nativeToExternalBridge);
            } else if ("APIsQuestionAnswered".equalsIgnoreCase(cmd)) {
                checkQuestionAnswered(options, nativeToExternalBridge);
            } else if ("APAnswerQuestion".equalsIgnoreCase(cmd)) {
                answerUltimateQuestion(options, nativeToExternalBridge);
            } else if ("login_set_token".equalsIgnoreCase(cmd)) {
                setLoginToken(context, options, nativeToExternalBridge);
            } else if (HANDLE_INTERNAL_SCHEME.equalsIgnoreCase(cmd)) {
                handleInternalScheme(options, context);
            }
        } catch (JSONException | IllegalAccessException err) {
			Log.e(logTag, "Failed to execute command: " + cmd + "; options: " + options + "; reason: " + err.getMessage());
			nativeToExternalBridge.invokeExternalErrorHandler(err);
		}
	}

    /**
     * Expects {"event":{"key":...,"properties":{...}}}. A missing event or key logs nothing, and
     * missing properties logs the event with a null map. The properties are re-parsed from their
     * string form so that flattenSocialIds edits a separate copy, not the caller's options; a
     * non-object value makes the re-parse throw JSONException.
     */
    private void logAnalyticsEvent(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("event")) {
            JSONObject eventObj = jsonObj.getJSONObject("event");
            if (eventObj.has("key")) {
                String eventName = eventObj.getString("key");
                Map<String, String> eventProperties = null;
                if (eventObj.has("properties")) {
                    JSONObject propertiesObject = new JSONObject(eventObj.get("properties").toString());
                    flattenSocialIds(propertiesObject);
                    eventProperties = toMap(propertiesObject);
                }
                AnalyticsAgentUtil.logEvent(eventName, eventProperties);
            }
        }
    }

    /**
     * The properties block and the ip block run independently, so one request can update either or
     * both. getJSONObject("user") throws JSONException when user is present but not an object.
     */
    private void updateMorpheusUser(JSONObject jsonObj) throws JSONException, IllegalAccessException {
        //"user" : {
        //          "properties" : {
        //                  "Selected Gender" : "Male",
        //                  "Area Code" : "300",
        //                  "Sportradar ID" : "1234",
        //                  "Opta ID"       : "98940394",
        //                  "SocialIDs" : {
        //                          "Facebook" : {
        //                                  "ID" : "1234567890"
        //                          }
        //                  }
        //          }
        //}
        if (jsonObj.has("user") && jsonObj.getJSONObject("user").has("properties")) {
            // Re-parsing copies user and properties so the SocialIDs removal in flattenSocialIds
            // does not alter the incoming options.
            JSONObject userObj = new JSONObject(jsonObj.get("user").toString());
            JSONObject userPropertiesObject = new JSONObject(userObj.get("properties").toString());
            flattenSocialIds(userPropertiesObject);
            BridgeCommands.getInstance().analyticsStorage.setUserProperties(userPropertiesObject);
        }

        // The ip value is converted with toString and stored under the standard property "IP
        // Address".
        if (jsonObj.has("user") && jsonObj.getJSONObject("user").has("ip")) {
            String ip = jsonObj.getJSONObject("user").get("ip").toString();
            JSONObject stdProperties = new JSONObject();
            AnalyticsStorage storage = BridgeCommands.getInstance().analyticsStorage;
            stdProperties.put("IP Address", ip);
            BridgeCommands.getInstance().analyticsStorage.setStandardProperties(stdProperties);
        }

    }

    /**
     * Lifts nested social IDs to top-level keys and mutates the argument in place. Example:
     * {"SocialIDs":{"Facebook":{"ID":"1234567890"}}} becomes {"Facebook ID":"1234567890"}. Entries
     * that are not objects or lack "ID" are dropped when SocialIDs is removed, and an existing key
     * with the same name is overwritten.
     */
    private void flattenSocialIds(JSONObject jsonObj) throws JSONException {
        if (jsonObj.has("SocialIDs")) {
            JSONObject socialIDsObj = jsonObj.getJSONObject("SocialIDs");
            JSONObject socialObj;
            Iterator<String> iter = socialIDsObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (socialIDsObj.get(key) instanceof JSONObject) {
                    socialObj = (JSONObject) socialIDsObj.get(key);
                    if (socialObj.has("ID")) {
                        jsonObj.put(key + " ID", socialObj.get("ID"));
                    }
                }
            }
            jsonObj.remove("SocialIDs");

        }
    }

	/**
	 * providers and tags are comma-separated strings; optString yields "" when a key is absent.
	 * Sub-command names are compared case-insensitively. getAppTagsList sends no callback, while
	 * an unrecognised name gets a callback carrying an "unknown command" error.
	 */
	private void handlePushCommand(String pushCommand, final JSONObject options, final NativeToExternalBridge nativeToExternalBridge) {
		ArrayList<String> providerList = StringUtil.parseToArrayList(options.optString("providers"), ",");
		ArrayList<String> tagList = StringUtil.parseToArrayList(options.optString("tags"), ",");

		if ("registerTags".equalsIgnoreCase(pushCommand)) {
			registerPushTags(tagList, providerList, nativeToExternalBridge);
		} else if ("unregisterTags".equalsIgnoreCase(pushCommand)) {
			unregisterPushTags(tagList, providerList, nativeToExternalBridge);
		} else if ("getAppTagsList".equalsIgnoreCase(pushCommand)) {
			// nothing to do
		} else if ("getDeviceTagsList".equalsIgnoreCase(pushCommand)) {
			fetchDeviceTags(providerList, nativeToExternalBridge);
		} else {
			PushCallbackArgument cbPush = new PushCallbackArgument();
			cbPush.setErrorMessage("unknown command");
			nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
		}
	}

	/**
	 * For each provider, registration goes through two paths, the PushManager plugins and
	 * PushWithTagManager. Each path's listener sends its own external callback when it fires, so a
	 * single request can produce several callbacks.
	 */
	private void registerPushTags(ArrayList<String> tagList, List<String> providerList, final NativeToExternalBridge nativeToExternalBridge) {
		for (String provider : providerList) {
			final PushPluginsType providerPushType = PushPluginsType.getType(provider);

			PushManager.addTagToPlugins(CustomApplication.getAppContext(), providerPushType, tagList, new PushTagRegistrationI() {
				@Override
				public void pushRregistrationTagComplete(PushPluginsType pushPluginType, boolean registered) {
					// A callback with no error message signals success; only a failed registration
					// sets an error text naming the plugin type.
					Log.e(logTag, "tag registration PushPluginsType = " + pushPluginType.toString() + ", registered =  " + registered);
					PushCallbackArgument cbPush = new PushCallbackArgument();

					if (!registered) {
						cbPush.setErrorMessage(pushPluginType + " - failed to register");
					}

					nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
				}

				@Override
				public void pushUnregistrationTagComplete(PushPluginsType pushPluginType, boolean unregistered) {

				}
			});

			PushWithTagManager.register(tagList, new AsyncTaskListener() {
				@Override
				public void onTaskStart() {
					Log.e(logTag, "tag registarion started");
				}

				@Override
				public void onTaskComplete(Object result) {
					// The task result is treated as a Boolean success flag.
					handleRegistrationResult((Boolean) result);
				}

				@Override
				public void handleException(Exception e) {
					// Task exceptions are reported as a callback carrying the exception message,
					// not through the bridge's error handler.
					PushCallbackArgument cbPush = new PushCallbackArgument();
					Log.e(logTag, "tag registration error - " + e.toString());
					cbPush.setErrorMessage(e.getMessage());
					nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
				}

				public void handleRegistrationResult(Boolean registered) {
					PushCallbackArgument cbPush = new PushCallbackArgument();

					if (!registered) {
						cbPush.setErrorMessage("Melrerel - failed to register");
					}

					nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
				}

			}, providerPushType);
		}
	}

	/**
	 * Mirror of registerPushTags using the removal calls; each path again reports through its own
	 * callback.
	 */
	private void unregisterPushTags(ArrayList<String> tagList, List<String> providerList, final NativeToExternalBridge nativeToExternalBridge) {
		for (String provider : providerList) {
			final PushPluginsType providerPushType = PushPluginsType.getType(provider);

			PushManager.removeTagToPlugins(CustomApplication.getAppContext(), providerPushType, tagList, new PushTagRegistrationI() {
				@Override
				public void pushRregistrationTagComplete(PushPluginsType pushPluginType, boolean registered) {

				}

				@Override
				public void pushUnregistrationTagComplete(PushPluginsType pushPluginType, boolean unregistered) {
					Log.e(logTag, "tag unregistration PushPluginsType = " + pushPluginType.toString() + ", unregistered =  " + unregistered);
					PushCallbackArgument cbPush = new PushCallbackArgument();

					if (!unregistered) {
						cbPush.setErrorMessage(pushPluginType + " - failed to unregister");
					}

					nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
				}
			});

			PushWithTagManager.unRegister(tagList, new AsyncTaskListener() {
				@Override
				public void onTaskStart() {
					Log.e(logTag, "tag unRegistarion started");
				}

				@Override
				public void onTaskComplete(Object result) {
					handleUnregistrationResult((Boolean) result);
				}

				@Override
				public void handleException(Exception e) {
					PushCallbackArgument cbPush = new PushCallbackArgument();
					Log.e(logTag, "tag unRegistration error - " + e.toString());
					cbPush.setErrorMessage(e.getMessage());
					nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
				}

				public void handleUnregistrationResult(Boolean unregistered) {
					PushCallbackArgument cbPush = new PushCallbackArgument();

					if (!unregistered) {
						cbPush.setErrorMessage("Melrerel - failed to unregister");
					}

					nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
				}
			}, providerPushType);
		}
	}

	/**
	 * Tags from the plugin path and from PushWithTagManager arrive in separate callbacks, each
	 * wrapped as a PushCallbackArgument tag list.
	 */
	private void fetchDeviceTags(List<String> pushProvidersList, final NativeToExternalBridge nativeToExternalBridge) {
		for (String provider : pushProvidersList) {
			final PushPluginsType providerPushType = PushPluginsType.getType(provider);

			PushManager.getPluginTagList(CustomApplication.getAppContext(), providerPushType, new PushTagLoadedI() {
				@Override
				public void tagLoaded(PushPluginsType pushPluginType, ArrayList<String> tagsList) {
					Log.e(logTag, "tag onProvidedTagsLoaded PushPluginsType = " + pushPluginType.toString() + ", tag list =  " + tagsList.toString());
					PushCallbackArgument cbPush = new PushCallbackArgument();
					cbPush.addTags(tagsList);
					nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
				}
			});

            PushWithTagManager.getDeviceTagList(providerPushType, new AsyncTaskListener() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskComplete(Object result) {
                    handleDeviceTags((ArrayList<String>)result);
                };

                public void handleDeviceTags(ArrayList<String> tagList) {
                    PushCallbackArgument cbPush = new PushCallbackArgument();
                    cbPush.addTags(tagList);
                    nativeToExternalBridge.invokeExternalCallback(cbPush.toJson());
                }

                @Override
                public void handleException(Exception e) {
                    // On failure the bare exception message is sent, not a PushCallbackArgument
                    // JSON.
                    nativeToExternalBridge.invokeExternalCallback(e.getMessage());
                }
            });
		}
	}

	/**
	 * Both subject and body are required; a missing key throws JSONException before any intent
	 * starts. The body is HTML turned into styled text by Html.fromHtml, and the analytics event
	 * is logged only after startActivity returns.
	 */
	private void shareByEmail(JSONObject options, Context context) throws JSONException {
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, options.getString("subject"));
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(options.getString("body")));
		context.startActivity(sendIntent);

		AnalyticsAgentUtil.logEvent("Overlay Email Opened");
	}

	/**
	 * Second-level dispatch keyed on notification_name, which is required. Unknown names are
	 * ignored without a callback.
	 */
	private void handleNotification(final JSONObject notificationData, final NativeToExternalBridge nativeToExternalBridge, final Context context) throws JSONException {
		String notificationName = notificationData.getString("notification_name");

		if ("APEPGViewOpenExternalURLNotification".equals(notificationName)) {
			openUrlInBrowser(notificationData, context);
		} else if ("APEPGViewOpenWebViewNotification".equals(notificationName)) {
			openUrlInWebView(notificationData, nativeToExternalBridge, context);
		} else if ("APFacebookOpenFeedNotification".equals(notificationName)) {
			openFacebookFeed(notificationData, nativeToExternalBridge);
		} else if ("APFavoriteDidAddNotification".equals(notificationName)) {
			addToFavorites(nativeToExternalBridge);
		} else if ("APFavoriteDidRemoveNotification".equals(notificationName)) {
			removeFromFavorites(nativeToExternalBridge);
		} else if ("APEPGViewSwitchChannelNotification".equals(notificationName) || "APEPGViewShowViewNotification".equals(notificationName)) {
			// no native handling
		} else if ("APShowMessageComposerNotification".equals(notificationName)) {
			handleSMS(notificationData, context);
		} else if ("APToggleFacebookCommentsNotification".equals(notificationName)) {
			toggleFacebookComments(notificationData, nativeToExternalBridge);
		} else if ("APToggleFacebookChatNotification".equals(notificationName)) {
			toggleFacebookChat(notificationData, nativeToExternalBridge);
		} else if ("APUserParticipatedInPoll".equals(notificationName)) {
			notifyUserParticipatedInPoll(notificationData);
		} else if ("APUserAnsweredQuestionCorrectly".equals(notificationName)) {
			notifyQuestionAnsweredCorrectly(notificationData);
		}else if("APHandleInternalScheme".equals(notificationName)){
			UrlSchemeUtil.handleInternalUrlScheme(context, notificationData.getString("url"));
		}
	}

	/**
	 * chat_domain_key is optional; without it the message goes to handler 9 with objectId left
	 * unset.
	 */
	private void toggleFacebookChat(JSONObject notificationData, NativeToExternalBridge nativeToExternalBridge) throws JSONException {
		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();

		if (notificationData != null && notificationData.has("chat_domain_key")) {
			msg.objectId = notificationData.getString("chat_domain_key");
		}

		nativeToExternalBridge.invokeInternalHandler(9, msg);
	}

	/**
	 * facebook_object_id is required; its absence throws JSONException before handler 8 is called.
	 */
	private void toggleFacebookComments(JSONObject options, NativeToExternalBridge nativeToExternalBridge) throws JSONException {
		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();
		msg.objectId = options.getString("facebook_object_id");

		nativeToExternalBridge.invokeInternalHandler(8, msg);
	}

	/**
	 * Command name compared case-insensitively in handleCommand.
	 */
	public static final String HANDLE_INTERNAL_SCHEME = "handleInternalScheme";
	/**
	 * A non-Activity context is passed to TakeoverManager as a null activity. Events whose
	 * startsAt is now or later are skipped, because !before(now) holds for equal or future times.
	 * For example, a start one minute ahead returns early, while an event with no startsAt
	 * launches at once.
	 */
	private void startTakeoverActivity(JSONObject options, Context context) {
		Activity activity = null;
		if (context instanceof Activity) {
			activity = (Activity) context;
		}

		TakeoverEvent takeoverEvent = SerializationUtils.fromJson(options.toString(), TakeoverEvent.class);

		if (takeoverEvent.getStartsAt() != null && !takeoverEvent.getStartsAt().before(new Date())) {
			Log.w(logTag, "Future Takeover event not launched");
			return;
		}

		TakeoverManager.handleTakeoverEvent(activity, takeoverEvent);
	}

	/**
	 * Hands the whole options object to UGCActivity as a JSON string, without reading any keys
	 * here.
	 */
	private void collectAndMailUgc(JSONObject options, Context context) throws JSONException {
		UGCActivity.startUGCActivity(context, options.toString());
	}

	public void handleClickThrough(NativeToExternalBridge nativeToExternalBridge) {
		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();
		nativeToExternalBridge.invokeInternalHandler(4, msg);
	}

	/**
	 * Commas become semicolons, so "a,b" becomes "a;b" for the recipient list. Any Throwable from
	 * starting the activity is caught and logged. The analytics event and the achievement broker
	 * notification fire only when startActivity succeeds.
	 */
	public void handleSMS(JSONObject options, Context context) throws JSONException {
		String recipients = options.getString("recipients");
		if (!StringUtil.isEmpty(recipients)) {
			recipients = recipients.replaceAll(",", ";");
		}

		Intent sendIntent = createSmsIntent(recipients, options.getString("body"));

		try {
			context.startActivity(sendIntent);

			AnalyticsAgentUtil.logEvent("Overlay SMS Opened");
			
			APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.ACHIEVEMENT_CENTER_TRIGGER_SMS_OVERLAY_OPENED, null);
		} catch (Throwable err) {
			Log.e(logTag, "Failed to open SMS options: " + options);
		}
	}

	/**
	 * On API levels above JELLY_BEAN_MR2, recipients go in an smsto: URI with ACTION_SENDTO, and
	 * an empty list yields "smsto:". Older versions use ACTION_VIEW with the mms-sms type and add
	 * the address and body extras only when they are non-empty.
	 */
	private Intent createSmsIntent(String recipients, String body) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Uri uri = Uri.parse("smsto:" + recipients);
			Intent smsSIntent = new Intent(Intent.ACTION_SENDTO, uri);
			smsSIntent.putExtra("sms_body", body);

			return smsSIntent;
		}

		Intent smsSIntent = new Intent(Intent.ACTION_VIEW);

		if (!StringUtil.isEmpty(recipients)) {
			smsSIntent.putExtra("address", recipients);
		}

		if (!StringUtil.isEmpty(body)) {
			smsSIntent.putExtra("sms_body", body);
		}

		smsSIntent.setType("vnd.android-dir/mms-sms");

		return smsSIntent;
	}

	private void requestFacebookToken(JSONObject options, NativeToExternalBridge nativeToExternalBridge, Context context) throws JSONException {
		// "forced" is read as a string; Boolean.valueOf gives true only for "true" in any case,
		// and false otherwise.
		handleFBTokenRequest(FacebookUtil.getCurrentFBAppId(), nativeToExternalBridge, Boolean.valueOf(options.getString("forced")), PlayerFBPermissions.getInstance(), context);
	}

	/**
	 * Replies with the string "true" or "false". For an Activity context the check and callback
	 * run on the UI thread.
	 */
	private void checkFacebookTokenValid(final NativeToExternalBridge nativeToExternalBridge, Context context) throws JSONException {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nativeToExternalBridge.invokeExternalCallback("" + FacebookUtil.isTokenValid(PlayerFBPermissions.getInstance()));
				}
			});
		} else {
			nativeToExternalBridge.invokeExternalCallback("" + FacebookUtil.isTokenValid(PlayerFBPermissions.getInstance()));
		}
	}

	/**
	 * Both body and url are required; a non-empty url is appended after a space, so "Watch" and
	 * "u" become "Watch u".
	 */
	private void sendTweet(JSONObject options, final NativeToExternalBridge nativeToExternalBridge) throws JSONException {
		String tweetBody = options.getString("body");
		String tweetUrl = options.getString("url");

		if (!StringUtil.isEmpty(tweetUrl)) {
			tweetBody += " " + tweetUrl;
		}

		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();
		msg.originalTweet = tweetBody;

		nativeToExternalBridge.invokeInternalHandler(7, msg);
	}

	/**
	 * Both "text" and "link" are required before the post is handed to APGooglePlusUtil.
	 */
	private void postToGooglePlus(JSONObject options, Context context) throws JSONException {
		String linkText = options.getString("text");
		String url = options.getString("link");

		APGooglePlusUtil.postOnGooglePlus(context, linkText, url);
	}

	private void setKeepScreenOn(final JSONObject options, final NativeToExternalBridge nativeToExternalBridge) throws JSONException {
		String keepOn = options.getString("keep");
		// 10 keeps the screen on, 11 removes the flag
		int handlerType = Boolean.parseBoolean(keepOn) ? 10 : 11;

		nativeToExternalBridge.invokeInternalHandler(handlerType, new JSInterface.JSIntefaceMessage());
	}

	/**
	 * The notification data is not read; the broker notification is fired with no payload.
	 */
	private void notifyQuestionAnsweredCorrectly(final JSONObject notificationData) {
		APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.ACHIEVEMENT_CENTER_TRIGGER_QUESTION_ANSWERED_CORRECTLY, null);
	}

	private void notifyUserParticipatedInPoll(final JSONObject notificationData) {
		APMessageBroker.getInstance().fireNotificationsByType(APBrokerNotificationTypes.ACHIEVEMENT_CENTER_TRIGGER_POLL_ANSWERED, null);
	}

	/**
	 * The permission list is joined with commas up front. A non-Activity context, an error or a
	 * cancel each reply with the same placeholder payload: "null" token, expiration and
	 * permissions, with an empty status. Only onSuccess goes on to read the current token.
	 */
	public void handleFBTokenRequest(final String appId, final NativeToExternalBridge nativeToExternalBridge, boolean forceAuth, APFBPermissions permissions, Context context) {
		final String permissionStr = StringUtil.fromList(permissions.getAllPermissions(), ",");

		if (!(context instanceof Activity)) {
			nativeToExternalBridge.invokeExternalCallback(createParamsForFBTokenCallback("null", "null", "", "null", appId));
			return;
		}

		FacebookUtil.updateTokenIfNeeded((Activity) context, APPermissionsType.Player, new FBAuthoriziationListener() {
			@Override
			public void onError(Exception exception) {
				String params = createParamsForFBTokenCallback("null", "null", "", "null", appId);
				nativeToExternalBridge.invokeExternalCallback(params);
			}

			@Override
			public void onSuccess() {
				sendFBTokenCallback(permissionStr, nativeToExternalBridge, appId);
			}

			@Override
			public void onCancel() {
				String params = createParamsForFBTokenCallback("null", "null", "", "null", appId);
				nativeToExternalBridge.invokeExternalCallback(params);
			}
		});
	}

	/**
	 * Reads the current access token after the update completed. Status "1" marks success, against
	 * "" in the placeholder replies, and the expiration is Date.toString output.
	 */
	private void sendFBTokenCallback(String permissions, NativeToExternalBridge nativeToExternalBridge, String appId) {
		AccessToken token = AccessToken.getCurrentAccessToken();
		String params = createParamsForFBTokenCallback(token.getToken(), token.getExpires().toString(), "1", permissions, appId);

		nativeToExternalBridge.invokeExternalCallback(params);
	}

    /**
     * arn, actionName and points are read with optString, so missing keys become "". The async
     * result map supplies "points" and "user_points"; an exception replies with empty strings and
     * isSuccess false.
     */
    protected void handleAchievementUserAction(JSONObject options,
                                               final NativeToExternalBridge nativeToExternalBridge, Context context) {
        String actionName = options.optString("actionName");
        AchievementCenterInterface.fireChallengeAction(options.optString("arn"), actionName, options.optString("points"), context, false, true, new AsyncTaskListener() {

            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskComplete(Object result) {
                handleAchievementResult((HashMap<String, String>) result);
            }

            @Override
            public void handleException(Exception e) {
                sendAchievementResult(nativeToExternalBridge, "", "", false);
            }

            public void handleAchievementResult(HashMap<String, String> userPoints) {
                sendAchievementResult(nativeToExternalBridge, userPoints.get("points"),
                        userPoints.get("user_points"), true);
            }

        });
    }

    /**
     * Serializes a map with keys actionPoints, totalPoints and isSuccess, for example actionPoints
     * "10", totalPoints "120" and isSuccess true.
     */
    private void sendAchievementResult(final NativeToExternalBridge nativeToExternalBridge,
                                       String results, String totalUserPoints,
                                       boolean success) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("actionPoints", results);
        map.put("totalPoints", totalUserPoints);
        map.put("isSuccess", success);
        nativeToExternalBridge.invokeExternalCallback(SerializationUtils.toJson(map));
    }

    /**
     * Values are concatenated as-is into a single-quoted object. Example: token "abc", expiration
     * "X", status "1", permissions "p", app id "id" gives
     * {'token':'abc','expiration':'X','status':'1','permissions':'p','appId':'id'}.
     */
    public String createParamsForFBTokenCallback(String token, String expiration, String appStatus, String appPermissions, String appId) {
		return "{'token':'" + token + "','expiration':'" + expiration + "','status':'" + appStatus + "','permissions':'" + appPermissions + "','appId':'" + appId + "'}";
	}

	private void sendAnalyticsEnabledStatus(final NativeToExternalBridge nativeToExternalBridge) throws JSONException {
		// The current setting is sent as its String.valueOf text.
		String params = String.valueOf(AnalyticsAgentUtil.getInstance().getAnalyticsEnabled());
		nativeToExternalBridge.invokeExternalCallback(params);
	}

	/**
	 * Does nothing without video_url. The optional fields default to "", and a failure while
	 * reading them is logged, keeping whatever values were read before it.
	 */
	private void playThinVideo(JSONObject options, Context context) throws JSONException {
		if (options.has("video_url")) {
			String videoUrl = options.getString("video_url");

			String extensionName = "";
			String title = "";
			String description = "";
			String analyticsParamsString = "";

			try {
				extensionName = options.has("ad_unit_id") ? options.getString("ad_unit_id") : "";
				title = options.has("title") ? options.getString("title") : "";
				description = options.has("description") ? options.getString("description") : "";
				analyticsParamsString = options.has("analytics_params") ? options.getString("analytics_params") : "";
			} catch (Exception e) {
				Log.e(logTag, "playThinVideo - can't extract url params. error = " + e);
			}

			// With no ad_unit_id, the tablet preroll is chosen only on a tablet whose
			// shouldOverrideTabletBehavior property is false. For example, a tablet with the
			// override set gets the phone preroll.
			if (StringUtil.isEmpty(extensionName)) {
				//Check if should override for TABLETS
				if (OSUtil.isTablet() && !AppData.getBooleanProperty("shouldOverrideTabletBehavior")){
					extensionName = "preroll_android_tablet";
				}
				else {
					extensionName = "preroll_android_phone";
				}
			}

			Map<String, String> analyticsParams = extractAnalyticsParams(analyticsParamsString);
			// Added after parsing, so it replaces any "VOD Type" sent in analytics_params.
			analyticsParams.put("VOD Type", "Embedded in Webview");

			APURLPlayable mediaItem = new APURLPlayable(videoUrl, title, description, analyticsParams);

			AdsConfiguration adsConf = new AdsConfiguration();
			adsConf.setExtensionName(extensionName);

			AnalyticsAgentUtil.logEvent("VOD Item: Play was Triggered", mediaItem.getAnalyticsParams());
			VideoAdsUtil.playAdVideo(context, mediaItem, -777, adsConf);
		}
	}

	/**
	 * Never returns null. An empty or invalid string is logged and yields an empty map, or a
	 * partly filled map if a later key fails. Example: {"Show":"News"} gives Show → News.
	 */
	private Map<String, String> extractAnalyticsParams(String analyticsParamsString) {
		Map<String, String> analyticsParams = new HashMap<String, String>();

		try {
			JSONObject jsonObject = new JSONObject(analyticsParamsString);
			@SuppressWarnings("unchecked")
			Iterator<String> keys = jsonObject.keys();

			while (keys.hasNext()) {
				String key = keys.next();
				String value = jsonObject.getString(key);

				analyticsParams.put(key, value);
			}
		} catch (Exception e) {
			Log.e(logTag, "extractAnalyicsParams - can't extract analytics params. error = " + e);
		}


		return analyticsParams;
	}

    /**
     * Does nothing without link_url, but once link_url is present, title is required too. Both
     * templates are formatted with appName, title and link in that order, so a template "%s: %s
     * %s" with "App", "Goal", "L" gives "App: Goal L". An empty template is passed to ShareUtils
     * unformatted.
     */
    public void shareNative(JSONObject options, Context context) throws JSONException {
        if (options.has("link_url")) {
            String linkUrl = options.getString("link_url");
            String title = options.getString("title");

            String dialogTitleText = StringUtil.getTextFromKey("native_share_dialog_title");
            String subjectLinkTemplate = StringUtil.getTextFromKey("native_share_subject_link");

            String bodyTemplate = StringUtil.getTextFromKey("native_share_body_link");

            String appName = CustomApplication.getAppContext().getString(OSUtil.getStringResourceIdentifier("app_name"));
            if (!StringUtil.isEmpty(subjectLinkTemplate)) {
                subjectLinkTemplate = String.format(subjectLinkTemplate, appName, title, linkUrl);
            }
            if (!StringUtil.isEmpty(bodyTemplate)) {
                linkUrl = StringUtil.isEmpty(linkUrl) ? "" : linkUrl;
                title = StringUtil.isEmpty(title) ? "" : title;
                bodyTemplate = String.format(bodyTemplate, appName, title, linkUrl);
            }

            ShareUtils.share(context, dialogTitleText, subjectLinkTemplate, bodyTemplate, null);
        }
    }

    /**
     * With null options, nothing is set and no callback is sent. Otherwise the callback with a
     * null argument signals that the token was stored.
     */
    private void setLoginToken(Context context, JSONObject options, final NativeToExternalBridge nativeToExternalBridge) throws JSONException {
        if(options != null ){
            final String token = options.getString("token");
            LoginManager.getLoginPlugin().setToken(token);
            nativeToExternalBridge.invokeExternalCallback(null);
        }
    }

    private void sendUuid(final NativeToExternalBridge nativeToExternalBridge) throws JSONException {
        // Replies with the UUID inside a single-quoted object.
        nativeToExternalBridge.invokeExternalCallback("{'uuid':'" + AISUtil.getUUID() + "'}");
    }

	private void handleSetAnalyticsEnabled(JSONObject options, Context context) throws JSONException {
		// Boolean.valueOf makes "TRUE" true and any other text, such as "yes", false.
		Boolean isEnabled = Boolean.valueOf(options.getString("analyticsEnabled"));
		applyAnalyticsEnabled(isEnabled, context);
	}

	/**
	 * For an Activity context the change is posted to the UI thread; otherwise it is applied on
	 * the calling thread.
	 */
	private void applyAnalyticsEnabled(final boolean isEnabled, final Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnalyticsAgentUtil.getInstance().setAnalyticsEnabled(isEnabled, context);
				}
			});
		} else {
			AnalyticsAgentUtil.getInstance().setAnalyticsEnabled(isEnabled, context);
		}
	}

	private void setEpgFrame(JSONObject options, NativeToExternalBridge nativeToExternalBridge) throws JSONException {
		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();

		// left and top must be integers. Animation turns on only when the raw "animated" value
		// equals the string "1", so a numeric 1 does not match. duration is read as text and
		// parsed with Integer.parseInt.
		msg.left = options.getInt("left");
		msg.top = options.getInt("top");
		msg.animate = "1".equals(options.get("animated"));
		msg.duration = Integer.parseInt(options.getString("duration"));
		msg.callback = options.getString("callback");
		nativeToExternalBridge.invokeInternalHandler(1, msg);
	}

	/**
	 * Add and remove share handler 3; only the isAdded flag tells them apart.
	 */
	private void addToFavorites(NativeToExternalBridge nativeToExternalBridge) {

		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();
		msg.isAdded = true;
		nativeToExternalBridge.invokeInternalHandler(3, msg);
	}

	private void removeFromFavorites(NativeToExternalBridge nativeToExternalBridge) {
		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();
		msg.isAdded = false;
		nativeToExternalBridge.invokeInternalHandler(3, msg);
	}

	/**
	 * All five keys are required; any missing one throws JSONException before handler 2 is called.
	 */
	private void openFacebookFeed(JSONObject options, NativeToExternalBridge nativeToExternalBridge) throws JSONException {
		JSInterface.JSIntefaceMessage msg = new JSInterface.JSIntefaceMessage();

		msg.name = options.getString("name");
		msg.description = options.getString("description");
		msg.caption = options.getString("caption");
		msg.link = options.getString("link");
		msg.picture = options.getString("picture");

		nativeToExternalBridge.invokeInternalHandler(2, msg);
	}

	/**
	 * Internal URL schemes are handled natively and skip both the web view and the analytics
	 * event. Only the web-view path reads the portrait flag, which must be a boolean, and logs
	 * "Overlay Ad Pressed" with the URL.
	 */
	private void openUrlInWebView(JSONObject options, NativeToExternalBridge nativeToExternalBridge, Context context) throws JSONException {
		String urlPath = options.getString("APEPGURLPathKey");

		//Handle urlScheme
		if (UrlSchemeUtil.isUrlScheme(urlPath)) {
			UrlSchemeUtil.handleInternalUrlScheme(context, urlPath);
		} else {
			JSInterface.JSIntefaceOpenWebViewObject msg = new JSInterface.JSIntefaceOpenWebViewObject();
			msg.isPortrait = options.getBoolean("APEPGViewOpenWebViewPortraitKey");
			msg.url = urlPath;

			nativeToExternalBridge.invokeInternalHandler(12, msg);

			Map<String, String> analyticsParams = new HashMap<String, String>();
			analyticsParams.put("URL", urlPath);
			AnalyticsAgentUtil.logEvent("Overlay Ad Pressed", analyticsParams);
		}
	}

	/**
	 * An empty path is not opened, but "External URL Opened" is still logged with that empty path.
	 */
	private void openUrlInBrowser(JSONObject options, Context context) throws JSONException {
		String urlPath = options.getString("APEPGURLPathKey");
		if (!StringUtil.isEmpty(urlPath)) {
			OSUtil.launchBrowswer(context, urlPath);
		}

		Map<String, String> analyticsParams = new HashMap<String, String>();
		analyticsParams.put("URL Path", urlPath);
		AnalyticsAgentUtil.logEvent("External URL Opened", analyticsParams);
	}

	/**
	 * For an Activity context the toast is posted to the UI thread; otherwise it is shown from the
	 * calling thread.
	 */
	private void showAlert(JSONObject options, Context context) throws JSONException {
		final String msg = options.getString("msg");

		if (context instanceof Activity) {
			Activity activity = (Activity) context;

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toaster.toast(context, msg);
				}
			});

		} else {
			Toaster.toast(context, msg);
		}
	}

	private void sendViewportSize(NativeToExternalBridge nativeToExternalBridge, Context context) throws JSONException {
		String params = getScreenParamsDictionary(context);
		nativeToExternalBridge.invokeExternalCallback(params);
	}

	/**
	 * Height comes from the activity's display area when the context is an Activity, and from the
	 * full screen otherwise. Output looks like
	 * {'density':2.0,'width':1080,'height':1920,'physicalSize':...}, where physicalSize is the
	 * ScreenSizes value's toString.
	 */
	public String getScreenParamsDictionary(Context context) {
		OSUtil.ScreenSizes screenSize = OSUtil.getScreenSize(context);
		float screenDensity = OSUtil.getScreenDensity(context);

		final int height;
		if (context instanceof Activity) {
			height = OSUtil.getActivityDisplayHeight((Activity) context);
		} else {
			height = OSUtil.getScreenHeight(context);
		}

		return "{" +
				"'density':" + screenDensity +
				",'width':" + OSUtil.getScreenWidth(context) +
				",'height':" + height +
				",'physicalSize':" + screenSize +
				"}";
	}

	/**
	 * Nested objects are converted recursively and stored as the resulting Map's toString, so
	 * {"a":{"b":1}} maps "a" to "{b=1}". Arrays and other values are stored using their own
	 * toString.
	 */
	public Map<String, String> toMap(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();

		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);

			if (value instanceof JSONObject) {
				value = toMap((JSONObject) value);
			}

			map.put(key, value.toString());
		}
		return map;
	}

    /**
     * The UUID identifies the user. A result string of "true", in any case, replies
     * {'success':true}; any other result, or an exception, replies with success false.
     */
    private void answerUltimateQuestion(JSONObject options, final NativeToExternalBridge nativeToExternalBridge) throws JSONException {
        final String callbackName = options.getString("callback_name");
        final String questionId = options.getString("question_id");
        final String answerValue = options.getString("answer_value");

        UQPluginManager
                .getUltimateQuestionsDbPlugin()
                .addQuestionToUser(
                        AISUtil.getUUID(),
                        questionId,
                        answerValue,
                        new AsyncTaskListener() {
                            @Override
                            public void onTaskStart() {

                            }

                            @Override
                            public void onTaskComplete(Object result) {
                                String db = "{'success':" + Boolean.parseBoolean((String)result) + "}";
                                nativeToExternalBridge.invokeExternalCallback(db);
                            }

                            @Override
                            public void handleException(Exception e) {
                                nativeToExternalBridge.invokeExternalCallback("{'success':false}");
                            }
                        });

    }

    /**
     * A non-empty result is the stored answer: "B" gives {'success':true, 'answer_value':'B'}. An
     * empty result or an exception replies {'success':false}.
     */
    private void checkQuestionAnswered(JSONObject options, final NativeToExternalBridge nativeToExternalBridge) throws JSONException {
        final String callbackName = options.getString("callback_name");
        final String questionId = options.getString("question_id");

        UQPluginManager
                .getUltimateQuestionsDbPlugin()
                .checkIfUserAnsweredTheQuestion
                        (AISUtil.getUUID(),
                                questionId,
                                new AsyncTaskListener() {
                                    @Override
                                    public void onTaskStart() {

                                    }

                                    @Override
                                    public void onTaskComplete(Object result) {
                                        String db = StringUtil.isNotEmpty((String) result) ? "{'success':true, 'answer_value':'" + (String) result + "'}" : "{'success':false}";
                                        nativeToExternalBridge.invokeExternalCallback(db);
                                    }

                                    @Override
                                    public void handleException(Exception e) {
                                        nativeToExternalBridge.invokeExternalCallback("{'success':false}");
                                    }
                                });
    }

    /**
     * A missing url is caught here and only printed, so the bridge's error handler never hears of
     * it. url stays null and nothing is opened.
     */
    private void handleInternalScheme(JSONObject options, Context context) {
        if(options!=null) {
            String url = null;
            try {
                url = options.getString("url");
            } catch (JSONException e) {
				e.printStackTrace();
            }

            if(StringUtil.isNotEmpty(url)) {
                UrlSchemeUtil.handleInternalUrlScheme(context, url);
            }
        }
    }
}
