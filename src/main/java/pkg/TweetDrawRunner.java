/*
 * A thread whose run only queues gui.drawNewTweets on the event thread and returns at once.
 */
package pkg;

import javax.swing.SwingUtilities;

/**
 * 前回の描画以降に読み込んだツイートをテーブルに描画する
 */
public class TweetDrawRunner extends Thread {

	private TwGUI gui;

	public TweetDrawRunner(TwGUI _gui) {
		gui = _gui;
	}

	@Override
	public void run() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				gui.drawNewTweets();
			}
		});
	}
}
