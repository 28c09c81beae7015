// Stand-in for the Fresco SDK, which is not served here: a cached image's bytes.
package com.facebook.binaryresource;

public interface BinaryResource {
}
