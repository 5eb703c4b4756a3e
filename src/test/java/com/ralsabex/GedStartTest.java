package com.ralsabex;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** The GED flavour starts to its home screen when the API host is known. */
class GedStartTest {

    @Test
    void startsToHomeScreen() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        // The home screen is recognised by its configure node, waited for up to 60 seconds.
        assertNotNull(AppHarness.waitFor("configure", 60));
    }
}
