/*
 * Keeps one process-wide mutable list of AndroidPatch objects. Huskar.getPatchCache returns this
 * same list, not a copy.
 */
package com.evmeto.lib.huskar.core;

import com.evmeto.lib.huskar.base.PatchRedirect;

import java.util.ArrayList;
import java.util.List;

public class PatchCache {
    public static PatchRedirect patch$Redirect;
    public static List<AndroidPatch> patches = new ArrayList();
}
