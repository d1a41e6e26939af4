/*
 * Converts between YAML text and flat string-to-string maps using Hutool's YamlUtil; the private
 * constructor leaves only static use.
 */
package com.galrotix.gsq.libraries.utils;

import cn.hutool.core.io.IoUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.setting.yaml.YamlUtil;

import java.io.StringWriter;
import java.util.Map;

/**
 * @description : yml文件与map对象格式转换工具集
 */
public class YmlUtil {

    private YmlUtil() {

    }

    /**
     * 将yml文件内容转换成配置Map
     * @param yml yml文件内容
     * @return 配置Map
     */
    @SuppressWarnings("unchecked")
    public static Map<String,String> ymlStringToMap(String yml) {
        // Only top-level keys are kept: a nested mapping or list becomes its toString text, and a
        // null value stays null.
        Map<String,Object> map = YamlUtil.load(IoUtil.toUtf8Stream(yml),Map.class);
        Map<String,String> result = MapUtil.newHashMap();
        // The guard also covers a null load result, so empty YAML gives an empty map, not null.
        if (MapUtil.isNotEmpty(map)) {
            map.forEach((k,v) -> {
                result.put(k,StrUtil.toStringOrNull(v));
            });
        }
        return result;
    }

    /**
     * 将map内容转换成yml文件格式字符串
     * @param config 解析yml文件所生成的Map对象
     * @return yml文件格式字符串
     */
    public static String mapToYmlString(Map<String,String> config) {
        StringWriter writer = StrUtil.getWriter();
        // With a null or empty config nothing is dumped, so the method returns an empty string.
        if (MapUtil.isNotEmpty(config)) {
            YamlUtil.dump(config,writer);
        }
        return writer.toString();
    }


}
