package com.bridetra.alone.ssp.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * AdHostConfig's stored host codes as initSdk loads them.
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
        // The test server's root. The finally block reports it again so later tests still reach
        // that server.
        String base = AdHostConfig.bilogUrl.substring(0, AdHostConfig.bilogUrl.length() - "/bilog".length());
        try {
            // response host, fallback host, what is stored, the host loadHost then uses
            String[][] cases = {
                    {PRODUCTION, "x", "2", PRODUCTION},
                    {TEST, "x", "1", TEST},
                    {null, PRODUCTION, PRODUCTION, PRODUCTION}, // no response host: the fallback as given
                    {"", "0", "0", TEST}};                      // code 0, the empty host, means the test host
            // Each case stores a value through reportHost, then reloads with loadHost. initUrl,
            // adUrl and getHost must all follow the same host.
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
            // With config off, getHost is empty even though the URLs point at the production host.
            assertEquals("", AdHostConfig.getHost());
            AdHostConfig.useProductionHost = false;
            AdHostConfig.loadHost(app);
            assertHost(TEST);
        } finally {
            // These static flags outlive the test, so they are reset here along with the test
            // server's host.
            AdHostConfig.useProductionHost = true;
            AdHostConfig.configEnabled = true;
            AdHostConfig.reportHost(app, base, base);
            AdHostConfig.loadHost(app);
        }
    }
}
