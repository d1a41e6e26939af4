/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/** The cluster's hosts, sorted by name; callers read it as a List, a Set or a Collection. */
public class HostList<E> extends ArrayList<E> implements Set<E> {

    public HostList(Collection<E> items) {
        super(items);
    }
}
