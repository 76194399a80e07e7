/*
 * Holds the program's settings in static fields and moves them to and from a Properties file named
 * by VersionInfo, with ngword.txt and tab.txt kept as plain line files. load reads every key
 * first, then parses and assigns the fields, and sets initialized only when it gets through. save
 * writes the same keys back and then the NG-word list. The line-file helpers serve both paths and
 * loadTab, which turns tab.txt lines into GUI tabs.
 */
package pkg;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;

/**
 * コンフィグファイルを整理<br/>
 * main関数とconfigを分離
 */
public class TWSettings {
	/**
	 * load sets this true as its last step. TwMain's startup polls it when load returns false.
	 */
	public static boolean initialized = false;

	public static String oauth_Token = "";
	public static String oauth_TokenSecret = "";

	/**
	 * userid, password and ramenmode are neither read by load nor written by save.
	 */
	public static String userid = "";
	public static String password = "";
	public static boolean ramenmode = false;
	/**
	 * The three minute intervals feed TwMain's countdowns, which restart at the value minus one
	 * after each reload, so 5 means a reload every fifth minute tick.
	 */
	public static int reloadminute = 1; //分単位
	public static int loadCount = 200; //ロード件数
	public static int replyreloadMinute = 5; //Mentionのリロード実行間隔(分単位)
	public static int dmreceiveMinute = 10; //DMのリロード実行間隔(分単位)

	public static int window_height = 560;
	public static int window_width = 500;
	public static double preview_height = 1.0;
	public static int fontsize = 12;
	public static int screenspace = 48;
	public static String footer="";//フッター送信文字列
	public static String font_face="ＭＳ ゴシック";//フォント指定
	public static boolean receive_rt = true;
	/**
	 * Defaults to one empty word, the same value load falls back to.
	 */
	public static String[] ngwords = {""};
	public static String sound_reload = "";
	public static String sound_reply = "";
	public static String sound_dm = "";
	public static String sound_send = "";

	public static boolean outputLog = true;

	/**
	 * 設定ファイル
	 */
	public static String setting_filename = VersionInfo.getSettingFileName();

	/**
	 * 設定ファイルをロードする
	 */
	public static boolean load(){
		try{

		 	FileInputStream fis= new FileInputStream(setting_filename);
		 	Properties pr = new Properties();

		 	pr.load(fis);

		 	// Keys are lower-case except "loadCount" and must match the ones written in save(). A
		 	// missing numeric key yields null; a missing string key keeps the field's value.
		 	String _reloadminute = pr.getProperty("reloadminute");
		 	String _loadCount = pr.getProperty("loadCount");
		 	String _replyreloadMinute = pr.getProperty("replyreloadminute");
		 	String _dmreceiveMinute = pr.getProperty("dmreceiveminute");
		 	String _window_height = pr.getProperty("window_height");
		 	String _window_width = pr.getProperty("window_width");
		 	String _footer = pr.getProperty("footer", footer);
		 	String _font_face = pr.getProperty("font_face", font_face);
		 	String _font_size = pr.getProperty("fontsize");
		 	String _screenspace = pr.getProperty("screenspace");
		 	String _sound_reload = pr.getProperty("sound_reload", sound_reload);
		 	String _sound_reply = pr.getProperty("sound_reply", sound_reply);
		 	String _sound_dm = pr.getProperty("sound_dm", sound_dm);
		 	String _sound_send = pr.getProperty("sound_send", sound_send);
		 	String _oauth_Token = pr.getProperty("oauth_token", oauth_Token);
		 	String _oauth_TokenSecret = pr.getProperty("oauth_tokensecret", oauth_TokenSecret);
		 	String _preview_height = pr.getProperty("preview_height");
		 	String _outputlog = pr.getProperty("outputlog");

		 	fis.close();

		 	//NGWORDは別ファイル
		 	try{
		 		// One word a line. When the file can't be read, loadFileStringArray returns null,
		 		// which gives the same {""} as the fallback.
		 		ngwords = loadFileStringArray("ngword.txt");
		 		if(ngwords == null) ngwords = new String[]{""};
		 	}catch(Exception ex){
		 		System.out.println("NGWordsファイルが存在しないので新規作成");
		 		ngwords = new String[]{""};

		 		ex.printStackTrace();
		 	}

			// new Integer(null) or a non-numeric value throws NumberFormatException. A missing or
			// bad key therefore ends load in the outer catch with false. Fields assigned before
			// the failing line keep their new values, and initialized is not set.
			reloadminute = new Integer(_reloadminute).intValue();
		 	loadCount = new Integer(_loadCount).intValue();
		 	replyreloadMinute = new Integer(_replyreloadMinute).intValue();
		 	dmreceiveMinute = new Integer(_dmreceiveMinute).intValue();
			window_height = new Integer(_window_height).intValue();
		 	window_width = new Integer(_window_width).intValue();
		 	// String values are taken as read; a missing key kept the field's value above.
		 	footer= _footer;
		 	font_face = _font_face;
		 	fontsize = new Integer(_font_size).intValue();
		 	screenspace = new Integer(_screenspace).intValue();
		 	sound_reload = _sound_reload;
		 	sound_reply = _sound_reply;
		 	sound_dm = _sound_dm;
		 	sound_send = _sound_send;
		 	oauth_Token = _oauth_Token;
		 	oauth_TokenSecret = _oauth_TokenSecret;

		 	try{
		 		// A missing or non-numeric value throws here and falls back to 1.0 instead of
		 		// failing the whole load.
		 		preview_height = new Double(_preview_height).doubleValue();
		 	}catch(Exception ex){
		 		preview_height = 1.0;
		 	}

		 	//おかしな数値を修正
		 	if(preview_height > 10.0){
		 		preview_height = 1.0;
		 	}

		 	try{
		 		if(_outputlog == null || _outputlog.length() < 1){
		 			outputLog = true;
		 		}else{
		 			// Boolean parsing gives true only for "true" in any case, so "yes" or "1" turn
		 			// logging off.
		 			outputLog = new Boolean(_outputlog).booleanValue();
		 		}
			 }catch(Exception ex){
				 outputLog = true;
			 }

		 	initialized = true;

		}catch(Exception ex){
			System.out.println("設定ファイルの読み込みに失敗");
			ex.printStackTrace();
			return false;
		}

		System.out.println("設定ファイルの読み込み成功");

		return true;
	}

