/*
 * Runs one batch of network actions on a background thread, chosen by flags set before start. A
 * non-empty tweetMessage makes run call gui.sendTweet and skip everything else. Otherwise each
 * enabled load runs in a fixed order: reply, DM, timeline, favourites, then user timeline. Each
 * passes a mode number to gui.loadTweet, and the last two also pass uid. An optional follow of uid
 * then runs last and shows a success or error dialog.
 */
package pkg;

public class ReloadRunner extends Thread {

   private TwGUI gui;

   /**
    * User id for the favourite, user-timeline and follow actions, so it must be set before start
    * when any of them is on.
    */
   private String uid;

   public String getUid() {
      return uid;
   }

   public void setUid(String uid) {
      this.uid = uid;
   }
   private boolean receive_reply = false;
   private boolean receive_dm = false;
   private boolean receive_timeline = false;
   private boolean receive_favorite = false;
   private boolean receive_user_timeline = false;

   private boolean addFollow = false;

   public boolean isAddFollow() {
      return addFollow;
   }

   public void setAddFollow(boolean addFollow) {
      this.addFollow = addFollow;
   }

   public boolean isReceive_user_timeline() {
      return receive_user_timeline;
   }

   public void setReceive_user_timeline(boolean receive_user_timeline) {
      this.receive_user_timeline = receive_user_timeline;
   }

   public boolean isReceive_favorite() {
      return receive_favorite;
   }

   public void setReceive_favorite(boolean receive_favorite) {
      this.receive_favorite = receive_favorite;
   }
   /**
    * Empty means nothing is sent. The text itself is not passed to sendTweet here.
    */
   private String tweetMessage = "";

   public String getTweetMessage() {
      return tweetMessage;
   }

   public void setTweetMessage(String tweetMessage) {
      this.tweetMessage = tweetMessage;
   }

   private ReloadRunner() {
   }

   public ReloadRunner(TwGUI _gui) {
      gui = _gui;
   }

   @Override
   public void run() {
      // The empty literal is the receiver, so a null message also counts as non-empty and triggers
      // the send.
      if(!"".equals(tweetMessage)) {
         gui.sendTweet();
         return;
      }
      // The loads run one after another on this thread, so a slow load delays the ones after it.
      if(receive_reply) {
         gui.loadTweet(1);
      }
      if(receive_dm) {
         gui.loadTweet(2);
      }
      if(receive_timeline) {
         gui.loadTweet(0);
      }
      if(receive_favorite) {
         gui.loadTweet(4,uid);
      }
      if(receive_user_timeline) {
         gui.loadTweet(5,uid);
      }
      if(addFollow) {
         // A failed follow is reported in a dialog and does not undo any loads that already ran.
         try {
            gui.getTclient().addFollow(uid);
            TwGUI.meseageDialog("ユーザ " + uid + " をフォローしました","");
         } catch(Exception ex) {
            ex.printStackTrace();
            TwGUI.meseageDialogError("ユーザ " + uid + " をフォローできませんでした\n" + ex.getMessage());
         }
      }
   }

   public boolean isReceive_reply() {
      return receive_reply;
   }

   public void setReceive_reply(boolean receive_reply) {
      this.receive_reply = receive_reply;
   }

   public boolean isReceive_dm() {
      return receive_dm;
   }

   public void setReceive_dm(boolean receive_dm) {
      this.receive_dm = receive_dm;
   }

   public boolean isReceive_timeline() {
      return receive_timeline;
   }

   public void setReceive_timeline(boolean receive_timeline) {
      this.receive_timeline = receive_timeline;
   }
}
