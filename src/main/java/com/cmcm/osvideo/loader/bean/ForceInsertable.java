package com.cmcm.osvideo.loader.bean;

/**
 * 标记该条目是否需要被强制插入
 */
public interface ForceInsertable {
    /**
     * 该条目是否需要被强制插入
     *
     * @return 是：true，否：false
     */
    boolean isForceInsert();
}
