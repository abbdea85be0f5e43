package game.engine.utils.sdk.tasks;

/**
 * How the engine asks for a Google login (the int it passes to SigninGooglePlusJNI is the
 * ordinal): ENUM_DONOTING reports the outcome to the engine; ENUM_NOCALLLUA_POPMSG shows Play
 * services errors in a dialog and does not call the engine.
 */
public enum LoginType {
	ENUM_DONOTING,
	ENUM_NOCALLLUA_POPMSG
}
