/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

/** Generic success result of a platform step. */
public class Respond {

    public static Respond success() {
        return new Respond();
    }
}
