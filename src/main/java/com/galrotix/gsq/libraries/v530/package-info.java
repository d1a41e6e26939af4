/**
 * Annotates this package with Sdp, giving it version v5.3.0.
 */
@Sdp(version = "v5.3.0")
package com.galrotix.gsq.libraries.v530;

import cn.gsq.sdp.core.annotation.Sdp;
