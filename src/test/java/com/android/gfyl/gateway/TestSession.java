package com.android.gfyl.gateway;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.gfyl.gateway.utils.ConstNewUrl;
import com.android.gfyl.library.BuildConfig;
import com.android.gfyl.library.entity.LoginBean;
import com.android.gfyl.library.utils.SpfManager;
import com.android.gfyl.stub.GatewayServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Shared by the job tests: the backend stand-in fresh from its seed, a stored login, and waiting for calls. */
public final class TestSession {
    private TestSession() {
    }

    /** The stand-in, started once and reloaded from its seed. */
    public static GatewayServer server() throws Exception {
        // The reset runs on every call, so each test starts from the seed data whatever earlier
        // tests changed.
        return GatewayServer.start().reset();
    }

    /** Logs in at the stand-in and stores the session the way LoginActivity does. */
    public static LoginBean login(String account, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("username", account);
        body.addProperty("password", password);
        // A fresh OkHttpClient is used, so this call never goes through the app's
        // RetrofitNewHelper client.
        Request request = new Request.Builder().url(BuildConfig.BASE_URL + ConstNewUrl.POST_LOGIN)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // The login is expected under "body"; if it is missing, bean is null and setToken
            // throws a NullPointerException.
            JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            LoginBean bean = new Gson().fromJson(answer.get("body"), LoginBean.class);
            SpfManager spf = SpfManager.getSpfManager();
            spf.setToken(bean.getToken());
            spf.setUserId(bean.getUserId());
            spf.setLoginBean(bean);
            spf.setState(true);
            spf.setUserName(account);
            spf.setPwd(password);
            return bean;
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads), 10 s at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, with a 5 ms pause between rounds.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps waiting until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle runs any work posted by the answer that made the condition true; the
        // assertion fails with "waited 10 s" on timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("waited 10 s", condition.getAsBoolean());
    }
}
