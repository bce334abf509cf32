package com.mirovan.app;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiroVanAppTest {

    @Test
    public void vibrateAndPlayAudio() {
        MiroVanApp app = (MiroVanApp) RuntimeEnvironment.getApplication();
        app.vibrate(500);
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        DataSource file = DataSource.toDataSource(app.getAudioFile());
        ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ShadowMediaPlayer[] made = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made[0] = shadow);
        app.playAudio(app.getAudioFile());
        assertEquals(file, made[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, made[0].getState());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, made[0].getState()); // played out, released
    }
}
