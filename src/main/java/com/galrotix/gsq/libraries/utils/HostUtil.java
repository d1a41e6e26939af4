/*
 * Returns the local machine's host name via InetAddress.getLocalHost, rethrowing a failed lookup
 * as a RuntimeException that wraps it.
 */
package com.galrotix.gsq.libraries.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @description : 主机信息工具集
 */
public class HostUtil {

    private HostUtil() {

    }

    /**
     * 获取平台所在主机的主机名(kdc、管理服务所在主机)
     * @return 本机主机名
     */
    public static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }
}
