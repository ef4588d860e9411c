// Stand-in for Fabric's kit type (io.fabric): the app's calls only; a kit is what Fabric.Builder.kits takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
