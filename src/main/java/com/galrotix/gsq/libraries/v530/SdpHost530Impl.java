/*
 * Runs install, uninstall and configuration shell scripts for cluster components on one remote
 * host through an RPC driver. Each public method builds a single shell command line, pairs it with
 * this host's hostname and a directory (mostly a component folder under sdpManager.getHome()),
 * sends it through rpcDriver.execute and inspects the returned RpcRespond. When the response is
 * not successful, or the call throws a RuntimeException, the method logs the problem and throws a
 * ScriptRunningException, so callers see failures only as exceptions; checkServe alone returns the
 * raw response. Most string arguments go through the private quote helper before they are spliced
 * into the command. The methods share only the inherited hostname, rpcDriver and sdpManager, and
 * none of them enforces an order of calls.
 */
package com.galrotix.gsq.libraries.v530;

import cn.gsq.sdp.RpcRequest;
import cn.gsq.sdp.RpcRespond;
import cn.gsq.sdp.core.AbstractHost;
import cn.gsq.sdp.core.annotation.Host;
import cn.hutool.core.util.StrUtil;

import com.galrotix.gsq.libraries.exception.ScriptRunningException;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Host
public class SdpHost530Impl extends AbstractHost {
    /**
     * Passes the hostname and group names straight to AbstractHost; the hostname field that every
     * request below targets is inherited from there.
     */
    public SdpHost530Impl(String hostname, List<String> groups) {
        super(hostname, groups);
    }

