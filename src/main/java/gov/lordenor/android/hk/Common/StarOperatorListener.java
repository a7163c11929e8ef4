package gov.lordenor.android.hk.Common;

/**
 * Callback to say the DataOperator has finished its task
 *
 */
public interface StarOperatorListener {
	
	/**
	 * Called once the operator finishes its task; no data is passed.
	 */
	void DataOperatorUpdated();

}
