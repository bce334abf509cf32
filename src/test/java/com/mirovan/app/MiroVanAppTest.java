/*
 * Checks the vibration and audio helpers of MiroVanApp through Robolectric's shadow vibrator and
 * media player. It also checks the size cap of the disk cache returned by
 * ImageLoader.getInstance().
 */
package com.mirovan.app;

import android.content.Context;
import android.os.Vibrator;

import com.mirovan.stub.AppStart;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiroVanAppTest {

    @Test
    public void vibrateAndPlayAudio() {
        // The test application is the app's own class, so its helpers are called directly.
        MiroVanApp app = (MiroVanApp) RuntimeEnvironment.getApplication();
        app.vibrate(500);
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        assertEquals(new File(MiroVanApp.mAppDataDir + "/Audio", "hjptneworderp3").getPath(), app.getAudioFile());
        DataSource file = DataSource.toDataSource(app.getAudioFile());
        // The shadow player plays only sources it has media info for: here a 2000 ms duration and
        // no prepare delay.
        ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ShadowMediaPlayer[] made = new ShadowMediaPlayer[1];
        // Captures the shadow of whichever player playAudio creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = shadow);
        app.playAudio(app.getAudioFile());
        assertEquals(file, made[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, made[0].getState());
        // Idling 2100 ms runs past the 2000 ms duration, so completion fires.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, made[0].getState()); // played out, released
    }

    @Test
    public void imageCacheKeepsAtMostAHundredFiles() throws IOException {
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // Saves 101 files, indices 0 to 100, which is one more than the expected cap.
        for (int i = 0; i <= 100; i++) {
            cache.save("http://203.0.113.10:8080/img/" + i + ".png", new ByteArrayInputStream(new byte[] {1}), null);
        }
        // Eviction may happen later, so the test polls until exactly 100 of the 101 keys are still
        // found.
        assertTrue(AppStart.idleUntil(() -> {
            int kept = 0;
            for (int i = 0; i <= 100; i++) {
                kept += cache.get("http://203.0.113.10:8080/img/" + i + ".png") != null ? 1 : 0;
            }
            return kept == 100;
        }, 5000));
    }
}
