/*
 * Static text and date helpers. Regex patterns wrap URLs, @-IDs and #-tags in HTML anchor tags or
 * strip tags, and shared SimpleDateFormat instances render dates. Small helpers split, join and
 * reverse arrays and collections, and a few wrappers open a browser, beep or read the Java
 * version.
 */
package pkg;

import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ユーティリティクラス
 */
public class TUtils {
	/**
	 * SimpleDateFormat keeps mutable state, which is why getFormattedDate and getFormattedDateCRLF
	 * format under the TUtils class lock.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public static SimpleDateFormat formatterCRLF = new SimpleDateFormat("yyyy/MM/dd \n HH:mm:ss");
	public static SimpleDateFormat formatter_timeOnly = new SimpleDateFormat("HH:mm:ss");
	public static SimpleDateFormat formatter_DateOnly = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * http://URLの表記を<a href="xxx">xxx</a>に変換するパターン<br/>
	 */
	public static final Pattern convURLLinkPtn = Pattern.compile("(http://|https://){1}[!\\w\\.\\-/:\\#\\?\\=\\&\\;\\%\\~\\+]+",Pattern.CASE_INSENSITIVE);

	/**
	 * HTMLtagを全削除する<br/>
	 */
	public static final Pattern htmlTagPtn = Pattern.compile("<.+?>",Pattern.DOTALL);

	/**
	 * @IDを<a href></a>に変換するパターン<br/>
	 */
	public static final Pattern atidPtn = Pattern.compile("@[A-Za-z0-9\\|\\-_]+",Pattern.DOTALL);

	/**
	 * HashTAGを<a href></a>に変換するパターン<br/>
	 */
	public static final Pattern atHashTagPtn = Pattern.compile("\\#[A-Za-z0-9\\|\\-_]+",Pattern.DOTALL);

	/**
	 * HTTPのリンクをHTMLのaタグに変換する
	 * @param str 変換対象文字列
	 * @return 変換結果
	 */
	public synchronized static String convURLLink(String str) {
		Matcher matcher = convURLLinkPtn.matcher(str);
		return matcher.replaceAll("<a href=\"$0\">$0</a>");
	}

	/**
	 * @User IDをHTMLのaタグに変換する
	 * @param str 変換対象文字列
	 * @return 変換結果
	 */
	public synchronized static String convATIDPtn(String str) {
		// An ID is '@' plus ASCII letters, digits, '|', '-' or '_': "hi @ab_1!" gives "hi <a
		// href="@ab_1">@ab_1</a>!", and the '@' stays in the href.
		Matcher matcher = atidPtn.matcher(str);
		return matcher.replaceAll("<a href=\"$0\">$0</a>");
	}

	/**
	 * HashTAGをHTMLのaタグに変換する
	 * @param str 変換対象文字列
	 * @return 変換結果
	 */
	public synchronized static String convHashTAGPtn(String str) {
		// The same rule applies with '#', so a tag ends at its first non-ASCII character or at any
		// punctuation other than '|', '-' and '_'.
		Matcher matcher = atHashTagPtn.matcher(str);
		return matcher.replaceAll("<a href=\"$0\">$0</a>");
	}


	/**
	 * 文字列に HashTAG文字列が存在するかを確認して該当文字列を返す<br/>
	 * 該当ない場合空文字を返す
	 * @param str 変換対象文字列
	 * @return 変換結果
	 */
	public synchronized static String getMatchHashTAG(String str) {
		// Uses the same pattern as atHashTagPtn, compiled on each call. Only the first tag is
		// returned: "a #x #y" gives "#x".
		Pattern p = Pattern.compile("\\#[A-Za-z0-9\\|\\-_]+");
		Matcher m = p.matcher(str);
		if (m.find()) {
			String matchstr = m.group();
			System.out.println(matchstr + "の部分にマッチしました");
			return matchstr;
		}else{
			return "";
		}
	}


