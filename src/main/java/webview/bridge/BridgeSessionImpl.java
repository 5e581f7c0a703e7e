/*
 * Concrete session that only forwards its description and line to BridgeSession.
 */
package webview.bridge;

public final class BridgeSessionImpl extends BridgeSession {

  public BridgeSessionImpl(String contextDescription, int line) {
    super(contextDescription, line);
  }

}
