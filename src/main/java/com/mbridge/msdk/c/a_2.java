/*
 * Walks two queues of placement and unit ids, one entry at a time, and starts a load through
 * com.mbridge.msdk.reward.adapter.d for each entry whose cache state calls for it. a(long) builds
 * the stores, fills the first queue from type 94 records and the second from type 287 records,
 * then starts a repeating tick (message 1). A tick begins a new pass when each queue is empty,
 * unstarted or finished; the pass runs on message 2, which takes the next entry, first queue
 * before second. shouldLoad either posts the following message 2 itself or lets load run, whose
 * adapter callbacks post it, so the chain keeps going until both queues are done.
 */
package com.mbridge.msdk.c;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mbridge.msdk.foundation.db.d;
import com.mbridge.msdk.foundation.db.f;
import com.mbridge.msdk.foundation.db.n;
import com.mbridge.msdk.foundation.entity.g;
import com.mbridge.msdk.foundation.tools.o;

import java.util.LinkedList;
import java.util.List;

public final class a_2 {
   private long interval;
   private d cacheStates;
   private com.mbridge.msdk.videocommon.d.a_2 rewardSettings;
   private n unitStore;
   /**
    * Created first in a(long); unitStore and cacheStates are built from it.
    */
   private f store;
   private boolean stopped = false;
   private LinkedList<g> firstQueue = new LinkedList<>();
   private LinkedList<g> secondQueue = new LinkedList<>();
   /**
    * Next index to take from firstQueue; message 2 increments it before checking the entry.
    */
   private int firstCursor = 0;
   private int secondCursor = 0;
   /**
    * The no-argument Handler binds to the Looper of the thread that first creates the singleton
    * through a_3.
    */
   private Handler handler = new Handler() {
      @Override
      public final void handleMessage(Message message) {
         synchronized (a_2.this) {
            switch (message.what) {
            case 1:
               // Once stopped is true the tick stops rescheduling itself.
               if (stopped) {
                  return;
               }

               // Start a new pass once both queues have been worked through
               if ((firstQueue == null || firstQueue.size() <= 0 || firstCursor == 0 || firstQueue.size() <= firstCursor)
                     && (secondQueue == null || secondQueue.size() <= 0 || secondCursor == 0 || secondQueue.size() <= secondCursor)) {
                  secondCursor = 0;
                  firstCursor = 0;
                  sendMessage(obtainMessage(2));
               }

               // The tick repeats every interval milliseconds, e.g. every 60000 ms after a(60000).
               sendMessageDelayed(obtainMessage(1), interval);
               break;
            case 2:
               // Process the next entry, first queue before the second one
               try {
                  if (firstQueue != null && firstQueue.size() > 0 && firstCursor < firstQueue.size()) {
                     g entry = firstQueue.get(firstCursor);
                     firstCursor++;
                     // When shouldLoad returns false it has already posted the next message 2;
                     // when it returns true, load's callbacks post it.
                     if (shouldLoad(entry)) {
                        // g.b() is the placement id and g.a() the unit id.
                        load(entry.b(), entry.a(), false);
                     }
                  } else if (secondQueue != null && secondQueue.size() > 0 && secondCursor < secondQueue.size()) {
                     g entry = secondQueue.get(secondCursor);
                     secondCursor++;
                     if (shouldLoad(entry)) {
                        load(entry.b(), entry.a(), true);
                     }
                  } else {
                     // Nothing is left in either queue: the next tick starts a new pass.
                     firstCursor = 0;
                     secondCursor = 0;
                  }
               } catch (Throwable t) {
                  o.a("LoopTimer", t.getMessage(), t);
               }
               break;
            default:
               break;
            }
         }
      }
   };

   private a_2() {
   }

