package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class InitSdkTest extends SdkTestBase {

    @Test
    public void initSdkRefusesAManifestWithoutTheSdkVersion() throws Exception {
        for (String version : new String[]{null, "3.2.0"}) {
            setMetaData(version);
            try {
                AdSdk.getInstance().initSdk(activity, (code, msg) -> fail("no answer expected"));
                fail("IllegalStateException expected for version " + version);
            } catch (IllegalStateException expected) {
            }
        }
        Thread.sleep(300);
        assertTrue(server.records().isEmpty());
    }

    @Test
    public void initSdkTakesTheServersConfig() {
        assertEquals("0 成功", initSdk());
        assertTrue(AdConfigStore.isChannelEnabled(app, "tt"));
        assertEquals("gd-banner-1001", AdConfigStore.getString(app, "gd_banner_key"));
        assertEquals("stub-one-key-token", AdSdk.oneKeyToken);
        assertEquals("tt-app-3000", com.bytedance.sdk.openadsdk.TTAdSdk.getConfig().getAppId());
        assertEquals("[15000, 30000]", KeepTimeConfig.getKeepTimes(app).toString());
        waitForRecord("event 1009011");
        waitForRecord("event 1009012");
    }
}
