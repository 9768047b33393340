/*
 * Turns a raw byte stream from a device into typed callbacks and runs request and acknowledge
 * exchanges with it. Bytes arrive through onData and go to a FrameParser built on a FrameProtocol,
 * both of which report back to this object. Decoded frames land in handleCommand, which forwards
 * them by id to the DeviceInput and updates the rate counters. Each request method goes through
 * sendAndWait, which under one lock installs a CommandTask and polls it until it reports done or
 * the timeout passes; handleCommand id 31 completes that task. lastCmd, lastAck, sendStartMs,
 * recvMs and ackMs are shared with ControlHandler, which also clears them.
 */
package com.dallatec.control;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dallatec.control.link.ByteSink;
import com.dallatec.control.link.CommandBytes;
import com.dallatec.control.link.FrameParser;
import com.dallatec.control.link.FrameProtocol;
import com.dallatec.control.link.StatusHandler;
import com.dallatec.control.link.StatusSink;
import com.dallatec.control.link.AcqListener;
import com.calnenex.counter.DataCounter;
import com.dramevik.lawcase.ecgparse.CommandTask;
import com.dramevik.lawcase.ecgparse.DeviceInput;
import com.dramevik.lawcase.ecgparse.DeviceOutput;
import com.dramevik.lawcase.ecgparse.PendingTask;

public abstract class ControlCenter implements ByteSink, StatusSink, AcqListener {
   private float scale;
   protected DataCounter ecgCounter;
   protected DataCounter byteMinCounter;
   /**
    * ControlHandler's constructor uses the no-argument Handler constructor, which binds to the
    * calling thread's Looper, so a ControlCenter has to be constructed on a thread that has one.
    */
   public final Handler handler = new ControlHandler(this);
   public static long RETRY_MS = 100L;
   private boolean connected;
   private DeviceInput deviceInput;
   DeviceOutput deviceOutput;
   private StatusHandler statusHandler;
   private Context context;
   private Object lock;
   private boolean ready;
   long sendStartMs;
   protected DataCounter byteSecCounter;
   private FrameParser frameParser;
   /**
    * Stamped with the current time when many frame ids arrive, and set back to 0 whenever a
    * pending ack is cleared.
    */
   long recvMs;
   long ackMs;
   private PendingTask pendingTask;
   protected DataCounter accCounter;
   /**
    * Default wait for every request call; static and mutable, so a change applies to all
    * instances.
    */
   public static long TIMEOUT_MS = 300L;
   /**
    * -1 is the idle value that the constructor, handleCommand, reset and ControlHandler restore;
    * sendAndWait refuses most requests while lastAck is 16.
    */
   byte lastCmd;
   byte lastAck;
   private ByteSink rawSink;
   private FrameProtocol frameProtocol;

   /**
    * The parser and the protocol both call back into this object; every counter starts with a
    * period of 60 except byteSecCounter, whose period is 1.
    */
   public ControlCenter(Context context) {
      this.scale = 0.0F;
      this.lastCmd = -1;
      this.lastAck = -1;
      this.connected = false;
      this.recvMs = 0L;
      this.sendStartMs = 0L;
      this.ackMs = 0L;
      this.ready = false;
      this.lock = new Object();
      this.pendingTask = null;
      this.context = context;
      this.frameProtocol = new FrameProtocol();
      this.frameProtocol.setListener(this);
      this.frameParser = new FrameParser(this.frameProtocol);
      this.frameParser.setListener(this);
      this.ecgCounter = new DataCounter("EcgCounter");
      this.ecgCounter.setPeriod(60);
      this.accCounter = new DataCounter("AccCounter");
      this.accCounter.setPeriod(60);
      this.byteSecCounter = new DataCounter("ByteCounterSec");
      this.byteSecCounter.setPeriod(1);
      this.byteMinCounter = new DataCounter("ByteCounterMin");
      this.byteMinCounter.setPeriod(60);
   }

