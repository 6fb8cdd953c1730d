/*
 * Checks the models and helpers behind updates and skins: AppConfig's version test and address
 * filter, ZipExtractor and ConfigXmlParser on the blue and green archives fetched through
 * SkinsTest.install, ThemeColors loading a skin's config file, and CacheManager trimming its image
 * files when an image is added while its recorded size is 10,485,760 bytes.
 */
package com.zaltenor.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import apphost.AppHost;

import com.jalrelia.cache.CacheManager;
import com.jalrelia.cache.ConfigXmlParser;
import com.jalrelia.cache.ZipExtractor;
import com.jalrelia.model.AppConfig;
import com.jalrelia.model.ForumItem;
import com.jalrelia.model.ThemeColors;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules J06, J42 and J44 rest on: the version check and the config's addresses, skin archives
 * and colours, the image cache's trimming.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinRulesTest {

	@Test
	public void versionCheckAdoptsTheAppVersionOnce() {
		AppConfig config = new AppConfig();
		config.setMinVersionCode(11);
		assertTrue(config.isOutdated(10));
		config.setMinVersionCode(10);
		assertFalse(config.isOutdated(5));
		config.applyDeviceInfo(9);
		assertTrue(config.isOutdated(10));
	}

	@Test
	public void configKeepsWebAddressesOnly() {
		AppConfig config = new AppConfig();
		config.setRegisterUrl("https://bbs.forum.example/page/register.html");
		assertEquals("https://bbs.forum.example/page/register.html", config.getRegisterUrl());
		config.setRegisterUrl("file:///sdcard/register.html");
		// An address with the file: scheme is not stored; the getter then gives an empty string.
		assertEquals("", config.getRegisterUrl());
	}

	@Test
	public void skinArchiveUnzipsAndItsConfigGivesColoursThatPreferencesKeep() throws Exception {
		AppHost.start("stubs/forum-data.txt");
		File dir = Files.createTempDirectory("skin").toFile();
		File blue = SkinsTest.install("blue"), green = SkinsTest.install("green");
		ZipExtractor zip = new ZipExtractor();
		// unzip returns 1 for each archive that extracts and -1 for a path with no archive.
		assertEquals(1, zip.unzip(blue.getPath(), dir + "/blue"));
		assertEquals(1, zip.unzip(green.getPath(), dir + "/green"));
		assertTrue(new File(dir, "blue/preview.png").length() > 0);
		assertEquals(-1, zip.unzip(dir + "/none.als", dir + "/none"));

		ForumItem item = ConfigXmlParser.parseConfig(new FileInputStream(new File(dir, "blue/config.xml")));
		assertEquals("blue", item.getName());
		assertEquals("Blue sky", item.getTag());
		assertEquals("#ffffffff", item.getLabel());
		assertEquals("#ff1a3a6b", item.getHint());
		// top_title_text has no value attribute and the hint comes back as #ffffffff, while the
		// nav_text value becomes the label.
		item = ConfigXmlParser.parseColorConfig(new ByteArrayInputStream(
				"<config><color name=\"top_title_text\"/><color name=\"nav_text\" value=\"#ff102030\"/></config>".getBytes()));
		assertEquals("#ffffffff", item.getHint());
		assertEquals("#ff102030", item.getLabel());

		ThemeColors colours = new ThemeColors();
		colours.loadColors(RuntimeEnvironment.getApplication(), dir + "/blue", "config.xml");
		assertEquals(Color.parseColor("#ff1a3a6b"), colours.getAccentColor());
		colours.loadColors(RuntimeEnvironment.getApplication(), dir + "/green", "config.xml");
		assertEquals(Color.parseColor("#ff1a3a6b"), colours.getAccentColor());
		CacheManager.getInstance().deleteRecursive(dir);
	}

	@Test
	public void imageCacheTrimsLeastRecentlyUsedFilesAtItsLimit() throws Exception {
		CacheManager.getInstance();
		CacheManager.clearCache();
		File[] files = new File[5];
		// Five 1000-byte files whose modification times are one second apart, old0 the oldest and
		// old4 the newest.
		for (int i = 0; i < 5; i++) {
			files[i] = CacheManager.getCacheFile("old" + i);
			Files.write(files[i].toPath(), new byte[1000]);
			files[i].setLastModified(1000000000000L + i * 1000);
		}
		// Loading old0 marks it as recently used, so it survives the trim while old1 to old3 are
		// deleted and old4, the newest, stays.
		CacheManager.loadBitmap(files[0]);
		// The recorded size is set to 10,485,760 bytes so that adding one image makes the cache
		// trim.
		CacheManager.cacheSize = 10485760;
		CacheManager.getInstance().cacheImage("new.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		File added = CacheManager.getCacheFile("new.png");
		assertTrue(files[0].exists() && files[4].exists() && added.exists());
		assertFalse(files[1].exists() || files[2].exists() || files[3].exists());
		// The recorded size drops by the 3000 bytes deleted and grows by the new file's length.
		assertEquals(10485760 - 3000 + added.length(), CacheManager.cacheSize);
		// Emptied and zeroed because cacheSize is static and later tests read it.
		CacheManager.clearCache();
		CacheManager.cacheSize = 0;
	}
}
