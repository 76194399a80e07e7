/*
 * Renders table cells as read-only HTML in a text pane and reacts to links clicked in it.
 * getTableCellRendererComponent sets colours and tooltip and shows the value's text, but skips the
 * text update when the same object arrives twice in a row. setTextWithIcon puts the text in a
 * table beside the icon of the post given to setTweetM, and setText clears that post. Clicked
 * links are routed by prefix: "@" opens a user tab, "#" opens a search tab, "!iconsize" toggles
 * the shared icon size and re-renders, and anything else goes to TUtils.openURL.
 */
package pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.table.TableCellRenderer;

class Htmlrenderer extends JTextPane implements TableCellRenderer, HyperlinkListener {
   /**
    * Icon edge length in pixels. It is static, so a toggle in one renderer changes the next
    * setTextWithIcon output of every instance.
    */
   private static int imgSize = 48;
   private TweetM thisTweet = null;
   /**
    * Last text given to setTextWithIcon, kept so the icon-size toggle can rebuild the same
    * content.
    */
   private String orgText = "";
   private final static long serialVersionUID = 3803707742683748964L;
   /**
    * Last value rendered. It is compared with ==, so an equal but distinct object is still
    * re-rendered.
    */
   private Object prev_object = null;
   private TwGUI gui;
   public Htmlrenderer(TwGUI _gui) {
      gui = _gui;
      super.setContentType("text/html");
      super.setEditable(false);
      super.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 9));
   }

   public Htmlrenderer() {
      super.setContentType("text/html");
      super.setEditable(false);
      super.setFont(new Font("ＭＳ ゴシック", Font.PLAIN, 9));
   }

   public void setTextWithIcon(String text) {
      String tmpText = text;
      orgText = text;
      // Without a post from setTweetM, the text is shown without the icon table.
      if(thisTweet != null) {
         tmpText = "<html><body topmargin=0 leftmargin=0 marginwidth=0 marginheight=0>"
            + "<table border=0 cellPadding=0 cellspacing=0>"
            + "<tr valign=top><td>"
            + "<a href='!iconsize'>"
            + "<img src='" + thisTweet.getIconUrl().toString() + "' border=0 width="+imgSize+" height="+imgSize+" hspace=2></a>"
            + "</td><td><font face=\"" + TWSettings.font_face + "\" size=3>" + text + "</td></tr></table>";
        }
      // Calls super.setText rather than this.setText, so thisTweet is kept for a later icon-size
      // toggle.
      super.setText("<html><body topmargin=0 leftmargin=0 marginwidth=0 marginheight=0>" + tmpText);
   }
   public void setText(String text) {
      thisTweet = null;
      super.setText(text);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column) {
      String tmpIconHTMLTag = "";
// ハイライトの設定
      if(isSelected && hasFocus) {
         super.setBackground(new Color(240, 240, 240));
      }
      else {
         super.setForeground(table.getForeground());
         super.setBackground(Color.WHITE);
      }


      if(value != null) {
         if(prev_object != null) { // 前と同じなら描画省略
            // An identical object returns here after the colours are set, so its text and tooltip
            // stay as they were.
            if(value == prev_object) {
               return this;
            }
         }
         prev_object = value;
         if(value instanceof TweetM) {
            // A null tooltip line, or a value that is not a TweetM, leaves the previous tooltip in
            // place.
            if(((TweetM)value).getToolTipLine() != null) {
               super.setToolTipText(((TweetM)value).getToolTipLine());
            }
         }

         if(value instanceof String) {
            super.setText(tmpIconHTMLTag + value);
         }
         else {
            super.setText(tmpIconHTMLTag +value.toString());
         }
      }
      return this;
   }

   public void setTweetM(TweetM post) {
      thisTweet = post;
   }

   @Override
   public void hyperlinkUpdate(HyperlinkEvent e) {
      if(e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
         return;
      }
      System.out.println(e.getDescription());
      String url = e.getDescription();
      // For "@name" links the prefix is stripped and only the name is passed, while "#tag" links
      // are passed whole, with the "#".
      if(url.startsWith("@")) {
         gui.openusertab_and_load(url.substring(1));
         return;
      }
      if(url.startsWith("#")) {
         gui.openSearchtab_and_load(url);
         return;
      }
      if(url.equals("!iconsize")) { // 画像サイズ切り替え
         // Flips between 48 and 24. For example, 48 becomes 24 and orgText is rendered again at
         // 24x24.
         if(imgSize == 48) {
            imgSize = 24;
         }
         else
            if(imgSize == 24) {
            imgSize = 48;
         }
         setTextWithIcon(orgText);
         return;
      }
      TUtils.openURL(url);


   }
}
