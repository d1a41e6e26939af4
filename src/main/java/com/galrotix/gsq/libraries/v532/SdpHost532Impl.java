/*
 * Installs, uninstalls and configures big-data components on one cluster host by running shell
 * commands there through the inherited rpcDriver. Most methods build one command line that starts
 * a script under a component directory below sdpManager.getHome(), such as hadoop, hive, kafka or
 * doris, and send the script's stdout and stderr to a log file. A failed response or any runtime
 * error is turned into a ScriptRunningException. Most caller-supplied values pass through
 * shellQuote so each reaches the script as one word, while sdpManager.getVersion() and a few
 * numbers are appended as they are. installKerby chains a resource download with the moveFile,
 * softLink and createKeytab helpers. The class declares no fields, so calls share only what
 * AbstractHost holds and run in whatever order the caller chooses.
 */
package com.galrotix.gsq.libraries.v532;

import cn.gsq.sdp.Resource;
import cn.gsq.sdp.RpcRequest;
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

@Host
@Slf4j
public class SdpHost532Impl extends AbstractHost {

    /**
     * Passes the host name and role list straight to AbstractHost; nothing else is set up here, so
     * each later method uses the drivers and manager exactly as the base class provides them.
     */
    public SdpHost532Impl(String name, List<String> roleList) {
        super(name, roleList);
    }


