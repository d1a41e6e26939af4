/*
 * Defines a host grouping mode whose constants each state a minimum and maximum host count and a
 * description of what the group runs. A constant with min equal to max fixes the group size
 * exactly; the others return -1 as their max.
 */
package com.galrotix.gsq.libraries.v530.mode;

import cn.gsq.sdp.core.HostGroup;
import cn.gsq.sdp.core.annotation.Mode;

@Mode("主从分离")
public enum MasterSlaveSeparation implements HostGroup {
    /**
     * Exactly two master hosts, since min and max are both 2.
     */
    MASTER {
        @Override
        public int min() {
            return 2;
        }

        @Override
        public int max() {
            return 2;
        }

        @Override
        public String description() {
            return "运行与使用终端交互的服务主进程";
        }
    },
    /**
     * At least three hosts; -1 is returned instead of a count for max.
     */
    COMMON {
        @Override
        public int min() {
            return 3;
        }

        @Override
        public int max() {
            return -1;
        }

        @Override
        public String description() {
            return "运行分布式元数据服务进程";
        }
    },
    /**
     * Exactly one host runs the web terminal.
     */
    WEB {
        @Override
        public int min() {
            return 1;
        }

        @Override
        public int max() {
            return 1;
        }

        @Override
        public String description() {
            return "运行组件的页面终端服务进程";
        }
    },
    DATA {
        @Override
        public int min() {
            return 3;
        }

        @Override
        public int max() {
            return -1;
        }

        @Override
        public String description() {
            return "运行数据存储进程";
        }
    },
    TASK {
        @Override
        public int min() {
            return 3;
        }

        @Override
        public int max() {
            return -1;
        }

        @Override
        public String description() {
            return "运行数据计算进程";
        }
    },
    /**
     * At least three hosts run the Doris compute and storage processes.
     */
    HTAP {
        @Override
        public int min() {
            return 3;
        }

        @Override
        public int max() {
            return -1;
        }

        @Override
        public String description() {
            return "运行Doris服务计算存储进程";
        }
    },
    /**
     * At least two hosts, a lower floor than DATA, TASK and HTAP.
     */
    OLAP {
        @Override
        public int min() {
            return 2;
        }

        @Override
        public int max() {
            return -1;
        }

        @Override
        public String description() {
            return "运行Presto服务计算进程";
        }
    }
}
