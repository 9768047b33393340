/*
 * Relays messages posted to ControlCenter.handler onto the owner's DeviceOutput and keeps the
 * owner's timing fields in step, reading and writing its package-private fields directly. Code 4
 * confirms and stamps ackMs. Codes 5 and 6 report failure or finish, then return lastCmd, lastAck
 * and the three timestamps to their idle values.
 */
package com.dallatec.control;

import android.os.Handler;
import android.os.Message;

final class ControlHandler extends Handler {
   final ControlCenter owner;

   ControlHandler(ControlCenter owner) {
      this.owner = owner;
   }

   @Override
   public final void handleMessage(Message message) {
      switch(message.what) {
      case 2:
      case 3:
         if(this.owner.deviceOutput != null) {
            return;
         }
         break;
      case 4:
         if(this.owner.deviceOutput != null) {
            this.owner.deviceOutput.onConfirmed();
         }

         this.owner.ackMs = System.currentTimeMillis();
         return;
      case 5:
         if(this.owner.deviceOutput != null) {
            this.owner.deviceOutput.onFailed();
         }

         this.owner.lastCmd = -1;
         this.owner.lastAck = -1;
         this.owner.sendStartMs = 0L;
         this.owner.recvMs = 0L;
         this.owner.ackMs = 0L;
         return;
      case 6:
         if(this.owner.deviceOutput != null) {
            this.owner.deviceOutput.onFinished();
         }

         this.owner.lastCmd = -1;
         this.owner.lastAck = -1;
         this.owner.sendStartMs = 0L;
         this.owner.recvMs = 0L;
         this.owner.ackMs = 0L;
         return;
      default:
      }

   }
}
