/*
 * Holds one extraction rule that pairs a transaction group with the name of the element holding
 * CSV text.
 */
package au.com.dranedex.Pdr.Batcher.Translation;

class aseXMLCSVExtractConfig {
	
	public String TransactionGroup;
	public String csvDataElement;
	
}
