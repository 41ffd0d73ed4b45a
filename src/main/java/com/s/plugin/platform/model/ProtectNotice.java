package com.s.plugin.platform.model;

import com.s.core.model.BasePlatformModel;

/**
 * 下载安装的类型
 */
public class ProtectNotice extends BasePlatformModel {

    /**
     * 是否需要弹窗
     */
    public boolean popout;
    /**
     * 取消按钮的操作
     */
    public int cancelAction;
    /**
     * 下载地址
     */
    public String downloadUrl;
}
