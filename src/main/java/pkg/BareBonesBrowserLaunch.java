/*
 * Opens a URL in the system browser. Desktop.browse is used when the platform supports the BROWSE
 * action. Otherwise a command is chosen by the os.name prefix: rundll32 on Windows, open on Mac,
 * and xdg-open on anything else.
 */
package pkg;

import java.awt.Desktop;
import java.net.URI;

/**
 * システムのWebブラウザでURLを開く
 */
public class BareBonesBrowserLaunch {

	/**
	 * Desktopで開けない場合はOSのコマンドで開く。失敗時は例外を投げる
	 */
	public static void openURL(String url) throws Exception {
		if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)){
			Desktop.getDesktop().browse(new URI(url));
			return;
		}
		String os = System.getProperty("os.name");
		if(os.startsWith("Windows")){
			Runtime.getRuntime().exec(new String[]{"rundll32", "url.dll,FileProtocolHandler", url});
		}else if(os.startsWith("Mac")){
			Runtime.getRuntime().exec(new String[]{"open", url});
		}else{
			Runtime.getRuntime().exec(new String[]{"xdg-open", url});
		}
	}
}
