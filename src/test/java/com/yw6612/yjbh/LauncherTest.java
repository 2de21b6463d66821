/*
 * Robolectric tests that drive MainActivity and the application against BstSDKManager, which
 * records each SDK call as a string in calls. The game script's messages are played through
 * nativeAndroid.fromScript, and what the activity sends back is read from nativeAndroid.sent.
 * Every test starts on a device with GL ES 2.0, the account u1 that signs in, and SDKUtil's
 * isFront flag reset. Settings are given by writing config.json into the preload folder before
 * launch, and downloads and signing go to a MockWebServer.
 */
package com.yw6612.yjbh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.bstsdk.usrcck.BstSDKManager;
import com.bstsdk.usrcck.units.GCallback;
import com.sh.data.APPConfig;
import com.sh.data.APPVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * As a rule, the server is started before each test and shut down after it, so every test gets
     * a fresh request queue and count.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so its calls list and callback outlive each test unless cleared.
     */
    private final BstSDKManager sdk = BstSDKManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // 0x20000 is how GL ES reports version 2.0, with the major version in the high 16 bits.
        glEsVersion(0x20000);
        // With an account set, the launch signs in; tests that need the sign-in to fail set it to
        // null.
        BstSDKManager.account = "u1";
        // SDKUtil's first-create flag lasts across tests in one sandbox.
        Field isFront = SDKUtil.class.getDeclaredField("isFront");
        isFront.setAccessible(true);
        // The field is static, so it is set on a null instance.
        isFront.set(null, false);
    }

    @After
    public void tearDown() {
        // Without this, calls from earlier tests would still be in the shared list.
        sdk.calls.clear();
    }

    private void glEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        // Makes ActivityManager report the given reqGlEsVersion to the activity's GL check.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** Writes the current settings (gameUrl and baseVersion 1 unless given) into the preload folder. */
    private File settings(String json) throws Exception {
        // init gives APPConfig its context, which the preload path needs.
        APPVersion.ins.init(app);
        File preload = new File(APPConfig.ins.getAPP_preloadPath());
        preload.mkdirs();
        Files.write(new File(preload, "config.json").toPath(),
                ("{\"gameUrl\":\"http://game.test/\",\"baseVersion\":1," + json + "}").getBytes(StandardCharsets.UTF_8));
        return preload;
    }

    private MainActivity launch() {
        // setup runs create, start, postCreate, resume and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void script(MainActivity activity, String id, String message) {
        activity.nativeAndroid.fromScript(id, message);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, then asserts, so a timeout fails the
        // test instead of hanging.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private List<String> logs() {
        // Only message texts logged under the GameTool tag, in order.
        return ShadowLog.getLogsForTag("GameTool").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void appCallbacksReachSdk() {
        app.onTrimMemory(20);
        app.onLowMemory();
        app.onConfigurationChanged(new Configuration());
        app.onTerminate();
        // The sublist starts at attachBaseContext, so only the application's own sequence from its
        // creation onward is compared.
        assertEquals(Arrays.asList("attachBaseContext", "onAppCreate", "onTrimMemory 20", "onLowMemory",
                "onConfigurationChanged", "onTerminate"), sdk.calls.subList(sdk.calls.indexOf("attachBaseContext"), sdk.calls.size()));
    }

    @Test
    public void launchShowsLauncherAndFailedLogin() {
        // A null account makes the sign-in fail, so the launcher stays and its failure text
        // becomes a toast.
        BstSDKManager.account = null;
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.bg).isShown());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(APPConfig.ins.getAPP_preloadPath(), activity.nativeAndroid.config.preloadPath);
        assertTrue(sdk.calls.contains("init"));
        assertEquals("Login failed: no account", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noGlEsStopsBeforeSdk() {
        glEsVersion(0);
        // create only: the GL check ends creation before SDK init, so preloadPath is never set.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.calls.contains("init"));
        assertNull(activity.nativeAndroid.config.preloadPath);
    }

    @Test
    public void secondCreateFinishesItself() {
        assertFalse(launch().isFinishing());
        // The first launch sets SDKUtil's isFront flag, so a second activity in the same sandbox
        // finishes itself; this is why setUp resets the flag.
        assertTrue(launch().isFinishing());
    }

    @Test
    public void tapSignsInAndShowsEngine() {
        BstSDKManager.account = null;
        MainActivity activity = launch();
        BstSDKManager.account = "u1";
        // Tapping the background retries the sign-in, which now succeeds.
        activity.findViewById(R.id.bg).performClick();
        assertNull(activity.findViewById(R.id.bg));
        assertTrue(activity.nativeAndroid.getRootFrameLayout().isAttachedToWindow());
        // No settings were written, so gameUrl comes from the APK asset, and ingameVersion is
        // empty because none is stored.
        assertEquals("https://game.example/index.html?userid=u1&safeTop=0&platformId=95&qudao=549&channel=549&ingameVersion=",
                activity.nativeAndroid.url);
    }

    @Test
    public void initializeFailureKeepsLauncher() throws Exception {
        // An empty gameUrl makes native initialisation fail.
        settings("\"gameUrl\":\"\"");
        MainActivity activity = launch();
        assertEquals("Initialize native failed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.bg).isShown());
    }

    @Test
    public void safeInsetsAndOrientationBands() {
        MainActivity activity = launch();
        Rect left = new Rect(0, 0, 88, 100);
        // Insets.of takes left, top, right, bottom, so the safe insets are left 88, top 10, right
        // 5 and bottom 3.
        DisplayCutout cutout = new DisplayCutout(Insets.of(88, 10, 5, 3), left, null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        script(activity, "ReqGetUserName", "");
        // The message carries top:bottom:left:right:, with left scaled to a width of 1136 by
        // integer division; a 480-pixel real width would give 88*1136/480 = 208.
        assertEquals(Arrays.asList("ResSafeInsetTop 10:3:" + 88 * 1136 / size.x + ":5:"), activity.nativeAndroid.sent);
        // The list mixes exact landscape angles with angles near them and non-landscape ones; the
        // expectation fixes that only 90 and 270 produce a message, each once.
        for (int angle : new int[] {90, 270, 0, 45, 100, 180, 260, 280, 355}) {
            activity.myOrientation.onOrientationChanged(angle);
        }
        assertEquals(Arrays.asList("ResSafeInsetTop 10:3:" + 88 * 1136 / size.x + ":5:", "ResOrientationChange 90",
                "ResOrientationChange 270"), activity.nativeAndroid.sent);
    }

    @Test
    public void lifecycleReachesSdk() {
        // Built directly so the controller is kept for the later lifecycle steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        controller.pause().stop().restart();
        controller.newIntent(new Intent());
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        controller.windowFocusChanged(true);
        controller.saveInstanceState(new Bundle());
        activity.onRequestPermissionsResult(1, new String[] {"p"}, new int[] {0});
        activity.onActivityResult(2, 3, null);
        // The SDK's exit prompt would end the test JVM: its answer is dropped here.
        sdk.callback = (GCallback) Proxy.newProxyInstance(GCallback.class.getClassLoader(),
                new Class<?>[] {GCallback.class}, (proxy, method, args) -> null);
        // The back key reaches BstSDKManager.onBackPressed, which calls exit_app on the no-op
        // proxy set just above.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.destroy();
        // containsAll ignores order and any extra calls.
        assertTrue(sdk.calls.containsAll(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart",
                "onNewIntent", "onActivityConfigurationChanged", "onWindowFocusChanged true", "onSaveInstanceState",
                "onRequestPermissionsResult 1 [p]", "onActivityResult 2 3", "onBackPressed", "onDestroy")));
    }

    @Test
    public void scriptLogs() {
        MainActivity activity = launch();
        script(activity, "sendToNative", "hi");
        script(activity, "@onJSError", "boom");
        script(activity, "10001", "{\"roleName\":\"r\",\"level\":\"2\",\"url\":\"u\"}");
        // Without a url, this 10001 logs nothing; the expectation has no fourth entry for it.
        script(activity, "10001", "{\"roleName\":\"r\",\"level\":\"2\"}");
        assertEquals(Arrays.asList("[0] Get sendToNative: hi", "[0] Get @onJSError: boom", "[100] r,2,u"), logs());
        script(activity, "10002", "");
        // 10002 logs the files folder and then the preload folder, at indexes 3 and 4. File prints
        // the preload path without its trailing slash, hence the replaceAll.
        assertTrue(logs().get(4).contains(APPConfig.ins.getAPP_preloadPath().replaceAll("/$", "")));
    }

    /**
     * Builds a zip with a single entry in memory, to be served as a download body.
     */
    private static byte[] zip(String name, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    @Test
    public void hotUpdate() throws Exception {
        // updateUrl is the server root with a trailing slash, so version 2 is fetched from /2.zip.
        File preload = settings("\"updateUrl\":\"" + server.url("/") + "\"");
        MainActivity activity = launch();
        List<String> sent = activity.nativeAndroid.sent;
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("a/b.txt", "new"))));
        script(activity, "ReqGetVersion", "2");
        // The download finishes on OkHttp's thread, so the answer is awaited.
        await(() -> sent.contains("ResVersionFinish 2"));
        assertEquals("/2.zip", server.takeRequest().getPath());
        assertEquals("new", new String(Files.readAllBytes(new File(preload, "a/b.txt").toPath()), StandardCharsets.UTF_8));
        script(activity, "ReqGetVersion", "2");
        // The same version again is answered synchronously with no request, so sent grows to 2 at
        // once.
        assertEquals(2, sent.size());
        server.enqueue(new MockResponse().setResponseCode(404));
        script(activity, "ReqGetVersion", "3");
        await(() -> sent.size() == 3);
        assertTrue(sent.get(2).startsWith("ResVersionFinish java.io.IOException: HTTP 404"));
        // The failed update for 3 leaves the stored version at 2.
        assertEquals("2", APPVersion.ins.getVersion());
        // Two requests prove that the repeated 2 made no request.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void versionNeedsNewAppOrIsEmpty() throws Exception {
        settings("\"baseVersion\":2");
        MainActivity activity = launch();
        script(activity, "ReqGetVersion", "");
        assertEquals("请下载最新游戏客户端", ShadowToast.getTextOfLatestToast());
        // The message carries current and asset baseVersion (2_1). The empty version is answered
        // without any download.
        assertEquals(Arrays.asList("ResNeedLoadNewAPP 2_1", "ResVersionFinish 版本号空的"), activity.nativeAndroid.sent);
    }

    @Test
    public void inGameVersionGoesIntoNextUrl() {
        MainActivity activity = launch();
        script(activity, "1009", "5");
        sdk.callback.relogin();
        // 1009 stores the in-game version, and relogin builds the next URL with it.
        assertTrue(activity.nativeAndroid.url.endsWith("&ingameVersion=5"));
    }

    @Test
    public void clearVersions() throws Exception {
        File preload = settings("\"x\":1");
        MainActivity activity = launch();
        APPVersion.ins.setVersion("2");
        script(activity, "1009", "5");
        script(activity, "1025", "");
        // The config.json written by settings is deleted along with everything else in the folder.
        assertEquals(0, preload.list().length);
        assertEquals("", APPVersion.ins.getVersion());
        assertEquals("", APPVersion.ins.getIngameVersion());
    }

    @Test
    public void roleDataReachesSdk() {
        MainActivity activity = launch();
        String role = "{\"sid\":\"3\",\"roleName\":\"r\",\"level\":\"9\",\"roleId\":\"7\",\"serverName\":\"s\"}";
        for (String id : new String[] {"1004", "1005", "1001"}) {
            script(activity, id, role);
        }
        String fields = "SdkUploadGameRoleInfo {serverId=3, serverName=s, roleId=7, roleName=r, roleLevel=9, roleBalance=0, "
                + "partyRoleId=0, rolePower=0, vipLevel=0, roleGender=, partyName=, professionId=0, profession=, friendList=[], eventName=";
        // The three ids upload the same role with eventName 3, 4 and 2. Fields not given print as
        // 0, empty or [], in the order the setters ran.
        assertTrue(sdk.calls.containsAll(Arrays.asList(fields + "3}", fields + "4}", fields + "2}")));
    }

    @Test
    public void changeAccountLogsInAgain() {
        MainActivity activity = launch();
        sdk.calls.clear();
        script(activity, "1003", "");
        sdk.callback.relogin();
        // Each account change logs out and then shows login again; relogin repeats the same pair.
        assertEquals(Arrays.asList("SdkChangeAccount", "SdkShowLogin", "SdkChangeAccount", "SdkShowLogin"), sdk.calls);
    }

    @Test
    public void rechargeSignsThenCallsSdk() throws Exception {
        settings("\"signUrl\":\"" + server.url("/getSign") + "\"");
        MainActivity activity = launch();
        String order = "\"rmb\":6,\"level\":9,\"name\":\"n\",\"desc\":\"d\",\"sid\":\"3\",\"roleId\":\"7\","
                + "\"serverName\":\"s\",\"roleName\":\"r\",\"id\":\"8\"";
        script(activity, "1007", "{" + order + "}");
        // An order without orderId sends no sign request.
        assertEquals(0, server.getRequestCount());
        server.enqueue(new MockResponse().setBody("{\"timestamp\":\"123\",\"sign\":\"abc\"}"));
        script(activity, "1007", "{" + order + ",\"orderId\":\"o1\"}");
        String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The form is amount in cents (rmb 6 gives 600), app_id, cporder from orderId, uid and
        // timestamp.
        assertTrue(body, body.matches("amount=600&app_id=stub-app&cporder=o1&uid=u1&timestamp=\\d+"));
        await(() -> sdk.calls.stream().anyMatch(call -> call.startsWith("SdkShowRecharge")
                && call.contains("extrasParams=7_8_3") && call.endsWith(" 123 abc")));
    }

    @Test
    public void copyAndOpenLink() {
        MainActivity activity = launch();
        script(activity, "1011", "hello");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        script(activity, "1012", "https://example.org/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/page", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A null component means an implicit browsable intent, left for the system to resolve.
        assertNull(intent.getComponent());
    }

    @Test
    public void sdkUtilCallsReachSdk() {
        launch();
        sdk.calls.clear();
        SDKUtil.screenshot();
        SDKUtil.sdkLogout();
        SDKUtil.sdkShowLogin();
        SDKUtil.sdkChangeAccount();
        // sdkChangeAccount's account change also shows login, hence the extra SdkShowLogin at the
        // end.
        assertEquals(Arrays.asList("screenshot", "SdkLogout", "SdkShowLogin", "SdkChangeAccount", "SdkShowLogin"), sdk.calls);
    }
}
