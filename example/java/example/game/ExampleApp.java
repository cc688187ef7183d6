package example.game;

import android.app.Application;

import com.lordarex.sdk.EPSDK;

/**
 * The game's Application: the SDK is set up here, before any activity calls init.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the SDK is ready when init is called.
        EPSDK.getInstance().onApplicationCreate(this);
    }
}
