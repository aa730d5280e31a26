package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * AdHostConfig's stored host codes as initSdk loads them, and Logger's chunking and tags.
 */
public class HostAndLogTest extends SdkTestBase {
    private static final String PRODUCTION = "http://sdk.ad.vendor.example/adx";
    private static final String TEST = "http://adxtest.vendor-test.example/adx";

    private static void assertHost(String host) {
        assertEquals(host + "/init", AdHostConfig.initUrl);
        assertEquals(host + "/ad", AdHostConfig.adUrl);
    }

    @Test
    public void reportHostStoresACodeThatLoadHostMapsBackUnlessConfigIsOff() {
        String base = AdHostConfig.bilogUrl.substring(0, AdHostConfig.bilogUrl.length() - "/bilog".length());
        try {
            // response host, fallback host, what is stored, the host loadHost then uses
            String[][] cases = {
                    {PRODUCTION, "x", "2", PRODUCTION},
                    {TEST, "x", "1", TEST},
                    {null, PRODUCTION, PRODUCTION, PRODUCTION}, // no response host: the fallback as given
                    {"", "0", "0", TEST}};                      // code 0, the empty host, means the test host
            for (String[] c : cases) {
                AdHostConfig.reportHost(app, c[0], c[1]);
                assertEquals(c[2], AdConfigStore.loadHostValue(app));
                AdHostConfig.loadHost(app);
                assertHost(c[3]);
                assertEquals(c[3], AdHostConfig.getHost());
            }
            // with config off nothing is stored, and useProductionHost alone picks the host
            AdHostConfig.configEnabled = false;
            AdHostConfig.reportHost(app, PRODUCTION, PRODUCTION);
            assertEquals("0", AdConfigStore.loadHostValue(app));
            AdHostConfig.loadHost(app);
            assertHost(PRODUCTION);
            assertEquals("", AdHostConfig.getHost());
            AdHostConfig.useProductionHost = false;
            AdHostConfig.loadHost(app);
            assertHost(TEST);
        } finally {
            AdHostConfig.useProductionHost = true;
            AdHostConfig.configEnabled = true;
            AdHostConfig.reportHost(app, base, base);
            AdHostConfig.loadHost(app);
        }
    }

    @Test
    public void longResponsesAreLoggedIn1000CharacterChunks() {
        // length, then each line as prefix:length
        Object[][] cases = {
                {1000, "[response===:1000]"},
                {2000, "[response1:1000, response2:1000]"},
                {2500, "[response1:1000, response1:1000, response2:500]"}};
        for (Object[] c : cases) {
            StringBuilder value = new StringBuilder();
            for (int i = 0; value.length() < (Integer) c[0]; i++) {
                value.append((char) ('a' + i % 26));
            }
            ShadowLog.clear();
            Logger.logLongResponse("chunks", value.toString());
            List<String> lines = new ArrayList<>();
            StringBuilder joined = new StringBuilder();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("chunks")) {
                String prefix = item.msg.startsWith("response===") ? "response===" : item.msg.substring(0, 9);
                lines.add(prefix + ":" + (item.msg.length() - prefix.length()));
                joined.append(item.msg.substring(prefix.length()));
            }
            assertEquals(c[1], lines.toString());
            assertEquals(value.toString(), joined.toString());
        }
    }

    private static int line() {
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    private static String tagOf(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals(msg)) {
                return item.tag;
            }
        }
        return null;
    }

    @Test
    public void aLogTagNamesTheFileAndLineThatLoggedPastTheShortNames() throws Exception {
        Field debug = Logger.class.getDeclaredField("debugEnabled");
        debug.setAccessible(true);
        ShadowLog.clear();
        Logger.i("T", "unheard");
        assertEquals(null, tagOf("unheard"));
        debug.set(null, true);
        try {
            Logger.i("T", "by i"); int i = line();
            Logger.logInfo("T", "by logInfo"); int info = line();
            Logger.log(HostAndLogTest.class, "by class"); int cls = line();
            assertEquals("AD_T(HostAndLogTest.java:" + i + ")", tagOf("by i"));
            assertEquals("AD_T(HostAndLogTest.java:" + info + ")", tagOf("by logInfo"));
            assertEquals("AD_HostAndLogTest(HostAndLogTest.java:" + cls + ")", tagOf("response===by class"));
            assertTrue(i < info && info < cls);
        } finally {
            debug.set(null, false);
        }
    }
}
