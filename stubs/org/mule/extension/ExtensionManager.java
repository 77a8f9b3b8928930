// Stand-in for org.mule.extension.ExtensionManager from mule-extensions-api, which Maven Central
// does not serve. Mule 3.9's core loads this type at start; it is empty and only lets Mule run here.
package org.mule.extension;

public interface ExtensionManager {
}
