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

/**
 * Singleton held by a_3 that cycles through two queues of units, loading one at a time on the
 * handler's thread; message 1 is a periodic tick, message 2 advances to the next entry.
 */
public final class a_2 {
   private long a;
   private d g;
   private com.mbridge.msdk.videocommon.d.a_2 h;
   private n i;
   private f j;
   private boolean b_3 = false;
   private LinkedList<g> c = new LinkedList<>();
   private LinkedList<g> d_3 = new LinkedList<>();
   private int e = 0;
   private int f_3 = 0;
   private Handler k = new Handler() {
      @Override
      public final void handleMessage(Message message) {
         // Both messages run under the instance lock, so queue and cursor changes here don't
         // interleave.
         synchronized (a_2.this) {
            switch (message.what) {
            case 1:
               // Once b_3 is true the tick stops rescheduling itself.
               if (a_2.this.b_3) {
                  return;
               }

               // Start a new pass once both queues have been worked through
               LinkedList<g> primary = a_2.this.c;
               LinkedList<g> secondary = a_2.this.d_3;
               if ((primary == null || primary.size() <= 0 || a_2.this.e == 0 || primary.size() <= a_2.this.e)
                     && (secondary == null || secondary.size() <= 0 || a_2.this.f_3 == 0 || secondary.size() <= a_2.this.f_3)) {
                  a_2.this.f_3 = 0;
                  a_2.this.e = 0;
                  Handler handler = a_2.this.k;
                  handler.sendMessage(handler.obtainMessage(2));
               }

               // The tick repeats every a milliseconds, e.g. every 60000 ms after a(60000).
               sendMessageDelayed(obtainMessage(1), a_2.this.a);
               break;
            case 2:
               // Process the next entry, first queue before the second one
               try {
                  LinkedList<g> queue = a_2.this.c;
                  if (queue != null && queue.size() > 0 && a_2.this.e < queue.size()) {
                     g entry = queue.get(a_2.this.e);
                     a_2.this.e++;
                     if (a_2.this.a(entry)) {
                        a_2.this.a(entry.b(), entry.a(), false);
                     }
                  } else {
                     queue = a_2.this.d_3;
                     if (queue != null && queue.size() > 0 && a_2.this.f_3 < queue.size()) {
                        g entry = queue.get(a_2.this.f_3);
                        a_2.this.f_3++;
                        if (a_2.this.a(entry)) {
                           a_2.this.a(entry.b(), entry.a(), true);
                        }
                     } else {
                        // Nothing is left in either queue: the next tick starts a new pass.
                        a_2.this.e = 0;
                        a_2.this.f_3 = 0;
                     }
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
    * Restores persisted entries, type 287 into the second queue and 94 into the first, then
    * schedules the first tick after interval ms.
    */
   public final void a(long interval) {
      if (this.j == null) {
         this.j = f.a(com.mbridge.msdk.foundation.controller.a_2.b().d());
      }

      if (this.i == null) {
         this.i = n.a(this.j);
      }

      List<g> stored = this.i.a(287);
      if (stored != null) {
         this.d_3.addAll(stored);
         for (g entry : stored) {
            this.b(entry.b(), entry.a());
         }
      }

      stored = this.i.a(94);
      if (stored != null) {
         this.c.addAll(stored);
         for (g entry : stored) {
            this.a(entry.b(), entry.a());
         }
      }

      if (this.g == null) {
         this.g = d.a(this.j);
      }

      if (this.h == null) {
         this.h = com.mbridge.msdk.videocommon.d.b.a().b();
      }

      this.a = interval;
      this.b_3 = false;
      Handler handler = this.k;
      handler.sendMessageDelayed(handler.obtainMessage(1), this.a);
   }

   // Returns true when the entry should be loaded now; otherwise moves on to the next one
   private boolean a(g entry) {
      if (entry == null || TextUtils.isEmpty(entry.a())) {
         this.k.sendMessage(this.k.obtainMessage(2));
         return false;
      }

      String unitId = entry.a();
      try {
         // Without a cache checker every entry is loaded.
         if (this.g == null) {
            return true;
         }

         long cacheTime = this.h != null ? this.h.c() : 0L;
         int state = this.g.a(unitId, cacheTime);
         if (state == 1) {
            return true;
         }

         // State -1 drops the unit from the queues and from storage; its queue's cursor steps
         // back onto the unit that moves into its place.
         if (state == -1 && !TextUtils.isEmpty(unitId)) {
            if (this.c != null && this.c.contains(entry)) {
               this.c.remove(entry);
               this.e--;
            } else if (this.d_3 != null && this.d_3.contains(entry)) {
               this.d_3.remove(entry);
               this.f_3--;
            }

            if (this.i != null) {
               this.i.a(unitId);
            }
         }
      } catch (Throwable t) {
         // A failed check still counts as a load, so the chain continues through the adapter
         // callbacks.
         o.a("LoopTimer", t.getMessage(), t);
         return true;
      }

      // The entry is not loaded now, so advance to the next one directly.
      try {
         this.k.sendMessage(this.k.obtainMessage(2));
      } catch (Throwable t) {
         o.a("LoopTimer", t.getMessage(), t);
      }
      return false;
   }

   private void a(String placementId, String unitId, boolean secondary) {
      try {
         Context context = com.mbridge.msdk.foundation.controller.a_2.b().d();
         // Without a context no load starts and nothing sends message 2 here.
         if (context == null) {
            return;
         }

         final com.mbridge.msdk.reward.adapter.d adapter = new com.mbridge.msdk.reward.adapter.d(context, placementId, unitId);
         adapter.b(secondary);
         adapter.a(new com.mbridge.msdk.reward.adapter.b() {
            @Override
            public final void a(String message) {
               // Success and failure both advance the chain, then detach the listener from this
               // adapter.
               a_2.this.k.sendMessage(a_2.this.k.obtainMessage(2));
               adapter.a((com.mbridge.msdk.reward.adapter.b) null);
            }

            @Override
            public final void b(String message) {
               a_2.this.k.sendMessage(a_2.this.k.obtainMessage(2));
               adapter.a((com.mbridge.msdk.reward.adapter.b) null);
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
    * Adds to the first queue as type 94 and persists it once the store is set up.
    */
   public final void a(String placementId, String unitId) {
      g entry = new g(placementId, unitId, 94);
      if (!this.c.contains(entry)) {
         this.c.add(entry);
         n store = this.i;
         if (store != null) {
            store.a(placementId, unitId, 94);
         }
      }
   }

   /**
    * Same as above for the second queue, with type 287.
    */
   public final void b(String placementId, String unitId) {
      g entry = new g(placementId, unitId, 287);
      if (!this.d_3.contains(entry)) {
         this.d_3.add(entry);
         n store = this.i;
         if (store != null) {
            store.a(placementId, unitId, 287);
         }
      }
   }

   /**
    * Holder class: the instance is created when a_3 is first loaded.
    */
   static final class a_3 {
      static a_2 a = new a_2();
   }
}
