/*
 * Provides file helpers over external storage: a readable size string, recursive deletion, and
 * opening an already-downloaded attachment with any app that handles its MIME type.
 */
package com.dorrebex.emergency.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.dorrebex.emergency.H5Plugins.CommonPlugins;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /**
     * 外部存储根目录
     */
    public static File getExternalStorageFile() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * 文件大小转为可读文字，如 "0B"、"1.5KB"、"2.0MB"
     *
     * @param size 字节数
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // The value is divided by 1024 until it is below 1024 or GB is reached. For example, 1536
        // becomes 1.5 and prints "1.5KB", and 3145728 becomes 3072 and then 3.0, printing "3.0MB".
        // Larger sizes stay in GB, such as "2048.0GB".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[i]);
    }

    /**
     * 删除文件；文件夹连同其中的全部内容一起删除
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children are removed
        // first because a directory is only deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * 附件(CommonPlugins.attachmentName)已下载到 Root目录/ZSJMEmergency/download 时直接打开
     *
     * @return 已下载并已打开返回true，否则返回false(需要下载)
     */
    public static boolean openIfDownloaded(Activity activity) {
        File file = new File(getExternalStorageFile() + "/ZSJMEmergency/download", CommonPlugins.attachmentName);
        if (!file.isFile()) {
            return false;
        }
        // The extension is cut by hand: MimeTypeMap.getFileExtensionFromUrl gives "" for Chinese names.
        String name = file.getName();
        // With no dot in the name, lastIndexOf gives -1, so the whole name is used as the
        // extension.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        activity.startActivity(intent);
        return true;
    }
}
