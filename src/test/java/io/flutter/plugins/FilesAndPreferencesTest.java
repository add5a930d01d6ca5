/*
 * Checks two app services through the shared AppTest harness: the image-clean channel, which
 * deletes the files sitting directly in the external files folder, and PreferenceUtil over the
 * "vasenApp" preferences, with its defaults, its rules for blank keys and values, and removal of
 * several keys at once.
 */
package io.flutter.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class FilesAndPreferencesTest extends AppTest {
    @Test
    public void cleanDeletesOnlyTheFilesDirectlyInTheFolder() throws Exception {
        File folder = app.getExternalFilesDir(null);
        File sub = new File(folder, "sub");
        assertTrue(sub.mkdirs());
        File kept = new File(sub, "kept.jpg");
        // Two files go at the top level and one inside the subfolder, so the clean can be seen to
        // skip nested files.
        for (File file : new File[]{new File(folder, "a.jpg"), new File(folder, "b.png"), kept}) {
            assertTrue(file.createNewFile());
        }
        assertEquals("内部存储目录: " + folder.getAbsolutePath(), dart.call("clean.flutter.io/cleanImage", "clean", null).value());
        // The only entry left is the "sub" folder, because the clean leaves subfolders and their
        // contents alone.
        assertEquals(1, folder.listFiles().length);
        assertTrue(kept.exists());
        // Any other method name on the clean channel is answered as not implemented.
        assertEquals("notImplemented", dart.call("clean.flutter.io/cleanImage", "cleanAll", null).error());
    }

    @Test
    public void preferencesRoundTripWithTheirRules() {
        PreferenceUtil.putInt("i", 7);
        PreferenceUtil.putLong("l", 8L);
        PreferenceUtil.putBoolean("b", false);
        PreferenceUtil.putString("s", "v");
        assertEquals(7, PreferenceUtil.getInt("i"));
        assertEquals(8L, PreferenceUtil.getLong("l"));
        assertFalse(PreferenceUtil.getBoolean("b"));
        // A missing boolean key reads as true, not false.
        assertTrue(PreferenceUtil.getBoolean("missing"));
        assertEquals("v", PreferenceUtil.getString("s", "d"));

        // An empty value and an empty key are both ignored, so "s" keeps "v" and no "" key is
        // stored.
        PreferenceUtil.putString("s", "");
        PreferenceUtil.putString("", "x");
        assertEquals("v", PreferenceUtil.getString("s"));
        assertFalse(app.getSharedPreferences("vasenApp", 0).contains(""));
        // The empty value is written past PreferenceUtil to show both readers: getString swaps ""
        // for the default, while getStringObject returns it raw.
        app.getSharedPreferences("vasenApp", 0).edit().putString("e", "").commit();
        assertEquals("d", PreferenceUtil.getString("e", "d"));
        assertEquals("", PreferenceUtil.getStringObject("e"));

        // The empty key is accepted in a removal; after it, a removed int reads as 0, a removed
        // string as null, and "l" keeps 8.
        PreferenceUtil.remove("i", "s", "");
        assertEquals(0, PreferenceUtil.getInt("i"));
        assertNull(PreferenceUtil.getString("s"));
        assertEquals(8L, PreferenceUtil.getLong("l"));

        MyApplication.setSharedPreferencesType("pressure");
        assertEquals("pressure", MyApplication.getSharedPreferencesType());
    }
}
