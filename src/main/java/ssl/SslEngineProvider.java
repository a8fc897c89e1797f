/*
 * Contract for anything that can hand out an SSLEngine.
 */
package ssl;

import javax.net.ssl.SSLEngine;

public interface SslEngineProvider {
    SSLEngine getSslEngine();
}
