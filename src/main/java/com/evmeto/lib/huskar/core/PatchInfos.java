package com.evmeto.lib.huskar.core;

import java.util.List;

/**
 * Implemented by each patch's PatchInfoImpl class: names the app classes the patch redirects and
 * the patch class that takes over each one.
 */
public interface PatchInfos {

    List<PatchClassInfo> getPatchedClassesInfo();
}
