package com.galrotix.gsq.libraries.utils;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.io.resource.ClassPathResource;

/**
 * @description : 文件操作工具集
 */
public class FileUtil {

    private FileUtil() {

    }

    /**
     * 读取 CLASSPATH 下资源文件并将其内容转换为字符串
     * @param classpath CLASSPATH资源路径
     * @return 读取内容字符串
     */
    public static String readClassPathFileToString(String classpath) {
        ClassPathResource fileReader = new ClassPathResource(classpath);
        return IoUtil.readUtf8(fileReader.getStream());
    }

    /**
     * 获取文件扩展名
     * @param filename 文件名
     * @return  文件名的最后一个.后的所有字符
     */
    public static String getSuffix(String filename) {
        return cn.hutool.core.io.FileUtil.getSuffix(filename);
    }

    /**
     * 获取文件前缀
     * @param filename  文件名
     * @return　文件名的最后一个.前的所有字符
     */
    public static String getPrefix(String filename) {
        return cn.hutool.core.io.FileUtil.getPrefix(filename);
    }
}
