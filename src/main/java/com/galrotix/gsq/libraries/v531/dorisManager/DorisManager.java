/*
 * Serve class that declares no members or annotation; all of its behavior comes from
 * AbstractServe.
 */
package com.galrotix.gsq.libraries.v531.dorisManager;

import cn.gsq.sdp.core.AbstractServe;

public class DorisManager  extends AbstractServe {
}
