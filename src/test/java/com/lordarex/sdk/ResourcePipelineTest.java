/*
 * Checks that a string resource compiled into the SDK's package can be found by name at run time,
 * matches the generated R field and has the expected text.
 */
package com.lordarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void stringBuiltByAaptIsFoundByName() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier("x_no_network", "string", "com.lordarex.sdk");
        // getIdentifier returns 0 when no resource has that name, so a non-zero id shows the
        // lookup worked.
        assertNotEquals(0, id);
        assertEquals(R.string.x_no_network, id);
        assertEquals("网络连接不可用，请检查网络后重试", res.getString(id));
    }
}
