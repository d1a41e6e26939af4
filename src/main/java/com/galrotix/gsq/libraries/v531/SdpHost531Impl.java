/*
 * Installs, removes and configures cluster components on one host by turning each call into a
 * shell command and sending it through the inherited RPC driver. Nearly every method builds its
 * command from the same parts: a component directory under the manager home, a script, caller
 * arguments wrapped by shellArg, and a redirect into a log file. It then checks the response's
 * success flag. A failed response, or a runtime error from the call, is logged and rethrown as
 * ScriptRunningException, so a normal return means success. The Kerby installer is the one
 * composite flow, chaining a download, a config update, moveFile, softLink and createKeytab in
 * that order.
 */
package com.galrotix.gsq.libraries.v531;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractConfig;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Host;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.exception.ScriptRunningException;
import com.galrotix.gsq.libraries.utils.HostUtil;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import static cn.gsq.sdp.RpcRequest.createRequest;

/**
 * Declares no fields of its own: hostname, rpcDriver, resourceDriver and sdpManager all come from
 * AbstractHost. Each runner targets the machine named by hostname. Quoting goes through shellArg,
 * except for numbers, the manager version and caller-built fragments, which are concatenated as
 * they are.
 */
@Slf4j
@Host
public class SdpHost531Impl extends AbstractHost {

    /**
     * Hands the host name and group list to AbstractHost unchanged; since this class declares no
     * fields, there is nothing more to set up here.
     */
    public SdpHost531Impl(String hostname, List<String> groups) {
        super(hostname, groups);
    }

