/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A package to download onto a host. */
@Data
@AllArgsConstructor
public class Resource {
    private String version;
    private String name;
    private String hostname;
    private String targetPath;
}