    /**
     * 卸载HMaster
     *
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallHMaster() throws ScriptRunningException {
        // Every method here has the same shape: one RPC call inside a try, a success check, and a
        // catch that wraps failures. ScriptRunningException is unchecked, as refreshNameNode shows
        // by throwing it without declaring it. So the exception thrown for a failed script is
        // caught by the RuntimeException handler below, logged a second time, and replaced by a
        // new one whose message embeds the first. The caller therefore always receives the outer
        // message, with the script error text nested inside it.
        try {
            // Runs in the hbase folder of the SDP home. Both stdout and stderr of the script are
            // redirected into ologs/uninstall.log on the remote host, so the script's own messages
            // end up in that file and not on the command's standard output.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hbase", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            // isSuccess is the only success signal this code reads; the response content is used
            // only to build the error text.
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载HMaster脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            // This handler message uses getName(), while the failure message above uses hostname;
            // both come from AbstractHost.
            String errorMsg = StrUtil.format("{}主机卸载HMaster时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            // Only the formatted message is passed on. The caught exception and its stack trace
            // reach the log but are not attached to the new exception.
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装JournalNode
     *
     * @param path 存放路径
     * @throws RuntimeException 遇到安装错误抛出异常结束任务
     */
    public void installJournalNode(String path) throws RuntimeException {
        // The signature declares RuntimeException, but a failure always leaves as the
        // ScriptRunningException built by the handler, because every RuntimeException raised in
        // the try is caught.
        try {
            // The storage path goes through quote, so a path with a space such as /data/jn 1
            // arrives as the single argument '/data/jn 1'. Output goes to
            // ologs/hdfs-journalnode-install.log under the hadoop folder.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-journalnode-install.sh " + quote(path) + " > ologs/hdfs-journalnode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装JournalNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装JournalNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载JournalNode
     *
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallJournalNode(String path) throws ScriptRunningException {
        try {
            // Takes the same single quoted path argument as installJournalNode and writes its
            // output to hdfs-journalnode-uninstall.log in the same hadoop folder.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-journalnode-uninstall.sh " + quote(path) + " > ologs/hdfs-journalnode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载JournalNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载JournalNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }


    /**
     * 安装主NameNode
     */
    public void installActiveNameNode(String path) throws ScriptRunningException {
        try {
            // Runs hdfs-namenode-install.sh. installStandbyNameNode runs a different script, yet
            // both take one quoted path, and this class has a single NameNode uninstall method
            // that serves either kind.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-namenode-install.sh " + quote(path) + " > ologs/hdfs-namenode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装NameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装备NameNode
     *
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installStandbyNameNode(String path) throws ScriptRunningException {
        try {
            // Uses its own script and log file, hdfs-standbynamenode-install.sh. Nothing here
            // checks that an active NameNode was installed first, so the caller decides the order.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-standbynamenode-install.sh " + quote(path) + " > ologs/hdfs-standbynamenode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装StandbyNameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装StandbyNameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载NameNode
     *
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallNameNode(String path) throws ScriptRunningException {
        try {
            // One uninstall script handles NameNodes installed by either install method in this
            // class, and it takes the same quoted path.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-namenode-uninstall.sh " + quote(path) + " > ologs/hdfs-namenode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载NameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Installs zkfc under the hadoop folder. The command takes no arguments, so nothing needs
     * quoting, and output goes to ologs/hdfs-zkfc-install.log.
     */
    public void installZkfc() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-zkfc-install.sh > ologs/hdfs-zkfc-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装zkfc脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装zkfc时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Argument-free counterpart of installZkfc with its own log file, hdfs-zkfc-uninstall.log;
     * errors are logged and rethrown in the same way.
     */
    public void uninstallZkfc() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-zkfc-uninstall.sh > ologs/hdfs-zkfc-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载zkfc脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载zkfc时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装DataNode
     *
     * @param path 存放路径
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installDataNode(String path) throws ScriptRunningException {
        try {
            // The quoted path is the only argument to hdfs-datanode-install.sh. A null path is not
            // rejected here: quote turns it into the literal text 'null'.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-datanode-install.sh " + quote(path) + " > ologs/hdfs-datanode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装datanode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装datanode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载DataNode
     *
     * @param path 存放路径
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallDataNode(String path) throws ScriptRunningException {
        try {
            // Same hadoop folder and argument shape as installDataNode; the script's result
            // reaches this code only through isSuccess.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hdfs-datanode-uninstall.sh " + quote(path) + " > ologs/hdfs-datanode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载datanode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载datanode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 刷新NameNode
     */
    public void refreshNameNode() {
        // Declares no checked exceptions yet throws ScriptRunningException on failure. This works
        // only because that exception is unchecked, so callers cannot learn about failures from
        // the signature.
        try {
            // The double space before > does not affect the shell. Output goes to
            // ologs/refresh-nodes.sh.log, a log named after the script including its extension.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/refresh-nodes.sh  > ologs/refresh-nodes.sh.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}刷新NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机刷新NameNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装JobHistory后初始化
     */
    public void InitMapreduce() {
        try {
            // Runs hadoop-initial.sh under the hadoop folder but logs to ologs/mapreduce-init.log.
            // The log name differs from the script name, so that is the file to look for when this
            // call fails.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/hadoop-initial.sh > ologs/mapreduce-init.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装JobHistory执行初始化脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装JobHistory执行初始化时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装Metastore
     *
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installMetastore() throws ScriptRunningException {
        try {
            // Runs the generic obin/install.sh in the hive folder with no arguments. The error
            // messages speak of initialising hive rather than of a metastore.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hive", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}初始化hive脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机初始化hive时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载Metastore
     */
    public void uninstallMetastore(String dbHost, String pwd) {
        // Declared without a throws clause, but every failure still ends in
        // ScriptRunningException.
        try {
            // The database host and the password are quoted separately. A password containing a
            // quote, such as a'b, is sent as 'a'\''b' and reaches the script as the single
            // argument a'b. The password is part of the command text handed to rpcDriver.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hive", "./obin/uninstall.sh " + quote(dbHost) + " " + quote(pwd) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hive脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hive时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装kafka
     *
     * @param path 安装路径
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installBroker(String path) throws ScriptRunningException {
        try {
            // Runs obin/install.sh with the quoted install path. The names install.sh and
            // ologs/install.log are shared with other components and differ only by the kafka
            // directory that the request carries.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/kafka", "./obin/install.sh " + quote(path) + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装kafka脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装kafka时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * kafka集群Broker卸载
     *
     * @param path kafka目录
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallBroker(String path) throws ScriptRunningException {
        try {
            // Takes the kafka directory as its only quoted argument, mirroring installBroker, and
            // writes to ologs/uninstall.log in the same folder.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/kafka", "./obin/uninstall.sh " + quote(path) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kafka脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kafka时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装RangerAdmin
     *
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installRangerAdmin() throws ScriptRunningException {
        try {
            // The directory is two levels deep, ranger/admin, which keeps its install.sh and logs
            // apart from those in ranger/usersync used by installSync.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/ranger/admin", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装ranger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装ranger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载RangerAdmin
     *
     * @param dbHost 数据库地址
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallRangerAdmin(String dbHost) throws ScriptRunningException {
        try {
            // Only the database host is passed, quoted; unlike uninstallMetastore, this command
            // carries no password.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/ranger/admin", "./obin/uninstall.sh " + quote(dbHost) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载ranger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载ranger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Spark集群HistoryServer安装
     *
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installHistoryServer() throws ScriptRunningException {
        try {
            // Takes no arguments; runs in the spark folder and logs to ologs/install.log there.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/spark", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装spark脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装spark时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载HistoryServer
     *
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallHistoryServer() throws ScriptRunningException {
        try {
            // Argument-free counterpart of installHistoryServer in the same spark folder, logging
            // to ologs/uninstall.log.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/spark", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载spark脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载spark时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Zookeeper服务端安装
     *
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installZkServer(String dataPath, Integer myid) throws ScriptRunningException {
        try {
            // dataPath is quoted, but myid is an Integer appended by string concatenation. For
            // example, dataPath /data/zk and myid 3 give ./obin/install.sh '/data/zk' 3, and a
            // null myid would become the word null in the command.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/zookeeper", "./obin/install.sh " + quote(dataPath) + " " + myid + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装zookeeper脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装zookeeper时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载ZkServer
     *
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallZkServer(String dataPath) throws ScriptRunningException {
        try {
            // Only the quoted data path is passed; myid plays no part in the uninstall command.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/zookeeper", "./obin/uninstall.sh " + quote(dataPath) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载zookeeper脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载zookeeper时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装UserSync
     *
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installSync() throws ScriptRunningException {
        try {
            // Argument-free; output goes to ologs/install.log inside ranger/usersync.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/ranger/usersync", "./obin/install.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装usersync脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装usersync时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载UserSync
     *
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallSync() throws ScriptRunningException {
        try {
            // Argument-free counterpart of installSync in the same ranger/usersync folder.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/ranger/usersync", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载usersync脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载usersync时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装nodeManager
     *
     * @param localDirs yarn.node-manager.local-dirs
     * @param logDirs   yarn.node-manager.log-dirs
     */
    public void installNodeManager(String localDirs, String logDirs) throws ScriptRunningException {
        try {
            // localDirs and logDirs are each quoted whole, so a comma-separated list such as
            // /d1/yarn,/d2/yarn stays one argument even if it contains spaces. The script always
            // receives exactly two arguments, local dirs first.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-nodemanager-install.sh " + quote(localDirs) + " " + quote(logDirs) + " > ologs/yarn-nodemanager-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}初始化nodeManger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机初始化nodeManger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载nodeManager
     *
     * @param localDirs yarn.node-manager.local-dirs
     * @param logDirs   yarn.node-manager.log-dirs
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallNodeManager(String localDirs, String logDirs) throws ScriptRunningException {
        try {
            // Sends the same two directory lists, in the same order, as installNodeManager.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-nodemanager-uninstall.sh " + quote(localDirs) + " " + quote(logDirs) + " > ologs/yarn-nodemanager-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载nodeManger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载nodeManger时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装TimelineServer
     */
    public void installTimelineServer(String dirs) throws ScriptRunningException {
        try {
            // Passes a single quoted dirs argument; output goes to ologs/yarn-timeline-install.log
            // under hadoop.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-timeline-install.sh " + quote(dirs) + " > ologs/yarn-timeline-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装timelineServer脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装timelineServer时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载TimelineServer
     */
    public void uninstallTimelineServer(String dirs) throws ScriptRunningException {
        try {
            // Passes the same single quoted dirs argument as the install, logging to
            // yarn-timeline-uninstall.log.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./obin/yarn-timeline-uninstall.sh " + quote(dirs) + " > ologs/yarn-timeline-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载timelineServer脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载timelineServer时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装Prometheus
     *
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installPrometheus() throws ScriptRunningException {
        try {
            // The install script is named prometheus.sh rather than install.sh, but its output
            // still goes to ologs/install.log; uninstallPrometheus runs uninstall.sh.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/prometheus", "./obin/prometheus.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装prometheus脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装prometheus时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载Prometheus
     *
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallPrometheus() throws ScriptRunningException {
        try {
            // Argument-free uninstall in the prometheus folder, logging to ologs/uninstall.log.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/prometheus", "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载prometheus脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载prometheus时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装DorisFs Broker
     *
     * @param feMasterHost fe节点ip
     * @param queryPort    查询端口
     * @param brokerPort   broker端口
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installFsBroker(String feMasterHost, String queryPort, String brokerPort) throws ScriptRunningException {
        try {
            // Sends three quoted arguments in the order FE master host, query port, broker port.
            // Ports are strings, so a value such as 8000 is sent as '8000' and reaches the script
            // as plain 8000 once the shell strips the quotes.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-broker-install.sh " + quote(feMasterHost) + " " + quote(queryPort) + " " + quote(brokerPort) + " > ologs/doris-broker-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装Doris FsBroker脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装Doris FsBroker时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装DorisFe
     *
     * @param feMasterHost 主FE节点ip
     * @param editPort     编辑端口
     * @param queryPort    查询端口
     * @param host         节点ip
     * @param metaPath     存储路径
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installPaloFe(String feMasterHost, String editPort, String queryPort, String host, String metaPath) throws ScriptRunningException {
        try {
            // Each value is quoted separately and joined with single spaces. The script reads them
            // by position in the order written here, so the script and this line must change
            // together.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-fe-install.sh " + quote(feMasterHost) + " " + quote(editPort) + " " + quote(queryPort) + " " + quote(host) + " " + quote(editPort) + " " + quote(metaPath) + " > ologs/doris-fe-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装paloFe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装paloFe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装DorisBe
     *
     * @param feMasterHost 主Fe地址
     * @param queryPort    与Fe通信端口
     * @param host         本机ip
     * @param servicePort  服务端口
     * @param storagePath  存储路径
     * @throws ScriptRunningException 遇到安装错误抛出异常结束任务
     */
    public void installPaloBe(String feMasterHost, String queryPort, String host, String servicePort, String storagePath) throws ScriptRunningException {
        try {
            // Sends five quoted arguments: FE master host, query port, this node's ip, service
            // port and storage path. The host argument comes from the caller and is not taken from
            // hostname.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-be-install.sh " + quote(feMasterHost) + " " + quote(queryPort) + " " + quote(host) + " " + quote(servicePort) + " " + quote(storagePath) + " > ologs/doris-be-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装paloBe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装paloBe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载Doris Fs Broker
     *
     * @param feMasterHost 主Fe节点ip
     * @param queryPort    查询端口
     * @param brokerPort   broker端口
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallFsBroker(String feMasterHost, String queryPort, String brokerPort) throws ScriptRunningException {
        try {
            // Sends the same three arguments as installFsBroker, in the same order.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-broker-uninstall.sh " + quote(feMasterHost) + " " + quote(queryPort) + " " + quote(brokerPort) + " > ologs/doris-broker-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载Doris FsBroker脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载Doris FsBroker时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载DorisFe
     *
     * @param feMasterHost 主FE节点ip
     * @param editPort     编辑端口
     * @param queryPort    查询端口
     * @param host         节点ip
     * @param metaPath     存储路径
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallPaloFe(String feMasterHost, String editPort, String queryPort, String host, String metaPath) throws ScriptRunningException {
        try {
            // Builds its argument list exactly as installPaloFe does, so any change to one list
            // needs the same change in the other.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-fe-uninstall.sh " + quote(feMasterHost) + " " + quote(editPort) + " " + quote(queryPort) + " " + quote(host) + " " + quote(editPort) + " " + quote(metaPath) + " > ologs/doris-fe-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载paloFe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载paloFe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载DorisBe
     *
     * @param feMasterHost 主Fe地址
     * @param queryPort    与Fe通信端口
     * @param host         本机ip
     * @param servicePort  服务端口
     * @param storagePath  存储路径
     * @throws ScriptRunningException 遇到卸载错误抛出异常结束任务
     */
    public void uninstallPaloBe(String feMasterHost, String queryPort, String host, String servicePort, String storagePath) throws ScriptRunningException {
        try {
            // Sends the same five arguments as installPaloBe, in the same order.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/doris", "./obin/doris-be-uninstall.sh " + quote(feMasterHost) + " " + quote(queryPort) + " " + quote(host) + " " + quote(servicePort) + " " + quote(storagePath) + " > ologs/doris-be-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载paloBe脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载paloBe时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * doris管理服务安装
     *
     * @param username 用户名
     * @param pwd      密码
     * @param mysqlHost  Mysql主机
     */
    public void installDorisManager(String username, String pwd, String mysqlHost) {
        // Declared without a throws clause, but failures still end in ScriptRunningException.
        try {
            // Username, password and MySQL host are each quoted, in that order, and the command
            // runs in the dorismanager folder.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/dorismanager", "./obin/install.sh " + quote(username) + " " + quote(pwd) + " " + quote(mysqlHost) + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装DorisManager脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装DorisManager时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * doris管理服务卸载
     *
     * @param username 用户名
     * @param pwd      密码
     * @param mysqlHost  Mysql主机
     */
    public void uninstallDorisManager(String username, String pwd, String mysqlHost) {
        try {
            // Sends the same three values, in the same order, as installDorisManager.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/dorismanager", "./obin/uninstall.sh " + quote(username) + " " + quote(pwd) + " " + quote(mysqlHost) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载DorisManager脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载DorisManager时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 构建redis集群
     *
     * @param param 执行参数
     */
    public void createRedisLink(String param) {
        try {
            // param is appended right after create.py with no separating space and no quoting. It
            // must therefore start with a space, and the shell splits its words into separate
            // arguments; for example, param " a b" gives ./obin/create.py a b.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/redis", "./obin/create.py" + param + " > ologs/createLink.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}构建redis集群脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机构建redis集群时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装Management Node
     *
     * @param url cnf文件地址
     */
    public void installMGM(String url) {
        try {
            // The cnf file location is quoted once; output goes to install-mgm.log in the
            // mysql-cluster folder.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/install-mgm.sh " + quote(url) + " > ologs/install-mgm.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装Management脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装Management时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装NDataNode
     *
     * @param url cnf文件地址
     */
    public void installNDB(String url) {
        try {
            // Same mysql-cluster folder and argument shape as installMGM, with install-ndb.sh and
            // its own log file.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/install-ndb.sh " + quote(url) + " > ologs/install-ndb.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装NDataNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装NDataNode时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 安装SQL Node
     *
     * @param url cnf文件地址
     */
    public void installSqlNode(String url) {
        try {
            // Same argument shape again, running install-sql.sh and logging to install-sql.log.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/install-sql.sh " + quote(url) + " > ologs/install-sql.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装SQL Node脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装SQL Node时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * 卸载MySql
     *
     * @param url  my.cnf文件地址
     */
    public void unInstallMySql(String url) {
        try {
            // No space is needed before > because the quoted url ends in a closing quote, so the
            // shell still sees the redirection. For example, url /etc/my.cnf gives
            // ./obin/uninstall.sh '/etc/my.cnf'> ologs/uninstall.log 2>&1.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/mysql-cluster", "./obin/uninstall.sh " + quote(url) + "> ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载mysql脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载mysql时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Enables the ranger plugin in the hbase folder. The result is true whenever the method
     * returns, because every failure path throws instead of returning false.
     */
    public boolean hbaseOpenRanger(String host) throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hbase", "./ranger-hbase-plugin/setup.sh " + quote("http://" + host + ":6080") + " " + sdpManager.getVersion() + " > ranger-hbase-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hbase ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            // Reached only after isSuccess has returned true.
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hbase ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs unsetup.sh with no arguments and logs to ranger-hbase-plugin/log/unsetup.log; like the
     * other ranger methods, it either returns true or throws.
     */
    public boolean hbaseCloseRanger() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hbase", "./ranger-hbase-plugin/unsetup.sh > ranger-hbase-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hbase ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hbase ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The hdfs plugin lives in the hadoop folder, not in a folder named hdfs. The URL and version
     * arguments are built as in hbaseOpenRanger.
     */
    public boolean hdfsOpenRanger(String host) throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-hdfs-plugin/setup.sh " + quote("http://" + host + ":6080") + " " + sdpManager.getVersion() + " > ranger-hdfs-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hdfs ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hdfs ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the hdfs plugin's unsetup.sh from the hadoop folder; it returns true or throws.
     */
    public boolean hdfsCloseRanger() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-hdfs-plugin/unsetup.sh > ranger-hdfs-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hdfs ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hdfs ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the hive plugin's setup.sh in the hive folder with the quoted admin URL and the
     * unquoted version.
     */
    public boolean hiveOpenRanger(String host) throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hive", "./ranger-hive-plugin/setup.sh " + quote("http://" + host + ":6080") + " " + sdpManager.getVersion() + " > ranger-hive-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hive ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hive ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the hive plugin's unsetup.sh without arguments, logging inside ranger-hive-plugin/log.
     */
    public boolean hiveCloseRanger() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hive", "./ranger-hive-plugin/unsetup.sh > ranger-hive-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hive ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hive ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the kafka plugin's setup.sh in the kafka folder; the host only feeds the URL and is
     * never passed on its own.
     */
    public boolean kafkaOpenRanger(String host) throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/kafka", "./ranger-kafka-plugin/setup.sh " + quote("http://" + host + ":6080") + " " + sdpManager.getVersion() + " > ranger-kafka-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启kafka ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启kafka ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the kafka plugin's unsetup.sh without arguments; a failed script and an RPC error both
     * end in ScriptRunningException.
     */
    public boolean kafkaCloseRanger() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/kafka", "./ranger-kafka-plugin/unsetup.sh > ranger-kafka-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kafka ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kafka ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the presto plugin's setup.sh in the presto folder, the only method here that uses that
     * folder besides prestoCloseRanger.
     */
    public boolean prestoOpenRanger(String host) throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/presto", "./ranger-presto-plugin/setup.sh " + quote("http://" + host + ":6080") + " " + sdpManager.getVersion() + " > ranger-presto-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启presto ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启presto ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the presto plugin's unsetup.sh without arguments and returns true or throws.
     */
    public boolean prestoCloseRanger() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/presto", "./ranger-presto-plugin/unsetup.sh > ranger-presto-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载presto ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载presto ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The yarn plugin shares the hadoop folder with the hdfs plugin but has its own plugin
     * directory and log files.
     */
    public boolean yarnOpenRanger(String host) throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-yarn-plugin/setup.sh " + quote("http://" + host + ":6080") + " " + sdpManager.getVersion() + " > ranger-yarn-plugin/log/setup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启yarn ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启yarn ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the yarn plugin's unsetup.sh from the hadoop folder; it returns true or throws.
     */
    public boolean yarnCloseRanger() throws ScriptRunningException {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, sdpManager.getHome() + "/hadoop", "./ranger-yarn-plugin/unsetup.sh > ranger-yarn-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载yarn ranger插件脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
            return true;
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载yarn ranger插件时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs useradd.sh from the relative ./scripts directory, with the numeric uid first and the
     * quoted name second; for example, uid 1001 and name hdfs give ./useradd.sh 1001 'hdfs'. The
     * command redirects nothing to a log file, and both error messages name the user being
     * created.
     */
    public void createUser(String username, int uid) {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, "./scripts", "./useradd.sh " + uid + " " + quote(username)));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("机器{}创建用户{}错误:{}", hostname, username, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("机器{}创建用户{}异常:{}", hostname, username, e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Appends soft and hard open-file limits to /etc/security/limits.conf on the host. Each call
     * appends again, so calling it twice leaves two pairs of lines.
     */
    public void writeHandleOnLimits(String limitNum) {
        try {
            // The pieces form one shell word made of adjacent quoted parts. With limitNum 4096 the
            // command is echo -e '* soft nofile ''4096''\n* hard nofile ''4096' >>
            // /etc/security/limits.conf, which the shell joins into one argument, and -e turns \n
            // into a newline, giving the lines * soft nofile 4096 and * hard nofile 4096.
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, "/tmp", "echo -e '* soft nofile '" + quote(limitNum) + "'\\n* hard nofile '" + quote(limitNum) + " >> /etc/security/limits.conf"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}修改系统文件句柄出错: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("主机{}修改系统文件句柄异常: {}", hostname, e.getMessage());
            log.error(errorMsg, e);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Neither checks isSuccess nor catches anything: the raw RpcRespond is returned, and any
     * RuntimeException from execute reaches the caller unchanged, so callers must test isSuccess
     * themselves.
     */
    public RpcRespond<String> checkServe(String serverName, String param) {
        // The version is unquoted, serverName is quoted, and param is appended as is, so param may
        // carry several space-separated arguments.
        return this.rpcDriver.execute(RpcRequest.createRequest(hostname, "./scripts", "./servecheck.sh " + sdpManager.getVersion() + " " + quote(serverName) + " " + param));
    }

    /**
     * cmd is sent exactly as given, with no quoting, from /opt; the caller must supply a complete,
     * valid shell line.
     */
    public void executeCmd(String cmd) {
        try {
            RpcRespond<String> respond = this.rpcDriver.execute(RpcRequest.createRequest(hostname, "/opt", cmd));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("执行shell命令{}失败{}", cmd, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("执行shell命令{}异常{}", cmd, e.getMessage());
            log.error(errorMsg, e);
            // The thrown exception carries only the caught message, while the log line above also
            // names the command.
            throw new ScriptRunningException(e.getMessage());
        }
    }

    /**
     * Wraps an argument in single quotes for a POSIX shell and handles each embedded quote by
     * closing the quoted text, adding an escaped quote and reopening: it's becomes 'it'\''s', an
     * empty string becomes '', and null becomes 'null' through String.valueOf. Inside single
     * quotes the shell expands nothing, so spaces, $ and ; stay literal parts of one argument.
     */
    private static String quote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
}
