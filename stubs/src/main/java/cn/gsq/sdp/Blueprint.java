/* Stand-in of the big-data platform (not the real platform): written only from how this project calls it. */
package cn.gsq.sdp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The planned layout of a serve before installation: its processes and their hosts. */
public class Blueprint {

    private Blueprint() {
    }

    public static class Serve {
        private final Map<String, Process> processes = new LinkedHashMap<>();

        public void addProcess(String processName, List<String> hostnames) {
            processes.put(processName, new Process(new ArrayList<>(hostnames)));
        }

        /** Every planned host of every process, in process order; a host may appear more than once. */
        public List<String> getAllProcessHostnames() {
            List<String> all = new ArrayList<>();
            processes.values().forEach(p -> all.addAll(p.getHostnames()));
            return all;
        }

        public Process getProcessByName(String processName) {
            return processes.get(processName);
        }
    }

    public static class Process {
        private final List<String> hostnames;

        public Process(List<String> hostnames) {
            this.hostnames = hostnames;
        }

        public List<String> getHostnames() {
            return hostnames;
        }
    }
}
