package no.nordicsemi.old.dfu.exception;

/**
 * Signals that the uploading proccess was aborted
 */
public class UploadAbortedException extends Exception {

	/** Serial ID **/
	private static final long serialVersionUID = -6901728550661937942L;
}
