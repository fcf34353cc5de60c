/*
 * Declares integer message-type keys for the app's message broker, grouped by feature: broker and
 * storefront results, achievement-center triggers, group chat, crossmates and feed broadcasts,
 * leaderboard and challenge actions, audio sync and logging. Interface fields are implicitly
 * public static final, so callers such as NotificationCenterButton static-import them and pass
 * them to APMessageBroker.addListener and removeListener, where the number chooses which listeners
 * are called. Most values are literal hex. A few are derived from a neighbouring constant, so
 * changing that neighbour shifts them too.
 */
package com.calletro.msgbroker;

/**
 * Notification type identifiers used with the message broker.
 */

public interface APBrokerNotificationTypes {

    /**
     * Storefront, redeem and profile results take the first nine values, 0x10000001 to 0x10000009;
     * the achievement triggers below continue the same run from 0x1000000A.
     */
    int AP_BROKER_PLAYER_STREAM_EMPTY                               = 0x10000001;
    int AP_BROKER_END_USER_PROFILE_UPDATE_RESULT                    = 0x10000002;
    int AP_BROKER_C2C_VERIFICATION_RESULT                           = 0x10000003;
    int AP_BROKER_REDEEM_WINDOW_CLOSED                              = 0x10000004;
    int AP_BROKER_STOREFRONT_PURCHASE_SUCCESS                       = 0x10000005;
    int AP_BROKER_STOREFRONT_PURCHASE_FAILD                         = 0x10000006;
    int AP_BROKER_STOREFRONT_CLOSED                                 = 0x10000007;
    int AP_BROKER_STOREFRONT_ERROR                                  = 0x10000008;
    int AP_BROKER_STOREFRONT_MARKET_NOT_INITIALIZED                 = 0x10000009;

    int ACHIEVEMENT_CENTER_TRIGGER_SHARE_ON_FACEBOOK                = 0x1000000A;
    int ACHIEVEMENT_CENTER_TRIGGER_SHARE_ON_TWITTER                 = 0x1000000B;
    int ACHIEVEMENT_CENTER_TRIGGER_ITEM_ADDED_TO_FAVORITES          = 0x1000000C;
    int ACHIEVEMENT_CENTER_TRIGGER_ITEM_WATCHED                     = 0x1000000D;
    int ACHIEVEMENT_CENTER_TRIGGER_FRIEND_ADDED                     = 0x1000000E;
    int ACHIEVEMENT_CENTER_TRIGGER_QUESTION_ANSWERED_CORRECTLY      = 0x1000000F;
    int ACHIEVEMENT_CENTER_TRIGGER_POLL_ANSWERED                    = 0x10000010;
    int ACHIEVEMENT_CENTER_TRIGGER_TWEET_ON_TWITTER                 = 0x10000011;
    int ACHIEVEMENT_CENTER_TRIGGER_REMINDER_ADDED                   = 0x10000012;
    int ACHIEVEMENT_CENTER_TRIGGER_ACHIEVEMENT_ACHIEVED             = 0x10000013;
    int ACHIEVEMENT_CENTER_TRIGGER_SMS_OVERLAY_OPENED               = 0x10000014;
    int ACHIEVEMENT_CENTER_TRIGGER_ACTIVITY_STARTED                 = 0x10000015;
    int ACHIEVEMENT_CENTER_TRIGGER_ACTIVITY_STOPPED                 = 0x10000016;
    int ACTIVITY_MOVED_TO_BACKGROUND								= 0x10000017;

    int GROUP_CHAT_FEED_NEW_EVENTS                                  = 0x10000086;
    int GROUP_CHAT_BROADCAST_ON										= 0x10000087;
    int GROUP_CHAT_BROADCAST_OFF									= 0x10000088;
    int GROUP_CHAT_FEED_NO_NEW_EVENTS								= 0x10000089;
    int GROUP_CHAT_BROADCAST_EXCEPTION							    = 0x0100000A;

    int USER_DATA_UPDATE_COMPLETED									= 0x20000013;
    int SHOW_WELCOME												= 0x20000010;
    int SHOW_WELCOME_BACK											= 0x20000011;
    int LOAD_FRIENDS_LEADERBOARD									= 0x20000012;
    int LOAD_LEADERBOARD 											= 0x20000009;
    int GET_LEADERBOARD 											= 0x20000008;
    int GET_USER_SCORE 												= 0x20000006;
    int UPDATE_USER_SCORE 											= 0x20000007;

    int INIT_ACHIEVEMENT_CENTER 									= 0x20000005;
    int UPDATE_USER_DATA 											= 0x20000004;
    int ACTION_SUCCESS 												= 0x20000003;
    int FIRE_ACTION 												= 0x20000002;
    int CHALLENGE_LOADED											= 0x20000001;
    /**
     * Derived as 0x20000001 - 1, giving 0x20000000, the lowest value in this block.
     */
    int LOAD_CHALLENGE 												= CHALLENGE_LOADED - 1;
    int SHOW_WINNER_VIEW 											= 0x20000014;
    int SHOW_UlTIMATE_QUESTION 										= 0x20000015;

    int AUDIO_SYNC_DETECTION_ON_PAYLOAD 							= 0x30000000;
    int AUDIO_SYNC_DETECTION_ON_ERROR 								= 0x30000001;

    int CHAT_RECEIVED_NEW_MESSAGE 									= 0x10000050;

    int FEED_NEW_EVENTS												= 0x1000002B;
    /**
     * These three are boxed Integer constants, unlike the int fields around them.
     */
    Integer FEED_EPISODE_ENDED										= 0x1000002C;
    Integer FEED_CONNECTED_TO_SOCIAL								= 0x1000002D;
    Integer FEED_LIVE_TOGGLE										= 0x1000002E;

	/**
	 * NotificationCenterButton subscribes to this pair, but its handler changes nothing for either
	 * of them.
	 */
	int FEED_BROADCAST_ON											= 0x10000020;
    int FEED_BROADCAST_OFF											= 0x1000002A;

    /**
     * The notification center button listens to the first four crossmates values to show, hide and
     * re-icon itself and to refresh its timeline counts.
     */
    int CROSSMATES_FEED_NEW_EVENTS									= 0x10000081;
    int CROSSMATES_BROADCAST_ON										= 0x10000082;
    int CROSSMATES_BROADCAST_OFF									= 0x10000083;
    int CROSSMATES_FEED_NO_NEW_EVENTS								= 0x10000084;
	int CROSSMATES_BROADCAST_EXCEPTION								= 0x10000085;


    int FACEBOOK_LOGIN_SUCCEEDED									= 0x10000019;
    int LOG_EVENT													= 0x1000001B;
    /**
     * Offsets from LOG_EVENT: 0x1000001B + 1 = 0x1000001C here, then 0x1000001D and 0x1000001E for
     * the next two.
     */
    int SUBSCRIPTION_PURCHASE_SUCCEEDED   							= LOG_EVENT + 1;
    int SWIPE_PAGE_EVENT                                            = LOG_EVENT + 2;
	int AP_BROKER_FORCE_REFRESH_ACTION								= LOG_EVENT + 3;
    int AP_BROKER_URLSCHEME_FINISHED								= 0x1000001A;
	/**
	 * Sits apart from the LOG_EVENT run at 0x1000011B rather than following it.
	 */
	int AP_BROKER_AUTHORIZATION_SUCCESS								= 0x1000011B;

}
