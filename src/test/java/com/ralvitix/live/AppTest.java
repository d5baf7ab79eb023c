package com.ralvitix.live;

import com.ralvitix.live.apps.FatCatTVApp;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * Base of the tests that run the app: the server stand-ins are up, and the content providers of
 * the manifest are created, as Android does when the app starts.
 */
public abstract class AppTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void providers() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.ralvitix.live.com.squareup.picasso");
    }

    static FatCatTVApp app() {
        return (FatCatTVApp) RuntimeEnvironment.getApplication();
    }
}
