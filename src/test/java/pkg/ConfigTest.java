/*
 * Tests the settings window of a TwGUI signed in with a TwitterStub token. open clicks the
 * settings button, checks that the main window is disabled, and waits for the shown ConfigScreen.
 * The tests cover OK storing, saving and reloading values and NG words, a bad number being refused
 * with the file untouched, a failed save keeping the old file, and the font picker changing the
 * table font at once.
 */
package pkg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pkg.TwitterStub.click;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings window opened from the main window: what OK stores, saves and applies.
 */
public class ConfigTest {

	static TwGUI gui;

	@BeforeClass
	public static void signIn() throws Exception {
		TWSettings.oauth_Token = TwitterStub.user("frank").getOAuthAccessToken().getToken();
		// Saving and then loading puts the token through the settings file before the window signs
		// in.
		TWSettings.save();
		TWSettings.load();
		gui = new TwGUI();
		gui.drawScreen();
	}

	static ConfigScreen open() throws Exception {
		click(gui, "設定");
		assertFalse(gui.isEnabled());
		return SignInTest.configScreen();
	}

	@Test
	public void okStoresSavesAndReloadsValuesAndNgWords() throws Exception {
		ConfigScreen config = open();
		List<JTextField> fields = TwitterStub.all(config, JTextField.class);
		// Fields are found by position: index 1 holds the reload minutes and index 4 the footer,
		// as the values checked after load show.
		fields.get(1).setText("3");
		fields.get(4).setText(" #cfg");
		TwitterStub.find(config, JTextArea.class).setText("foo\nBar");
		click(config, "O K");
		assertTrue(gui.isEnabled());
		assertFalse(config.isShowing());

		// Overwriting these values in memory first shows that the asserted values come from the
		// file.
		TWSettings.reloadminute = 1;
		TWSettings.footer = "";
		TWSettings.ngwords = new String[]{""};
		assertTrue(TWSettings.load());
		assertEquals(3, TWSettings.reloadminute);
		assertEquals(" #cfg", TWSettings.footer);
		assertArrayEquals(new String[]{"foo", "Bar"}, TWSettings.ngwords);
	}

	@Test
	public void badNumberIsRefusedAndNothingIsSaved() throws Exception {
		byte[] before = Files.readAllBytes(Paths.get("setting.ini"));
		ConfigScreen config = open();
		TwitterStub.all(config, JTextField.class).get(1).setText("abc");
		click(config, "O K");
		TwitterStub.sawDialog("設定を反映できません");
		assertTrue(config.isShowing());
		// The file bytes must match exactly, so a refused OK must write nothing.
		assertArrayEquals(before, Files.readAllBytes(Paths.get("setting.ini")));
		click(config, "Cancel");
		assertFalse(config.isShowing());
	}

	@Test
	public void failedSaveKeepsTheOldFile() throws Exception {
		byte[] before = Files.readAllBytes(Paths.get("setting.ini"));
		// A null sound_dm makes the save fail here; it is restored afterwards so later tests can
		// save.
		TWSettings.sound_dm = null;
		click(open(), "O K");
		TwitterStub.sawDialog("設定を保存できませんでした");
		TWSettings.sound_dm = "";
		assertArrayEquals(before, Files.readAllBytes(Paths.get("setting.ini")));
	}

	@Test
	public void fontPickerChangesTheTablesFontAtOnce() throws Exception {
		ConfigScreen config = open();
		click(config, "選択...");
		// Field 5 shows the chosen font name, which must also reach TWSettings and the table's
		// renderer.
		String chosen = TwitterStub.all(config, JTextField.class).get(5).getText();
		assertEquals(chosen, TWSettings.font_face);
		JTable table = TwitterStub.find(gui, JTable.class);
		Component cell = table.getCellRenderer(0, 1).getTableCellRendererComponent(table, "x", false, false, 0, 1);
		assertEquals(chosen, cell.getFont().getName());
		click(config, "Cancel");
	}
}
