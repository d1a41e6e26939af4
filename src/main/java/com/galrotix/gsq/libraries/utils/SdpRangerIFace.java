package com.galrotix.gsq.libraries.utils;

import java.util.Map;

/**
 * @description 定义所有sdp交互操作接口集合，包含由子类重写的各种判别
 */
public interface SdpRangerIFace extends ExtraIFace {

    /**
     * ranger同步用户名称
     * @param rangerPath  同步操作url
     * @param serviceName 该用户所属ranger定义的服务名称
     * @param userName 需要同步到ranger的用户名称
     * @return 是否操作成功
     */
    boolean rangerSync(String rangerPath, String serviceName, String userName);

    /**
     * 通过policy在ranger中创建用户
     * @param policy  通过Policy的模板定义的策略
     * @param params 参数集合
     * @return 返回可访问的ip地址
     */
    String createPlugInRanger(String policy, Map<String, Object> params);

    /**
     * 通过policy在ranger中移除用户
     * @param policy  通过Policy的模板定义的策略
     * @return 返回可访问的ip地址
     */
    String removePlugInRanger(String policy);
}
