/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Result of a remote call or a health check. */
@Getter
@AllArgsConstructor
public class RpcRespond<T> {
    private boolean success;
    private String message;
    private T content;
}
