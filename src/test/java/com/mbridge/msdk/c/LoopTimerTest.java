/*
 * Walks the process-wide a_2 timer through several passes, driving time with Robolectric's main
 * looper and reading loads back from the MBridgeAdapter log. Units go in through a into one queue
 * and through b into a second, and each is persisted in the f store. Each tick of one interval
 * runs one pass that loads the first queue in order, then the second. Cache states set through d
 * decide, pass by pass, whether a unit is loaded, skipped or dropped from both its queue and the
 * store.
 */
package com.mbridge.msdk.c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mbridge.msdk.foundation.db.d;
import com.mbridge.msdk.foundation.db.f;
import com.mbridge.msdk.foundation.db.n;
import com.mbridge.msdk.foundation.entity.g;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** a_2, the reward units' loop timer. */
@RunWith(RobolectricTestRunner.class)
public class LoopTimerTest {
    /**
     * One minute in milliseconds; tick advances the looper by exactly this much, so each tick
     * yields a single pass.
     */
    private static final long INTERVAL = 60000;

    private final f store = f.a(RuntimeEnvironment.getApplication());
    private final a_2 timer = a_2.a_3.a;

    private static List<String> loads() {
        return ShadowLog.getLogsForTag("MBridgeAdapter").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static List<String> units(List<g> stored) {
        return stored.stream().map(g::a).collect(Collectors.toList());
    }

    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(INTERVAL));
    }

    /** The timer and the store live as long as the process: one test walks through them. */
    @Test
    public void queuesUnitsOnceLoadsThemInTurnAndDropsThoseWhoseCacheIsGone() {
        // Seeds a stored row under 94 before the timer starts, so the first pass also loads it
        // ahead of the units queued in this test.
        n.a(store).a("p0", "stored", 94);
        timer.a(INTERVAL);
        timer.a("p1", "u1");
        // The repeated calls check that a unit already queued is not added twice, as the store
        // listings below show.
        timer.a("p1", "u1");
        timer.b("p2", "u2");
        timer.b("p2", "u2");
        assertEquals(List.of("stored", "u1"), units(n.a(store).a(94)));
        assertEquals(List.of("u2"), units(n.a(store).a(287)));

        // A unit without an id is passed over, and the chain goes on to the next one.
        timer.a("p3", "");
        timer.b("p4", "s2");
        tick();
        assertEquals(List.of("load p0/stored", "load p1/u1", "load p2/u2 (second queue)", "load p4/s2 (second queue)"), loads());

        // The next pass skips a unit whose cache is still good and drops those whose cache state
        // is -1, from their queues and from the store.
        d.a(store).setCacheState("stored", 0);
        d.a(store).setCacheState("u1", -1);
        d.a(store).setCacheState("s2", -1);
        ShadowLog.reset();
        tick();
        assertEquals(List.of("load p2/u2 (second queue)"), loads());
        // The empty-id unit queued for p3 stays in the store even though it never loads.
        assertEquals(List.of("stored", ""), units(n.a(store).a(94)));
        assertEquals(List.of("u2"), units(n.a(store).a(287)));

        // With the last unit of the second queue dropped, the pass still ends and the next starts.
        d.a(store).setCacheState("u1", 1);
        ShadowLog.reset();
        tick();
        assertEquals(List.of("load p2/u2 (second queue)"), loads());

        // Units queued after a pass has gone through its queues load on the next pass.
        timer.a("p5", "m2");
        timer.a("p5", "m3");
        timer.b("p6", "g2");
        ShadowLog.reset();
        tick();
        // u2 loads on every pass because its cache state was never set.
        assertEquals(List.of("load p5/m2", "load p5/m3", "load p2/u2 (second queue)", "load p6/g2 (second queue)"), loads());

        // The unit behind a dropped one moves into its place and loads in the same pass.
        d.a(store).setCacheState("m2", -1);
        d.a(store).setCacheState("u2", -1);
        ShadowLog.reset();
        tick();
        assertEquals(List.of("load p5/m3", "load p6/g2 (second queue)"), loads());
    }
}
