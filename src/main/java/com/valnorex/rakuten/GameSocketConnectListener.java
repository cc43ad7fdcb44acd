/*
 * Handles socket connection callbacks for the game screen. A lost or failed connection posts a
 * task to the UI thread, and both private handlers switch play status to CRANE_MODE_ERR. A
 * successful connection triggers nothing.
 */
package com.valnorex.rakuten;

import com.valnorex.rakuten.Service.SocketNetworkService;
import com.valnorex.rakuten.global.Values;

class GameSocketConnectListener implements SocketNetworkService.SocketConnectInterface {
   final Activity_Game activity;

   public GameSocketConnectListener(Activity_Game activity) {
      this.activity = activity;
   }

   public static void dispatchCutConnect(GameSocketConnectListener listener) {
      listener.handleCutConnect();
   }

   public static void dispatchNoConnect(GameSocketConnectListener listener) {
      listener.handleNoConnect();
   }

   private void handleCutConnect() {
      this.activity.handleByPlayStatus(Values.CRANE_MODE_ERR);
   }

   private void handleNoConnect() {
      this.activity.handleByPlayStatus(Values.CRANE_MODE_ERR);
   }

   public void onSocketConnectSuccess() {
   }

   public void onSocketCutConnect() {
      // These callbacks hand their work to the UI thread with runOnUiThread, since the play-status
      // change runs there.
      this.activity.runOnUiThread(new GameCallbackRunnable(this, 1));
   }

   public void onSocketNoConnect() {
      this.activity.runOnUiThread(new GameCallbackRunnable(this, 0));
   }
}
