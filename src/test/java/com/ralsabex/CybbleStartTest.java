package com.ralsabex;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The Cybble flavour starts to its sign-in screen. */
class CybbleStartTest {

    @Test
    void startsToSignIn() throws Exception {
        // Fails unless the sign-in field appears within 60 seconds.
        AppHarness.start("CYBBLE_APPLICATION", true);
        assertNotNull(AppHarness.waitFor("authLogin", 60));
    }
}
