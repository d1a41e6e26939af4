/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

/** A host group of a deployment mode: its host-count bounds (-1 = unlimited) and description. */
public interface HostGroup {
    int min();

    int max();

    String description();
}
