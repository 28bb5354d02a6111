/*
 * Checks, under Robolectric, that the app's package name is as expected and that each of four
 * helper classes answers its own greeting from Validate.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Robolectric runner provides the Android application that RuntimeEnvironment.getApplication
 * returns, without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidateTest {
    @Test
    public void eachPluginAnswersItsGreeting() {
        assertEquals("com.rallerio.helper", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals("Hi! I'm Notifer!", Notifer.Validate());
        // Picker's expected greeting names FilePicker, not the class name.
        assertEquals("Hi! I'm FilePicker!", Picker.Validate());
        assertEquals("Hi! I'm Referrer!", Referrer.Validate());
        assertEquals("Hi! I'm Utils!", Utils.Validate());
    }
}
