/*
 * getDeviceId caches the id in a static field; the first call in a process reads the INSTALLATION
 * file, creating it first with a 32-character dashless UUID if absent. The method is synchronized,
 * so concurrent first calls cannot both create the file. An IOException is rethrown unchecked and
 * leaves the cache null, so the next call tries again.
 */
package com.evderio.vip.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * 本机安装标识：首次取用时生成随机 UUID 写入应用目录下的 INSTALLATION 文件，之后一直读取同一个值。
 * 需先调用 FileUtils.init。
 */
public final class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID;

    public static synchronized String getDeviceId() {
        if (sID == null) {
            File file = new File(FileUtils.getInstance().getBaseDir(), INSTALLATION);
            try {
                if (!file.exists()) {
                    // Creates the base directory if it is missing, so the file can be written on
                    // first run.
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.UTF_8));
                    }
                }
                sID = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
