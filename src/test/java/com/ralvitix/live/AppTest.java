package com.ralvitix.live;

import com.ralvitix.live.apps.FatCatTVApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandIns;

/**
 * Base of the tests that run the app: the server stand-ins are up, the content providers of the
 * manifest are created, as Android does when the app starts, and there is one external storage.
 */
public abstract class AppTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void device() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralvitix.live.com.squareup.picasso");
        Path sdcard = Files.createTempDirectory("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
    }

    static FatCatTVApp app() {
        return (FatCatTVApp) RuntimeEnvironment.getApplication();
    }
}
