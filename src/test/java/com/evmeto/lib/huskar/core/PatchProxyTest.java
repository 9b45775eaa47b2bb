/*
 * Checks the patch hook on LogBuilder: with no redirect set, toJsonString builds its JSON itself;
 * once a PatchRedirect claims method id 325, the call returns what accessDispatch gives instead.
 */
package com.evmeto.lib.huskar.core;

import static org.junit.Assert.assertEquals;

import com.evmeto.lib.dylog.LogBuilder;
import com.evmeto.lib.huskar.base.PatchRedirect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchProxyTest {

    @After
    public void removeRedirect() {
        // The redirect is a static field, so clearing it after each test keeps a patch from
        // reaching later tests.
        LogBuilder.patchRedirect = null;
    }

    @Test
    public void methodBodyRunsWithoutRedirectAndPatchAnswersWithOne() {
        assertEquals("{\"k\":\"v\"}", new LogBuilder().put("k", "v").toJsonString());

        // a patch that replaces toJsonString (method 325) only, and sees its receiver last
        LogBuilder.patchRedirect = new PatchRedirect() {
            @Override
            public boolean isSupport(String methodName, Object[] args) {
                return "325".equals(methodName);
            }

            @Override
            public Object accessDispatch(String methodName, Object[] args) {
                // The receiver is read from the last argument; after one put its json has length
                // 1, so the answer is "patched 1".
                return "patched " + ((LogBuilder) args[args.length - 1]).json.length();
            }
        };
        assertEquals("patched 1", new LogBuilder().put("k", "v").toJsonString());
    }
}
