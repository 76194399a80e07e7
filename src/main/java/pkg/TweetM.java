/*
 * Holds one status or direct message as plain fields for the tables, the preview and the log. Both
 * public constructors pass the author, ID, text and time to one private constructor, and only a
 * status sets the retweet flag. Text forms are built on demand: toString for table rows, and
 * getResultLine for preview HTML or a CSV log line.
 */
package pkg;

import java.net.URL;
import java.util.Date;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;

/**
 * ツイート(ステータスまたはダイレクトメッセージ)1件のモデル
 */
public class TweetM {

	private String userid;
	private String username;
	private String sid;
	private String text;
	private Date date;
	private URL iconUrl;
	private boolean retweet = false;

	public TweetM(Status status) {
		this(status.getUser(), status.getId(), status.getText(), status.getCreatedAt());
		retweet = status.isRetweet();
	}

	public TweetM(DirectMessage dm) {
		this(dm.getSender(), dm.getId(), dm.getText(), dm.getCreatedAt());
	}

	private TweetM(User user, long id, String text, Date date) {
		this.userid = user.getScreenName();
		this.username = user.getName();
		this.sid = String.valueOf(id);
		this.text = text;
		this.date = date;
		try{
			// A malformed icon URL is printed and leaves iconUrl null.
			this.iconUrl = new URL(user.getProfileImageURL());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public String getUserid() {
		return userid;
	}

	public String getSid() {
		return sid;
	}

	public String getText() {
		return text;
	}

	public URL getIconUrl() {
		return iconUrl;
	}

	public String getToolTipLine() {
		return username + " (@" + userid + ") " + TUtils.getFormattedDate(date);
	}

	public boolean isChu2() {
		return false;
	}

	public boolean isChu2Friends() {
		return false;
	}

	/**
	 * 自分(@TWSettings.userid)宛てかどうか(大小文字は区別しない)
	 */
	public boolean isForYou() {
		// With userid alice, the text "@Alice lunch?" gives true.
		return text.toLowerCase().contains(("@" + TWSettings.userid).toLowerCase());
	}

	public boolean isReTweet() {
		return retweet;
	}

	/**
	 * @param html trueならプレビュー用のHTML(リンク付き)、falseならログ用のCSV行
	 */
	public String getResultLine(boolean html) {
		if(html){
			String line = TUtils.convHashTAGPtn(TUtils.convATIDPtn(TUtils.convURLLink(text)));
			return "<b>" + username + "</b> @" + userid + "<br/>" + line + "<br/>" + TUtils.getFormattedDate(date);
		}
		// Quotes inside the text are doubled for CSV, so say "hi" is stored as "say ""hi""".
		return "\"" + TUtils.getFormattedDate(date) + "\",\"" + userid + "\",\"" + text.replace("\"", "\"\"") + "\"";
	}

	/**
	 * テーブルに表示するテキスト
	 */
	public String toString() {
		return username + " (@" + userid + ") " + TUtils.getFormattedTimeOnly(date) + "\n" + TUtils.insertTweetCRLF(text);
	}
}
