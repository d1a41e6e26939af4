/*
 * Adds Kerberos user creation, plain or bound to a host, on top of the inherited SdpRangerIFace
 * operations such as rangerSync.
 */
package com.galrotix.gsq.libraries.v532;

import com.galrotix.gsq.libraries.utils.SdpRangerIFace;

public interface SdpKerbyIFace extends SdpRangerIFace {
    /**
     * 创建kerberos普通用户
     */
    void createNormalUser(String user);

    /**
     * 创建指定主机的kerberos用户
     */
    void createMachineUser(String user, String host);

}
