/*
 * End-to-end tests that run TwMain.main on a daemon thread, signed in to a TwitterStub account.
 * start seeds tweets, a mention, a retweet, a DM and a favorite, deletes leftover settings, NG
 * word, tab and log files, and saves a token, a footer and an NG word. It also writes a keyword
 * tab file and waits until the timeline has rows. Helpers read tables by tab title, wait for text,
 * and pick tabs, menu items and preview links on the event thread. All tests share one running
 * program, so their actions add to each other's state.
 */
package pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pkg.TwitterStub.click;
import static pkg.TwitterStub.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import twitter4j.Status;
import twitter4j.Twitter;

/**
 * The whole program as TwMain starts it, signed in as alice at the Twitter stand-in.
 */
public class AppTest {

	static Twitter alice, bob, carol;
	static Status mention;

	@BeforeClass
	public static void start() throws Exception {
		alice = TwitterStub.user("alice");
		bob = TwitterStub.user("bob");
		carol = TwitterStub.user("carol");
		// Posted first so it is the oldest for the newest-first check, and kept so it can be
		// favorited.
		Status older = bob.updateStatus("older tweet about python");
		bob.updateStatus("newer tweet about #java http://example.com/page");
		// The NG word spam matches SPAM case-insensitively, so this tweet must appear in no tab
		// and no log.
		bob.updateStatus("buy SPAM now");
		mention = carol.updateStatus("@Alice lunch?");
		// The retweet of the mention is the row the mentions test expects in blue.
		bob.retweetStatus(mention.getId());
		carol.sendDirectMessage("alice", "a secret");
		carol.createFavorite(older.getId());
		alice.createFriendship("bob");
		// Removes files from earlier runs so the program starts from the settings saved below.
		for(File file : new File(".").listFiles((dir, name) -> name.matches("setting.ini|ngword.txt|tab.txt|twitter.*csv"))) file.delete();

		// Storing a token before save lets NetworkConnector sign in without the PIN dialog.
		TWSettings.oauth_Token = alice.getOAuthAccessToken().getToken();
		TWSettings.oauth_TokenSecret = alice.getOAuthAccessToken().getTokenSecret();
		TWSettings.footer = " #tw";
		TWSettings.ngwords = new String[]{"spam"};
		TWSettings.save();
		FileWriter tab = new FileWriter("tab.txt");
		// The start test expects a langs tab holding the #java tweet but not the python one.
		tab.write("langs////java<>ruby\n");
		tab.close();
		Thread main = new Thread() {
			public void run() { TwMain.main(new String[0]); }
		};
		// Daemon so the program's thread does not keep the JVM running after the tests.
		main.setDaemon(true);
		main.start();
		waitFor("timeline", new Callable<Boolean>() {
			public Boolean call() { return table("タイムライン") != null && table("タイムライン").getRowCount() > 0; }
		});
	}

	static JTable table(String tab) {
		// Returns null until the window exists and the tab is in the pane, so waitFor conditions
		// can poll it without failing.
		if(TwMain.gui == null) return null;
		JTabbedPane tabs = TwitterStub.find(TwMain.gui, JTabbedPane.class);
		int index = tabs.indexOfTab(tab);
		// Each tab's component is the JScrollPane added by drawNewTweets, and its view is the
		// table.
		return index < 0 ? null : (JTable)((JScrollPane)tabs.getComponentAt(index)).getViewport().getView();
	}

	static String text(String tab) {
		JTable table = table(tab);
		StringBuilder text = new StringBuilder();
		for(int row = 0; table != null && row < table.getRowCount(); row++){
			// Column 1 holds the TweetM, so append uses its toString, the text a row shows.
			text.append(table.getValueAt(row, 1)).append('\n');
		}
		return text.toString();
	}

	static void waitForText(final String tab, final String part) throws Exception {
		waitFor(part + " in " + tab, new Callable<Boolean>() {
			public Boolean call() { return text(tab).contains(part); }
		});
	}

