/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

public enum ServeHandler {
    MASTER_SLAVE_MODE, MASTER_ELECTION_MODE, FRAGMENT_ALONE_MODE, STAND_ALONE_MODE, MULTI_ROLE_MODE
}
