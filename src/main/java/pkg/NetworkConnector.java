/*
 * Signs in to Twitter through Twitter4J and holds the authorized client for the rest of the
 * program. The constructor loops until sign-in succeeds. With no stored token it runs the PIN
 * flow: open the authorization URL, ask for the PIN, and exchange it for a token pair stored in
 * TWSettings. It then applies that pair and verifies it. A TwitterException shows an error,
 * empties the stored token so the next pass asks for a PIN, and tries again.
 */
package pkg;

import javax.swing.JOptionPane;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitterとの接続(OAuth認証済みのTwitter4J)<br/>
 * サーバのURLとConsumer Keyはtwitter4j.*の設定(twitter4j.properties)から読む
 */
public class NetworkConnector {

	private Twitter twitter;

	//このコネクタが操作するアカウントID
	private String userid;

	/**
	 * 保存済みのトークンで認証する。トークンがない、または通らない場合はPIN認証を行う
	 */
	public NetworkConnector() {
		while(true){
			try{
				twitter = new TwitterFactory().getInstance();
				if(TWSettings.oauth_Token == null || TWSettings.oauth_Token.length() < 1){
					RequestToken requestToken = twitter.getOAuthRequestToken();
					TUtils.openURL(requestToken.getAuthorizationURL());
					String pin = JOptionPane.showInputDialog(null, "ブラウザで認証して、表示されたPINを入力して下さい\n"
							+ requestToken.getAuthorizationURL(), "OAuth認証", JOptionPane.QUESTION_MESSAGE);
					// Cancelling the PIN dialog gives null and ends the whole program instead of
					// retrying.
					if(pin == null){
						System.exit(0);
					}
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, pin.trim());
					TWSettings.oauth_Token = accessToken.getToken();
					TWSettings.oauth_TokenSecret = accessToken.getTokenSecret();
				}
				twitter.setOAuthAccessToken(new AccessToken(TWSettings.oauth_Token, TWSettings.oauth_TokenSecret));
				// verifyCredentials is the first call that proves the token works. Its screen name
				// goes both to TWSettings.userid and to this connector.
				TWSettings.userid = twitter.verifyCredentials().getScreenName();
				userid = TWSettings.userid;
				return;
			}catch(TwitterException ex){
				ex.printStackTrace();
				TwGUI.meseageDialogError("認証できませんでした\n\n" + ex.getMessage(), "エラー");
				TWSettings.oauth_Token = "";
			}
		}
	}

	public Twitter getTwitter() {
		return twitter;
	}

	/**
	 * ユーザーをフォローする
	 */
	public void addFollow(String uid) throws TwitterException {
		twitter.createFriendship(uid);
	}

	/**
	 * 操作するアカウントIDを変更する
	 */
	public void changeID(String id) {
		userid = id;
	}
}