	/**
	 * Collectionを受け取り逆に並べ替えたArrayListを返す
	 */
	public static Collection getReverseArray(Collection _lists) {
        ArrayList retvalue = new ArrayList();

        // [a, b, c] gives [c, b]. A collection of zero or one element gives an empty list.
        Object[] listobject = _lists.toArray();

        //先頭要素(array[0])は含めない
        for (int i=listobject.length-1;i>0;i--) {
            retvalue.add(listobject[i]);
        }

        return retvalue;
    }

	/**
	 * Collectionを受け取り逆に並べ替えたVectorを返す
	 */
	public static Vector getReverseVector(Collection _lists) {
        Vector retvalue = new Vector();

        Object[] listobject = _lists.toArray();

        //先頭要素(array[0])は含めない
        for (int i=listobject.length-1;i>0;i--) {
            retvalue.add(listobject[i]);
        }

        return retvalue;
    }

	/**
	 * 文字列を受け取りHTMLタグを削除して返す
	 */
	public static String getHTMLTagDeletedValue(String value) {
        // The reluctant '.+?' ends each tag at the nearest '>', and DOTALL lets a tag span lines:
        // "a<b>c</b>" gives "ac". A '<' with no later '>' is kept.
        Matcher matcher = htmlTagPtn.matcher(value);
        return matcher.replaceAll("");
	}

	/**
	 * SimpleDateFormatを同期して使用する
	 * @return フォーマットされたテキスト
	 */
	public synchronized static String getFormattedDate(Date value) {
		return formatter.format(value);
	}

	/**
	 * SimpleDateFormatを同期して使用する
	 * @return 改行挿入フォーマットされたテキスト
	 */
	public synchronized static String getFormattedDateCRLF(Date value) {
		return formatterCRLF.format(value);
	}

	/**
	 * 時間のみを取得
	 */
	public static String getFormattedTimeOnly(Date value) {
		return formatter_timeOnly.format(value);
	}

	/**
	 * 日付のみを取得
	 */
	public static String getFormattedDateOnly(Date value) {
		return formatter_DateOnly.format(value);
	}

	/**
	 * JavaVerの取得
	 */
	public static String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/**
	 * デフォルトブラウザでURLを開く
	 */
	public static void openURL(String url) {
		try {
			System.out.println("Open URL : "+ url);
			// Launch failures are printed and shown in an error dialog, not thrown to the caller.
			BareBonesBrowserLaunch.openURL(url);
		} catch (Exception ex) {
			ex.printStackTrace();
			TwGUI.meseageDialogError("Webブラウザを開けません", "エラー");
		}
	}

	/**
	 * 改行文字列区切りでStringを分割
	 * @param strs 文字列
	 * @return 文字列配列
	 */
	public static String[] getStringToArray(String strs) {
		// line.separator is used as a regex, so text with another line ending stays one element.
		// split also drops trailing empty lines.
		return strs.split(System.getProperty("line.separator"));
	}

	public static String getStringFromArray(String[] strs) {
		// The separator goes only between elements, so {"a","b"} gives a, separator, b, and an
		// empty array gives "".
		StringBuffer retValue = new StringBuffer();
		int arraylength = strs.length;
		for (int i = 0;i<arraylength;i++) {
			retValue.append(strs[i]);
			if (i != (arraylength-1)) {
				retValue.append(System.getProperty("line.separator"));
			}
		}
		return retValue.toString();
	}

	public static String getStringFromArray_usesepalator(String[] strs,String sepalator) {
		StringBuffer retValue = new StringBuffer();

		int arraylength = strs.length;
		for (int i = 0;i<arraylength;i++) {
			retValue.append(strs[i]);
			if (i != (arraylength-1)) {
				retValue.append(sepalator);
			}
		}
		return retValue.toString();
	}

	/**
	 * ビープ音を鳴らす
	 */
	public static void playBeep(){
		System.out.println("pleybeep");
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * 入力された文字列を長さによって改行文字を埋め込む<br/>
	 */
	public static String insertTweetCRLF(String value){
		// Above 90 characters, one newline goes in at length/2, so 101 characters split after the
		// 50th. Strings of 90 or fewer are returned unchanged.
		if(value.length()>90){
			StringBuilder sb = new StringBuilder(value);
			sb.insert(value.length()/2,"\n");
			value = sb.toString();
		}
		return value;
	}
}
