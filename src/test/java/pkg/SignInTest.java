/*
 * Tests PIN sign-in, first-run setup and re-authentication. The first test deletes the settings
 * file and runs TwMain.main with one wrong PIN queued. It then checks the error message, and that
 * the settings window must be completed with OK before the main window shows. Finally it checks
 * that the token is saved, and that a new start signs in with it and shows no dialog. The second
 * test replaces a stored token through the settings window. ConfigTest reuses configScreen.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static pkg.TwitterStub.click;
import static pkg.TwitterStub.waitFor;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Sign-in by PIN at the Twitter stand-in, the first run's setup, the next start and re-auth.
 */
public class SignInTest {

	static ConfigScreen configScreen() throws Exception {
		final ConfigScreen[] found = new ConfigScreen[1];
		waitFor("settings window", new Callable<Boolean>() {
			public Boolean call() {
				for(Frame frame : Frame.getFrames()){
					// Every frame is scanned on each poll, and only a shown ConfigScreen counts.
					if(frame instanceof ConfigScreen && frame.isShowing()) found[0] = (ConfigScreen)frame;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	static String savedToken() throws Exception {
		Properties saved = new Properties();
		FileInputStream in = new FileInputStream("setting.ini");
		saved.load(in);
		in.close();
		// Reads the oauth_token key straight from setting.ini as Java properties.
		return saved.getProperty("oauth_token");
	}

	@Test
	public void firstRunSignsInByPinAndItsSetupSavesTheToken() throws Exception {
		new File("setting.ini").delete();
		TwitterStub.pinUser = "dave";
		// One wrong PIN makes the first attempt fail, so the connector shows an error and asks
		// again.
		TwitterStub.wrongPins = 1;
		Thread main = new Thread() {
			public void run() { TwMain.main(new String[0]); }
		};
		main.setDaemon(true);
		main.start();
		ConfigScreen config = configScreen();
		TwitterStub.sawDialog("認証できませんでした");
		assertEquals("dave", TWSettings.userid);

		click(config, "Cancel");
		// Cancel is refused on first run: a message asks for setup, and both windows stay as they
		// were.
		TwitterStub.sawDialog("初期設定を行って下さい");
		assertTrue(config.isShowing());
		assertFalse(TwMain.gui.isShowing());

		click(config, "O K");
		waitFor("main window", new Callable<Boolean>() {
			public Boolean call() { return TwMain.gui.isShowing(); }
		});
		assertEquals(TWSettings.oauth_Token, savedToken());

		// the next start signs in with the stored token and asks nothing
		int dialogs = TwitterStub.dialogs.size();
		TWSettings.userid = "";
		assertTrue(TWSettings.load());
		// A fresh connector with the loaded token must sign in as the same user without adding a
		// dialog.
		new NetworkConnector();
		assertEquals("dave", TWSettings.userid);
		assertEquals(dialogs, TwitterStub.dialogs.size());
	}

	@Test
	public void reauthInSettingsReplacesTheToken() throws Exception {
		TwitterStub.pinUser = "erin";
		String old = TwitterStub.user("erin").getOAuthAccessToken().getToken();
		TWSettings.oauth_Token = old;
		TWSettings.save();
		TWSettings.load();
		TwGUI gui = new TwGUI();
		click(gui, "設定");
		ConfigScreen config = configScreen();
		click(config, "認証をやりなおす");
		TwitterStub.sawDialog("認証を解除して、再認証を行いますか？");
		assertNotEquals(old, TWSettings.oauth_Token);
		assertEquals("erin", TWSettings.userid);
		click(config, "O K");
		assertEquals(TWSettings.oauth_Token, savedToken());
	}
}
