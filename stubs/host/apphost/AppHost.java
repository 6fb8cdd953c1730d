/*
 * The Android host's part for runs under Robolectric, a stand-in for a device: it starts the forum
 * server stand-in, announces the network the way the system's sticky connectivity broadcast does
 * and the mounted storage the way its media broadcast does, sets back the app's statics a new
 * process would start without, and runs the main looper while the app's own threads work. Used by
 * StartApp and by the tests.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.jalrelia.cache.BitmapCache;
import com.jalrelia.cache.ThreadPool;
import com.jalrelia.db.DatabaseHelper;
import com.jalrelia.layout.BottomPopupMenu;
import com.zaltenor.bbs.BbsApplication;
import com.zaltenor.bbs.BbsMessage;

import forumstub.ForumServer;

import java.lang.reflect.Field;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public final class AppHost {

	private AppHost() {
	}

	/** Starts (or resets) the server with the data file and brings the network and the storage up. */
	public static void start(String dataFile) throws Exception {
		freshProcess();
		ForumServer.start(Paths.get(dataFile));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
		idle();
	}

	/**
	 * A device runs each start of the app in a new process. Under Robolectric the app's statics outlive
	 * a test, so once the last test's requests have ended, those that hold state are set back.
	 */
	private static void freshProcess() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) field(ThreadPool.class, "executor").get(null);
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty(), 30000);
		field(DatabaseHelper.class, "instance").set(null, null);
		BbsApplication.cookie = "";
		BottomPopupMenu.release();
		BitmapCache.getInstance().clear();
		BbsMessage.chatCache.clear();
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Runs what the main looper holds now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock move on, running what falls due. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds; false when it still fails after the time given. */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
