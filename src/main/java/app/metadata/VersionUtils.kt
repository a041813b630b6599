/*
 * Decides whether a metadata binary version is new enough, from its major and minor numbers.
 */
@file:JvmName("VersionUtils")

package app.metadata

import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion

/**
 * Delegates to isFeatureSupported, so both functions give the same answer for any version.
 */
fun isVersionSupported(version: BinaryVersion) = isFeatureSupported(version)

/**
 * True for version 1.4 and above.
 */
fun isFeatureSupported(version: BinaryVersion) =
    (version.major == 1 && version.minor >= 4) || version.major > 1
