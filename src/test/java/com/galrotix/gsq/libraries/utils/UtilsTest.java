/*
 * Checks the small helpers. FileUtil reads a classpath resource and splits a file name at its dot.
 * TextUtil writes and reads a text file and wraps text under the single key content. YmlUtil turns
 * flat YAML into a string map and back.
 */
package com.galrotix.gsq.libraries.utils;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilsTest {

    @Test
    void fileUtilReadsClassPathFileAndSplitsName() {
        assertEquals("server.port=8080\n", FileUtil.readClassPathFileToString("sample.properties"));
        assertEquals("xml", FileUtil.getSuffix("core-site.xml"));
        assertEquals("core-site", FileUtil.getPrefix("core-site.xml"));
    }

    @Test
    void textUtilWritesReadsAndWrapsContent(@TempDir Path dir) throws Exception {
        String path = new File(dir.toFile(), "dfs.hosts").getPath();
        // Writes into a JUnit temporary directory, then reads the same path back.
        TextUtil.updateText("node1\nnode2", path);
        String text = TextUtil.viewText(path);
        assertEquals("node1\nnode2", text);
        Map<String, String> map = TextUtil.StringToMap(text);
        // The whole text becomes the one value under content, and mapToString gives it back
        // unchanged.
        assertEquals(Map.of("content", text), map);
        assertEquals(text, TextUtil.mapToString(map));
    }

    @Test
    void ymlUtilTurnsYamlIntoMapAndBack() {
        Map<String, String> map = YmlUtil.ymlStringToMap("cluster.name: galrotix\nhttp.port: 9200\n");
        assertEquals(Map.of("cluster.name", "galrotix", "http.port", "9200"), map);
        String yml = YmlUtil.mapToYmlString(map);
        assertTrue(yml.contains("cluster.name: galrotix"));
        assertEquals(map, YmlUtil.ymlStringToMap(yml));
        // An empty map gives an empty YAML string.
        assertEquals("", YmlUtil.mapToYmlString(Map.of()));
        // A key without a value is kept with a null value rather than dropped.
        Map<String, String> empty = YmlUtil.ymlStringToMap("path.logs:\nhttp.port: 9200\n");
        assertTrue(empty.containsKey("path.logs") && empty.get("path.logs") == null, empty.toString());
    }
}
