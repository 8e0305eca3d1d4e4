package com.rennetor;

import com.rennetor.data.DatabaseManager;
import com.rennetor.data.DbHelper;

import java.lang.reflect.Field;

/**
 * Robolectric's application for the tests (it takes Test + the manifest's application name): each test
 * starts like a new process, so the database singletons that outlive a test in the sandbox are dropped.
 */
public class TestGApp extends GApp {

    @Override
    public void onCreate() {
        DatabaseManager.close();
        try {
            Field helper = DbHelper.class.getDeclaredField("helper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
