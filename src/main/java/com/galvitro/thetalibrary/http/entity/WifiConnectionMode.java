package com.galvitro.thetalibrary.http.entity;

/**
 * WiFi接続モードを定義しています。
 */
public enum WifiConnectionMode {

    /**
     * オフ
     */
    OFF,

    /**
     * 有効（AP接続モード）
     */
    AP_MODE,

    /**
     * 有効（CL接続モード）
     */
    CL_MODE
}