	/**
	 * 設定ファイルの保存
	 */
	public static boolean save(){
		try{

		 	Properties pr = new Properties();

		 	// Keys must match the ones read in load(). Every string field must be non-null,
		 	// because Properties rejects null values and the exception lands in the catch below
		 	// with the error dialog, before setting.ini is opened.
		 	pr.setProperty("reloadminute", new Integer(reloadminute).toString());
		 	pr.setProperty("loadCount",new Integer(loadCount).toString());
		 	pr.setProperty("replyreloadminute", new Integer(replyreloadMinute).toString());
		 	pr.setProperty("dmreceiveminute", new Integer(dmreceiveMinute).toString());
		 	pr.setProperty("window_height", new Integer(window_height).toString());
		 	pr.setProperty("window_width", new Integer(window_width).toString());
		 	pr.setProperty("footer", footer);
		 	pr.setProperty("font_face", font_face);
		 	pr.setProperty("fontsize", new Integer(fontsize).toString());
		 	pr.setProperty("screenspace", new Integer(screenspace).toString());
		 	pr.setProperty("sound_reload", sound_reload);
		 	pr.setProperty("sound_reply", sound_reply);
		 	pr.setProperty("sound_dm", sound_dm);
		 	pr.setProperty("sound_send", sound_send);
		 	pr.setProperty("oauth_token", oauth_Token);
		 	pr.setProperty("oauth_tokensecret", oauth_TokenSecret);
		 	pr.setProperty("preview_height", new Double(preview_height).toString());
		 	pr.setProperty("outputlog", new Boolean(outputLog).toString());
		 	// The file is opened only after every property is set, and finally closes it even when
		 	// store fails.
		 	FileOutputStream fos = new FileOutputStream(setting_filename);
		 	try{
		 		pr.store(fos, "Twitter");
		 		fos.flush();
		 	}finally{
		 		fos.close();
		 	}
		 	// A failure here shows its own dialog inside saveFileStringArray and does not change
		 	// what save returns.
		 	saveFileStringArray("ngword.txt", ngwords);

		 	System.out.println("設定を保存しました");

		}catch(Exception ex){
			ex.printStackTrace();
			TwGUI.meseageDialogError("設定を保存できませんでした\n"+ "setting.iniに書き込めません" + "\n\n" + ex.toString(), "エラー");
			return false;
		}
		return true;
	}

