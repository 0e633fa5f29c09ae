/*
 * A Robolectric shadow that replaces EnvType's two static queries with mutable static fields, so a
 * test chooses the agency type and the test flag at run time.
 */
package com.dorvonix.datacubeper;

import com.dorvonix.datacubeper.others.EnvType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * EnvType as another build of the app has it (the source fixes agencyType() at 1 and isTest() at
 * false). A test class takes it with
 * {@code @Config(shadows = ShadowEnvType.class, instrumentedPackages = "com.dorvonix.datacubeper.others")}
 * and calls {@link #build} before it opens a screen: the fields outlive a test.
 */
@Implements(EnvType.class)
public class ShadowEnvType {

    /** What agencyType() returns. */
    public static int agency = EnvType.YinDian;
    /** What isTest() returns. */
    public static boolean test;

    /**
     * Sets both fields together. Nothing resets them, so the defaults hold only until the first
     * build call in the JVM.
     */
    public static void build(int agency, boolean test) {
        ShadowEnvType.agency = agency;
        ShadowEnvType.test = test;
    }

    @Implementation
    public static int agencyType() {
        return agency;
    }

    @Implementation
    public static boolean isTest() {
        return test;
    }
}
