/*
 * Builds a settings window whose fields are filled from the static TWSettings values and writes
 * edited values back when OK is pressed. The constructor fills setting panels using GridBagLayout,
 * puts them in a tabbed pane above OK and Cancel buttons, shows the frame, and routes every button
 * to actionPerformed. On OK, the numeric fields are parsed and the text, NG words and log flag are
 * copied into TWSettings. TWSettings.save() then runs, the window is hidden through closewindow,
 * and settings are marked initialized. The close box and Cancel both end in closewindow, which
 * re-enables the TwGUI main window.
 */
package pkg;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ConfigScreen extends JFrame implements ActionListener {

	/**
	 * Main window this dialog works for; it is used to reset the client, repaint tables, read the
	 * window size and re-enable itself on close.
	 */
	private TwGUI gui;
	private static final long serialVersionUID = 3994293221906963967L;
	// タブ(設定画面)
	private JTabbedPane tabscreen;
	// ボタン
	private JButton font_faceButton;
	private JButton fileChooserButton;
	private JButton ok_button;
	private JButton cancel_button;

	// 各部品
	private JLabel lbl_OAuthKey;
	private JTextField txt_OAuthKey;
	private JButton button_GetOAuthKey;
	private JLabel lbl_id;
	private JTextField txt_id;
	private JLabel lbl_pwd;
	private JPasswordField txt_pwd;
	private JLabel lbl_webbrowser;
	private JTextField txt_webbrowser;
	private JLabel lbl_get_count;
	private JTextField txt_get_cownt;
	private JLabel lbl_reloadcount;
	private JTextField txt_reloadcount;
	private JLabel lbl_replyreloadcount;
	private JTextField txt_replyreloadcount;
	private JLabel lbl_dmreloadcount;
	private JTextField txt_dmreloadcount;
	private JCheckBox chk_postToReload;
	private JCheckBox chk_receiveRT;
	private JCheckBox chk_receiveSindanMaker;
	private JCheckBox chk_saveLog;
	private JCheckBox chk_nonAtReply;
	private JLabel lbl_footer;
	private JTextField txt_footer;
	private JLabel lbl_font_face;
	private JTextField txt_font_face;
	private JLabel lbl_ng_words;
	private JTextArea txt_ng_words;
	private JLabel lbl_sound_reload;
	private JTextField txt_sound_reload;
	private JLabel lbl_sound_reply;
	private JTextField txt_sound_reply;
	private JLabel lbl_sound_dm;
	private JTextField txt_sound_dm;
	private JLabel lbl_sound_send;

	private JTextField txt_sound_send;

	// パネル
	private JPanel setting_screen1;
	private JPanel setting_screen2;
	private JPanel setting_screen3;

	// レイアウト関係
	private GridBagLayout layout1;
	/**
	 * Each GridBagConstraints is reused for every component of its panel, which works because
	 * GridBagLayout.setConstraints stores a copy, so later changes don't move components already
	 * placed.
	 */
	private GridBagConstraints gbc1;
	private GridBagLayout layout2;
	private GridBagConstraints gbc2;
	private GridBagLayout layout3;
	private GridBagConstraints gbc3;
	private GridBagLayout layout0;
	private GridBagConstraints gbc0;

	// 呼べないようにする
	private ConfigScreen() {
	}

	/**
	 * Builds and immediately shows the window; twGui must be non-null because actionPerformed and
	 * closewindow call methods on it.
	 */
	public ConfigScreen(TwGUI twGui) {
		super();

		gui = twGui;
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// レイアウトとGridBagConstraintsを生成
		layout0 = new GridBagLayout();
		gbc0 = new GridBagConstraints();
		layout1 = new GridBagLayout();
		gbc1 = new GridBagConstraints();
		layout2 = new GridBagLayout();
		gbc2 = new GridBagConstraints();
		layout3 = new GridBagLayout();
		gbc3 = new GridBagConstraints();

		// セッティングパネルを生成
		setting_screen1 = new JPanel();
		setting_screen2 = new JPanel();
		setting_screen3 = new JPanel();
		setting_screen1.setLayout(layout1);
		// fill BOTH makes each component stretch to fill its whole grid cell in both directions.
		gbc1.fill = GridBagConstraints.BOTH;
		setting_screen2.setLayout(layout2);
		gbc2.fill = GridBagConstraints.BOTH;
		setting_screen3.setLayout(layout3);
		gbc3.fill = GridBagConstraints.BOTH;
		gbc0.fill = GridBagConstraints.BOTH;

		this.setLayout(layout0);

		// ここにラベルや真っ白のパネルを作ります

		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 0;
		lbl_id = new JLabel("OAuth認証 : ");
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(lbl_id, gbc1);
		setting_screen1.add(lbl_id);

		gbc1.weightx = 3.0;
		gbc1.weighty = 0;
		gbc1.gridx = 1;
		gbc1.gridy = 1;
		button_GetOAuthKey = new JButton("認証をやりなおす");
		button_GetOAuthKey.addActionListener(this);
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(button_GetOAuthKey, gbc1);
		setting_screen1.add(button_GetOAuthKey);
		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 4;
		lbl_get_count = new JLabel("通信時の取得数(MAX200)");
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(lbl_get_count, gbc1);
		setting_screen1.add(lbl_get_count);
		gbc1.weightx = 3.0;
		gbc1.weighty = 0;
		gbc1.gridx = 1;
		gbc1.gridy = 5;
		// Numeric fields start as the decimal text of the current TWSettings values; OK parses
		// them back with new Integer.
		txt_get_cownt = new JTextField(new Integer(TWSettings.loadCount)
				.toString());
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(txt_get_cownt, gbc1);
		setting_screen1.add(txt_get_cownt);

		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 6;
		lbl_reloadcount = new JLabel("タイムライン再読込間隔(分)");
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(lbl_reloadcount, gbc1);
		setting_screen1.add(lbl_reloadcount);
		gbc1.weightx = 3.0;
		gbc1.weighty = 0;
		gbc1.gridx = 1;
		gbc1.gridy = 7;
		txt_reloadcount = new JTextField(new Integer(TWSettings.reloadminute)
				.toString());
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(txt_reloadcount, gbc1);
		setting_screen1.add(txt_reloadcount);

		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 8;
		lbl_replyreloadcount = new JLabel("フォロワー以外からのリプライ再読込間隔(分)");
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(lbl_replyreloadcount, gbc1);
		setting_screen1.add(lbl_replyreloadcount);
		gbc1.weightx = 3.0;
		gbc1.weighty = 0;
		gbc1.gridx = 1;
		gbc1.gridy = 9;
		txt_replyreloadcount = new JTextField(new Integer(
				TWSettings.replyreloadMinute).toString());
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(txt_replyreloadcount, gbc1);
		setting_screen1.add(txt_replyreloadcount);

		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 10;
		lbl_dmreloadcount = new JLabel("ダイレクトメッセージ再読込間隔(分)");
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(lbl_dmreloadcount, gbc1);
		setting_screen1.add(lbl_dmreloadcount);
		gbc1.weightx = 3.0;
		gbc1.weighty = 0;
		gbc1.gridx = 1;
		gbc1.gridy = 11;
		txt_dmreloadcount = new JTextField(new Integer(
				TWSettings.dmreceiveMinute).toString());
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(txt_dmreloadcount, gbc1);
		setting_screen1.add(txt_dmreloadcount);

		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 12;
		lbl_footer = new JLabel("フッタ");
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(lbl_footer, gbc1);
		setting_screen1.add(lbl_footer);
		gbc1.weightx = 3.0;
		gbc1.weighty = 0;
		gbc1.gridx = 1;
		gbc1.gridy = 13;
		txt_footer = new JTextField(TWSettings.footer);
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(txt_footer, gbc1);
		setting_screen1.add(txt_footer);

		gbc1.weightx = 1.0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 14;
		lbl_font_face = new JLabel("フォント");
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(lbl_font_face, gbc1);
		setting_screen1.add(lbl_font_face);
		gbc1.weightx = 3.0;
		gbc1.weighty = 0;
		gbc1.gridx = 1;
		gbc1.gridy = 15;
		txt_font_face = new JTextField(TWSettings.font_face);
		// RELATIVE makes the font field the next-to-last component of row 15, so the 選択... button
		// at gridx 2 can end the row with REMAINDER.
		gbc1.gridwidth = GridBagConstraints.RELATIVE;
		layout1.setConstraints(txt_font_face, gbc1);
		setting_screen1.add(txt_font_face);

		// weightx 0 keeps column 2 at the button's preferred width, while the font field's column
		// absorbs the extra width.
		gbc1.weightx = 0;
		gbc1.weighty = 0;
		gbc1.gridx = 2;
		gbc1.gridy = 15;
		font_faceButton = new JButton("選択...");
		font_faceButton.addActionListener(this);
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(font_faceButton, gbc1);
		setting_screen1.add(font_faceButton);

		gbc1.weightx = 0;
		gbc1.weighty = 0;
		gbc1.gridx = 0;
		gbc1.gridy = 18;
		chk_saveLog = new JCheckBox("ログを保存する");
		chk_saveLog.addActionListener(this);
		// The checkbox starts from TWSettings.outputLog; its state is read back only when OK is
		// pressed.
		chk_saveLog.setSelected(TWSettings.outputLog);
		gbc1.gridwidth = GridBagConstraints.REMAINDER;
		layout1.setConstraints(chk_saveLog, gbc1);
		setting_screen1.add(chk_saveLog);

		// 2ページ目のページを作る
		gbc2.weightx = 1.0;
		gbc2.weighty = 0;
		gbc2.gridx = 0;
		gbc2.gridy = 0;
		lbl_ng_words = new JLabel("NG Word (改行して入力,大小文字は区別されません)");
		gbc2.gridwidth = GridBagConstraints.REMAINDER;
		layout2.setConstraints(lbl_ng_words, gbc2);
		setting_screen2.add(lbl_ng_words);

		// テキストエリア
		gbc2.weightx = 1.0;
		// weighty 20, against 0 for the label above it, gives the NG word area all of the panel's
		// extra vertical space.
		gbc2.weighty = 20;
		gbc2.gridx = 0;
		gbc2.gridy = 1;
		txt_ng_words = new JTextArea();
		txt_ng_words.setLineWrap(true);
		txt_ng_words.setText(TUtils.getStringFromArray(TWSettings.ngwords));
		JScrollPane ngscrollpane = new JScrollPane(txt_ng_words);
		// GridBagLayout starts from this 64x64 preferred size and then shares out extra space by
		// weight, so the area grows with the window.
		ngscrollpane.setPreferredSize(new Dimension(64, 64));
		gbc2.gridwidth = GridBagConstraints.REMAINDER;
		layout2.setConstraints(ngscrollpane, gbc2);
		setting_screen2.add(ngscrollpane);

		// 3ページ目(サウンド)
		gbc3.weightx = 1.0;
		gbc3.weighty = 0;
		gbc3.gridx = 0;
		gbc3.gridy = 0;
		lbl_sound_reload = new JLabel("タイムラインの受信");
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(lbl_sound_reload, gbc3);
		setting_screen3.add(lbl_sound_reload);
		gbc3.weightx = 3.0;
		gbc3.weighty = 0;
		gbc3.gridx = 1;
		gbc3.gridy = 1;
		txt_sound_reload = new JTextField(TWSettings.sound_reload);
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(txt_sound_reload, gbc3);
		setting_screen3.add(txt_sound_reload);

		gbc3.weightx = 1.0;
		gbc3.weighty = 0;
		gbc3.gridx = 0;
		gbc3.gridy = 2;
		lbl_sound_reply = new JLabel("リプライの受信");
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(lbl_sound_reply, gbc3);
		setting_screen3.add(lbl_sound_reply);
		gbc3.weightx = 3.0;
		gbc3.weighty = 0;
		gbc3.gridx = 1;
		gbc3.gridy = 3;
		txt_sound_reply = new JTextField(TWSettings.sound_reply);
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(txt_sound_reply, gbc3);
		setting_screen3.add(txt_sound_reply);

		gbc3.weightx = 1.0;
		gbc3.weighty = 0;
		gbc3.gridx = 0;
		gbc3.gridy = 4;
		lbl_sound_dm = new JLabel("DM受信");
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(lbl_sound_dm, gbc3);
		setting_screen3.add(lbl_sound_dm);
		gbc3.weightx = 3.0;
		gbc3.weighty = 0;
		gbc3.gridx = 1;
		gbc3.gridy = 5;
		txt_sound_dm = new JTextField(TWSettings.sound_dm);
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(txt_sound_dm, gbc3);
		setting_screen3.add(txt_sound_dm);

		gbc3.weightx = 1.0;
		gbc3.weighty = 0;
		gbc3.gridx = 0;
		gbc3.gridy = 6;
		lbl_sound_send = new JLabel("つぶやきの送信");
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(lbl_sound_send, gbc3);
		setting_screen3.add(lbl_sound_send);
		gbc3.weightx = 3.0;
		gbc3.weighty = 0;
		gbc3.gridx = 1;
		gbc3.gridy = 7;
		txt_sound_send = new JTextField(TWSettings.sound_send);
		gbc3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(txt_sound_send, gbc3);
		setting_screen3.add(txt_sound_send);

		// タブ
		tabscreen = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		// ページ追加
		tabscreen.add(setting_screen1, "基本設定");
		tabscreen.add(setting_screen2, "NG Word");

		// クラスに貼り付け
		gbc0.weightx = 10.0;
		gbc0.weighty = 20;
		gbc0.gridx = 0;
		gbc0.gridy = 0;
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		layout0.setConstraints(tabscreen, gbc0);
		super.getContentPane().add(tabscreen);

		gbc0.weightx = 1.0;
		gbc0.weighty = 0;
		gbc0.gridx = 1;
		gbc0.gridy = 1;
		// OK starts at column 1 with RELATIVE and Cancel ends the row at column 2, leaving column
		// 0 of the button row empty.
		gbc0.gridwidth = GridBagConstraints.RELATIVE;
		ok_button = new JButton("O K");
		ok_button.addActionListener(this);
		layout0.setConstraints(ok_button, gbc0);
		super.getContentPane().add(ok_button);
		gbc0.weightx = 1.0;

		gbc0.gridx = 2;
		gbc0.gridy = 1;
		gbc0.gridwidth = GridBagConstraints.REMAINDER;
		cancel_button = new JButton("Cancel");
		cancel_button.addActionListener(this);
		layout0.setConstraints(cancel_button, gbc0);
		super.getContentPane().add(cancel_button);

		// タイトルと大きさ
		super.setTitle("設定");
		super.setSize(320, 440);

		super.setLocationRelativeTo(null);
		// This replaces the DISPOSE_ON_CLOSE set at the start, so the close box only runs the
		// listener below, which hides the frame rather than disposing it.
		super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				closewindow();
			}
		});
		// The frame shows itself at the end of construction, so callers need not call setVisible.
		super.setVisible(true);
		super.requestFocus();
	}

	/**
	 * Chooses the action by event source; the branches are separate if statements, and a source
	 * matches at most one button field.
	 */
	public void actionPerformed(ActionEvent ev) {

		// OAUTHやりなおし
		if (ev.getSource() == button_GetOAuthKey) {
			// Only a true answer from the yes/no dialog goes on to overwrite the OAuth token and
			// reset the client.
			boolean result = TwGUI
					.messageDialogYesno("認証を解除して、再認証を行いますか？");
			if (result) {
				// The token is written first and resetTclient runs right away; this does not wait
				// for OK, and Cancel does not undo it.
				TWSettings.oauth_Token = "";
				gui.resetTclient();
			}
		}
		// フォント選択用フォントチューザー
		if (ev.getSource() == font_faceButton) {
			GraphicsEnvironment ge = GraphicsEnvironment
					.getLocalGraphicsEnvironment();
			// Offers every installed font by face name; for example, a system with 3 fonts gives 3
			// choices, with the first one preselected.
			Font fonts[] = ge.getAllFonts();
			String fontName[] = null;
			ArrayList<String> fontresult = new ArrayList<String>();
			for (int i = 0; i < fonts.length; i++) {
				fontresult.add(fonts[i].getFontName());
			}
			fontName = fontresult.toArray(new String[0]);
			Object name = JOptionPane.showInputDialog(this, "フォントを選択して下さい",
					"フォント", JOptionPane.INFORMATION_MESSAGE, null, fontName,
					fontName[0]);
			// A null result means the dialog was dismissed; otherwise the face goes into
			// TWSettings and the tables are repainted at once, before OK and whether or not OK
			// follows.
			if (name != null) {
				txt_font_face.setText(name.toString());
				TWSettings.font_face = name.toString();
				gui.repaintAllJTable();
			}
		}
		if (ev.getSource() == fileChooserButton) {
			// ファイル開くだけ
			JFileChooser filechooser = new JFileChooser();
			int selected = filechooser.showOpenDialog(this);
			if (selected == JFileChooser.APPROVE_OPTION) {
				File selectedFile = filechooser.getSelectedFile();
				this.txt_webbrowser.setText(selectedFile.getAbsolutePath());
			}
		}
		// キャンセル
		if (ev.getSource() == cancel_button) {
			// Until a first successful OK sets initialized, Cancel only shows an error and leaves
			// the window open.
			if (TWSettings.initialized == false) {
				TwGUI.meseageDialogError("初期設定を行って下さい");
			} else {
				this.closewindow();

			}
		}
		// OK
		if (ev.getSource() == ok_button) {
			// 項目の読み込みと保存

			String getcount = this.txt_get_cownt.getText();
			String tlreloadtime = this.txt_reloadcount.getText();
			String replyreloadtime = this.txt_replyreloadcount.getText();
			String dmreloadtime = this.txt_dmreloadcount.getText();
			String[] ngwords = TUtils
					.getStringToArray(this.txt_ng_words.getText());
			// TextBox
			String footer = this.txt_footer.getText();
			String font_face = this.txt_font_face.getText();

			// CheckBox
			boolean isSaveLog = chk_saveLog.isSelected();

			try {
				// new Integer throws NumberFormatException on text such as "abc" or an empty
				// field; the catch then shows the save-failure dialog and the window stays open,
				// while values assigned before the failing line remain in TWSettings.
				TWSettings.loadCount = new Integer(getcount);
				TWSettings.reloadminute = new Integer(tlreloadtime);
				TWSettings.replyreloadMinute = new Integer(replyreloadtime);
				TWSettings.dmreceiveMinute = new Integer(dmreloadtime);
				// 窓サイズも保存
				TWSettings.window_height = gui.getSize().height;
				TWSettings.window_width = gui.getSize().width;

				// (0)NG word
				TWSettings.ngwords = ngwords;
				// テキスト
				TWSettings.footer = footer;
				TWSettings.font_face = font_face;
				// changeID receives the stored userid; no field in this window edits that value.
				gui.getNetworkConnector().changeID(TWSettings.userid);

				// ログ出力

				TWSettings.outputLog = isSaveLog;

				// 保存

				TWSettings.save();

				// The window closes only after save returns, and initialized is set last, so a
				// save exception leaves the window open and initialized unchanged.
				this.closewindow();

				TWSettings.initialized = true;
			} catch (Exception ex) {
				// Any exception from parsing, changeID or save ends here and shows the same
				// save-failure message.
				ex.printStackTrace();
				TwGUI.meseageDialogError(
						"設定を反映できません。ファイルの保存に失敗しました。", "ERROR");
				return;
			}
		}
	}

	public void windowClosed(WindowEvent e) {
		this.closewindow();
	}

	/**
	 * Re-enables the main GUI and hides this frame without disposing it, so its components and
	 * typed values stay in memory.
	 */
	public void closewindow() {
		gui.setEnabled(true);
		this.setVisible(false);
	}

}