	/**
	 * String[]で受け取って1行毎にファイルに書き込みする。
	 */
	public static boolean saveFileStringArray(String filename,String[] text){
		try{

			FileWriter writer = new FileWriter(filename);
			BufferedWriter bufwriter = new BufferedWriter(writer);

		 	// Every element, the last included, is followed by the platform line separator, so
		 	// {"a","b"} writes a, separator, b, separator. A null array or element throws, which
		 	// the catch below handles.
		 	for(int i=0;i<text.length;i++){
		 		bufwriter.write(text[i]);
		 		bufwriter.newLine();
		 	}

		 	bufwriter.flush();
		 	writer.flush();
		 	bufwriter.close();
		 	writer.close();

		}catch(Exception ex){
			ex.printStackTrace();
			TwGUI.meseageDialogError(filename + "に書き込めません" + "\n\n" + ex.toString(), "エラー");
			return false;
		}
		return true;
	}

	/**
	 * Stringを全て吐き出す。改行なし。
	 */
	public static boolean saveFile(String filename,String[] text){
		try{
			System.out.println("save : " + filename);
			FileWriter writer = new FileWriter(filename);
			BufferedWriter bufwriter = new BufferedWriter(writer);

		 	for(int i=0;i<text.length;i++){
		 		// Elements are written back to back with no separator, so {"a","b"} writes "ab".
		 		bufwriter.write(text[i]);
		 	}

		 	bufwriter.flush();
		 	writer.flush();
		 	bufwriter.close();
		 	writer.close();

		}catch(Exception ex){
			ex.printStackTrace();
			TwGUI.meseageDialogError(filename + "に書き込めません" + "\n\n" + ex.toString(), "エラー");
			return false;
		}
		return true;
	}

	/**
	 * ファイルからStringでファイルロード
	 */
	public static String loadFile(String filename){
		try{
			FileReader reader = new FileReader(filename);
			BufferedReader bufreader = new BufferedReader(reader);
			StringBuffer strbuf = new StringBuffer();

			while(bufreader.ready()){
				// readLine drops the line ending and nothing puts it back, so lines run together:
				// "ab" and "cd" load as "abcd".
				strbuf.append(bufreader.readLine());
			}

			reader.close();
			return strbuf.toString();

		}catch(Exception ex){
			ex.printStackTrace();
			// Any read failure, such as a missing file, gives an empty string rather than null.
			return "";
		}
	}

	/**
	 * ファイルを1行毎のString[]でロード
	 */
	public static String[] loadFileStringArray(String filename){
		try{
			FileReader reader = new FileReader(filename);
			BufferedReader bufreader = new BufferedReader(reader);
			StringBuffer strbuf = new StringBuffer();

			while(bufreader.ready()){
				strbuf.append(bufreader.readLine());
				// Each line is re-terminated so split can cut on the same separator. split drops
				// trailing empty strings, so lines a, (empty), b, (empty) give {"a", "", "b"}, and
				// an empty file gives {""}.
				strbuf.append(System.getProperty("line.separator"));
			}

			bufreader.close();
			reader.close();

			return strbuf.toString().split(System.getProperty("line.separator"));

		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}

	}

	/**
	 * 設定ファイル(setting.ini)が存在するか確認する
	 */
	public static boolean existSettingFile(){
		File file = new File("setting.ini");
		return file.exists();
	}

	/**
	 * 設定ファイルが読み込み終わったかどうか
	 */
	public static boolean isInitialized(){
		return initialized;
	}

	/**
	 * 設定ファイルにタブの内容を保存する
	 */
	public static void saveTab(TwGUI gui) {

	}

	/**
	 * 規定の設定ファイルにあるタブを読み込む
	 */
	public static void loadTab(TwGUI gui) {
		try{

			// Each line has the form "name////w1<>w2". The part before the first "////" names the
			// tab, and the next part is cut on "<>"; any later parts are ignored. Example:
			// "Java////java<>swing" calls createJTableConst("Java", {"java","swing"}).
			String[] tabconstsfile = loadFileStringArray("tab.txt");

			if(tabconstsfile == null || tabconstsfile.length < 0)return;

			for(int i = 0;i<tabconstsfile.length;i++){
				String[] resultline = tabconstsfile[i].split("////");
				System.out.println("tab : " + tabconstsfile[i]);
				// Lines without "////", including the single empty line from an empty file, are
				// skipped.
				if (resultline.length >= 2) {
					System.out.println("tab読み込み中 :"+ resultline[1]);
					String[] tmpconstline = resultline[1].split("<>");
					gui.createJTableConst(resultline[0],tmpconstline);
				}
			}

		}catch(Exception ex){
			//ファイルよみとりしっぱい
			System.err.println("タブが作れませんでした(そのまま続行)");
			// An exception on any line stops the rest of tab.txt from loading, while tabs already
			// created stay.
			ex.printStackTrace();
		}
	}
}
