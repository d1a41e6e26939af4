/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

/** Generic result of a platform step. */
public class Respond {
    private final boolean success;

    private Respond(boolean success) {
        this.success = success;
    }

    public static Respond success() {
        return new Respond(true);
    }

    public boolean isSuccess() {
        return success;
    }
}
