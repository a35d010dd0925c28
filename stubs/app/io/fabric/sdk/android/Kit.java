// Stand-in for Fabric's Kit (a crash-report service, not served here).
package io.fabric.sdk.android;

public class Kit {
}
