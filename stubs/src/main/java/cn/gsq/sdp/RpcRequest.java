/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A shell command to run on a host, in a work directory. */
@Data
@AllArgsConstructor
public class RpcRequest {
    private String hostname;
    private String workDir;
    private String command;

    public static RpcRequest createRequest(String hostname, String workDir, String command) {
        return new RpcRequest(hostname, workDir, command);
    }
}
