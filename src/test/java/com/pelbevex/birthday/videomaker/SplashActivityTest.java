/*
 * Runs SplashActivity under three network states: ContentServer up, ContentServer stopped after
 * one good load, and no active network with a list already saved in preferences. runSplash builds
 * the splash and idles the looper until it starts the next screen. Each test then checks that this
 * screen is MainActivity and which promoted-app list MyApplication holds. tearDown stops the
 * server after every test, so a test that fails while the server is up does not leave it running
 * for the next one.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.pelbevex.mylibs.MySharedPreferences;
import com.pelbevex.mylibs.json.AdsObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() {
        ContentServer.stop();
    }

    /**
     * The list that the splash loads is read back from the application object, which outlives the
     * splash and home activities built in a test.
     */
    private MyApplication application() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the splash until it starts the next screen, and returns that intent.
     */
    private Intent runSplash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final ShadowActivity shadow = shadowOf(splash);
        Waits.until("the home screen", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so getNextStartedActivity below can still return
                // it.
                return shadow.peekNextStartedActivity() != null;
            }
        });
        return shadow.getNextStartedActivity();
    }

    /**
     * The ads are reduced to their names so that two loads can be compared with assertEquals as
     * plain string lists.
     */
    private List<String> names(List<AdsObject> ads) {
        List<String> names = new ArrayList<>();
        for (AdsObject ad : ads) {
            names.add(ad.getName());
        }
        return names;
    }

    @Test
    public void onlineLoadsThePromotedAppsAndOpensTheHomeScreen() throws Exception {
        ContentServer.start();
        Intent next = runSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The first entry that the server serves must come first in the loaded list.
        assertEquals("Photo Collage Maker", application().getAdsList().get(0).getName());
        // The splash's own intent is passed on, so MainActivity starts as it would right after the
        // splash.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ListView apps = home.findViewById(R.id.lvAds);
        // The home list holds the three promoted apps, and its adapter returns each entry's name
        // as a string.
        assertEquals(3, apps.getAdapter().getCount());
        assertEquals("Slideshow With Music", apps.getAdapter().getItem(1));
    }

    @Test
    public void serverDownFallsBackToTheLastGoodList() throws Exception {
        ContentServer.start();
        runSplash();
        List<String> loaded = names(application().getAdsList());
        ContentServer.stop();
        // Emptying the in-memory list before the second run means that a matching list afterwards
        // must come from what the first run stored.
        application().setAdsList(new ArrayList<AdsObject>());

        Intent next = runSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(loaded, names(application().getAdsList()));
    }

    @Test
    public void withoutNetworkTheCachedListIsShown() throws Exception {
        // Seeds the preferences key data_AdsApp with a one-entry JSON list, each entry a name and
        // a package.
        new MySharedPreferences(application()).put("data_AdsApp",
                "{\"data\":[{\"name\":\"Cached App\",\"package\":\"com.example.cached\"}]}");
        ConnectivityManager manager = (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the splash must not use the
        // server.
        shadowOf(manager).setActiveNetworkInfo(null);

        Intent next = runSplash();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cached App", application().getAdsList().get(0).getName());
    }
}
