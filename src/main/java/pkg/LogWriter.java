/*
 * Writes log lines to a timestamped CSV file in the working directory when TWSettings.outputLog is
 * on, and does nothing otherwise. outLog and flush call init lazily if it has not run yet, and
 * lines stay buffered until flush is called or the buffer fills.
 */
package pkg;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

   private static String filename;
   private static SimpleDateFormat formatter_fn = new SimpleDateFormat("yyyyMMddHHmmss");
   private static File outfile;
   private static FileWriter writer;
   private static BufferedWriter bufwriter;
   private static boolean initialized = false;

   public static void init() throws Exception {
      if(!TWSettings.outputLog) { return; }
      // The file name uses the start time to the second (yyyyMMddHHmmss), so two inits within the
      // same second target the same file.
      filename = "twitter" + formatter_fn.format(new Date()) + ".csv";
      outfile = new File(filename);
      outfile.createNewFile();
      writer = new FileWriter(outfile);
      bufwriter = new BufferedWriter(writer);
      initialized = true;
   }

   /**
    * ログを出力します
    * @param message 出力メッセージ
    */
   public synchronized static void outLog(String message) throws Exception {
      if(!TWSettings.outputLog) { return; }
      // If init throws, initialized stays false, this message is dropped and the next call tries
      // init again.
      if(!initialized) {
         try {
            init();
         } catch(Exception ex) {
            ex.printStackTrace();
            return;
         }
      }

      // Appends the platform line separator.
      bufwriter.write(message + System.getProperty("line.separator"));
   }

   public static void flush() {
      if(!TWSettings.outputLog) { return; }
      if(!initialized) {
         try {
            init();
         } catch(Exception ex) {
            ex.printStackTrace();
            return;
         }
      }
      try {
         bufwriter.flush();
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   public static String getLogFileName() {
      // Returns null when logging is off, and also before the first init.
      if(!TWSettings.outputLog) { return null; }
      return filename;
   }
}
