package com.galrotix.gsq.libraries.utils;

/**
 * @description 自定义额外设备交互操作
 */
public interface ExtraIFace {
    /**
     * 将实名认证返回的实名名称转换成主机ip
     * @param realname　真实名称，如:hdfs@GSQHDFS
     * @return 主机ip
     */
    String realNameToIp(String realname);
}
