package jp.co.brarara.callcontroller;

/**
 * "Configuring" state handler.<br>
 *<br>
 * Note that all methods are executed internally by CallControllerImpl.EventTask class.
 * So, you don't need to care about "synchronization".<br>
 */
class ConfiguringStateHandler extends StateHandler {

	/**
	 * Constructor.
	 * @param impl
	 */
	ConfiguringStateHandler(CallControllerImpl impl) {
		// Overrides nothing, so every call and event uses the inherited StateHandler handling.
		super(impl);
	}
}
