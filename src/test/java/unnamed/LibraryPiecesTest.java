/*
 * Unit tests for helper classes in this package, split by runner: Plain runs on the plain JVM and
 * OnAndroid runs under Robolectric because it needs a real PendingIntent and Bundle. Plain covers
 * the PooledQuery capacity pool, the failure listener hand-off, the multidex install check, a
 * runtime factory with lazy parts, a cached provider and the settings builder. The pool is static
 * and is emptied before each Plain test.
 */
package unnamed;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(Enclosed.class)
public class LibraryPiecesTest {

    public static class Plain {
        @Rule public TemporaryFolder tmp = new TemporaryFolder();

        @Before public void clearPool() {
            PooledQuery.QUERY_POOL.clear();
        }

        /**
         * With capacities 2, 5 and 9 pooled, a request for 4 arguments takes 5 (the smallest that
         * fits) and leaves 2 and 9 in the pool.
         */
        @Test public void obtainTakesSmallestPooledCapacityAtLeastArgCount() {
            for (int c : new int[] {2, 5, 9}) new PooledQuery(c).release();
            PooledQuery q = PooledQuery.obtain("SELECT ?", 4);
            assertEquals(5, q.capacity);
            assertEquals("SELECT ?", q.getSql());
            assertEquals(Set.of(2, 9), PooledQuery.QUERY_POOL.keySet());
        }

        /**
         * Bind indexes start at 1. After release, a 4-argument request reuses the same object
         * because capacity 5 is enough, and its bindings from the first use are still there.
         */
        @Test public void reuseKeepsBindingsAndBindToStopsAtArgCount() {
            PooledQuery first = PooledQuery.obtain("a", 5);
            first.bindNull(1);
            first.bindLong(2, 7);
            first.bindDouble(3, 1.5);
            first.bindString(4, "x");
            first.bindBlob(5, new byte[] {1});
            first.release();
            PooledQuery reused = PooledQuery.obtain("b", 4);
            assertSame(first, reused);
            PooledQuery target = PooledQuery.obtain("c", 4); // capacity 4: binding index 5 would throw
            // bindTo stops at the reused query's argument count of 4, so the blob at index 5 is
            // not copied. The copied type array must therefore match the first five entries (index
            // 0 to 4) of the original.
            reused.bindTo(target);
            assertArrayEquals(Arrays.copyOf(first.bindTypes, 5), target.bindTypes);
            assertEquals(7, target.longArgs[2]);
            assertEquals(1.5, target.doubleArgs[3], 0);
            assertEquals("x", target.stringArgs[4]);
        }

        @Test public void poolPastFifteenKeepsTenSmallest() {
            // Capacities are released from 16 down to 1. Once the sixteenth arrives, the pool is
            // cut back to its ten smallest, and its keys must come out in ascending order.
            for (int c = 16; c >= 1; c--) new PooledQuery(c).release();
            assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<>(PooledQuery.QUERY_POOL.keySet()));
        }

        @Test public void failureNotifierCallsListenerUntilRemoved() {
            TaskHolder holder = new TaskHolder();
            List<Exception> got = new ArrayList<>();
            holder.listener = got::add;
            Exception boom = new Exception("boom");
            // The first run must pass the task's exception to the listener. Once the listener is
            // cleared under the holder's lock, a second run must deliver nothing.
            FailureNotifier notifier = new FailureNotifier(holder, Tasks.forException(boom));
            notifier.run();
            synchronized (holder.lock) {
                holder.listener = null;
            }
            notifier.run();
            assertEquals(List.of(boom), got);
        }

        @Test public void multiDexListenerGoesThroughHelper() throws Exception {
            ClassLoader loader = new URLClassLoader(new URL[0]);
            File index = tmp.newFile("index");
            File dex = tmp.newFile("classes2.dex");
            MultiDexListener listener = new MultiDexListener();
            // Nothing is recorded for the loader yet, so installing is needed. After notifyLoaded
            // records the dex it is not needed, and once that file is deleted it is needed again.
            assertTrue(listener.shouldInstall(loader, index, tmp.getRoot(), false));
            listener.notifyLoaded(loader, Set.of(dex));
            assertEquals(Set.of(dex), MultiDexHelper.ACTIVE_DEXES.get(loader));
            assertFalse(listener.shouldInstall(loader, index, tmp.getRoot(), false));
            assertTrue(dex.delete());
            assertTrue(listener.shouldInstall(loader, index, tmp.getRoot(), false));
            // With the last argument true the check must fail, because an empty URLClassLoader has
            // no pathList.
            assertFalse("no pathList to install into", listener.shouldInstall(loader, index, tmp.getRoot(), true));
        }

        @Test public void runtimeFactoryBuildsNewRuntimeWithLazyNetworkAndExecutor() {
            AtomicInteger lazyCalls = new AtomicInteger();
            Storage storage = new Storage() {};
            Network network = new Network() {};
            Cache cache = new Cache() {};
            Executor executor = Runnable::run;
            RuntimeConfig config = new RuntimeConfig() {};
            RuntimeFactory factory = new RuntimeFactory(() -> storage,
                    () -> { lazyCalls.incrementAndGet(); return network; }, () -> cache,
                    () -> { lazyCalls.incrementAndGet(); return executor; }, () -> config);
            // Each get must build a new Runtime. Storage, cache and config are taken right away,
            // but the network and executor suppliers are not called until their get runs, so
            // lazyCalls is still 0 after two builds.
            Runtime a = (Runtime) factory.get();
            assertNotSame(a, factory.get());
            assertSame(storage, a.storage);
            assertSame(cache, a.cache);
            assertSame(config, a.config);
            assertEquals(0, lazyCalls.get());
            assertSame(network, a.network.get());
            assertSame(executor, a.executor.get());
            assertEquals(2, lazyCalls.get());
        }

        @Test public void lazyProviderResolvesOnce() {
            AtomicInteger calls = new AtomicInteger();
            // The supplier is not called on wrap and is called only on the first get; later gets
            // return the cached 1.
            Provider<Integer> lazy = LazyProviders.wrap(calls::incrementAndGet);
            assertEquals(0, calls.get());
            assertEquals(1, (int) lazy.get());
            assertEquals(1, (int) lazy.get());
            assertEquals(1, calls.get());
        }

        @Test public void settingsKeepBuilderConfig() throws Exception {
            Options options = new Options() {};
            assertNull(Settings.DEFAULT.getConfig());
            assertSame(options, Settings.builder().setConfig(options).build().getConfig());
            // The default settings carry no config. The builder must keep the exact instance
            // given, and getConfig is annotated with ProtoField tag 1.
            assertEquals(1, Settings.class.getMethod("getConfig").getAnnotation(ProtoField.class).tag());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        @Test public void confirmationIntentBecomesReviewInfo() throws Exception {
            // FLAG_IMMUTABLE is required by PendingIntent on newer Android versions. The intent is
            // passed under "confirmation_intent", the key the callback reads, and the listener
            // must get exactly one value, equal to ReviewInfo.b(intent).
            PendingIntent intent = PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            Bundle bundle = new Bundle();
            bundle.putParcelable("confirmation_intent", intent);
            List<ReviewInfo> got = new ArrayList<>();
            ResultListener<ReviewInfo> listener = got::add;
            new ReviewInfoCallback(new ReviewContext() {}, listener).handleResult(bundle);
            assertEquals(List.of(ReviewInfo.b(intent)), got);
        }
    }
}
