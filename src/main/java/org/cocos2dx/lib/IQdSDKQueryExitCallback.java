package org.cocos2dx.lib;

/**
 * 询问退出时交给渠道SDK的回调
 */
public interface IQdSDKQueryExitCallback {
}
