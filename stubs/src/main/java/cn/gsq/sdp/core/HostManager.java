/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import java.util.Map;
import java.util.TreeMap;

/** The host registry: hosts kept sorted by name. */
public class HostManager {

    final Map<String, AbstractHost> hosts = new TreeMap<>();

    public HostList<AbstractHost> getHosts() {
        return new HostList<>(hosts.values());
    }
}
