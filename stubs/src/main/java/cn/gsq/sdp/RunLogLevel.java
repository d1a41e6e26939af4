/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

public enum RunLogLevel {
    INFO
}
