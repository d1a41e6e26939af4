/*
 * Declares the JanusGraph service, adding nothing to AbstractServe's behaviour.
 */
package com.galrotix.gsq.libraries.v530.janusgraph;

import cn.gsq.sdp.core.AbstractServe;

public class JanusGraph extends AbstractServe {
}
