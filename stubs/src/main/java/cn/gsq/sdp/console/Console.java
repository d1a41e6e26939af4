/* Stand-in of the big-data platform (not the real platform): the console that plays the platform's part by typed commands. */
package cn.gsq.sdp.console;

import cn.gsq.sdp.core.SdpManager;
import cn.hutool.core.util.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * Reads commands, one a line, from standard input or the file given as argument, and drives the
 * loaded version on the platform stand-in. A mistake prints one error line; the next line goes on.
 */
public class Console {

    private static final String USAGE = "version V | mode M | host NAME [GROUPS [ADDRESS]] | down H | up H | file H PATH | nofile H PATH | set SERVE FILE K=V (V to the end of the line)"
            + " | install S...|all | uninstall S | status S | config S FILE | functions X | call X FID [HOSTS]"
            + " | expand P HOSTS | shrink P HOSTS | start S | stop S | restart S";

    private final PrintStream out;
    private SdpManager manager;

    public Console(PrintStream out) {
        this.out = out;
    }

    public SdpManager getManager() {
        return manager;
    }

    public static void main(String[] args) throws IOException {
        Reader reader = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new InputStreamReader(System.in, StandardCharsets.UTF_8);
        new Console(new PrintStream(System.out, true, StandardCharsets.UTF_8)).run(new BufferedReader(reader));
    }

    public void run(BufferedReader reader) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            execute(line);
        }
    }

    /** Runs one command; returns false when it ended in an error line. */
    public boolean execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        out.println("> " + line.trim());
        try {
            command(words[0], Arrays.asList(words).subList(1, words.length));
            return true;
        } catch (Throwable e) {
            out.println("错误: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }

    private void command(String command, List<String> args) throws Throwable {
        if (!"version".equals(command) && manager == null) {
            throw new IllegalStateException("请先用 version 选择版本");
        }
        switch (command) {
            case "version" -> {
                need(args, 1, 1);
                manager = SdpManager.load(args.get(0), out::println);
                out.println("已加载 " + args.get(0) + ": " + String.join(" ", manager.getServes().keySet()));
            }
            case "mode" -> {
                need(args, 1, 1);
                manager.setMode(args.get(0));
            }
            case "host" -> {
                need(args, 1, 3);
                manager.addHost(args.get(0), args.size() > 1 ? Arrays.asList(args.get(1).split(",")) : List.of(),
                        args.size() > 2 ? args.get(2) : null);
            }
            case "down", "up" -> {
                need(args, 1, 1);
                manager.getExpectHostByName(args.get(0));
                manager.getRpcDriver().setDown(args.get(0), "down".equals(command));
            }
            case "file", "nofile" -> {
                need(args, 2, 2);
                manager.getExpectHostByName(args.get(0));
                if ("file".equals(command)) {
                    manager.getRpcDriver().noteFile(args.get(0), args.get(1));
                } else {
                    manager.getRpcDriver().forgetFile(args.get(0), args.get(1));
                }
            }
            case "set" -> {
                need(args, 3, Integer.MAX_VALUE);
                String pair = String.join(" ", args.subList(2, args.size()));
                if (!pair.contains("=")) {
                    throw new IllegalArgumentException("应为 KEY=VALUE: " + pair);
                }
                manager.setTemplate(args.get(0), args.get(1), StrUtil.subBefore(pair, "=", false),
                        StrUtil.subAfter(pair, "=", false));
            }
            case "install" -> {
                need(args, 1, Integer.MAX_VALUE);
                manager.install(args);
            }
            case "uninstall" -> {
                need(args, 1, 1);
                manager.uninstall(args.get(0));
            }
            case "status" -> {
                need(args, 1, 1);
                manager.status(args.get(0)).forEach(out::println);
            }
            case "config" -> {
                need(args, 2, 2);
                manager.config(args.get(0), args.get(1)).forEach(out::println);
            }
            case "functions" -> {
                need(args, 1, 1);
                manager.functions(args.get(0)).forEach(out::println);
            }
            case "call" -> {
                need(args, 2, Integer.MAX_VALUE);
                manager.call(args.get(0), args.get(1), args.subList(2, args.size()));
            }
            case "expand", "shrink" -> {
                need(args, 2, Integer.MAX_VALUE);
                manager.call(args.get(0), "expand".equals(command) ? "EXPAND" : "SHRINK", args.subList(1, args.size()));
            }
            case "start" -> {
                need(args, 1, 1);
                manager.serve(args.get(0)).start();
            }
            case "stop" -> {
                need(args, 1, 1);
                manager.serve(args.get(0)).stop();
            }
            case "restart" -> {
                need(args, 1, 1);
                manager.serve(args.get(0)).restart();
            }
            default -> throw new IllegalArgumentException("未知命令 " + command + "; 可用: " + USAGE);
        }
        out.println("完成");
    }

    private static void need(List<String> args, int min, int max) {
        if (args.size() < min || args.size() > max) {
            throw new IllegalArgumentException("参数个数不对: " + USAGE);
        }
    }
}
