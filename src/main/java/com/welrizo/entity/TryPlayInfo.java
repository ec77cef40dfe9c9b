package com.welrizo.entity;

/**
 * 试玩账号信息
 */
public class TryPlayInfo {
}
