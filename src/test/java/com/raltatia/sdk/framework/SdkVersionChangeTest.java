package com.raltatia.sdk.framework;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The comparison of the stored (old) SDK version with the running (new) one, which tells an
 * upgrade from a downgrade at start.
 */
public class SdkVersionChangeTest {

    @Test
    public void aHigherOrAnExtraComponentIsAnUpgradeAndTheReverseADowngrade() {
        assertTrue(TUUtilityFunctions.versionStringIncreased("5.2.1", "5.3.0"));
        assertFalse(TUUtilityFunctions.versionStringDecreased("5.2.1", "5.3.0"));
        assertTrue(TUUtilityFunctions.versionStringDecreased("5.3.0", "5.2.1"));
        assertFalse(TUUtilityFunctions.versionStringIncreased("5.3.0", "5.2.1"));
        assertTrue(TUUtilityFunctions.versionStringIncreased("5.2", "5.2.1"));
        assertTrue(TUUtilityFunctions.versionStringDecreased("5.2.1", "5.2"));
    }
}
