/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.sdp.RunLogLevel;

import java.util.function.Consumer;

/** The run log: printed. */
public class LogDriver {

    private final Consumer<String> out;

    public LogDriver(Consumer<String> out) {
        this.out = out;
    }

    public void log(RunLogLevel level, String message) {
        out.accept("[log] " + level + " " + message);
    }
}
