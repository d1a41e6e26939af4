/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.common.config.event;

import lombok.AllArgsConstructor;
import lombok.Data;

/** A generic event carrying a type and a payload. */
@Data
@AllArgsConstructor
public class GalaxyGeneralEvent {
    private String type;
    private Object payload;
}