   /**
    * Creates the stores from the controller's context, reloads saved entries, clears stopped and
    * posts the first tick, e.g. 30000 ms after a(30000).
    */
   public final void a(long interval) {
      if (this.store == null) {
         this.store = f.a(com.mbridge.msdk.foundation.controller.a_2.b().d());
      }

      if (this.unitStore == null) {
         this.unitStore = n.a(this.store);
      }

      List<g> stored = this.unitStore.a(287);
      if (stored != null) {
         this.secondQueue.addAll(stored);
         for (g entry : stored) {
            // b adds and persists an entry only when the queue holds no equal g.
            this.b(entry.b(), entry.a());
         }
      }

      stored = this.unitStore.a(94);
      if (stored != null) {
         this.firstQueue.addAll(stored);
         for (g entry : stored) {
            this.a(entry.b(), entry.a());
         }
      }

      // Until this is set, shouldLoad returns true for any entry with a unit id.
      if (this.cacheStates == null) {
         this.cacheStates = d.a(this.store);
      }

      if (this.rewardSettings == null) {
         this.rewardSettings = com.mbridge.msdk.videocommon.d.b.a().b();
      }

      this.interval = interval;
      this.stopped = false;
      this.handler.sendMessageDelayed(this.handler.obtainMessage(1), this.interval);
   }

   // Returns true when the entry should be loaded now; otherwise moves on to the next one
   private boolean shouldLoad(g entry) {
      if (entry == null || TextUtils.isEmpty(entry.a())) {
         this.handler.sendMessage(this.handler.obtainMessage(2));
         return false;
      }

      String unitId = entry.a();
      try {
         if (this.cacheStates == null) {
            return true;
         }

         long cacheTime = this.rewardSettings != null ? this.rewardSettings.c() : 0L;
         int state = this.cacheStates.a(unitId, cacheTime);
         if (state == 1) {
            return true;
         }

         // State -1 drops the unit from the queues and from storage; its queue's cursor steps
         // back onto the unit that moves into its place.
         if (state == -1 && !TextUtils.isEmpty(unitId)) {
            // Example: in [A, B, C], taking A sets firstCursor to 1; removing A leaves [B, C] and
            // firstCursor 0, so B comes next.
            if (this.firstQueue != null && this.firstQueue.contains(entry)) {
               this.firstQueue.remove(entry);
               this.firstCursor--;
            } else if (this.secondQueue != null && this.secondQueue.contains(entry)) {
               this.secondQueue.remove(entry);
               this.secondCursor--;
            }

            if (this.unitStore != null) {
               this.unitStore.a(unitId);
            }
         }
      } catch (Throwable t) {
         o.a("LoopTimer", t.getMessage(), t);
         // A failed cache check loads the entry anyway.
         return true;
      }

      try {
         // Any other state skips the entry and moves on to the next one.
         this.handler.sendMessage(this.handler.obtainMessage(2));
      } catch (Throwable t) {
         o.a("LoopTimer", t.getMessage(), t);
      }
      return false;
   }

   private void load(String placementId, String unitId, boolean secondary) {
      try {
         Context context = com.mbridge.msdk.foundation.controller.a_2.b().d();
         // Without a context this returns before any callback is set, so no message 2 follows from
         // here.
         if (context == null) {
            return;
         }

         final com.mbridge.msdk.reward.adapter.d adapter = new com.mbridge.msdk.reward.adapter.d(context, placementId, unitId);
         adapter.b(secondary);
         // Both string callbacks post the next message 2, then detach this listener.
         adapter.a(new com.mbridge.msdk.reward.adapter.b() {
            @Override
            public final void a(String message) {
               handler.sendMessage(handler.obtainMessage(2));
               adapter.a(null);
            }

            @Override
            public final void b(String message) {
               handler.sendMessage(handler.obtainMessage(2));
               adapter.a(null);
            }

            @Override
            public final void a() {
            }
         });
         adapter.a(1, 8000, false);
      } catch (Exception ex) {
         o.a("LoopTimer", ex.getMessage(), ex);
      }
   }

   /**
    * Persisted as type 94 only once a(long) has created unitStore; before that the entry is kept
    * in memory only.
    */
   public final void a(String placementId, String unitId) {
      g entry = new g(placementId, unitId, 94);
      if (!this.firstQueue.contains(entry)) {
         this.firstQueue.add(entry);
         if (this.unitStore != null) {
            this.unitStore.a(placementId, unitId, 94);
         }
      }
   }

   public final void b(String placementId, String unitId) {
      g entry = new g(placementId, unitId, 287);
      if (!this.secondQueue.contains(entry)) {
         this.secondQueue.add(entry);
         if (this.unitStore != null) {
            this.unitStore.a(placementId, unitId, 287);
         }
      }
   }

   /**
    * Lazy holder: the JVM creates the one instance when a_3 is first initialised.
    */
   static final class a_3 {
      static a_2 a = new a_2();
   }
}
