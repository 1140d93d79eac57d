/*
 * These tests seed two cache locations, the image cache with 1024 bytes and the download folder
 * with 512. They check that settings shows the version and the combined size, that the confirm
 * sheet clears both folders and resets the size to 0B, and that back closes the screen. A second
 * test pins FileUtils.getFileSize's unit boundaries.
 */
package com.dorrebex.emergency;

import android.app.Dialog;
import android.widget.TextView;

import com.dorrebex.emergency.activities.SettingActivity;
import com.dorrebex.emergency.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J13: settings. */
public class SettingTest extends AppTestBase {

    @Test
    public void settingsShowVersionAndCacheSizeAndClearTheCache() throws Exception {
        File images = new File(app.getCacheDir(), "picasso-cache");
        File downloads = new File(FileUtils.getExternalStorageFile() + "/ZSJMEmergency/download");
        // mkdirs returns false for a folder that already exists, so the test fails fast if a
        // previous run left either folder behind.
        assertTrue(images.mkdirs() && downloads.mkdirs());
        Files.write(new File(images, "slide").toPath(), new byte[1024]);
        Files.write(new File(downloads, "guide.pdf").toPath(), new byte[512]);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView version = activity.findViewById(R.id.tv_version);
        assertEquals("1.0", version.getText().toString());
        TextView size = activity.findViewById(R.id.tv_cache_size);
        // 1024 + 512 = 1536 bytes, and 1536 / 1024 = 1.5, which shows both folders are counted.
        assertEquals("1.5KB", size.getText().toString());

        activity.findViewById(R.id.rl_clear_cache).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(findByText(sheet.getWindow().getDecorView(), string(R.string.clear_cache_title)) != null);
        // The confirm button is found by its text inside the sheet's decor view.
        findByText(sheet.getWindow().getDecorView(), string(R.string.comfirm)).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("0B", size.getText().toString());
        assertFalse(new File(images, "slide").exists());
        assertFalse(new File(downloads, "guide.pdf").exists());

        activity.findViewById(R.id.ll_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileSizeTextSwitchesUnitAt1024() {
        assertEquals("0B", FileUtils.getFileSize(0));
        assertEquals("1023B", FileUtils.getFileSize(1023));
        assertEquals("1.0KB", FileUtils.getFileSize(1024));
        assertEquals("1.5KB", FileUtils.getFileSize(1536));
        assertEquals("1.0MB", FileUtils.getFileSize(1024 * 1024));
        assertEquals("2.5MB", FileUtils.getFileSize(5 * 512 * 1024));
        assertEquals("1.0GB", FileUtils.getFileSize(1024L * 1024 * 1024));
    }
}
