/*
 * Checks that CryptoUtil.encryptFile and decryptFile give a round trip when both use the same two
 * identifier strings; AppStarter's Glide tag id is reset after the test.
 */
package com.calletro.hqme;

import com.calletro.genericapp.AppStarter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

/**
 * A file encrypted with the device's key decrypts back to the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @After
    public void resetGlide() throws Exception {
        AppStarter.resetGlideTagId();
    }

    @Test
    public void fileEncryptedForTheDeviceDecryptsBack() throws Exception {
        byte[] content = "the downloaded episode".getBytes(StandardCharsets.UTF_8);

        byte[] encrypted = CryptoUtil.encryptFile("device-1", "udid-1", content);

        // Guards against a pass-through: if encryptFile returned its input unchanged, the round
        // trip below would pass trivially.
        assertFalse(Arrays.equals(content, encrypted));
        assertArrayEquals(content, CryptoUtil.decryptFile("device-1", "udid-1", encrypted));
    }
}
