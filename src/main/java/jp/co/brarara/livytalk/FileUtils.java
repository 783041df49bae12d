package jp.co.brarara.livytalk;

import java.io.File;

/**
 * File helpers for the certificate file browser of SettingCategory.
 */
final class FileUtils {
    /**
     * @param path file or directory path
     * @return the File for path, or null when there is no path
     */
    static File createFile(String path) {
        return (path == null || path.isEmpty()) ? null : new File(path);
    }
}
