package com.galrotix.gsq.libraries.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * @description : 文本读取工具集
 */
public class TextUtil {

    private TextUtil() {

    }

    /**
     * 向文件内写入文本内容
     * @param content  文件内容
     * @param filePath 文件路径
     */
    public static void updateText(String content, String filePath) throws IOException {
        FileUtils.writeStringToFile(new File(filePath), content);
    }

    /**
     * 从文件中读取文本内容
     * @param filePath 文件路径
     * @return 字符串文件内容
     */
    public static String viewText(String filePath) throws IOException {
        return FileUtils.readFileToString(new File(filePath));
    }

    /**
     * 将文件内容转换成映射集合
     * @param content  文件内容
     * @return 字符串映射集合
     */
    public static Map<String,String> StringToMap(String content) {
        Map<String, String> result = new HashMap<>();
        result.put("content", content);
        return result;
    }

    /**
     * 将文件内容映射集合转换成字符串
     * @param content  文件映射集合
     * @return 字符串内容
     */
    public static String mapToString(Map<String, String> content) {
        return content.get("content");
    }
}
