/*
 * Checks initSdk's outcomes through the string initSdk() returns, a code then a message. A
 * manifest without the version meta-data is refused by an exception. A good answer stores channel
 * flags, keys and keep times. A refused or unreachable server gives 11001. Init status 1 makes a
 * later interstitial fail with 11003 without asking the server.
 */
package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.stub.AdServerStub;

import org.junit.Test;


public class InitSdkTest extends SdkTestBase {

    @Test
    public void initSdkRefusesAManifestWithoutTheSdkVersion() throws Exception {
        // The exception comes before any request; the sleep leaves time for one to reach the
        // server had it been sent.
        setMetaData(null);
        try {
            AdSdk.getInstance().initSdk(activity, (code, msg) -> fail("no answer expected"));
            fail("IllegalStateException expected");
        } catch (IllegalStateException expected) {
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
        assertEquals("[15000, 30000]", KeepTimeConfig.getKeepTimes(app).toString());
        waitForRecord("event 1009011");
        waitForRecord("event 1009012");
    }

    @Test
    public void initSdkFailsWith11001WhenTheServerRefusesOrDoesNotAnswer() throws Exception {
        server.initCode = 500;
        assertEquals("11001 初始化返回信息异常", initSdk());
        waitForRecord("event 1009013");

        // Port 0 picks a free port, and stopping the server at once leaves an address that refuses
        // connections.
        AdServerStub down = new AdServerStub();
        String gone = down.start(0);
        down.stop();
        AdHostConfig.reportHost(app, gone, gone);
        assertEquals("11001 初始化返回信息异常", initSdk());
    }

    @Test
    public void anInactiveSdkStatusStopsLaterAdRequests() {
        server.initSdkStatus = 1;
        assertEquals("0 成功", initSdk());
        ViewEntity slot = new ViewEntity();
        slot.setSeatId(111);
        slot.setType(1);
        AdSdk.getInstance().showInterstitial(activity, slot, listener("i"), null, 0, "");
        assertEquals("[i failed 11003]", heard.toString());
        assertFalse(server.records().contains("ad seat=111"));
    }
}
