/*
 * Declares a final subtype of BaseResultObserver that adds no members.
 */
package vision.text;

import reactive.BaseResultObserver;

public final class SingleResultObserver extends BaseResultObserver {
}
