/*
 * Describes one play: the OVideo, where it was shown, a source code string, and an origin value
 * chosen from that code. fromView takes the video from a tag on a list item's user_image child.
 * fromDetail takes the video directly and always marks the origin as DETAIL.
 */
package com.cmcm.osvideo.player.session;

import android.view.View;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.player.base.PlayerBase;
import com.cmcm.osvideo.player.utils.OSPlayFrom;

public final class PlaySession extends PlayerBase {
	public OSPlayFrom.OVideoPlayFrom from;
	private String sourceCode;
	private String location;

	public OVideo video;

	public final String getLocation() {
		return location;
	}

	public final String getSourceCode() {
		return sourceCode;
	}

	public static PlaySession fromView(String location, View view, String sourceCode) {
		View userImage = view.findViewById(R.id.user_image);
		// A view with no user_image child gives null, so callers must handle a missing session.
		if (userImage == null) {
			return null;
		}
		// A code not matched below, including null, leaves the origin as UNKNOW. Matching is exact
		// and case-sensitive.
		OSPlayFrom.OVideoPlayFrom from = OSPlayFrom.OVideoPlayFrom.UNKNOW;
		if ("0x001d0101".equals(sourceCode)) {
			from = OSPlayFrom.OVideoPlayFrom.RECOMMEND;
		} else if ("0x00141414".equals(sourceCode)) {
			from = OSPlayFrom.OVideoPlayFrom.FOLLOW;
		} else if ("0x00fc0e0e".equals(sourceCode)) {
			from = OSPlayFrom.OVideoPlayFrom.PUBLISHER;
		} else if ("0x00ff0301".equals(sourceCode)) {
			from = OSPlayFrom.OVideoPlayFrom.LIKE;
		} else if ("0x00000401".equals(sourceCode)) {
			from = OSPlayFrom.OVideoPlayFrom.ALBUM;
		} else if ("0x00ff0404".equals(sourceCode)) {
			from = OSPlayFrom.OVideoPlayFrom.ALBUM_DETAIL;
		}

		PlaySession session = new PlaySession();
		session.from = from;
		session.location = location;
		session.sourceCode = sourceCode;
		// The tag is read under the same id as the child view. If no tag was set, video ends up
		// null.
		session.video = (OVideo) userImage.getTag(R.id.user_image);
		return session;
	}

	public static PlaySession fromDetail(String sourceCode, String location,
			OVideo video) {
		// A null video gives null rather than a session without a video.
		if (video == null) {
			return null;
		}
		PlaySession session = new PlaySession();
		session.from = OSPlayFrom.OVideoPlayFrom.DETAIL;
		session.location = location;
		session.sourceCode = sourceCode;
		session.video = video;
		return session;
	}
}
