/*
 * Main window: a send field with a remaining-character count, an HTML preview above the tweet
 * tabs, and a status line with reload and settings buttons. Loading and drawing are split.
 * loadTweet fetches from the API on any thread, and addTweets queues rows in each tab's pending
 * list. drawNewTweets, run on the event thread, moves pending rows into the tables and adds newly
 * created tabs to the pane. Buttons and tab changes do no network work here; they only set fields
 * in TwMain. tabList, loggedSids and each tab's pending list are shared between these threads.
 */
package pkg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import twitter4j.DirectMessage;
import twitter4j.Paging;
import twitter4j.Query;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;

/**
 * メイン画面
 */
public class TwGUI extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;

	/** loadTweetの種類ごとのタブ名(0:タイムライン 1:Reply 2:DM 3:検索 4:お気に入り 5:ユーザー) */
	private static final String[] TAB_NAMES = {"タイムライン", "Reply", "DM", "", "のお気に入り", ""};

	//Twitterとの接続
	private NetworkConnector tclient;

	private JTabbedPane tabs = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
	/**
	 * Holds every tab created so far, in creation order. A tab can be here before drawNewTweets
	 * has put it in the pane. Readers loop over a toArray copy so a concurrent add cannot break
	 * the loop.
	 */
	private Vector<TweetTab> tabList = new Vector<TweetTab>();
	//ログに出力済みのID
	private HashSet<String> loggedSids = new HashSet<String>();
	/**
	 * Kept so the tab change listener can tell when the mentions or DM tab comes to the front.
	 */
	private TweetTab replyTab;
	private TweetTab dmTab;

	private JTextField tweetField = new JTextField();
	private JLabel countLabel = new JLabel("140");
	private JButton sendButton = new JButton("送信");
	private JButton reloadButton = new JButton("更新");
	private JButton configButton = new JButton("設定");
	private JLabel leftSecLabel = new JLabel(" ");
	private Htmlrenderer preview = new Htmlrenderer(this);
	private String previewHtml = "";

	//リプライ先のステータスID
	private String replySid = null;

	/**
	 * タブ1つ分のテーブルと、まだ描画していないツイート
	 */
	class TweetTab {
		/**
		 * The key getTab uses to find a tab, and the label shown on it.
		 */
		String title;
		/**
		 * Null for timeline, reply, DM, search, favorite and user tabs. Non-null marks a keyword
		 * tab that collects any tweet containing one of these words.
		 */
		String[] words;
		/**
		 * Column 0 is declared ImageIcon so JTable draws the icon as an image; column 1 holds the
		 * TweetM itself. No cell can be edited.
		 */
		DefaultTableModel model = new DefaultTableModel(new Object[]{"", ""}, 0) {
			private static final long serialVersionUID = 1L;
			public Class<?> getColumnClass(int column) {
				return column == 0 ? ImageIcon.class : Object.class;
			}
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		JTable table = new JTable(model);
		JScrollPane scroll = new JScrollPane(table);
		/**
		 * Rows fetched but not yet drawn, newest first. addTweets fills it and drawNewTweets
		 * empties it under this Vector's lock.
		 */
		Vector<Object[]> pending = new Vector<Object[]>();
		/**
		 * Status IDs already queued in this tab, so a reload returning the same tweets adds no
		 * duplicate rows. Nothing is ever removed from it.
		 */
		HashSet<String> sids = new HashSet<String>();

		TweetTab(String title, String[] words) {
			this.title = title;
			this.words = words;
			table.setTableHeader(null);
			// Row height and icon column width follow TWSettings.screenspace; the tests expect 48
			// pixels.
			table.setRowHeight(TWSettings.screenspace);
			table.getColumnModel().getColumn(0).setMaxWidth(TWSettings.screenspace + 4);
			table.getColumnModel().getColumn(1).setCellRenderer(new PlainTextCellRenderer(TwGUI.this));
			table.addMouseListener(new TableMouseEventExecuter(TwGUI.this));
		}
	}

	public TwGUI() {
		super("Twitter");
		setSize(TWSettings.window_width, TWSettings.window_height);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// The first three tabs are created in this order so index 0, chosen by showDefaultTab, is
		// the timeline; drawNewTweets then puts them in the pane.
		getTab(0, null);
		replyTab = getTab(1, null);
		dmTab = getTab(2, null);
		drawNewTweets();
		tabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Using |= keeps a reload request already set in TwMain from being cleared when
				// some other tab is chosen.
				TwMain.goMentionReload |= tabs.getSelectedComponent() == replyTab.scroll;
				TwMain.goDMReload |= tabs.getSelectedComponent() == dmTab.scroll;
			}
		});

		JPanel sendPanel = new JPanel(new BorderLayout());
		sendPanel.add(tweetField, BorderLayout.CENTER);
		JPanel sendButtons = new JPanel();
		sendButtons.add(countLabel);
		sendButtons.add(sendButton);
		sendPanel.add(sendButtons, BorderLayout.EAST);

		JScrollPane previewScroll = new JScrollPane(preview);
		// preview_height is scaled by 100 to get pixels, so a value of 2 gives a 200-pixel
		// preview.
		previewScroll.setPreferredSize(new Dimension(0, (int)(100 * TWSettings.preview_height)));
		preview.addHyperlinkListener(preview);
		JPanel center = new JPanel(new BorderLayout());
		center.add(previewScroll, BorderLayout.NORTH);
		center.add(tabs, BorderLayout.CENTER);

		JPanel statusPanel = new JPanel(new BorderLayout());
		statusPanel.add(leftSecLabel, BorderLayout.CENTER);
		JPanel statusButtons = new JPanel();
		statusButtons.add(reloadButton);
		statusButtons.add(configButton);
		statusPanel.add(statusButtons, BorderLayout.EAST);

		getContentPane().add(sendPanel, BorderLayout.NORTH);
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);
		tweetField.addActionListener(this);
		sendButton.addActionListener(this);
		reloadButton.addActionListener(this);
		configButton.addActionListener(this);

		// Created after the window's parts are built, because this can block in the PIN dialog and
		// retry loop until sign-in succeeds.
		tclient = new NetworkConnector();

		//初回起動時は設定画面を開く(OKされるまでTwMainが待つ)
		if(!TWSettings.initialized){
			openConfigScreen();
		}
	}

	public void actionPerformed(ActionEvent ev) {
		// Enter in the field and the send button both only copy the text into TwMain.sendTweet;
		// nothing is posted on the event thread here.
		if(ev.getSource() == tweetField || ev.getSource() == sendButton){
			TwMain.sendTweet = tweetField.getText();
		}
		if(ev.getSource() == reloadButton){
			TwMain.pushButton = true;
		}
		if(ev.getSource() == configButton){
			openConfigScreen();
		}
	}

	private void openConfigScreen() {
		// The main window stays disabled while the settings window is open; ConfigTest shows it is
		// enabled again after OK.
		setEnabled(false);
		new ConfigScreen(this);
	}

	public void drawScreen() {
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public void showDefaultTab() {
		tabs.setSelectedIndex(0);
	}

	public NetworkConnector getTclient() {
		return tclient;
	}

	public NetworkConnector getNetworkConnector() {
		return tclient;
	}

	/**
	 * 認証をやりなおす
	 */
	public void resetTclient() {
		// Runs NetworkConnector's sign-in loop again and blocks until it succeeds.
		tclient = new NetworkConnector();
	}

	/**
	 * 残り文字数を表示する
	 */
	public void opTextField() {
		// Counts UTF-16 chars and goes negative past 140: 150 chars show -10.
		countLabel.setText(String.valueOf(140 - tweetField.getText().length()));
	}

	public void setLeftSecView(int sec) {
		leftSecLabel.setText("次の更新まで " + sec + " 秒");
	}

	public void setLeftSecMessage_reloadNow() {
		leftSecLabel.setText("Twitterサーバ接続中...");
	}

	public void setReply(String userid, String sid) {
		// The reply target survives edits to the text until a successful send clears it.
		replySid = sid;
		tweetField.setText("@" + userid + " ");
		tweetField.requestFocus();
	}

	/**
	 * 入力欄のツイートをフッタ付きで送信する(空なら送らない)
	 */
	public void sendTweet() {
		String text = tweetField.getText();
		// An empty field posts nothing, and AppTest checks that no status appears.
		if(text.length() < 1){
			return;
		}
		try{
			// The footer is added to every post: hello world with footer " #tw" posts "hello world
			// #tw".
			StatusUpdate update = new StatusUpdate(text + TWSettings.footer);
			if(replySid != null){
				// replySid is the decimal status ID from TweetM.getSid, parsed back to a long.
				update.setInReplyToStatusId(Long.parseLong(replySid));
			}
			tclient.getTwitter().updateStatus(update);
			// Field and reply target are cleared only after the post succeeds, so a failure leaves
			// the text for another try. The timeline reload then shows the new post.
			tweetField.setText("");
			replySid = null;
			loadTweet(0);
		}catch(Exception ex){
			ex.printStackTrace();
			meseageDialogError("ツイートを送信できませんでした\n\n" + ex.getMessage(), "エラー");
		}
	}

	public void loadTweet(int type) {
		loadTweet(type, null);
	}

	/**
	 * ツイートを読み込んで該当タブ(とキーワードタブ)に追加する
	 * @param type 0:タイムライン 1:Reply 2:DM 3:検索 4:お気に入り 5:ユーザーのつぶやき
	 * @param uid ユーザーID(3は検索語)
	 */
	public void loadTweet(int type, String uid) {
		try{
			Twitter twitter = tclient.getTwitter();
			// Page 1 with TWSettings.loadCount items; the search (type 3) ignores this paging and
			// uses Query's defaults.
			Paging paging = new Paging(1, TWSettings.loadCount);
			List<Status> statuses = new ArrayList<Status>();
			List<TweetM> tweets = new ArrayList<TweetM>();
			if(type == 0) statuses = twitter.getHomeTimeline(paging);
			if(type == 1) statuses = twitter.getMentionsTimeline(paging);
			if(type == 3) statuses = twitter.search(new Query(uid)).getTweets();
			if(type == 4) statuses = twitter.getFavorites(uid, paging);
			if(type == 5) statuses = twitter.getUserTimeline(uid, paging);
			// DMs become TweetM rows just like statuses. For type 2 the status list stays empty,
			// so only the DMs are added.
			if(type == 2){
				for(DirectMessage dm : twitter.getDirectMessages(paging)){
					tweets.add(new TweetM(dm));
				}
			}
			for(Status status : statuses){
				tweets.add(new TweetM(status));
			}
			// getTab creates a user, search or favorite tab on its first load, but that tab only
			// reaches the pane at the next drawNewTweets.
			addTweets(getTab(type, uid), tweets);
		}catch(Exception ex){
			// Failures are only printed, so a failed load leaves every table unchanged.
			ex.printStackTrace();
		}
	}

	private TweetTab getTab(int type, String uid) {
		// A null uid counts as empty: type 0 gives タイムライン, and type 5 with uid carol gives carol.
		return getTab((uid == null ? "" : uid) + TAB_NAMES[type], null);
	}

	private TweetTab getTab(String title, String[] words) {
		// Lookup and creation share one lock, so two threads asking for the same title get one
		// tab. An existing tab is returned as is, even if different words are passed.
		synchronized(tabList){
			for(TweetTab tab : tabList){
				if(tab.title.equals(title)){
					return tab;
				}
			}
			TweetTab tab = new TweetTab(title, words);
			tabList.add(tab);
			return tab;
		}
	}

	/**
	 * NGワードを含まない新しいツイートを描画待ちに加え、初めて受信したものはログに出力する
	 */
	private synchronized void addTweets(TweetTab target, List<TweetM> tweets) {
		//古い順に先頭へ入れて、新しいものが上になるようにする
		for(int i = tweets.size() - 1; i >= 0; i--){
			TweetM tweet = tweets.get(i);
			// NG words are checked before both queuing and logging, so a filtered tweet is neither
			// shown nor written to the log.
			if(containsWord(tweet.getText(), TWSettings.ngwords)){
				continue;
			}
			// The same row array is shared by the target and by every keyword tab it lands in.
			Object[] row = {IconFactory.getIcon(tweet.getIconUrl()), tweet};
			// Set.add returns false for an ID already in the tab, which skips the row. Walking
			// oldest first and inserting at 0 leaves the newest on top: for tweets [N, O], O goes
			// in, then N before it, giving [N, O].
			if(target.sids.add(tweet.getSid())){
				target.pending.add(0, row);
			}
			try{
				// Each status ID is logged once for the whole window, however many tabs or reloads
				// bring it. A logging error does not stop the queuing.
				if(loggedSids.add(tweet.getSid())){
					LogWriter.outLog(tweet.getResultLine(false));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// Each keyword tab whose words match also gets the row, once per that tab's own sids
			// set.
			for(TweetTab tab : tabList.toArray(new TweetTab[0])){
				if(tab.words != null && containsWord(tweet.getText(), tab.words) && tab.sids.add(tweet.getSid())){
					tab.pending.add(0, row);
				}
			}
		}
		LogWriter.flush();
	}

	/**
	 * 大小文字を区別せずに、空でないいずれかの語を含むかどうか
	 */
	private static boolean containsWord(String text, String[] words) {
		for(String word : words){
			// Without the length check an empty entry would match every text. For words ["",
			// "Java"] and text "about #java", the first is skipped and the second matches.
			if(word.length() > 0 && text.toLowerCase().contains(word.toLowerCase())){
				return true;
			}
		}
		return false;
	}

	/**
	 * 描画待ちのツイートを各テーブルの先頭に描画する(EDTから呼ぶ)
	 */
	void drawNewTweets() {
		// Tabs created by getTab on other threads are added to the pane here, in tabList order.
		for(TweetTab tab : tabList.toArray(new TweetTab[0])){
			if(tabs.indexOfComponent(tab.scroll) < 0){
				tabs.addTab(tab.title, tab.scroll);
			}
			// Holding the Vector's lock across copy and clear stops addTweets from adding a row in
			// between that clear would then drop.
			synchronized(tab.pending){
				// Walking from the end and inserting each row at 0 keeps pending's order: with [N,
				// O], O is inserted first and N above it.
				for(int i = tab.pending.size() - 1; i >= 0; i--){
					tab.model.insertRow(0, tab.pending.get(i));
				}
				tab.pending.clear();
			}
		}
		repaintAllJTable();
	}

	/**
	 * Checks every tab, not only the timeline, for rows waiting to be drawn.
	 */
	public boolean isExistNewTweetTimelineTab() {
		for(TweetTab tab : tabList.toArray(new TweetTab[0])){
			if(!tab.pending.isEmpty()){
				return true;
			}
		}
		return false;
	}

	/**
	 * キーワードタブを作る(いずれかの語を含むツイートを集める)
	 */
	public void createJTableConst(String name, String[] words) {
		// Makes a keyword tab only if no tab has that title yet. Later loads feed it through
		// addTweets, and it appears at the next drawNewTweets.
		getTab(name, words);
	}

	public void repaintAllJTable() {
		for(TweetTab tab : tabList.toArray(new TweetTab[0])){
			tab.table.repaint();
		}
	}

	public void openusertab_and_load(String id) {
		openTabAndLoad(5, id);
	}

	public void openSearchtab_and_load(String tag) {
		openTabAndLoad(3, tag);
	}

	private void openTabAndLoad(final int type, final String uid) {
		// The tab is created and drawn on the calling thread so it can be selected at once. The
		// fetch runs on a new thread, and its rows show at a later drawNewTweets.
		TweetTab tab = getTab(type, uid);
		drawNewTweets();
		tabs.setSelectedComponent(tab.scroll);
		new Thread() {
			public void run() {
				loadTweet(type, uid);
			}
		}.start();
	}

	/**
	 * 選択中のツイートをアイコン付きでプレビューに表示する
	 */
	public void setpreviewText(String html) {
		// The same HTML as last time returns early, so repeated calls for one row do not reset the
		// preview.
		if(html.equals(previewHtml)){
			return;
		}
		previewHtml = html;
		for(TweetTab tab : tabList.toArray(new TweetTab[0])){
			// Only the visible tab's selected row sets the preview's tweet, read from column 1.
			if(tab.scroll == tabs.getSelectedComponent() && tab.table.getSelectedRow() >= 0){
				preview.setTweetM((TweetM)tab.table.getValueAt(tab.table.getSelectedRow(), 1));
			}
		}
		preview.setTextWithIcon(html);
	}

	/**
	 * ツイートの行を右クリックしたらメニューを出す
	 */
	public void executeMouseClickEvent(MouseEvent e) {
		final JTable table = (JTable)e.getSource();
		final int row = table.rowAtPoint(e.getPoint());
		// Only a right-click on a row goes on; a click below the last row gives -1.
		if(!SwingUtilities.isRightMouseButton(e) || row < 0){
			return;
		}
		table.setRowSelectionInterval(row, row);
		final TweetM tweet = (TweetM)table.getValueAt(row, 1);
		// One listener serves all four items and dispatches on the item label, which is the action
		// command. The tweet is captured when the menu opens.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				String command = ev.getActionCommand();
				if(command.equals("返信")) TwMain.receiveReplyToAction(tweet);
				if(command.equals("ユーザーのつぶやき")) TwMain.receiveUserTweet(tweet.getUserid());
				if(command.equals("お気に入り")) TwMain.receiveFavorite(tweet.getUserid());
				if(command.equals("フォローする")) TwMain.addFollow(tweet.getUserid());
			}
		};
		JPopupMenu menu = new JPopupMenu();
		for(String label : new String[]{"返信", "ユーザーのつぶやき", "お気に入り", "フォローする"}){
			JMenuItem item = new JMenuItem(label);
			item.addActionListener(listener);
			menu.add(item);
		}
		menu.show(table, e.getX(), e.getY());
	}

	public static void meseageDialog(String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void meseageDialogError(String message) {
		meseageDialogError(message, "エラー");
	}

	public static void meseageDialogError(String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static boolean messageDialogYesno(String message) {
		// True only for Yes; No or closing the dialog gives false.
		return JOptionPane.showConfirmDialog(null, message, "確認", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
