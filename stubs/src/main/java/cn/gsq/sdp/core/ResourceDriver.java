/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.RpcRespond;
import cn.hutool.core.util.StrUtil;

/** Fetches a package onto a host through the agent. */
public class ResourceDriver {

    private final RpcDriver agent;

    public ResourceDriver(RpcDriver agent) {
        this.agent = agent;
    }

    public RpcRespond<String> download(Resource resource) {
        return agent.answer(resource.getHostname(), StrUtil.format("[agent] {} download {} {} -> {}",
                resource.getHostname(), resource.getName(), resource.getVersion(), resource.getTargetPath()));
    }
}
