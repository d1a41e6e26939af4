package com.galrotix.gsq.libraries.v530.dorisManager;

import cn.gsq.sdp.core.AbstractServe;

/**
 * Doris服务的管理页面。
 */
public class DorisManager extends AbstractServe {

}
