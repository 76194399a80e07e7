/*
 * Gives the settings file name as a fixed relative path.
 */
package pkg;

/**
 * バージョン情報
 */
public class VersionInfo {

	/**
	 * 設定ファイル名
	 */
	public static String getSettingFileName(){
		return "setting.ini";
	}
}
