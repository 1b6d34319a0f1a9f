/*
 * Turns one JSON entry into a record of comment id, text, send time, avatar, nickname, like count
 * and liked flag. Values can only be set through parse, except the liked flag, which setHaveLiked
 * can change later, for example after the user toggles a like.
 */
package com.cmcm.osvideo.loader.bean;

import org.json.JSONObject;

/**
 * 会员资料
 */
public final class UserProfile {
    private String commentId;
    private String content;
    private long   sendTime;
    private String avatar;
    private String nickname;
    private int     likeCount;
    private boolean haveLiked;
    
    /**
     * Null source gives null. Short keys map to fields: cid to commentId, cn to content, mst to
     * sendTime.
     */
    public static UserProfile parse(final JSONObject source) {
        if (null == source) {
            return null;
        }
        
        final UserProfile user = new UserProfile();
        user.commentId   = source.optString("cid");
        user.content     = source.optString("cn");
        // The values for st, openid and rid are read and dropped, so they have no effect on the
        // result.
        source.optLong("st");
        user.sendTime    = source.optLong("mst");
        source.optString("openid");
        source.optString("rid");
        user.avatar      = source.optString("avatar");
        user.nickname    = source.optString("nickname");
        // A missing or non-numeric like_count gives 0.
        user.likeCount   = source.optInt("like_count");
        // Only an integer value of 1 counts as liked. For example, 0, 2 or an absent key (default
        // 0) all give false.
        user.haveLiked   = (source.optInt("have_liked", 0) == 1);
        
        return user;
    }
    
    public final String getCommentId() {
        return commentId;
    }
    
    public final String getContent() {
        return content;
    }
    
    public final long getSendTime() {
        return sendTime;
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
    
    public final void setHaveLiked(final boolean like) {
        haveLiked = like;
    }
}
