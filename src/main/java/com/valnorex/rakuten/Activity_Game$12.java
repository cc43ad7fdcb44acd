package com.valnorex.rakuten;

import com.valnorex.rakuten.Service.SocketNetworkService;

/**
 * Socket listener for the game screen. A cut connection and a failed connection both end in the
 * same play-status handling, run on the UI thread.
 */
class Activity_Game$12 implements SocketNetworkService.SocketConnectInterface {
   final Activity_Game this$0;

   public Activity_Game$12(Activity_Game game) {
      this.this$0 = game;
   }

   public static void dispatchCutConnect(Activity_Game$12 listener) {
      listener.handleCutConnect();
   }

   public static void dispatchNoConnect(Activity_Game$12 listener) {
      listener.handleNoConnect();
   }

   private void handleCutConnect() {
      this.this$0.handleByPlayStatus(8);
   }

   private void handleNoConnect() {
      this.this$0.handleByPlayStatus(8);
   }

   public void onSocketConnectSuccess() {
   }

   public void onSocketCutConnect() {
      // The socket callback is handed to the UI thread before any view or game state is touched.
      this.this$0.runOnUiThread(new GameCallbackRunnable(this, 1));
   }

   public void onSocketNoConnect() {
      this.this$0.runOnUiThread(new GameCallbackRunnable(this, 0));
   }
}