    /**
     * Runs obin/uninstall.sh in the hbase directory under the home path with no arguments. A
     * response that is not successful raises ScriptRunningException carrying the response content.
     * That exception must be unchecked, because this method declares no throws, so the
     * RuntimeException handler below catches it and throws a new one with the RPC wording. A
     * failed script is therefore logged twice, and the caller sees the first message nested inside
     * the second. The same flow holds for every script method that follows.
     */
    public void uninstallHMaster() {
        try {
            // The script path and the ologs directory are both relative and are read against the
            // component directory passed with the request. The trailing redirect sends both output
            // streams of the script to ologs/uninstall.log, so the script's own output has to be
            // read in that file.
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hbase",
                            "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载HMaster脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from building or sending the request, including the
            // ScriptRunningException thrown just above, arrives here. printStackTrace writes the
            // original trace to standard error before the exception is replaced, and the message
            // uses getName() instead of hostname.
            String errorMsg = StrUtil.format("{}主机卸载HMaster时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * dataPath becomes one single-quoted word, so spaces survive: for example the path /data/jn 1
     * is sent as '/data/jn 1'. The script runs in the hadoop directory and logs to
     * ologs/hdfs-journalnode-install.log.
     */
    public void installJournalNode(String dataPath) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-journalnode-install.sh " + shellQuote(dataPath) + " > ologs/" +  "hdfs-journalnode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装JournalNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装JournalNode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Mirrors installJournalNode with the uninstall script and its own log file. dataPath is
     * quoted the same way, so the caller should pass the value that was used at install time if
     * the script is meant to find the same directory.
     */
    public void uninstallJournalNode(String dataPath) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-journalnode-uninstall.sh " + shellQuote(dataPath) + " > ologs/" +  "hdfs-journalnode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载JournalNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载JournalNode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Sends nameDir as the single argument of hdfs-namenode-install.sh. The method only launches
     * the script and reports failure; it reads nothing back about the NameNode's state.
     */
    public void installActiveNameNode(String nameDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-namenode-install.sh " + shellQuote(nameDir) + " > ologs/" +  "hdfs-namenode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装NameNode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Same shape as installActiveNameNode but runs the standby script. It neither waits for nor
     * checks an active NameNode, so any ordering between the two install calls is left to the
     * caller.
     */
    public void installStandbyNameNode(String nameDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-standbynamenode-install.sh " + shellQuote(nameDir) + " > ologs/" +  "hdfs-standbynamenode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装StandbyNameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装StandbyNameNode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * A single uninstall script serves both the active and the standby install paths, and only
     * nameDir is passed; no role is sent.
     */
    public void uninstallNameNode(String nameDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-namenode-uninstall.sh " + shellQuote(nameDir) + " > ologs/" +  "hdfs-namenode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载NameNode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Takes no input at all; the command is the script path plus the redirect into
     * ologs/hdfs-zkfc-install.log.
     */
    public void installZkfc() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-zkfc-install.sh > ologs/" +  "hdfs-zkfc-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装zkfc脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装zkfc时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Counterpart of installZkfc, again without arguments, logging to
     * ologs/hdfs-zkfc-uninstall.log.
     */
    public void uninstallZkfc() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-zkfc-uninstall.sh > ologs/" +  "hdfs-zkfc-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载zkfc脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载zkfc时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Whatever dataDir holds, commas or spaces included, is sent as one quoted word. For example
     * /d1,/d2 becomes '/d1,/d2', so splitting it into several directories is up to the script.
     */
    public void installDataNode(String dataDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-datanode-install.sh " + shellQuote(dataDir) + " > ologs/" +  "hdfs-datanode-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装datanode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装datanode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Uses the same quoting of dataDir as installDataNode; here the log path is written as one
     * literal rather than joined from two pieces, with the same result.
     */
    public void uninstallDataNode(String dataDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hdfs-datanode-uninstall.sh " + shellQuote(dataDir) + " > ologs/hdfs-datanode-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载datanode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载datanode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs refresh-nodes.sh with no arguments, logging to a file named refresh-nodes.sh.log. With
     * no input, the outcome depends only on the state of that host when the script runs.
     */
    public void refreshNameNode() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/refresh-nodes.sh  > ologs/refresh-nodes.sh.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}刷新NameNode脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机刷新NameNode时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs hadoop-initial.sh in the hadoop directory and logs to mapreduce-init.log. Its error
     * messages describe the step as JobHistory initialisation, which is worth knowing when
     * matching log lines to this method.
     */
    public void InitMapreduce() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/hadoop-initial.sh" + " > ologs/mapreduce-init.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装JobHistory执行初始化脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装JobHistory执行初始化时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the hive directory's install.sh with no arguments; the error text calls the step hive
     * initialisation.
     */
    public void installMetastore() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hive",
                            "./obin/install.sh" + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}初始化hive脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机初始化hive时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * host and password each become one quoted word, in that order. A quote inside is split out
     * safely for the shell: the password p'w is sent as 'p'"'"'w', which the shell joins back into
     * p'w.
     */
    public void uninstallMetastore(String host, String password) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hive",
                            "./obin/uninstall.sh " + shellQuote(host) + " " + shellQuote(password) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hive脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hive时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * ldapipaddress is the only argument of krb5-server.sh in the kerberos directory; the script's
     * output goes to ologs/krb5-server.log.
     */
    public void installKerberos(String ldapipaddress) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kerberos",
                            "./obin/krb5-server.sh " + shellQuote(ldapipaddress) + " > ologs/krb5-server.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装kerberos脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装kerberos时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs uninstall-server.sh in the kerberos directory without arguments, logging to
     * ologs/uninstall-server.log.
     */
    public void uninstallKerberos() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kerberos",
                            "./obin/uninstall-server.sh" + " > ologs/uninstall-server.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kerberos脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kerberos时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * krbIp is quoted and passed to krb5-client.sh; this runs on whichever host this object stands
     * for, not on the host named by krbIp.
     */
    public void installKerberosClient(String krbIp) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kerberos",
                            "./obin/krb5-client.sh " + shellQuote(krbIp) + " > ologs/krb5-client.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装kerberos客户端脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装kerberos客户端时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Client-side counterpart of uninstallKerberos: same kerberos directory, uninstall-client.sh,
     * no arguments.
     */
    public void uninstallKerberosClient() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kerberos",
                            "./obin/uninstall-client.sh" + " > ologs/uninstall-client.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kerberos客户端脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kerberos客户端时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Unlike the script methods, this has no try block. Errors from the download, the config
     * lookup or createKeytab propagate as thrown, while moveFile and softLink report their own
     * failures as ScriptRunningException. The steps run in order, and a failure stops the rest, so
     * a partly finished setup can remain on the host.
     */
    public void installKerby() {
        // The download has to come first because every later path points into home/kerby. The
        // Resource names the platform version, the package kerby, this host and the target
        // directory.
        resourceDriver.download(
                new Resource(sdpManager.getVersion(),
                        "kerby",
                        hostname,
                        sdpManager.getHome() + "/kerby"
                )
        );
        // Looks up the config by serve name Kerby and file name krb5.conf and calls
        // addBranchHostsByDefault with this host before any file is copied.
        AbstractConfig krb5Conf = sdpManager.getConfigByName("Kerby", "krb5.conf");
        krb5Conf.addBranchHostsByDefault(hostname);
        // moveFile runs cp, so krb5.conf stays in the kerby conf directory and a copy lands in
        // /etc/.
        moveFile(sdpManager.getHome()+"/kerby/conf/krb5.conf", "/etc/");
        String confPath =  sdpManager.getHome()+"/kerby/conf/";
        String kinitPath =sdpManager.getHome()+"/kerby/bin/kinit";
        String kdestroyPath =sdpManager.getHome()+"/kerby/bin/kdestroy";
        String klistPath =sdpManager.getHome()+"/kerby/bin/klist";
        moveFile( confPath + "krb5.conf", "/etc/");
        // ln -sf with a directory target creates /usr/local/bin/kinit pointing at the kerby binary
        // and replaces an existing entry of that name. The next two calls do the same for kdestroy
        // and klist.
        softLink(kinitPath, "/usr/local/bin");
        softLink(kdestroyPath, "/usr/local/bin");
        softLink(klistPath, "/usr/local/bin");
        // Requests a keytab for the principal kadmin/SDPREALM.EXAMPLE with krbHost taken from
        // HostUtil.getHostname() and the keytab placed on this host; see createKeytab for how the
        // call is forwarded.
        createKeytab(HostUtil.getHostname(), "kadmin/SDPREALM.EXAMPLE", hostname,"");
    }

    /**
     * logDirs is passed as one quoted word to the kafka install script; the log goes to
     * ologs/install.log inside the kafka directory.
     */
    public void installBroker(String logDirs) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kafka",
                            "./obin/install.sh " + shellQuote(logDirs) + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装kafka脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装kafka时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Takes the same logDirs form as installBroker and quotes it the same way, so the value used
     * at install time can be passed back unchanged.
     */
    public void uninstallBroker(String logDirs) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kafka",
                            "./obin/uninstall.sh " + shellQuote(logDirs) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kafka脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kafka时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the ranger directory's install.sh with no arguments; the usersync part is installed
     * separately by installSync.
     */
    public void installRangerAdmin() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/ranger",
                            "./obin/install.sh" + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装ranger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装ranger时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Like uninstallMetastore, sends host then password as two quoted words, but to the ranger
     * uninstall script.
     */
    public void uninstallRangerAdmin(String host, String password) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/ranger",
                            "./obin/uninstall.sh " + shellQuote(host) + " " + shellQuote(password) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载ranger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载ranger时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The only argument is sdpManager.getVersion(), appended as is without shellQuote; the script
     * in the spark directory receives it as its first positional word.
     */
    public void installHistoryServer() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/spark",
                            "./obin/install.sh " + sdpManager.getVersion()+ " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装spark脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装spark时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Same version argument as installHistoryServer, sent to the spark uninstall script.
     */
    public void uninstallHistoryServer() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/spark",
                            "./obin/uninstall.sh " + sdpManager.getVersion() + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载spark脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载spark时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * myid goes through String.valueOf before quoting. The value 3 is sent as '3', and a null
     * Integer becomes the text null, sent as 'null', because String.valueOf(Object) is the
     * overload chosen. dataDir is the first word and myid the second.
     */
    public void installZkServer(String dataDir, Integer myid) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/zookeeper",
                            "./obin/install.sh " + shellQuote(dataDir) + " " + shellQuote(String.valueOf(myid)) + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装zookeeper脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装zookeeper时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Only dataDir is sent; the myid given at install time is not needed here.
     */
    public void uninstallZkServer(String dataDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/zookeeper",
                            "./obin/uninstall.sh " + shellQuote(dataDir) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载zookeeper脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载zookeeper时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The working directory is ranger/usersync below home, so obin and ologs here are that
     * subdirectory's own and not the ones used by installRangerAdmin.
     */
    public void installSync() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/ranger/usersync",
                            "./obin/install.sh" + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装usersync脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装usersync时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Counterpart of installSync in the same ranger/usersync directory, with no arguments.
     */
    public void uninstallSync() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/ranger/usersync",
                            "./obin/uninstall.sh" + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载usersync脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载usersync时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * localDirs and logDirs become two quoted words in that order, matching the script's
     * positional arguments; swapping them would swap what the script receives.
     */
    public void installNodeManager(String localDirs, String logDirs) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/yarn-nodemanager-install.sh " + shellQuote(localDirs) + " " + shellQuote(logDirs) + " > ologs/yarn-nodemanager-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}初始化nodeManger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机初始化nodeManger时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Takes the same two values in the same order as installNodeManager, sent to the uninstall
     * script.
     */
    public void uninstallNodeManager(String localDirs, String logDirs) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/yarn-nodemanager-uninstall.sh " + shellQuote(localDirs) + " " + shellQuote(logDirs) + " > ologs/yarn-nodemanager-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载nodeManger脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载nodeManger时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * dirs is one quoted word for yarn-timeline-install.sh in the hadoop directory.
     */
    public void installTimelineServer(String dirs) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/yarn-timeline-install.sh " + shellQuote(dirs) + " > ologs/yarn-timeline-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装timelineServer脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装timelineServer时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Same single dirs argument as installTimelineServer, sent to the uninstall script.
     */
    public void uninstallTimelineServer(String dirs) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./obin/yarn-timeline-uninstall.sh " + shellQuote(dirs) + " > ologs/yarn-timeline-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载timelineServer脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载timelineServer时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the ldap directory's install.sh without arguments; the messages call the component
     * slapd, the same process name createLDAPUser looks up.
     */
    public void installLdap() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/ldap",
                            "./obin/install.sh" + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装slapd脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装slapd时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Counterpart of installLdap in the same ldap directory.
     */
    public void uninstallLdap() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/ldap",
                            "./obin/uninstall.sh" + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载slapd脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载slapd时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The install script here is named prometheus.sh rather than install.sh, while its log is
     * still ologs/install.log.
     */
    public void installPrometheus() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/prometheus",
                            "./obin/prometheus.sh > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装prometheus脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装prometheus时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs the prometheus uninstall.sh and logs to ologs/uninstall.log.
     */
    public void uninstallPrometheus() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/prometheus",
                            "./obin/uninstall.sh > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载prometheus脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载prometheus时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs a .py file directly as a command, so on the remote host it must be executable and start
     * with an interpreter line. Its output goes to ologs/presto-ssl-install.log.
     */
    public void installPresto() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/presto",
                            "./obin/presto-ssl-install.py  > ologs/presto-ssl-install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装presto脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装presto时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Same direct execution of a Python script as installPresto, using the uninstall script and
     * its own log.
     */
    public void uninstallPresto() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/presto",
                            "./obin/presto-uninstall.py  > ologs/presto-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载presto脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载presto时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The hostname parameter shadows the inherited field. this.hostname picks the machine that
     * runs the command, and the parameter is only the first script argument. queryPort and
     * brokerPort follow as two more quoted words. The throws clause is informational, since the
     * exception is unchecked.
     */
    public void installFsBroker(String hostname, String queryPort, String brokerPort)
            throws ScriptRunningException {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            this.hostname,
                            sdpManager.getHome() + "/doris",
                            "./obin/doris-broker-install.sh " + shellQuote(hostname) + " " + shellQuote(queryPort) + " " + shellQuote(brokerPort) + " > ologs/doris-broker-install.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装Doris FsBroker脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装Doris FsBroker时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The script receives six quoted words built from five parameters, with queryPort in both the
     * second and the fifth position and metaDir last. Any change here must keep that positional
     * order in step with doris-fe-install.sh.
     */
    public void installPaloFe(String hostname, String queryPort, String rpcPort, String httpPort, String metaDir)
            throws ScriptRunningException {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            this.hostname,
                            sdpManager.getHome() + "/doris",
                            "./obin/doris-fe-install.sh " + shellQuote(hostname) + " " + shellQuote(queryPort) + " " + shellQuote(rpcPort) + " " + shellQuote(httpPort) + " " + shellQuote(queryPort) + " " + shellQuote(metaDir) + " > ologs/doris-fe-install.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装paloFe脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装paloFe时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Five quoted words in the order paloFeHost, paloFePort, hostname, heartbeatPort, dataDir. As
     * with the FE method, the hostname parameter is an argument only, and this.hostname chooses
     * where the command runs.
     */
    public void installPaloBe(
            String paloFeHost, String paloFePort, String hostname, String heartbeatPort, String dataDir)
            throws ScriptRunningException {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            this.hostname,
                            sdpManager.getHome() + "/doris",
                            "./obin/doris-be-install.sh " + shellQuote(paloFeHost) + " " + shellQuote(paloFePort) + " " + shellQuote(hostname) + " " + shellQuote(heartbeatPort) + " " + shellQuote(dataDir) + " > ologs/doris-be-install.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装paloBe脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装paloBe时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Takes the same three values as installFsBroker and passes them in the same order to the
     * broker uninstall script.
     */
    public void uninstallFsBroker(String hostname, String queryPort, String brokerPort)
            throws ScriptRunningException {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            this.hostname,
                            sdpManager.getHome() + "/doris",
                            "./obin/doris-broker-uninstall.sh " + shellQuote(hostname) + " " + shellQuote(queryPort) + " " + shellQuote(brokerPort) + " > ologs/doris-broker-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载Doris FsBroker脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载Doris FsBroker时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Builds the same six-word argument list as installPaloFe, including the repeated queryPort,
     * for the FE uninstall script.
     */
    public void uninstallPaloFe(String hostname, String queryPort, String rpcPort, String httpPort, String metaDir)
            throws ScriptRunningException {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            this.hostname,
                            sdpManager.getHome() + "/doris",
                            "./obin/doris-fe-uninstall.sh " + shellQuote(hostname) + " " + shellQuote(queryPort) + " " + shellQuote(rpcPort) + " " + shellQuote(httpPort) + " " + shellQuote(queryPort) + " " + shellQuote(metaDir) + " > ologs/doris-fe-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载paloFe脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载paloFe时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Same five words in the same order as installPaloBe, sent to the BE uninstall script.
     */
    public void uninstallPaloBe(
            String paloFeHost, String paloFePort, String hostname, String heartbeatPort, String dataDir)
            throws ScriptRunningException {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            this.hostname,
                            sdpManager.getHome() + "/doris",
                            "./obin/doris-be-uninstall.sh " + shellQuote(paloFeHost) + " " + shellQuote(paloFePort) + " " + shellQuote(hostname) + " " + shellQuote(heartbeatPort) + " " + shellQuote(dataDir) + " > ologs/doris-be-uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载paloBe脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载paloBe时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * There is no parameter named hostname here, so the bare hostname is the inherited field.
     * prestoUrl, pwd and paloUrl are quoted separately and sent in that order.
     */
    public void installDorisManager(String prestoUrl, String pwd, String paloUrl) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/dorismanager",
                            "./obin/install.sh " + shellQuote(prestoUrl) + " " + shellQuote(pwd) + " " + shellQuote(paloUrl) + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装DorisManager脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机安装DorisManager时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Same three arguments as installDorisManager, sent to the dorismanager uninstall.sh.
     */
    public void uninstallDorisManager(String prestoUrl, String pwd, String paloUrl) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/dorismanager",
                            "./obin/uninstall.sh " + shellQuote(prestoUrl) + " " + shellQuote(pwd) + " " + shellQuote(paloUrl) + " > ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载DorisManager脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载DorisManager时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Passes sdpManager.getVersion() unquoted to the flink install script.
     */
    public void installFlink() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/flink",
                            "./obin/install.sh " + sdpManager.getVersion() + " > ologs/install.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}安装Flink脚本执行错误: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            // Unlike the earlier handlers, this one does not print the stack trace, so only the
            // formatted message reaches the log. The same holds for the Flink, mysql-cluster and
            // Redis methods below.
            String errorMsg = StrUtil.format("{}主机安装Flink时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * The version comes first, as it is, and the quoted zkHost second; the install counterpart
     * takes no ZooKeeper host.
     */
    public void uninstallFlink(String zkHost) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/flink",
                            "./obin/uninstall.sh " + sdpManager.getVersion() + " " + shellQuote(zkHost) + " > ologs/uninstall.log 2>&1"));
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
     * Installs the management role of the mysql-cluster package with dataDir as its only argument,
     * logging to ologs/install-mgm.log.
     */
    public void installMGM(String dataDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/mysql-cluster",
                            "./obin/install-mgm.sh " + shellQuote(dataDir) + " > ologs/install-mgm.log 2>&1"));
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
     * Same directory and argument form as installMGM, but runs install-ndb.sh, so each role keeps
     * its own log file.
     */
    public void installNDB(String dataDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/mysql-cluster",
                            "./obin/install-ndb.sh " + shellQuote(dataDir) + " > ologs/install-ndb.log 2>&1"));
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
     * Third mysql-cluster role, with the same single dataDir argument and its own log
     * install-sql.log.
     */
    public void installSqlNode(String dataDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/mysql-cluster",
                            "./obin/install-sql.sh " + shellQuote(dataDir) + " > ologs/install-sql.log 2>&1"));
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
     * A single uninstall script serves all three mysql-cluster roles and takes only dataDir; no
     * role is passed.
     */
    public void unInstallMySql(String dataDir) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/mysql-cluster",
                            "./obin/uninstall.sh " + shellQuote(dataDir) + "> ologs/uninstall.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载mysql脚本执行错误: {}", this.hostname, respond.getContent());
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
     * createPara is appended directly after the script name with no separator and no quoting. The
     * caller must supply a leading space and text that is already valid shell: " a b" yields
     * ./obin/create.py a b.
     */
    public void createRedisLink(String createPara) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/redis",
                            "./obin/create.py" + createPara + " > ologs/createLink.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}构建redis集群脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机构建redis集群时Rpc服务异常: {}", getName(), e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    public boolean hbaseOpenRanger(String rangerHost) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hbase",
                            "./ranger-hbase-plugin/setup.sh "+shellQuote("http://"+rangerHost +":6080") +" "+sdpManager.getVersion() +" > ranger-hbase-plugin/log/setup.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hbase ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }

        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hbase ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        // This is the only value returned; a failure is reported solely by the exception, so
        // callers learn nothing extra from the boolean.
        return true;
    }

    /**
     * Runs the plugin's unsetup.sh with no arguments and returns true after a successful response,
     * otherwise throws.
     */
    public boolean hbaseCloseRanger() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hbase",
                            "./ranger-hbase-plugin/unsetup.sh > ranger-hbase-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hbase ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hbase ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Same URL and version arguments as hbaseOpenRanger, but runs from the hadoop directory with
     * the ranger-hdfs-plugin scripts.
     */
    public boolean hdfsOpenRanger(String rangerHost) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./ranger-hdfs-plugin/setup.sh " + shellQuote("http://" + rangerHost + ":6080") + " " + sdpManager.getVersion() + " > ranger-hdfs-plugin/log/setup.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hdfs ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }

        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hdfs ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Removes the HDFS plugin through its unsetup.sh in the hadoop directory; the result is true
     * or an exception.
     */
    public boolean hdfsCloseRanger() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./ranger-hdfs-plugin/unsetup.sh > ranger-hdfs-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hdfs ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hdfs ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Hive variant of the plugin setup; the URL is built the same way and the script runs from the
     * hive directory.
     */
    public boolean hiveOpenRanger(String rangerHost) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hive",
                            "./ranger-hive-plugin/setup.sh " + shellQuote("http://" + rangerHost + ":6080") + " " + sdpManager.getVersion() +" > ranger-hive-plugin/log/setup.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启hive ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }

        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启hive ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Runs ranger-hive-plugin/unsetup.sh from the hive directory without arguments.
     */
    public boolean hiveCloseRanger() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hive",
                            "./ranger-hive-plugin/unsetup.sh > ranger-hive-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载hive ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载hive ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Kafka variant: the same URL and version arguments, run from the kafka directory.
     */
    public boolean kafkaOpenRanger(String rangerHost) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kafka",
                            "./ranger-kafka-plugin/setup.sh " + shellQuote("http://" + rangerHost + ":6080") + " " + sdpManager.getVersion() + " > ranger-kafka-plugin/log/setup.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启kafka ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }

        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启kafka ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Removes the Kafka plugin; the log goes to ranger-kafka-plugin/log/unsetup.log under the
     * kafka directory.
     */
    public boolean kafkaCloseRanger() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/kafka",
                            "./ranger-kafka-plugin/unsetup.sh > ranger-kafka-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载kafka ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载kafka ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Presto variant of the plugin setup, run from the presto directory.
     */
    public boolean prestoOpenRanger(String rangerHost) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/presto",
                            "./ranger-presto-plugin/setup.sh " + shellQuote("http://" + rangerHost + ":6080") + " " + sdpManager.getVersion() + " > ranger-presto-plugin/log/setup.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启presto ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }

        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启presto ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Runs the Presto plugin's unsetup.sh; returns true or throws.
     */
    public boolean prestoCloseRanger() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/presto",
                            "./ranger-presto-plugin/unsetup.sh > ranger-presto-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载presto ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载presto ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * The YARN plugin also lives under the hadoop directory, next to the HDFS plugin, but each
     * writes its own log folder.
     */
    public boolean yarnOpenRanger(String rangerHost) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./ranger-yarn-plugin/setup.sh " + shellQuote("http://" + rangerHost + ":6080") + " "  + sdpManager.getVersion() + " > ranger-yarn-plugin/log/setup.log 2>&1"));

            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}开启yarn ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }

        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机开启yarn ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Removes the YARN plugin from the hadoop directory; the HDFS plugin is left as it is.
     */
    public boolean yarnCloseRanger() {
        try {
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            sdpManager.getHome() + "/hadoop",
                            "./ranger-yarn-plugin/unsetup.sh > ranger-yarn-plugin/log/unsetup.log 2>&1"));
            if (!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}卸载yarn ranger插件脚本执行错误: {}", this.hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (RuntimeException e) {
            String errorMsg = StrUtil.format("{}主机卸载yarn ranger插件时Rpc服务异常: {}", this.getName(), e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
        return true;
    }

    /**
     * Takes the first host running the Slapd process of the LDAP serve and passes its name to
     * adduser.py together with the user and uid. The lookup sits outside the try, so errors from
     * getServeByName propagate unwrapped. If getFirst yields null, the getName call inside the try
     * throws, and that is wrapped like any other failure.
     */
    public void createLDAPUser(String user, int uid) {
        AbstractHost ldapHost = CollUtil.getFirst(sdpManager.getServeByName("LDAP").getProcessHosts("Slapd"));
        try {
            // The working directory is the relative path ./scripts, and only stdout is redirected,
            // with no 2>&1. The log path is quoted as a whole, so the user alice gives
            // '../logs/addUser_alice.log'. uid is an int and needs no quoting.
            RpcRespond<String> respond = rpcDriver.execute(
                    RpcRequest.createRequest(
                            hostname,
                            "./scripts",
                            "./adduser.py " + shellQuote(user) + " " + shellQuote(ldapHost.getName()) + " " + uid + " > " + shellQuote("../logs/addUser_" + user + ".log")));
            // The messages speak of a keytab file although the script adds a user; search for this
            // wording when tracing failures of this method.
            if(!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}创建{}的keytab文件出错: {}", hostname, user, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            // Catches Exception rather than RuntimeException, so the ScriptRunningException thrown
            // above is caught and rewrapped here, and the thrown message carries the host and the
            // user.
            String errorMsg = StrUtil.format("主机{}创建{}的keytab文件异常: {}", hostname, user, e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Forwards all four values to rpcDriver.createKeytab without a try block or a response check,
     * so whatever that call throws reaches the caller unchanged.
     */
    public void createKeytab(String krbHost, String principal, String keytabHost, String uid) {
        rpcDriver.createKeytab(krbHost , principal,keytabHost, uid);
    }

    /**
     * Appends two lines to /etc/security/limits.conf. With num 65535, the adjacent quoted pieces
     * join into * soft nofile 65535, a literal backslash-n that echo -e turns into a newline, then
     * * hard nofile 65535. Each call appends again, so repeated calls add duplicate lines; the
     * /tmp working directory does not matter because the target path is absolute.
     */
    public void writeHandleOnLimits(String num) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(RpcRequest.createRequest(
                    hostname,
                    "/tmp",
                    "echo -e '* soft nofile '"+shellQuote(num)+"'\\n* hard nofile '"+shellQuote(num)+" >> /etc/security/limits.conf"));
            if(!respond.isSuccess()) {
                String errorMsg = StrUtil.format("主机{}修改系统文件句柄出错: {}", hostname, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("主机{}修改系统文件句柄异常: {}",hostname, e.getMessage());
            log.error(errorMsg);
            e.printStackTrace();
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Returns the raw RpcRespond without checking isSuccess and without catching anything, so the
     * caller must inspect the response and handle exceptions itself. The version is passed
     * unquoted, and serveName and param are quoted.
     */
    public RpcRespond<String> checkServe(String serveName, String param) {
        return rpcDriver.execute(RpcRequest.createRequest(
                hostname,
                "./scripts",
                "./servecheck.sh " + sdpManager.getVersion() + " " + shellQuote(serveName) + " " + shellQuote(param) ));
    }

    /**
     * Despite the name this copies with /bin/cp, so the source stays in place. When moveTo is a
     * directory such as /etc/, the file keeps its base name there. Both paths are quoted, and the
     * /opt working directory matters only for relative paths.
     */
    public void moveFile(String fileLocation, String moveTo) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(RpcRequest.createRequest(
                    hostname,
                    "/opt",
                    "/bin/cp " + shellQuote(fileLocation) + " " + shellQuote(moveTo)  ));
            if(!respond.isSuccess()) {
                String errorMsg = StrUtil.format("移动文件{}到{}失败: {}", fileLocation, moveTo, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("移动文件{}到{}异常: {}", fileLocation, moveTo, e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * ln -sf creates a symbolic link at linkTo, or inside it when linkTo is a directory, and
     * replaces an existing entry of that name. A relative fileLocation would be stored as written,
     * not resolved against /opt.
     */
    public void softLink(String fileLocation, String linkTo) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(RpcRequest.createRequest(
                    hostname,
                    "/opt",
                    "ln -sf " + shellQuote(fileLocation) + " " + shellQuote(linkTo) ));
            if(!respond.isSuccess()) {
                String errorMsg = StrUtil.format("创建软连接{}到{}失败: {}", fileLocation, linkTo, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = StrUtil.format("创建软连接{}到{}异常: {}", fileLocation, linkTo, e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(errorMsg);
        }
    }

    /**
     * Runs cmd verbatim with no quoting, so the caller is responsible for shell syntax.
     */
    public void executeCmd(String cmd) {
        try {
            RpcRespond<String> respond = rpcDriver.execute(RpcRequest.createRequest(
                    hostname,
                    "/opt",
                    cmd ));
            if(!respond.isSuccess()) {
                String errorMsg = StrUtil.format("执行shell命令{}失败{}", cmd, respond.getContent());
                log.error(errorMsg);
                throw new ScriptRunningException(errorMsg);
            }
        } catch (Exception e) {
            // The logged message includes the command, but the exception thrown carries only
            // e.getMessage(). For a failed response that message is the errorMsg built above; for
            // other errors it is the cause's own message.
            String errorMsg = StrUtil.format("执行shell命令{}异常{}", cmd, e.getMessage());
            log.error(errorMsg);
            throw new ScriptRunningException(e.getMessage());
        }
    }

    /**
     * Wraps the value in single quotes and replaces each single quote inside with '"'"', closing
     * the quote, adding a double-quoted quote and reopening. O'Neil becomes 'O'"'"'Neil', which
     * the shell reads back as O'Neil. A null value becomes the word null through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\"'\"'") + "'";
    }

}