	static void selectTab(final String tab) throws Exception {
		// invokeAndWait makes the tab change and its listener run on the event thread before the
		// test goes on.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTabbedPane tabs = TwitterStub.find(TwMain.gui, JTabbedPane.class);
				tabs.setSelectedIndex(tabs.indexOfTab(tab));
			}
		});
	}

	@Test
	public void startShowsTimelineNewestFirstWithIconsKeywordTabAndNgWords() throws Exception {
		waitForText("タイムライン", "older tweet");
		String timeline = text("タイムライン");
		// The newer tweet must come first, since addTweets and drawNewTweets keep the newest row
		// on top.
		assertTrue(timeline.indexOf("newer tweet") < timeline.indexOf("older tweet"));
		assertFalse(timeline.contains("SPAM"));
		JTable table = table("タイムライン");
		// Row height and icon width are both expected to be 48 pixels.
		assertEquals(48, table.getRowHeight());
		assertEquals(48, ((ImageIcon)table.getValueAt(0, 0)).getIconWidth());
		waitForText("langs", "#java");
		assertFalse(text("langs").contains("python"));
	}

	@Test
	public void updateButtonReloadsAndLogKeepsReceivedTweets() throws Exception {
		bob.updateStatus("fresh news");
		click(TwMain.gui, "更新");
		waitForText("タイムライン", "fresh news");
		// Log files are named twitter, then 14 digits, then .csv; the first match is read.
		File[] logs = new File(".").listFiles((dir, name) -> name.matches("twitter\\d{14}\\.csv"));
		String log = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8");
		assertTrue(log.contains("\"bob\",\"fresh news\""));
		// The NG-worded tweet is skipped before logging, so it never reaches the log.
		assertFalse(log.contains("SPAM"));
	}

	@Test
	public void mentionsAndDirectMessagesLoadWhenTheirTabIsChosen() throws Exception {
		// Choosing the tab alone triggers the load; no reload button is pressed.
		selectTab("Reply");
		waitForText("Reply", "RT @carol");
		JTable replies = table("Reply");
		Component retweet = replies.prepareRenderer(replies.getCellRenderer(0, 1), 0, 1);
		// Row 0 is the retweet, in blue; row 1 is the mention addressed to @Alice, in red.
		assertEquals(Color.BLUE, retweet.getForeground());
		Component forYou = replies.prepareRenderer(replies.getCellRenderer(1, 1), 1, 1);
		assertEquals(Color.RED, forYou.getForeground());
		selectTab("DM");
		waitForText("DM", "a secret");
	}

	@Test
	public void sendPostsWithFooterAndReplyCarriesItsStatus() throws Exception {
		final JTextField field = TwitterStub.find(TwMain.gui, JTextField.class);
		// An empty field must post nothing; the sleep gives any post time to happen before the
		// check.
		click(TwMain.gui, "送信");
		Thread.sleep(1000);
		assertEquals(0, alice.getUserTimeline().size());

		field.setText("hello world");
		click(TwMain.gui, "送信");
		waitForText("タイムライン", "hello world #tw");
		assertEquals("", field.getText());

		TwMain.receiveReplyToAction(new TweetM(mention));
		assertEquals("@carol ", field.getText());
		field.setText(field.getText() + "yes");
		click(TwMain.gui, "送信");
		waitForText("タイムライン", "@carol yes #tw");
		Status reply = alice.getUserTimeline().get(0);
		// The reply carries the mention's status ID through replySid.
		assertEquals(mention.getId(), reply.getInReplyToStatusId());
	}

	@Test
	public void rowMenuOpensUserTweetsAndFavoritesAndFollows() throws Exception {
		selectTab("Reply");
		waitForText("Reply", "@Alice lunch?");
		menu("Reply", "carol", "ユーザーのつぶやき");
		waitForText("carol", "@Alice lunch?");
		menu("Reply", "carol", "お気に入り");
		waitForText("carolのお気に入り", "older tweet");
		menu("Reply", "carol", "フォローする");
		TwitterStub.sawDialog("ユーザ carol をフォローしました");
		// Following carol puts her posts in the home timeline.
		assertTrue(alice.getHomeTimeline().stream().anyMatch(s -> s.getUser().getScreenName().equals("carol")));
		// An unknown user makes the follow fail and show an error message.
		TwMain.addFollow("nobody");
		TwitterStub.sawDialog("ユーザ nobody をフォローできませんでした");
	}

	/** right-clicks the row of this user's tweet and chooses the menu item */
	static void menu(final String tab, final String user, final String item) throws Exception {
		waitFor("the loop to take the last request", new Callable<Boolean>() {
			// Waits until no mentions reload is pending and TwMain is in normal mode, so no reload
			// inserts rows and shifts indexes while the row is being found.
			public Boolean call() { return !TwMain.goMentionReload && TwMain.thread_type == TwMain.THREAD_TYPE_NORMAL; }
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable table = table(tab);
				int row = 0;
				while(!((TweetM)table.getValueAt(row, 1)).getUserid().equals(user)) row++;
				java.awt.Rectangle cell = table.getCellRect(row, 1, true);
				// A MOUSE_CLICKED event for button 3 counts as a right-click in
				// SwingUtilities.isRightMouseButton, so executeMouseClickEvent shows the menu.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.META_DOWN_MASK,
						cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
				// The shown popup is the first element of the menu selection path; its items are
				// matched by label and clicked.
				JPopupMenu popup = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
				for(Component menuItem : popup.getComponents()){
					if(((javax.swing.JMenuItem)menuItem).getText().equals(item)) ((javax.swing.JMenuItem)menuItem).doClick();
				}
			}
		});
	}

	@Test
	public void previewShowsSelectedTweetAndFollowsItsLinks() throws Exception {
		selectTab("タイムライン");
		waitForText("タイムライン", "newer tweet");
		final Htmlrenderer preview = TwitterStub.find(TwMain.gui, Htmlrenderer.class);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable table = table("タイムライン");
				int row = 0;
				while(!table.getValueAt(row, 1).toString().contains("newer tweet")) row++;
				table.setRowSelectionInterval(row, row);
				// Calling the renderer for the selected row is what updates the preview in this
				// test.
				table.getCellRenderer(row, 1).getTableCellRendererComponent(table, table.getValueAt(row, 1), true, true, row, 1);
			}
		});
		String html = preview.getText();
		// URLs in the text become links in the preview, and the icon is shown 48 wide.
		assertTrue(html.contains("href=\"http://example.com/page\""));
		assertTrue(html.contains("bob.png") && html.contains("width=\"48\""));

		// The !iconsize link switches the icon to 24 wide. The @ and # links open user and search
		// tabs.
		link(preview, "!iconsize");
		assertTrue(preview.getText().contains("width=\"24\""));
		link(preview, "@carol");
		waitForText("carol", "@Alice lunch?");
		link(preview, "#java");
		waitForText("#java", "newer tweet about #java");
		assertFalse(text("#java").contains("python"));
	}

	static void link(final Htmlrenderer preview, final String href) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The event carries href only as its description and a null URL, and the preview's
				// listener is called directly.
				preview.hyperlinkUpdate(new HyperlinkEvent(preview, HyperlinkEvent.EventType.ACTIVATED, null, href));
			}
		});
	}
}
