/**
 * Tags the package with the Sdp annotation, giving version string v5.3.2.
 */
@Sdp(version = "v5.3.2")
package com.galrotix.gsq.libraries.v532;

import cn.gsq.sdp.core.annotation.Sdp;
