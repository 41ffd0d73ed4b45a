package com.galtavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtavex.sdk.data.DataStore;
import com.galtavex.sdk.data.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KwSdkCoreTest extends SdkTestSupport {
    @Test
    public void initFetchesTheStartConfiguration() throws Exception {
        initSdk();
        assertNotNull(DataStore.getStartConfig());
        assertEquals("test_galtavex_appkey", SdkConfig.getRequestParams().get("app_key"));
    }
}
