/*
 * Loads profile icons from URLs, scales them to 48x48 and caches them by URL string in a static
 * table shared by all callers. getIcon(String) parses the string and delegates, and returns null
 * if the URL is malformed. The URL variant encodes the last path segment before fetching, falls
 * back to a fixed default image if the fetch fails, and returns null if that also fails.
 */
package pkg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class IconFactory {

   private static Hashtable<String, ImageIcon> icons = new Hashtable<String, ImageIcon>();

   private IconFactory() {
   }

   public static ImageIcon getIcon(String _url) {
      try {
         return getIcon(new URL(_url));
      } catch(Exception ex) {
         return null;
      }
   }

   /**
    *
    * @param url アイコンのURL
    * @return アイコンを返す
    */
   static public synchronized ImageIcon getIcon(URL url) {
      if(url == null) {
         // A null URL gives an empty icon rather than null, and nothing is cached.
         return new ImageIcon();
      }
      // The cache key is the original unencoded URL string, not the encoded form used for
      // fetching.
      if(icons.containsKey(url.toString())) {
         return icons.get(url.toString());
      }
      ImageIcon retIcon = null;

      try {
         String[] tmpValue = url.toString().split("/");
         // Only the last segment is encoded. For example, ".../a b.png" becomes ".../a+b.png",
         // because URLEncoder writes a space as "+".
         tmpValue[tmpValue.length-1] = URLEncoder.encode(tmpValue[tmpValue.length-1], "UTF-8");
         String tmpURL = TUtils.getStringFromArray_usesepalator(tmpValue,"/");
         System.out.println("アイコンを取得します" + tmpURL);

         BufferedImage bufferedImage = null;
         try {
            bufferedImage = ImageIO.read(new URL(tmpURL));
         } catch(Exception ex) {
            // 取得に失敗した場合はデフォルト画像を読み込む
            bufferedImage = ImageIO.read(new URL("http://static.twitter.com/images/default_profile_normal.png"));
         }
         Image img = bufferedImage.getScaledInstance(48, 48, Image.SCALE_SMOOTH);

         retIcon = new ImageIcon(img);

         // A fallback image is cached under the failed URL too, so that URL is not fetched again
         // until reloadAll.
         icons.put(url.toString(), retIcon);

         return retIcon;
      } catch(Exception ex) {
         // Failures are not cached, so a later call tries again.
         System.out.println("Icon load failed : " + url.toString());
         return null;
      }
   }

   static public synchronized void reloadIcon() {
   }

   static public synchronized void reloadAll() {
      // Replaces the whole cache. Since this and getIcon are synchronized on the class, this
      // cannot run during a fetch.
      icons = new Hashtable<String, ImageIcon>();
   }

   /**
    * Points straight at the URL at 32x32, without the cache or the encoding.
    */
   static public String getIconHTML(URL url) {
      return "<html><body><img src=\"" + url.toString() + "\" height=32 width=32></body></html>";
   }
}
