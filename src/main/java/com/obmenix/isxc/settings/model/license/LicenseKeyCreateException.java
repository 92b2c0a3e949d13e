package com.obmenix.isxc.settings.model.license;

/**
 * The server refused a licence key; the error type says why and the
 * arguments fill its message.
 */
public class LicenseKeyCreateException extends Exception {

	private static final long serialVersionUID = 1L;

	public enum ErrorType {
		ERROR_CRC, ERROR_SERVER_MAX, ERROR_MAC_MSG, ERROR_REMOVE_BOT_PAK, ERROR_NOT_NBC, ERROR_NOLONGER_NBC,
		ERROR_SERVER_INTERNAL, ERROR_EXPIRED, ERROR_DUP, ERROR_LICENSE_DEPENDENCY, ERROR_CUSTOM, ERROR_FEATURE_NOT_FOUND,
		ERROR_FEATURE_AND_VERSION_NOT_FOUND, ERROR_HOSTID_MSG, ERROR_ACQUIRE_HOSTID_MSG, ERROR_COUNT_ACQUIRE_FAIL,
		ERROR_RESPONSE_HOSTID_MSG, ERROR_RESPONSE_EXPIRED, ERROR_INVALID_SIGNATURE, ERROR_RESPONSE_STALE
	}

	private final ErrorType errorType;
	private final Object[] errorTypeArgs;
	private final String customMessage;

	/**
	 * @param customMessage the text shown for ERROR_CUSTOM
	 */
	public LicenseKeyCreateException(ErrorType errorType, String customMessage, Object... errorTypeArgs) {
		super(errorType.name() + (customMessage == null ? "" : ": " + customMessage)); //$NON-NLS-1$ //$NON-NLS-2$
		this.errorType = errorType;
		this.customMessage = customMessage;
		this.errorTypeArgs = errorTypeArgs.clone();
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	public Object[] getErrorTypeArgs() {
		return errorTypeArgs.clone();
	}

	public String getCustomMessage() {
		return customMessage;
	}
}