    /**
     * 卸载HBase的HMaster
     */
    public void uninstallHMaster()  {
        // Runs ./obin/uninstall.sh with the hbase directory under the manager home as working
        // directory. The "> ologs/uninstall.log 2>&1" tail sends both stdout and stderr into that
        // log, relative to the same directory. The > truncates the file, so each run replaces the
        // previous run's output. The try, check and catch shape here repeats through most methods
        // below.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hbase", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            // A response flagged as unsuccessful becomes a ScriptRunningException whose message
            // carries the host name and the response content, so the remote error text reaches the
            // caller.
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载HMaster脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            // ScriptRunningException is unchecked, since methods with no throws clause throw it.
            // This catch therefore also receives the exception thrown just above. A script failure
            // is logged twice and rethrown with the RPC-error wording, whose message embeds the
            // script-error text. Errors raised by rpcDriver.execute itself arrive here directly.
            String errorMsg = StrUtil.format("{}主机卸载HMaster时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            // Prints the stack trace before the exception is replaced, because the new
            // ScriptRunningException is built from the message text alone and carries no cause.
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装journalNode节点
     */
    public void installJournalNode(String path) {
        // path is passed as one single-quoted argument, so spaces or quotes in it cannot split it
        // or end the command early. For example, /data/jn reaches the script as '/data/jn'. A null
        // path arrives as the literal text null.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-journalnode-install.sh " + shellArg(path) + " > ologs/hdfs-journalnode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装JournalNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装JournalNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载journalNode节点
     */
    public void uninstallJournalNode(String path) {
        // Same hadoop working directory and quoted path as the install. Output goes to a separate
        // uninstall log, so an uninstall does not overwrite the install log.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-journalnode-uninstall.sh " + shellArg(path) + " > ologs/hdfs-journalnode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载JournalNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载JournalNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }

    }

    /**
     * 安装激活的NameNode节点
     */
    public void installActiveNameNode(String path) {
        // Runs the NameNode install script with the quoted path. Because > truncates
        // ologs/hdfs-namenode-install.log on every run, only the latest attempt's output is kept
        // there.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-namenode-install.sh " + shellArg(path) + " > ologs/hdfs-namenode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装NameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装备用NameNode节点
     */
    public void installStandbyNameNode(String path) {
        // Uses a different script and log from installActiveNameNode. Nothing here checks which
        // role the host should have, so the caller chooses between the two methods.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-standbynamenode-install.sh " + shellArg(path) + " > ologs/hdfs-standbynamenode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装StandbyNameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装StandbyNameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }

    }

    /**
     * 卸载NameNode节点
     */
    public void uninstallNameNode(String path) {
        // There is a single NameNode uninstall script, whichever of the two install methods was
        // used. It takes only the quoted path.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-namenode-uninstall.sh " + shellArg(path) + " > ologs/hdfs-namenode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载NameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装zkfc
     */
    public void installZkfc() {
        // Takes no arguments, so the command is fixed apart from the manager home. Like the other
        // HDFS scripts, it runs from the hadoop directory.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-zkfc-install.sh > ologs/hdfs-zkfc-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装zkfc脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装zkfc时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载zkfc
     */
    public void uninstallZkfc() {
        // Counterpart of installZkfc with its own uninstall log; it passes no arguments either.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-zkfc-uninstall.sh > ologs/hdfs-zkfc-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载zkfc脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载zkfc时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装DataNode
     */
    public void installDataNode(String path) {
        // path is quoted like the NameNode scripts, so any value, including one with spaces such
        // as /a b, reaches the script as exactly one argument.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-datanode-install.sh " + shellArg(path) + " > ologs/hdfs-datanode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装datanode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装datanode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载DataNode
     */
    public void uninstallDataNode(String path) {
        // Runs the DataNode uninstall script with the same single quoted path argument, logging to
        // hdfs-datanode-uninstall.log.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-datanode-uninstall.sh " + shellArg(path) + " > ologs/hdfs-datanode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载datanode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载datanode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 刷新NameNode节点
     */
    public void refreshNameNode() {
        // The log file keeps the script's .sh suffix, giving ologs/refresh-nodes.sh.log. The extra
        // space before the redirect has no effect on how the shell parses the command.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/refresh-nodes.sh  > ologs/refresh-nodes.sh.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}刷新NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机刷新NameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 初始化MapReduce
     */
    public void InitMapreduce() {
        // Runs hadoop-initial.sh and logs to ologs/mapreduce-init.log, while the error messages
        // speak of JobHistory. When tracing a failure, look under both names.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hadoop-initial.sh > ologs/mapreduce-init.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装JobHistory执行初始化脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装JobHistory执行初始化时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 初始化hive
     */
    public void installMetastore() {
        // Each component writes ologs/install.log inside its own directory, so this hive log is a
        // different file from the kafka, ranger or ldap install.log.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hive", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}初始化hive脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机初始化hive时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载hive
     */
    public void uninstallMetastore(String mysqlHost, String pwd) {
        try {
            // Passes mysqlHost, then pwd, as two quoted positional arguments. Quoting keeps a
            // password with spaces, $ or quotes intact: a'b becomes 'a'"'"'b', which the shell
            // reads back as a'b.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hive", "./obin/uninstall.sh " + shellArg(mysqlHost) + " " + shellArg(pwd) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hive脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hive时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装kerberos服务端
     */
    public void installKerberos(String host) {
        try {
            // The request still runs on this object's hostname. The host argument only tells the
            // script which machine to use, it is not where the script runs.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kerberos", "./obin/krb5-server.sh " + shellArg(host) + " > ologs/krb5-server.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装kerberos脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装kerberos时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载kerberos服务端
     */
    public void uninstallKerberos() {
        try {
            // Removes the Kerberos server with a fixed command and no arguments, logging to
            // ologs/uninstall-server.log under the kerberos directory.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kerberos", "./obin/uninstall-server.sh > ologs/uninstall-server.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kerberos脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kerberos时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装kerberos客户端
     */
    public void installKerberosClient(String hostName) {
        try {
            // hostName, with a capital N, is the parameter handed to the script. hostname, in
            // lower case, is the inherited field that picks the machine running it. Swapping them
            // would change where the command executes.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kerberos", "./obin/krb5-client.sh " + shellArg(hostName) + " > ologs/krb5-client.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装kerberos客户端脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装kerberos客户端时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载kerberos客户端
     */
    public void uninstallKerberosClient() {
        try {
            // Client removal runs uninstall-client.sh with no arguments. It is separate from
            // uninstallKerberos, so removing the client leaves any server setup alone.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kerberos", "./obin/uninstall-client.sh > ologs/uninstall-client.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kerberos客户端脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kerberos客户端时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }


    /**
     * 安装kerby服务
     */
    public void installKerby() {
        // 远程下载kerby
        resourceDriver.download(new Resource(sdpManager.getVersion(), "kerby", hostname, sdpManager.getHome() + "/kerby"));

        // 设置为Server服务到krb5.conf
        AbstractConfig config = sdpManager.getConfigByName("Kerby", "krb5.conf");
        // Adds this host to the Kerby krb5.conf config fetched above. installKerby has no try
        // block, so anything thrown by the download or the config calls propagates unchanged. The
        // helper calls that follow fail with ScriptRunningException.
        config.addBranchHostsByDefault(hostname);

        // 移动krb5.conf文件到/etc目录下
        String filePath = sdpManager.getHome() + "/kerby/conf/krb5.conf";
        // moveFile runs /bin/cp, so the generated krb5.conf stays under the kerby conf directory
        // and a copy lands in /etc/krb5.conf. Any existing /etc/krb5.conf is overwritten.
        moveFile(filePath, "/etc/");

        // 创建软链接
        String path = sdpManager.getHome() + "/kerby/conf/";
        // Absolute paths to the three client tools make each link point at a fixed location,
        // whatever the /opt working directory softLink uses.
        String kinitPath = sdpManager.getHome() + "/kerby/bin/kinit";
        String kdestroyPath = sdpManager.getHome() + "/kerby/bin/kdestroy";
        String klistPath = sdpManager.getHome() + "/kerby/bin/klist";
        moveFile(path + "krb5.conf", "/etc/");
        // ln -sf into the /usr/local/bin directory creates links named kinit, kdestroy and klist
        // there and replaces existing entries with those names. Running installKerby again
        // therefore does not fail at this step.
        softLink(kinitPath, "/usr/local/bin");
        softLink(kdestroyPath, "/usr/local/bin");
        softLink(klistPath, "/usr/local/bin");

        // 生成认证文件
        createKeytab(HostUtil.getHostname(),"kadmin/REALM.EXAMPLE",hostname,"");
    }

    /**
     * 安装broker
     */
    public void installBroker(String path) {
        try {
            // The Kafka broker install takes one quoted path. Since the working directory is the
            // kafka folder, obin and ologs resolve inside it.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kafka", "./obin/install.sh " + shellArg(path) + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装kafka脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装kafka时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载broker
     */
    public void uninstallBroker(String path) {
        try {
            // Uses the same kafka directory and the same quoted single path argument as
            // installBroker. The output goes to ologs/uninstall.log and is truncated on each run.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kafka", "./obin/uninstall.sh " + shellArg(path) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kafka脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kafka时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装ranger服务端
     */
    public void installRangerAdmin() {
        try {
            // Ranger admin install passes no arguments. Its log is the ranger directory's own
            // install.log, separate from the usersync one under ranger/usersync.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/ranger", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装ranger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装ranger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载ranger服务端
     */
    public void uninstallRangerAdmin(String dbHost, String pwd) {
        try {
            // Passes dbHost, then pwd, both quoted, in the same host-then-password order as
            // uninstallMetastore.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/ranger", "./obin/uninstall.sh " + shellArg(dbHost) + " " + shellArg(pwd) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载ranger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载ranger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装spark HistoryServer
     */
    public void installHistoryServer() {
        try {
            // The manager version is appended without shellArg, so it reaches the script as
            // written. It stays one argument only while it has no spaces or shell metacharacters.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/spark", "./obin/install.sh " + sdpManager.getVersion() + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装spark脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装spark时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载spark HistoryServer
     */
    public void uninstallHistoryServer() {
        try {
            // Passes the same unquoted version to the spark uninstall script, so install and
            // uninstall receive matching version text from sdpManager.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/spark", "./obin/uninstall.sh " + sdpManager.getVersion() + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载spark脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载spark时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装zookeeper
     */
    public void installZkServer(String dataPath, Integer myid) {
        try {
            // myid is an Integer concatenated unquoted after the quoted data path, so the script
            // receives two arguments, such as '/data/zk' 3. A null myid becomes the word null.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/zookeeper", "./obin/install.sh " + shellArg(dataPath) + " " + myid + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装zookeeper脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装zookeeper时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载zookeeper
     */
    public void uninstallZkServer(String dataPath) {
        try {
            // Removal needs only the quoted data path; myid is not passed to the uninstall script.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/zookeeper", "./obin/uninstall.sh " + shellArg(dataPath) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载zookeeper脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载zookeeper时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装用户同步
     */
    public void installSync() {
        try {
            // The working directory is the usersync folder nested inside ranger, so its obin
            // scripts and ologs files are separate from the ranger admin's.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/ranger/usersync", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装usersync脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装usersync时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载用户同步
     */
    public void uninstallSync() {
        try {
            // Runs the usersync uninstall script with no arguments, from the same nested
            // ranger/usersync directory as installSync.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/ranger/usersync", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载usersync脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载usersync时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装yarn nodeManager
     */
    public void installNodeManager(String localDirs, String logDirs) {
        try {
            // Passes two quoted arguments in the order localDirs, then logDirs. Each stays a
            // single argument even if it holds several comma-separated directories.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-nodemanager-install.sh " + shellArg(localDirs) + " " + shellArg(logDirs) + " > ologs/yarn-nodemanager-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}初始化nodeManger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机初始化nodeManger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载yarn nodeManager
     */
    public void uninstallNodeManager(String localDirs, String logDirs) {
        try {
            // Uses the same two quoted arguments in the same order as installNodeManager, with the
            // nodemanager uninstall script.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-nodemanager-uninstall.sh " + shellArg(localDirs) + " " + shellArg(logDirs) + " > ologs/yarn-nodemanager-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载nodeManger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载nodeManger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装yarn TimelineServer
     */
    public void installTimelineServer(String dirs) {
        try {
            // dirs is quoted as the timeline script's only argument. The log goes to
            // yarn-timeline-install.log under the hadoop directory.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-timeline-install.sh " + shellArg(dirs) + " > ologs/yarn-timeline-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装timelineServer脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装timelineServer时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载yarn TimelineServer
     */
    public void uninstallTimelineServer(String dirs) {
        try {
            // Runs yarn-timeline-uninstall.sh with a quoted dirs argument and logs to its own
            // uninstall file.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-timeline-uninstall.sh " + shellArg(dirs) + " > ologs/yarn-timeline-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装timelineServer脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装timelineServer时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装slapd服务
     */
    public void installLdap() {
        try {
            // The slapd install runs from the ldap directory with no arguments. createLDAPUser
            // later finds this service's host through the Slapd process name.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/ldap", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装slapd脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装slapd时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载slapd服务
     */
    public void uninstallLdap() {
        try {
            // Fixed uninstall command for the ldap directory; there is nothing to quote.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/ldap", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载slapd脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载slapd时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装prometheus服务
     */
    public void installPrometheus() {
        try {
            // The script is prometheus.sh rather than install.sh, but its output still goes to
            // ologs/install.log in the prometheus directory.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/prometheus", "./obin/prometheus.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装prometheus脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装prometheus时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载prometheus服务
     */
    public void uninstallPrometheus() {
        try {
            // Counterpart of installPrometheus, using uninstall.sh and ologs/uninstall.log.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/prometheus", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载prometheus脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载prometheus时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装presto服务
     */
    public void installPresto() {
        try {
            // Executes a .py file directly, with no interpreter named in the command. The remote
            // file must therefore be runnable as a program on its own, with the executable bit set
            // and an interpreter line.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/presto", "./obin/presto-ssl-install.py  > ologs/presto-ssl-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装presto脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装presto时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载presto服务
     */
    public void uninstallPresto() {
        try {
            // Runs presto-uninstall.py directly, under the same condition as the install script.
            // The doubled space before the redirect does not change parsing.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/presto", "./obin/presto-uninstall.py  > ologs/presto-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载presto脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载presto时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装Doris FsBroker
     */
    public void installFsBroker(String feMasterHost, String queryPort, String brokerPort) throws ScriptRunningException {
        // The throws clause is informational, since ScriptRunningException is unchecked. The three
        // values go in the order feMasterHost, queryPort, brokerPort. Ports are strings here, so
        // they are quoted like any other value.
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-broker-install.sh " + shellArg(feMasterHost) + " " + shellArg(queryPort) + " " + shellArg(brokerPort) + " > ologs/doris-broker-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装Doris FsBroker脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装Doris FsBroker时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装paloFe
     */
    public void installPaloFe(String feMasterHost, String editPort, String queryPort, String host, String metaPath) throws ScriptRunningException {
        try {
            // Six positional arguments, in this order: feMasterHost, editPort, queryPort, host,
            // editPort again, metaPath. editPort therefore fills both the second and the fifth
            // position.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-fe-install.sh "  + shellArg(feMasterHost) + " "  + shellArg(editPort) + " "
                    + shellArg(queryPort) + " "  + shellArg(host) + " "  + shellArg(editPort) + " "  + shellArg(metaPath) + " > ologs/doris-fe-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装paloFe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装paloFe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装paloBe
     */
    public void installPaloBe(String feMasterHost, String queryPort, String host, String servicePort, String storagePath) throws ScriptRunningException {
        try {
            // Five arguments in the order feMasterHost, queryPort, host, servicePort, storagePath.
            // Unlike the FE command, no value is repeated.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-be-install.sh "  + shellArg(feMasterHost) + " "
                    + shellArg(queryPort) + " "  + shellArg(host) + " "  + shellArg(servicePort) + " "  + shellArg(storagePath) + " > ologs/doris-be-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装paloBe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装paloBe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载Doris FsBroker
     */
    public void uninstallFsBroker(String feMasterHost, String queryPort, String brokerPort) throws ScriptRunningException {
        try {
            // Passes the same three values, in the same order, as installFsBroker, to the broker
            // uninstall script.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-broker-uninstall.sh "  + shellArg(feMasterHost) + " "
                    + shellArg(queryPort) + " "  + shellArg(brokerPort) + " > ologs/doris-broker-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载Doris FsBroker脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载Doris FsBroker时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载paloFe
     */
    public void uninstallPaloFe(String feMasterHost, String editPort, String queryPort, String host, String metaPath) throws ScriptRunningException {
        try {
            // Mirrors installPaloFe exactly: six arguments, with editPort again in both the second
            // and fifth positions.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-fe-uninstall.sh "  + shellArg(feMasterHost) + " "  + shellArg(editPort) + " "
                    + shellArg(queryPort) + " "  + shellArg(host) + " "  + shellArg(editPort) + " "  + shellArg(metaPath) + " > ologs/doris-fe-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载paloFe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载paloFe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载paloBe
     */
    public void uninstallPaloBe(String feMasterHost, String queryPort, String host, String servicePort, String storagePath) throws ScriptRunningException {
        try {
            // Same five arguments, in the same order, as installPaloBe, sent to the BE uninstall
            // script.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-be-uninstall.sh "
                    + shellArg(feMasterHost) + " "  + shellArg(queryPort) + " "  + shellArg(host) + " "  + shellArg(servicePort) + " "  + shellArg(storagePath) + " > ologs/doris-be-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载paloBe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载paloBe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装DorisManager
     */
    public void installDorisManager(String username, String pwd, String mysqlHost) {
        try {
            // Argument order is username, pwd, mysqlHost. This differs from the hive and ranger
            // uninstalls, which put the host before the password.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/dorismanager", "./obin/install.sh " + shellArg(username) + " " + shellArg(pwd) + " " + shellArg(mysqlHost) + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装DorisManager脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装DorisManager时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载DorisManager
     */
    public void uninstallDorisManager(String username, String pwd, String mysqlHost) {
        try {
            // Uses the same username, pwd, mysqlHost order as installDorisManager, from the
            // dorismanager directory.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/dorismanager", "./obin/uninstall.sh " + shellArg(username) + " " + shellArg(pwd) + " " + shellArg(mysqlHost) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载DorisManager脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载DorisManager时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装Flink
     */
    public void installFlink() {
        try {
            // As with spark, the manager version is appended unquoted as the install script's only
            // argument.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/flink", "./obin/install.sh " + sdpManager.getVersion() + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装Flink脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            // This catch prints no stack trace, unlike the earlier methods, so only the message
            // survives once the new exception replaces the original. The mysql-cluster and redis
            // methods below behave the same way.
            String errorMsg = StrUtil.format("{}主机安装Flink时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载Flink
     */
    public void uninstallFlink(String zk) {
        try {
            // Argument order is the unquoted version first, then the quoted zk value.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/flink", "./obin/uninstall.sh " + sdpManager.getVersion() + " " + shellArg(zk) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载Flink脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载Flink时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装myql cluster Management节点
     * @param url 集群名称
     */
    public void installMGM(String url) {
        try {
            // url is quoted as one argument. The three mysql-cluster installers differ only in
            // script and log name, and all run from the mysql-cluster directory.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/install-mgm.sh " + shellArg(url) + " > ologs/install-mgm.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装Management脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装Management时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装NDataNode
     * @param url 集群名称
     */
    public void installNDB(String url) {
        try {
            // Same quoted url argument and working directory as installMGM, with install-ndb.sh
            // and its own log file.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/install-ndb.sh " + shellArg(url) + " > ologs/install-ndb.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装NDataNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装NDataNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装SQL Node
     * @param url 集群名称
     */
    public void installSqlNode(String url) {
        try {
            // Same pattern for the SQL node, logging to ologs/install-sql.log.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/install-sql.sh " + shellArg(url) + " > ologs/install-sql.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装SQL Node脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装SQL Node时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载mysql服务
     * @param url 集群名称
     */
    public void unInstallMySql(String url) {
        try {
            // No space separates the quoted url from the redirect. The shell still splits them
            // correctly, because the closing quote ends the argument.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/uninstall.sh "+shellArg(url)+"> ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载mysql脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载mysql时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 创建redis集群
     * @param param 参数
     */
    public void createRedisLink(String param) {
        try {
            // param is appended straight after create.py, with no separator and no quoting. The
            // caller must supply a leading space and any quoting the values need: a param of " a
            // b" gives ./obin/create.py a b.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/redis", "./obin/create.py"+param+" > ologs/createLink.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}构建redis集群脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机构建redis集群时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 开启hbase ranger外挂
     * @param host 主机名
     */
    public boolean hbaseOpenRanger(String host) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hbase", "./ranger-hbase-plugin/setup.sh "+shellArg("http://"+host+":6080")+" "+sdpManager.getVersion()+" > ranger-hbase-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hbase ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            // Reached only when the response succeeded. Every failure path throws, so this method
            // never returns false and callers need only handle the exception.
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hbase ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 关闭hbase ranger外挂
     */
    public boolean hbaseCloseRanger() {
        try {
            // The unsetup script takes no arguments and logs beside setup.log in
            // ranger-hbase-plugin/log. It returns true or throws, exactly like hbaseOpenRanger.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hbase", "./ranger-hbase-plugin/unsetup.sh > ranger-hbase-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hbase ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hbase ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 开启hdfs ranger外挂
     * @param host 主机名
     */
    public boolean hdfsOpenRanger(String host) {
        try {
            // The HDFS and YARN plugins both run from the hadoop directory, each with its own
            // plugin folder, so their setup logs do not overlap.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-hdfs-plugin/setup.sh "+shellArg("http://"+host+":6080")+" "+sdpManager.getVersion()+" > ranger-hdfs-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hdfs ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hdfs ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 关闭hdfs ranger外挂
     */
    public boolean hdfsCloseRanger() {
        try {
            // Removes the HDFS plugin from the hadoop directory. The result is always true when
            // the method returns normally.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-hdfs-plugin/unsetup.sh > ranger-hdfs-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hdfs ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hdfs ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 开启hive外挂
     * @param host 主机名
     */
    public boolean hiveOpenRanger(String host) {
        try {
            // Same URL construction on port 6080 as the other plugins, run from the hive directory
            // with the hive plugin's setup script.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hive", "./ranger-hive-plugin/setup.sh "+shellArg("http://"+host+":6080")+" "+sdpManager.getVersion()+" > ranger-hive-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hive ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hive ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 关闭hive外挂
     */
    public boolean hiveCloseRanger() {
        try {
            // Hive plugin removal with no arguments. It returns true on success and throws
            // ScriptRunningException otherwise.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hive", "./ranger-hive-plugin/unsetup.sh > ranger-hive-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hive ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hive ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 开启kafka外挂
     * @param host 主机名
     */
    public boolean kafkaOpenRanger(String host) {
        try {
            // Kafka plugin setup from the kafka directory. The quoted URL and the unquoted version
            // are its two arguments.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kafka", "./ranger-kafka-plugin/setup.sh "+shellArg("http://"+host+":6080")+" "+sdpManager.getVersion()+" > ranger-kafka-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启kafka ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启kafka ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 关闭kafka外挂
     */
    public boolean kafkaCloseRanger() {
        try {
            // Kafka plugin removal, logging to ranger-kafka-plugin/log/unsetup.log. A normal
            // return is always true.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/kafka", "./ranger-kafka-plugin/unsetup.sh > ranger-kafka-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kafka ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kafka ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 开启presto ranger外挂
     * @param host 主机名
     */
    public boolean prestoOpenRanger(String host) {
        try {
            // Presto plugin setup with the same two-argument form: the quoted URL on port 6080,
            // then the version.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/presto", "./ranger-presto-plugin/setup.sh "+shellArg("http://"+host+":6080")+" "+sdpManager.getVersion()+" > ranger-presto-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启presto ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启presto ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 关闭presto ranger外挂
     */
    public boolean prestoCloseRanger() {
        try {
            // Presto plugin removal from the presto directory, following the same
            // return-true-or-throw contract.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/presto", "./ranger-presto-plugin/unsetup.sh > ranger-presto-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载presto ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载presto ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }


    /**
     * 开启yarn ranger外挂
     * @param host 主机名
     */
    public boolean yarnOpenRanger(String host) {
        try {
            // YARN plugin setup runs from the hadoop directory, like HDFS, but from the
            // ranger-yarn-plugin folder.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-yarn-plugin/setup.sh "+shellArg("http://"+host+":6080")+" "+sdpManager.getVersion()+" > ranger-yarn-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启yarn ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启yarn ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 关闭yarn ranger外挂
     */
    public boolean yarnCloseRanger() {
        try {
            // YARN plugin removal from that same hadoop directory. Its log is separate from the
            // HDFS plugin's.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-yarn-plugin/unsetup.sh > ranger-yarn-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载yarn ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载yarn ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 在ldap中创建一个用户
     */
    public void createLDAPUser(String username, int uid) {
        // Takes the first host running the LDAP service's Slapd process; CollUtil.getFirst gives
        // null for an empty or null collection. This lookup sits outside the try, so an error from
        // getServeByName propagates unwrapped. A null host fails later, inside the try, at
        // getName.
        AbstractHost host = CollUtil.getFirst(sdpManager.getServeByName("LDAP").getProcessHosts("Slapd"));
        try {
            // Runs from the relative ./scripts directory with username, the Slapd host name and
            // the numeric uid. Only stdout goes to ../logs/addUser_<username>.log; stderr is not
            // redirected. The whole log path is quoted, so a username with a space still names one
            // file.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, "./scripts", "./adduser.py " + shellArg(username) + " "+shellArg(host.getName())+" " + uid + " > " + shellArg("../logs/addUser_" + username + ".log")));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}创建{}的keytab文件出错: {}", hostname, username, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            // Catches Exception, which is wider than the RuntimeException used elsewhere. A
            // NullPointerException from a missing Slapd host and the script-failure exception both
            // end up here and are rethrown as ScriptRunningException.
            String errorMsg = StrUtil.format("主机{}创建{}的keytab文件异常: {}", hostname, username, e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 创建认证文件
     * @param masterHost kdc Server
     * @param username 用户名
     * @param hostname 生成的主机名(主要用于后期keytab文件存储)
     * @param uid 用户标识
     */
    public void createKeytab(String masterHost,String username, String hostname, String uid) {
        // The hostname parameter shadows the inherited field, so rpcDriver.createKeytab receives
        // the value passed in, not this host's own name. Nothing here wraps errors, so whatever
        // the driver throws reaches the caller unchanged.
        rpcDriver.createKeytab(masterHost,username,hostname,uid);
    }

    /**
     * 修改系统文件句柄
     */
    public void writeHandleOnLimits(String limitNum) {
        try {
            // Quoting the whole text stops the shell from expanding * into file names, and echo -e
            // turns the backslash-n into a newline. A limitNum of 65535 appends the two lines "*
            // soft nofile 65535" and "* hard nofile 65535". Because of >>, every call appends the
            // lines again.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, "/tmp", "echo -e " + shellArg("* soft nofile " + limitNum + "\\n" + "* hard nofile " + limitNum) + " >> /etc/security/limits.conf"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}修改系统文件句柄出错: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("主机{}修改系统文件句柄异常: {}", hostname, e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 服务进程检查
     * @param serverName 服务名
     * @param param 判定参数
     * @return 服务检查响应
     */
    public RpcRespond<String> checkServe(String serverName, String param) {
        // Unlike the other runners, this one neither checks success nor catches errors: the raw
        // response goes back to the caller. The version is unquoted, serverName and param are
        // quoted, and the working directory is ./scripts.
        return rpcDriver.execute(createRequest(hostname, "./scripts", "./servecheck.sh " + sdpManager.getVersion() + " " + shellArg(serverName) + " " + shellArg(param)));
    }

    /**
     * 移动文件
     * @param source 源文件路径
     * @param target 目标路径
     */
    public void moveFile(String source, String target) {
        try {
            // Uses /bin/cp, so the source stays in place and an existing target file is
            // overwritten. Both paths are quoted, and the /opt working directory matters only when
            // a path is relative.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, "/opt", "/bin/cp " + shellArg(source) + " " + shellArg(target)));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("移动文件{}到{}失败: {}", source, target, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            // The failed-response exception thrown above is also caught here and reworded with its
            // message embedded. No stack trace is printed.
            String errorMsg = StrUtil.format("移动文件{}到{}异常: {}", source, target, e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }



    /**
     * 创建软连接，将源文件到目标路径
     * @param source 源文件路径
     * @param target 目标路径
     */
    public void softLink(String source, String target) {
        try {
            // -s makes a symbolic link and -f replaces an existing destination. When target is a
            // directory, the link is created inside it under the source's file name.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, "/opt", "ln -sf " + shellArg(source) + " " + shellArg(target)));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("创建软连接{}到{}失败: {}", source, target, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("创建软连接{}到{}异常: {}", source, target, e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 执行shell命令
     *
     * @param cmd 命令
     */
    public void executeCmd(String cmd) {
        try {
            // cmd is sent verbatim with no quoting, so callers must escape any values they build
            // into it. It runs with /opt as working directory.
            RpcRespond<String> respond = rpcDriver.execute(createRequest(hostname, "/opt", cmd));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("执行shell命令{}失败{}", cmd, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("执行shell命令{}异常{}", cmd, e.getMessage());
            log.error(errorMsg);
            // Unlike the other wrappers, the rethrown exception carries only the caught
            // exception's message. The formatted text naming the command appears only in the log
            // line above.
            throw new ScriptRunningException(e.getMessage());
        }
    }

    /**
     * 将参数包装为单个shell单引号参数
     * @param value 参数值
     * @return 带引号的参数
     */
    private static String shellArg(String value) {
        // Wraps the value in single quotes, inside which the shell expands nothing, and rewrites
        // each embedded single quote as '"'"' (close the quote, add a double-quoted quote,
        // reopen). For it's the result is 'it'"'"'s', which the shell reads back as it's.
        // String.valueOf turns null into the text null, so a null argument arrives as 'null'
        // instead of throwing.
        return "'" + String.valueOf(value).replace("'", "'\"'\"'") + "'";
    }

}
