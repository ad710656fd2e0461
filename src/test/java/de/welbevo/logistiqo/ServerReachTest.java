package de.welbevo.logistiqo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import de.welbevo.logistiqo.config.Config;
import de.welbevo.logistiqo.server.ServerRule;
import de.welbevo.logistiqo.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The app's own PIN request reaches the stand-in server by its host name and stores its answer. */
@RunWith(AppTestRunner.class)
public class ServerReachTest {

    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void pinRequestStoresTheServersPin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences settings = context.getSharedPreferences("logistiqo_preferences", 0);
        settings.edit().putString("phone", "1701234567").putString("countryCode", "49").commit();

        Thread request = new Thread(() -> new RequestPincode(context)
                .start(Config.PROTOCOL + Config.getServer1() + Config.REQUESTVERIFY));
        request.start();
        while (request.isAlive()) {
            shadowOf(getMainLooper()).idle();
            request.join(50);
        }

        assertEquals(StubServer.pin("491701234567"), settings.getString("pin", "-"));
        assertEquals(1, StubServer.received(Config.REQUESTVERIFY).size());
    }
}
