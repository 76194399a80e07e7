/*
 * Checks how TWSettings.load reacts to a setting.ini edited after TWSettings.save: each case
 * saves, rewrites one key through Properties, reloads, and then inspects TWSettings' static
 * fields.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * The rules that TWSettings.load rests on, for a setting.ini that TWSettings.save wrote and a
 * user then edited.
 */
public class TWSettingsTest {

	/**
	 * Saving first puts every other key into the file with the current values, so only the named
	 * key differs; a null value removes that key. The file in the working directory is overwritten
	 * on each call, and the result is load's return value.
	 */
	static boolean loadWith(String key, String value) throws Exception {
		TWSettings.save();
		Properties pr = new Properties();
		FileInputStream in = new FileInputStream("setting.ini");
		pr.load(in);
		in.close();
		if(value == null) pr.remove(key); else pr.setProperty(key, value);
		FileOutputStream out = new FileOutputStream("setting.ini");
		pr.store(out, null);
		out.close();
		return TWSettings.load();
	}

	@Test
	public void missingOrBadNumberFailsTheLoad() throws Exception {
		// Removing reloadminute makes load return false, and so does a fontsize that is not an
		// integer.
		assertFalse(loadWith("reloadminute", null));
		assertFalse(loadWith("fontsize", "big"));
		assertTrue(loadWith("fontsize", "14"));
		assertEquals(14, TWSettings.fontsize);
	}

	@Test
	public void previewHeightFallsBackToOne() throws Exception {
		assertTrue(loadWith("preview_height", "2.5"));
		assertEquals(2.5, TWSettings.preview_height, 0);
		// A height that is not a number and a height of 20 both load, but each leaves
		// preview_height at 1.0.
		assertTrue(loadWith("preview_height", "tall"));
		assertEquals(1.0, TWSettings.preview_height, 0);
		assertTrue(loadWith("preview_height", "20"));
		assertEquals(1.0, TWSettings.preview_height, 0);
	}

	@Test
	public void outputLogIsOnUnlessSetFalse() throws Exception {
		// The uppercase FALSE still switches logging off, while a missing key leaves it on.
		assertTrue(loadWith("outputlog", "FALSE"));
		assertFalse(TWSettings.outputLog);
		assertTrue(loadWith("outputlog", null));
		assertTrue(TWSettings.outputLog);
	}
}
