package jp.co.brarara.callcontroller;

/**
 * 
 * "Disconnecting" state handler.<br>
 * Actually same processing is done with Established state.<br>
 * So, for DisconnectingState, we do not need to override any methods.
 *<br>
 * Note that all methods are executed internally by CallControllerImpl.EventTask class.
 * So, you don't need to care about "synchronization".<br>
 *
 */
class DisconnectingStateHandler extends EstablishedStateHandler {

	/**
	 * Constructor.
	 * @param impl
	 */
	DisconnectingStateHandler(CallControllerImpl impl) {
		// Uses the Established handling unchanged.
		super(impl);
	}
}
