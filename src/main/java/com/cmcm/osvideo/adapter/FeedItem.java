/*
 * Empty base type for feed entries that view holders bind.
 */
package com.cmcm.osvideo.adapter;

public abstract class FeedItem {
}
