/*
 * Renders table cells as wrapped, read-only plain text in the configured font. For TweetM values
 * it picks the text colour: black by default, red when isForYou, and blue when isReTweet, with
 * blue winning if both hold. When the cell is selected and focused, it also pushes the post's
 * result line into the GUI preview. Other values get a fixed "reply" tooltip, and any exception is
 * printed before the component is returned anyway.
 */
package pkg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

class PlainTextCellRenderer extends JTextArea implements TableCellRenderer {

   private final static long serialVersionUID = 3803707742683748963L;
   private TwGUI gui;
   public PlainTextCellRenderer(TwGUI _gui) {
      gui = _gui;
      super.setEditable(false);
      super.setLineWrap(true);
   }

   private PlainTextCellRenderer() {
      super.setEditable(false);
      super.setLineWrap(true);
   }

   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
         int row, int column) {

      try {
         // The font is rebuilt on every call, so changes to TWSettings apply on the next paint.
         super.setFont(new Font(TWSettings.font_face, Font.PLAIN, TWSettings.fontsize));
         if(isSelected && hasFocus) {
            super.setBackground(new Color(220, 220, 220));
         }
         else {
            super.setForeground(table.getForeground());
            super.setBackground(Color.WHITE);
         }
         if(value != null) {
            if(value instanceof TweetM) {
               if(((TweetM)value).getToolTipLine() != null) {
                  super.setToolTipText(((TweetM)value).getToolTipLine());
               }

               // Black is reset on each call because one component is reused for every cell. The
               // retweet check comes last, so its blue overrides red.
               super.setForeground(Color.BLACK);
               ((TweetM)value).isChu2();
               ((TweetM)value).isChu2Friends();
               if(((TweetM)value).isForYou()) {
                  super.setForeground(Color.RED); // あか
               }
               if(((TweetM)value).isReTweet()) {
                  super.setForeground(Color.BLUE); // あお
               }
               // This runs during rendering, so the preview is set whenever the selected and
               // focused cell is painted, not only when the selection changes.
               if(isSelected && hasFocus) {
                  // 選択と同時にプレビュー
                  gui.setpreviewText(((TweetM)value).getResultLine(true));
               }
            }
            else {
               super.setToolTipText("reply");
            }

            if(value instanceof String) {
               super.setText((String)value);
            }
            else {
               // Non-string values show their toString(), which for a TweetM is its own display
               // text.
               super.setText(value.toString());
            }
         }
      } catch(Exception ex) {
         ex.printStackTrace();
      }
      return this;
   }
}
