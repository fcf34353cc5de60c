package com.calletro.feed.facebook;

import com.calletro.util.facebook.model.FBPost;

/**
 * Likes of Facebook posts.
 */
public class FacebookLikeUtil {

    /**
     * True when the signed-in user likes the post (as the Graph API answered it). The user id is
     * not needed for that: the answer already tells it for the token's user.
     */
    public static boolean isUserLike(FBPost post, String userId) {
        return post.isUserLike();
    }
}