   @Override
   public final void setConnected(boolean connected) {
      this.connected = connected;
      if(this.deviceInput != null) {
         this.deviceInput.onConnectionChanged(connected);
      }

   }

   /**
    * sendAndWait refuses every request while this returns false.
    */
   public abstract boolean isReady();

   public final void setStatusHandler(StatusHandler statusHandler) {
      this.statusHandler = statusHandler;
   }

   /**
    * Pauses every counter that exists and lowers the period of ecgCounter, accCounter and
    * byteMinCounter from 60 to 30; byteSecCounter keeps its period of 1.
    */
   public final void pauseCounters() {
      if(this.ecgCounter != null) {
         this.ecgCounter.pause();
         this.ecgCounter.setPeriod(30);
      }

      if(this.accCounter != null) {
         this.accCounter.pause();
         this.accCounter.setPeriod(30);
      }

      if(this.byteSecCounter != null) {
         this.byteSecCounter.pause();
      }

      if(this.byteMinCounter != null) {
         this.byteMinCounter.pause();
         this.byteMinCounter.setPeriod(30);
      }

   }

   public final void setDeviceOutput(DeviceOutput deviceOutput) {
      this.deviceOutput = deviceOutput;
   }

   /**
    * Called by reset before the shared command state is cleared.
    */
   public abstract void onReset();

   /**
    * The subclass hook runs first, then the command state and all four counters are cleared; ackMs
    * is left alone here and is only zeroed by ControlHandler.
    */
   public final void reset() {
      this.onReset();
      this.lastCmd = -1;
      this.lastAck = -1;
      this.sendStartMs = 0L;
      this.recvMs = 0L;
      if(this.ecgCounter != null) {
         this.ecgCounter.reset();
      }

      if(this.accCounter != null) {
         this.accCounter.reset();
      }

      if(this.byteSecCounter != null) {
         this.byteSecCounter.reset();
      }

      if(this.byteMinCounter != null) {
         this.byteMinCounter.reset();
      }

   }

   /**
    * The log line dereferences the argument, so passing null throws NullPointerException instead
    * of detaching the input.
    */
   public final void setDeviceInput(DeviceInput deviceInput) {
      this.deviceInput = deviceInput;
      Log.e("ControlCenter", "setmDeviceInput ---  name=" + deviceInput.getClass().getSimpleName());
   }

