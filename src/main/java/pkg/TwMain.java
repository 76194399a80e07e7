/*
 * Starts the program, then drives it from one endless loop on the main thread. After settings, the
 * log, the GUI and its tabs are set up, each pass of about 333 ms starts ReloadRunner threads for
 * due timers and pending requests, and a TweetDrawRunner for redraws. GUI code reaches the loop
 * through static fields: goDMReload, goMentionReload, pushButton, sendTweet, and sendUID with
 * thread_type. Each request is consumed by resetting its field once the runner is started.
 */
package pkg;

import java.util.Date;

/**
 * 表示系 Main
 */
public class TwMain {

	/** 更新ボタンを押したかどうかのフラグ */
	public static boolean pushButton = false;

	public static boolean goDMReload = false;
	public static boolean goMentionReload = false;
	public static boolean goTargetTimeLogGet = false;

	//親GUIクラス
	public static TwGUI gui;

	//ツイート送信テキストフィールドとリプライ:IDフィールド
	public static String sendTweet = "";
	/**
	 * sendUID and thread_type are volatile because other threads write them and the loop reads
	 * them. The receive methods write sendUID first, so a pass that sees the new type also sees
	 * its uid.
	 */
	public static volatile String sendUID = "";
	public static String replyTargetDate = "";

	/**
	 * Holds at most one pending request type. The loop resets it to THREAD_TYPE_NORMAL after
	 * starting the matching runner, and a second request made before then replaces the first.
	 */
	public static volatile int thread_type = TwMain.THREAD_TYPE_NORMAL;
	public static final int THREAD_TYPE_NORMAL = 0;
	public static final int THREAD_TYPE_GET_FAVORITE = 1;
	public static final int THREAD_TYPE_GET_USER_TWEET = 2;
	public static final int THREAD_TYPE_ADD_FOLLOW = 3;
	public static final int THREAD_TYPE_DMRELOAD = 4;
	public static final int THREAD_TYPE_MentionRELOAD = 5;

	/** Main **/
	public static void main(String[] args){
		System.out.println("Java : " + TUtils.getJavaVersion());
		System.out.println("--- started at " + new Date().toString());

		boolean settingsuccess = TWSettings.load(); //フラグ
		try{
			LogWriter.init();
		}catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError("ログの初期化に失敗しました\n\n" + ex.getMessage(),"ERROR");
		}

		gui = new TwGUI();

