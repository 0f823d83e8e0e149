/* Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting service: it keeps the kits it is given. */
package io.fabric.sdk.android;

public abstract class Kit {
}