   @Override
   public final void handleCommand(int id, short[] values) {
      if(values != null) {
         int i;
         switch(id) {
         // Each call adds one to ecgCounter, however many samples the array holds.
         case 0:
         case 1:
         case 2:
         case 12:
            if(this.deviceInput != null) {
               this.deviceInput.onEcgSamples(values);
            }

            if(this.ecgCounter != null) {
               this.ecgCounter.add(1);
            }

            return;
         // Ids 3 and 4 only stamp recvMs and forward; ids 5, 6 and 14 do the same and also add one
         // to accCounter.
         case 3:
         case 4:
            this.recvMs = System.currentTimeMillis();
            if(this.deviceInput != null) {
               this.deviceInput.onChannelData(id, values);
            }

            return;
         case 5:
         case 6:
         case 14:
            this.recvMs = System.currentTimeMillis();
            if(this.deviceInput != null) {
               this.deviceInput.onChannelData(id, values);
            }

            if(this.accCounter != null) {
               this.accCounter.add(1);
            }

            return;
         // Id 7 passes the values to CommandBytes.apply, as id 23 does after clearing a pending
         // ack.
         case 7:
            CommandBytes.apply(values);
            if(this.deviceInput != null) {
               if(this.statusHandler != null) {
                  return;
               }
            }
            break;
         // Id 8 feeds ECG samples like ids 0 to 2, but it stamps recvMs and is not counted in
         // ecgCounter.
         case 8:
            this.recvMs = System.currentTimeMillis();
            if(this.deviceInput != null) {
               this.deviceInput.onEcgSamples(values);
               if(this.statusHandler != null) {
                  return;
               }
            }
            break;
         case 9:
            this.recvMs = System.currentTimeMillis();
            if(this.deviceInput != null) {
               this.deviceInput.onDeviceEvent();
            }

            return;
         // The subcode is in values[0]; apart from the recvMs stamp, only subcode 4 has an effect,
         // passing null to onStatusData.
         case 10:
            this.recvMs = System.currentTimeMillis();
            DeviceInput input;
            switch(values[0]) {
            case 0:
               if(this.statusHandler != null) {
                  return;
               }
               break;
            case 1:
            default:
               break;
            case 2:
               if(this.deviceInput != null) {
                  return;
               }
               break;
            case 3:
               if(this.deviceInput != null) {
                  return;
               }
               break;
            case 4:
               input = this.deviceInput;
               if(input != null) {
                  input.onStatusData(null);
               }

               return;
            case 5:
               if(this.statusHandler != null) {
                  return;
               }
            }
            break;
         case 11:
            if(this.deviceInput != null) {
               return;
            }
            break;
         // Splits the array into one-element arrays, so four values give four onEcgSamples calls
         // and add 4 to ecgCounter, unlike the per-frame count for id 0.
         case 15:
            if(this.deviceInput != null) {
               for(i = 0; i < values.length; ++i) {
                  this.deviceInput.onEcgSamples(new short[]{values[i]});
               }
            }

            if(this.ecgCounter != null) {
               this.ecgCounter.add(values.length);
            }

            return;
         case 16:
         case 17:
         case 20:
         case 22:
         case 28:
         case 30:
         default:
            break;
         // Each short becomes the char of its low byte, so 0x0041 and 0x0142 give AB. The pending
         // ack is cleared only when a DeviceInput is set.
         case 18:
            if(this.deviceInput != null) {
               i = values.length;
               char[] chars = new char[i];

               for(int pos = 0; pos < i; ++pos) {
                  chars[pos] = (char)(values[pos] & 255);
               }

               String text = new String(chars);
               this.deviceInput.onDeviceString(text);
               if(this.lastAck != -1) {
                  this.lastAck = -1;
                  this.recvMs = 0L;
                  return;
               }
            }
            break;
         // Unlike id 18, the pending ack is cleared even when no DeviceInput is set.
         case 19:
            input = this.deviceInput;
            if(input != null) {
               input.onInfoData(values);
            }

            if(this.lastAck != -1) {
               this.lastAck = -1;
               this.recvMs = 0L;
               return;
            }
            break;
         // Ids 21, 23, 24 and 25 clear any pending ack before acting; id 21 passes values[0] to
         // onStatusCode.
         case 21:
            if(this.lastAck != -1) {
               this.lastAck = -1;
               this.recvMs = 0L;
            }

            short status = values[0];
            input = this.deviceInput;
            if(input != null) {
               input.onStatusCode(status);
            }

            if(this.statusHandler != null) {
               return;
            }
            break;
         case 23:
            if(this.lastAck != -1) {
               this.lastAck = -1;
               this.recvMs = 0L;
            }

            CommandBytes.apply(values);
            return;
         case 24:
            if(this.lastAck != -1) {
               this.lastAck = -1;
               this.recvMs = 0L;
            }

            return;
         case 25:
            if((input = this.deviceInput) != null) {
               input.onStatusData(values);
            }

            if(this.lastAck != -1) {
               this.lastAck = -1;
               this.recvMs = 0L;
            }

            return;
         case 27:
            if(this.statusHandler != null) {
               return;
            }
            break;
         // onFlagResult receives true when values[0] is 0; this is the id that requestFilterStatus
         // names as its ack. The ack is cleared only when a DeviceInput is set.
         case 29:
            input = this.deviceInput;
            if(input != null) {
               input.onFlagResult(values[0] == 0);
               if(this.lastAck != -1) {
                  this.lastAck = -1;
                  this.recvMs = 0L;
               }
            }
            break;
         // A values[0] of 0 completes the task that sendAndWait is polling. recvMs becomes 0 if an
         // ack is still pending, or the current time otherwise, and lastCmd returns to -1 while
         // lastAck is kept. Any other values[0] is ignored.
         case 31:
            if(values[0] == 0) {
               this.sendStartMs = 0L;
               if(this.lastAck != -1) {
                  this.recvMs = 0L;
               } else {
                  this.recvMs = System.currentTimeMillis();
               }

               PendingTask task = this.pendingTask;
               if(task != null) {
                  task.complete();
               }

               this.lastCmd = -1;
            }

            return;
         }

      }
   }