		//設定ファイルの読み込みに失敗した場合は初期化されるまで待つ
		if(!settingsuccess){
			// Polls every 200 ms and leaves only when TWSettings.initialized turns true. Until
			// then the GUI exists, but drawScreen has not run.
			while(true){
				if(TWSettings.initialized){
					break;
				}else{
					try{
						//ユーザー設定ファイルが読み込み完了するのを待つ
						Thread.sleep(200);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		}

		gui.drawScreen();

		//GC調整カウンタ
		int gccount = 0;

		//タブを読み込む(tab.txt)ファイルを読み込む
		TWSettings.loadTab(gui);

		gui.showDefaultTab();

		try{
		    int reloadcountdown = 0; //リロードカウントダウン 一分毎の変数
		    int replyreloadcountdown = 0; //自分へのReplyリロードカウントダウン 一分毎の変数
		    int dmreloadcountdown = 0; //DMリロードカウントダウン 一分毎の変数

		    // One tick is 180 passes of about 333 ms, near 60 s. The counter starts at 5, so the
		    // first tick comes after 5 passes and, with every countdown at 0, starts all three
		    // reloads.
		    int oneminutescounter = 5;
		    int redrawcounter = 0;

			for(;;){

				if(TWSettings.userid == null){
					Thread.sleep(1000);
				}else{

					try{
						gui.opTextField();

						//3回に1回、次のリロードまでの残り秒数を表示する
						if((oneminutescounter % 3) == 0){
							// oneminutescounter / 3 is the seconds left in this minute. For
							// example, a counter of 90 with reloadcountdown 2 shows 30 + 120 = 150
							// seconds until the timeline reload.
							gui.setLeftSecView((oneminutescounter / 3) + (reloadcountdown * 60));
						}

					}catch(Exception ex){
						ex.printStackTrace();
					}

					//★DMリロード★
					if(goDMReload == true && thread_type == THREAD_TYPE_NORMAL){
						// A flag waits while a type set by receiveFavorite, receiveUserTweet,
						// addFollow or the other flag is pending. Only one type is dispatched per
						// pass.
						thread_type = THREAD_TYPE_DMRELOAD;
						goDMReload = false;
					}

					//★Mentionリロード★
					if(goMentionReload == true && thread_type == THREAD_TYPE_NORMAL){
						thread_type = THREAD_TYPE_MentionRELOAD;
						goMentionReload = false;
					}

					if(thread_type == THREAD_TYPE_DMRELOAD){
						//リロードランナー起動
						ReloadRunner reloadrunner = new ReloadRunner(gui);
						reloadrunner.setReceive_dm(true);
						reloadrunner.setUid(sendUID);
						reloadrunner.start();
						thread_type = THREAD_TYPE_NORMAL;
					}

					if(thread_type == THREAD_TYPE_MentionRELOAD){
						//リロードランナー起動
						ReloadRunner reloadrunner = new ReloadRunner(gui);
						reloadrunner.setReceive_reply(true);
						reloadrunner.setUid(sendUID);
						reloadrunner.start();
						thread_type = THREAD_TYPE_NORMAL;
					}

					//★Favoriteリロード★
					if(thread_type == THREAD_TYPE_GET_FAVORITE){
						ReloadRunner reloadrunner = new ReloadRunner(gui);
						reloadrunner.setReceive_favorite(true);
						reloadrunner.setUid(sendUID);
						reloadrunner.start();
						thread_type = THREAD_TYPE_NORMAL;
					}

					//★ユーザーのつぶやきを取得★
					if(thread_type == THREAD_TYPE_GET_USER_TWEET){
						ReloadRunner reloadrunner = new ReloadRunner(gui);
						reloadrunner.setReceive_user_timeline(true);
						reloadrunner.setUid(sendUID);
						reloadrunner.start();
						thread_type = THREAD_TYPE_NORMAL;
					}

					if(thread_type == THREAD_TYPE_ADD_FOLLOW){
						ReloadRunner reloadrunner = new ReloadRunner(gui);
						reloadrunner.setAddFollow(true);
						reloadrunner.setUid(sendUID);
						reloadrunner.start();
						thread_type = THREAD_TYPE_NORMAL;
					}

					//ramenmode中はカウントダウンを止める
					if(!TWSettings.ramenmode){
						// ramenmode freezes the counter, so no timed reloads run, though queued
						// requests, tweets and redraws still do.
						oneminutescounter--;
					}

					if(oneminutescounter < 1){

						oneminutescounter = 180;

						reloadcountdown--;
						replyreloadcountdown--;
						dmreloadcountdown--;

						//リロードです
						if(replyreloadcountdown < 0){
							//ReplyてReload中
							gui.setLeftSecMessage_reloadNow();

							gui.setLeftSecView(0);

							try{
								ReloadRunner reloadrunner = new ReloadRunner(gui);
								reloadrunner.setReceive_reply(true);
								reloadrunner.start();
							}catch(Exception ex){
								ex.printStackTrace();
							}
							// Restarting at the interval minus one makes the reload fire when the
							// countdown next falls below 0. With replyreloadMinute 5 it is set to
							// 4, then reads 3, 2, 1, 0, -1 on the next ticks, so it fires every
							// fifth tick.
							replyreloadcountdown = TWSettings.replyreloadMinute-1;
						}

						if(reloadcountdown < 0){
							//Twitterサーバ接続中
							gui.setLeftSecMessage_reloadNow();

							try{
								ReloadRunner reloadrunner = new ReloadRunner(gui);
								reloadrunner.setReceive_timeline(true);
								reloadrunner.start();
							}catch(Exception ex){
								ex.printStackTrace();
							}
							reloadcountdown = TWSettings.reloadminute-1;
						}

						if(dmreloadcountdown < 0){
							//Twitterサーバ接続中
							gui.setLeftSecMessage_reloadNow();

							try{
								ReloadRunner reloadrunner = new ReloadRunner(gui);
								reloadrunner.setReceive_dm(true);
								reloadrunner.start();
							}catch(Exception ex){
								ex.printStackTrace();
							}
							dmreloadcountdown = TWSettings.dmreceiveMinute-1;
						}



					}

					//ツイート送信する
					if(sendTweet != ""){
						//リロードランナー起動
						ReloadRunner streloadrunner = new ReloadRunner(gui);
						streloadrunner.setTweetMessage(sendTweet);
						streloadrunner.start();
						//おわったらString消す
						sendTweet = "";
					}






					//更新ボタンが押されたら
					if(pushButton){
						// Both at 0 make the next pass count down to -1 and take a tick at once.
						// That tick starts the timeline reload and moves the reply and DM
						// countdowns one minute ahead. This works in ramenmode too, since 0 is
						// already below 1.
						oneminutescounter = 0;
						reloadcountdown = 0;
						pushButton = false;
					}

					//5周期毎、または新着ツイートがある場合に再描画する
					if( (--redrawcounter <= 0) || (gui.isExistNewTweetTimelineTab()) ){

						redrawcounter = 5;
						TweetDrawRunner tdredrawrunner = new TweetDrawRunner(gui);
						tdredrawrunner.start();

					}

					//約1/3秒待つ
	    			Thread.sleep(333);

					gccount++;
					// 36000 passes of about 333 ms is roughly 3.3 hours between System.gc() calls.
					if(gccount >= 36000){
						System.gc();
						gccount = 0;
					}

				}

			}

 		}catch(Exception ex){
 			// Any exception that escapes a pass, including an interrupted sleep, ends the loop for
 			// good. main then shows this dialog and returns.
 			ex.printStackTrace();

			TwGUI.meseageDialogError("例外により終了します。\n\n" + ex.toString(), "Error");
 		}

	}


	/**
	 * 外部のGUIからリプライを受け取るための
	 * publicなメソッド（受け取った引数をどこに送るのかは本クラスで）
	 * @param value
	 */
	public static void receiveReplyToAction(TweetM value){
		// Passes the tweet's user id and sid straight to the GUI; a null value throws here.
		gui.setReply(value.getUserid(),value.getSid());
	}

	/**
	 * お気に入り取得ボタンより
	 * @param uid
	 */
	public static void receiveFavorite(String uid){
		sendUID = uid;
		thread_type = THREAD_TYPE_GET_FAVORITE;
	}

	/**
	 * ユーザーのtweetを取得ボタンより
	 * @param uid
	 */
	public static void receiveUserTweet(String uid){
		sendUID = uid;
		thread_type = THREAD_TYPE_GET_USER_TWEET;
	}

	/**
	 * フォローボタンより
	 * @param uid
	 */
	public static void addFollow(String uid){
		sendUID = uid;
		thread_type = THREAD_TYPE_ADD_FOLLOW;
	}
}
