package com.dravidex.thumbnailMaker;

import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public abstract class RoboTestBase {
    /**
     * Robolectric reuses one sandbox class loader for every test with the same config, so
     * Picasso's static singleton survives into the next test, whose DraviDexApplication.onCreate
     * then throws "Singleton instance already exists".
     */
    @After
    public void resetPicassoSingleton() throws Exception {
        Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        Picasso p = (Picasso) f.get(null);
        f.set(null, null);
        if (p != null) {
            p.shutdown();
        }
    }
}
