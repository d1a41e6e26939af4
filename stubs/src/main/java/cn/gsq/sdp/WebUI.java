/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

import lombok.Data;

/** A web UI link of a serve. */
@Data
public class WebUI {
    private String name;
    private String url;
}
