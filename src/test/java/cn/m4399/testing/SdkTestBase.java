package cn.m4399.testing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.m4399.operate.control.accountcenter.LoginUrlHandler;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.recharge.utils.common.ResourceFinder;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.stub.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the SDK's Robolectric tests: a fresh stand-in platform server, a fresh SDK
 * (its singletons reset), a game Activity, and a way to wait for asynchronous answers.
 */
public abstract class SdkTestBase {

    protected PlatformServer server;
    protected FragmentActivity game;
    protected final Object[] initResult = new Object[2];

    @Before
    public void startServerAndGame() throws Exception {
        resetStatic("cn.m4399.operate.OperateCenter", "instance");
        resetStatic("cn.m4399.operate.data.OperateContext", "instance");
        server = PlatformServer.start();
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sets the config and runs init, waiting for onInitFinished. */
    protected OperateCenter initSdk() {
        OperateCenter center = OperateCenter.getInstance();
        center.setConfig(new OperateCenterConfig.Builder(RuntimeEnvironment.getApplication())
                .setGameKey("40027").build());
        center.init(game, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean success, User account) {
                initResult[0] = success;
                initResult[1] = account;
            }

            @Override
            public void onUserAccountLogout(boolean isSwitch, int uid) {
            }

            @Override
            public void onSwitchUserAccountFinished(boolean success, User newUser) {
            }
        });
        waitFor(() -> initResult[0] != null);
        return center;
    }

    /**
     * Logs in through the web login page (after {@link #initSdk()}): runs OperateCenter.login from
     * the game, builds the LoginActivity it started, does the browser's part against the
     * stand-in (loads the login page, posts the form, follows the page on to the callback and
     * reads its body) and hands the body to the page's LoginNativeInterface. Asserts the login
     * succeeded (code 16) and returns the User the game's listener got.
     */
    protected User login(String name, String password) {
        final Object[] result = new Object[3];
        OperateCenter.getInstance().login(game, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean hasLogin, int resultCode, User user) {
                result[0] = hasLogin;
                result[1] = resultCode;
                result[2] = user;
            }
        });
        answerLoginPage(name, password);
        waitFor(() -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals(16, result[1]);
        return (User) result[2];
    }

    /** The browser's part of a web login: answers the LoginActivity the game started last. */
    protected void answerLoginPage(String name, String password) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("login page not started", intent);
        LoginActivity page = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = page.findViewById(ResourceFinder.getId("custom_web_view"));
        try {
            String form = http(shadowOf(webView).getLastLoadedUrl(), null);
            StringBuilder post = new StringBuilder();
            Matcher hidden = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"")
                    .matcher(form);
            while (hidden.find()) {
                post.append(hidden.group(1)).append('=')
                        .append(URLEncoder.encode(unescape(hidden.group(2)), "UTF-8")).append('&');
            }
            post.append("username=").append(URLEncoder.encode(name, "UTF-8"))
                    .append("&password=").append(URLEncoder.encode(password, "UTF-8"));
            Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
            assertTrue("no login form", action.find());
            String forward = http(Uri.parse(server.baseUrl()).buildUpon()
                    .encodedPath(action.group(1)).build().toString(), post.toString());
            Matcher refresh = Pattern.compile("url=([^\"]*)\"").matcher(forward);
            assertTrue("login refused: " + forward, refresh.find());
            String callbackUrl = unescape(refresh.group(1));
            String callback = http(callbackUrl, null);
            String body = callback.substring(callback.indexOf("<body>") + 6,
                    callback.indexOf("</body>"));
            shadowOf(webView).getWebViewClient().onPageFinished(webView, callbackUrl);
            ((LoginUrlHandler) shadowOf(webView).getJavascriptInterface("LoginNativeInterface"))
                    .parseLoginResponse(body);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unescape(String html) {
        return html.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /** GET (post null) or form POST, as the browser would; the answer's text. */
    protected static String http(String url, String post) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (post != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(post.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            text.write(buffer, 0, n);
        }
        in.close();
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void resetStatic(String className, String field) throws Exception {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (NoSuchFieldException ignored) {
            // not a lazily made singleton
        }
    }
}
