/*
 * The stages FileCachePreloader passes through, from NotStart to Consumed.
 */
package com.cmcm.osvideo.loader;

enum LoadStatus {
    /**
     * 未开始
     * */
    NotStart,
    /**
     * 正在加载
     */
    Loading,
    /**
     * 已完成
     * */
    Finished,
    /**
     * 已经被使用的
     * */
    Consumed
}
