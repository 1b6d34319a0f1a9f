package com.cmcm.osvideo.loader.bean;

import org.json.JSONObject;

/**
 * 会员资料
 */
public final class UserProfile {
    private String userId;
    private String channelName;
    private long   memberSince;
    private String avatar;
    private String nickname;
    private int     likeCount;
    private boolean haveLiked;
    
    /**
     * Null source gives null. Short keys map to fields: cid to userId, cn to channelName, mst to
     * memberSince.
     */
    public static UserProfile parse(final JSONObject source) {
        if (null == source) {
            return null;
        }
        
        final UserProfile user = new UserProfile();
        user.userId      = source.optString("cid");
        user.channelName = source.optString("cn");
        source.optLong("st");
        user.memberSince = source.optLong("mst");
        source.optString("openid");
        source.optString("rid");
        user.avatar      = source.optString("avatar");
        user.nickname    = source.optString("nickname");
        user.likeCount   = source.optInt("like_count");
        // Only the integer 1 counts as liked. A missing key defaults to 0, and any other value,
        // such as 2, reads as not liked.
        user.haveLiked   = (source.optInt("have_liked", 0) == 1);
        
        return user;
    }
    
    public final String getUserId() {
        return userId;
    }
    
    public final String getChannelName() {
        return channelName;
    }
    
    public final long getMemberSince() {
        return memberSince;
    }
    
    public final String getAvatar() {
        return avatar;
    }
    
    public final String getNickname() {
        return nickname;
    }
    
    public final int getLikeCount() {
        return likeCount;
    }
    
    public final boolean isHaveLiked() {
        return haveLiked;
    }
    
    /**
     * haveLiked is the only field that can change after parsing; likeCount is not adjusted with
     * it.
     */
    public final void setHaveLiked(final boolean like) {
        haveLiked = like;
    }
}
