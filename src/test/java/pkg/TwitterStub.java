/*
 * Starts a Python HTTP server from stubs/twitter_stub.py on a free local port, points Twitter4J's
 * REST and OAuth URLs at it through system properties, and runs a daemon thread that presses OK on
 * each newly showing JOptionPane. All of this happens once per JVM, when the class is first
 * initialized. Answered dialog messages go into dialogs for sawDialog to poll, and input dialogs
 * whose message holds a URL get a PIN fetched from that URL. find, all and click walk a component
 * tree so tests can reach windows and buttons.
 */
package pkg;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;

/**
 * Test helper: runs stubs/twitter_stub.py on a free port, points Twitter4J at it by its
 * twitter4j.* settings, and answers the program's dialogs as a user would.
 */
class TwitterStub {

	/**
	 * Holds the messages of answered dialogs in order; it is only ever added to. It is
	 * synchronized because the answerer thread adds while test threads iterate under its lock.
	 */
	static final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
	/** who signs in at the next PIN dialog; a wrong PIN is given first while wrongPins > 0 */
	static volatile String pinUser = "alice";
	/**
	 * Counts down at each PIN dialog; for example, 2 makes the first two PIN dialogs get 0000000.
	 */
	static volatile int wrongPins = 0;

	static {
		try{
			// Port 0 asks the system for a free port, which is closed again so the server can bind
			// it.
			ServerSocket socket = new ServerSocket(0);
			int port = socket.getLocalPort();
			socket.close();
			// Falls back to the working directory when basedir is unset; server output goes to
			// stub.log.
			File script = new File(System.getProperty("basedir", "."), "stubs/twitter_stub.py");
			final Process stub = new ProcessBuilder("python3", script.getPath(), String.valueOf(port))
					.redirectErrorStream(true).redirectOutput(new File("stub.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() { stub.destroy(); }
			});
			String base = "http://127.0.0.1:" + port + "/";
			// These are set before any TwitterFactory is built, because Twitter4J reads its
			// configuration from twitter4j.* system properties.
			System.setProperty("twitter4j.restBaseURL", base + "1.1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
			System.setProperty("twitter4j.oauth.consumerKey", "test-key");
			System.setProperty("twitter4j.oauth.consumerSecret", "test-secret");
			// Polls until the server accepts a connection, trying about 100 times at 100 ms
			// intervals (roughly 10 seconds) before rethrowing the connect failure.
			for(int i = 0; ; i++){
				try{
					new Socket("127.0.0.1", port).close();
					break;
				}catch(Exception ex){
					if(i > 100) throw ex;
					Thread.sleep(100);
				}
			}
		}catch(Exception ex){
			// A static initializer cannot throw checked exceptions, so a failure here makes the
			// class fail to initialize.
			throw new RuntimeException(ex);
		}
		Thread answerer = new Thread() {
			public void run() {
				// Remembering answered panes stops a dialog that is still showing on the next pass
				// from being answered twice.
				List<JOptionPane> answered = new ArrayList<JOptionPane>();
				while(true){
					for(Window window : Window.getWindows()){
						final JOptionPane pane = find(window, JOptionPane.class);
						if(window.isShowing() && pane != null && !answered.contains(pane)){
							answered.add(pane);
							answer(pane);
						}
					}
					// Scans every 50 ms, and an interrupt ends the thread.
					try{ Thread.sleep(50); }catch(InterruptedException ex){ return; }
				}
			}
		};
		answerer.setDaemon(true);
		answerer.start();
	}

	private static void answer(final JOptionPane pane) {
		String message = String.valueOf(pane.getMessage());
		dialogs.add(message);
		Object input = pane.getInitialSelectionValue();
		Matcher url = Pattern.compile("http\\S+").matcher(message);
		// Only an input dialog whose message contains a URL is treated as a PIN prompt;
		// url.group() is the first non-space run starting with http.
		if(pane.getWantsInput() && url.find()){
			// Post-decrement tests the old value, so wrongPins of 1 sends one wrong PIN and then
			// leaves 0.
			input = wrongPins-- > 0 ? "0000000" : pin(url.group(), pinUser);
		}
		final Object value = input;
		// Changes to the pane run on the event thread, and the input value is set before the value
		// that closes the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if(pane.getWantsInput()) pane.setInputValue(value);
				pane.setValue(JOptionPane.OK_OPTION);
			}
		});
	}

	/** the PIN that the stand-in's authorize page gives to this screen name */
	static String pin(String authorizeUrl, String name) {
		try{
			// Appends screen_name to the authorize URL and takes the first seven-digit run on the
			// page; it returns null if there is none.
			Scanner page = new Scanner(new URL(authorizeUrl + "&screen_name=" + name).openStream(), "UTF-8");
			return page.findWithinHorizon("\\d{7}", 0);
		}catch(Exception ex){
			throw new RuntimeException(ex);
		}
	}

	/** a Twitter4J client signed in at the stand-in as this screen name */
	static Twitter user(String name) throws Exception {
		// Runs the same PIN flow directly, without any dialog.
		Twitter twitter = new TwitterFactory().getInstance();
		RequestToken token = twitter.getOAuthRequestToken();
		twitter.getOAuthAccessToken(token, pin(token.getAuthorizationURL(), name));
		return twitter;
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Tries up to 150 times at 100 ms intervals (about 15 seconds), then fails the test.
		for(int i = 0; i < 150; i++){
			if(condition.call()) return;
			Thread.sleep(100);
		}
		assertTrue("timed out: " + what, false);
	}

	/**
	 * Either returns true or fails the test, and it also matches dialogs seen in earlier tests.
	 */
	static boolean sawDialog(final String part) throws Exception {
		waitFor("dialog " + part, new Callable<Boolean>() {
			public Boolean call() {
				synchronized(dialogs){
					for(String message : dialogs) if(message.contains(part)) return true;
				}
				return false;
			}
		});
		return true;
	}

	/**
	 * Returns the first match in depth-first order, root before children, or null when there is
	 * none.
	 */
	static <T extends Component> T find(Component root, Class<T> type) {
		List<T> found = all(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if(type.isInstance(root)) found.add((T)root);
		if(root instanceof Container){
			for(Component child : ((Container)root).getComponents()){
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** the button with this label, pressed on the event thread as a click would */
	static void click(Component root, String label) throws Exception {
		// Clicks only the first button whose text equals label exactly; invokeAndWait returns
		// after its listeners have run.
		for(final AbstractButton button : all(root, AbstractButton.class)){
			if(label.equals(button.getText())){
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() { button.doClick(); }
				});
				return;
			}
		}
		assertTrue("no button " + label, false);
	}
}
