/**
 * Marks this package as the v5.3.1 platform definition.
 */
@Sdp(version = "v5.3.1")
package com.galrotix.gsq.libraries.v531;

import cn.gsq.sdp.core.annotation.Sdp;