   /**
    * Each request passes its command id, the ack id it expects (-1 for none) and a CommandBytes
    * payload to sendAndWait with TIMEOUT_MS. Filter on and filter off share command 29 and differ
    * only in their payload.
    */
   public final boolean requestFilterOn() {
      return this.sendAndWait((byte)29, (byte)-1, CommandBytes.filterOnCommand(), TIMEOUT_MS);
   }

   public final boolean requestFilterOff() {
      return this.sendAndWait((byte)29, (byte)-1, CommandBytes.filterOffCommand(), TIMEOUT_MS);
   }

   public final boolean requestFilterStatus() {
      return this.sendAndWait((byte)29, (byte)29, CommandBytes.filterStatusCommand(), TIMEOUT_MS);
   }

   public final boolean requestDeviceId() {
      return this.sendAndWait((byte)18, (byte)18, CommandBytes.deviceIdCommand(), TIMEOUT_MS);
   }

   /**
    * Of these request methods, only this one's pair (16, -1) passes sendAndWait's check while
    * lastAck is 16.
    */
   public final boolean requestStopStream() {
      return this.sendAndWait((byte)16, (byte)-1, CommandBytes.stopStreamCommand(), TIMEOUT_MS);
   }

   public final boolean requestStartStream() {
      return this.sendAndWait((byte)16, (byte)16, CommandBytes.startStreamCommand(), TIMEOUT_MS);
   }

   public final boolean requestInfo() {
      return this.sendAndWait((byte)19, (byte)19, CommandBytes.infoCommand(), TIMEOUT_MS);
   }

   public final boolean requestSetting8() {
      return this.sendAndWait((byte)26, (byte)26, CommandBytes.setting8Command(), TIMEOUT_MS);
   }

   /**
    * Returns false at once when isReady is false or lastAck of 16 blocks the command. Otherwise it
    * wraps a CommandRunnable in a CommandTask and busy-polls it while holding lock, so a second
    * request from another thread blocks until this one ends. The result is the task's
    * isSuccessful, or false on timeout; with 300 ms, the loop stops at the first check made after
    * more than 300 ms have elapsed. On both exits pendingTask is cleared and the task is released.
    */
   private boolean sendAndWait(byte cmd, byte ack, byte[] payload, long timeoutMs) {
      synchronized(this.lock) {
         if(!this.isReady()) {
            return false;
         }
         // while ack 16 is expected, only command 16 without ack may be sent
         if(this.lastAck == 16 && (cmd != 16 || ack != -1)) {
            return false;
         }
         long start = System.currentTimeMillis();
         CommandTask task = new CommandTask(new CommandRunnable(this, cmd, ack, payload), cmd, timeoutMs);
         // handleCommand id 31 reaches the task through this field to complete it.
         this.pendingTask = task;
         // poll until the task finishes or the timeout elapses
         do {
            if(task.isDone()) {
               this.pendingTask = null;
               task.release();
               return task.isSuccessful();
            }
         } while(System.currentTimeMillis() - start <= timeoutMs);
         this.pendingTask = null;
         task.release();
         return false;
      }
   }

   @Override
   public final void onData(byte[] data, int length) {
      this.frameParser.feed(data, length);
      if(this.rawSink != null) {
         this.rawSink.onData(data, length);
      }

      if(this.byteSecCounter != null) {
         this.byteSecCounter.add(length);
      }

      if(this.byteMinCounter != null) {
         this.byteMinCounter.add(length);
      }

   }

   public abstract void sendRaw(byte[] data);
}
